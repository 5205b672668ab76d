/*
 * Handles a tap on a general notification by setting StartupActivity.fromNoti to "FAXOK". It
 * relaunches the app through its launcher intent only when this activity is alone in its task,
 * then always finishes.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.List;

public class HandleGeneralNotification extends CustomActivity	{

	@Override
	protected void onCreate(Bundle savedInstanceState){
				
		super.onCreate(savedInstanceState);
		StartupActivity.fromNoti = "FAXOK";
        if(!Constants.release)Log.d("OneComm", "HandleNotification oncreate: " + StartupActivity.fromNoti);

		// When other activities already sit under this one, finishing is enough to reveal them;
		// otherwise the app's launch intent starts it afresh.
		if (lastInStack()){
			Intent dialer = getPackageManager().getLaunchIntentForPackage(this.getBaseContext().getPackageName());
			startActivity(dialer);
		}
		finish();
	}
	
	/********************************************
	 * Check if the current activity is the last in stack
	 * ********************************************/
	private boolean lastInStack() {
		
		// get copy of the running tasks in the system 
		ActivityManager am  =  (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the first returned task is checked, which is the most recently active one; the
		// result is true only if it holds a single activity whose top is this class.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
		// counting number of activities in the current task
		int num = taskInfo.get(0).numActivities;
		String topActivity = taskInfo.get(0).topActivity.getClassName();
		if ((num == 1) && (topActivity.equals(this.getClass().getName()))) {
			if(!Constants.release)Log.d("OneComm", "This is last activity in the stack");
			return true;
		}
		if(!Constants.release)Log.d("OneComm", "This is NOT last activity in the stack");
		return false;
	}
}
