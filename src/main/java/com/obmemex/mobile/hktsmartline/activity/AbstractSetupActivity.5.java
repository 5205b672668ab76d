package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageButton;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.GetUserRequest;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;

/**
 * Base screen for the setup flow. It holds static helpers that call the platform API with dm's
 * credentials and collapse the result codes, and it builds the shared alert dialogs keyed by
 * numeric id. dm and naviBack must be set before the back key is handled or before dialogs 3,
 * 7011, 7013 or 7001 are used, since those dereference them.
 */
public class AbstractSetupActivity extends CustomActivity {

    CheckBox vmPhoneSysPart2WarningCheckBox = null;
    CheckBox mobileForwardPart2WarningCheckBox = null;
    protected ImageButton naviBack = null;
    DataManipulate dm = null;
    /**
     * Page index passed to displayPage, moved back one step by the back key.
     */
    protected int currentStep = 0;
    /**
     * 0 means no failing API index to report. A non-zero value is appended to the next
     * call-through failure message and then reset.
     */
    int callForwardAsyncFailAtAPIIndex = 0;

    /**
     * Returns true only when the proxy check for mobile_number comes back with code "0", using the
     * user id and password held in dm.
     */
    public static Boolean callAPICheckMobileProxy(String mobile_number, DataManipulate dm) {
        Boolean success = false;

        String userID = dm.getUID();
        String pw = dm.getPwd();

        if (!Constants.release) Log.d("OneComm", "checkMobileProxyResult - userID:" + userID + " mobile:" + mobile_number);
        CommonXmlResult checkMobileProxyResult = PlatformAPI.checkMobileProxy(userID, pw, mobile_number, "40");

        String resultCode = checkMobileProxyResult.getResultCode();
        String resultMessage = checkMobileProxyResult.getMessage();
        if (!Constants.release) Log.d("OneComm", "checkMobileProxyResult Result: "+checkMobileProxyResult);
        if (!Constants.release) Log.d("OneComm", "checkMobileProxyResult Result Code: " + resultCode);
        if (!Constants.release) Log.d("OneComm", "checkMobileProxyResult Result Message: " + resultMessage);

        // result code can be null
        if ((resultCode != null) && resultCode.equals("0")) {
            success = true;
            if (!Constants.release) Log.d("OneComm", "checkMobileProxyResult return true with " + resultCode + " Message: " + resultMessage);
        }
        else {
            success = false;
            if (!Constants.release) Log.i("OneComm", "checkMobileProxyResult return false: " + resultCode + " " + resultMessage);
        }

        return success;
    }

    // Returns "0" when a language was received, the error code for a device PIN or matched DN failure, otherwise null.
    public static String callAPIGetUserRequest(DataManipulate dm) {
        String resultCode = null;

        String profileID = dm.getPID();
        String userID = dm.getUID();
        String pw = dm.getPwd();
        String devicePIN = dm.getDevicePin();

        if (!Constants.release) Log.d("OneComm", "getUserRequestResult - profileID:" + profileID + " userID:" + userID);
        GetUserRequest getUserRequestResult = PlatformAPI.getUserRequest(profileID, userID, pw, devicePIN);

        resultCode = getUserRequestResult.getResultCode();
        String resultMessage = getUserRequestResult.getMessage();
        if (!Constants.release) Log.d("OneComm", "getUserRequestResult Result Code: " + resultCode);
        if (!Constants.release) Log.d("OneComm", "getUserRequestResult Result Message: " + resultMessage);

        String language = getUserRequestResult.getUserRequestLanguage();
        if (!Constants.release) Log.d("OneComm", "getUserRequestResult Result Language: " + language);

        // A non-empty language counts as success whatever code the server sent. For example, code
        // "1016" with language "en" still returns "0", and the language is stored in dm first.
        if((language != null) && !language.equals("") ) {
            if (!Constants.release) Log.d("OneComm", "updateUserProfileResult return true with language=" + language);
            dm.setUserRequestLanguage(language);
            resultCode = "0";
        }
        else {
            if (!Constants.release) Log.i("OneComm", "updateUserProfileResult return false: " + resultCode + " " + resultMessage);
            // An error code is passed back only when its message contains the expected,
            // case-sensitive text. "1016" needs "devicePIN" and "1008" needs "Matched DN". For
            // example, "1016" with any other message ends up as null.
            if (resultCode != null) {
                if (resultCode.equals("1016")) {
                    if (resultMessage.contains("devicePIN")) {
                        return resultCode;
                    }
                }
				else if (resultCode.equals("1008")) {
					if (resultMessage.contains("Matched DN")) {
						return resultCode;
					}
				}
            }
            // All other failures, including a null code, collapse to null. Callers can therefore
            // only tell success ("0"), the two recognised failures, and everything else apart.
            resultCode = null;
        }

        return resultCode;
    }

    // Returns "0" on success, the error code for a device PIN or matched DN failure, otherwise null.
    public static String callAPIModifyUserLanguageRequest(String language, DataManipulate dm) {
        String resultCode = null;

        String profileID = dm.getPID();
        String userID = dm.getUID();
        String pw = dm.getPwd();
        String devicePIN = dm.getDevicePin();

        if (!Constants.release) Log.d("OneComm", "modifyUserLanguageRequestResult - profileID:" + profileID + " userID:" + userID + " language:" + language);
        CommonXmlResult modifyUserLanguageRequestResult = PlatformAPI.modifyUserLanguageRequest(profileID, userID, pw, language, devicePIN);

        resultCode = modifyUserLanguageRequestResult.getResultCode();
        String resultMessage = modifyUserLanguageRequestResult.getMessage();
        if (!Constants.release) Log.d("OneComm", "modifyUserLanguageRequestResult Result Code: " + resultCode);
        if (!Constants.release) Log.d("OneComm", "modifyUserLanguageRequestResult Result Message: " + resultMessage);

        // result code can be null
        if ((resultCode != null) && resultCode.equals("0")) {
            if (!Constants.release) Log.d("OneComm", "modifyUserLanguageRequestResult return true with " + resultCode + " Message: " + resultMessage);
        }
        else {
            if (!Constants.release) Log.i("OneComm", "modifyUserLanguageRequestResult return false: " + resultCode + " " + resultMessage);
            // Same filtering as callAPIGetUserRequest. "1016" and "1008" come back only with their
            // matching message text, and every other failure becomes null.
            if (resultCode != null) {
                if (resultCode.equals("1016")) {
                    if (resultMessage.contains("devicePIN")) {
                        return resultCode;
                    }
                }
				else if (resultCode.equals("1008")) {
					if (resultMessage.contains("Matched DN")) {
						return resultCode;
					}
				}
            }
            resultCode = null;
        }

        return resultCode;
    }

    // Returns "0" on success, the error code for a device PIN or matched DN failure, otherwise null.
    public static String callAPISetIDAPStatus(String enableOption, DataManipulate dm) {
        String resultCode = null;

        String profileID = dm.getPID();
        String userID = dm.getUID();
        String pw = dm.getPwd();
        String idapStatus = null;
        String devicePIN = dm.getDevicePin();
        // The comparison is exact and case-sensitive. Only "TRUE" sends "active"; "true", "yes" or
        // any other value sends "disactive". enableOption must not be null.
        if (enableOption.equals("TRUE")) {
            idapStatus = "active";
        }
        else {
            idapStatus = "disactive";
        }

        if (!Constants.release) Log.d("OneComm", "setIDAPStatusResult - profileID:" + profileID + " userID:" + userID + " idapStatus:" + idapStatus);
        CommonXmlResult setIDAPStatusResult = PlatformAPI.setIDAPStatus(profileID, userID, pw, idapStatus, devicePIN);

        resultCode = setIDAPStatusResult.getResultCode();
        String resultMessage = setIDAPStatusResult.getMessage();
        if (!Constants.release) Log.d("OneComm", "setIDAPStatusResult Result Code: " + resultCode);
        if (!Constants.release) Log.d("OneComm", "setIDAPStatusResult Result Message: " + resultMessage);

        // result code can be null
        if ((resultCode != null) && resultCode.equals("0")) {
            if (!Constants.release) Log.d("OneComm", "modifyUserLangusetIDAPStatusResultgeRequestResult return true with " + resultCode + " Message: " + resultMessage);
        }
        else {
            if (!Constants.release) Log.i("OneComm", "modifyUserLanguasetIDAPStatusResultgeRequestResult return false: " + resultCode + " " + resultMessage);
            // Same filtering as the other calls. "1016" and "1008" are returned only with their
            // matching message text, and any other failure returns null.
            if (resultCode != null) {
                if (resultCode.equals("1016")) {
                    if (resultMessage.contains("devicePIN")) {
                        return resultCode;
                    }
                }
				else if (resultCode.equals("1008")) {
					if (resultMessage.contains("Matched DN")) {
						return resultCode;
					}
				}
            }
            resultCode = null;
        }

        return resultCode;
    }

    /**
     * Shows the call-through failure alert built from the shared failure text, the default string
     * and the failing API index, then clears the shared state it used.
     */
    protected void showDialogCallThruSetFail() {
        if (!Constants.release) Log.d("OneComm", "callThruFailMessage: " + DialPadActivity.callThruFailMessage);
        String msg = "";
        // The shared failure text is used only when it is longer than 5 characters after no
        // trimming. For example, a 5-character message falls back to the resource string, while a
        // 6-character one is trimmed and shown.
        if ( !DialPadActivity.callThruFailMessage.equals("") && DialPadActivity.callThruFailMessage.length() > 5 ) {
            msg = DialPadActivity.callThruFailMessage.trim();
        } else {
            msg = getString(R.string.keypad_call_thru_enter_mobile_set_fail );
        }
        // A non-zero index is appended directly to the message. For example, index 3 makes the
        // text end in "3". It is reset to 0 so the next failure dialog does not carry the old
        // index.
        if ( callForwardAsyncFailAtAPIIndex != 0 ) {
            msg += callForwardAsyncFailAtAPIIndex;
            callForwardAsyncFailAtAPIIndex = 0;
        }
        AlertDialog alertDialog = new AlertDialog
                .Builder(this, R.style.SmartlineAlertDialogStyle)
                .setMessage(msg)
                .setPositiveButton(
                        R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
        alertDialog.show();
        // The shared message is cleared once shown, so a later failure without its own text uses
        // the default string instead of stale text.
        DialPadActivity.callThruFailMessage = "";
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog alertDialog = null;

        switch (id) {
            case 1:
                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.account_suspended)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finish();
                                    }
                                }).create();
                break;
            case 2:
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.account_tos).setCancelable(false)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).create();
                break;
            case 3:
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.account_terminated)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The authentication failure is recorded before moving to
                                        // the login screen.
                                        AppUtil.AccountAuthenIncorrectLogout(AbstractSetupActivity.this, dm, "AUTH_FAIL_PASSWORD");
                                        AbstractSetupActivity.this.forceLogOut();
                                    }
                                }).create();
                break;
            case 7011:
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.account_auth_fail_dpin)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Records the device PIN failure, then only closes this
                                        // screen instead of opening the login screen.
                                        AppUtil.AccountAuthenIncorrectLogout(AbstractSetupActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
                                        finish();
                                    }
                                }).setCancelable(false).create();
                break;
            case 7012:
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.account_auth_fail_pwd)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finish();
                                    }
                                }).setCancelable(false).create();
                break;
            case 7500:
                if (!Constants.release) Log.d("OneComm", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
                // No AlertDialog is built for this id. The handler shows its own alert, and
                // alertDialog stays null.
                HttpStatusCodeHandler httpStatusCodeHandler = new HttpStatusCodeHandler(this);
                httpStatusCodeHandler.showUnauthorizedAlert();
                break;
            case 6000:
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.setting_office_call_indicator_reg_or_dereg_fail)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).create();
                break;
            case 7003:
                String msg = getString(R.string.call_mgnt_presence_mgnt_prompt_block_meeting_number);
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msg)
                        .setPositiveButton(R.string.common_ok, null)
                        .create();
                break;
            case 7006:
                String msg2 = getString(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt);
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msg2)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).create();
                break;
            case 7007:
                String msg3 = getString(R.string.setup_vm_phone_sys_warning_alert);
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msg3)
                        .setPositiveButton(R.string.common_ok, null)
                        .setNegativeButton(R.string.common_back,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Back unchecks the box whose warning this is, so the step
                                        // cannot continue with the option still ticked.
                                        // vmPhoneSysPart2WarningCheckBox must be assigned before
                                        // this button can be pressed.
                                        vmPhoneSysPart2WarningCheckBox.setChecked(false);
                                    }
                                })
                        .setCancelable(false)
                        .create();
                break;
            case 7009:
                msg3 = getString(R.string.setup_mobile_forward_add_alias_fail);
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msg3)
                        .setPositiveButton(R.string.common_ok, null)
                        .setCancelable(false)
                        .create();
                break;
            case 7008:
                msg3 = getString(R.string.setup_mobile_forward_warning_alert);
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msg3)
                        .setPositiveButton(R.string.common_ok, null)
                        .setNegativeButton(R.string.common_back,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // As with 7007, Back undoes the tick that triggered the
                                        // warning. mobileForwardPart2WarningCheckBox must be
                                        // assigned first.
                                        mobileForwardPart2WarningCheckBox.setChecked(false);
                                    }
                                })
                        .setCancelable(false)
                        .create();
                break;

            case 7013:
                String choice = null;
                // The label shows Back only when a call-through mobile number is set and the back
                // button is visible; otherwise it shows Logout. The click handler repeats the same
                // test, so the two must change together.
                if ( !dm.getCallThroughMobileNumber().equals("") && naviBack.isShown() ) {
                    choice = getString(R.string.common_back);
                } else {
                    choice = getString(R.string.setup_text_logout);
                }
                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.setup_idap_call_forward_option_get_line_type_fail)
                        .setPositiveButton(
                                R.string.setup_text_retry,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        performRetrySetupSubService();
                                    }
                                })
                        .setNegativeButton(
                                choice,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The condition is re-checked at click time, so the action
                                        // follows the current state even if the label was fixed
                                        // when the dialog was first built.
                                        if ( !dm.getCallThroughMobileNumber().equals("") && naviBack.isShown() ) {
                                            AbstractSetupActivity.this.finish();
                                        } else {
                                            performLogout();
                                        }
                                    }
                                })
                        .setCancelable(false)
                        .create();
                break;

            case 7014:

                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.setup_idap_call_forward_option_get_line_type_invalid)
                        .setPositiveButton(
                                R.string.setup_text_retry,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        performRetrySetupSubService();
                                    }
                                })
                        .setNegativeButton(
                                R.string.setup_text_logout,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        performLogout();
                                    }
                                })
                        .setCancelable(false)
                        .create();
                break;

            case 7004:

                String msg5 = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
                if (!Constants.release) Log.d("OneComm", "callThruFailMessage: " + DialPadActivity.callThruFailMessage);
                // Same rule as showDialogCallThruSetFail: the shared text replaces the default
                // only when longer than 5 characters. Unlike that method, no API index is appended
                // here.
                if ( !DialPadActivity.callThruFailMessage.equals("") && DialPadActivity.callThruFailMessage.length() > 5 ) {
                    msg5 = DialPadActivity.callThruFailMessage.trim();
                }

                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msg5)
                        .setPositiveButton(
                                R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                })
                        .create();
                // Cleared right after building, so a later failure does not reuse this text.
                DialPadActivity.callThruFailMessage = "";
                break;

            case 7022:
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.setup_no_valid_selection)
                        .setPositiveButton(R.string.common_ok, null)
                        .setCancelable(false)
                        .create();
                break;


            case 7001:
                String back = null;
                // Same rule as 7013: Back when a call-through number exists and the back button
                // shows, otherwise Logout. The click handler below must stay in step with it.
                if ( !dm.getCallThroughMobileNumber().equals("") && naviBack.isShown() ) {
                    back = getString(R.string.common_back);
                } else {
                    back = getString(R.string.setup_text_logout);
                }
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.keypad_call_thru_no_connection)
                        .setCancelable(false)
                        .setPositiveButton(
                                R.string.setup_text_retry,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        performRetrySetupSubService();
                                    }
                                })
                        .setNegativeButton(
                                back,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Re-evaluated on click, so the action matches the current
                                        // state rather than the state when the label was picked.
                                        if ( !dm.getCallThroughMobileNumber().equals("") && naviBack.isShown() ) {
                                            AbstractSetupActivity.this.finish();
                                        } else {
                                            performLogout();
                                        }
                                    }
                                })
                        .create();

                break;

            case 7017:
            {
                String msgyy = getString(R.string.setup_idap_call_forward_option_set_fail);
                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msgyy)
                        .setPositiveButton(
                                R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                })
                        .create();
            }
            break;

            case 9002:

            {
                if (!Constants.release) Log.d("OneComm", "SessionId call fail");
                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.meta_switch_session_call_fail)
                        .setPositiveButton(
                                R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).setCancelable(false).create();
            }
            break;

            case 7018:
            {
                int key = R.string.setup_onecomm_portal_pwd_invalid_input;
                CharSequence characters = getString(key);
                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(characters)
                        .setPositiveButton(R.string.common_ok, null).create();
            }
            break;

            case 7019:
            {
                CharSequence characters = getString(R.string.setup_onecomm_portal_pwd_invalid_bw_password);
                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(characters)
                        .setPositiveButton(R.string.common_ok, null).create();
            }
            break;

            case 7020:
            {
                int key = R.string.setup_onecomm_portal_pwd_fail;
                CharSequence characters = getString(key);

                alertDialog = new AlertDialog
                        .Builder(this)
                        .setMessage(characters)
                        .setPositiveButton(R.string.common_ok, null).create();
            }
            break;

            case 7026:
                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage( R.string.setup_number_setting_firstname_lastname )
                        .setPositiveButton(
                                R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Do nothing
                                    }
                                })
                        .create();
                break;

            case 7023:
            {

                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.setup_modify_user_language_fail )
                        .setPositiveButton(
                                R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                    }
                                }).create();
            }
            break;
            case 7025:
            {

                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.setup_retrv_user_request_fail)
                        .setCancelable(false)
                        .setPositiveButton(
                                R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // The dialog cannot be cancelled, so OK is the only way
                                        // out, and it closes this screen.
                                        finish();
                                    }
                                }).create();
            }
            break;

            case 7027:
                String msgx = getString(R.string.setup_modify_language_out_of_town_fail);

                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msgx)
                        .setPositiveButton(
                                R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                })
						.create();
                break;

            case 7029:
            {
                String msgx1 = getString(R.string.setup_reach_me_anywhere_fail);

                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msgx1)
                        .setCancelable(false)
                        .setPositiveButton(
                                R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                })
                        .create();
            }
            break;

            // Unknown ids fall through and return null.
            default:
                break;
        }

        return alertDialog;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // go back one page when allowed; the back key is always consumed
                if (!dm.getCallThroughMobileNumber().equals("")) {
                    // Stepping back happens only when a call-through number is set and the back
                    // button is visible, so the hardware key mirrors the on-screen back control.
                    // displayPage receives the decremented step.
                    if (naviBack.isShown()) {
                        currentStep--;
                        displayPage(currentStep);
                        return true;
                    }
                }
                return true;
        }
        // Only the back key is handled here. Every other key is reported as not consumed.
        return false;
    }

    /**
     * Opens the login screen and finishes this activity, so back does not return to setup after a
     * forced logout.
     */
    private void forceLogOut() {
        Intent intent = new Intent(AbstractSetupActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
