package com.obmemex.mobile.hktsmartline.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that re-checks the account status while the user is logged in. The result
 * is left in alertStatusPrompt for the screens to show on their next resume: 0 nothing, 1 account
 * suspended, 2 TOS, 3 IDD status not active, 4 account terminated (the user is then logged out
 * and the login screen shows it).
 */
public class SmartLineService extends Service {

	private static final long CHECK_PERIOD = 30 * 60 * 1000L;

	public static int alertStatusPrompt = 0;

	/** The status check timer; logout cancels it before stopping the service. */
	public static Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (!Constants.release) Log.d("OneComm", "SmartLineService onCreate");
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer("SmartLineService");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkAccountStatus();
			}
		}, CHECK_PERIOD, CHECK_PERIOD);
	}

	@Override
	public void onDestroy() {
		if (!Constants.release) Log.d("OneComm", "SmartLineService onDestroy");
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * One status check (runs on the timer's thread): fetches the profile through the platform API
	 * and records what the screens must tell the user.
	 */
	public void checkAccountStatus() {
		DataManipulate dm = new DataManipulate(this);
		if (!"YES".equals(dm.getIsLogin())) {
			return;
		}

		if ("true".equalsIgnoreCase(CloudBucket.isUnlimitedPlan(this))) {
			CloudBucket.notAllowVoIP = true;
			sendBroadcast(new Intent("com.obmemex.mobile.hktsmartline.intent.notallowunlimitedplan"));
		}

		int accountStatus = DialPadActivity.callAPICheckAccountStatus(this, dm);
		if (!Constants.release) Log.d("OneComm", "SmartLineService account status: " + accountStatus);
		if (accountStatus == 1) {
			alertStatusPrompt = 1;
		} else if (accountStatus == 2) {
			alertStatusPrompt = 2;
		} else if (accountStatus >= 8 && accountStatus <= 12) {
			alertStatusPrompt = 3;
		} else if (accountStatus == 3) {
			alertStatusPrompt = 4;
			logoutTerminatedAccount(dm);
		}
	}

	private void logoutTerminatedAccount(DataManipulate dm) {
		dm.setIsLogin("NO");
		DialPadActivity.turnAutoStartOn(this, false);
		MobileSipService.getInstance().close(this);
		stopService(new Intent(this, NetWorkCheckingService.class));

		Intent gotoLogin = new Intent(this, LoginActivity.class);
		gotoLogin.putExtra("LOGIN_ID", dm.getLoginID());
		gotoLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(gotoLogin);

		stopSelf();
	}

	/**
	 * Records now as the time of the last successful login.
	 */
	public static void updateLastLoginTime(Context context) {
		new DataManipulate(context).setLastLoginTime(String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * The device's brand and model, at least 6 characters long (the eFax mailbox client name is
	 * its first six).
	 */
	public static String getDeviceName() {
		StringBuilder name = new StringBuilder(AppUtil.getModel());
		while (name.length() < 6) {
			name.append('_');
		}
		return name.toString();
	}
}
