/*
 * Stand-in for org.linphone.mediastream.video.capture.hwconf.Hacks of the liblinphone SDK (device
 * media engine, not served by any registry). Written from the caller (InCallScreen): whether the
 * device needs software volume. No device quirks here.
 */
package org.linphone.mediastream.video.capture.hwconf;

public final class Hacks {

	private Hacks() {
	}

	public static boolean needSoftvolume() {
		return false;
	}
}
