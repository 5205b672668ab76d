/*
 * Stand-in for org.linphone.core.LinphoneCoreException of the liblinphone SDK (device SIP engine,
 * not served by any registry). Written from the callers: the checked exception InCallScreen catches
 * around LinphoneCore.acceptCall.
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public LinphoneCoreException(String message) {
		super(message);
	}
}
