/*
 * Switches an account to BroadWorks Anywhere in the background and reports the outcome through
 * dialogs. changeToBWAnywhere reads the locally stored flag and starts ChangeToBWAnywhereAsyncTask
 * only when that flag reads FALSE. The task's doInBackground runs these steps in order: it copies
 * a validated Hong Kong mobile number (from SimRing Personal, or else the stored call-through
 * number) into the BroadWorks Anywhere number list, disables SimRing Personal, and asks the
 * platform to enable the feature. It then sets the VIP list and sim ring toggle according to the
 * stored feature group. The first failing step returns an integer status at once, and
 * onPostExecute hands recognised statuses to showDialog on the UI thread.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.w3c.dom.Document;

public class ChangeToBwAnywhere {
	/**
	 * Account-level result codes. doInBackground returns 7 when the platform replies 1008 and 6
	 * when it replies 1016; onPostExecute has no branch for either.
	 */
	private final int		ACCOUNT_INVALID_DEVICE_PIN					= 6;
	private final int		ACCOUNT_INVALID_PASSWORD					= 7;
	public final int		ACCOUNT_IDDSTATUS_SUSPEND					= 8;
	public final int		ACCOUNT_IDDSTATUS_TIDD						= 9;
	public final int		ACCOUNT_IDDSTATUS_SUSPEND_TIDD				= 10;
	public final int		ACCOUNT_IDDSTATUS_INACTIVE_TIDD				= 11;
	public final int		ACCOUNT_IDDSTATUS_INACTIVE					= 12;
	
	/**
	 * Task status codes; each failing step in doInBackground returns one of these and stops. A
	 * successful run returns CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS.
	 */
	private final int		NO_INTERNET_CONNECTION						= 2001;
	private final int		MOBILE_NUMBER_SET_FAIL						= 2012;
	private final int		MOBILE_NUMBER_GET_FROM_SIMRING_FAIL			= 2017;
	private final int		MOBILE_NUMBER_NOT_HK_NUM					= 2019;
	private final int		MOBILE_NUMBER_BLOCKED						= 2020;
	private final int		DISABLE_SIM_RING_FAIL						= 2021;
	private final int		DISABLE_BROADWORK_MOBILITY_FAIL				= 2023;
	private final int		CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS		= 2024;
	private final int		ENABLE_BROADWORKS_ANYWHERE_FAIL				= 2025;
	private final int		UPDATE_BROADWORK_ANYWHERE_WHITELIST_FAIL	= 2026;
	private final int		DISABLE_BROADWORKS_ANYWHERE_FAIL			= 2027;
	private final int		SET_BW_ANYWHERE_FAIL						= 2028;
	private final int		XSP_UNAUTHORIZED_FAIL						= 2029;
	
	/**
	 * Feature-group values compared with manipulate.getFeatureGroup() in the String switch.
	 * Because these are final fields with constant initializers, they are compile-time constants
	 * and can serve as case labels. IN_A_MEETING and OUT_OF_TOWN have no case of their own, so
	 * they take the default branch.
	 */
	private final String	REACH_ME_EVERYWHERE							= "1";
	private final String	IN_A_MEETING								= "2";
	public final String		OUT_OF_TOWN									= "3";
	private final String	PRIVATE_LIFE								= "4";
	
	/**
	 * Set by the constructor and read by the task for preferences, connectivity checks, XSP calls
	 * and dialogs. AlertDialogs are built from it, so it needs to be a context that can show
	 * windows, such as an Activity.
	 */
	Context					context;
	ProgressDialog			progressDialog;
	
	/**
	 * The argument is used only to read the stored flag; the task itself uses the context field
	 * from the constructor. The comparison ignores case, so "false" also starts the task, while
	 * "TRUE", an empty string or any other value does nothing.
	 */
	public void changeToBWAnywhere (Context context) {
		DataManipulate manipulate = new DataManipulate(context);
		if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhere - BroadworkAnywhere Status: "+manipulate.getBroadworkAnywhere());
		if (manipulate.getBroadworkAnywhere().equalsIgnoreCase("FALSE")) {
			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhere - Start Change To Broadwork Anywhere");
			new ChangeToBWAnywhereAsyncTask().execute();
		}
	}
	
	public ChangeToBwAnywhere (Context context, ProgressDialog progressDialog) {
		this.context = context;
		this.progressDialog = progressDialog;	
	}
	
	/**
	 * The two codes are appended in brackets. For example, "Failed" with 2012 and 0 becomes
	 * "Failed(2012)(0)". The dialog cannot be cancelled by back or an outside tap, so the OK
	 * button, which has an empty listener, is the only way to dismiss it.
	 */
	public void showAlertDialog (String message, int errorCode, int subErrorCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SmartlineAlertDialogStyle);
		builder.setCancelable(false);	
		message = message+"("+errorCode+")("+subErrorCode+")";
		builder.setMessage(message);		
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * A dialog is built and shown only for NO_INTERNET_CONNECTION; for any other code the builder
	 * is discarded and nothing appears.
	 */
	private void showDialog (int statusCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SmartlineAlertDialogStyle);
		if (statusCode == NO_INTERNET_CONNECTION) {
			builder.setMessage(R.string.keypad_call_thru_no_connection);			
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.common_ok, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * doInBackground runs on a worker thread and returns one status code. onPostExecute receives
	 * that code on the UI thread, which is where dialogs may be shown. The varargs input is not
	 * read.
	 */
	public class ChangeToBWAnywhereAsyncTask extends AsyncTask<Object, Void, Integer> {
		
		@Override
		protected void onPreExecute () {			
			super.onPreExecute();			
		}
		
		@Override
		protected Integer doInBackground (Object... object) {
			int status = 0;
			// Becomes true only after the SimRing number has been added to, or modified in,
			// BroadWorks Anywhere. While it stays false, the call-through fallback further down
			// may run.
			boolean setMobileToBW = false;
			DataManipulate manipulate = new DataManipulate(context);
			// The same XSI resource path is used for the GET that reads SimRing Personal and for
			// the PUT that later disables it.
			String restOfURL = "/com.broadsoft.xsi-actions/v2.0/user/"+manipulate.getXSIUserName()+"/services/SimultaneousRingPersonal";
			String encodedAuthXSP = manipulate.getEncodedAuthXSP();
			HttpXSPUtil xspUtil;
			HttpResponse xspResponse;
			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - Check Connection");
			// Returns before any preference or network work if there is no data connection.
			if (!AppUtil.hasDataConnection(context)) return NO_INTERNET_CONNECTION;
			
			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - AllowSIMRingStatus :"+manipulate.getAllowSIMRing());
			// This comparison is exact and case-sensitive, unlike the flag check in
			// changeToBWAnywhere; a value of "true" skips the whole SimRing branch.
			if (manipulate.getAllowSIMRing().equals("TRUE")) {
				String simRingPersionalNumber = null;
				
				// With recording not enabled, the number is read from the SimRing Personal XML;
				// with recording enabled, it comes from broadworksAnywhereGetDN instead.
				if (!manipulate.getRecording().equals("TRUE")) {
					xspUtil = new HttpXSPUtil("https://xsp.provider.example", restOfURL, encodedAuthXSP);
					xspResponse = xspUtil.runGetResponse(context.getApplicationContext());
					InputStream httpGetResult = null;
					if (xspResponse != null) {
						int statusCode = xspResponse.getStatusLine().getStatusCode();
						// A 200 response is parsed, a 401 becomes XSP_UNAUTHORIZED_FAIL, and any
						// other status becomes MOBILE_NUMBER_GET_FROM_SIMRING_FAIL.
						switch(statusCode){
							case HttpStatus.SC_OK:
								if (!Constants.release) Log.d("OneComm","Call OK, with 200 responseCode, " + xspResponse.getStatusLine().getReasonPhrase());										
								try {
									httpGetResult = xspResponse.getEntity().getContent();
									if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is not NULL");
									if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional - httpGetResult: "+httpGetResult.toString());
									DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
									try {
										// reject DOCTYPE declarations so no external entities are resolved
										dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
									} catch (ParserConfigurationException ignored) {
										// the parser does not support this feature
									}
									DocumentBuilder dBuilder =dbFactory.newDocumentBuilder();						
									Document doc = dBuilder.parse(httpGetResult);										
									doc.getDocumentElement ().normalize();									
									// If the document has no active element, item(0) is null and
									// the NullPointerException is caught below as
									// MOBILE_NUMBER_GET_FROM_SIMRING_FAIL. The active value itself
									// is only logged.
									String activeContent = doc.getElementsByTagName("active").item(0).getTextContent();
									String addressContent = "";										
									// A missing or empty address is not an error: the number stays
									// null and the flow goes on to disable SimRing without setting
									// a number.
									if (doc.getElementsByTagName("address").item(0)!=null) {											
										addressContent = doc.getElementsByTagName("address").item(0).getTextContent();											
									} 										
									if (addressContent!=null && !addressContent.equals("")) {
										simRingPersionalNumber = addressContent;
									} else {
										simRingPersionalNumber = null;
									}
									if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SimRing Persional XML active: "+activeContent);
									if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SimRing Persional XML address: "+addressContent);										
								} catch (Exception e) {
									if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is not NULL, but exception "+e.getLocalizedMessage());
									e.printStackTrace();	
									status = MOBILE_NUMBER_GET_FROM_SIMRING_FAIL;
									return status;
								}finally{												
									try {									  
										if (httpGetResult != null) {
											httpGetResult.close();
										}
									} catch (IOException e) {
										e.printStackTrace();
										status = MOBILE_NUMBER_GET_FROM_SIMRING_FAIL;
										return status;
									} 
								}	
									
								break;
							case HttpStatus.SC_UNAUTHORIZED: 
								if (!Constants.release) Log.d("OneComm","Call Fail, with code "  + xspResponse.getStatusLine().getStatusCode() + " Reason: "+ xspResponse.getStatusLine().getReasonPhrase() + " Entity: " + xspResponse.getEntity());								
								status = XSP_UNAUTHORIZED_FAIL;
								return status;
							default:
								if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is NULL");
								status = MOBILE_NUMBER_GET_FROM_SIMRING_FAIL;
								return status;
						}
					} else {
						if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional :  HttpResponse is  NULL");						
						status = MOBILE_NUMBER_GET_FROM_SIMRING_FAIL;
						return status;
					}	
				} else {
					// broadworksAnywhereGetDN signals a 401 by returning the E401 enum name as a
					// string, compared here ignoring case. A null result is a failure, and an
					// empty string means no number.
					simRingPersionalNumber = HttpXSPUtil.broadworksAnywhereGetDN(context);
					if(simRingPersionalNumber == null) return MOBILE_NUMBER_GET_FROM_SIMRING_FAIL;
					if(simRingPersionalNumber.equalsIgnoreCase(AbstractConstants.XSPStatusEnum.E401.name())) return XSP_UNAUTHORIZED_FAIL;
					if(simRingPersionalNumber.equals("")) simRingPersionalNumber=null; 
					if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SimRing Persional Number: "+simRingPersionalNumber);
				}
				if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : SUCCESS");	
				
				// When no number was found, validation and the add/modify are skipped, but SimRing
				// Personal is still disabled below.
				if (simRingPersionalNumber != null && !simRingPersionalNumber.equals("")) {
					if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - simRingNumber: "+simRingPersionalNumber);
					String callThroughNumber = simRingPersionalNumber;
					// The number must pass DialPadActivity.checkDestinationIsNumber, and after
					// remove852 it must pass the Hong Kong mobile check; either failure returns
					// MOBILE_NUMBER_NOT_HK_NUM.
					if (callThroughNumber == null || callThroughNumber.equals("") || !DialPadActivity.checkDestinationIsNumber(callThroughNumber)) {
						status = MOBILE_NUMBER_NOT_HK_NUM;
						return status;
					}
					
					callThroughNumber = CallNumberProcess.remove852(callThroughNumber);
					if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(callThroughNumber)) {
						status = MOBILE_NUMBER_NOT_HK_NUM;
						return status;
					}
					
					// The number is rejected if either blocklist check matches.
					if (CallNumberProcess.isNumberBlocked(callThroughNumber, context)
							|| CallNumberProcess.isCallNumberBlocked(callThroughNumber, context)) {
						status = MOBILE_NUMBER_BLOCKED;
						return status;
					}
					
					// Connectivity is checked again because the server writes start here.
					if (!AppUtil.hasDataConnection(context)) return NO_INTERNET_CONNECTION;

					// Both preferences are written before the server update, so they keep the new
					// number even if a call below fails. The feature-group step later reads
					// getlastUseSimRingNumber.
					manipulate.setLastUseSimRingNumber(callThroughNumber);
					manipulate.setCallThroughMobileNumber(callThroughNumber);	
					// The current BroadWorks Anywhere number decides the write: an empty result
					// adds the new number, and anything else is replaced by it. A null result is
					// MOBILE_NUMBER_SET_FAIL.
					String oldXSPSimRingMobileNumber = HttpXSPUtil.broadworksAnywhereGetDN(context);
					if(oldXSPSimRingMobileNumber == null)
					{	status = MOBILE_NUMBER_SET_FAIL;
						return status;
					}
					if(oldXSPSimRingMobileNumber.equalsIgnoreCase(AbstractConstants.XSPStatusEnum.E401.name())) return XSP_UNAUTHORIZED_FAIL;
					if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - broadworksAnywhereGetDN result: oldDN: "+oldXSPSimRingMobileNumber);
					if(oldXSPSimRingMobileNumber.equals(""))
					{
						if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to add number for broadworks anywhere.");
						// Only FALSE counts as a failure here; every other enum value, E401
						// included, is treated as success.
						AbstractConstants.XSPStatusEnum xspStatus = HttpXSPUtil.broadworksAnywhereAddNewNumber(context,callThroughNumber);
						if (xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
						{
							status = MOBILE_NUMBER_SET_FAIL;
							return status;
						}
					}
					else
					{
						if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to modify number for broadworks anywhere.");
						AbstractConstants.XSPStatusEnum xspStatus = HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(context,oldXSPSimRingMobileNumber,callThroughNumber);
						if (xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
						{
							status = MOBILE_NUMBER_SET_FAIL;
							return status;
						}
					}
					if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber : SUCCESS");
					setMobileToBW = true;
				} else {
					if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber Fail, Mobile Number is Null");
					setMobileToBW = false;
				}
				
				// Disable SimRing Personal
				String response = CallMgntPresenceMgntActivity.setupHttpSimRingXML(false, "", manipulate.getAnswerConfirmationRequired(), manipulate);
				// The PUT body is built with SimRing disabled and an empty number. It is sent
				// whether or not a number was set above.
				HttpXSPUtil xspsim = new HttpXSPUtil("https://xsp.provider.example", restOfURL, encodedAuthXSP, response);																	
				int disableSimRingAPIResult = xspsim.runPut(context.getApplicationContext());
				// runPut's result 1104 maps to DISABLE_SIM_RING_FAIL and 1105 to
				// XSP_UNAUTHORIZED_FAIL; any other value is treated as success.
				if (disableSimRingAPIResult==1104) {
					status = DISABLE_SIM_RING_FAIL;
					return status;
				} else if (disableSimRingAPIResult==1105) {
					status = XSP_UNAUTHORIZED_FAIL;
					return status;
				} else {
					if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - DisableSimRingPersonal : SUCCESS");									
				}
			} else {
				// Without SimRing permission, no number has been set yet, so the call-through
				// fallback is allowed to run.
				setMobileToBW = false;
			}
			
			// Use the call-through mobile number when no SimRing number was set
			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - getAllowCallThrough : "+manipulate.getAllowCallThrough().equals("TRUE"));
			// The fallback runs only when call-through is allowed, the SimRing branch did not set
			// a number, and a call-through number is stored. Otherwise the flow goes straight to
			// enabling the feature.
			if (manipulate.getAllowCallThrough().equals("TRUE")) {
				if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - setMobileToBW : "+setMobileToBW);
				if (!setMobileToBW) {
					if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - GetCallThroughMobileNumber : "+manipulate.getCallThroughMobileNumber());
					if (!manipulate.getCallThroughMobileNumber().equals("")) {
						String callThroughNumber = manipulate.getCallThroughMobileNumber();							
						if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - callThroughNumber: "+callThroughNumber);
						
						// This repeats the SimRing branch's validation, preference writes and
						// add-or-modify logic, so the two blocks need to change together.
						if (callThroughNumber == null || callThroughNumber.equals("") || !DialPadActivity.checkDestinationIsNumber(callThroughNumber)) {
							status = MOBILE_NUMBER_NOT_HK_NUM;
							return status;
						}							
						
						callThroughNumber = CallNumberProcess.remove852(callThroughNumber);
						if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(callThroughNumber)) {
							status = MOBILE_NUMBER_NOT_HK_NUM;
							return status;
						}
						if (CallNumberProcess.isNumberBlocked(callThroughNumber, context)
								|| CallNumberProcess.isCallNumberBlocked(callThroughNumber, context)) {
							status = MOBILE_NUMBER_BLOCKED;
							return status;
						}
						if (!AppUtil.hasDataConnection(context)) return NO_INTERNET_CONNECTION;
						manipulate.setLastUseSimRingNumber(callThroughNumber);
						manipulate.setCallThroughMobileNumber(callThroughNumber);	
						// The add-or-modify choice follows the same rules as above: null gives
						// MOBILE_NUMBER_SET_FAIL, E401 gives XSP_UNAUTHORIZED_FAIL, empty adds,
						// and anything else modifies.
						String oldXSPCallThroughMobileNumber = HttpXSPUtil.broadworksAnywhereGetDN(context);
						if(oldXSPCallThroughMobileNumber == null)
						{	status = MOBILE_NUMBER_SET_FAIL;
							return status;
						}
						if(oldXSPCallThroughMobileNumber.equalsIgnoreCase(AbstractConstants.XSPStatusEnum.E401.name())) return XSP_UNAUTHORIZED_FAIL;
						if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - broadworksAnywhereGetDN result: oldDN: "+oldXSPCallThroughMobileNumber);
						if(oldXSPCallThroughMobileNumber.equals(""))
						{
							if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to add number for broadworks anywhere.");
							AbstractConstants.XSPStatusEnum xspStatus = HttpXSPUtil.broadworksAnywhereAddNewNumber(context,callThroughNumber);
							if (xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
							{
								status = MOBILE_NUMBER_SET_FAIL;
								return status;
							}
						}
						else
						{
							if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to modify number for broadworks anywhere.");
							AbstractConstants.XSPStatusEnum xspStatus = HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(context,oldXSPCallThroughMobileNumber,callThroughNumber);
							if (xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
							{
								status = MOBILE_NUMBER_SET_FAIL;
								return status;
							}
						}
						if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber : SUCCESS");
					}
				}
			}
			
			// Enable Broadworks Anywhere
			String setBWAnywhereResult = callAPISetBWAnywhere("TRUE", manipulate);
			// callAPISetBWAnywhere returns only null, "0", "1008" or "1016". Null becomes
			// SET_BW_ANYWHERE_FAIL, "1008" becomes ACCOUNT_INVALID_PASSWORD, and "1016" becomes
			// ACCOUNT_INVALID_DEVICE_PIN.
			if (setBWAnywhereResult == null)
			{
				status = SET_BW_ANYWHERE_FAIL;
				return status;
			}
			else if (setBWAnywhereResult.equals("1008"))
			{
				status = ACCOUNT_INVALID_PASSWORD;
				return status;
			}
			else if (setBWAnywhereResult.equals("1016"))
			{
				status = ACCOUNT_INVALID_DEVICE_PIN;
				return status;
			}
			else if (setBWAnywhereResult.equals("0"))
			{
				if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - Set Broadwork Anywhere: SUCCESS");
				// The flag is stored before the feature-group calls, so a failure below still
				// leaves it TRUE, and changeToBWAnywhere will not start the task again.
				manipulate.setBroadworkAnywhere("TRUE");
				if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - Now Feature Group: "+manipulate.getFeatureGroup());
				// Group "1" clears the VIP list, turns it off and toggles sim ring on. Group "4"
				// either applies the whitelist and toggles on, or toggles off. Every other group
				// toggles off.
				switch (manipulate.getFeatureGroup()) {
				
						case REACH_ME_EVERYWHERE:								
							// Set VIP Whitelist OFF
							AbstractConstants.XSPStatusEnum xspStatus = HttpXSPUtil.broadworksAnywhereDeleteVIPList(context,manipulate.getlastUseSimRingNumber());
							if (xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
							{
								status = ENABLE_BROADWORKS_ANYWHERE_FAIL;
								return status;
							}
							else if (xspStatus.equals(AbstractConstants.XSPStatusEnum.E401)) return XSP_UNAUTHORIZED_FAIL;
							else {
							// After the delete succeeds, the list is modified with the whitelist
							// off and a null list. This call and the toggle below are checked only
							// against FALSE.
							xspStatus = HttpXSPUtil.broadworksAnywhereModifyVIPList(context,manipulate.getlastUseSimRingNumber(), false,null);
							if (xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
							{
								status = ENABLE_BROADWORKS_ANYWHERE_FAIL;
								return status;
							}
							}
							if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - Switch VIP List OFF: SUCCESS");
							xspStatus = HttpXSPUtil.broadworksAnywhereToggleSimRing(context,true, manipulate.getlastUseSimRingNumber());
							if (xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
							{
								status = ENABLE_BROADWORKS_ANYWHERE_FAIL;
								return status;
							}
							
							if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - Enable Broadworks Anywhere: SUCCESS");
							break;
						case PRIVATE_LIFE:
							// Set VIP Whitelist ON
							if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - IsVipWhiteListValid: "+CallMgntPresenceMgntActivity.isVIPWhiteListValid(manipulate));
							// The whitelist is applied only when isVIPWhiteListValid accepts the
							// stored list; otherwise BroadWorks Anywhere is switched off.
							if (CallMgntPresenceMgntActivity.isVIPWhiteListValid(manipulate)) {	
								String broadworksAnywhereNumber = manipulate.getlastUseSimRingNumber();									
								xspStatus = HttpXSPUtil.broadworksAnywhereDeleteVIPList(context,broadworksAnywhereNumber);
								if (xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
								{
									status = UPDATE_BROADWORK_ANYWHERE_WHITELIST_FAIL;
									return status;
								}
								else if (xspStatus.equals(AbstractConstants.XSPStatusEnum.E401)) return XSP_UNAUTHORIZED_FAIL;									
								else {
								// The old list is deleted first, then replaced by the stored VIP
								// entries with the whitelist on. Failure of either call returns
								// UPDATE_BROADWORK_ANYWHERE_WHITELIST_FAIL.
								xspStatus = HttpXSPUtil.broadworksAnywhereModifyVIPList(context,broadworksAnywhereNumber, true, CallMgntPresenceMgntActivity.getVIPListArrayListForBroadworksAnywhere(manipulate));
								if (xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
								{
									status = UPDATE_BROADWORK_ANYWHERE_WHITELIST_FAIL;
									return status;
								}
								}
								if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - Update Broadwork Anywhere whitelist: SUCCESS");
								xspStatus = HttpXSPUtil.broadworksAnywhereToggleSimRing(context,true, manipulate.getlastUseSimRingNumber());
								if (xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
								{
									status = ENABLE_BROADWORKS_ANYWHERE_FAIL;
									return status;
								}
								if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - Enable Broadworks Anywhere: SUCCESS");
							} else {	
								// Set Broadworks Anywhere OFF
								xspStatus = HttpXSPUtil.broadworksAnywhereToggleSimRing(context,false, manipulate.getlastUseSimRingNumber());
								// Here both FALSE and E401 are treated as failures, unlike the
								// modify and toggle calls in the other branches.
								if (xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
								{
									status = DISABLE_BROADWORKS_ANYWHERE_FAIL;
									return status;
								}
								else if (xspStatus.equals(AbstractConstants.XSPStatusEnum.E401)) return XSP_UNAUTHORIZED_FAIL;
								if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - Disable Broadworks Anywhere: SUCCESS");
							}
							break;
						default:								
							// Set Broadworks Anywhere OFF
							xspStatus = HttpXSPUtil.broadworksAnywhereToggleSimRing(context,false, manipulate.getlastUseSimRingNumber());
							if (xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
							{
								status = DISABLE_BROADWORKS_ANYWHERE_FAIL;
								return status;
							}
							else if (xspStatus.equals(AbstractConstants.XSPStatusEnum.E401)) return XSP_UNAUTHORIZED_FAIL;
							if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - Disable Broadworks Anywhere: SUCCESS");
							break;
				}
				
				// Reached only after setBWAnywhere returned "0" and the feature-group branch did
				// not return early.
				status = CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS;
				return status;
			}
			else
			{
				// Only a result other than null, "0", "1008" or "1016" would reach this branch.
				status = SET_BW_ANYWHERE_FAIL;
				return status;
			}
		}
		
		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			
			// Integer.equals with an int argument autoboxes it, so this compares values rather
			// than references.
			if(status.equals(NO_INTERNET_CONNECTION)){
				showDialog(NO_INTERNET_CONNECTION);
				
			}else if(status.equals(MOBILE_NUMBER_GET_FROM_SIMRING_FAIL)){
				showDialog(MOBILE_NUMBER_GET_FROM_SIMRING_FAIL);
				
			}else if(status.equals(MOBILE_NUMBER_NOT_HK_NUM)){
				showDialog(MOBILE_NUMBER_NOT_HK_NUM);
				
			}else if(status.equals(MOBILE_NUMBER_BLOCKED)){
				showDialog(MOBILE_NUMBER_BLOCKED);
				
			}else if(status.equals(MOBILE_NUMBER_SET_FAIL)){
				showDialog(MOBILE_NUMBER_SET_FAIL);
				
			}else if(status.equals(DISABLE_SIM_RING_FAIL)){
				showDialog(DISABLE_SIM_RING_FAIL);
				
			}else if(status.equals(DISABLE_BROADWORK_MOBILITY_FAIL)){
				showDialog(DISABLE_BROADWORK_MOBILITY_FAIL);
				
			}else if(status.equals(ENABLE_BROADWORKS_ANYWHERE_FAIL)){
				showDialog(ENABLE_BROADWORKS_ANYWHERE_FAIL);
				
			}else if(status.equals(UPDATE_BROADWORK_ANYWHERE_WHITELIST_FAIL)){
				showDialog(UPDATE_BROADWORK_ANYWHERE_WHITELIST_FAIL);
				
			}else if(status.equals(DISABLE_BROADWORKS_ANYWHERE_FAIL)){
				showDialog(DISABLE_BROADWORKS_ANYWHERE_FAIL);
				
			}else if(status.equals(CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS)){
				showDialog(CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS);
				
			}else if (status.equals(XSP_UNAUTHORIZED_FAIL)){
				showDialog(XSP_UNAUTHORIZED_FAIL);
			}
		}
	}
	
	/**
	 * Sends the enable or disable request using the stored profile, user, password and device PIN.
	 * Only "0" is passed back as success. "1016" is passed back only when the message mentions
	 * devicePIN, and "1008" only when it mentions Matched DN; every other outcome returns null.
	 */
	private static String callAPISetBWAnywhere(String isDisable, DataManipulate manipulate) {
		String profileID = manipulate.getPID();
		String userID = manipulate.getUID();
		String pw = manipulate.getPwd();
		String bwAnywhere = isDisable;
		String devicePIN = manipulate.getDevicePin();
		
		// The flag is reduced to exactly "TRUE" or "FALSE". The match is case-sensitive, so "true"
		// or "yes" both become "FALSE".
		if (bwAnywhere.equals("TRUE"))
		{
			bwAnywhere = "TRUE";
		}
		else
		{
			bwAnywhere = "FALSE";
		}
		
		if (!Constants.release) Log.d("OneComm","setBWAnywhereResult - profileID:"+profileID+" userID:"+userID+" bwAnywhere:"+bwAnywhere);
		CommonXmlResult result = PlatformAPI.setBWAnywhere(profileID, userID, pw, bwAnywhere,devicePIN);
		// The result code and message are read from the platform's common XML result; a null code
		// falls through to null below.
		String commonHttpXMLResult = result.getResultCode();
		String commonHttpXMLMessage = result.getMessage();
		if (!Constants.release) Log.d("OneComm","setBWAnywhereResult Result Code: "+commonHttpXMLResult);
		if (!Constants.release) Log.d("OneComm","setBWAnywhereResult Result Message: "+commonHttpXMLMessage);
		
		if (commonHttpXMLResult!=null && commonHttpXMLResult.equals("0")) {
			if (!Constants.release) Log.d("OneComm","setBWAnywhereResult return true with "+commonHttpXMLResult+" Message: "+commonHttpXMLMessage);
			return commonHttpXMLResult;
			
		} else {
			if (!Constants.release) Log.i("OneComm","setBWAnywhereResult return false: "+commonHttpXMLResult+" "+commonHttpXMLMessage);
			if (commonHttpXMLResult!=null) {
				// A 1016 or 1008 whose message lacks the expected text skips both returns and
				// reaches the final return null.
				if (commonHttpXMLResult.equals("1016")) {
					if (commonHttpXMLMessage.contains("devicePIN")) {
						return commonHttpXMLResult;
					}
				}
				else if (commonHttpXMLResult.equals("1008")) {
					if (commonHttpXMLMessage.contains("Matched DN")) {
						return commonHttpXMLResult;
					}
				} else {
					return null;				
				}
			} else {
				return null;
			}
		}
		// Reached for 1016 or 1008 replies whose messages do not match, so the caller reports
		// SET_BW_ANYWHERE_FAIL for them.
		return null;
	}
}
