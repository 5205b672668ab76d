package com.obmemex.mobile.hktsmartline.activity;
import android.os.AsyncTask;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;

/**
 * Base for setup screens. Both tasks below move the wizard forward by one page only when they
 * report success.
 */
public class AbstractSetupActivity extends CustomActivity {
	
	DataManipulate dm					= null;
	protected int currentStep						= 0;
    /**
     * Records which voice-management call failed last. This class sets 1, 4, 5 or 6, and leaves
     * the value unchanged when every call succeeds.
     */
    int callForwardAsyncFailAtAPIIndex				= 0;
    
    protected	class UserAddAliasListAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallThroughDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {

			String addAliasTo = (String) params[0];
			if(!Constants.release)
				Log.d("OneComm","add Alias: phoneNumber "+ addAliasTo);
			// Null, empty and non-numeric input is rejected here, so remove852 only ever sees a
			// non-empty numeric string.
			if (addAliasTo == null || addAliasTo.equals("") || !DialPadActivity.checkDestinationIsNumber(addAliasTo))
				return 7006; // invalid number
			else {
				
				// The 852 prefix is removed before the HK mobile check and the block-list lookups,
				// so all of them see the local form of the number.
				addAliasTo =  CallNumberProcess.remove852(addAliasTo);
				// Check is a HK Mobile Number
				
				if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(addAliasTo))
					return 7006; // invalid number
				
				// Blocked numbers are rejected before the data-connection check, so they never
				// reach the network call.
				if(CallNumberProcess.isNumberBlocked(addAliasTo, AbstractSetupActivity.this) || 
						CallNumberProcess.isCallNumberBlocked(addAliasTo, AbstractSetupActivity.this)){
					return 7003; // number is blocked
				}
			}
			
			// Check 3G Availibility
			if (!AppUtil.hasDataConnection(AbstractSetupActivity.this))
				return 7001; // no data connection

			// A null result or any unlisted code maps to 7009. Only "0" counts as added.
			String result = callAPIUserAddAliasList(addAliasTo);
			if (result == null)
				return 7009; // adding the alias failed
			else if (result.equals("1008"))
				return 7012; // credentials do not match
			else if (result.equals("1016"))
				return 7011; // device PIN does not match
			else if (result.equals("0"))
				return 7010; // alias added
			else
				return 7009; // adding the alias failed
		
		}

		@Override
		protected void onPostExecute(Integer msgResult) {
			super.onPostExecute(msgResult);
			dismissCallThroughDialog();
			
			// Only 7010 moves to the next page. Every other code shows its dialog and leaves
			// currentStep as it is.
			if (msgResult.equals(7001))
		 	showDialog(7001);
		  else if (msgResult.equals(7006))
		  	showDialog(7006);
		  else if (msgResult.equals(7003))
			showDialog(7003);
		  else if (msgResult.equals(7012))
		  	showDialog(7012);
		  else if (msgResult.equals(7011))
			showDialog(7011);
		  else if (msgResult.equals(7009)) 
		  	showDialog(7009);
		  else if(msgResult.equals(7010)){
			
				currentStep++;
				displayPage(currentStep);  
		  }
		}

	}
    
	protected class UserModifyVoiceManagementAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showCallThroughDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			
			// This value is used only for the debug log. The server call below reads the setting
			// from dm again.
			final String voicemailSetting						= dm.getIdapEnableCallForward();
			
			if(!Constants.release)
				Log.d("OneComm","UserModifyVoiceManagement - voicemailSetting: "+ voicemailSetting);
				
			if (!AppUtil.hasDataConnection(AbstractSetupActivity.this))
				return 7001; // no data connection
			
			UserProfile profile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(AbstractSetupActivity.this,dm.getPID(),dm.getUID(),dm.getPwd(),dm.getDevicePin());
			
			if(!Constants.release)
				Log.d("OneComm","UserModifyVoiceManagement - ResultCode:"+ profile.getResultCode()+profile.getMessage());
			
			// Status, IDD status and feature group must be copied into dm first, because the
			// feature group is read back from dm further down.
			if (profile != null && "0".equals(profile.getResultCode())) {
				
				if(!Constants.release)
					Log.d("OneComm","UserModifyVoiceManagement - Retrieve profile Succeed");
			
				dm.setStatus(profile.getStatus());
				dm.setIddStatus(profile.getIddStatus());
				dm.setFeatureGroup(profile.getFeatureGroup());
				
				 // Users without presence management make no further calls and still report
				 // success (7016).
				 if (dm.getAllowPresenceMgt().equals("TRUE")) {
					 
					 //**Allow Presence Mgt**//
					 
					  final String strResult = callAPISetIDAPStatus(dm.getIdapEnableCallForward(), dm);
					  
					  if(strResult == null)
						    return 7017; // voicemail setting failed
					   else if (strResult.equals("1008"))
					    return 7012; // credentials do not match
					   else if (strResult.equals("1016"))
					    return 7011; // device PIN does not match
					   else if (strResult.equals("0")){
						   
						   // Feature group mapping is 1 = everywhere, 2 = meeting, NA = none, 3 =
						   // foreign, 4 = private. Null, empty or any other value fails with 7017.
						   String FGNAME = dm.getFeatureGroup();
						    
						    if(!Constants.release)
						    	Log.d("OneComm","UserModifyVoiceManagement - FGNAME: "+ FGNAME);
						   
						    if(FGNAME==null || FGNAME.equals(""))
						     return 7017;
						    else if (FGNAME.equals("1")){			
						    	if(!Constants.release)
						    		Log.d("OneComm","UserModifyVoiceManagement - FGNAME: "+ "FGNAME_REACH_ME_EVERYWHERE");
						    	dm.setSelectedPresMgntMode("MODE_EVERYWHERE");     	
						    }
						    else if (FGNAME.equals("2")) {	
						    	if(!Constants.release)
						    		Log.d("OneComm","UserModifyVoiceManagement - FGNAME: "+ "FGNAME_IN_A_MEETING");
						    	dm.setSelectedPresMgntMode("MODE_MEETING");   
						    	
						    } else if (FGNAME.equals("NA")) {		
						    	if(!Constants.release)
						    		Log.d("OneComm","UserModifyVoiceManagement - FGNAME: "+ "FGNAME_NONE");
						    	dm.setSelectedPresMgntMode("MODE_NONE");     
						    	
						    } else if (FGNAME.equals("3")) {	
						    	if(!Constants.release)
						    		Log.d("OneComm","UserModifyVoiceManagement - FGNAME: "+ "FGNAME_OUT_OF_TOWN");
						    	dm.setSelectedPresMgntMode("MODE_FOREIGN");     
						    	
						    } else if (FGNAME.equals("4")) {	
						    	if(!Constants.release)
						    		Log.d("OneComm","UserModifyVoiceManagement - FGNAME: "+ "FGNAME_PRIVATE_LIFE");
						    	dm.setSelectedPresMgntMode("MODE_PRIVATE");      
						    	
						    } else
						    	return 7017;
						    
						    String currentSelectedPresMgntMode = dm.getSelectedPresMgntMode();
						    
						    // Private and everywhere modes set CFBCFNA first, then turn VM off. If
						    // CFBCFNA fails, VM is never changed.
						    if (currentSelectedPresMgntMode.equals("MODE_PRIVATE") ||
						     currentSelectedPresMgntMode.equals("MODE_EVERYWHERE")) {	

						     // CFBCFNA is ON only when IDAP call forwarding is "TRUE" and the user
						     // is an IDAP user or the line feature is "VACANT". In every other
						     // case it is OFF.
						     String cfbcfnaTURN;
						    
						     //If isIDAPUser is TRUE,no need to check line feature
						     if (dm.getIsIDAPUser().equals("TRUE")|| dm.getLineFeature().equals("VACANT")) {
						      
						      if (dm.getIdapEnableCallForward()
						        .equals("TRUE"))
						       cfbcfnaTURN = "ON";
						      else
						       cfbcfnaTURN = "OFF";
						     } else {
						      cfbcfnaTURN = "OFF";
						     }
						     if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("CFBCFNA", cfbcfnaTURN,dm)){
						      callForwardAsyncFailAtAPIIndex = 4;
						      return 7017;
						     }
						     else {
						       if(!Constants.release)
						        Log.d("OneComm","CFBCFNA " + cfbcfnaTURN  + " Success");
						      if (!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("VM", "OFF",dm)) {
						       callForwardAsyncFailAtAPIIndex = 5;
						       return 7017;
						      }
						      else{
						       if(!Constants.release)
						        Log.d("OneComm","VM OFF Success");
						       return 7016; // voicemail setting succeeded
						      }
						     }
						    }
						    else if (currentSelectedPresMgntMode
						      .equals("MODE_MEETING")) {
						     // In Meeting
						     // read the call forwarding always state; voicemail
						     // is turned ON when it is not active
						     
						      final String base_url = "https://xsp.provider.example";
						      String service_ulr = "/com.broadsoft.xsi-actions/v2.0/user/"
						        + dm.getXSIUserName()
						        + "/services/callforwardingalways";
						      HttpXSPUtil http = new HttpXSPUtil(base_url,
						        service_ulr, dm
						          .getEncodedAuthXSP());
						      
						      HttpResponse httpGetResult = http.runGetResponse(getApplicationContext());
						      
						      if(httpGetResult != null){
						    	  
						    	  // Only a 200 response is parsed. A 401 returns 7500, any other
						    	  // status returns 7017, and a null response returns 7017.
						    	  if ((200 == httpGetResult.getStatusLine().getStatusCode())){
									  
						    		  if (!Constants.release)
										Log.d("OneComm","Call OK, with 200 responseCode, "+ httpGetResult.getStatusLine().getReasonPhrase());
						    		  
						    		  InputStream is = null;
						    		  
						     
						     try {
						     is = httpGetResult.getEntity().getContent();
						      
						      if(!Constants.release)
						       Log.d("OneComm","UserModifyVoiceManagement - httpGetResult is not NULL");
						      
						      DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						        .newInstance();
						      DocumentBuilder dBuilder = dbFactory
						        .newDocumentBuilder();
						      // Using Android SDK dom package
						      Document doc = dBuilder.parse(is);
						      // Merges adjacent text nodes so that getTextContent returns each
						      // element's full value.
						      doc.getDocumentElement().normalize();

						      // The "active" element is required. If it is missing, item(0) is
						      // null and the resulting exception is caught below as 7017.
						      String is_active = doc
						        .getElementsByTagName("active").item(0)
						        .getTextContent();

						      String forwardPhoneNumber = null;
						      // forwardToPhoneNumber is optional and stays null when the element
						      // is absent.
						      if(doc.getElementsByTagName("forwardToPhoneNumber")
						        .item(0) != null){
						       forwardPhoneNumber = doc
						         .getElementsByTagName(
						           "forwardToPhoneNumber")
						         .item(0).getTextContent();
						      }
						      if(!Constants.release)
						       Log.d("OneComm","XML active: "
						        + is_active);
						      if(!Constants.release)
						       Log.d("OneComm","XML address: "
						        + forwardPhoneNumber);
						      // Only the exact text "true" counts as active. The last meeting
						      // number is stored only in that case.
						      if (is_active.equals("true")){
						       dm.setMeetingStatus("TRUE");
						       dm.setLastUseMeetingNumber(forwardPhoneNumber);
						      }else{
						       dm.setMeetingStatus("FALSE");
						      }
						     } catch (Exception e) {
						      
						      if(!Constants.release)
						       Log.d("OneComm","UserModifyVoiceManagement - httpGetResult is not NULL, but exception  "+ e.getLocalizedMessage());
						      
						      return 7017;
						     } finally {
						      // A failure while closing the stream also returns 7017, even if
						      // parsing succeeded.
						      try {
						       if (is != null)
						        is.close();
						      } catch (IOException e) {
						      
						       e.printStackTrace();
						       
						       return 7017;
						       
						      }
						     }
						     // Voicemail is turned on only when call forwarding always is
						     // inactive. When forwarding is active, the task succeeds without a VM
						     // call.
						     if (dm.getMeetingStatus().equals("FALSE")){
						      if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement(
						        "VM", "ON",dm)){
						       
						      callForwardAsyncFailAtAPIIndex = 1;
						       return 7017;
						      }else{
						       if(!Constants.release)
						        Log.d("OneComm","VM ON Success");
						       return 7016;
						      }
						     }else{
						      return 7016;
						     }
						    }else if (httpGetResult.getStatusLine()
						      .getStatusCode() == 401){
						     if(!Constants.release)
						      Log.d("OneComm","Call Fail, with code "
						       + httpGetResult.getStatusLine().getStatusCode()
						       + " Reason: "
						       + httpGetResult.getStatusLine().getReasonPhrase()
						       + " Entity: "
						       + httpGetResult.getEntity());
						     
						     return 7500; // system failure
						    }
						    else
						    {
						     if(!Constants.release)
						      Log.d("OneComm","Call Fail, with code "
						       + httpGetResult.getStatusLine().getStatusCode()
						       + " Reason: "
						       + httpGetResult.getStatusLine().getReasonPhrase()
						       + " Entity: "
						       + httpGetResult.getEntity());
						     return 7017;
						    }
						   }
						   else
						   {
						    
						    if(!Constants.release)
						     Log.d("OneComm","UserModifyVoiceManagement - HttpResponse is  NULL");
						    
						    return 7017;
						   }
						  } else if (currentSelectedPresMgntMode.equals("MODE_FOREIGN")) {
						   // CFBFNA ON
						   if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("CFBCFNA", "ON",dm)){
						    callForwardAsyncFailAtAPIIndex = 5;
						    return 7017;
						   }else{
						    if(!Constants.release)
						     Log.d("OneComm","CFBCFNA ON Success");
						   }
						   if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("VM", "OFF",dm)){
						    callForwardAsyncFailAtAPIIndex = 6;
						    return 7017;
						   }else{
						    if(!Constants.release)
						     Log.d("OneComm","VM OFF Success");
						    return 7016;
						   }
						  }
						  else
						  return 7016;
						  
						 }
					   else
					    return 7017;
				 }
				 else {
					 if(!Constants.release)
						 Log.d("OneComm","NOT Subscribed: Presence Mgnt - No API needed to be call");
					 return 7016;
				 }
			}
			else if (profile != null && "1008".equals(profile.getResultCode())&& profile.getMessage().contains("Matched")) {
				// 1008 maps to a credential mismatch only when the message contains "Matched".
				// Otherwise the code falls through to 7017.
				return 7012;
	        }
	        else if (profile != null && "1016".equals(profile.getResultCode())&& profile.getMessage().contains("devicePIN")) {
	        	// 1016 maps to a device PIN mismatch only when the message contains "devicePIN".
	        	return 7011;
	        }
	        else{
	        	return 7017;
	        }
	    } 

		@Override
		protected void onPostExecute(Integer msgResult) {
			super.onPostExecute(msgResult);
			
			dismissCallThroughDialog();
			
    		// Only 7016 advances the page. Every other handled code shows its dialog and leaves
    		// currentStep unchanged.
    		if (msgResult.equals(7001)) {
    			 showDialog(7001);
    		} else if (msgResult.equals(7012)) {
    			showDialog(7012);
    		} else if (msgResult.equals(7011)) {
				showDialog(7011);
			
    		} else if (msgResult.equals(7017)) {
				if(!Constants.release)
	    			Log.d("OneComm","SET_IDAP_VOICEMAIL_SETTING_FAIL");
			
    			showDialog(7017);

				
			} else if (msgResult.equals(7016)) {
				if(!Constants.release)
	    			Log.d("OneComm","SET_IDAP_VOICEMAIL_SETTING_SUCCESS");
				
				currentStep++;
				displayPage(currentStep);
				
			}    	    		
		}
    	
    }

}
