package org.linphone;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Video screen that InCallScreen starts for result. The engine sends no video, so the screen is
 * an empty black view; Back returns to the in-call screen.
 */
public class VideoCallFragment extends Activity {

	/**
	 * Set by InCallScreen when it starts this screen, so it is not started twice; cleared when
	 * the screen goes away so a later call can start it again.
	 */
	public static boolean launched = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout videoView = new FrameLayout(this);
		videoView.setBackgroundColor(Color.BLACK);
		setContentView(videoView);
	}

	@Override
	protected void onDestroy() {
		launched = false;
		super.onDestroy();
	}
}
