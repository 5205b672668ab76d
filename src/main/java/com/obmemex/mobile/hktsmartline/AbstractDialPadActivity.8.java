package com.obmemex.mobile.hktsmartline;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;

public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener, android.view.View.OnLongClickListener, View.OnKeyListener {
	
	/**
	 * Moves the user from personal simultaneous ring to BroadWorks Anywhere. Steps run in a fixed
	 * order: move the sim ring number into Anywhere and disable sim ring, or else push the
	 * call-through number; then enable Anywhere through the server API; then set the VIP list or
	 * sim ring state by feature group. Each step returns a status code and ends the task on
	 * failure.
	 */
	public class ChangeToBWAnywhereAsyncTask extends AsyncTask<Object, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showChangeToBWAnywhereDialog();
		}// End onPreExecute

		@Override
		@SuppressWarnings("deprecation")
		protected Integer doInBackground(Object... params) {
			try {
				DataManipulate dm = new DataManipulate(AbstractDialPadActivity.this);
				String userid = dm.getXSIUserName();
				String httpUrl = "/com.broadsoft.xsi-actions/v2.0/user/"+userid+"/services/SimultaneousRingPersonal";
				String xspKey = dm.getEncodedAuthXSP();
				boolean result = false;
				
				if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - Check Connection");
				// Checked before any request, so an offline device fails fast with 2001.
				if (!AppUtil.hasDataConnection(AbstractDialPadActivity.this)){
					return 2001; // changing fail
				}
				
				//Call DisableSimRingPersonal() if active
				if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - AllowSIMRingStatus :" + dm.getAllowSIMRing());
				if(dm.getAllowSIMRing().equals("TRUE")){
					String simRingNo = "";
					String ip_xsp = "https://xsp.telco.example";
					
					//Get HttpResponse and Get simRingNo from BroadWorks Anywhere
					HttpResponse httpResponse = null;
					// With recording on, the number comes from the Anywhere DN lookup instead of
					// the sim ring XML. An empty DN becomes null, so the check below returns 2012.
					if (dm.getRecording().equals("TRUE") ){
						simRingNo =  HttpXSPUtil.broadworksAnywhereGetDN(AbstractDialPadActivity.this);
						if (simRingNo == null){
							return 2017;
						}else{
							if (simRingNo.equalsIgnoreCase("E401")){
								return 2029;
							}else{
								if (simRingNo.equals("")){
									simRingNo = null;
								}
									
								if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SimRing Persional Number: " + simRingNo);
							}
						}
					}else{
						HttpXSPUtil httpXspUtil = new HttpXSPUtil(ip_xsp, httpUrl, xspKey);
						httpResponse = httpXspUtil.runGetResponse(getApplicationContext());
						if(httpResponse != null){
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								if (!Constants.release)	Log.d("OneComm", "Call OK, with 200 responseCode, " + httpResponse.getStatusLine().getReasonPhrase());
								InputStream httpGetResult = null;
								try {
									httpGetResult = httpResponse.getEntity().getContent();
									//Parsing XML
									if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is not NULL");
									if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional - httpGetResul: " + httpGetResult);
									//parse the text
									DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
									// do not resolve external entities in the server response
									try {
										dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
										dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
									} catch (ParserConfigurationException unsupported) {
										// the parser does not offer these features
									}
									// The entity features above must be set before this call,
									// because the builder takes the factory settings when it is
									// created.
									DocumentBuilder db = dbf.newDocumentBuilder();
									Document doc = db.parse(httpGetResult);
									doc.getDocumentElement().normalize();
									
									// If there is no "active" element, item(0) is null and this
									// call throws; the catch turns that into 2017. The value is
									// only logged.
									String ifSIMRingIsActive = doc.getElementsByTagName("active").item(0).getTextContent();
									
									//Get the simRingNo which need to be disabled 
									String simRingAddress;
									// The address element is optional. When it is absent or empty,
									// simRingNo stays null and the task ends with 2012 below.
									if(doc.getElementsByTagName("address").item(0) != null){
										simRingAddress =  doc.getElementsByTagName("address").item(0).getTextContent();
									}else{
										simRingAddress = "";
									}
									
									if(simRingAddress == null || simRingAddress.equals("")){
										simRingNo = null;
									}else{
										simRingNo = simRingAddress;
									}
									
									if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SimRing Persional XML active: " + ifSIMRingIsActive);
									if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SimRing Persional XML address: " + simRingAddress);
									
								}catch (Exception e) {
									if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is not NULL, but exception " + e.getLocalizedMessage());
									e.printStackTrace();
									return 2017;
								}
								finally{
									// The stream is closed on every path, including a parse
									// failure.
									if (httpGetResult != null) {
										try {
											httpGetResult.close();
										} catch (IOException e) {
											e.printStackTrace();
											return 2017;
										}
									}
								}
							} else if(httpResponse.getStatusLine().getStatusCode() == 401) {
					            if (!Constants.release)	Log.d("OneComm", "Call Fail, with code " + httpResponse.getStatusLine().getStatusCode()
					                                  + " Reason: " + httpResponse.getStatusLine().getReasonPhrase()
					                                  + " Entity: " + httpResponse.getEntity()) ;
					            return 2029;
							} else {
								if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is NULL");
								return 2017;
							}
						}else{
							if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional :  HttpResponse is  NULL");
							return 2017;
						}
					}
					if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : SUCCESS");
					//Call DisableSimRingPersonal if user have object
					if(simRingNo != null && !simRingNo.equals("")){
						if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - simRingNumber: " + simRingNo);
						
						// check the sim ring number is a valid mobile number
						if (simRingNo != null
								&& !simRingNo.equals("")
								&& DialPadActivity.checkDestinationIsNumber(simRingNo)) {
							// The prefix is stripped before the HK mobile check, so the stripped
							// form is what gets checked, stored and sent.
							simRingNo = CallNumberProcess.remove852(simRingNo);
							
							if(CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(simRingNo)){
								//Blocking	
								if (CallNumberProcess.isNumberBlocked(simRingNo, AbstractDialPadActivity.this)
										|| CallNumberProcess.isCallNumberBlocked(simRingNo, AbstractDialPadActivity.this)) {
									return 2020;	
								}
								
								// check network connection
								if (!AppUtil.hasDataConnection(AbstractDialPadActivity.this)) {
									return 2001;
								}
								
								// Now, make the broadworks mobile number change
								
								// Use simRing number as the last use number, and the call-through number
								dm.setLastUseSimRingNumber(simRingNo);
								dm.setCallThroughMobileNumber(simRingNo);
								// Set the broadworks mobile number
								String oldDN = null;
								oldDN =  HttpXSPUtil.broadworksAnywhereGetDN(AbstractDialPadActivity.this);
								
								// DN lookup results: null fails with 2012 and "E401" means 2029.
								// An empty string means no Anywhere number exists yet, so one is
								// added; otherwise oldDN is replaced.
								if (oldDN == null){
									return 2012;
								}else{
									if (oldDN.equalsIgnoreCase("E401")){
										return 2029;
									}else{
										if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - broadworksAnywhereGetDN result: oldDN: " + oldDN);
										if(oldDN.equals("")){
											if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to add number for broadworks anywhere.");
											AbstractConstants.XSPStatusEnum xspse = HttpXSPUtil.broadworksAnywhereAddNewNumber(AbstractDialPadActivity.this, simRingNo);
											if(xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)){
												return 2012;
											}
										}else{
											if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to modify number for broadworks anywhere.");
											AbstractConstants.XSPStatusEnum xspse = HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(AbstractDialPadActivity.this, oldDN, simRingNo);
											if(xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)){
												return 2012;
											}
										}
									}
								}
							}else{
								return 2019;
							}
						}else{
							return 2019;
						}
						
						if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber : SUCCESS");
						
						//Disable SimRingPersonal by an HTTP PUT of the sim ring xml
						String answerConfirmationRequired = dm.getAnswerConfirmationRequired();
						dm.getlastUseSimRingNumber();
						
						// The sim ring XML is built with false and an empty number. A PUT result
						// of 1104 gives 2021 and 1105 gives 2029. Any other result counts as
						// success.
						String httpXML = CallMgntPresenceMgntActivity.setupHttpSimRingXML(false, "", answerConfirmationRequired, dm);
						HttpXSPUtil httpXspUtil = new HttpXSPUtil(ip_xsp, httpUrl, xspKey, httpXML);
						int HttpPutResult = httpXspUtil.runPut(getApplicationContext());
						
						if(HttpPutResult == 1104){
							return 2021;
						}else if(HttpPutResult == 1105){
							return 2029;
						}
						
						if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - DisableSimRingPersonal : SUCCESS");
						// Marks the number as already moved, so the call-through branch below is
						// skipped.
						result = true;
					}else{
						if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber Fail, Mobile Number is Null");
						return 2012;
					}
				}

				
				if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - getAllowCallThrough : " + dm.getAllowCallThrough().equals("TRUE"));
				if(dm.getAllowCallThrough().equals("TRUE")){
					// when SimRing was not handled above, make sure the call-through mobile number is set in Broadworks Anywhere
					if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - setMobileToBW : " + result);
					// Runs only when the sim ring branch did not move a number. An empty
					// call-through number skips straight to enabling Anywhere.
					if(result == false){                                        // User disable SimRing
						if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - GetCallThroughMobileNumber : " + dm.getCallThroughMobileNumber());
						if(!dm.getCallThroughMobileNumber().equals("")){        // User is using call-through

							String mobileNumber = dm.getCallThroughMobileNumber();
							// check is CallThroughMobileNumber set Correctly
							if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - callThroughNumber: " + mobileNumber);
							if (mobileNumber != null
									&& !mobileNumber.equals("")
									&& DialPadActivity.checkDestinationIsNumber(mobileNumber)) {
								mobileNumber = CallNumberProcess.remove852(mobileNumber);
								
								if(CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(mobileNumber)){
									//Blocking number checking
									if (CallNumberProcess.isNumberBlocked(mobileNumber, AbstractDialPadActivity.this)
											|| CallNumberProcess.isCallNumberBlocked(mobileNumber, AbstractDialPadActivity.this)) {
										return 2020;	
									}

									// check network connection
									if (!AppUtil.hasDataConnection(AbstractDialPadActivity.this)) {
										return 2001;
									}
									
									// Now, make the broadworks mobile number change
									
									// Use simRing number as the last use number, and the call-through number
									dm.setLastUseSimRingNumber(mobileNumber);
									dm.setCallThroughMobileNumber(mobileNumber);
									
									//Set the broadworks mobile number
									String oldDN = null;
									oldDN =  HttpXSPUtil.broadworksAnywhereGetDN(AbstractDialPadActivity.this);
									
									if (oldDN == null){
										return 2012;
									}else{
										if (oldDN.equalsIgnoreCase("E401")){
											return 2029;
										}else{
											if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - broadworksAnywhereGetDN result: oldDN: " + oldDN);
											if(oldDN.equals("")){
												if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to add number for broadworks anywhere.");
												AbstractConstants.XSPStatusEnum xspse = HttpXSPUtil.broadworksAnywhereAddNewNumber(AbstractDialPadActivity.this, mobileNumber);
												if(xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)){
													return 2012;
												}
											}else{
												if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to modify number for broadworks anywhere.");
												AbstractConstants.XSPStatusEnum xspse = HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(AbstractDialPadActivity.this, oldDN, mobileNumber);
												if(xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)){
													return 2012;
												}
											}
										}
									}
									
									if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber : SUCCESS");
								}else{
									return 2019;
								}
							}else{
								return 2019;
							}
						}
					}
				}
				
				//Enable BroadWorksAnywhere through the server API
				String broadWorksAnywhereResult = AbstractDialPadActivity.callAPISetBWAnywhere("TRUE", dm);	
				if (broadWorksAnywhereResult == null) {
					return 2028;
				}else{
					if (broadWorksAnywhereResult.equals("1008")) {
						return 7;
					}else if(broadWorksAnywhereResult.equals("1016")) {
						return 6;
					}else if(!broadWorksAnywhereResult.equals("0")){
						return 2028;
					} else {
						if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - Set Broadwork Anywhere: SUCCESS");
						dm.setBroadworkAnywhere("TRUE");
					}
				}
				
				if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - Now Feature Group: " + dm.getFeatureGroup());
				//After enable BroadWorksAnywhere, set VIP 
				if(dm.getFeatureGroup().equals("1")){
					AbstractConstants.XSPStatusEnum xspse = HttpXSPUtil.broadworksAnywhereDeleteVIPList(AbstractDialPadActivity.this, dm.getlastUseSimRingNumber());
					if(xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						return 2025;
						
					}else if(xspse.equals(AbstractConstants.XSPStatusEnum.E401)){
						return 2029;
					}else{
						xspse = HttpXSPUtil.broadworksAnywhereModifyVIPList(AbstractDialPadActivity.this, dm.getlastUseSimRingNumber(), false, null);
						if(xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)){
							return 2025;
						}else{
							if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - Switch VIP List OFF: SUCCESS");
							xspse = HttpXSPUtil.broadworksAnywhereToggleSimRing(AbstractDialPadActivity.this, true, dm.getlastUseSimRingNumber());
							if(xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)){
								return 2025;
							}else{
								if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - Enable Broadworks Anywhere: SUCCESS");
							}
							return 2024;
						}
					}
				}else if(dm.getFeatureGroup().equals("4")){
					if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - IsVipWhiteListValid: " + CallMgntPresenceMgntActivity.isVIPWhiteListValid(dm));
					if(CallMgntPresenceMgntActivity.isVIPWhiteListValid(dm)){
						String simRingNo = dm.getlastUseSimRingNumber();
						
						AbstractConstants.XSPStatusEnum xspse = HttpXSPUtil.broadworksAnywhereDeleteVIPList(AbstractDialPadActivity.this, simRingNo);
						if(xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)){
							return 2026;
							
						}else if(xspse.equals(AbstractConstants.XSPStatusEnum.E401)){
							return 2029;
						}else{
							xspse = HttpXSPUtil.broadworksAnywhereModifyVIPList(AbstractDialPadActivity.this, simRingNo, true, CallMgntPresenceMgntActivity.getVIPListArrayListForBroadworksAnywhere(dm));
							if(xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)){
								return 2026;
							}else{
								if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - Update Broadwork Anywhere whitelist: SUCCESS");
								// A failed toggle here returns 2025, not 2026.
								xspse = HttpXSPUtil.broadworksAnywhereToggleSimRing(AbstractDialPadActivity.this, true, dm.getlastUseSimRingNumber());
								if(xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)){
									return 2025;
								}else{
									if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - Enable Broadworks Anywhere: SUCCESS");
								}
								return 2024;
							}
						}
					}else{
						AbstractConstants.XSPStatusEnum xspse = HttpXSPUtil.broadworksAnywhereToggleSimRing(AbstractDialPadActivity.this, false, dm.getlastUseSimRingNumber());
						if(xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)){
							return 2027;
						}else if(xspse.equals(AbstractConstants.XSPStatusEnum.E401)){
							return 2029;
						}else{
							if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - Disable Broadworks Anywhere: SUCCESS");
						}
						return 2024;
					}
				}else{
					AbstractConstants.XSPStatusEnum xspse = HttpXSPUtil.broadworksAnywhereToggleSimRing(AbstractDialPadActivity.this, false, dm.getlastUseSimRingNumber());
					if(xspse.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						return 2027;
					}else if(xspse.equals(AbstractConstants.XSPStatusEnum.E401)){
						return 2029;
					}else{
						if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - Disable Broadworks Anywhere: SUCCESS");
					}
					return 2024;
				}
			} catch (Throwable thrown) {
				// Unexpected failures are not mapped to a status code; they are passed to
				// rethrow$.
				throw rethrow$(thrown);
			}
		}


	}
}
