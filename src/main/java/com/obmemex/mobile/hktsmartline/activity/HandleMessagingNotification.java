/*
 * Handles a tap on a messaging notification by setting StartupActivity.fromNoti to "FAXIN",
 * bringing StartupActivity forward and finishing itself.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class HandleMessagingNotification extends CustomActivity	{

	@Override
	protected void onCreate(Bundle savedInstanceState){
				
		super.onCreate(savedInstanceState);	/** Call StartupActivity **/
		StartupActivity.fromNoti = "FAXIN";
        if(!Constants.release)Log.d("OneComm", "HandleNotification oncreate: " + StartupActivity.fromNoti);

    	Intent intent = new Intent();
		intent.setClass(getApplicationContext(), StartupActivity.class);
    	// With these flags, an existing StartupActivity in the task is reused and everything above
    	// it is cleared, instead of a new instance being stacked.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	startActivity(intent);
		finish();
	}
}
