/*
 * Shows the alerts and progress dialog for setting a numeric portal password, and runs that change
 * in a background task. The task checks the input and the data connection, calls
 * callAPISetBwPassword, and on a non-failure result refreshes the user profile and stores the new
 * password, status and IDD status through DataManipulate. Each outcome is a 70xx code that
 * onPostExecute maps to a dialog; the two authentication-failure codes log the user out and open
 * LoginActivity once OK is pressed. Every dialog is built on the context given to the constructor,
 * and forceLogOut casts that context to an Activity.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;

/**
 * Although it extends SetupActivity, it is created directly with a Context and draws every dialog
 * on that context, not on itself.
 */
public class HttpStatusCodeHandler extends SetupActivity {
	
	private ProgressDialog mCallThroughDialog;  
	private Context appContext;
	
	/**
	 * Static, so the one unauthorized alert is shared across all instances and a second request
	 * while it is showing adds nothing.
	 */
	private static AlertDialog alert;
	/**
	 * Source of the stored PID, UID, password and device PIN, and destination for refreshed
	 * profile values.
	 */
	private DataManipulate dm;
	
	public final String FGNAME_OUT_OF_TOWN = "3";
	
	public HttpStatusCodeHandler(Context context){
		this.appContext = context;
		dm = new DataManipulate(appContext);
	}
	
	private boolean isAlreadyShowDialog(){
		
		// False when no alert has been created yet or the last one has been dismissed.
		if(alert != null) {
			if(alert.isShowing())
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	
	public void showUnauthorizedAlert() {
		
		if(!isAlreadyShowDialog()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
           	alertDialogBuilder.setMessage(R.string.keypad_call_thru_enter_mobile_set_fail);
               alertDialogBuilder.setPositiveButton(R.string.common_ok,
               		new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog,int id) 
                           {
                               //nothing here                               
                           } 
                       });
               
          	alert = alertDialogBuilder.create();
		        alert.show();
		}
		
	}
	
	
	/**
	 * A new progress dialog is made only when none is showing, so repeated calls do not stack
	 * dialogs.
	 */
	protected void showCallThroughDialog() {
		 if (mCallThroughDialog==null || (mCallThroughDialog!=null &&  !mCallThroughDialog.isShowing()))
	          	mCallThroughDialog = ProgressDialog.show(appContext,
	          			appContext.getString(R.string.setup_title),
	          			appContext.getString(R.string.call_mgnt_fixed_line_load_updating));
	 }
	
	protected void dismissCallThroughDialog() {
		 if (mCallThroughDialog != null && mCallThroughDialog.isShowing()) {
	         mCallThroughDialog.dismiss();
	         // Cleared after dismissal so the next show call builds a fresh dialog.
	         mCallThroughDialog = null;
	     }
  }
	
	/**
	 * Each listed code gets a non-cancelable dialog with one OK button; any other code, such as
	 * the success code 7021, shows nothing.
	 */
	private void showAlertDialog(int alertCase) {
		switch (alertCase) {
		case 7001: // no data connection
			final String installingMsgErr = appContext.getString(R.string.keypad_call_thru_no_connection);
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
			alertDialogBuilder.setMessage(installingMsgErr);
			alertDialogBuilder.setCancelable(false);				    
			alertDialogBuilder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int id) { }
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			break;
			
		case 7020: // portal password setting failed
			final String msg = appContext.getString(R.string.setup_onecomm_portal_pwd_fail);
			AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(appContext);
				alertDialogBuilder2.setMessage(msg);
				alertDialogBuilder2.setCancelable(false);				    
				alertDialogBuilder2.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog,int id) { }
				});
				AlertDialog alertDialog2 = alertDialogBuilder2.create();
				alertDialog2.show();
			break;	
			
		case 7018: // invalid input
			final String msg1 = appContext.getString(R.string.setup_onecomm_portal_pwd_invalid_input);
			AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(appContext);
				alertDialogBuilder1.setMessage(msg1);
				alertDialogBuilder1.setCancelable(false);				    
				alertDialogBuilder1.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog,int id) { }
				});
				AlertDialog alertDialog1 = alertDialogBuilder1.create();
				alertDialog1.show();
			break;
			
		case 7019: // invalid bw password
			final String msg2 = appContext.getString(R.string.setup_onecomm_portal_pwd_invalid_bw_password);
			AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(appContext);
				alertDialogBuilder3.setMessage(msg2);
				alertDialogBuilder3.setCancelable(false);				    
				alertDialogBuilder3.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog,int id) { }
				});
				AlertDialog alertDialog3 = alertDialogBuilder3.create();
				alertDialog3.show();
			break;
			
		case 7012: // password authentication failed
			final String passwordMsg = appContext.getString(R.string.account_auth_fail_pwd);
			AlertDialog.Builder alertDialogBuilder4 = new AlertDialog.Builder(appContext);
			alertDialogBuilder4.setMessage(passwordMsg);
			alertDialogBuilder4.setCancelable(false);				    
			alertDialogBuilder4.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int id) 
		            { 
		            	// Because the dialog cannot be cancelled, OK is the only way out, and it
		            	// always records the logout with a reason tag before leaving for the login
		            	// screen.
		            	AppUtil.AccountAuthenIncorrectLogout(appContext, dm, "AUTH_FAIL_PASSWORD");
		            	forceLogOut();
		            }
		            	
			});
			AlertDialog alertDialog5 = alertDialogBuilder4.create();
			alertDialog5.show();
		break;
		
		case 7011: // device pin authentication failed
			final String deviceMsg = appContext.getString(R.string.account_auth_fail_dpin);
			AlertDialog.Builder alertDialogBuilder5 = new AlertDialog.Builder(appContext);
			alertDialogBuilder5.setMessage(deviceMsg);
			alertDialogBuilder5.setCancelable(false);				    
			alertDialogBuilder5.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int id) 
		            { 
		            	// Same logout path as 7012, tagged with the device PIN reason instead of
		            	// the password reason.
		            	AppUtil.AccountAuthenIncorrectLogout(appContext, dm, "AUTH_FAIL_DEVICE_PIN");
		            	forceLogOut();
		            }
			});
			AlertDialog alertDialog6 = alertDialogBuilder5.create();
			alertDialog6.show();	
		break;	
		}
		
	}
	
	/**
	 * onPreExecute shows the progress dialog, doInBackground returns exactly one result code, and
	 * onPostExecute hides the dialog before turning that code into an alert.
	 */
	private class SetOneCommPortalPasswordAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallThroughDialog();
		}
		
		@Override
		protected Integer doInBackground(Object... params) {
			// params[0] must be the new password as a String; any other type fails the cast here.
			final String bwP = (String) params[0];
			int constants_result;
			
			if(!Constants.release)
				Log.d("OneComm", "set OneComm portal password");
			
			// Validation runs before any network call: null, empty or input rejected by
			// DialPadActivity.checkDestinationIsNumber returns 7018, and a missing data connection
			// returns 7001.
			if(bwP!= null && !bwP.equals("") && DialPadActivity.checkDestinationIsNumber(bwP)) {
							
				if(AppUtil.hasDataConnection(appContext)) {
					
					constants_result = callAPISetBwPassword(bwP, dm);
					
					// The two authentication failures and the invalid-password code are passed
					// straight through; every other result continues to the profile refresh.
					if(constants_result == 7012)
						return 7012;
					else if (constants_result == 7011)
						return 7011;				
					else if (constants_result == 7019)
						return 7019;
					else {
						
						UserProfile newUserProfile = null;
						
						newUserProfile =  PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5
								(appContext, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
						
						if(!Constants.release && newUserProfile != null)
							Log.d("OneComm", "set OneComm portal password - retrvProfile ResultCode:" +newUserProfile.getResultCode() + newUserProfile.getMessage());
						
						// A null profile, or a result code other than the string "0", is reported
						// as 7020 even though the password call returned none of 7011, 7012 or
						// 7019.
						if(newUserProfile==null || !"0".equals(newUserProfile.getResultCode())) {
							return 7020;
							
						}else{
							if(!Constants.release)
								Log.d("OneComm", "set OneComm portal password - Retrieve profile Succeed");
							
							// Local values are written only after a successful refresh, so a 7020
							// outcome leaves the stored password, status and IDD status unchanged.
							dm.setBwPassword(newUserProfile.getBwPassword());
							
							dm.setStatus(newUserProfile.getStatus());
							
							dm.setIddStatus(newUserProfile.getIddStatus());
						}
						return 7021;
						
					}
				} else
					return 7001;
				
			} else
				return 7018;
			
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissCallThroughDialog();
			
			// result is a boxed Integer, so equals compares values; 7021 only logs in debug
			// builds, and any other value is ignored.
			if(result.equals(7001))
				showAlertDialog(7001);
			else if(result.equals(7018))
				showAlertDialog(7018);
			else if(result.equals(7019))
				showAlertDialog(7019);
			else if(result.equals(7012))
				showAlertDialog(7012);
			else if(result.equals(7011))
				showAlertDialog(7011);
			else if(result.equals(7020))
				showAlertDialog(7020);
			else if(result.equals(7021)){
				if(!Constants.release)
					Log.d("OneComm", "SET_ONECOMM_PORTAL_PASSWORD_SUCCESS");
			}
				
				
		}
	}
	
	/**
	 * Starts LoginActivity and finishes the current screen; appContext must be an Activity, or the
	 * cast throws ClassCastException after the login screen has already been started.
	 */
	private void forceLogOut() {
		Intent intent = new Intent(appContext, LoginActivity.class);
		appContext.startActivity(intent);
		
		((Activity)appContext).finish();
		
	}
	
}
