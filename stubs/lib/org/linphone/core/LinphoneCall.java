/*
 * Stand-in for org.linphone.core.LinphoneCall of the liblinphone SDK (device SIP engine, not served
 * by any registry). Written from the callers (InCallScreen, AbstractNetWorkCheckingService): a call
 * of LinphoneCore with its state, duration, parameters and conference membership. No media.
 */
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall {

	/** The call states the app compares against (with ==). */
	public enum State {
		IncomingReceived,
		OutgoingInit,
		OutgoingProgress,
		OutgoingRinging,
		OutgoingEarlyMedia,
		Connected,
		StreamsRunning,
		Pausing,
		Paused,
		Resuming,
		PausedByRemote,
		CallUpdating,
		CallUpdatedByRemote,
		Error,
		CallEnd,
		CallReleased
	}

	private final String remoteAddress;
	/** The state last reported to the listener. */
	volatile State state;
	/** The state the call will have once every queued change is delivered. */
	State future;
	volatile boolean inConference;
	LinphoneCallParams params = new LinphoneCallParams();
	long connectedAt;
	long endedAt;
	String transferTarget;

	LinphoneCall(String remoteAddress, State initial) {
		this.remoteAddress = remoteAddress;
		this.state = initial;
		this.future = initial;
	}

	public State getState() {
		return state;
	}

	/** The address given to LinphoneCore.invite, or the caller of an incoming call. */
	public String getRemoteAddress() {
		return remoteAddress;
	}

	/** Seconds since the call was connected; 0 before. */
	public int getDuration() {
		if (connectedAt == 0) {
			return 0;
		}
		long end = endedAt != 0 ? endedAt : SystemClock.elapsedRealtime();
		return (int) ((end - connectedAt) / 1000);
	}

	public LinphoneCallParams getCurrentParamsCopy() {
		return params.copy();
	}

	public LinphoneCallParams getRemoteParams() {
		return new LinphoneCallParams();
	}

	public boolean isInConference() {
		return inConference;
	}

	/** The number given to LinphoneCore.transferCall for this call, or null. */
	public String getTransferTarget() {
		return transferTarget;
	}

	@Override
	public String toString() {
		return "LinphoneCall[" + remoteAddress + ", " + state + "]";
	}
}
