package com.obmemex.mobile.hktsmartline.service;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * UDP network-quality probe of the dial pad's network indicator. run() starts the probe and
 * returns at once; the caller then reads the public fields while the probe runs.
 *
 * The probe sends 100 datagrams 30 ms apart (the spacing the indicator's jitter calculation
 * assumes) to the echo server, which sends each one back unchanged, and listens for the replies
 * for 5 seconds. A datagram carries "csNum,id,slot" so a reply is matched to its slot of this
 * probe; replies of an earlier probe (another id) are ignored.
 */
public class EchoClient {

	private static final int PACKET_COUNT = 100;
	private static final long SEND_INTERVAL_MS = 30;
	private static final long PROBE_TIME_NS = 5000000000L;
	private static final int RECEIVE_TIMEOUT_MS = 100;

	/** System.nanoTime when the datagram of each slot was sent, 0 when not sent (yet). */
	public long[] sendTimeArr = new long[PACKET_COUNT];
	/** System.nanoTime when the reply of each slot arrived, 0 when none arrived. */
	public long[] receiveTimeArr = new long[PACKET_COUNT];
	/** Replies received so far. */
	public volatile int validPacket = 0;
	/** Datagrams sent so far. */
	public volatile double retryTime = 0;
	/** Nanoseconds since the probe started, up to the 5 seconds it listens. */
	public volatile double elapsedTime = 0;

	private final InetAddress serverAddr;
	private final int serverPort;
	private final int id;
	private final String csNum;

	private DatagramSocket socket;
	private long startTime;

	public EchoClient(InetAddress serverAddr, int serverPort, int id, String csNum) {
		this.serverAddr = serverAddr;
		this.serverPort = serverPort;
		this.id = id;
		this.csNum = csNum;
	}

	public void run() {
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(RECEIVE_TIMEOUT_MS);
		} catch (Exception e) {
			if (!Constants.release) Log.d("OneComm", "EchoClient cannot open socket: " + e);
			return;
		}
		startTime = System.nanoTime();

		Thread receiver = new Thread(new Runnable() {
			@Override
			public void run() {
				receiveReplies();
			}
		}, "EchoClientReceiver");
		receiver.setDaemon(true);
		receiver.start();

		Thread sender = new Thread(new Runnable() {
			@Override
			public void run() {
				sendRequests();
			}
		}, "EchoClientSender");
		sender.setDaemon(true);
		sender.start();
	}

	private void sendRequests() {
		for (int slot = 0; slot < PACKET_COUNT; slot++) {
			byte[] data = (csNum + "," + id + "," + slot).getBytes();
			DatagramPacket packet = new DatagramPacket(data, data.length, serverAddr, serverPort);
			sendTimeArr[slot] = System.nanoTime();
			try {
				socket.send(packet);
			} catch (Exception e) {
				if (!Constants.release) Log.d("OneComm", "EchoClient send failed: " + e);
			}
			retryTime = slot + 1;

			long next = startTime + (slot + 1) * SEND_INTERVAL_MS * 1000000L;
			long waitMs = (next - System.nanoTime()) / 1000000L;
			if (waitMs > 0) {
				try {
					Thread.sleep(waitMs);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void receiveReplies() {
		byte[] buffer = new byte[512];
		while (System.nanoTime() - startTime < PROBE_TIME_NS) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				long now = System.nanoTime();
				int slot = replySlot(new String(packet.getData(), 0, packet.getLength()));
				if (slot >= 0 && receiveTimeArr[slot] == 0 && now - startTime < PROBE_TIME_NS) {
					receiveTimeArr[slot] = now;
					validPacket++;
				}
			} catch (SocketTimeoutException e) {
				// nothing arrived in this interval
			} catch (Exception e) {
				break;
			}
			elapsedTime = Math.min(System.nanoTime() - startTime, PROBE_TIME_NS);
		}
		elapsedTime = PROBE_TIME_NS;
		socket.close();
	}

	/**
	 * The slot a reply answers, or -1 when it does not belong to this probe.
	 */
	private int replySlot(String reply) {
		String[] parts = reply.split(",");
		if (parts.length < 3) {
			return -1;
		}
		try {
			int replyId = Integer.parseInt(parts[parts.length - 2].trim());
			int slot = Integer.parseInt(parts[parts.length - 1].trim());
			if (replyId != id || slot < 0 || slot >= PACKET_COUNT) {
				return -1;
			}
			return slot;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
