package com.obmemex.mobile.hktsmartline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener, View.OnLongClickListener,
		View.OnKeyListener {

	protected DataManipulate dataStorage = null;
	private CheckBox incomingCallStatusButton;
	private static boolean isActivityShowing = false;
	private ProgressDialog mProgressDialog;

	/**
	 * Result codes of turnIncomingConnectionOnTask. The task also returns the raw values 6, 7,
	 * 2001 and 2062, which onPostExecute handles separately.
	 */
	private int ACCOUNT_NORMAL = 0;
	private int ACCOUNT_SUSPENDED = 1;
	private int ACCOUNT_TOS = 2;
	private int ACCOUNT_TERMINATED = 3;
	private int ACCOUNT_IDD_TIDD = 4;
	private int ACCOUNT_NOT_CHECK = 5;

	SharedPreferences.Editor editor;
	public static boolean isTurnOnContinue = false;
	private static DialPadActivity instance;

	/**
	 * Retrieves the user profile, stores the SIP settings and maps the account status to a result
	 * code. onPostExecute then either starts SIP login or shows a blocking alert and resets the
	 * incoming-call toggle.
	 */
	public class turnIncomingConnectionOnTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!Constants.release){
				Log.d("OneComm", "isActivityShowing && (mProgressDialog == null || " + 
				"(mProgressDialog != null && !mProgressDialog.isShowing())): " + 
					(isActivityShowing && (mProgressDialog == null || 
							(mProgressDialog != null && !mProgressDialog.isShowing()))));
			}
			if(!Constants.release)
				Log.d("OneComm", "isActivityShowing: "+isActivityShowing);
			if(!Constants.release)
				Log.d("OneComm", "mProgressDialog != null : "+(mProgressDialog != null));
			if(mProgressDialog != null) Log.d("OneComm", "mProgressDialog.isShowing() : " + 
					(mProgressDialog.isShowing()));
			
			// A new dialog is created only when the activity is visible and none is already
			// showing, so repeated runs do not stack dialogs.
			if (isActivityShowing && (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing()))) {
				mProgressDialog = new ProgressDialog(AbstractDialPadActivity.this, 
						R.style.SmartlineProgressDialogStyle);
				mProgressDialog.setProgressStyle(3);
				mProgressDialog.setMessage(getString(R.string.dialpad_keypad_loading));
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();	
			}
			isTurnOnContinue = true;
			if(!Constants.release) Log.d("OneComm", "First Async Task Start");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			UserProfile userProfile = null;
			ModifySipCredentials modifySipCredentials = null;
			DataManipulate dm = new DataManipulate(getApplicationContext());
			try {
				
				// Any exception leaves userProfile null, which falls through to the ACCOUNT_NORMAL
				// return at the end.
				userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(AbstractDialPadActivity.this,dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
			
			} catch (Exception e) {
			}
			// This check runs before the data-connection and platform checks, so a connect failure
			// (2001) takes precedence over every other result.
			if(userProfile != null && userProfile.isConnectServerFailedFlag()){
				return 2001;
			}
			
		    if (AppUtil.getDataConnectionStatus(AbstractDialPadActivity.this) == 2) {
	        	// Uses the activity's dataStorage, not the local dm, so it must already be set
	        	// when the task runs.
	        	if(dataStorage.getAllow3GVoip().equals("FALSE")){
	        		return 2062;
	        	}
		    }
		   
			if(dm.getPlatform().equals("metaswitch")){
				if(userProfile != null){
		    		if("0".equals(userProfile.getResultCode())){
		    			if(!Constants.release) Log.d("OneComm", "turnIncomingConnectionOnTask - auto retrieve profile "+userProfile.getResultCode()+" - "+userProfile.getMessage());
		    			
		    			if(!Constants.release)Log.d("OneComm", "auto retrieve profile success");
		    			
						SharedPreferences sp = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("status", userProfile.getStatus());
						editor.putString("iddstatus", userProfile.getIddStatus());
						// On the metaswitch platform, both the SIP number and the auth user come
						// from the profile's MsUserName. The other branch takes them from
						// renewSipPassword.
						editor.putString("sipNumber", userProfile.getMsUserName());
				        editor.putString("sipAuthUser",userProfile.getMsUserName());
				        editor.putString("sbcDomain", userProfile.getSbcDomain()); 
				        editor.putString("sipPwd", userProfile.getSipPwd());
				        // commit() blocks until written, which is acceptable here because
				        // doInBackground runs off the UI thread.
				        editor.commit();
				        
						// Read back right after writing. Putting a null status removes the key, so
						// these defaults apply when the profile returned no status.
						String userStatus = sp.getString("status", "active");
						String iddStatus = sp.getString("iddstatus", "active");
						if(userStatus.equalsIgnoreCase("terminated")){
							return ACCOUNT_TERMINATED;
						} else if(userStatus.equalsIgnoreCase("suspended") || 
								  userStatus.equalsIgnoreCase("suspended-tos") || 
								  userStatus.equalsIgnoreCase("tos")){
							return ACCOUNT_SUSPENDED;
						}
		    			
		    			return ACCOUNT_NORMAL;
		    			
		    		} else {
		    			// The check is reversed: it matches when the server message is contained
		    			// in the literal "Matched DN", not when the message contains it. The same
		    			// holds for "devicePIN" and for the repeats in the other branch.
		    			if("1008".equals(userProfile.getResultCode()) && "Matched DN".contains(userProfile.getMessage())){
		    				return 7;
		    			}

		    			if("1016".equals(userProfile.getResultCode()) && "devicePIN".contains(userProfile.getMessage())){
		    				return 6;
		    			}
		    			if(!Constants.release)Log.d("OneComm", "auto retrieve profile fail");
		    			
						return ACCOUNT_NOT_CHECK;
		    		}
				}
			} else{
				// Credentials are renewed only when softphone is "TRUE". Otherwise
				// modifySipCredentials stays null and the success condition below cannot hold.
				if(new DataManipulate(AbstractDialPadActivity.this).getSoftphone().equals("TRUE")){
					modifySipCredentials = PlatformAPI.renewSipPassword(
							AbstractDialPadActivity.this, dm.getPID(), dm
									.getUID(), dm.getPwd(), dm.getDevicePin());
				}
				if(!Constants.release)Log.d("OneComm", "ModifySipCredentials result code = "+modifySipCredentials.getResultCode());
				if(!Constants.release)Log.d("OneComm", "renewSipPwd - getSipAuthUsr "+modifySipCredentials.getSipAuthUsr());
				if(!Constants.release)Log.d("OneComm", "renewSipPwd - getSipPhoneNum "+modifySipCredentials.getSipPhoneNum());
				if(!Constants.release)Log.d("OneComm", "turnIncomingConnectionOnTask - auto retrieve profile " + 
						userProfile.getResultCode()+" - "+userProfile.getMessage());
				if(null != userProfile){
		    		if("0".equals(userProfile.getResultCode()) && modifySipCredentials != null 
		    				&& "0".equals(modifySipCredentials.getResultCode())
		    				&& modifySipCredentials.getSipPwd() != null && !modifySipCredentials.getSipPwd().equals("")){
		    			if(!Constants.release)Log.d("OneComm", "auto retrieve profile success");
		    			
						SharedPreferences sp = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("status", userProfile.getStatus());
						editor.putString("iddstatus", userProfile.getIddStatus());
						editor.putString("sipNumber", modifySipCredentials.getSipPhoneNum());
				        editor.putString("sipAuthUser", modifySipCredentials.getSipAuthUsr());
				        editor.putString("sbcDomain", modifySipCredentials.getSbcDomain()); 
				        editor.putString("sipPwd", modifySipCredentials.getSipPwd());
				        // apply() writes to disk asynchronously but updates the in-memory map at
				        // once, so the reads just below already see the new values.
				        editor.apply();
				        
						String userStatus = sp.getString("status", "active");
						String iddStatus = sp.getString("iddstatus", "active");
						if(userStatus.equalsIgnoreCase("terminated")){
							return ACCOUNT_TERMINATED;
						} else if(userStatus.equalsIgnoreCase("suspended") || 
								  userStatus.equalsIgnoreCase("suspended-tos") || 
								  userStatus.equalsIgnoreCase("tos")){
							return ACCOUNT_SUSPENDED;
						}
		    			
		    			return ACCOUNT_NORMAL;
		    			
		    		} else {
		    			if("1008".equals(userProfile.getResultCode()) && "Matched DN".contains(userProfile.getMessage())){
		    				return 7;
		    			}

		    			if("1016".equals(userProfile.getResultCode()) && "devicePIN".contains(userProfile.getMessage())){
		    				return 6;
		    			}
		    			if(!Constants.release)Log.d("OneComm", "auto retrieve profile fail");
		    			
						return ACCOUNT_NOT_CHECK;
		    		}
				}
			}
			// Reached when userProfile is null on either platform branch, so a missing profile
			// yields ACCOUNT_NORMAL and onPostExecute starts SIP login.
			return ACCOUNT_NORMAL;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(!Constants.release)Log.d("OneComm", "userProfile.getResultCode2 = "+result);
			if (result != null && result.equals(ACCOUNT_NORMAL)) {
				if(!Constants.release)Log.d("OneComm", "First Async Task Success, Start Sip Reg");
				isTurnOnContinue = true;
				DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, true);
				
				// The handler is bound to the main looper, so login callbacks run on the UI
				// thread.
				MobileSipService.getInstance().httpsLogin(AbstractDialPadActivity.this, 
						new Handler(Looper.getMainLooper()));

			} else if(result != null && result.equals(7)){
				
				showDialog(7);
				// Returning here skips the progress-dialog dismissal at the end of the method.
				return;
				
			} else if (result != null && result.equals(6)){
				
				showDialog(6);
				return;
				
			}
			else {
				AlertDialog.Builder alert = new AlertDialog.Builder(AbstractDialPadActivity.this,
						R.style.SmartlineAlertDialogStyle);

				// ACCOUNT_NOT_CHECK, meaning the profile fetch failed without a specific code,
				// skips the alert and only resets the toggle below.
				if (result != null && !result.equals(ACCOUNT_NOT_CHECK)) {
					 if (result.equals(ACCOUNT_TERMINATED)) {
						alert.setMessage(R.string.account_terminated);
						
					} else if (result.equals(ACCOUNT_TOS)) {
						alert.setMessage(R.string.account_tos);
						
					} else if (result.equals(ACCOUNT_IDD_TIDD)) {
						alert.setMessage(R.string.account_iddstatus_not_active);
						
					} else if (result.equals(ACCOUNT_SUSPENDED)){
						alert.setMessage(R.string.account_suspended);
						
					} else if (result.intValue() == 2001) {
						alert.setMessage(R.string.common_fail_connect_to_server_msg);
						
					} else if (result != null && result.equals(2062)) {
						DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, true);
						
						if (MobileSipService.getInstance().isConnected()) {
							MobileSipService.getInstance().close(AbstractDialPadActivity.this);
						}
						alert.setMessage(R.string.not_allow_3g_voip);
					}
					if (!result.equals(ACCOUNT_IDD_TIDD)) {
						isTurnOnContinue = false;
						if (isActivityShowing && mProgressDialog != null 
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// This also runs for 2062, undoing the turnAutoStartOn(true) made in that
						// branch.
						DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, false);

						incomingCallStatusButton.setEnabled(true);

						incomingCallStatusButton.setChecked(false);
						incomingCallStatusButton.setClickable(true);

						stopShowPreCallIndicator();
						setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
					}
					
					if(result.equals(ACCOUNT_IDD_TIDD)){
						alert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								if(!Constants.release)Log.d("OneComm", "First Async Task Success, Start Sip Reg");
								isTurnOnContinue = true;
								DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, true);
								
								MobileSipService.getInstance().httpsLogin(AbstractDialPadActivity.this, 
										new Handler(Looper.getMainLooper()));
							}
						});
					}
					else if(result.equals(ACCOUNT_TERMINATED)){
						alert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								// Logs the user out and stops both background services before
								// returning to the login screen with the stored login ID.
								dataStorage.setIsLogin("NO");
								if(!Constants.release)Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
								if (isNetWorkCheckingServiceRunning()) {
									stopService(new Intent(
											AbstractDialPadActivity.this,
											NetWorkCheckingService.class));
								}
								
								if (isCommSaveServiceRunning()) {
									stopService(new Intent(
											AbstractDialPadActivity.this,
											SmartLineService.class));
								}
								
								Intent i = new Intent(AbstractDialPadActivity.this,LoginActivity.class);
								i.putExtra("LOGIN_ID",dataStorage.getLoginID());
								AbstractDialPadActivity.this.startActivity(i);
								AbstractDialPadActivity.this.setResult(Activity.RESULT_OK, i);
								finish();
							}
						});
					}
					else{
						alert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								returnToLiteMenu();
							}
						});
					}

					// Not cancelable, so the user must press OK to trigger the follow-up action.
					alert.setCancelable(false);

					alert.show();
				} else {
					if (result.intValue() == 2001) {
						alert.setMessage(R.string.common_fail_connect_to_server_msg);
					}
					reconnectSIP();

					isTurnOnContinue = false;

					DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, false);

					incomingCallStatusButton.setEnabled(true);

					incomingCallStatusButton.setChecked(false);
					incomingCallStatusButton.setClickable(true);

					stopShowPreCallIndicator();

					setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
				}
			}

			// Covers the success and alert paths. The 6 and 7 paths return before reaching this.
			if (isActivityShowing && mProgressDialog != null 
					&& mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			super.onPostExecute(result);
		}

	}

}
