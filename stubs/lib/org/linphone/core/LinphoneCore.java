/*
 * Stand-in for org.linphone.core.LinphoneCore of the liblinphone SDK (the device SIP engine, not
 * served by any registry, and not rebuilt here). Written from the callers (InCallScreen,
 * NetworkManager, NetworkCallBack, AbstractNetWorkCheckingService, the dial-pad parts) plus what
 * LinphoneService / MobileSipService need to create and drive it. No network and no media: it keeps
 * the registration and the calls and reports their state changes to one LinphoneCoreListener, from
 * iterate() only. The remote* methods play the far end (registrar, callee, caller) for tests.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.os.SystemClock;

public class LinphoneCore {

	public enum GlobalState {
		GlobalOff,
		GlobalStartup,
		GlobalOn,
		GlobalShutdown
	}

	/** toString() gives the names the app compares, e.g. "RegistrationOk". */
	public enum RegistrationState {
		RegistrationNone,
		RegistrationProgress,
		RegistrationOk,
		RegistrationCleared,
		RegistrationFailed
	}

	/** One queued state change, applied and reported by iterate(). */
	private static class Change {
		GlobalState global;
		LinphoneProxyConfig cfg;
		RegistrationState reg;
		LinphoneCall call;
		LinphoneCall.State callState;
		String message;
	}

	private final LinphoneCoreListener listener;
	private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
	private final LinkedList<Change> pending = new LinkedList<Change>();
	private LinphoneProxyConfig proxyConfig;
	private boolean networkReachable = true;
	private boolean micMuted;
	/** The local side takes part in the conference. */
	private boolean inConference;
	private final StringBuilder sentDtmf = new StringBuilder();
	private boolean destroyed;

	public LinphoneCore(LinphoneCoreListener listener) {
		this.listener = listener;
		queueGlobal(GlobalState.GlobalStartup, "Starting up");
		queueGlobal(GlobalState.GlobalOn, "Ready");
	}

	/** Applies and reports every pending state change, in order, on the calling thread. */
	public void iterate() {
		while (true) {
			Change c;
			synchronized (this) {
				if (destroyed || pending.isEmpty()) {
					return;
				}
				c = pending.removeFirst();
				apply(c);
			}
			if (listener == null) {
				continue;
			}
			if (c.global != null) {
				listener.globalState(this, c.global, c.message);
			} else if (c.reg != null) {
				listener.registrationState(this, c.cfg, c.reg, c.message);
			} else {
				listener.callState(this, c.call, c.callState, c.message);
			}
		}
	}

	/** Ends calls and registration at once, without callbacks. */
	public synchronized void destroy() {
		pending.clear();
		calls.clear();
		proxyConfig = null;
		inConference = false;
		destroyed = true;
	}

	public String getVersion() {
		return "stand-in";
	}

	// ---------------------------------------------------------------- registration

	/** Registers identity ("sip:user@domain") through proxyHost:port; the outcome comes on iterate(). */
	public synchronized LinphoneProxyConfig register(String identity, String authUser, String password,
			String proxyHost, int port) {
		proxyConfig = new LinphoneProxyConfig(identity, authUser, password, proxyHost, port);
		queueRegistration(RegistrationState.RegistrationProgress, "Registration in progress");
		if (networkReachable) {
			queueOutcome();
		}
		return proxyConfig;
	}

	public synchronized void unregister() {
		if (proxyConfig != null && proxyConfig.wanted) {
			proxyConfig.wanted = false;
			queueRegistration(RegistrationState.RegistrationCleared, "Unregistration done");
		}
	}

	public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
		return proxyConfig;
	}

	/** false: a registered account reports RegistrationNone; true: it registers again. */
	public synchronized void setNetworkReachable(boolean reachable) {
		networkReachable = reachable;
		if (proxyConfig == null || !proxyConfig.wanted) {
			return;
		}
		if (!reachable) {
			queueRegistration(RegistrationState.RegistrationNone, "Network unreachable");
		} else {
			queueRegistration(RegistrationState.RegistrationProgress, "Refreshing registration");
			queueOutcome();
		}
	}

	private void queueOutcome() {
		if (proxyConfig.failReason != null) {
			queueRegistration(RegistrationState.RegistrationFailed, proxyConfig.failReason);
		} else if (isEmpty(proxyConfig.getIdentity()) || isEmpty(proxyConfig.getProxyHost())) {
			queueRegistration(RegistrationState.RegistrationFailed, "Invalid account");
		} else {
			queueRegistration(RegistrationState.RegistrationOk, "Registration successful");
		}
	}

	// ---------------------------------------------------------------- calls

	/** Places a call to address; it is in the call list at once, in state OutgoingInit. */
	public synchronized LinphoneCall invite(String address) {
		pauseOthers(null);
		LinphoneCall call = new LinphoneCall(address, LinphoneCall.State.OutgoingInit);
		calls.add(call);
		queueCall(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
		if (!networkReachable) {
			queueCall(call, LinphoneCall.State.Error, "Network is unreachable");
			queueCall(call, LinphoneCall.State.CallReleased, "Call released");
		} else {
			queueCall(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
			queueCall(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
		}
		return call;
	}

	public synchronized void acceptCall(LinphoneCall call) throws LinphoneCoreException {
		if (call == null || !calls.contains(call) || call.future != LinphoneCall.State.IncomingReceived) {
			throw new LinphoneCoreException("No incoming call to accept");
		}
		pauseOthers(call);
		queueCall(call, LinphoneCall.State.Connected, "Connected");
		queueCall(call, LinphoneCall.State.StreamsRunning, "Streams running");
	}

	/** Ends call (CallEnd, then CallReleased); null or an ended call is ignored. */
	public synchronized void terminateCall(LinphoneCall call) {
		if (!isAlive(call)) {
			return;
		}
		queueCall(call, LinphoneCall.State.CallEnd, "Call terminated");
		queueCall(call, LinphoneCall.State.CallReleased, "Call released");
	}

	public synchronized void terminateAllCalls() {
		for (LinphoneCall call : new ArrayList<LinphoneCall>(calls)) {
			terminateCall(call);
		}
	}

	public synchronized boolean pauseCall(LinphoneCall call) {
		if (!isAlive(call) || !isRunning(call)) {
			return false;
		}
		queueCall(call, LinphoneCall.State.Pausing, "Pausing call");
		queueCall(call, LinphoneCall.State.Paused, "Call paused");
		return true;
	}

	public synchronized boolean resumeCall(LinphoneCall call) {
		if (!isAlive(call) || call.future != LinphoneCall.State.Paused) {
			return false;
		}
		pauseOthers(call);
		queueCall(call, LinphoneCall.State.Resuming, "Resuming call");
		queueCall(call, LinphoneCall.State.StreamsRunning, "Streams running");
		return true;
	}

	public synchronized void updateCall(LinphoneCall call, LinphoneCallParams params) {
		if (!isAlive(call)) {
			return;
		}
		if (params != null) {
			call.params = params.copy();
		}
		queueCall(call, LinphoneCall.State.CallUpdating, "Updating call");
		queueCall(call, LinphoneCall.State.StreamsRunning, "Streams running");
	}

	/** Blind transfer: the call ends once the transfer is handed over. */
	public synchronized void transferCall(LinphoneCall call, String referTo) {
		if (!isAlive(call)) {
			return;
		}
		call.transferTarget = referTo;
		queueCall(call, LinphoneCall.State.CallEnd, "Call transferred");
		queueCall(call, LinphoneCall.State.CallReleased, "Call released");
	}

	public synchronized LinphoneCall[] getCalls() {
		return calls.toArray(new LinphoneCall[0]);
	}

	public synchronized int getCallsNb() {
		return calls.size();
	}

	/** The newest call that is neither pausing/paused nor in the conference, or null. */
	public synchronized LinphoneCall getCurrentCall() {
		for (int i = calls.size() - 1; i >= 0; i--) {
			LinphoneCall call = calls.get(i);
			if (call.state != LinphoneCall.State.Pausing && call.state != LinphoneCall.State.Paused
					&& !call.inConference) {
				return call;
			}
		}
		return null;
	}

	public synchronized boolean isIncall() {
		return getCurrentCall() != null || inConference;
	}

	public synchronized boolean isInComingInvitePending() {
		LinphoneCall call = getCurrentCall();
		return call != null && call.state == LinphoneCall.State.IncomingReceived;
	}

	// ---------------------------------------------------------------- conference (bookkeeping only)

	/** Puts every connected or paused call into the conference (paused ones are resumed) and joins it. */
	public synchronized void addAllToConference() {
		for (LinphoneCall call : calls) {
			if (!isAlive(call) || call.inConference) {
				continue;
			}
			if (call.future == LinphoneCall.State.Paused) {
				call.inConference = true;
				queueCall(call, LinphoneCall.State.Resuming, "Resuming call");
				queueCall(call, LinphoneCall.State.StreamsRunning, "Streams running");
			} else if (isRunning(call)) {
				call.inConference = true;
			}
		}
		endConferenceIfSmall();
		enterConference();
	}

	/** 0 when the local side is (now) in the conference, -1 when there is no conference. */
	public synchronized int enterConference() {
		for (LinphoneCall call : calls) {
			if (call.inConference) {
				inConference = true;
				return 0;
			}
		}
		return -1;
	}

	public synchronized void leaveConference() {
		inConference = false;
	}

	/** Takes call out of the conference; it is paused. */
	public synchronized void removeFromConference(LinphoneCall call) {
		if (!isAlive(call) || !call.inConference) {
			return;
		}
		call.inConference = false;
		queueCall(call, LinphoneCall.State.Pausing, "Pausing call");
		queueCall(call, LinphoneCall.State.Paused, "Call paused");
		endConferenceIfSmall();
	}

	public synchronized void terminateConference() {
		for (LinphoneCall call : new ArrayList<LinphoneCall>(calls)) {
			if (call.inConference) {
				terminateCall(call);
			}
		}
		inConference = false;
	}

	/** Calls in the conference plus the local side while it is in; 0 when there is none. */
	public synchronized int getConferenceSize() {
		int n = 0;
		for (LinphoneCall call : calls) {
			if (call.inConference) {
				n++;
			}
		}
		return n == 0 ? 0 : n + (inConference ? 1 : 0);
	}

	public synchronized boolean isInConference() {
		return inConference;
	}

	// ---------------------------------------------------------------- audio (no media here)

	public synchronized void muteMic(boolean mute) {
		micMuted = mute;
	}

	public synchronized boolean isMicMuted() {
		return micMuted;
	}

	public void enableSpeaker(boolean enable) {
	}

	/** Local key tone: nothing to play. */
	public void playDtmf(char digit, int durationMs) {
	}

	public void stopDtmf() {
	}

	/** Sends digit to the far end: recorded, see getSentDtmf(). */
	public synchronized void sendDtmf(char digit) {
		sentDtmf.append(digit);
	}

	/** Every digit sent with sendDtmf so far. */
	public synchronized String getSentDtmf() {
		return sentDtmf.toString();
	}

	// ---------------------------------------------------------------- the far end (tests)

	/** A call arrives from from; it is in the call list at once, in state IncomingReceived. */
	public synchronized LinphoneCall remoteIncomingCall(String from) {
		LinphoneCall call = new LinphoneCall(from, LinphoneCall.State.IncomingReceived);
		calls.add(call);
		queueCall(call, LinphoneCall.State.IncomingReceived, "Incoming call");
		return call;
	}

	/** The callee answers a ringing outgoing call. */
	public synchronized void remoteAnswer(LinphoneCall call) {
		if (isAlive(call) && isOutgoingRinging(call)) {
			queueCall(call, LinphoneCall.State.Connected, "Connected");
			queueCall(call, LinphoneCall.State.StreamsRunning, "Streams running");
		}
	}

	/** The callee is busy: the outgoing call fails with a message containing "busy". */
	public synchronized void remoteBusy(LinphoneCall call) {
		if (isAlive(call) && isOutgoingRinging(call)) {
			queueCall(call, LinphoneCall.State.Error, "User is busy");
			queueCall(call, LinphoneCall.State.CallReleased, "Call released");
		}
	}

	/** The far end hangs up (or cancels) call. */
	public synchronized void remoteHangUp(LinphoneCall call) {
		if (isAlive(call)) {
			queueCall(call, LinphoneCall.State.CallEnd, "Call terminated");
			queueCall(call, LinphoneCall.State.CallReleased, "Call released");
		}
	}

	/** The registrar refuses the account (until register is called again). */
	public synchronized void remoteRegistrationFailure(String message) {
		if (proxyConfig != null && proxyConfig.wanted) {
			proxyConfig.failReason = message;
			queueRegistration(RegistrationState.RegistrationFailed, message);
		}
	}

	// ---------------------------------------------------------------- internals

	private void apply(Change c) {
		if (c.reg != null) {
			c.cfg.state = c.reg;
		} else if (c.call != null) {
			LinphoneCall call = c.call;
			call.state = c.callState;
			if (c.callState == LinphoneCall.State.Connected) {
				call.connectedAt = SystemClock.elapsedRealtime();
			} else if (c.callState == LinphoneCall.State.CallEnd || c.callState == LinphoneCall.State.Error) {
				if (call.connectedAt != 0) {
					call.endedAt = SystemClock.elapsedRealtime();
				}
				call.inConference = false;
				calls.remove(call);
				endConferenceIfSmall();
			}
		}
	}

	/** A conference of fewer than two calls ends: its last call becomes an ordinary call again. */
	private void endConferenceIfSmall() {
		int n = 0;
		for (LinphoneCall call : calls) {
			if (call.inConference) {
				n++;
			}
		}
		if (n < 2) {
			for (LinphoneCall call : calls) {
				call.inConference = false;
			}
			inConference = false;
		}
	}

	/** Pauses every running call other than except that is not in the conference. */
	private void pauseOthers(LinphoneCall except) {
		for (LinphoneCall call : calls) {
			if (call != except && isAlive(call) && isRunning(call) && !call.inConference) {
				queueCall(call, LinphoneCall.State.Pausing, "Pausing call");
				queueCall(call, LinphoneCall.State.Paused, "Call paused");
			}
		}
	}

	private boolean isAlive(LinphoneCall call) {
		return call != null && calls.contains(call) && call.future != LinphoneCall.State.CallEnd
				&& call.future != LinphoneCall.State.Error && call.future != LinphoneCall.State.CallReleased;
	}

	private static boolean isRunning(LinphoneCall call) {
		return call.future == LinphoneCall.State.Connected || call.future == LinphoneCall.State.StreamsRunning;
	}

	private static boolean isOutgoingRinging(LinphoneCall call) {
		return call.future == LinphoneCall.State.OutgoingInit || call.future == LinphoneCall.State.OutgoingProgress
				|| call.future == LinphoneCall.State.OutgoingRinging
				|| call.future == LinphoneCall.State.OutgoingEarlyMedia;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private void queueGlobal(GlobalState state, String message) {
		Change c = new Change();
		c.global = state;
		c.message = message;
		pending.add(c);
	}

	private void queueRegistration(RegistrationState state, String message) {
		Change c = new Change();
		c.cfg = proxyConfig;
		c.reg = state;
		c.message = message;
		pending.add(c);
	}

	private void queueCall(LinphoneCall call, LinphoneCall.State state, String message) {
		call.future = state;
		Change c = new Change();
		c.call = call;
		c.callState = state;
		c.message = message;
		pending.add(c);
	}
}
