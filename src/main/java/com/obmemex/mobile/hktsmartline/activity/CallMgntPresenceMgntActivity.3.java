package com.obmemex.mobile.hktsmartline.activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;

public class CallMgntPresenceMgntActivity extends CustomActivity {

	/**
	 * These are static, so a failure recorded by one instance is what the next fail dialog shows,
	 * whichever instance shows it.
	 */
	public static int callForwardAsyncFailAtAPIIndex;
	public static String callForwardAsyncFailErrorCode = "";
	/**
	 * This must be assigned before any dialog whose handlers use it is built or clicked.
	 */
	DataManipulate dm;

	/**
	 * Create the dialogs of the presence management screen
	 * @param id
	 * @return
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids with no case, and 2017, return null.
		AlertDialog alertDialog = null;
		switch (id) {
		case 2002:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			break;

		case 2004:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_invalid_number)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;

		case 2005:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setTitle(R.string.call_mgnt_presence_mgnt_everywhere)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;

		case 2007:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_success)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;

		case 2011:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_enquiry_fail)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							backToKeypad();
						}
					}).create();
			break;

		case 2013:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_block_meeting_number)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;

		case 2014:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Same message as 2002, but this variant closes the screen instead of
							// leaving it open.
							finish();
						}
					}).create();
			break;

		case 2015:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.setup_warning)
			.setCancelable(false)
			.setPositiveButton(R.string.common_go,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The flag is set before the keypad activity is started.
							SetupActivity.needSwitchToSetup = true;
							backToKeypad();
						}
					}).create();
			break;

		case 2017:
			if (!Constants.release) {
				Log.d("OneComm", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
			}
			// The handler shows its own alert, so no dialog is returned here
			new HttpStatusCodeHandler(this).showUnauthorizedAlert();
			break;

		case 3003:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setTitle(R.string.call_mgnt_presence_mgnt_foreign)
			.setMessage(R.string.call_mgnt_presence_mgnt_foreign_confirm_text)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new CallForwardAsyncTask().execute("SELECT_OUT_OF_TOWN");
						}
					})
			.setNegativeButton(R.string.common_cancel, null)
			.create();
			break;

		case 3004:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setTitle(R.string.call_mgnt_presence_mgnt_private)
			.setMessage(R.string.call_mgnt_presence_mgnt_private_confirm_text)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The last-used sim-ring number is passed as the second task argument;
							// the out-of-town task in 3003 takes only the mode.
							new CallForwardAsyncTask().execute("SELECT_PRIVATE_LIFE", dm.getlastUseSimRingNumber());
						}
					})
			.setNegativeButton(R.string.common_cancel, null)
			.create();
			break;

		case 3006: {
			String presMode = dm.getSelectedPresMgntMode();
			if (!Constants.release) {
				Log.d("OneComm", "PresMgntMode SELECT_PRESENCE_MODE_CHANGED presMode: " + presMode);
			}

			/**
			 * Get the display name of the selected mode
			 */
			String presModeString = null;
			if (presMode != null && presMode.equalsIgnoreCase("MODE_EVERYWHERE")) {
				presModeString = getString(R.string.call_mgnt_presence_mgnt_everywhere);
			} else if (presMode != null && presMode.equalsIgnoreCase("MODE_MEETING")) {
				presModeString = getString(R.string.call_mgnt_presence_mgnt_meeting);
			} else if (presMode != null && presMode.equalsIgnoreCase("MODE_FOREIGN")) {
				presModeString = getString(R.string.call_mgnt_presence_mgnt_foreign);
			} else if (presMode != null && presMode.equalsIgnoreCase("MODE_PRIVATE")) {
				presModeString = getString(R.string.call_mgnt_presence_mgnt_private);
			}
			if (!Constants.release) {
				Log.d("OneComm", "PresMgntMode SELECT_PRESENCE_MODE_CHANGED presModeString: " + presModeString);
			}

			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(String.format(getString(R.string.call_mgnt_presence_mode_changed), presModeString))
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							backToKeypad();
							// Managed dialogs are cached per id after the first build, so removing
							// 3006 forces the next showing to rebuild its message with the mode
							// selected at that time.
							removeDialog(3006);
						}
					})
			.setCancelable(false)
			.create();
			break;
		}

		case 5011:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_suspended)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			break;

		case 5012:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_tos)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							backToKeypad();
						}
					}).create();
			break;

		case 5013:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_terminated)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						// Logout order: the account is marked logged out, background services are
						// stopped and the update prompt date is cleared, then the notifications
						// are removed, and the login screen is opened last.
						public void onClick(DialogInterface dialog, int which) {
							dm.setIsLogin("NO");

							/**
							 * Stop the background services
							 */
							if (!Constants.release) {
								Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService and SmartLineService");
							}
							// Only the NetWorkCheckingService stop result is kept, and it is used
							// just for the debug log.
							boolean stopResult = stopService(new Intent(CallMgntPresenceMgntActivity.this, NetWorkCheckingService.class));
							stopService(new Intent(CallMgntPresenceMgntActivity.this, SmartLineService.class));
							if (!Constants.release) {
								Log.d("NetWorkCheckingService", "stop result: " + stopResult);
							}
							stopService(new Intent(CallMgntPresenceMgntActivity.this, DownloadLogoService.class));
							if (!Constants.release) {
								Log.d("NetWorkCheckingService", "stop DownloadLogoService Class");
							}
							dm.setUpdatePromptDate(null);

							/**
							 * Clear the notifications
							 */
							NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							// These are notification ids; each one is cancelled separately so none
							// of them stays in the status bar after termination.
							notificationManager.cancel(1001);
							notificationManager.cancel(1011);
							notificationManager.cancel(1012);
							notificationManager.cancel(1013);
							notificationManager.cancel(1014);
							notificationManager.cancel(7023);

							forceLogOut();
						}
					})
			.setNegativeButton(R.string.common_cancel, null)
			.create();
			break;

		case 5014:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_iddstatus_not_active)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;

		case 5016:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_auth_fail_dpin)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The failure reason is recorded through AppUtil before leaving for
							// the login screen; the password case passes a different reason
							// string.
							AppUtil.AccountAuthenIncorrectLogout(CallMgntPresenceMgntActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
							forceLogOut();
						}
					}).create();
			break;

		case 5017:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_auth_fail_pwd)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppUtil.AccountAuthenIncorrectLogout(CallMgntPresenceMgntActivity.this, dm, "AUTH_FAIL_PASSWORD");
							forceLogOut();
						}
					}).create();
			break;

		case 7001:
			if (!Constants.release) {
				Log.d("OneComm", "It is a unlimited plan, cannot use VoIP.");
			}
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.cloud_buckey_not_allow_unlimited_plan_text)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
			.setCancelable(false)
			.create();
			break;

		case 7013:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.setup_idap_call_forward_option_get_line_type_fail)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							backToKeypad();
						}
					})
			.setCancelable(false)
			.create();
			break;

		case 7014:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.setup_idap_call_forward_option_get_line_type_invalid)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							backToKeypad();
						}
					})
			.setCancelable(false)
			.create();
			break;

		case 8001:
			if (!Constants.release) {
				Log.d("OneComm", "FMFM post fail");
			}
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.meta_switch_fmfm_call_fail)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
			.setCancelable(false)
			.create();
			break;

		case 8002:
			if (!Constants.release) {
				Log.d("OneComm", "SessionId call fail");
			}
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.meta_switch_session_call_fail)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
			.setCancelable(false)
			.create();
			break;

		case 8003:
			if (!Constants.release) {
				Log.d("OneComm", "set fg group or bizcategory fail");
			}
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.meta_switch_set_fg_or_bizcategory_fail)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
			.setCancelable(false)
			.create();
			break;

		case 8004:
			if (!Constants.release) {
				Log.d("OneComm", "set cfa fail");
			}
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.meta_switch_set_fg_or_bizcategory_fail)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
			.setCancelable(false)
			.create();
			break;

		default:
			break;
		}
		return alertDialog;
	}

	/**
	 * Show an alert with the message followed by the two codes
	 * @param message
	 * @param firstCode
	 * @param secondCode
	 */
	public void showAlertDialog(String message, int firstCode, int secondCode) {
		// Built fresh on every call, outside the managed dialog ids. For example, message "Error"
		// with codes 12 and 34 shows "Error(12)(34)".
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		builder.setCancelable(false);
		builder.setMessage(message + "(" + firstCode + ")(" + secondCode + ")");
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}
	
	/**
	 * Show dialog on presence management fail alert
	 * @param context
	 */
	public static void showDialogPRES_MGNT_FAIL(Context context) {
		String prompt = null;
		// Three formats depend on the stored code. For index 3: null gives "(3-#)", "401" gives
		// "(3-401)", and the empty string gives "(3)".
		if (callForwardAsyncFailErrorCode == null) {
			prompt = context.getString(R.string.call_mgnt_presence_mgnt_prompt_fail) 
							+ "(" + callForwardAsyncFailAtAPIIndex + "-#)";
		} else {
			if (!callForwardAsyncFailErrorCode.equals("")) {
				prompt = context.getString(R.string.call_mgnt_presence_mgnt_prompt_fail) 
							+ "(" + callForwardAsyncFailAtAPIIndex + "-" + callForwardAsyncFailErrorCode + ")";
			} else {
				prompt = context.getString(R.string.call_mgnt_presence_mgnt_prompt_fail) 
							+ "(" + callForwardAsyncFailAtAPIIndex + ")";
			}
		}
		new AlertDialog.Builder(context, R.style.SmartlineAlertDialogStyle)
		.setMessage(prompt)
		.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Resetting to the empty string means a later failure that sets only the
						// index shows "(index)" and not a stale code.
						callForwardAsyncFailErrorCode = "";
					}
				}).create().show();
	}
	
	/**
	 * Show dialog on VoIP connection not allow with 3G data alert
	 * @param context
	 */
	public static void showDialogVOIP_3G_NOT_ALLOWED(Context context) {
		new AlertDialog.Builder(context, R.style.SmartlineAlertDialogStyle)
		.setMessage(R.string.call_mgnt_presence_mgnt_connection_not_allow_3g_data_voip)
		.setCancelable(false)
		.setPositiveButton(R.string.common_ok, null)
		.create().show();
	}
	
	/**
	 * Check number destination is number
	 * @param str
	 * @return
	 */
	public boolean checkDestinationIsNumber(String str) {
        // A null argument throws here. An empty string has no characters to reject, so it returns
        // true.
        char[] ch = str.toCharArray();
        for (char c : ch) {
            // Accepts only digits, '+' and '-'. Character.isDigit also accepts non-ASCII Unicode
            // digits, not just 0-9.
            if (!Character.isDigit(c) && !(String.valueOf(c).equals("+")) && !(String.valueOf(c).equals("-"))) {
                return false;
            }
        } // for
        return true;
    }
	
	/**
	 * check phone number length is 8 and in HK
	 * @param phoneNumber
	 * @return
	 */
	public static boolean checkDestinationIsHKMobileNumber(String phoneNumber) {
		// Only the first character (4 to 9) and the length are checked; later characters are not.
		// For example, "91234567" is true, "21234567" is false, "9123456" is false. An empty
		// string returns false, and null throws.
		if (phoneNumber.startsWith("4") || phoneNumber.startsWith("5")
			|| phoneNumber.startsWith("6") || phoneNumber.startsWith("7")
			|| phoneNumber.startsWith("8") || phoneNumber.startsWith("9")) {
			if (phoneNumber.length() == 8) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Force the user to logout when account suspend or terminated and auth fail.
	 */
	private void forceLogOut() {
    	// Finishing after starting the next screen keeps this activity out of the back stack.
    	startActivity(new Intent(this, LoginActivity.class));
    	finish();
    }
	
	/**
	 * Go back to Keypad tab.
	 */
	private void backToKeypad() {
		startActivity(new Intent(this, IFMCInternetCallTabActivity.class));
		finish();
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			
			// The parent must be a TabActivity or null; any other parent type fails this cast.
			// When hosted in tabs, Back first returns to the home tab and only finishes from the
			// home tab itself.
			TabActivity parentActivity = (TabActivity) this.getParent();
			if (parentActivity != null) {

				/**
				 * Get current tab
				 */
				String currentTabTag = parentActivity.getTabHost().getCurrentTabTag();
				
				/**
				 * Get home page 
				 */
				String home_page = dm.getHomeTabPage();
				

				/**
				 * Compare to find home page
				 */
				if (currentTabTag.equals(home_page)) { 
					finish();
				} else { // If current tab is not home page
					parentActivity.getTabHost().setCurrentTabByTag(home_page);
				}	
			} else { // if parent activity is null
				finish();
			}			
		}

		// Every key, not only Back, is reported as handled, so no key event falls through to the
		// default Activity handling.
		return true;
	}
	
	
}// CallMgntPresenceMgntActivity
