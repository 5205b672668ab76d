package com.obmemex.mobile.hktsmartline.activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageButton;
import com.orhanobut.logger.Logger;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

public class AbstractSetupActivity extends CustomActivity {
	protected ImageButton naviBack = null;

	boolean haveSIMRing = false;
	boolean haveCallThru = false;

	DataManipulate dm = null;
	protected int currentStep = 0;
	protected boolean testOnlyOnePage;


	protected class SetBroadWorksMobileNumberAsyncTask extends
			AsyncTask<Object, Void, Integer> {
		private boolean naviBackIsShown;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallThroughDialog();
			// The view is read here on the UI thread because doInBackground may not touch views;
			// the saved flag later decides whether Anywhere mode is switched on.
			naviBackIsShown = naviBack.isShown();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Params must be four Strings in this order: call-through number, SIM ring number,
			// first name, last name.
			String callThruNumber = (String) params[0];
			String simRingNumber = (String) params[1];
			String firstName = (String) params[2];
			String lastName = (String) params[3];

			if (!Constants.release)
				Log.d("OneComm", "set number: callThruNumber "
						+ callThruNumber);
			
			if (!Constants.release)
				Log.d("OneComm", "set number: simRingNumber " + simRingNumber);

			// Checks run in this order: empty or non-numeric gives 7006, the 852 prefix is
			// stripped before the HK mobile check, then blocked numbers give 7003.
			if (haveCallThru == true) {
				if (callThruNumber == null || callThruNumber.equals("")
						|| !DialPadActivity.checkDestinationIsNumber(callThruNumber)) {
					return 7006;
				}

				callThruNumber = CallNumberProcess.remove852(callThruNumber);

				if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(callThruNumber)) {
					return 7006;
				}

				if (CallNumberProcess.isNumberBlocked(callThruNumber, AbstractSetupActivity.this)
						|| CallNumberProcess.isCallNumberBlocked(callThruNumber, AbstractSetupActivity.this)) {
					return 7003;
				}
			}

			if (haveSIMRing == true) {
				if (simRingNumber == null || simRingNumber.equals("")
						|| !DialPadActivity.checkDestinationIsNumber(simRingNumber)) {
					return 7006;
				}

				simRingNumber = CallNumberProcess.remove852(simRingNumber);

				if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(simRingNumber)) {
					return 7006;
				}

				if (CallNumberProcess.isNumberBlocked(simRingNumber, AbstractSetupActivity.this)
						|| CallNumberProcess.isCallNumberBlocked(simRingNumber, AbstractSetupActivity.this)) {
					return 7003;
				}
			}

			String num = CallNumberProcess.remove852(callThruNumber);
			String num2 = CallNumberProcess.remove852(simRingNumber);

			String setNumberResult;

			// Without a data connection nothing is sent and the task ends with 7001.
			if (AppUtil.hasDataConnection(AbstractSetupActivity.this)) {
				String result = callAPIUpdateUserProfile(firstName, lastName, dm);
				if(result != null) {
					// Profile update codes: "0" continues, "1008" gives 7012, "1016" gives 7011,
					// anything else or null gives 7026.
					if (result.equals("0")){

						UserProfile retrvProfile = PlatformAPI
								.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
										AbstractSetupActivity.this, dm.getPID(), dm.getUID(),
										dm.getPwd(), dm.getDevicePin());
						if (!Constants.release && retrvProfile != null)
							Logger.d("SetBroadWorksMobileNumberAsyncTask"
									+ "\nretrvProfile ResultCode: "+retrvProfile.getResultCode()
									+ "\nretrvProfile Message:"+retrvProfile.getMessage());
						// Only a successful retrieve refreshes dm; other failures fall through and
						// the steps below use the values already in dm.
						if (retrvProfile != null && "0".equals(retrvProfile.getResultCode())) {
							dm.setStatus(retrvProfile.getStatus());
							dm.setIddStatus(retrvProfile.getIddStatus());
							dm.setUserFirstName(retrvProfile.getUserFName());
							dm.setUserLastName(retrvProfile.getUserLName());
							dm.setBroadworkAnywhere(retrvProfile.getBwAnywhere());
						} else {
							if (retrvProfile != null && "1008".equals(retrvProfile.getResultCode())
									&& retrvProfile.getMessage().contains("Matched")) {
								return 7012;
							} else if (retrvProfile != null && "1016".equals(retrvProfile.getResultCode())
									&& retrvProfile.getMessage().contains("devicePIN")) {
								return 7011;
							}
						}

						// Recording or Anywhere enabled takes the BroadWorks Anywhere path;
						// otherwise the call-through number goes through the BroadWorks Mobility
						// service.
						if ((dm.getRecording().equals("TRUE") ||
									dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE"))) {
							if(haveCallThru||haveSIMRing) {
								dm.setLastUseSimRingNumber(num2);
								dm.setCallThroughMobileNumber(num2);
								String oldDN = HttpXSPUtil.broadworksAnywhereGetDN(AbstractSetupActivity.this);
								// Null means the lookup failed (7004) and "E401" is an
								// authorisation failure (7500).
								if(oldDN == null){
									if (!Constants.release)
										Log.d("OneComm", "SetBroadWorksMobileNumberAsyncTask - " +
												"broadworksAnywhereGetDN result: oldDN is null ");
									return 7004;
								}else if(oldDN.equalsIgnoreCase("E401")){
									return 7500;
								}else{
									if (!Constants.release)
										Log.d("OneComm", "SetBroadWorksMobileNumberAsyncTask - " +
												"broadworksAnywhereGetDN result: oldDN: " + oldDN);
									// An empty DN means no Anywhere number is registered yet, so
									// it is added; a non-empty DN is replaced in place.
									if (oldDN.equals("")) {
										if (!Constants.release)
											Log.d("OneComm", "SetBroadWorksMobileNumberAsyncTask - going to add number for broadworks anywhere.");
										if ((HttpXSPUtil.broadworksAnywhereAddNewNumber(AbstractSetupActivity.this, num2).equals(AbstractConstants.XSPStatusEnum.FALSE))) {
											return 7004;
										}
									} else {
										if (!Constants.release)
											Log.d("OneComm", "SetBroadWorksMobileNumberAsyncTask - going to modify number for broadworks anywhere.");
										if ((HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(AbstractSetupActivity.this, oldDN, num2).equals(AbstractConstants.XSPStatusEnum.FALSE))) {
											return 7004;
										}
									}
									// The call-through number was just set to num2, so this is
									// empty only when num2 is empty; otherwise Anywhere mode runs
									// only when the back button was hidden at start.
									if(dm.getCallThroughMobileNumber().equals("") || !naviBackIsShown) {
										AbstractConstants.XSPStatusEnum result4 = runAnywhereMode(dm.getlastUseSimRingNumber());
										if (result4.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
											return 7029;
										} else if (result4.equals(AbstractConstants.XSPStatusEnum.E401)) {
											return 7500;
										}
									}

								}
							}

							String sAnswerConfirm = HttpXSPUtil.broadworksAnywhereGetSimRingDetial(AbstractSetupActivity.this, num2);

							if ( sAnswerConfirm == null ) {
								return 7004;
							} else if(sAnswerConfirm.equalsIgnoreCase("E401")){
								return 7500;
							} else {
								dm.setAnswerConfirmationRequired(sAnswerConfirm);
							}
						} else {

							if (haveCallThru == true) {

								// call API BroadWorksMobility Set Call Through
								// Mobile Number

								String authStrEncoded = dm
										.getEncodedAuthXSP();
								String ressourcePath = "/com.broadsoft.xsi-actions/v2.0/user/"
										+ dm.getXSIUserName()
										+ "/services/broadworksmobility";

								if (!Constants.release)
									Log.d("OneComm",
											"call API "
													+ "setupHttpBroadWorksMobilityXML"
													+ ", URL: "
													+ "https://xsp.example"
													+ ressourcePath);

								int putResult;
								String bws = HttpXSPUtil
										.setupHttpBroadWorksMobilityXML(num);
								HttpXSPUtil api = new HttpXSPUtil(
										"https://xsp.example", ressourcePath,
										authStrEncoded, bws);
								putResult = api.runPut(getApplicationContext());
								// 1103 is success and the only case that stores the number; 1105
								// maps to 7500 and any other status to 7004.
								if (putResult == 1103) {
									dm.setCallThroughMobileNumber(num);
									if (!Constants.release)
										Log.d("OneComm",
												"Call Thru - Set Mobile Number OKAY");
								} else if (putResult == 1105) {
									return 7500;
								} else {
									return 7004;
								}
							}else {
								dm.setCallThroughMobileNumber(num);
							}

							if (haveSIMRing == true) {

								if (!Constants.release)
									Log.d("OneComm",
											"Call Thru - Set SIM Ring Number = Call Thru Number");
								// Modify SIM Ring Number = Call Through Number
								dm.setLastUseSimRingNumber(num2);
								AbstractConstants.XSPStatusEnum result2 = modifySimRingNumber(dm.getlastUseSimRingNumber());

								if (result2.equals(AbstractConstants.XSPStatusEnum.E401)) {
									{
										return 7500;
									}
								} else if (result2.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
									{
										return 7004;
									}
								} else {
									// Anywhere mode is switched on only after the SIM ring number
									// was saved without error.
									if (dm.getCallThroughMobileNumber().equals("") || !naviBackIsShown) {
										AbstractConstants.XSPStatusEnum result4 = runAnywhereMode(dm.getlastUseSimRingNumber());
										if (result4.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
											return 7029;
										} else if (result4.equals(AbstractConstants.XSPStatusEnum.E401)) {
											return 7500;
										}
									}
								}
								if (!Constants.release)
									Log.d("OneComm",
											"Call Thru - API Call Successfully - "
													+ "Set SIM Ring Number = Call Thru Number");

							} else {
								dm.setLastUseSimRingNumber(num2);
							}
						}
						// Every other branch above returns, so setNumberResult is always assigned
						// before it is read.
						setNumberResult = callAPISetMobileNumber(num, dm);
					} else if (result.equals("1008")) {
						return 7012;
					}else if (result.equals("1016")) {
						return  7011;
					} else {
						return 7026;
					}
				} else {
			        return 7026;
				}

				// A OneComm flag of "FALSE" succeeds without the FMI gateway; "TRUE" needs the
				// gateway call to succeed; any other value gives 8001.
				if (setNumberResult != null && setNumberResult.equals("0")) {
					if (dm.getIsOneCommUser().equals("FALSE")) {
						return 7005;
					} else if (dm.getIsOneCommUser().equals("TRUE")) {
						boolean success;
						if(dm.getAllowFmiGateWay()){
							success = callAPIFMIGateWay(num);
						}else{
							success = callAPIDelFMIGateWay(dm);
						}

						if(success) {
							return 7005;
						}else{
							return 8001;
						}

					} else {
						return 8001;
					}
				} else {
					return 7004;
				}
			} else {
				return 7001;
			}
		}

		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			
			// The progress dialog is closed before any result dialog opens so the two never
			// overlap.
			dismissCallThroughDialog();

			// Each code doInBackground can return has a branch here; a new code needs one too or
			// it is silently ignored.
			if (result.equals(7001)) {
				showDialog(7001);
			} else if (result
					.equals(7006)) {
				showDialog(7006);
			} else if (result
					.equals(7003)) {
				showDialog(7003);
			} else if (result
					.equals(7500)) {
				showDialog(7500);
			} else if (result
					.equals(7004)) {
				showDialogCallThruSetFail();
			} else if (result
					.equals(8001)) {
				showDialogFMIGatewaySetFail();
			} else if (result
					.equals(7026)) {
				showDialog(7026);
			} else if (result
					.equals(7005)) {
				// In single-page mode a success notice is shown instead of moving on to the next
				// setup step.
				if (testOnlyOnePage)
					displayNumberSetupSuccessNotify();
				else {
					currentStep++;
					displayPage(currentStep);
				}

			}  else if (result
					  .equals(7012)) {
			   showDialog(7012);
			}else if (result
				  .equals(7011)) {
				showDialog(7011);
			}else if (result.equals(7029)) {
				showDialog(7029);
			}
		}
	}

}
