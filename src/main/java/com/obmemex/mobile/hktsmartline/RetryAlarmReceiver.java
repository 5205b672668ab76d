/*
 * Handles a retry alarm by asking the shared SIP service instance to log in again and then
 * counting the attempt.
 */
package com.obmemex.mobile.hktsmartline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class RetryAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (!Constants.release) Log.d("OneComm","  RetryAlarmReceiver before retry loginRetryCount=" + MobileSipService.getInstance().loginRetryCount);
		MobileSipService.getInstance().reLogin(context);
		// The count is raised only after reLogin returns, so during that call it still holds the
		// previous number of retries.
		MobileSipService.getInstance().loginRetryCount++;
		if (!Constants.release) Log.d("OneComm","  RetryAlarmReceiver after retry loginRetryCount=" + MobileSipService.getInstance().loginRetryCount);	
	}

}
