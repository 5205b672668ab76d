package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class AbstractSetupActivity extends CustomActivity {

	/*****************************************************************************
	 * Resources
	 ***************************************************************************/

	//SIMRing
	boolean haveSIMRing				= false;
	boolean haveCallThru			= false;
	
	DataManipulate dm=null;
	/**
	 * Index of the page passed to displayPage; it only grows after a step succeeds.
	 */
	protected int currentStep=0;
	protected boolean testOnlyOnePage;
	
	/*****************************************************************************
	 * Keyboard
	 ***************************************************************************/
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void showKeyboard(EditText text) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/*****************************************************************************
	 * Call API
	 ***************************************************************************/
	
	/**
	 * set meta switch find me follow me and rules(POST)
	 * 
	 * @param callThruNumber
	 * @param simRingNumber
	 */
	public void metaSwitchSetMobileNumber(final String callThruNumber, final String simRingNumber){
        String newCallThruNumber = callThruNumber;
        String newSimRingNumber = simRingNumber;
        // Each enabled number goes through the same checks: non-empty digits, 852 removed, a Hong
        // Kong mobile number, not blocked. The first check that fails shows its dialog and returns
        // before any request is sent.
        if(haveCallThru){
            if(newCallThruNumber==null || newCallThruNumber.equals("") || !DialPadActivity.checkDestinationIsNumber(newCallThruNumber)) {

                showDialog(7006);
                return;
            }
            newCallThruNumber = CallNumberProcess.remove852(newCallThruNumber);
            if(!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(newCallThruNumber)) {

                showDialog(7006);
                return;
            }
            if(CallNumberProcess.isNumberBlocked(newCallThruNumber,this) || CallNumberProcess.isCallNumberBlocked(newCallThruNumber,this) ){
                showDialog(7003);
                return;
            }
        }
        if(haveSIMRing){

            if(newSimRingNumber==null || newSimRingNumber.equals("") || !DialPadActivity.checkDestinationIsNumber(newSimRingNumber)) {

                showDialog(7006);
                return;
            }
            newSimRingNumber = CallNumberProcess.remove852(newSimRingNumber);
            if(!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(newSimRingNumber)) {
                showDialog(7006);
                return;
            }
            if(CallNumberProcess.isNumberBlocked(newSimRingNumber,this) || CallNumberProcess.isCallNumberBlocked(newSimRingNumber,this)     ){
                showDialog(7003);
                return;
            }
        }
        // remove852 is applied again here, and also to numbers whose feature flag is off, which
        // were never checked above.
        final String finalCallThruNumber =CallNumberProcess.remove852(newCallThruNumber);
        final String finalSimRingNumber = CallNumberProcess.remove852(newSimRingNumber);
		if(!AppUtil.hasDataConnection(AbstractSetupActivity.this)){
		    showDialog(7001);
        }
		setMetaSwitchFindMeFollowMeAndRules(true, finalCallThruNumber, finalSimRingNumber);
	}
	
	
	public void setMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final String finalCallThruNumber, final String finalSimRingNumber){
		
		// Only the call-through number goes to the POST. The SIM-ring number is just carried
		// through to the GET so it can be stored locally when that succeeds.
		PlatformAPI.metaSwitchFindMeFollowMeAndRules(this, finalCallThruNumber, true,
				"POST", new ApiResultCallback() {

					public void onSuccessResult(int apiResultCode, String msg) {
						getMetaSwitchFindMeFollowMeAndRules(firstTime, finalCallThruNumber, finalSimRingNumber);
					}

					public void onFailResult(int httpResponseCode,String string) {
						metaSwitchSetFMFMFail(httpResponseCode);
					}
				});
	}
	
	public void getMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final String finalCallThruNumber, final String finalSimRingNumber){
		
		PlatformAPI.metaSwitchFindMeFollowMeAndRules(this, finalCallThruNumber, false,
				"GET", new ApiResultCallback() {

					public void onSuccessResult(int apiResultCode, String msg) {

						// The order matters: "sessionExpired" is checked before the generic
						// "errors" match, so an expired session gets one renewal attempt instead
						// of being reported as a plain failure.
						if(msg.contains("sessionExpired")){
							// firstTime is true only on the first pass. The retry from
							// callApiGetMsSessionId passes false, so a second expiry ends in
							// failure instead of looping through session renewal.
							if(firstTime){
								if (!Constants.release)
									Log.d("OneComm", "Session ID is expired first time.");
								callApiGetMsSessionId(AbstractSetupActivity.this, finalCallThruNumber, finalSimRingNumber);
							}else{
								if (!Constants.release)
									Log.d("OneComm", "Session ID is expired second time.");
								metaSwitchSetFMFMFail(apiResultCode);
							}
						}else if(msg.contains("errors")){
							if (!Constants.release)
								Log.d("OneComm", "Unknown errors.");
							metaSwitchSetFMFMFail(apiResultCode);
						}else if(msg.contains("updateErrors")){
							if (!Constants.release)
								Log.d("OneComm", "updateErrors errors.");
							metaSwitchSetFMFMFail(apiResultCode);
						}else{
							// On success both numbers are saved, presence mode goes back to
							// MODE_NONE and the simultaneous ring status to 0, before the next
							// page is shown.
							dismissCallThroughDialog();
							dm.setLastUseSimRingNumber(finalSimRingNumber);
							dm.setCallThroughMobileNumber(finalCallThruNumber);
							dm.setSelectedPresMgntMode("MODE_NONE");
							dm.setSimultaneousRingStatus(0);

							// In single-page test mode a success notice is shown instead of moving
							// to the next step.
							if(testOnlyOnePage){
								displayNumberSetupSuccessNotify();
							
							}else{
								currentStep++;
								displayPage(currentStep);
							}
						}
					}

					public void onFailResult(int httpResponseCode,String string) {
						metaSwitchSetFMFMFail(httpResponseCode);
					}
				});
	}
	
	public void callApiGetMsSessionId(final Context context, final String finalCallThruNumber, final String finalSimRingNumber){
		
		// This local dm hides the field, so the credentials come from a new DataManipulate built
		// on the given context.
		DataManipulate dm = new DataManipulate(context);
		
		String userName  = dm.getFixedNumber();
		String password  = dm.getMetaSwitchUserPw();
		
		PlatformAPI.metaSwitchGetSessionId(context, userName, password, new ApiResultCallback() {
			
			@Override
			public void onSuccessResult(int httpResponseCode, String string) {
				if (!Constants.release)
					Log.d("OneComm", "callApiGetMsSessionId success, call api setMetaSwitchFindMeFollowMeAndRules again.");
				
				setMetaSwitchFindMeFollowMeAndRules(false, finalCallThruNumber, finalSimRingNumber);
			}
			
			@Override
			public void onFailResult(int httpResponseCode, String string) {
				
				if (!Constants.release)
					Log.d("OneComm", "callApiGetMsSessionId fail");
				metaSwitchSetFMFMFail(httpResponseCode);
				
			}
		});
	}
	
	public void metaSwitchSetFMFMFail(int errorStatus){
		
		dismissCallThroughDialog();
		if (!Constants.release)
			Log.d("OneComm", "callThruFailMessage: " + DialPadActivity.callThruFailMessage);
		// The server message is shown only when it is non-empty and longer than 5 characters. For
		// example, "Error" (5 characters) falls back to the default string. The message is trimmed
		// before display.
		showAlertDialog((!DialPadActivity.callThruFailMessage.equals("") 
				&& DialPadActivity.callThruFailMessage.length() > 5) ? DialPadActivity.callThruFailMessage.trim() :
					getString(R.string.keypad_call_thru_enter_mobile_set_fail),
				1, errorStatus);
		
		// Cleared so the next failure does not show this message again.
		DialPadActivity.callThruFailMessage ="";
	}
	
	public void setMsFeatureGroupOrBizCategory(final ApiResultCallback apiResultCallback){
		
		PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(this, "1", null, new ApiResultCallback() {
			
			@Override
			public void onSuccessResult(int httpResponseCode, String string) {
				
				// Reaching onSuccessResult is not enough here; only HTTP 200 counts as success.
				// The second call, with "3" as its second argument, is made only after the first,
				// with "1", returns 200.
				if(httpResponseCode==200){
					
				PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(AbstractSetupActivity.this, null, "3", new ApiResultCallback() {
					
					@Override
					public void onSuccessResult(int httpResponseCode2, String string2) {
						
						if(httpResponseCode2==200){
							dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
							// The must-change-password flag is changed only when it is exactly
							// "TRUE"; any other value is left as it is.
							if (dm.getIsAccountMustChangePassword().equals("TRUE")) {
								dm.setIsAccountMustChangePassword("FALSE");
                            }
							CallMgntPresenceMgntActivity.generatePresMgntNotification(AbstractSetupActivity.this, CallMgntPresenceMgntActivity.NotiType.MODE_EVERYWHERE);
							apiResultCallback.onSuccessResult(httpResponseCode2, string2);
						}else{
							apiResultCallback.onFailResult(httpResponseCode2, string2);
						}
					}
					
					@Override
					public void onFailResult(int httpResponseCode1, String string1) {
						
						apiResultCallback.onFailResult(httpResponseCode1, string1);
						
					}
				});
				}else{
					apiResultCallback.onFailResult(httpResponseCode, string);
				}
			}
			
			@Override
			public void onFailResult(int httpResponseCode, String string) {
				
				apiResultCallback.onFailResult(httpResponseCode, string);
				
			}
		});
	}
	
	/*
	 * dialog to display an alert message for simultaneous ring setting
	 */
	public void showAlertDialog(String displayMessage, int timeoutToDismiss,
			int errorLevel) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this,
				R.style.SmartlineAlertDialogStyle);
		builder.setCancelable(false);
		// timeoutToDismiss and errorLevel only appear in the text, for example "message(1)(401)".
		// The dialog still needs OK to close, since it cannot be cancelled.
		builder.setMessage(displayMessage + "(" + timeoutToDismiss + ")("
				+ errorLevel + ")");
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The result codes are 7001 for no connection, 6000 for failure, 7500 for an unauthorized XSP
	 * status and 6001 for success. Only 6001 advances the page.
	 */
	private class pushNotificationRegOrUnRegisterAsyncTask extends AsyncTask<Object, Void, Integer> {
        		
        		@Override
        		protected void onPreExecute() {
        			super.onPreExecute();
        			showCallThroughDialog();
        		}
        
        		@Override
        		protected Integer doInBackground(Object... params) {

        			if (!Constants.release)
        				Log.d("OneComm", "pushNotificationRegOrUnRegisterAsyncTask, Check Connection");
        			if(!AppUtil.hasDataConnection(AbstractSetupActivity.this)){
        				return 7001;
        			}else{
        				
        			String regId =   MyInstanceIDListenerService.getToken();
        			
        			// Without a push token nothing is registered, and the task reports failure.
        			if(regId != null && !"".equals(regId)){
	        		      
        				//get current account holder's mobile number
        				String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(AbstractSetupActivity.this, dm, "AbstractSetupActivity");

        				if (!Constants.release)
        					Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);
        				
        				// "0" from the mobile number lookup means success; any other value, or
        				// null, gives 6000.
        				if(getMobileNumberResult != null && getMobileNumberResult.equals("0")){

        					AbstractConstants.XSPStatusEnum xspStatus;
        					// When the office call indicator is off, push notification is
        					// unregistered. Otherwise registration or deregistration goes through
        					// OfficeCallIndicatorActivity.
        					if(dm.getOfficeCallIndicator().equalsIgnoreCase("OFFICE_CALL_INDICATOR_OFF")){
        						
        						xspStatus = new GCMServerUtilities().pushNotificationUnregister(AbstractSetupActivity.this, regId);
        						
        					}else{
        						
        						xspStatus = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(AbstractSetupActivity.this, dm, regId, null);
        						
        					}
        						
        						// Any status other than FALSE or E401 is treated as success.
        						if(xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
        							
        							return 6000;
        						}else if(xspStatus.equals(AbstractConstants.XSPStatusEnum.E401)){
        							
        							return 7500;
        						}else{
        							
        							return 6001;
        						}
        					
        				}else{
        					if (!Constants.release)
        						Log.d("OneComm", "Get mobile number failed.");
        					
        						return 6000;
                        
        				}
            			}else{
	        						if (!Constants.release)
	        							Log.d("OneComm", "pushNotificationRegOrUnRegisterAsyncTask, regId is empty");
        					        		return 6000;
        						}
        			}
                }

        		@Override
        		protected void onPostExecute(Integer result) {

        			super.onPostExecute(result);
        			dismissCallThroughDialog();

        			if(result.equals(7001)){
        				if (!Constants.release)
        					Log.d("OneComm", "pushNotificationRegOrUnRegisterAsyncTask, NO_INTERNET_CONNECTION");
        				showDialog(7001);
        			}else if (result.equals(6000)){
        				if (!Constants.release)
        					Log.d("OneComm", "pushNotificationRegOrUnRegisterAsyncTask, REG_OR_UNREG_PUSH_NOTIFICATION_FAIL");
        					showDialog(6000);
        			}else if (result.equals(7500)){
        				if (!Constants.release)
        					Log.d("OneComm", "pushNotificationRegOrUnRegisterAsyncTask, XSP_ERROR_UNAUTHORIZED_FAIL");
        					// An unauthorized result shows the same dialog as a general failure.
        					showDialog(6000);
        			}else if (result.equals(6001)){
        				if (!Constants.release)
        					Log.d("OneComm", "pushNotificationRegOrUnRegisterAsyncTask, REG_OR_UNREG_PUSH_NOTIFICATION_SUCCESS");
        				currentStep++;
        				displayPage(currentStep);
        			}
        		}
        	}

}
