/*
 * Routes a tap on a notification to a screen chosen by the integer extra "NotiNumber": 1 opens
 * DialPadActivity, 2 opens SettingActivity and 3 opens CallMgntPresenceMgntActivity.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;

public class NotificationClickHandler extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.notification_layout);
		super.onCreate(savedInstanceState);
		int from = this.getIntent().getIntExtra("NotiNumber", 0);
		Log.d("PendingInent number", "" + from);
		// A missing extra reads as 0, and 0 or any other unmatched value starts nothing; in every
		// case this activity stays open showing its own layout.
		switch (from) {

		case 1:
			Intent intent = new Intent(this, DialPadActivity.class);
			startActivity(intent);
			break;
		case 2:
			this.startActivity(new Intent(this, SettingActivity.class));
			break;
		case 3:
			this.startActivity(new Intent(this,
					CallMgntPresenceMgntActivity.class));
			break;
		}
		
	}

}
