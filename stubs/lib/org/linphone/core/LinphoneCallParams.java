/*
 * Stand-in for org.linphone.core.LinphoneCallParams of the liblinphone SDK (device SIP engine, not
 * served by any registry). Written from the callers (InCallScreen): the video flag and the
 * low-bandwidth flag of a call. There is no media here: video is off until a caller sets it, and low
 * bandwidth is never on.
 */
package org.linphone.core;

public class LinphoneCallParams {

	private boolean videoEnabled;
	private boolean lowBandwidthEnabled;

	LinphoneCallParams() {
	}

	public boolean getVideoEnabled() {
		return videoEnabled;
	}

	public void setVideoEnabled(boolean b) {
		videoEnabled = b;
	}

	public boolean isLowBandwidthEnabled() {
		return lowBandwidthEnabled;
	}

	LinphoneCallParams copy() {
		LinphoneCallParams p = new LinphoneCallParams();
		p.videoEnabled = videoEnabled;
		p.lowBandwidthEnabled = lowBandwidthEnabled;
		return p;
	}
}
