package com.obmemex.mobile.hktsmartline.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

/**
 * Call recording screen, opened from the More menu (the row shows only when the profile's
 * recording flag is "TRUE"). It shows whether call recording is on for the account.
 */
public class CallRecordingActivity extends CustomActivity {
	TextView txtRecordingStatus = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_recording_info);
		txtRecordingStatus = (TextView) findViewById(R.id.txt_call_recording_status);

		DataManipulate dm = new DataManipulate(this);
		// Only the exact "TRUE" counts as on, as in MoreActivity.
		if (dm.getRecording().equals("TRUE")) {
			txtRecordingStatus.setText(getString(R.string.common_on));
		} else {
			txtRecordingStatus.setText(getString(R.string.common_off));
		}
	}
}
