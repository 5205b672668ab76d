package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import org.linphone.LinphoneService;
import org.linphone.NetworkManager;

public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener,
		View.OnLongClickListener, View.OnKeyListener {

	private CheckBox incomingCallStatusButton;

	public static boolean isOndemandInternetCall = false;
	public static boolean isTurnOnContinue = false;

	/**
	 * 0 when no failure is pending, 1 after reconnecting SIP threw, 2 after an on-demand internet
	 * call failed to log in.
	 */
	public static int failToShow = 0;

	private ProgressDialog mProgressDialog;

	private static boolean isActivityShowing = false;

	protected DataManipulate dataStorage = null;

	private String CONNECT_SERVER_FAIL;
	private String SET_BIZ_CAT_FAIL;

	// Background task that sets the CS business category once SIP registration succeeded
	class turnIncomingBtnOnAfterLoginTask extends AsyncTask<String, Void, String> {

		boolean isActivePhoneOn = false;
		boolean isIncomingCallOn = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (!Constants.release) {
				Log.d("OneComm", "Second Async Task Start");
			}

			// Both statuses are read on the UI thread before the background call starts.
			this.isActivePhoneOn = dataStorage.getActivePhoneStatus().equalsIgnoreCase("YES");

			this.isIncomingCallOn = dataStorage.getIncomingInternetCallStatus().equalsIgnoreCase(
					"YES");
		}

		@Override
		protected String doInBackground(String... paramArrayOfParams) {

			// Turn incoming button from OFF to ON
			if (!CallMgntPresenceMgntActivity.callAPISetCSBizCategory("3", dataStorage)) {
				return SET_BIZ_CAT_FAIL;
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String paramString) {

			if (!Constants.release) {
				Log.d("OneComm", "Incoming Button ActiveOrDeactiveResult = " + paramString);
			}

			// "0" is what doInBackground returns on success, and the codes "0005" and "0006" take
			// the success path too; anything else, including SET_BIZ_CAT_FAIL, leaves incoming
			// calls off.
			if (("0".equals(paramString) || "0005".equals(paramString) || "0006"
					.equals(paramString))) {
				isTurnOnContinue = false;

				if (!Constants.release) {
					Log.d("OneComm", "Second Async Task Success");
				}

				// send Android notification when login succeeded
				if (MobileSipService.loginStatus == 0) {
					LinphoneService.makeNotification(AbstractDialPadActivity.this, 1, 0, null);
				}

				// A failure to show the success dialog is ignored so the status, auto start and
				// button updates below still run.
				try {
					showIncomingCallSuccessAlertDialog();

				} catch (Exception e) {
				}

				displayInternetCallKeypad();
				dataStorage.setIncomingInternetCallStatus("YES");

				turnAutoStartOn(AbstractDialPadActivity.this, true);

				incomingCallStatusButton.setEnabled(true);
				incomingCallStatusButton.setChecked(true);
				incomingCallStatusButton.setClickable(true);
				startShowPreCallIndicator();

				// The progress dialog is dismissed only while the activity is showing, and the
				// field is nulled so a later broadcast does not dismiss it again.
				if (isActivityShowing) {
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
					}
				}

			} else {
				if (!Constants.release) {
					Log.d("OneComm", "Second Async Task FAIL");
				}

				turnAutoStartOn(AbstractDialPadActivity.this, false);

				stopShowPreCallIndicator();
				setIncomingCallStatusText1(
						getString(R.string.keypad_headerbar_status_text_connecting),
						-65536);
				incomingCallStatusButton.setChecked(false);
				incomingCallStatusButton.setEnabled(true);
				incomingCallStatusButton.setClickable(true);

				if (paramString.equals(CONNECT_SERVER_FAIL)) {
					getString(R.string.common_fail_connect_to_server_msg);
				} else if (paramString.equals(SET_BIZ_CAT_FAIL)) {
					getString(R.string.cssl_set_bizcat_fail);
				} else {

					if (!Constants.release) {
						Log.d("OneComm", "failsipreg2");
					}
				}
				// If reconnecting throws, the user goes back to the lite menu and failToShow
				// becomes 1; the SIP service is closed in both cases.
				try {
					reconnectSIP();
				} catch (Exception e2) {
					returnToLiteMenu();
					failToShow = 1;
				}
				MobileSipService.getInstance().close(AbstractDialPadActivity.this);
			}

			super.onPostExecute(paramString);
		}
	}

	/**
	 * Reacts to login and registration broadcasts; work that touches views or the progress dialog
	 * is posted with runOnUiThread.
	 */
	private class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {

			if (!Constants.release) {
				Log.d("OneComm", "ConnectionChangeReceiver onReceive1");
			}

			if (paramIntent.getAction().equals(
					"com.obmemex.mobile.hktsmartline.intent.logindisconnected")) {
				if (!Constants.release) {
					Log.d("OneComm", "INTENT_ALERT_LOGIN_DISCONNECTED1");
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isActivityShowing) {
							if (null != mProgressDialog) {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
									mProgressDialog = null;
								}
							}
						}

						String presMode = dataStorage.getSelectedPresMgntMode();

						// While connecting, or in one of these presence modes, incoming internet
						// calls stay marked "YES" after the disconnect; otherwise they become
						// "NO".
						if (NetworkManager.CHANGE_TO_CONNECTING || (presMode == "MODE_EVERYWHERE")
								|| presMode == "MODE_MEETING" || presMode == "MODE_NONE"
								|| presMode == "MODE_PRIVATE") {
							dataStorage.setIncomingInternetCallStatus("YES");
							incomingCallStatusButton.setChecked(true);
							incomingCallStatusButton.setEnabled(true);
							incomingCallStatusButton.setClickable(true);
						} else {
							dataStorage.setIncomingInternetCallStatus("NO");
							incomingCallStatusButton.setChecked(false);
							incomingCallStatusButton.setEnabled(true);
							incomingCallStatusButton.setClickable(true);

							// The flag is cleared so the next registration failure is not treated
							// as coming straight from a SIP registration failure.
							if (MobileSipService.directFromSipRegFail) {
								MobileSipService.directFromSipRegFail = false;
							}

						}
						stopShowPreCallIndicator();
						setIncomingCallStatusText1(
								getString(R.string.keypad_headerbar_status_text_connecting),
								-65536);
					}
				});
			} else if (paramIntent.getAction().equals(
					"com.obmemex.mobile.hktsmartline.intent.logindisconnecting")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!Constants.release) {
							Log.d("OneComm", "INTENT_ALERT_LOGIN_DISCONNECTING");
						}
						if (isActivityShowing) {
							if (null != mProgressDialog) {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
									mProgressDialog = null;
								}
							}
						}
					}
				});
			} else if (paramIntent.getAction().equals(
					"com.obmemex.mobile.hktsmartline.intent.loginfinished")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!Constants.release) {
							Log.d("OneComm", "INTENT_ALERT_LOGIN_FINISHED");
						}
					}

				});
			}

			else if (paramIntent.getAction().equals(
					"com.obmemex.mobile.hktsmartline.intent.callforwardsucceed")) {

			} else if (paramIntent.getAction().equals(
					"com.obmemex.mobile.hktsmartline.intent.registrationsuccess")) {
				if (!Constants.release) {
					Log.d("OneComm", "INTENT_ALERT_REGISTRAION_SUCCESS");
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked in order: a pending on-demand internet call wins over a pending
						// turn-on, and with neither set the success only updates the button and
						// auto start.
						if (isOndemandInternetCall) {
							int preLoginStatus = MobileSipService.loginStatus;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							makeInternetCall();
							isOndemandInternetCall = false;

							if (isActivityShowing) {
								if (null != mProgressDialog) {
									if (mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
										mProgressDialog = null;
									}
								}
							}
						} else if (isTurnOnContinue) {

							if (!Constants.release) {
								Log.d("OneComm", "Sip Reg Success");
							}

							isTurnOnContinue = true;

							if (!Constants.release) {
								Log.d("OneComm", "Calling Second Async Task");
							}

							// On the metaswitch platform the business category is not set through
							// turnIncomingBtnOnAfterLoginTask; every other platform runs that
							// task.
							if (!dataStorage.getPlatform().equals("metaswitch")) {

								new turnIncomingBtnOnAfterLoginTask()
										.execute(new String[] { dataStorage.getActivePhone() });

							} else {
								metaSwitchTurnIncomingBtnOnAfterLoginTask();
							}
						} else {
							turnAutoStartOn(AbstractDialPadActivity.this, true);

							incomingCallStatusButton.setEnabled(true);
							incomingCallStatusButton.setChecked(true);
							incomingCallStatusButton.setClickable(true);
							startShowPreCallIndicator();
						}
					}
				});

			} else if (paramIntent.getAction().equals(
					"com.obmemex.mobile.hktsmartline.intent.registrationfail")) {
				if (!Constants.release) {
					Log.d("OneComm", "INTENT_ALERT_REGISTRAION_FAIL");
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A registration failure while NetworkManager is still changing to
						// connecting is ignored, so a temporary failure during reconnection leaves
						// the button and the stored status unchanged.
						if (NetworkManager.CHANGE_TO_CONNECTING) {
							return;
						}
						// Cleared first so a later registration-success broadcast does not start
						// the business-category task for a turn-on that has already failed.
						isTurnOnContinue = false;

						if (isOndemandInternetCall) {
							isOndemandInternetCall = false;
							AlertDialog.Builder failLogin = new AlertDialog.Builder(
									AbstractDialPadActivity.this,
									R.style.SmartlineAlertDialogStyle);
							failLogin
									.setMessage(getString(R.string.ifmc_dialpad_make_internet_call_fail));

							// Set before show() so the value stays 2 even when the dialog cannot
							// be shown and the user is sent back to the lite menu.
							failToShow = 2;
							try {
								failLogin.show();
							} catch (Exception e) {
								returnToLiteMenu();
							}
						} else {

							if (!Constants.release) {
								Log.d("OneComm", "failsipreg");
							}

							dismissCheckStatusDialog();
						}

						reconnectSIP();

						dataStorage.setIncomingInternetCallStatus("NO");

						turnAutoStartOn(AbstractDialPadActivity.this, false);

						incomingCallStatusButton.setEnabled(true);
						incomingCallStatusButton.setChecked(false);
						incomingCallStatusButton.setClickable(true);
						stopShowPreCallIndicator();
						setIncomingCallStatusText1(
								getString(R.string.keypad_headerbar_status_text_connecting),
								-65536);
						if (isActivityShowing) {
							if (null != mProgressDialog) {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
									mProgressDialog = null;
								}
							}
						}
					}
				});
			} else if (paramIntent.getAction().equals(
					"com.obmemex.mobile.hktsmartline.intent.unknownoperator")) {
				if (!Constants.release) {
					Log.d("OneComm", "INTENT_ALERT_UNKNOWN_OPERATOR");
				}
			}
		}
	}

}
