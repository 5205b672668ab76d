package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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
import com.obmemex.mobile.hktsmartline.util.Constants;

public class CallMgntPresenceMgntActivity extends CustomActivity {

    /**
     * Both registration tasks set this to true when they finish, except on results 5016 and 5017.
     */
    public static boolean changetooutoftown = false;
	DataManipulate dm;

	public enum NotiType {
		MODE_EVERYWHERE, MODE_MEETING, MODE_FOREIGN, MODE_PRIVATE, OTHERS
	};


	//////////////////		Combined SiP Login with cell activate	//////////////////////
	// Result codes: 0 ok, 2002 server unreachable, 5011 suspended, 5012 tos, 5013 terminated,
	// 5014 idd status not active, 5015 fail, 5016 devicePIN error, 5017 matched DN error
	private class SipRegAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();// Async Task Start
			if(!Constants.release)Log.d("OneComm", "First Async Task Start");
		}

		/**
		 * Result codes are the ones listed above the class. 2002 is returned before any credential
		 * renewal or preference write.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			UserProfile userProfile = null;

			final DataManipulate dm = new DataManipulate(getApplicationContext());
			userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntPresenceMgntActivity.this,dm.getPID(),dm.getUID(),dm.getPwd(),dm.getDevicePin());

			if (userProfile.isConnectServerFailedFlag()) {
				return 2002;
			}

			ModifySipCredentials modifySipCredentiasl = null;
			DataManipulate dm1 = new DataManipulate(CallMgntPresenceMgntActivity.this);
			String hotspot = dm1.getSoftphone();
			// SIP credentials are renewed only when the softphone flag is exactly "TRUE".
			if (hotspot.equals("TRUE")) {
				modifySipCredentiasl = PlatformAPI.renewSipPassword(CallMgntPresenceMgntActivity.this,dm.getPID(),dm.getUID(),dm.getPwd(),dm.getDevicePin());
			}
			
			if(!Constants.release && modifySipCredentiasl != null)Log.d("OneComm","ModifySipCredentials result code = "+ modifySipCredentiasl.getResultCode());
			
			if(!Constants.release)Log.d("OneComm", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
			// Success also needs renewed SIP credentials with a non-empty password. When the
			// softphone flag is not "TRUE", no renewal is made, so this task never returns 0 and
			// ends at 5017, 5016 or 5015.
			if (userProfile != null && "0".equals(userProfile.getResultCode())&& modifySipCredentiasl != null && "0".equals(modifySipCredentiasl.getResultCode()) && modifySipCredentiasl.getSipPwd()!=null && !modifySipCredentiasl.getSipPwd().equals("")) {

				if(!Constants.release)Log.d("OneComm", "auto retrieve profile success");
				// The credentials are stored before the status checks, so they are saved even when
				// the account turns out to be terminated, under terms of service or suspended.
				SharedPreferences pref = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();

				// auto retrieve profile
				editor.putString("status" , userProfile.getStatus());
				editor.putString("iddstatus" , userProfile.getIddStatus());
				editor.putString("sipNumber", modifySipCredentiasl.getSipPhoneNum());
				editor.putString("sipAuthUser", modifySipCredentiasl.getSipAuthUsr());
				editor.putString("sbcDomain", modifySipCredentiasl.getSbcDomain());
				editor.putString("sipPwd" , modifySipCredentiasl.getSipPwd());
				editor.apply();


				// The values are read back right after apply(), which already updated the
				// in-memory preferences. If the profile's status or IDD status was null,
				// putString(null) removed the key and the "active" default is used instead.
				String status = pref.getString("status", "active");
				String iddstatus = pref.getString("iddstatus", "active");
				// Account status is checked before the IDD status, so a terminated account reports
				// 5013 even when its IDD status also contains "tidd". Note that "suspended-tos"
				// maps to 5011, not 5012.
				if (status.equalsIgnoreCase("terminated")) {
					return 5013;
				} else if (status.equalsIgnoreCase("tos")) {
					return 5012;
				} else if (status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos")) {
					return 5011;
				}else if(iddstatus.contains("tidd") || iddstatus.contains("Tidd") || iddstatus.contains("TIDD")){
					return 5014;
				}
				return 0;
			} else if (userProfile != null && userProfile.getResultCode().equals("1008")&& userProfile.getMessage().contains("Matched DN")){
				return 5017;
			}else if (userProfile != null && userProfile.getResultCode().equals("1016")&& userProfile.getMessage().contains("devicePIN")){
				return 5016;
			} else {
				if(!Constants.release)Log.d("OneComm", "auto retrieve profile fail, fail result code = "+ userProfile.getResultCode());
				return 5015;
			}
		}

		@Override
		@SuppressWarnings("deprecation")
		protected void onPostExecute(Integer userProfileResultCode) {

			if(!Constants.release)Log.d("OneComm", "userProfile.getResultCode = "+ userProfileResultCode);
			if ((userProfileResultCode != null) && (userProfileResultCode.equals(0))) {

				//Start Sip Reg
				if(!Constants.release)Log.d("OneComm", "First Async Task Success, Start Sip Reg");
				DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, true);

				// This is the activity's dm, not the local one from doInBackground. Login is
				// skipped only when the connection status is 2 and 3G VoIP is set to "FALSE".
				if(AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) != 2 || (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) == 2 && !(dm.getAllow3GVoip()).equals("FALSE"))){
					MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
				}

			} else {

				//Start Sip Reg Fail
				if ((userProfileResultCode != null) && (userProfileResultCode.equals(5017))) {
					// Returning here skips setting changetooutoftown, registering the broadcast
					// receiver, dismissing the call forward dialog and refreshing the status
					// display. That tail runs for every other result code. The same applies to
					// 5016 below.
					showDialog(5017);
					return;
					
				}else if (userProfileResultCode != null && userProfileResultCode.equals(5016)) {
					showDialog(5016);
					return;
					
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(CallMgntPresenceMgntActivity.this, R.style.SmartlineAlertDialogStyle);
				
				// This branch covers 2002 and 5011 to 5014. The else branch covers 5015.
				if (userProfileResultCode != null && !userProfileResultCode.equals(5015)) {
					if(userProfileResultCode.intValue() == 2002){
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					}else if (userProfileResultCode.equals(5013)) {
						builder.setMessage(R.string.account_terminated);
					} else if (userProfileResultCode.equals(5012)) {
						builder.setMessage(R.string.account_tos);
					} else if (userProfileResultCode.equals(5014)) {
						builder.setMessage(R.string.account_iddstatus_not_active);
					}else if (userProfileResultCode.equals(5011)) {
						builder.setMessage(R.string.account_suspended);
					}
							
					if (!userProfileResultCode.equals(5014))
					{
						// every failure except an inactive IDD status disables auto start
						DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
					}
					
					// An inactive IDD status keeps auto start on. Pressing OK retries the login
					// without the data connection check used on success.
					if (userProfileResultCode.equals(5014))
					{
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if(!Constants.release)Log.d("OneComm", "First Async Task Success, Start Sip Reg");
								DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, true);
								MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
							}
						});
					} else if (userProfileResultCode.equals(5013)) {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// A terminated account is logged out. Both services are stopped
								// and the login screen opens with the stored login ID, then this
								// activity finishes.
								dm.setIsLogin("NO");
								if (!Constants.release)Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
								if(isNetWorkCheckingServiceRunning()){
									stopService(new Intent(CallMgntPresenceMgntActivity.this, NetWorkCheckingService.class));										
								}
								if(isSmartLineServiceRunning()){
									stopService(new Intent(CallMgntPresenceMgntActivity.this,SmartLineService.class));								
								}
								Intent intent = new Intent(CallMgntPresenceMgntActivity.this,	LoginActivity.class);
								intent.putExtra("LOGIN_ID", dm.getLoginID());
								startActivity(intent);
								setResult(RESULT_OK, intent);
								finish();	
							}							
						});
					} else {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
					}
					
					// The user cannot dismiss the dialog without pressing OK, so the 5013 logout
					// always runs once the dialog is closed.
					builder.setCancelable(false);
					builder.show();
				} else {
					// set message according to result code after Sip Reg error
					if(userProfileResultCode.intValue() == 2002){
						// This branch is reached only for 5015, since 2002 was already handled in
						// the branch above.
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					}else{
						builder.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
					}
					builder.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					builder.setCancelable(false);
					builder.show();
					
					DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
				}
			}

			// This is set on every outcome except 5016 and 5017, which return early.
			changetooutoftown = true;
			
            regBroadcastReceiver();
			
            dismissCallForwardDialog();
            
			displayStatus();
			super.onPostExecute(userProfileResultCode);
		}
	}


	/**
	 * The dialog shown here is dismissed by the registration tasks when they finish.
	 */
	private class CallForwardAsyncTask extends AsyncTask<Object, Void, Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallForwardDialog();
		}
		
	}

	
	//////////////////		Meta Switch	 	//////////////////////

	private class metaSwitchSipRegAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();// Async Task Start
			if (!Constants.release)
				Log.d("OneComm", "metaSwitchSipRegAsyncTask Start");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			UserProfile userProfile = null;

			final DataManipulate dm = new DataManipulate(getApplicationContext());
			userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(),dm.getDevicePin());

			if (userProfile.isConnectServerFailedFlag()) {
				return 2002;
			}

			if (!Constants.release)
				Log.d("OneComm", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
			// Unlike SipRegAsyncTask, success depends only on the profile result code. No
			// credential renewal is made and no non-empty password is required.
			if (userProfile != null && "0".equals(userProfile.getResultCode())) {

				if (!Constants.release)
					Log.d("OneComm", "auto retrieve profile success");
				SharedPreferences pref = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();

				// auto retrieve profile
				editor.putString("status", userProfile.getStatus());
				editor.putString("iddstatus", userProfile.getIddStatus());
				// The SIP number and the auth user are both taken from the same MsUserName value.
				editor.putString("sipNumber", userProfile.getMsUserName());
				editor.putString("sipAuthUser", userProfile.getMsUserName());
				editor.putString("sbcDomain", userProfile.getSbcDomain());
				editor.putString("sipPwd", userProfile.getSipPwd());
				editor.apply();

				String status = pref.getString("status", "active");
				String iddstatus = pref.getString("iddstatus", "active");
				if (status.equalsIgnoreCase("terminated")) {
					return 5013;
				} else if (status.equalsIgnoreCase("tos")) {
					return 5012;
				} else if (status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos")) {
					return 5011;
				} else if (iddstatus.contains("tidd") || iddstatus.contains("Tidd") || iddstatus.contains("TIDD")) {
					return 5014;
				}
				return 0;
			} else if (userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {
				return 5017;
			}else if (userProfile != null && userProfile.getResultCode().equals("1016")&& userProfile.getMessage().contains("devicePIN")){
				return 5016;
			} else {
				if (!Constants.release)
					Log.d("OneComm", "auto retrieve profile fail, fail result code = "+ userProfile.getResultCode());
				return 5015;
			}
		}

		@Override
		@SuppressWarnings("deprecation")
		protected void onPostExecute(Integer userProfileResultCode) {

			if (!Constants.release)
				Log.d("OneComm", "userProfile.getResultCode = "+ userProfileResultCode);
			if ((userProfileResultCode != null) && (userProfileResultCode.equals(0))) {

				// Start Sip Reg
				if (!Constants.release)
					Log.d("OneComm", "First Async Task Success, Start Sip Reg");
				DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, true);

				// Login is skipped only when the connection status is 2 and 3G VoIP is set to
				// "FALSE", using the activity's dm.
				if (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) != 2|| (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) == 2 && !(dm.getAllow3GVoip()).equals("FALSE"))) {
					MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
				}

			} else {

				// Start Sip Reg Fail
				if ((userProfileResultCode != null) && (userProfileResultCode.equals(5017))) {
					// Returning here skips the shared tail that sets changetooutoftown, registers
					// the receiver, dismisses the call forward dialog and refreshes the status.
					// The same applies to 5016 below.
					showDialog(5017);
					return;
					
				}else if (userProfileResultCode != null && userProfileResultCode.equals(5016)) {
					showDialog(5016);
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(CallMgntPresenceMgntActivity.this,R.style.SmartlineAlertDialogStyle);

				if (userProfileResultCode != null && !userProfileResultCode.equals(5015)) {
					if (userProfileResultCode.intValue() == 2002) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else if (userProfileResultCode.equals(5013)) {
						builder.setMessage(R.string.account_terminated);
					} else if (userProfileResultCode.equals(5012)) {
						builder.setMessage(R.string.account_tos);
					} else if (userProfileResultCode.equals(5014)) {
						builder.setMessage(R.string.account_iddstatus_not_active);
					} else if (userProfileResultCode.equals(5011)) {
						builder.setMessage(R.string.account_suspended);
					}

					if (!userProfileResultCode.equals(5014)) {
						// every failure except an inactive IDD status disables auto start
						DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
					}

					// An inactive IDD status keeps auto start on. Pressing OK retries the login
					// without the data connection check.
					if (userProfileResultCode.equals(5014)) {
						builder.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
								if (!Constants.release)
									Log.d("OneComm","First Async Task Success, Start Sip Reg");
								DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this,	true);
								MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
							}
						});
					} else if (userProfileResultCode.equals(5013)) {
						builder.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
								dm.setIsLogin("NO");
								if (!Constants.release)
									Log.d("NetWorkCheckingService","stop the NetWorkCheckingService");
								if (isNetWorkCheckingServiceRunning()) {
									stopService(new Intent(CallMgntPresenceMgntActivity.this,NetWorkCheckingService.class));
								}
								if (isSmartLineServiceRunning()) {
									stopService(new Intent(CallMgntPresenceMgntActivity.this,SmartLineService.class));
								}
								Intent intent = new Intent(
										CallMgntPresenceMgntActivity.this,
										LoginActivity.class);
								intent.putExtra("LOGIN_ID", dm.getLoginID());
								startActivity(intent);
								setResult(RESULT_OK, intent);
								finish();
							}
						});
					} else {
						builder.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
							}
						});
					}

					builder.setCancelable(false);
					builder.show();
				} else {
					// set message according to result code after Sip Reg error
					if (userProfileResultCode.intValue() == 2002) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else {
						builder.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
					}
					builder.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					builder.setCancelable(false);
					builder.show();

					DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
				}
			}

			// This is set on every outcome except 5016 and 5017.
			changetooutoftown = true;

			regBroadcastReceiver();

			dismissCallForwardDialog();

			displayStatus();
			super.onPostExecute(userProfileResultCode);
		}


	}

}
