/*
 * Stand-in for the network-quality echo server the dial pad probes (service.EchoClient, profile
 * <echo_server>, UDP port 10000): every datagram goes back to its sender unchanged.
 */
package stubs.servers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

final class EchoServer {

	static final int PORT = 10000;

	private DatagramSocket socket;

	void start() throws Exception {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), PORT));
		Thread t = new Thread(() -> {
			byte[] buf = new byte[2048];
			while (!socket.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);
					socket.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
				} catch (Exception e) {
					// closed, or one bad datagram: keep serving while open
				}
			}
		}, "stand-in UDP echo");
		t.setDaemon(true);
		t.start();
	}
}
