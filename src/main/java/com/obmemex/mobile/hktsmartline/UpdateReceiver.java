/*
 * Receives broadcasts but takes no action, leaving the delivered context and intent untouched.
 */
package com.obmemex.mobile.hktsmartline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class UpdateReceiver extends BroadcastReceiver {

	AsyncTask<Void, Void, Void> mRegisterTask;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
