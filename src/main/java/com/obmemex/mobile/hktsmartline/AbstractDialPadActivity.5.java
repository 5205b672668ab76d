package com.obmemex.mobile.hktsmartline;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.api.ApiIntResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.api.UserProfileCallback;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import org.linphone.LinphoneService;

/**
 * Base dial pad screen. It shows the call and account dialogs by id, checks account status against
 * the platform, and handles back navigation within the tab host.
 */
@SuppressWarnings("deprecation")
public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener,
		View.OnLongClickListener, View.OnKeyListener {
	/**
	 * Static, so the number last entered is shared by every dial pad instance and kept while the
	 * process lives.
	 */
	public static String usingMobileNumber = "";

	protected DataManipulate dataStorage = null;

	private boolean useRoaming;
	private boolean isCallThruMakeCall = false;

	private TextView networkQualityText;
	private TextView networkQualityPercentage;
	private TextView networkQualitySummary;

	/**
	 * display suitable dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		switch (id) {

		case 2001:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_no_connection)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		case 2003:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_fail)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		case 2004:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_no_sim)
					.setPositiveButton(R.string.common_ok, null).create();

			break;

		case 2006:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_native_incall)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		case 2007:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_blocking_message)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		case 2008:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.idd_prefix_blocking_countrycode_message)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		case 2010:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_roaming_warning)
					.setPositiveButton(R.string.common_continue,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									isCallThruMakeCall = true;
									// A null result from isUsingVOIP is treated as a non-VoIP
									// call. In that case the account status is checked again
									// before the call, with roaming allowed.
									if (isUsingVOIP() != null && isUsingVOIP()) {
										handleInternetCall(false);
									} else {
										useRoaming = true;
										isCallThruMakeCall = true;
										new checkStatusTask().execute();
									}
								}
							})
					.setNegativeButton(R.string.common_cancel, null).create();
			break;

		case 2011:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_enter_mobile_error)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Reopens the mobile number popup, filled with the number last
									// entered, so the user can correct it.
									displayEnterMobilePopup(usingMobileNumber);
								}
							}).create();
			break;

		case 2012:
			if (!Constants.release)
				Log.d("OneComm", "callThruFailMessage: " + callThruFailMessage);
			String newMsg = "";
			// The server message is used only when it is longer than five characters. For example
			// "Error" (five characters) falls back to the default set-fail text. Managed dialogs
			// are created once per id, so the text chosen here stays until this dialog is removed.
			if (!callThruFailMessage.equals("")
					&& callThruFailMessage.length() > 5) {
				newMsg = callThruFailMessage.trim();
			} else {
				newMsg = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
			}
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(newMsg)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									displayEnterMobilePopup(usingMobileNumber);
								}
							}).create();
			// Cleared so that a later failure without its own message does not show this one
			// again.
			callThruFailMessage = ""; // Reset after use
			break;

		case 2013:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_enter_mobile_set_success)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;

		case 2014:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_enter_mobile_not_allow)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;

		case 2015:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.setup_warning)
					.setCancelable(false)
					.setPositiveButton(R.string.common_go,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The flag is set before switching tabs so the "more" tab can
									// open setup when it shows. getParent() must be a TabActivity.
									SetupActivity.needSwitchToSetup = true;
									((TabActivity) getParent())
											.getTabHost()
											.setCurrentTabByTag("more");
								}
							}).create();
			break;

		case 2016:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_back_number_invalid)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();

			break;

		case 6:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_auth_fail_dpin)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clears the stored credentials through AppUtil before going
									// to login. The dialog cannot be cancelled, so the user must
									// take this path.
									AppUtil.AccountAuthenIncorrectLogout(
											AbstractDialPadActivity.this,
											dataStorage, "AUTH_FAIL_DEVICE_PIN");
									forceLogOut();
								}
							}).create();
			break;

		case 7:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_auth_fail_pwd)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AppUtil.AccountAuthenIncorrectLogout(
											AbstractDialPadActivity.this,
											dataStorage, "AUTH_FAIL_PASSWORD");
									forceLogOut();
								}
							}).create();
			break;

		case 8:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_idd_status_call_not_allow)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setCancelable(false).create();
			break;

		case 12:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_idd_status_inactive)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setCancelable(false).create();
			break;

		case 7001:
			if (!Constants.release)
				Log.d("OneComm", "It is a unlimited plan, cannot use VoIP.");
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(
							R.string.cloud_buckey_not_allow_unlimited_plan_text)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setCancelable(false).create();
			break;

		case 2029:
			if (!Constants.release)
				Log.d("OneComm",
						"XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
			// This case builds no AlertDialog here. The handler shows its own unauthorized alert.
			HttpStatusCodeHandler httpStatusCodeHandler = new HttpStatusCodeHandler(
					this);
			httpStatusCodeHandler.showUnauthorizedAlert();
			break;

		case 2060:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_warn_idd0060)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									isCallThruMakeCall = true;
									// Same choice as the roaming warning, but useRoaming is left
									// unchanged.
									if (isUsingVOIP() != null && isUsingVOIP()) {
										handleInternetCall(false);
									} else {
										isCallThruMakeCall = true;
										new checkStatusTask().execute();
									}
								}
							})
					.setNegativeButton(R.string.common_cancel, null).create();
			break;

		default:
			break;
		}
		return alertDialog;
	}

	/** force log-out */
	private void forceLogOut() {
		// The login screen is started before finish() so the user does not come back to this dial
		// pad with back.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Builds a new dialog on every call, so the current callThruFailMessage is always shown,
	 * unlike the managed dialog 2012. It follows the same five-character rule and clears the
	 * message afterwards.
	 */
	private void showDialogCallThruSetFail() {
		if (!Constants.release)
			Log.d("OneComm", "callThruFailMessage: " + callThruFailMessage);
		String newMsg = "";
		if (!callThruFailMessage.equals("") && callThruFailMessage.length() > 5) {
			newMsg = callThruFailMessage.trim();
		} else {
			newMsg = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
		}
		AlertDialog alertDialog = new AlertDialog.Builder(
				AbstractDialPadActivity.this,
				R.style.SmartlineAlertDialogStyle)
				.setMessage(newMsg)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								displayEnterMobilePopup(usingMobileNumber);
							}
						}).create();
		alertDialog.show();
		callThruFailMessage = "";
	}

	/**
	 * return to lower activity of the tab stack
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!Constants.release)
				Log.d("OneComm", "KEYCODE_BACK Pressed");
			if (IFMCInternetCallTabActivity.showAddCallDial) {
				IFMCInternetCallTabActivity.showAddCallDial = false;
				// If a call is still active or held, back returns to the in-call screen. Returning
				// false lets the default back handling run as well.
				if (LinphoneService.isready()
						&& (LinphoneService.instance().getLinphoneCore()
								.isIncall() || LinphoneService.instance()
								.getLinphoneCore().getCallsNb() > 0)) {
					MobileSipService.getInstance().openIncallScreen(this);
					return false;
				} else {
					// With no call in progress, the key is consumed and the internet call tab is
					// shown instead.
					startActivity(new Intent(this, IFMCInternetCallTabActivity.class));
					return true;
				}
			} else {
				// Outside the add-call dial, back leaves the dial pad for the lite menu and closes
				// this activity.
				returnToLiteMenu();
				finish();
				return true;
			}
		}
		return false;
	}

	/**
	 * Static and shared. It is set elsewhere and read, then reset, by the set-fail dialogs.
	 */
	public static String callThruFailMessage = "";
	/**
	 * Runs the profile request on the calling thread and returns a result code. 0 means the
	 * account may call, 1 to 3 come from the account status, 8 to 12 from the IDD status, 7 and 6
	 * from a wrong password or device PIN, 5 from any other failure and 13 from having no data
	 * connection. The stored status, IDD status, white list and call-forward flag are refreshed
	 * only when the result code is "0".
	 */
	public static int callAPICheckAccountStatus(Context context, DataManipulate data) {
		if (AppUtil.hasDataConnection(context)) {
		
			String pid = data.getPID();
			String uid = data.getUID();
			String pwd = data.getPwd();
			String devicePin = data.getDevicePin();
			
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
					context, pid, uid, pwd, devicePin);
			if ((userProfile != null) && ("0".equals(userProfile.getResultCode()))) {

				if (!Constants.release)
					Log.d("OneComm", "auto retrieve profile success");

				data.setStatus(userProfile.getStatus());
				data.setIddStatus(userProfile.getIddStatus());
				data.setIddWhiteList(userProfile.getIDDWhiteList());
				data.setIdapEnableCallForward(userProfile.getIdapStatus());
				String status = data.getStatus();
				String idd_status = data.getIddStatus();

				// Account status is tested before IDD status, so a terminated, TOS or suspended
				// account returns 1 to 3 whatever its IDD status is. An IDD status matching none
				// of the listed values falls through to 0.
				if (status.equalsIgnoreCase("terminated")) {
					return 3;
				} else if (status.equalsIgnoreCase("tos")) {
					return 2;
				} else if (status.equalsIgnoreCase("suspended")
						|| status.equalsIgnoreCase("suspended-tos")) {
					return 1;
				} else if (idd_status.equalsIgnoreCase("suspend")) {
					return 8;
				} else if (idd_status.equalsIgnoreCase("tidd")) {
					return 9;
				} else if (idd_status.equalsIgnoreCase("suspend-tidd")) {
					return 10;
				} else if (idd_status.equalsIgnoreCase("inactive-tidd")) {
					return 11;
				} else if (idd_status.equalsIgnoreCase("inactive")) {
					return 12;
				}

				return 0;
			}else if ((userProfile!=null) && ("1008".equals(userProfile.getResultCode())) && (userProfile.getMessage().contains("Matched DN")) ) {
				if (!Constants.release)
					Log.d("OneComm", "auto retrieve profile fail - 1008 - Password incorrect");
				return 7;
			} else if ((userProfile!=null) && ("1016".equals(userProfile.getResultCode())) && (userProfile.getMessage().contains("devicePIN")) ) {
				if (!Constants.release)
					Log.d("OneComm", "auto retrieve profile fail - 1016 - Device Pin Invalid");
				return 6;
			} else {
				if (!Constants.release)
					Log.d("OneComm", "auto retrieve profile fail");
			}

			return 5;
		} else {
			return 13;
		}
	}

	/**
	 * Retrofit version of callAPICheckAccountStatus; the result is reported
	 * through the callback.
	 */
	public static void callRetrofitAPICheckAccountStatus(Context context, final DataManipulate data,final ApiIntResultCallback apiIntResultCallback) {
		if (AppUtil.hasDataConnection(context)) {
			String pid = data.getPID();
			String uid = data.getUID();
			String pwd = data.getPwd();
			String devicePin = data.getDevicePin();
			PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(context,
					pid, uid, pwd, devicePin, new UserProfileCallback() {
						@Override
						public void onFailResult(int errNo, String reasonString) {
							if (!Constants.release)
								Log.d("OneComm", "auto retrieve profile fail");
							apiIntResultCallback.onFailResult(5);
						}

						@Override
						public void onSucessResult(int errNo, String reasonString, UserProfile object) {
							if (object != null && "0".equals(object.getResultCode())) {
								if (!Constants.release)
									Log.d("OneComm", "auto retrieve profile success");
								data.setStatus(object.getStatus());
								data.setIddStatus(object.getIddStatus());
								data.setIddWhiteList(object.getIDDWhiteList());
								data.setIdapEnableCallForward(object
										.getIdapStatus());
								String status = data.getStatus();
								String idd_status = data.getIddStatus();
								if (status
										.equalsIgnoreCase("terminated")) {
									apiIntResultCallback.onFailResult(3);
								} else if (status
										.equalsIgnoreCase("tos")) {
									apiIntResultCallback.onFailResult(2);
								}
								else if (status
										.equalsIgnoreCase("suspended")
										|| status
										.equalsIgnoreCase("suspended-tos")) {
									apiIntResultCallback.onFailResult(1);
								} else if (idd_status
										.equalsIgnoreCase("suspend")) {
									apiIntResultCallback.onFailResult(8);
								} else if (idd_status
										.equalsIgnoreCase("tidd")) {
									apiIntResultCallback.onFailResult(9);
								} else if (idd_status
										.equalsIgnoreCase("suspend-tidd")) {
									apiIntResultCallback.onFailResult(10);
								} else if (idd_status
										.equalsIgnoreCase("inactive-tidd")) {
									apiIntResultCallback.onFailResult(11);
								} else if (idd_status
										.equalsIgnoreCase("inactive")) {
									apiIntResultCallback.onFailResult(12);
								}
								apiIntResultCallback.onSucessResult(200, 0);
							}else if ((object != null) && ("1008".equals(object.getResultCode())) && (object.getMessage().contains("Matched DN")) ) {
								if (!Constants.release)
									Log.d("OneComm", "auto retrieve profile fail - 1008 - Password incorrect");
								apiIntResultCallback.onFailResult(7);
							}else if ((object != null) && ("1016".equals(object.getResultCode())) && (object.getMessage().contains("devicePIN")) ) {
								if (!Constants.release)
									Log.d("OneComm", "auto retrieve profile fail - 1016 - Device Pin Invalid");
								apiIntResultCallback.onFailResult(6);
							} else {
								if (!Constants.release)
									Log.d("OneComm", "auto retrieve profile fail");
								apiIntResultCallback.onFailResult(5);
							}
						}
					});

		} else {
			apiIntResultCallback.onFailResult(13);
		}
	}

	public static void turnAutoStartOn(Context context, boolean turnOn) {
		if (!Constants.release)
			Log.d("OneComm", "(autoConnectTimer) turnAutoStartOn, on: " + turnOn);
		// The application context keeps the default preferences file the same whichever caller
		// passes a context.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		// Both keys always get the same value. Each commit() writes to disk before returning.
		editor.putBoolean("on", turnOn);
		editor.commit();

		editor.putBoolean("PREF_AUTOSTART", turnOn);
		editor.commit();
	}

	/**
	 * The three network quality views must be assigned before this is called.
	 */
	public void restoreNetworkIndiToDefault() {
		if (!Constants.release)
			Log.d("OneComm", "restoreNetworkIndiToDefault");
		networkQualityPercentage.setText(R.string.dial_internet_call_network_status_section);
		networkQualityText.setText(R.string.dial_internet_call_network_status_text);
		networkQualityText.setTextColor(Color.WHITE);
		networkQualitySummary.setText(R.string.dial_internet_call_network_status_summary);
		networkQualitySummary.setTextColor(Color.WHITE);
	}

}
