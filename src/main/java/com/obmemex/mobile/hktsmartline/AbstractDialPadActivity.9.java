package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
		public static boolean isOndemandInternetCall = false;
    /**
     * Gates progress dialog creation, so no dialog is built while this flag is false.
     */
    private static boolean isActivityShowing = false;

    public DialogInterface.OnClickListener helpButtonListener;
    protected EditText numberPadEdittext = null;
    private ProgressDialog mProgressDialog;
    private boolean checkStatusBtnAOnCall;
    private boolean checkStatusBtnAOnVideoCall;
    private String tempTargetNumForCheckStatus;
    public boolean leaveToMakeCall;

    // Account status
    private int ACCOUNT_NORMAL = 0;
    /**
     * These values share one Integer with the dialog ids returned by VOIPCheckStatusTask, so a new
     * status must not reuse 6, 7, 8, 12 or any 20xx id.
     */
    private int ACCOUNT_SUSPENDED = 1;
    private int ACCOUNT_TOS = 2;
    private int ACCOUNT_TERMINATED = 3;
    private int ACCOUNT_IDD_TIDD = 4;
    private int ACCOUNT_NOT_CHECK = 5;

    protected DataManipulate dataStorage = null;

    /**
     * Refreshes the user profile off the main thread, then validates the dialled number. It
     * returns either an ACCOUNT_* value or a dialog id (2001, 2005, 2007, 2016, 6, 7, 8, 12), and
     * onPostExecute acts on that single Integer.
     */
    private class VOIPCheckStatusTask extends AsyncTask<Void,Void,Integer>{
        String otherOperatorPrefix = null;
        String calledPartyAddress = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(isActivityShowing){
                // A new progress dialog is made only when none is showing, so a second task does
                // not stack another one.
                if (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) {
                    mProgressDialog = new ProgressDialog(AbstractDialPadActivity.this, R.style.SmartlineProgressDialogStyle);
                    mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
                    mProgressDialog.setMessage(getString(R.string.dialpad_keypad_loading));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {


            // Takes the target number at run time; every later step works on this copy, not the
            // field.
            calledPartyAddress = tempTargetNumForCheckStatus;

            DataManipulate ssDataStorage = new DataManipulate(getApplicationContext());
            UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
                    AbstractDialPadActivity.this, ssDataStorage.getPID(), ssDataStorage.getUID(), ssDataStorage.getPwd(), ssDataStorage.getDevicePin());

            if(!Constants.release){
            	Log.d("OneComm", "Auto Retrieve Profile Result = " + userProfile.getResultCode());
            }
           
            // A failed server connection is reported as 2001 before the result code is looked at.
            if (userProfile.isConnectServerFailedFlag()){
            	return 2001;
            } else if ((userProfile != null) && "0".equals(userProfile.getResultCode())){
            	if(!Constants.release){
            		Log.d("OneComm", "auto retrieve profile success");
            	}
            	
                String status = dataStorage.getStatus();
                // Terminated wins over the suspended states; "suspended", "suspended-tos" and
                // "tos" all give ACCOUNT_SUSPENDED.
                if(status.equalsIgnoreCase("terminated")){
                	return ACCOUNT_TERMINATED;
                }else if(status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos") || status.equalsIgnoreCase("tos")){
                	return ACCOUNT_SUSPENDED;
                }
                
                // The checks run in this order on the number as typed: empty gives 2005,
                // non-numeric gives 2016, blocked gives 2007.
                if(calledPartyAddress == null || (calledPartyAddress != null && calledPartyAddress.trim().length() == 0)){
                	if(!Constants.release)
                    	Log.d("OneComm", "Native Call - target number is empty");
                	return 2005;
                }
                else if(!CallNumberProcess.checkDestinationIsNumber(calledPartyAddress)){
                	return 2016;
                }
                else if(CallNumberProcess.isCallNumberBlocked(calledPartyAddress,AbstractDialPadActivity.this)){
                	if(!Constants.release)
                		Log.d("OneComm","Native Call - target number with Blocking number");
                	return 2007;
                }

                // From here on, the mapped number replaces the typed one, so the prefix check
                // below sees the mapped form.
                calledPartyAddress = CallNumberProcess.callNumberMapping(calledPartyAddress);
                if(!Constants.release){
                	Log.d("OneComm","Native Call - White List Target: " + calledPartyAddress);
                }
                // IDD status is checked only for mapped numbers starting with "0060". The tidd
                // variants give 8 and "inactive" gives 12; any other status lets the call go on.
                if(calledPartyAddress.startsWith("0060")){
                	String iddStatus = dataStorage.getIddStatus();
                	if((iddStatus.equalsIgnoreCase("tidd") || iddStatus.equalsIgnoreCase("suspend-tidd") || iddStatus.equalsIgnoreCase("inactive-tidd")))  {
                		return 8;
                	}else if(iddStatus.equalsIgnoreCase("inactive")){
                		return 12;
                	}
                }

                // Private call adds "133" after the prefix check. For example, "21234567" becomes
                // "13321234567".
                if (dataStorage.getPrivateCall().equals("YES"))
                {
                	if(!Constants.release)
                		Log.d("OneComm","Native Call - Current target is - " + calledPartyAddress);
                	calledPartyAddress = "133" + calledPartyAddress;
                }
                if(!Constants.release)
                	Log.d("OneComm","Native Call - Final Calling Number is - " + calledPartyAddress);
            	// On success, calledPartyAddress holds the final number that onPostExecute dials.
            	return ACCOUNT_NORMAL;
            	
            } else {
            	// A failed profile with 1008 and "Matched DN" gives 7, and 1016 with "devicePIN"
            	// gives 6. Anything else gives ACCOUNT_NOT_CHECK and the unknown-problem dialog.
            	if (userProfile != null){
            		if (userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {
            			return 7;
            		} else if(userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")){
            			return 6;
            		}
                }
            	
                if(!Constants.release)
                	Log.d("OneComm", "auto retrieve profile fail");
                
                return ACCOUNT_NOT_CHECK;

            }


        }

        @Override
        protected void onPostExecute(Integer userProfileResultCode) {
            if (!Constants.release)
            	Log.d("OneComm", "userProfile.getResultCode1 = " + userProfileResultCode);
            
            // Integer.equals with an int autoboxes it, so this matches only when the code is 0.
            if(userProfileResultCode != null && userProfileResultCode.equals(ACCOUNT_NORMAL)) {
                if (!Constants.release)
                	Log.d("OneComm", "First Async Task Success");

                // Voice is checked before video. Each branch clears its own flag so the same
                // request is not dialled twice.
                if ( checkStatusBtnAOnCall ) {
                    if (!Constants.release)
                    	Log.d("OneComm", "VOIPCheckStatusTask calledPartyAddress = "+calledPartyAddress);

                    leaveToMakeCall = MobileSipService.getInstance().call(calledPartyAddress,
                            AbstractDialPadActivity.this,false);

                    // Only voice calls record the last outgoing number.
                    dataStorage.setLastOutgoingNumber(calledPartyAddress);

                    calledPartyAddress = null;
                    checkStatusBtnAOnCall = false;

                    numberPadEdittext.getText().clear();
                    // Called by hand after clearing so the dial pad refreshes for the now empty
                    // field.
                    afterTextChanged(numberPadEdittext.getText());

                    dismissCheckStatusDialog();
                }
                else if (checkStatusBtnAOnVideoCall) {
                    if (!Constants.release)
                    	Log.d("OneComm", "VOIPCheckStatusTask tempTargetNumForCheckStatus = " + calledPartyAddress);

                    leaveToMakeCall = MobileSipService.getInstance().call(calledPartyAddress, AbstractDialPadActivity.this, true);

                    calledPartyAddress = null;
                    checkStatusBtnAOnVideoCall = false;
                    numberPadEdittext.getText().clear();
                    afterTextChanged(numberPadEdittext.getText());
                    dismissCheckStatusDialog();
                }

            } else if(userProfileResultCode != null && userProfileResultCode.intValue() == 2001 ) {
        	    showDialog(2001);
            } else if(userProfileResultCode != null && userProfileResultCode.intValue() == 7){
            	dismissCheckStatusDialog();
            	showDialog(7);
        	} else if (userProfileResultCode != null && userProfileResultCode.intValue() == 6){
        		dismissCheckStatusDialog();
        		showDialog(6);
        	} else if (userProfileResultCode != null && userProfileResultCode.equals(2007)) {
        		dismissCheckStatusDialog();
        		showDialog(2007);
            } else if (userProfileResultCode != null && userProfileResultCode.equals(2008) ){
                dismissCheckStatusDialog();
                showDialog(2008);
            }else if (userProfileResultCode != null && userProfileResultCode.equals(2061) ) {
                dismissCheckStatusDialog();
                show2NIDDPrefixBlockPrompt(otherOperatorPrefix);
            }else if (userProfileResultCode != null && userProfileResultCode.equals(2016) ) {
                dismissCheckStatusDialog();
                showDialog(2016);
            } else if (userProfileResultCode != null && userProfileResultCode.equals(2005) ){
                dismissCheckStatusDialog();
                // An empty target brings back the last call rather than showing an error.
                showLastCall();
            
        	  } else if (userProfileResultCode != null && userProfileResultCode.equals(8) ){
                dismissCheckStatusDialog();
                showLastCall();
                // The last call is restored before the IDD dialog is shown, so the number is back
                // in the pad behind the dialog.
                showDialog(8);

            } else if (userProfileResultCode != null && userProfileResultCode.equals(12)){
                dismissCheckStatusDialog();
                showLastCall();
                showDialog(12);
            } else {
            	// The remaining codes are account states or ACCOUNT_NOT_CHECK.
            	AlertDialog.Builder alertDialog = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);

                if(userProfileResultCode != null && !(userProfileResultCode.equals(ACCOUNT_NOT_CHECK))){
                	
                	if(userProfileResultCode.equals(ACCOUNT_TERMINATED)){
                		alertDialog.setMessage(R.string.account_terminated);
                	}else if(userProfileResultCode.equals(ACCOUNT_TOS)){
                		alertDialog.setMessage(R.string.account_tos);
                	}else if(userProfileResultCode.equals(ACCOUNT_IDD_TIDD)){
                		alertDialog.setMessage(R.string.account_iddstatus_not_active);
                	}else if(userProfileResultCode.equals(ACCOUNT_SUSPENDED)){	
                		alertDialog.setMessage(R.string.account_suspended);
                    }

                    // For ACCOUNT_IDD_TIDD the progress dialog stays up until OK is pressed, and
                    // OK then places the call.
                    if(!userProfileResultCode.equals(ACCOUNT_IDD_TIDD)){
                        dismissCheckStatusDialog();
                    }

                    if(userProfileResultCode.equals(ACCOUNT_IDD_TIDD)){
                        alertDialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (!Constants.release)
									Log.d("OneComm", "First Async Task Success");

								if (checkStatusBtnAOnCall) {
								
	
									leaveToMakeCall = MobileSipService.getInstance().call(calledPartyAddress,
											AbstractDialPadActivity.this, false);
	
									calledPartyAddress = null;
									checkStatusBtnAOnCall = false;
	
									numberPadEdittext.getText().clear();
									afterTextChanged(numberPadEdittext.getText());
									dismissCheckStatusDialog();
							} else if (checkStatusBtnAOnVideoCall) {
								leaveToMakeCall = MobileSipService.getInstance().call(calledPartyAddress, AbstractDialPadActivity.this, true);
								calledPartyAddress = null;

								checkStatusBtnAOnVideoCall = false;
								numberPadEdittext.getText().clear();

								afterTextChanged(numberPadEdittext.getText());

								dismissCheckStatusDialog();
							}
                            }
                        });
                    }else if(userProfileResultCode.equals(ACCOUNT_TERMINATED)) {
						// OK on a terminated account logs out. It marks the user as not logged in,
						// stops NetWorkCheckingService, turns auto start off, closes the SIP
						// service, opens LoginActivity with the login ID and finishes this
						// activity.
						alertDialog.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dataStorage.setIsLogin("NO");

										if (!Constants.release)
										Log.d("NetWorkCheckingService",
												"stop the NetWorkCheckingService");
										if (isNetWorkCheckingServiceRunning()) {
										stopService(new Intent(
												AbstractDialPadActivity.this,
												NetWorkCheckingService.class));
										}
										getSharedPreferences(
												"com.obmemex.mobile.onecomm",
												MODE_PRIVATE);
										turnAutoStartOn(AbstractDialPadActivity.this, false);

	
									
									MobileSipService.getInstance().close(AbstractDialPadActivity.this);
		
		
                                    // The login ID is passed on so the login screen can show it.
                                    Intent auto_session_expire_intnet = new Intent(AbstractDialPadActivity.this,
                                            LoginActivity.class);
                                    auto_session_expire_intnet.putExtra("LOGIN_ID",dataStorage.getLoginID());
                                    startActivity(auto_session_expire_intnet);

                                    setResult(RESULT_OK, auto_session_expire_intnet);

                                    finish();
									}
								});
                    }else{
                        alertDialog.setPositiveButton(R.string.common_ok,null);
                    }
                    // Not cancelable, so the account message can only be closed with OK.
                    alertDialog.setCancelable(false);
                    alertDialog.show();    
                    

                } else {

                    alertDialog.setMessage(R.string.account_unknown_problem);
                    alertDialog.setPositiveButton(R.string.common_ok,null);
                    // Only the unknown-problem dialog offers Help, and it is left cancelable.
                    alertDialog.setNeutralButton(R.string.common_help, helpButtonListener);
                    alertDialog.show();
                    dismissCheckStatusDialog();
                }
            }

            super.onPostExecute(userProfileResultCode);
        }
    }

		/**
		 * Maps an error code to its dialog after dismissing the progress dialog. Codes not listed,
		 * including the 0 returned here, show nothing further.
		 */
		public class ChangeToBWAnywhereAsyncTask extends AsyncTask<Object,Void,Integer> {
			@Override
			protected Integer doInBackground(Object... params) {

				return 0;
			}

			@Override
			protected void onPostExecute(Integer errorCode) {
				super.onPostExecute(errorCode);
				dismissChangeToBWAnywhereDialog();
				if(errorCode.equals(2001)){
					showDialog(2001);
				}else if(errorCode.equals(2017)){
					showDialog(2017);
				}else if(errorCode.equals(2019)){
					showDialog(2019);
				}else if(errorCode.equals(2020)){
					showDialog(2020);
				}else if (errorCode.equals(2012)){
					showDialog(2012);
				}
				else if(errorCode.equals(2021)){
					showDialog(2021);
				}else if(errorCode.equals(2021)){
					showDialog(2021);
				}else if(errorCode.equals(2023)){
					showDialog(2023);
				}else if(errorCode.equals(2025)){
					showDialog(2025);
				}else if(errorCode.equals(2026)){
					showDialog(2026);
				}else if(errorCode.equals(2027)){
					showDialog(2027);
				}else if(errorCode.equals(2024)){
					showDialog(2024);
				}else if(errorCode.equals(2029)) {
					showDialog(2029);
				}
			}
	}

		// On-demand internet call: shows progress, turns auto start on and logs in
	private class onDemandInternetCallTask extends AsyncTask<Void,Void,Void>{

			@Override
			protected void onPreExecute() {
				// Set before login starts, so the flag is already true while the login runs.
				isOndemandInternetCall = true;
				if(isActivityShowing) {
					if (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) {
						mProgressDialog = new ProgressDialog(AbstractDialPadActivity.this, R.style.SmartlineProgressDialogStyle);
						mProgressDialog.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT);
						mProgressDialog.setMessage(getString(R.string.dialpad_keypad_loading));
						mProgressDialog.setCancelable(false);
						mProgressDialog.show();
					}
				}

                // Auto start is switched on before the login call in onPostExecute.
                turnAutoStartOn(AbstractDialPadActivity.this,true);

                super.onPreExecute();
			}



			@Override
			protected Void doInBackground(Void... params) {

				return null;
			}

			@Override
			protected void onPostExecute(Void userProfileResultCode) {
				// The handler is bound to the main looper, so login callbacks are delivered on the
				// UI thread.
				MobileSipService.getInstance().httpsLogin(AbstractDialPadActivity.this, new Handler(Looper.getMainLooper()));
				super.onPostExecute(userProfileResultCode);
			}
		}

	}
