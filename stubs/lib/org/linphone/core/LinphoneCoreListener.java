/*
 * Stand-in for the liblinphone listener of org.linphone.core (device SIP engine, not served by any
 * registry). Written from the callers: the same method shapes as InCallScreen's own globalState /
 * registrationState / callState methods. LinphoneCore calls them from iterate() only.
 */
package org.linphone.core;

public interface LinphoneCoreListener {

	void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message);

	void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state,
			String message);

	void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
}
