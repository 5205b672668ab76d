package com.obmemex.mobile.hktsmartline.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.AbstractIFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.linphone.NetworkCallBack;
import org.linphone.NetworkManager;

public class CallMgntPresenceMgntActivity extends CustomActivity {

	/**
	 * Records which step failed, for the 2006 result. This class only assigns it on failure paths
	 * and never clears it. A 2006 return that skips the assignment leaves the value from an
	 * earlier failure.
	 */
	public static int callForwardAsyncFailAtAPIIndex;
	
	public static boolean alreadySipReg;
	
	DataManipulate dm;
	private Timer timer;

	private boolean isNetWorkCheckingServiceRunning() {
		boolean serviceRunning = false;
		ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no cap on the list, so the match is on the full class name of
		// every entry returned.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService".equals(service.service.getClassName())) {
				return true;
			}
		}
		
		return serviceRunning;
	}


	private boolean isSmartLineServiceRunning() {
		boolean serviceRunning = false;
		ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmemex.mobile.hktsmartlinetwo.service.SmartLineService".equals(service.service.getClassName())) {
				return true;
			}
		}

		return serviceRunning;
	}


	/**
	 * Runs the out-of-town steps in a fixed order and stops at the first failure. Returns 2016
	 * before any server call, 2006 on a failed step, 2017 on an authorisation failure in the SIM
	 * Ring steps, and 2009 on success. Steps already done are not undone when a later step fails.
	 */
	public static int outOfTownMode(DataManipulate dm, String registrationId, Context cxt) {
		
		if(!dm.getAllow3GVoip().equalsIgnoreCase("true")){
			// Only applies when 3G VoIP is not allowed. A data connection status of 2 then stops
			// the mode change with 2016 before any server call.
			if(AppUtil.getDataConnectionStatus(cxt) == 2){
				return 2016;
			}
		}
		
		/////////////////////////
		// Do the following API calls if OneComm user has SoftPhone
		// Shall Call Appearance ON
		/////////////////////////
		if (dm.getSoftphone().equals("TRUE")) {
			if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 1.SCA ON (ONLY for Comm.Save User)");
			if (!callAPIShallCallAppearance(true, dm)) {
				callForwardAsyncFailAtAPIIndex =1;
				return 2006;
			}
		}
		
		/////////////////////////
		// Check if OneComm user has SIM Ring
		/////////////////////////
		if ( dm.getAllowSIMRing().equals("TRUE") ) {
			//////
			//////For Reach me Anywhere settings
			//////
			if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {

				if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 1.Disable Broadworks Anywhere");
				AbstractConstants.XSPStatusEnum status = HttpXSPUtil.broadworksAnywhereToggleSimRing(cxt, false, dm.getlastUseSimRingNumber() );
				if(status.equals(AbstractConstants.XSPStatusEnum.FALSE)){
					callForwardAsyncFailAtAPIIndex=2;
					return 2006;
				}
				else if(status.equals(AbstractConstants.XSPStatusEnum.E401)){
					return 2017;
				}
			}
			else {
				if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 2.SIM Ring OFF");
				String actualURL = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
				String authString = dm.getEncodedAuthXSP();
				String answerConfirmationMode = dm.getAnswerConfirmationRequired();
				String PUT_XML = setupHttpSimRingXML(false, dm.getlastUseSimRingNumber(), answerConfirmationMode,dm);
				HttpXSPUtil httpUtil = new HttpXSPUtil("https://xsp.telephony.example", actualURL, authString, PUT_XML );
				int status = httpUtil.runPut(cxt);
				// Result 1104 is a step failure. Result 1105 gives the same 2017 as an
				// authorisation failure in the other branch.
				if(status == 1104){
					callForwardAsyncFailAtAPIIndex=2;
					return 2006;
				}
				if(status == 1105){
					return 2017;
				}
				if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 3.Switch OFF SIM RING WhiteList");
				// The whitelist is switched off only in this branch. The Anywhere branch above
				// toggles SIM Ring in a single call.
				if (!callAPISimRingPersonalModifyCriteria(false, dm)) {
					callForwardAsyncFailAtAPIIndex=3;
					return 2006;
				}	
			}

		}
		/////////////////////////
		// Deactivate CF-A
		/////////////////////////
		if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 4-1.callFwd CFA disactive");
		if (!callAPICallFwd("CFA", "", "disactive", dm)) {
			callForwardAsyncFailAtAPIIndex = 4;
			return 2006;
		}
		/////////////////////////
		// Deactivate CF-B and CF-NA unless the user is a OneComm user
		/////////////////////////
		if (dm.getIsOneCommUser()!=null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
			if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 4-2.callFwd CFB disactive");
			if (!callAPICallFwd("CFB", "", "disactive", dm)) {
				callForwardAsyncFailAtAPIIndex = 4;
				return 2006;
			}
			if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 4-3.callFwd CFNA disactive");
			if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
				callForwardAsyncFailAtAPIIndex = 4;
				return 2006;
			}
		}
		/////////////////////////
		// User Modify Voice Management CFBCFNA to ON if user is not a OneComm user
		// User Modify Voice Management VM to OFF
		/////////////////////////
		if (dm.getIsOneCommUser().equals("FALSE")) {
			if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 5.User Voice Messaging Setting CFBCFNA " + "ON");
			if (!callAPIUserModifyVoiceManagement("CFBCFNA", "ON", dm)) {
				callForwardAsyncFailAtAPIIndex = 5;
				return 2006;
			}
		} 

		if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 6.User Voice Messaging Setting VM OFF");
		if (!callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
			callForwardAsyncFailAtAPIIndex = 6;
			return 2006;
		}

		/////////////////////////
		// Set Feature Group to 3
		/////////////////////////
		if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 7.set Feature Group to 3");
		if (!callAPISetFeatureGroup("3", dm)) {
			callForwardAsyncFailAtAPIIndex = 7;
			return 2006;
		}
		
		/////////////////////////
		// Update Broadsoft Push Notification registration
		/////////////////////////
		if(Constants.debugMultiDevicesLabel){
			if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 8.DeRegister Broadsoft Push Notification");
			// An empty registration id skips the push step, and the mode change still counts as a
			// success.
			if(registrationId.equals("")){
				if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 8. regId is empty");
			}
			else{
				String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(cxt, dm, CallMgntPresenceMgntActivity.class.getSimpleName());
				if( !Constants.release )Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);

				// Only the result "0" continues to the push registration. Any other result,
				// including null, returns 2006 without setting the failed-step index.
				if(getMobileNumberResult!=null && getMobileNumberResult.equals("0")){
					// The last argument matches the feature group this mode sets, "3" here and "2"
					// in meeting mode.
					AbstractConstants.XSPStatusEnum status = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(cxt, dm, registrationId, "3");
					if(status.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						callForwardAsyncFailAtAPIIndex = 8;
						return 2006;
					}
					else if(status.equals(AbstractConstants.XSPStatusEnum.E401)){
						callForwardAsyncFailAtAPIIndex = 8;
						return 2006;
					}
				}
				else{
					if( !Constants.release )Log.d("OneComm", "Get mobile number failed.");
					return 2006;
				}
			}
		}
		//////
		//////
		//API Calls Success
		//Set Relevant Settings into Data Manipulate
		//////
		//////
		if( !Constants.release )Log.d("OneComm", "PresMgntMode setSelectedPresMgntMode: MODE_FOREIGN ");
		// The stored mode, ring status and feature group change only after every call above has
		// succeeded. A failed run leaves the stored settings as they were.
		dm.setSelectedPresMgntMode("MODE_FOREIGN");
		dm.setSimultaneousRingStatus(1);
		dm.setFeatureGroup("3");	

		return 2009;
	}

	/**
	 * Both the activity and the application resources get the new locale, so strings loaded
	 * through either context match.
	 */
	private void setApplicationLanguage(String language) {
		Resources activityRes = getResources();
		Configuration activityConf = activityRes.getConfiguration();
		Locale newLocale = new Locale(language);
		activityConf.setLocale(newLocale);
		activityRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());

		Resources applicationRes = getApplicationContext().getResources();
		Configuration applicationConf = applicationRes.getConfiguration();
		applicationConf.setLocale(newLocale);
		applicationRes.updateConfiguration(applicationConf,applicationRes.getDisplayMetrics());

	}

	/**
	 * Dismisses the call forward dialog after 7000 ms, which is 7 seconds. The task runs on the
	 * timer's own thread, not the UI thread. Cancelling the timer inside the task ends that thread
	 * after the one run.
	 */
	private void DelayTimer() {

		TimerTask disconnectTask = new TimerTask() {

			@Override
			public void run() {
				dismissCallForwardDialog();
				timer.cancel();
			}
		};

		timer = new Timer("disconnectTimer1");
		timer.schedule(disconnectTask, 7000);
	}

	/**
	 * On Lollipop and later, one network callback is registered for all networks and kept in the
	 * shared static field, so unregBroadcastReceiver can find it.
	 */
	public void regBroadcastReceiver(){
		alreadySipReg = true;
		if( !Constants.release )Log.d("OneComm", "regBroadcastReceiver");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			ConnectivityManager conMgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if(conMgr!=null)
			{
				AbstractIFMCInternetCallTabActivity.mNetworkCallBack = new NetworkCallBack(this);
				conMgr.registerNetworkCallback(new NetworkRequest.Builder().build(), AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
			}
		} 
		else
		{
			if(!alreadySipReg){
				AbstractIFMCInternetCallTabActivity.mBroadcastreceiver = new NetworkManager();
				IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver, filter);
			}
		}
	}

	/**
	 * The null checks and the clearing of the shared fields make a second call do nothing.
	 */
	public void unregBroadcastReceiver(){
		if( !Constants.release )Log.d("OneComm", "unregBroadcastReceiver");
		alreadySipReg = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			ConnectivityManager conMgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if(conMgr!=null)
			{
				if(AbstractIFMCInternetCallTabActivity.mNetworkCallBack!=null){
					conMgr.unregisterNetworkCallback(AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
					AbstractIFMCInternetCallTabActivity.mNetworkCallBack = null;
				}
			}
		} 
		else
		{
			if(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver!=null){
				unregisterReceiver(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver);
				AbstractIFMCInternetCallTabActivity.mBroadcastreceiver = null;
			}
		}
	}


	/**
	 * Forwards calls to the user's own voicemail when given "VM", otherwise to the given number.
	 * Returns 2004 for an empty or non-numeric number, 2013 for a blocked number, 2006 on a failed
	 * step, 2017 on an authorisation failure deleting the VIP list, and 2008 on success.
	 */
	private int inAMeettingMode(String meetingNumber) {
		/////////////////////////
		// Forward to user own voicemail
		/////////////////////////
		if (meetingNumber.equals("VM")) {
			/////////////////////////
			// Deactivate CF-A
			/////////////////////////
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-1.callFwd CFA disactive");
			if (!callAPICallFwd("CFA", "", "disactive", dm)) {
				callForwardAsyncFailAtAPIIndex = 1;
				return 2006;
			}
			/////////////////////////
			// Deactivate CF-B and CF-NA unless the user is a OneComm user
			/////////////////////////
			if (dm.getIsOneCommUser()!=null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
				if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-2.callFwd CFB disactive");
				if (!callAPICallFwd("CFB", "", "disactive", dm)) {
					callForwardAsyncFailAtAPIIndex = 1;
					return 2006;
				}
				if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-3.callFwd CFNA disactive");
				if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
					callForwardAsyncFailAtAPIIndex = 1;
					return 2006;
				}
			}
			/////////////////////////
			// Set User Modify Voice Management VM to ON
			/////////////////////////
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-4.User Modify Voice Management VM ON");
			if (!callAPIUserModifyVoiceManagement("VM", "ON", dm)) {
				callForwardAsyncFailAtAPIIndex = 1;
				return 2006;
			}
			// Clearing the number makes the final block below take the voicemail branch.
			meetingNumber = "";
		} else {
			/////////////////////////
			// Checking if meeting number is a valid number
			/////////////////////////
			if (meetingNumber == null || meetingNumber.equals("") || !checkDestinationIsNumber(meetingNumber)) {
				return 2004;
			}

			// Check meetingNumber is in the blocked lists
			if (CallNumberProcess.isCallNumberBlocked(meetingNumber, this)) {
				return 2013;
			}

			if(CallNumberProcess.isNumberBlocked(meetingNumber, this)){
				return 2013;
			}
			/////////////////////////
			// Deactivate CF-A
			/////////////////////////
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-1.callFwd CFA disactive");
			// CFA is switched off first and then switched on again at the end of this branch with
			// the new destination.
			if (!callAPICallFwd("CFA", "", "disactive", dm)) {
				callForwardAsyncFailAtAPIIndex = 1;
				return 2006;
			}
			/////////////////////////
			// Deactivate CF-B and CF-NA unless the user is a OneComm user
			/////////////////////////
			if (dm.getIsOneCommUser()!=null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
				if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-2.callFwd CFB disactive");
				if (!callAPICallFwd("CFB", "", "disactive", dm)) {
					callForwardAsyncFailAtAPIIndex = 1;
					return 2006;
				}
				if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-3.callFwd CFNA disactive");
				if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
					callForwardAsyncFailAtAPIIndex = 1;
					return 2006;
				}
			}
			/////////////////////////
			// Active CF-A with user destination number
			/////////////////////////
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-4.callFwd CFA active to " + meetingNumber);
			if (!callAPICallFwd("CFA", meetingNumber, "active", dm)) {
				callForwardAsyncFailAtAPIIndex = 1;
				return 2006;
			}
		}

		//////
		//////For Reach me Anywhere settings
		//////
		if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
			if( !Constants.release )Log.d("OneComm", "PresMgnt - Reach me Anywhere - 2.Modify VIP List with Criteria is Any");
			AbstractConstants.XSPStatusEnum status = HttpXSPUtil.broadworksAnywhereDeleteVIPList(this, dm.getlastUseSimRingNumber());
			if(status.equals(AbstractConstants.XSPStatusEnum.FALSE)){
				callForwardAsyncFailAtAPIIndex = 2;
				return 2006;
			}
			else if(status.equals(AbstractConstants.XSPStatusEnum.E401)){
				return 2017;
			}
			
			// The VIP list is deleted first and then written again without criteria.
			status = HttpXSPUtil.broadworksAnywhereModifyVIPList(this, dm.getlastUseSimRingNumber(), false, null);
			if(status.equals(AbstractConstants.XSPStatusEnum.FALSE)){
				callForwardAsyncFailAtAPIIndex = 2;
				return 2006;
			}	
		}
		else {
			/////////////////////////
			// Switch SIM Ring whitelist OFF
			/////////////////////////
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 2.Switch OFF SIM RING WhiteList");
			if (!callAPISimRingPersonalModifyCriteria(false, dm)) {
				callForwardAsyncFailAtAPIIndex = 2;
				return 2006;
			}
		}
		
		/////////////////////////
		// Do the following API calls if OneComm user has SoftPhone
		// Shall Call Appearance OFF
		/////////////////////////
		if (dm.getSoftphone().equals("TRUE")) {
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 3.SCA OFF (ONLY for Comm.Save User)");
			if (!callAPIShallCallAppearance(false, dm)) {
				callForwardAsyncFailAtAPIIndex = 3;
				return 2006;
			}
		}
		/////////////////////////
		// Set CS Business Category to 3
		/////////////////////////
		if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 4.setCSBizCat to 3");
		if (!callAPISetCSBizCategory("3", dm)) {
			callForwardAsyncFailAtAPIIndex = 4;
			return 2006;
		}
		/////////////////////////
		// Set Feature Group to 2
		/////////////////////////
		if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 5.Set Feature Group to 2");
		if (!callAPISetFeatureGroup("2", dm)) {
			callForwardAsyncFailAtAPIIndex = 5;
			return 2006;
		}
		/////////////////////////
		// Update Broadsoft Push Notification registration
		/////////////////////////
		if(Constants.debugMultiDevicesLabel){
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 6.DeRegister Broadsoft Push Notification");
			String registrationId = MyInstanceIDListenerService.getToken();
			if(registrationId.equals("")){
				if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 6. regId is empty");
			}
			else{
				String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(this, dm, CallMgntPresenceMgntActivity.class.getSimpleName());
				if( !Constants.release )Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);

				if(getMobileNumberResult!=null && getMobileNumberResult.equals("0")){
					AbstractConstants.XSPStatusEnum status = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(this,dm, registrationId, "2");
					if(status.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						callForwardAsyncFailAtAPIIndex = 6;
						return 2006;
					}
					else if(status.equals(AbstractConstants.XSPStatusEnum.E401)){
						callForwardAsyncFailAtAPIIndex = 6;
						return 2006;
					}
				}
				else{
					if( !Constants.release )Log.d("OneComm", "Get mobile number failed.");
					return 2006;
				}
			}
		}
		//////
		//////
		//API Calls Success
		//Set Relevant Settings into Data Manipulate
		//////
		//////
		if(meetingNumber.equals("")){
			// The last meeting number is kept, so it can be offered again later.
			if( !Constants.release )Log.d("OneComm","Call Forwarding to VM: Setting Meeting Status FALSE, MeetingNumber remains: "+dm.getLastUseMeetingNumber());
			dm.setMeetingStatus("FALSE");
			dm.setLastSelectedMeetingSetting("VM");
		}
		else {
			if( !Constants.release )Log.d("OneComm","Call Forwarding to "+meetingNumber+": Setting Meeting Status TRUE, MeetingNumber change: "+meetingNumber);
			dm.setMeetingStatus("TRUE");
			dm.setLastUseMeetingNumber(meetingNumber);
			dm.setLastSelectedMeetingSetting(meetingNumber);
		}
		if( !Constants.release )Log.d("OneComm", "PresMgntMode setSelectedPresMgntMode: MODE_MEETING ");
		dm.setSelectedPresMgntMode("MODE_MEETING");
		dm.setFeatureGroup("2");

		return 2008;
	}
}
