package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import java.util.HashMap;
import java.util.Map;

public class AbstractDialPadActivity extends CustomActivity implements
		View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

	private ProgressDialog mProgressDialog;

	protected EditText numberPadEdittext = null;

	protected DataManipulate dataStorage = null;

	private boolean needSetMobileNumber = false;

	private boolean isCallThruMakeCall = false;
	private int ACCOUNT_NORMAL = 0;
	private int ACCOUNT_SUSPENDED = 1;
	private int ACCOUNT_TOS = 2;
	private int ACCOUNT_TERMINATED = 3;
	private int ACCOUNT_IDD_TIDD = 4;
	private int ACCOUNT_NOT_CHECK = 5;



    public static  String usingMobileNumber = "";

	public DialogInterface.OnClickListener helpButtonListener;

	
	/**
	 * Account check run before a call-through. It returns an ACCOUNT_ constant or the literal
	 * codes 6 and 7, and onPostExecute uses those same ints as dialog ids.
	 */
	private class checkStatusTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses a progress dialog that is already showing. Otherwise a new one is made; the
			// result handlers set the field to null so the next run starts fresh.
			if (null == mProgressDialog || !mProgressDialog.isShowing()) {
				mProgressDialog = new ProgressDialog(AbstractDialPadActivity.this, R.style.SmartlineProgressDialogStyle);
				mProgressDialog.setProgressStyle(3);
				mProgressDialog
						.setMessage(getString(R.string.dialpad_keypad_loading));
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int status = 0;
			DataManipulate manipulate = new DataManipulate(getApplicationContext());

			// Default result. Any failed or unrecognised retrieval leaves the status as "not
			// checked".
			status = ACCOUNT_NOT_CHECK;
			UserProfile autoRetrieveUserProfileResult = PlatformAPI
					.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
							AbstractDialPadActivity.this,
							manipulate.getPID(),
							manipulate.getUID(),
							manipulate.getPwd(),
							manipulate.getDevicePin());

			if(!Constants.release){
				Log.d("OneComm","Auto Retrieve Profile Result = " + (autoRetrieveUserProfileResult != null ? autoRetrieveUserProfileResult.getResultCode() : null));
			}

			if (autoRetrieveUserProfileResult == null) {
				if(!Constants.release){
					Log.d("OneComm","auto retrieve profile fail");
				}

				status = ACCOUNT_NOT_CHECK;
			} else {
				if ("0".equals(autoRetrieveUserProfileResult.getResultCode())) {

					if(!Constants.release){
						Log.d("OneComm","auto retrieve profile success");
					}
					// After a successful retrieval the status is read from the stored account
					// data, not from the returned profile.
					String accountStatus = dataStorage.getStatus();
					dataStorage.getIddStatus();
					// Status match ignores case. "suspended", "suspended-tos" and "tos" all become
					// ACCOUNT_SUSPENDED, and anything other than "terminated" counts as normal.
					if (accountStatus
							.equalsIgnoreCase("terminated")) {
						status = ACCOUNT_TERMINATED;
					} else if (accountStatus
							.equalsIgnoreCase("suspended")
							|| accountStatus
									.equalsIgnoreCase("suspended-tos")
							|| accountStatus
									.equalsIgnoreCase("tos")) {
						status = ACCOUNT_SUSPENDED;
					} else {
						status = ACCOUNT_NORMAL;
					}

				} else if (autoRetrieveUserProfileResult.getResultCode() != null &&
						autoRetrieveUserProfileResult.getResultCode().equals("1008")
						&& autoRetrieveUserProfileResult.getMessage().contains("Matched")) {
					if(!Constants.release){
						Log.d("OneComm","auto retrieve profile fail - 1008 - Password incorrect" );
					}
					// password no longer matches
					status = 7;
				}else if(autoRetrieveUserProfileResult.getResultCode()!=null && autoRetrieveUserProfileResult.getResultCode().equals("1016") &&
						autoRetrieveUserProfileResult.getMessage().contains("devicePIN")) {
					if (!Constants.release) {
						Log.d("OneComm", "auto retrieve profile fail - 1016 - Device Pin Invalid");
					}
						// device PIN invalid
						status = 6;
				}else {
					if(!Constants.release){
						Log.d("OneComm","auto retrieve profile fail" );
					}
					status = ACCOUNT_NOT_CHECK;
				}
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(!Constants.release){
				Log.d("OneComm","userProfile.getResultCode3 = " + result);
			}
            // Codes 7 and 6 are handled before the ACCOUNT_ comparisons. Each shows its own
            // dialog, then dismisses the progress dialog and returns.
            if(result != null && result == 7){
				showDialog(7);

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				return;
			}
			if(result != null && result == 6) {
				showDialog(6);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				return;
			}
			// Only a normal account goes straight on to the call-through task, using the number
			// currently in the pad.
			if (result != null && result.equals(ACCOUNT_NORMAL)) {
				if(!Constants.release){
					Log.d("OneComm","First Async Task Success - Start Call Thru Async Task" );
				}
				String targetNumber = numberPadEdittext.getText().toString();
				CallThroughAsyncTask callThrough = new CallThroughAsyncTask();
				callThrough.execute(new Object[] { false, targetNumber });
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);

				// A null result falls through to the unknown-problem dialog, the same as
				// ACCOUNT_NOT_CHECK.
				if (result != null && !result.equals(ACCOUNT_NOT_CHECK)) {
					if (result.equals(ACCOUNT_TERMINATED)) {
						builder.setMessage(R.string.account_terminated);
					} else if (result.equals(ACCOUNT_TOS)) {
						builder.setMessage(R.string.account_tos);
					} else if (result.equals(ACCOUNT_IDD_TIDD)) {
						builder.setMessage(R.string.account_iddstatus_not_active);
					} else if (result.equals(ACCOUNT_SUSPENDED)) {
						builder.setMessage(R.string.account_suspended);
					}

					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					// For the terminated case, OK also logs the user out. This marks the user not
					// logged in, stops both services and opens the login screen with the stored
					// login id.
					if (result.equals(ACCOUNT_IDD_TIDD)) {
						builder.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										if(!Constants.release){
											Log.d("OneComm","First Async Task Success - Start Call Thru Async Task" );
										}
										String targetNumber = numberPadEdittext
												.getText().toString();
										CallThroughAsyncTask callThrough = new CallThroughAsyncTask();
										callThrough
												.execute(new Object[] { false,
														targetNumber });
									}

								});
					} else if (result.equals(ACCOUNT_TERMINATED)) {
						builder.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										dataStorage.setIsLogin("NO");

										stopService(new Intent(
												AbstractDialPadActivity.this,
												NetWorkCheckingService.class));
										stopService(new Intent(
												AbstractDialPadActivity.this,
												SmartLineService.class));

										Intent intent = new Intent(
												AbstractDialPadActivity.this,
												LoginActivity.class);
										intent.putExtra("LOGIN_ID",
												dataStorage.getLoginID());
										startActivity(intent);
										setResult(RESULT_OK, intent);
										finish();

									}

								});

					} else
						builder.setPositiveButton(R.string.common_ok, null);

                    // Not cancelable, so the terminated logout runs only through the OK button.
                    builder.setCancelable(false);
                    builder.show();
				} else {
					builder.setMessage(R.string.account_unknown_problem);
					builder.setPositiveButton(R.string.common_ok, null);
					builder.setNeutralButton(R.string.common_help, helpButtonListener);
					builder.show();

					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}

				}
			}
			super.onPostExecute(result);

		}

	}

	/**
	 * Registers usingMobileNumber as the call-through mobile number. It maps the PUT result 1103
	 * to 2013, 1105 to 2029 and anything else to 2012.
	 */
	private class SetBroadWorksMobileNumberAsyncTask extends
			AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallThroughDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {

			if (!AppUtil.hasDataConnection(AbstractDialPadActivity.this)) {
				return 2001;
			}
			// The pending flag is cleared before the request is sent, so it stays cleared even
			// when the PUT fails.
			needSetMobileNumber = false;
			String ipAddress = dataStorage.getEncodedAuthXSP();
			String url = "/com.broadsoft.xsi-actions/v2.0/user/"
					+ dataStorage.getXSIUserName() + "/services/"
					+ "broadworksmobility";
			String xmlStr = HttpXSPUtil
					.setupHttpBroadWorksMobilityXML(usingMobileNumber);
			if(!Constants.release){
				Log.d("OneComm","Call Thru - Setting Mobile Number " +usingMobileNumber);
			}
			HttpXSPUtil httpXSPobj = new HttpXSPUtil(
					"https://xsp.operator.example", url, ipAddress, xmlStr);
			int result = httpXSPobj.runPut(getApplicationContext());
            // The number is saved and the shared static is cleared only on success. On failure
            // usingMobileNumber keeps the entered value.
            if (result == 1103) {
				dataStorage.setCallThroughMobileNumber(usingMobileNumber);
                usingMobileNumber = "";
				if(!Constants.release){
					Log.d("OneComm","Call Thru - Set Mobile Number OKAY" );
				}
				return 2013;
			} else if(result == 1105){
				return 2029;
			}else
				return 2012;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissCallThroughDialog();
			if (result.equals(2001)) {
				showDialog(2001);
			} else if (result.equals(2012)) {
				showDialogCallThruSetFail();
			} else if (result.equals(2029)) {
				showDialog(2029);
			} else if (result.equals(2013)) {
				// On success, an account still flagged to change its password has an empty last
				// SIM ring number seeded from the new call-through number, and the flag is
				// cleared.
				if (dataStorage.getIsAccountMustChangePassword().equals("TRUE")) {
					if (dataStorage.getlastUseSimRingNumber().equals("")) {
						dataStorage.setLastUseSimRingNumber(dataStorage
								.getCallThroughMobileNumber());
					}
					dataStorage.setIsAccountMustChangePassword("FALSE");
				}
				showDialog(2013);
			}

		}

	}

	/**
	 * Validates the dialled number, registers a pending mobile number if needed, then requests an
	 * IMRN. Each check returns an int code that onPostExecute turns into a dialog or the call.
	 */
	private class CallThroughAsyncTask extends AsyncTask<Object, Void, Integer> {

		String calledPartyAddress = null;
		String callThroughImrn = null;
		String otherOperatorPrefix=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showCallThroughDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			((Boolean) params[0]).booleanValue();
			// Removes formatting characters before any check, so "2345-6789" becomes "23456789".
			calledPartyAddress = PhoneNumberUtils
					.stripSeparators((String) params[1]);

			// An empty number is not an error. It returns 2005, and onPostExecute then shows the
			// last call instead.
			if (calledPartyAddress == null || calledPartyAddress.trim().length() == 0) {
				if(!Constants.release){
					Log.d("OneComm","Native Call - target number is empty");
				}
				return 2005;
			}

			if(!(CallNumberProcess.checkDestinationIsNumber(calledPartyAddress))){
					return 2016;
			}

			// Block if SIM not inserted or not ready
			TelephonyManager tm = (TelephonyManager) AbstractDialPadActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getSimState() != TelephonyManager.SIM_STATE_READY)
				return 2004;

			if (CallNumberProcess.isCallNumberBlocked(calledPartyAddress,
					AbstractDialPadActivity.this)) {
				if(!Constants.release){
					Log.d("OneComm","Native Call - target number with Blocking number");
				}
				return 2007;
			}

			if (!AppUtil.hasDataConnection(AbstractDialPadActivity.this)) {
				return 2001;
			}

			// no call-through mobile number stored yet: ask the user for one
			if(dataStorage.getCallThroughMobileNumber().equals("") &&
					!needSetMobileNumber){
				return 2009;
			}

			// The IDD and private-call rules below apply to the mapped number, not to what was
			// typed.
			calledPartyAddress = CallNumberProcess
					.callNumberMapping(calledPartyAddress);

			if(!Constants.release){
				Log.d("OneComm","Native Call - White List Target: " + calledPartyAddress);
			}

            // Numbers starting with "0060" are refused for the three tidd statuses (8) and for
            // "inactive" (12). Any other IDD status lets the call proceed.
            if(calledPartyAddress.startsWith("0060")){
                    String iddStatus = dataStorage.getIddStatus();
                    if (iddStatus.equalsIgnoreCase("tidd")||
                        iddStatus.equalsIgnoreCase("suspend-tidd")||
                        iddStatus.equalsIgnoreCase("inactive-tidd")) {
                        return 8;
                    }
                    if (iddStatus.equalsIgnoreCase("inactive")) {
                        return 12;
					}
			}

            if (dataStorage.getPrivateCall().equals("YES")) {
                if(!Constants.release){
                    Log.d("OneComm","Native Call - Current target is - " + calledPartyAddress);
                }
                // The "133" prefix is added after the IDD check, so that check sees the unprefixed
                // number. The prefixed number is the one requested, stored as the last outgoing
                // number and dialled.
                calledPartyAddress = "133" + calledPartyAddress;
            }
            if(!Constants.release){
                Log.d("OneComm","Native Call - Final Calling Number is - " + calledPartyAddress);
			}

			// The mobile number must be stored before the IMRN request, because
			// callingPartyAddress is read back from storage below.
			if (needSetMobileNumber) {
				needSetMobileNumber = false;
				String ipAddress = dataStorage.getEncodedAuthXSP();
				String url = "/com.broadsoft.xsi-actions/v2.0/user/"
						+ dataStorage.getXSIUserName() + "/services/"
						+ "broadworksmobility";
				String xmlStr = HttpXSPUtil
						.setupHttpBroadWorksMobilityXML(usingMobileNumber);
				HttpXSPUtil httpXSPobj = new HttpXSPUtil(
						"https://xsp.operator.example", url, ipAddress, xmlStr);
				int result = httpXSPobj.runPut(getApplicationContext());
				if (result == 1103) {
					dataStorage.setCallThroughMobileNumber(usingMobileNumber);
					usingMobileNumber = "";
					if(!Constants.release){
						Log.d("OneComm","Call Thru - Set Mobile Number OKAY" );
					}
				} else if (result == 1105) {
					return 2029;
				} else {
					return 2012;
				}
			}

			if(!Constants.release){
				Log.d("OneComm","Call Thru - Get IMRN" );
			}

			final String XSP_GETIMRN_URL = "https://xsp.operator.example/com.broadsoft.xsi-actions/v2.0/user/"
					+ dataStorage.getXSIUserName() + "/calls/imrn";

			Map<String, String> map = new HashMap<String, String>();
			map.put("calledPartyAddress", calledPartyAddress);
			map.put("callingPartyAddress",
					dataStorage.getCallThroughMobileNumber());
			if(!Constants.release){
				Log.d("OneComm","CALL THROUGH calledPartyAddress: " + calledPartyAddress);
			}
			if(!Constants.release){
				Log.d("OneComm","CALL THROUGH callingPartyAddress: " + dataStorage.getCallThroughMobileNumber());
			}

			 // Any exception from the IMRN request is reported as 2003, the same code as an empty
			 // IMRN.
			 try {
			 callThroughImrn = post(XSP_GETIMRN_URL, map,dataStorage,calledPartyAddress,dataStorage.getCallThroughMobileNumber(),
			 AbstractDialPadActivity.this);
			 } catch (Exception e) {
			 e.printStackTrace();
			 return 2003;
			 }
			
			 if (callThroughImrn == null || callThroughImrn.equals("")) {
						return 2003;
			 } else{
						if(!Constants.release){
							Log.d("OneComm","CALL THROUGH IMRN: " + callThroughImrn);
						}
						// IMRN received: the call can be placed
						return 2002;
			 }
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissCallThroughDialog();
			if (result.equals(2001)) {

				showDialog(2001);
			} else if (result.equals(2005)) {
				showLastCall();
			} else if (result.equals(2006)) {
				showDialog(2006);
			} else if (result.equals(2004)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle));
				builder.setMessage(R.string.keypad_call_thru_no_sim);
				builder.setPositiveButton(R.string.common_ok, null);
				builder.show();
			}else if (result.equals(2007)) {
				showDialog(2007);
			} else if (result.equals(2008)) {
				showDialog(2008);
			} else if (result.equals(2009)) {
				// Prompts for the call-through mobile number, prefilled with any value still held
				// in usingMobileNumber.
				displayEnterMobilePopup(usingMobileNumber);
			} else if (result.equals(2012)) {
				showDialogCallThruSetFail();
            } else if (result.equals(2003)) {
				showDialog(2003);
            } else if (result.equals(2002)) {

				PlatformAPI.FirebaseAnalyticsLog(AbstractDialPadActivity.this,
						"Call[call through]");

				dataStorage.setLastOutgoingNumber(calledPartyAddress);
				// On success the IMRN is handed to the native dialler along with the final,
				// possibly prefixed, number.
				isCallThruMakeCall = false;
				makeNativeCall(calledPartyAddress, callThroughImrn);
			} else if (result.equals(2016)) {
				showDialog(2016);
            }else if (result.equals(2010)) {
                showDialog(2010);
            }else if(result.equals(2061)){
                show2NIDDPrefixBlockPrompt(otherOperatorPrefix);
            }else if(result.equals(2029)){
                showDialog(2029);
            }else if(result.equals(8)){
                showDialog(8);
            }else if(result.equals(12)){
                showDialog(12);
            }
        }
    }



}
