package org.linphone;

import org.linphone.core.LinphoneCall;

/**
 * Marker for listeners kept by {@link InCallScreen#addListener}. LinphoneService hands each call
 * state change of the core to the listeners that take it.
 */
public interface LinphoneSimpleListener {

	interface LinphoneOnCallStateChangedListener extends LinphoneSimpleListener {
		void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
	}
}
