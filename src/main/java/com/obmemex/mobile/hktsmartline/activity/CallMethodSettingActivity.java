/*
 * Lets the user choose between two call methods, stored as "CALL_METHOD_BASIC" or
 * "CALL_METHOD_ADV" through DataManipulate, and marks the stored one with a check image and white
 * text. onCreate reads the stored choice and the call-through and softphone flags, forces the
 * choice when only one method fits, then calls displayStatus, which each confirm dialog calls
 * again after saving a new choice. Choosing basic mode first checks the cloud plan flag and may
 * show a reminder before its confirm dialog. doSipReg runs SipRegAsyncTask, which fetches the user
 * profile and renews SIP credentials off the main thread, saves them to shared preferences and
 * turns the outcome into a status code that onPostExecute maps to dialogs, auto-start changes and
 * a login step.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;

import org.linphone.NetworkManager;

public class CallMethodSettingActivity extends CustomActivity {

	// Dialog ID here
	private static final int NOT_ALLOW_UNLIMITED_PLAN = 7001;

	// Is directed from calling method setting?
	public static boolean directedFromCallMethodSetting = false;
	
	// Layout Container (Parent)
	private LinearLayout basicModeLayout, advModeLayout;
	
	DataManipulate dm = null;
	ImageView imgCallMtdBasic = null;
	TextView txtCallMtdBasic = null;
	ImageView imgCallMtdAdv = null;
	TextView txtCallMtdAdv = null;
	
	/**
	 * These flags hold strings such as "TRUE" or "FALSE" and are read once in onCreate;
	 * callMethodSel is reloaded by each displayStatus call.
	 */
	String allowCallThru = null;
	String haveSoftphone = null;
	String callMethodSel = null;

	/**
	 * Result codes returned by SipRegAsyncTask.doInBackground and checked in onPostExecute;
	 * ACCOUNT_INVALID_DEVICE_PIN and ACCOUNT_INVALID_PASSWORD double as dialog IDs for
	 * onCreateDialog.
	 */
	private final int NO_INTERNET_CONNECTION = 2002;
	private final int ACCOUNT_NORMAL = 0;
	private final int ACCOUNT_SUSPENDED = 5011;
	private final int ACCOUNT_TOS = 5012;
	private final int ACCOUNT_TERMINATED = 5013;
	private final int ACCOUNT_IDD_TIDD = 5014;
	private final int ACCOUNT_NOT_CHECK = 5015;
	private final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
	private final int ACCOUNT_INVALID_PASSWORD = 5017;

	private final int SET_BIZTRAVELER_UNCHECK = 3000;

	public final String FGNAME_OUT_OF_TOWN = "3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.hideTitle(this);
		setContentView(R.layout.call_method_setting);

		if(!Constants.release)
			Log.d("OneComm", "CallMethodSettingActivity onCreate");

		dm = new DataManipulate(this);
		// Read before the forcing rules below, which may overwrite the stored value; displayStatus
		// reads it again afterwards.
		callMethodSel = dm.getCallMethodSelected();

		// Assign Main Parent (Call Mtd Group) in a Layout Object
		basicModeLayout = (LinearLayout) findViewById(R.id.group_call_method_setting_basic);
		advModeLayout = (LinearLayout) findViewById(R.id.group_call_method_setting_adv);

		// Assign Child (Image View / Text View) in a ImageView Object
		imgCallMtdBasic = (ImageView) findViewById(R.id.img_call_method_setting_basic);
		imgCallMtdAdv = (ImageView) findViewById(R.id.img_call_method_setting_adv);

		// Assign Child (Image View / Text View) in a TextView Object
		txtCallMtdBasic = (TextView) findViewById(R.id.txt_call_method_setting_basic);
		txtCallMtdAdv = (TextView) findViewById(R.id.txt_call_method_setting_adv);

		// Basic Mode option
		basicModeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//  check whether unlimited plan or not
				String isUnlimitedPlan = CloudBucket.isUnlimitedPlan(CallMethodSettingActivity.this);
				// A null plan answer is shown with the device PIN failure dialog, and the mode is
				// left unchanged.
				if(isUnlimitedPlan == null){
					showDialog(ACCOUNT_INVALID_DEVICE_PIN);
					return ;
				}
				// The match ignores case, so "TRUE" also blocks basic mode; any other non-null
				// string lets the flow continue.
				if( isUnlimitedPlan.equalsIgnoreCase("true")){
					// the user account is unlimited plan, cannot use voip
					showDialog(NOT_ALLOW_UNLIMITED_PLAN);
					return ;					
				}

				// Both the role flag and the biz traveler flag must hold for the reminder; its OK
				// button leads to the basic confirm dialog, so the user confirms twice, while
				// Cancel changes nothing.
				if(dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && dm.getOpenBizTravelerApp()) {
					// to prompt for the biz traveler setting reminder
					AlertDialog.Builder builder = new AlertDialog.Builder(CallMethodSettingActivity.this);
					builder.setMessage(R.string.call_method_setting_prompt_basic_biz_traveler_reminder);
					builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Go to switch to basic mode
							if(!Constants.release)
								Log.d("OneComm", "Click ok");
							basicModeDialog().show();
						}
					});
					builder.setNegativeButton(R.string.common_cancel, null);
					builder.create().show();
				} else {
					if(!Constants.release)
						Log.d("OneComm", dm.getHaveCommSaveRole());
					if(!Constants.release)
						Log.d("OneComm", Boolean.toString(dm.getOpenBizTravelerApp()));
					// Go to switch to basic mode
					basicModeDialog().show();
				}
			}
		});

		// Advance Mode option
		advModeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike basic mode, advanced mode has no plan check and no reminder.
				advanceModeDialog().show();
			}
		});

		allowCallThru = dm.getAllowCallThrough();
		haveSoftphone = dm.getSoftphone();

		// When only one method is available both rows are disabled, so the stored choice is
		// corrected here. Example: allowCallThru "FALSE", haveSoftphone "TRUE", stored ADV becomes
		// BASIC. Each rule needs one flag to be "FALSE", so if both are "FALSE", or both are
		// lowercase "true" (which canEdit does not accept), the stored value stays as it is.
		if(!canEdit()) {
			// call-through not allowed, force to set to basic mode
			if(allowCallThru.equalsIgnoreCase("FALSE") && haveSoftphone.equalsIgnoreCase("TRUE") && callMethodSel.equals("CALL_METHOD_ADV")) {
				dm.setCallMethodSelected("CALL_METHOD_BASIC");
			}
			// no softphone, force to set to adv mode
			if(haveSoftphone.equalsIgnoreCase("FALSE") && allowCallThru.equalsIgnoreCase("TRUE") && callMethodSel.equals("CALL_METHOD_BASIC")) {
				dm.setCallMethodSelected("CALL_METHOD_ADV");
			}
			displayStatus();
		} else {
			displayStatus();
		}

	}

	/**
	 * Clears the static NetworkManager.CHANGE_TO_CONNECTING flag before starting the task; the
	 * task reports back through onPostExecute on the main thread.
	 */
	public void doSipReg() {
		if(!Constants.release)
			Log.d("OneComm", "doSipReg");

		if(!Constants.release)
			Log.d("OneComm", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 2");
		NetworkManager.CHANGE_TO_CONNECTING = false;

		new SipRegAsyncTask().execute();
	}

	/**
	 * Scans every running service and compares the full class name; used before stopping the
	 * service when the account is terminated.
	 */
	private boolean isNetWorkCheckingServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same scan as isNetWorkCheckingServiceRunning, matched against SmartLineService instead.
	 */
	private boolean isSmartLineServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmemex.mobile.hktsmartline.service.SmartLineService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/*
	 * To check if both call methods are available for selection
	 */
	private boolean canEdit() {
		// Exact, case-sensitive match on both flags; a null flag gives false.
		if("TRUE".equals(allowCallThru) && "TRUE".equals(haveSoftphone)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resets both rows to unchecked with dark gray text, whitens both texts when both methods are
	 * available, then checks the stored method and whitens its text. When editing is off only the
	 * selected row turns white; a null or unknown stored value leaves both rows unchecked.
	 */
	private void displayStatus() {
		callMethodSel = dm.getCallMethodSelected();
		
		// Reset to Default value (check button and text view colour)
		imgCallMtdBasic.setImageResource(R.drawable.btn_check_buttonless_off);
		imgCallMtdAdv.setImageResource(R.drawable.btn_check_buttonless_off);
		txtCallMtdBasic.setTextColor(Color.DKGRAY);
		txtCallMtdAdv.setTextColor(Color.DKGRAY);
		
		//check switch between 2 call selection
		if(canEdit()) {
			advModeLayout.setEnabled(true);
			basicModeLayout.setEnabled(true);
			
			txtCallMtdBasic.setTextColor(Color.WHITE);
			txtCallMtdAdv.setTextColor(Color.WHITE);
		} else {
			advModeLayout.setEnabled(false); 
			basicModeLayout.setEnabled(false); 
					
		}
		
		// Switch the default setting value
		if(callMethodSel != null && callMethodSel.equals("CALL_METHOD_BASIC")) {
			imgCallMtdBasic.setImageResource(R.drawable.btn_check_buttonless_on);
			txtCallMtdBasic.setTextColor(Color.WHITE);
		} else if(callMethodSel != null && callMethodSel.equals("CALL_METHOD_ADV")) {
			imgCallMtdAdv.setImageResource(R.drawable.btn_check_buttonless_on);
			txtCallMtdAdv.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * Builds a new dialog on each call. OK sets the static flag, saves basic mode, clears the biz
	 * traveler flag and refreshes the rows; Cancel changes nothing.
	 */
	private Dialog basicModeDialog() {
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setMessage(R.string.call_method_setting_prompt_basic);
		d.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				directedFromCallMethodSetting = true;
				dm.setCallMethodSelected("CALL_METHOD_BASIC");
				dm.setOpenBizTravelerApp(false);
				displayStatus();
            }
        });
		d.setNegativeButton(R.string.common_cancel, null);
		return d.create();
	}
	
	/**
	 * OK only saves advanced mode and refreshes; the biz traveler flag and
	 * directedFromCallMethodSetting are left untouched.
	 */
	private Dialog advanceModeDialog() {
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setMessage(R.string.call_method_setting_prompt_adv);
		d.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dm.setCallMethodSelected("CALL_METHOD_ADV");
				displayStatus();
            }
        });
		d.setNegativeButton(R.string.common_cancel, null);
		return d.create();
	}
	
	@Override
	public void onBackPressed() {
		// When the biz traveler flag is off, the caller receives RESULT_OK with extra
		// "bizTravelerIcon" set to "uncheckBox"; the intent's target class has no effect on
		// setResult. Otherwise finish runs with no result set, so the caller sees RESULT_CANCELED.
		if(!dm.getOpenBizTravelerApp()) {
			Intent intent = new Intent(this, AbstractCallSettingActivity.class);
			intent.putExtra("bizTravelerIcon", "uncheckBox");
			setResult(RESULT_OK, intent);
		}
		finish();
	}	
	
	/**
	 * Managed dialogs are created once per ID and reused by later showDialog calls; an ID not
	 * listed here returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		switch(id) {
		case NOT_ALLOW_UNLIMITED_PLAN:{
			if(!Constants.release)
				Log.d("OneComm", "It is a unlimited plan, cannot use VoIP.");
			// The OK listener does nothing, so the dialog just closes; setCancelable(false) means
			// only OK dismisses it.
			alertDialog = new AlertDialog.Builder(CallMethodSettingActivity.this).setMessage(R.string.cloud_buckey_not_allow_unlimited_plan_text)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).setCancelable(false).create();
			break;
		}
		case ACCOUNT_INVALID_DEVICE_PIN:
			alertDialog = new AlertDialog.Builder(CallMethodSettingActivity.this).setMessage(R.string.account_auth_fail_dpin)
					.setPositiveButton(R.string.common_ok, null).setCancelable(false).create();
			break;
		case ACCOUNT_INVALID_PASSWORD:
			alertDialog = new AlertDialog.Builder(CallMethodSettingActivity.this).setMessage(R.string.account_auth_fail_pwd)
					.setPositiveButton(R.string.common_ok, null).setCancelable(false).create();
			break;
		}
		return alertDialog;
	}
	
	/**
	 * Runs the profile fetch and SIP renewal in doInBackground and returns one of the ACCOUNT_ or
	 * NO_INTERNET_CONNECTION codes for onPostExecute.
	 */
	private class SipRegAsyncTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!Constants.release)
				Log.d("OneComm", "First Async Task Start");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Credentials for both network calls come from this DataManipulate built on the
			// application context, read on the background thread.
			DataManipulate dm = new DataManipulate(getApplicationContext());

			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMethodSettingActivity.this, 
					dm.getPID(), 
					dm.getUID(), 
					dm.getPwd(), 
					dm.getDevicePin());			

			DataManipulate manipulate = new DataManipulate(CallMethodSettingActivity.this);
			final String haveSoftphone = manipulate.getSoftphone();

			ModifySipCredentials msc = null;
			// Renewal runs only when the softphone flag is exactly "TRUE"; otherwise msc stays
			// null, the success test below fails, and the result falls through to the failure
			// codes.
			if (haveSoftphone.equals("TRUE")){
				msc = PlatformAPI.renewSipPassword(CallMethodSettingActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
			}

			// A connection failure is reported before any result code is examined.
			if (userProfile.isConnectServerFailedFlag()) {
				return NO_INTERNET_CONNECTION;
			} else {
				if(!Constants.release)
					Log.d("OneComm", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode()+ " - " +userProfile.getMessage());

				// Success needs profile result "0", renewal result "0" and a non-empty SIP
				// password.
				if(userProfile != null && "0".equals(userProfile.getResultCode()) && (msc != null && "0".equals(msc.getResultCode()) && msc.getSipPwd() != null && !msc.getSipPwd().equals(""))){

					if(!Constants.release)
						Log.d("OneComm", "auto retrieve profile success");

					// commit writes synchronously, so the status values read back just below are
					// the ones saved here.
					SharedPreferences sp = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor = sp.edit();
					editor.putString("status", userProfile.getStatus());
					editor.putString("iddstatus",userProfile.getIddStatus());

					editor.putString("sipNumber", msc.getSipPhoneNum());
					editor.putString("sipAuthUser", msc.getSipAuthUsr());
					editor.putString("sbcDomain", msc.getSbcDomain());
					editor.putString("sipPwd", msc.getSipPwd());

					editor.commit();

					// Missing keys default to "active", which leads to ACCOUNT_NORMAL.
					String accountStatus = sp.getString("status", "active");
					String iddstatus = sp.getString("iddstatus", "active");

					// Status matching ignores case: "terminated" maps to TERMINATED, "tos" to TOS,
					// and "suspended" or "suspended-tos" to SUSPENDED. Any other value counts as
					// normal, unless the IDD status is not "active".
					if (accountStatus.equalsIgnoreCase("terminated")) {
						return ACCOUNT_TERMINATED;
					}else if (accountStatus.equalsIgnoreCase("tos")) {
						return ACCOUNT_TOS;
					}else if (accountStatus.equalsIgnoreCase("suspended") || accountStatus.equalsIgnoreCase("suspended-tos")) {
						return ACCOUNT_SUSPENDED;
					} else if (!iddstatus.equalsIgnoreCase("active")) {
						return ACCOUNT_IDD_TIDD;
					}

					return ACCOUNT_NORMAL;

				}else {
					// Failure mapping: code "1008" with a message containing "Matched DN" means a
					// bad password, "1016" with "devicePIN" means a bad device PIN, and anything
					// else, including the softphone-off case, gives ACCOUNT_NOT_CHECK.
					if(userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")){
						return ACCOUNT_INVALID_PASSWORD;
					}else if(userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")){
						return ACCOUNT_INVALID_DEVICE_PIN;
					}else{

						if(!Constants.release)
							Log.d("OneComm", "auto retrieve profile fail");
						return ACCOUNT_NOT_CHECK;
					}
				}
			}
		}

		@Override
		protected void onPostExecute(final Integer result) {
			if(!Constants.release)
				Log.d("OneComm", "userProfile.getResultCode = " + result);
			// On success auto start is turned on first. On mobile data (status 2) with Allow3GVoip
			// "FALSE" a notice is shown and the method returns before login, before the biz
			// traveler flag is cleared and before the basic dialog. Otherwise login runs with a
			// main-looper handler and the basic mode confirm dialog is offered.
			if (result != null && result.equals(ACCOUNT_NORMAL)) {
				if(!Constants.release)
						Log.d("OneComm", "First Async Task Success");
					if(!Constants.release)
						Log.d("OneComm", "Start Sip Reg");
					DialPadActivity.turnAutoStartOn(CallMethodSettingActivity.this, true);

					// data connection status 2: mobile network
					if (AppUtil.getDataConnectionStatus(CallMethodSettingActivity.this) == 2 && (AppUtil.getDataConnectionStatus(CallMethodSettingActivity.this) == 2 && dm.getAllow3GVoip().equals("FALSE"))) {
						AlertDialog.Builder builder = new AlertDialog.Builder(CallMethodSettingActivity.this);
						builder.setMessage(getResources().getString(R.string.not_allow_3g_voip));
						builder.setPositiveButton("OK", null);
						builder.create().show();	
						return;
					} 
					else {
						MobileSipService.getInstance().httpsLogin(CallMethodSettingActivity.this, new Handler(Looper.getMainLooper()));
					} 
					dm.setOpenBizTravelerApp(false);
					basicModeDialog().show();
			} else if (result != null && result.equals(ACCOUNT_INVALID_PASSWORD)) {
				showDialog(ACCOUNT_INVALID_PASSWORD);
			} else if (result != null && result.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(CallMethodSettingActivity.this);
				// Every code except ACCOUNT_NOT_CHECK lands here, NO_INTERNET_CONNECTION included,
				// and gets a message matched to its code.
				if(result != null && !result.equals(ACCOUNT_NOT_CHECK)) {
					if(result.intValue() == NO_INTERNET_CONNECTION) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else if (result.equals(ACCOUNT_TERMINATED)) {
						builder.setMessage(R.string.account_terminated);
					} else if (result.equals(ACCOUNT_IDD_TIDD)) {
						builder.setMessage(R.string.account_iddstatus_not_active);
					} else if (result.equals(ACCOUNT_SUSPENDED) || result.equals(ACCOUNT_TOS)) {
						builder.setMessage(R.string.account_suspended);
					}
					
					// Only ACCOUNT_IDD_TIDD keeps auto start; each other code here turns it off.
					if(!result.equals(ACCOUNT_IDD_TIDD))
					{
						DialPadActivity.turnAutoStartOn(CallMethodSettingActivity.this, false);
					}
					// For an inactive IDD status, OK still turns auto start on and runs the login.
					if(result.equals(ACCOUNT_IDD_TIDD)) {				
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(!Constants.release)
									Log.d("OneComm", "First Async Task Success");
									if(!Constants.release)
										Log.d("OneComm", "Start Sip Reg");
									DialPadActivity.turnAutoStartOn(CallMethodSettingActivity.this, true);
									MobileSipService.getInstance().httpsLogin(CallMethodSettingActivity.this, new Handler(Looper.getMainLooper()));

							}
						});
					}else if(result.equals(ACCOUNT_TERMINATED)) {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dm.setIsLogin("NO");
								if(!Constants.release)
									Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
								if(isNetWorkCheckingServiceRunning()){
									stopService(new Intent(CallMethodSettingActivity.this,
											NetWorkCheckingService.class));	
								}

								if(isSmartLineServiceRunning()){
									stopService(new Intent(CallMethodSettingActivity.this,
											SmartLineService.class));	
								}
								Intent intent = new Intent(CallMethodSettingActivity.this, LoginActivity.class);
								intent.putExtra("LOGIN_ID", dm.getLoginID());
								startActivity(intent);
								setResult(RESULT_OK, intent);
								finish();
							}
						});
					} else {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					}
					// Not cancelable, so the user must press OK and the chosen button action
					// always runs.
					builder.setCancelable(false);
					builder.show();
				} else { 
					// Reached with ACCOUNT_NOT_CHECK, which shows the incoming-call failure
					// message; auto start is turned off right after the dialog is shown.
					if(result.intValue() == NO_INTERNET_CONNECTION) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else {
						builder.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
					}
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.setCancelable(false);
						builder.show();
						DialPadActivity.turnAutoStartOn(CallMethodSettingActivity.this, false);
				}
			}
			// The superclass call runs last, after any dialog has been shown.
			super.onPostExecute(result);
		}
	}
}
