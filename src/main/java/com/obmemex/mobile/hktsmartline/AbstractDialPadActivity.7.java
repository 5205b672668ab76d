package com.obmemex.mobile.hktsmartline;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistory;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.linphone.InCallScreen;
import org.linphone.LinphoneService;

public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

	protected ImageButton callButton = null;
	protected EditText numberPadEdittext = null;
	protected DataManipulate dataStorage = null;
	
	private boolean checkStatusBtnAOnCall = false;
	
	private boolean isConnectionReceiverRegistered = false;

	private ProgressDialog mChangeToBWAnywhere;
	private static boolean isActivityShowing = false;
	
	private String tempTargetNumForCheckStatus;
	public boolean keepLoopingIndicator;
	
	private String SET_PROFILE_SUCCESS;
	private String SET_PROFILE_FAIL;
	
	private String SET_BIZ_CAT_SUCCESS;
	private String SET_BIZ_CAT_FAIL;
	
	public static int CURRENT_DIAL_BUTTON = 1;
	public static boolean isTurnOnContinue = false;

	private RelativeLayout internetCallHeaderBar;
	private RelativeLayout callBackHeaderBar;
	private TextView internetCallBackButton;
	private CheckBox incomingCallStatusButton;
	private ProgressDialog mProgressDialog;
	private ConnectionChangeReceiver connectionChangeReceiver;

	public void makeInternetCall() {
		String target = PhoneNumberUtils.stripSeparators(numberPadEdittext.getText().toString());
		String regulatedNum = null;
		boolean isRG = false;
		// Numbers without +852 get their international prefix rewritten to 0060, so "+4420..." and
		// "0014420..." both become "00604420...". Numbers starting with +800 keep their plus sign.
		if (!target.startsWith("+852")) {
			if ( target.startsWith("+") && !target.startsWith("+800") ) {
				target = "0060" + target.substring(1, target.length());
			} else if ( target.startsWith("001") && !target.startsWith("+001800") ) {
				target = "0060" + target.substring(3, target.length());
			}
		} 
		
		// regulatedNum is the number with its international prefix removed, so "00604420..." gives
		// "4420...". isRG marks that an international prefix was present; only those numbers are
		// checked against the whitelist.
		if ( target.startsWith("0060") ) {
			regulatedNum = target.substring(4, target.length());
			isRG = true;
		
		} else if ( target.startsWith("+") ) {
			regulatedNum = target.substring(1, target.length());
			isRG = true;
			
		} else if ( target.startsWith("001") ) {
			regulatedNum = target.substring(3, target.length());
			isRG = true;	
		}

		// Numbers without an international prefix skip the whitelist check. A number that is not
		// on the list shows an alert and returns before anything is dialled.
		if (Constants.useWhiteList == true) {
			if (isRG) {
				if (!CallNumberProcess.isWithinWhitelist(regulatedNum, this)) {
					if (!Constants.release) {
						Log.d("OneComm", "No White List is Found, block from calling");
					}
					AlertDialog noWhiteList = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
							.setMessage(R.string.idd_prefix_blocking_countrycode_message)
							.setPositiveButton("OK", null)
							.create();
					noWhiteList.show();
					return;
				}
			}

		}

		// Private call drops a leading +852, 00852 or 852 and prepends 133, so "+85291234567"
		// becomes "13391234567". Other numbers get 133 prepended unchanged.
		if (dataStorage.getPrivateCall().equals("YES")) {
			if (!Constants.release) {
				Log.d("OneComm", "Using Private Call - Current target is - " + target);
			}
			String tempString = target;
			if (target.startsWith("+852")) {
				tempString = target.substring(4, target.length());
			} else if (target.startsWith("00852")){
				tempString = target.substring(5, target.length());
			} else if (target.startsWith("852")){
				tempString = target.substring(3, target.length());
			}
			
			if (!Constants.release) {
				Log.d("OneComm", "Using Private Call - Changed target is - " + tempString);
			}
			target = "133"+ tempString;			
			if (!Constants.release) {
				Log.d("OneComm", "Using Private Call - Final target is - " + target);
			}
		}
		
		MobileSipService.getInstance().call(target, this, false);
		
		// The pad is cleared only after the call is handed to the SIP service. The emptied text is
		// then passed through afterTextChanged, the same handler typed input uses.
		numberPadEdittext.setText("");
		afterTextChanged(numberPadEdittext.getText());
	}
	
	protected void displayInternetCallKeypad() {
		// The mode is set before changeDialButton runs so that method sees the new value: 1 is the
		// internet-call pad and 2 is the call-back pad.
		CURRENT_DIAL_BUTTON = 1;
		changeDialButton();
		callButton.setBackgroundColor(Color.parseColor("#219A57"));
		internetCallHeaderBar.setVisibility(View.VISIBLE);
		callBackHeaderBar.setVisibility(View.GONE);
		// The back button shows only when add-call dialling and the conference-call debug flag are
		// both on.
		if (IFMCInternetCallTabActivity.showAddCallDial && Constants.debugConferenceCall) {
			internetCallBackButton.setVisibility(View.VISIBLE);
		} else {
			internetCallBackButton.setVisibility(View.GONE);
		}
	}

	protected void displayCallBackKeypad() {
		CURRENT_DIAL_BUTTON = 2;
		changeDialButton();
		callButton.setBackgroundColor(Color.parseColor("#0974B5"));
		internetCallHeaderBar.setVisibility(View.GONE);
		callBackHeaderBar.setVisibility(View.VISIBLE);
	}

	private boolean isNetWorkCheckingServiceRunning(){
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);  
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {  
	        // Matched by fully qualified class name, so renaming or moving the service class makes
	        // this always return false.
	        if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService".equals(service.service.getClassName())) {  
	            return true;  
	        }  
	    }  
	    return false;  
	}
	
	private boolean isCommSaveServiceRunning(){
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);  
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {  
			if ("com.obmemex.mobile.hktsmartline.service.SmartLineService".equals(service.service.getClassName())) {  
				return true;  
	        }  
		}  
		return false;  
	}

	public boolean isIncomingConnectionActivated() {
		return MobileSipService.getInstance().isConnected();
	}

	private void registerConnectionReceiver(){
		if (!Constants.release) {
			Log.d("OneComm", "registerConnectionReceiver");
		}
		connectionChangeReceiver = new ConnectionChangeReceiver();        
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.logindisconnected");
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.logindisconnecting");
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.callforwardsucceed");
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.loginfinished");
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.registrationsuccess");
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.registrationfail");
		registerReceiver(connectionChangeReceiver, intentFilter);

		isConnectionReceiverRegistered = true;
	}
	
	private void unregisterConnectionReceiver(){
		if (!Constants.release) {
			Log.d("OneComm", "unregisterConnectionReceiver");
		}
		if (connectionChangeReceiver != null) {
			unregisterReceiver(connectionChangeReceiver);
		}
		// The flag is cleared even when no receiver exists, so it reflects only that unregister
		// was called.
		isConnectionReceiverRegistered = false;
	}
	
	//handle the button internet call
	public void handleInternetCall(boolean incomingInternetCallActivated) {
		String target = PhoneNumberUtils.stripSeparators(numberPadEdittext.getText().toString());
		if (!Constants.release) {
			Log.d("OneComm", "handleInternetCall target= " + target);		
		}
		// If number is empty, 
		// - retrieve the last VoIP call target
		// - pre-fill on the edit_text
		// - set the focus on the edit_text
		if(target != null && target.trim().length() == 0){
			showLastVoipCall();
			return;
		}
			int dataConnectionMode = AppUtil.getDataConnectionStatus(this);
			// Connection mode 2 with the stored flag "FALSE" closes any open SIP connection and
			// blocks the call.
			if ( dataConnectionMode == 2 && dataStorage.getAllow3GVoip().equals("FALSE")){
				if(MobileSipService.getInstance().isConnected())
					MobileSipService.getInstance().close(this);
				AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
				.setMessage(getResources().getString(R.string.not_allow_3g_voip))
				.setPositiveButton("OK", null)
				.create();
				alertDialog.show();

			} else{ 			
				String messageString = CloudBucket.isUnlimitedPlan(this);
				// A null result shows dialog 6 and "true" (any case) shows dialog 7001. Any other
				// value lets the call proceed.
				if(messageString == null)
					showDialog(6);
				else if(messageString.equalsIgnoreCase("true")){
					showDialog(7001);
				}else{
					if(isIncomingConnectionActivated()){
						if (!Constants.release) {
							Log.d("OneComm", "Make Call While Connected");
						}
						// The target and flag are stored before the status task starts so the task
						// can find them. No task runs while InCallScreen.transferOn is set.
						checkStatusBtnAOnCall = true;
						tempTargetNumForCheckStatus = target;
						if (!InCallScreen.transferOn) {
							new VOIPCheckStatusTask().execute();
						}
					} else{ 
						AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
						.setMessage(getResources().getString(R.string.internet_call_make_call_not_connected)+"("+LinphoneService.errorCode+")")
						.setPositiveButton("OK", null)
						.create();
						alertDialog.show();
					}
				}
			}
	}

	/**
	 * Retrieve the last VoIP call target.
	 * Set the content into the edit_text.
	 * Set the focus on this edit_text.
	 */
	public void showLastVoipCall() {
		String lastCall = "";
		CallHistoryUtil u = new CallHistoryUtil(AbstractDialPadActivity.this);
		u.open();
		// Asks for at most one history entry with direction 1004 and takes the first. With no
		// record, the pad is set to "".
		List lastCallList = u.getHistoryByDirection(1004, 1);
		if (!Constants.release) {
			Log.d("OneComm","showLastVoipCall lastCallList==null: " + (lastCallList == null) 
					);
		}
		if(lastCallList != null && lastCallList.size() > 0){
			// Has record of outgoing VoIP call
			if (!Constants.release) {
				Log.d("OneComm", "showLastVoipCall lastCallList != null && lastCallList.size() > 0");
			}
			CallHistory last = (CallHistory) lastCallList.get(0);
			if(last != null)
				lastCall = last.getReceiverID();
		}
		// The history helper is closed on every path before the UI is touched.
		u.close();
		if (!Constants.release) {
			Log.d("OneComm","showLastVoipCall lastCall: " + lastCall);
		}
		numberPadEdittext.setText(lastCall);
		afterTextChanged(numberPadEdittext.getText());
		// The cursor is put at the end of the pre-filled number so further digits append.
		numberPadEdittext.setSelection(numberPadEdittext.getText().length());
		numberPadEdittext.setCursorVisible(true);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	public void dismissCheckStatusDialog(){
		if(isActivityShowing){
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				// The reference is cleared so the next check creates a fresh dialog.
				mProgressDialog = null;
			}
		}
	}

	public void showIncomingCallSuccessAlertDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
		.setMessage(String.format(getString(R.string.ifmc_dialpad_incoming_call_success), dataStorage.getSipNumber()))
		.setPositiveButton("OK", null)
		.setCancelable(false)
		.create();
		alertDialog.show();
	}

	private void startShowPreCallIndicator() {
		keepLoopingIndicator = true;
	}

	private void stopShowPreCallIndicator() {
		keepLoopingIndicator = false;
	}

	public void metaSwitchTurnIncomingBtnOnAfterLoginTask(){
		// Cleared first so the turn-on sequence is not continued again after this point.
		isTurnOnContinue = false;
		if (!Constants.release) {
			Log.d("OneComm", "Second Async Task Success");
		}
		if (MobileSipService.loginStatus == 0) {
			LinphoneService.makeNotification(this, 1, 0, null);
		}
		// A failure to show the alert is swallowed so the stored status and button state below are
		// still updated.
		try{
			showIncomingCallSuccessAlertDialog();
		}catch(Exception e){
			
		}
		
		displayInternetCallKeypad();
		
		// The incoming status is saved as "YES" and auto-start is enabled before the switch is
		// shown checked, so the UI matches the stored state.
		dataStorage.setIncomingInternetCallStatus("YES");
		DialPadActivity.turnAutoStartOn(this, true);
		incomingCallStatusButton.setEnabled(true);
		incomingCallStatusButton.setChecked(true);
		incomingCallStatusButton.setClickable(true);
		startShowPreCallIndicator();
		
		if (isActivityShowing) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
				
			}
		}
	}
	
	private void returnToLiteMenu(){
	}
	
	public void changeDialButton() {
	}
	
	class updateHostTabAsyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			/* Show Loading Dialog */
			showCallThroughDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String callingNumber = params[0];
			
			/* callAPIAutoRetrieveUserProfile() */
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(AbstractDialPadActivity.this,
						dataStorage.getPID(), dataStorage.getUID(), dataStorage.getPwd(), dataStorage.getDevicePin());
			
			// A missing profile counts as failure, and so does any result code other than "0".
			if (userProfile == null || !"0".equals(userProfile.getResultCode())) {
				return SET_PROFILE_FAIL;
			}
			return SET_PROFILE_SUCCESS;
		}
		
		@Override
		protected void onPostExecute(String aResult) {
			
			/* Dismiss Loading Dialog */
			dismissCallThroughDialog();
			

			if(aResult.equals(SET_PROFILE_FAIL)) {
				if (!Constants.release) {
					Log.d("OneComm", "updateHostTabAsyncTask - SET_PROFILE_FAIL");
				}
				
			} else if (aResult.equals(SET_PROFILE_SUCCESS)){
				if (!Constants.release) {
					Log.d("OneComm", "updateHostTabAsyncTask - SET_PROFILE_SUCCESS");
				}
				
				
			}
		}
		
	}
	
	class updateBizCategoryAsyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			/* Show Loading Dialog */
			showCallThroughDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String category = params[0];
			
			/* CallAPISetCSBizCategory() */
			boolean result = CallMgntPresenceMgntActivity.callAPISetCSBizCategory(category, dataStorage) ;
			
			if (result != true) {
				return SET_BIZ_CAT_FAIL;
			}
			
			// The category is stored locally only after the API call succeeds, so a failure leaves
			// the previous value.
			dataStorage.setBizCategory(category);
			return SET_BIZ_CAT_SUCCESS;
		}
		
		@Override
		protected void onPostExecute(String aResult) {
			
			/* Dismiss Loading Dialog */
			dismissCallThroughDialog();
			

			if(aResult.equals(SET_BIZ_CAT_FAIL)) {
				if (!Constants.release) {
					Log.d("OneComm", "updateBizCategoryAsyncTask - SET_BIZ_CAT_FAIL");
				}
				
			} else if (aResult.equals(SET_BIZ_CAT_SUCCESS)){
				if (!Constants.release) {
					Log.d("OneComm", "updateBizCategoryAsyncTask - SET_BIZ_CAT_SUCCESS");
				}
				
				
			}
		}
		
	}
	
	public void changeToBWAnywhere(Context context){
		DataManipulate mDataStorage = new DataManipulate(context);
		if(!Constants.release){
			Log.d("OneComm", "ChangeToBWAnywhere - BroadworkAnywhere Status: " + mDataStorage.getBroadworkAnywhere());
		}
		// The task is started only when the stored status is "FALSE" (any case). Any other value
		// does nothing.
		if(mDataStorage.getBroadworkAnywhere().equalsIgnoreCase("FALSE")){
			if(!Constants.release){
				Log.d("OneComm", "ChangeToBWAnywhere - Start Change To Broadwork Anywhere");
			}
			new ChangeToBWAnywhereAsyncTask().execute();
		} 
	}
	
	private void showChangeToBWAnywhereDialog(){
		
		/* Show Loading Dialog */
		if ( mChangeToBWAnywhere == null || (mChangeToBWAnywhere != null && !mChangeToBWAnywhere.isShowing())) {
			mChangeToBWAnywhere = new ProgressDialog(AbstractDialPadActivity.this, R.style.SmartlineProgressDialogStyle);
			mChangeToBWAnywhere.setProgressStyle(3);
			mChangeToBWAnywhere.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
			mChangeToBWAnywhere.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
			mChangeToBWAnywhere.setCancelable(false);
			mChangeToBWAnywhere.show();
		}
		
	}
	
	private void dismissChangeToBWAnywhereDialog(){
		if (mChangeToBWAnywhere != null && mChangeToBWAnywhere.isShowing()) {
			mChangeToBWAnywhere.dismiss();
			mChangeToBWAnywhere = null;
		}
	}
	
	/**
	 * Call setBWAnywhere API.
	 * 
	 * @param status Broadwork Anywhere status
	 * @param mDataStorage stored user data
	 * @return String Result Code, or null on failure
	 * */
	public static String callAPISetBWAnywhere(String status, DataManipulate mDataStorage){
		String profileID = mDataStorage.getPID();
		String userID = mDataStorage.getUID();
		String pw = mDataStorage.getPwd();
		String devicePIN = mDataStorage.getDevicePin();
			
		// Comparison is case-sensitive: only "TRUE" is sent as TRUE, and everything else,
		// including "true", is sent as FALSE.
		if(status.equals("TRUE")){
			status = "TRUE";
		} else {
			status = "FALSE";
		}
		
		if (!Constants.release) {
			Log.d("OneComm", "setBWAnywhereResult - profileID:" + profileID +  " userID:" + userID + " bwAnywhere:" + status);
		}
		
		CommonXmlResult mCommonXmlResult = PlatformAPI.setBWAnywhere(profileID, userID, pw, status, devicePIN);
		String resultCode = mCommonXmlResult.getResultCode();
		String message = mCommonXmlResult.getMessage();
		
		if (!Constants.release) {
			Log.d("OneComm", "setBWAnywhereResult Result Code: " + resultCode);
		}
		if (!Constants.release) {
			Log.d("OneComm", "setBWAnywhereResult Result Message: " + message);
		}
		
		// Returns "0" on success. Code 1016 with a devicePIN message and code 1008 with a "Matched
		// DN" message are returned as-is so callers can tell them apart. Every other failure
		// returns null.
		if (resultCode == null || !resultCode.equals("0")) {
			if (!Constants.release) {
				Log.i("OneComm", "setBWAnywhereResult return false: "+resultCode + " " +message);
			}
			if (resultCode != null && resultCode.equals("1016") && message.contains("devicePIN")) {
				//workaround for 1016 error code
				return resultCode;
			}
			
			if (resultCode != null && resultCode.equals("1008") && message.contains("Matched DN")) {
				//workaround for 1008 error code
				return resultCode;
			}
			
			return null;
			
		} else {
			if (!Constants.release) {
				Log.d("OneComm", "setBWAnywhereResult return true with "+resultCode + " Message: "+message);
			}
			return resultCode;
		}
	}
		
	/**
	 * Both the activity's and the application's resources are updated, so strings loaded through
	 * either context use the new locale.
	 */
	private void setApplicationLanguage(String language){
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		Locale locale = new Locale(language);
	
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	
		Resources resources2 = getApplicationContext().getResources();
		Configuration configuration2 = resources2.getConfiguration();
		configuration2.setLocale(locale);
		resources2.updateConfiguration(configuration2, resources2.getDisplayMetrics());
	}

	public void reconnectSIP(){
		// Auto-start is turned on before login. The main-looper handler means login callbacks run
		// on the UI thread.
		DialPadActivity.turnAutoStartOn(this, true);
		MobileSipService.getInstance().httpsLogin(this, new Handler(Looper.getMainLooper()));
	}
	public boolean isHasPermissions(String... permissions) {

		// Below Android 6.0 permissions are granted at install, so every check passes. An empty
		// list also returns true.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

		for (String permission : permissions) {
			if(!isHasPermission(permission)){
				return false;
			}
		}

		return true;
	}

	private boolean isHasPermission(String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
		return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestPermissions(final Object obj, int requestCode, String... permissions) {
		ArrayList<String> requestList = new ArrayList<String>();
		for (String permission : permissions) {
			// Only missing permissions are requested. If all are granted, no request is made.
			if (!isHasPermissions(permission)) {
				requestList.add(permission);
			}
		}

		if (requestList.size() > 0) {
			if (obj instanceof Activity) {
				Activity activity = (Activity) obj;
				// Tab children request through their hosting TabActivity
				if (activity.getParent()!=null&&activity.getParent() instanceof TabActivity)
					activity = activity.getParent();
				ActivityCompat.requestPermissions(activity, requestList.toArray(new String[0]),
						requestCode);
			} else if(obj instanceof Fragment){
				Fragment fragment = (Fragment) obj;
				// A nested fragment hands the request to its parent fragment, one level up only.
				if (fragment.getParentFragment()!=null)
					fragment = fragment.getParentFragment();
				fragment.requestPermissions(requestList.toArray(new String[0]),
						requestCode);
			}else{
				// Any object other than an Activity or support Fragment is rejected, but only when
				// at least one permission is missing.
				throw new RuntimeException("the object must be Activity or Fragment");
			}
		}


	}
}
