package org.linphone;

import android.app.Activity;

/**
 * Base screen of {@link InCallScreen}. It adds nothing to Activity: the in-call screen does all of
 * its own work.
 */
public class CallScreen extends Activity {

	public CallScreen() {
		super();
	}
}
