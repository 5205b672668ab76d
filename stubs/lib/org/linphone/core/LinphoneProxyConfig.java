/*
 * Stand-in for org.linphone.core.LinphoneProxyConfig of the liblinphone SDK (device SIP engine, not
 * served by any registry). Written from the callers: the SIP account LinphoneCore.register creates
 * and the registration callbacks carry. Holds what was given and the last reported state.
 */
package org.linphone.core;

public class LinphoneProxyConfig {

	private final String identity;
	private final String authUser;
	private final String password;
	private final String proxyHost;
	private final int port;
	volatile LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
	/** Registered until unregister(). */
	boolean wanted = true;
	/** Set by the far end (LinphoneCore.remoteRegistrationFailure): every registration attempt fails. */
	String failReason;

	LinphoneProxyConfig(String identity, String authUser, String password, String proxyHost, int port) {
		this.identity = identity;
		this.authUser = authUser;
		this.password = password;
		this.proxyHost = proxyHost;
		this.port = port;
	}

	public String getIdentity() {
		return identity;
	}

	public String getAuthUser() {
		return authUser;
	}

	public String getPassword() {
		return password;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getPort() {
		return port;
	}

	public LinphoneCore.RegistrationState getState() {
		return state;
	}
}
