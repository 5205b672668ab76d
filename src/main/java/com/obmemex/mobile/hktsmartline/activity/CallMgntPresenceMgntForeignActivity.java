/*
 * Shows whether the foreign presence mode is active and links to an external app. Tapping the
 * detail row returns RESULT_OK to the caller, but displayStatus makes the row unclickable when
 * MODE_FOREIGN is already selected. The link icon first asks CloudBucket about the plan. A null
 * answer opens a device-PIN failure dialog that logs the user out, and "true" opens an
 * unlimited-plan notice. Any other answer launches the app if it is installed, or opens its store
 * page if not. On creation a background thread also unregisters the push token when voicemail or
 * eFax is on.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class CallMgntPresenceMgntForeignActivity extends Activity {
	/**
	 * Dialog ids passed to showDialog by the link icon and matched in onCreateDialog.
	 */
	private static final int NOT_ALLOW_UNLIMITED_PLAN = 7001;
	private static final int ACCOUNT_INVALID_DEVICE_PIN = 7002;
	LinearLayout llForeignDetail = null;
	ImageView imgForeignDetail = null;
	ImageView commSaveIcon = null;
	/**
	 * Used by isCommSaveInstalled, the launch intent and the store URI alike, so all three follow
	 * a change here.
	 */
	String CommSavePackage = "com.obmemex.mobile.ifmc";
	DataManipulate dm = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_mgnt_presence_mgnt_foreign);
		dm = new DataManipulate(this);
		imgForeignDetail = (ImageView) findViewById(R.id.img_call_mgnt_presence_mgnt_detail_foreign);
		llForeignDetail = (LinearLayout) findViewById(R.id.group_call_mgnt_presence_mgnt_detail_foreign);
		llForeignDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result carries no extras; the caller decides what selecting this mode means.
				setResult(RESULT_OK);
				finish();
			}
		});

		commSaveIcon = (ImageView) findViewById(R.id.img_call_mgnt_presence_mgnt_detail_foreign_remark_link);
		commSaveIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String checkUnlimited = CloudBucket.isUnlimitedPlan(CallMgntPresenceMgntForeignActivity.this);
				// A null plan answer is handled as an authentication failure, which leads to
				// logout.
				if(checkUnlimited == null){
					showDialog(ACCOUNT_INVALID_DEVICE_PIN);
					return;
				}
				if(checkUnlimited.equalsIgnoreCase("true")){
					showDialog(NOT_ALLOW_UNLIMITED_PLAN);
					return;
				}
				if(isCommSaveInstalled()){
					PackageManager pm = getPackageManager();
					Intent mIntent = pm.getLaunchIntentForPackage(CommSavePackage);
					startActivity(mIntent);
				}else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + CommSavePackage));
					// NO_HISTORY keeps the store page out of the back stack once the user leaves
					// it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
				}
			}
		});
		
		//unregister push notifications if voicemail or eFax is on
		new Thread(new Runnable() {
			public void run() {
				// A separate DataManipulate is built on the worker thread rather than using the
				// activity's field.
				DataManipulate dm = new DataManipulate(CallMgntPresenceMgntForeignActivity.this);
				if ((dm.getVoicemail().equals("TRUE")) || dm.getEfaxStatus().equals("active")) {
					String registrationId = MyInstanceIDListenerService.getToken();
					if (!Constants.release)
						Log.d("OneComm", "FCMIntentService logout onUnregistered " + registrationId);
					// The same token is passed to both the static unregister and the instance
					// pushNotificationUnregister.
					GCMServerUtilities.unregister(CallMgntPresenceMgntForeignActivity.this, registrationId);
					GCMServerUtilities gcm = new GCMServerUtilities();
					gcm.pushNotificationUnregister(CallMgntPresenceMgntForeignActivity.this, registrationId);
				}
			}
		}).start();

		displayStatus();
	}
	
	private boolean isCommSaveInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // Only whether this lookup throws NameNotFoundException matters; the returned info is
            // ignored.
            pm.getPackageInfo(CommSavePackage,
            		PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

	private void displayStatus() {
		if (!Constants.release){
			Log.d("OneComm", "Displaying Status........................");}
		String mode =dm.getSelectedPresMgntMode();
		// The row is reset to clickable with a gray indicator on every call, then switched for
		// MODE_FOREIGN, so repeated calls stay consistent.
		llForeignDetail.setClickable(true);
		imgForeignDetail.setImageResource(R.drawable.indi_gray);
		if(mode.equals("MODE_FOREIGN")){
			imgForeignDetail.setImageResource(R.drawable.indi_green);
			llForeignDetail.setClickable(false);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		final CallMgntPresenceMgntForeignActivity activity = this;
		// Activity.showDialog calls this once per id and reuses the dialog afterwards; an unknown
		// id yields null.
		switch (id) {
			case NOT_ALLOW_UNLIMITED_PLAN:
				if (!Constants.release) {
					Log.d("OneComm", "It is a unlimited plan, cannot use VoIP.");
				}
				dialog = new AlertDialog.Builder(activity).setMessage(R.string.cloud_buckey_not_allow_unlimited_plan_text).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setCancelable(false).create();
				break;
			case ACCOUNT_INVALID_DEVICE_PIN:
				dialog = new AlertDialog.Builder(activity).setMessage(R.string.account_auth_fail_dpin).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the account state through AppUtil first, then forceLogOut moves
						// to the login screen.
						AppUtil.AccountAuthenIncorrectLogout(activity,dm,"AUTH_FAIL_DEVICE_PIN");
						forceLogOut();
					}
				}).create();
				break;
		}
		return dialog;
	}
	
	private void forceLogOut(){
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
		// Finishing removes this screen, so Back from the login screen does not return to it.
		finish();
	}
}
