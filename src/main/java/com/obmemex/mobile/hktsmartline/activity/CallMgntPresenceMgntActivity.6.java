package com.obmemex.mobile.hktsmartline.activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import org.linphone.NetworkManager;

/**
 * Drives a presence-mode change as a chain of asynchronous PlatformAPI calls, with each step
 * started only from the previous step's success callback. Every failure path dismisses the
 * call-forward dialog and shows an alert, so the chain never continues after an error.
 */
public class CallMgntPresenceMgntActivity extends CustomActivity {

    public enum NotiType {MODE_EVERYWHERE, MODE_MEETING, MODE_FOREIGN, MODE_PRIVATE, OTHERS};

    DataManipulate dm;

    /**
     * firstTime must be true on the first call. It allows exactly one session refresh and retry;
     * the retry passes false, so a second expired session ends with an alert instead of looping.
     */
    public void setMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final boolean enable, final int pmMode, final String callForwardNumber) {

        // The retry path calls this method again, so the dialog can be shown twice in one chain.
        // Each terminal branch dismisses it.
        showCallForwardDialog();

        final String callThruNumber = dm.getCallThroughMobileNumber();

        PlatformAPI.metaSwitchFindMeFollowMeAndRules(CallMgntPresenceMgntActivity.this, callThruNumber, enable, "POST", new ApiResultCallback() {

            @Override
            public void onFailResult(int statusCode, final String apiText) {

                dismissCallForwardDialog();

                showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, statusCode);
            }

            @Override
            public void onSuccessResult(int statusCode, final String apiText) {

                // A successful POST is not treated as applied. The rules are read back with GET,
                // and the response text decides the next step.
                getMetaSwitchFindMeFollowMeAndRules(firstTime, callThruNumber, enable, pmMode, callForwardNumber);
            }
        });
    }

    public void getMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final String callThruNumber, final boolean enable, final int pmMode, final String callForwardNumber) {

        PlatformAPI.metaSwitchFindMeFollowMeAndRules(CallMgntPresenceMgntActivity.this, callThruNumber, false, "GET", new ApiResultCallback() {

            @Override
            public void onFailResult(int errorCode, final String apiText) {

                dismissCallForwardDialog();

                showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, errorCode);
            }

            @Override
            public void onSuccessResult(int statusCode, final String apiText) {

                // contains is case-sensitive. sessionExpired is checked first, so a body holding
                // both that marker and error text takes the refresh-and-retry path.
                if (apiText.contains("sessionExpired")) {
                    // Only the first expiry fetches a new session. callApiGetMsSessionId re-runs
                    // the whole POST and GET with firstTime set to false.
                    if (firstTime) {

                        if (Constants.release == false) {
                            Log.d("OneComm", "Session ID is expired first time.");
                        }
                        // New Session Id Post
                        callApiGetMsSessionId(CallMgntPresenceMgntActivity.this, enable, pmMode, callForwardNumber);

                    } else {

                        if (Constants.release == false) {
                            Log.d("OneComm", "Session ID is expired second time.");
                        }
                        dismissCallForwardDialog();

                        showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, statusCode);
                    }
                } else if (apiText.contains("errors")) {

                    if (Constants.release == false) {
                        Log.d("OneComm", "Unknown errors.");
                    }
                    dismissCallForwardDialog();

                    showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, statusCode);
                } else if (apiText.contains("updateErrors")) {

                    if (Constants.release == false) {
                        Log.d("OneComm", "update errors.");
                    }
                    dismissCallForwardDialog();

                    showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, statusCode);
                } else {

                    if (Constants.release == false) {
                        Log.d("OneComm", "metaSwitchFindMeFollowMeAndRules post again success");
                    }

                    // Feature group "2" is the value metaswitchCallInAMeeting stores. When that
                    // group is set, or the target is meeting mode 2008, forwarding is rewritten;
                    // otherwise call forwarding is cancelled.
                    if (!dm.getFeatureGroup().equalsIgnoreCase("2") && pmMode != 2008) {
                        metaSwitchCancelCFA(pmMode);
                    } else {
                        metaSwitchSetCfaCfnaVm(pmMode, callForwardNumber);
                    }
                }
            }
        });
    }

    /**
     * Uses its own DataManipulate built from ctx instead of the field. The fixed number and stored
     * password are the login for a new session.
     */
    public void callApiGetMsSessionId(Context ctx, final boolean enable, final int pmMode, final String callForwardNumber) {

        DataManipulate dm = new DataManipulate(ctx);
        final String userName = dm.getFixedNumber();
        final String userPassword = dm.getMetaSwitchUserPw();

        PlatformAPI.metaSwitchGetSessionId(ctx, userName, userPassword, new ApiResultCallback() {

            @Override
            public void onFailResult(int errorCode, final String apiText) {

                if (Constants.release == false) {
                    Log.d("OneComm", "callApiGetMsSessionId fail");
                }
                dismissCallForwardDialog();

                showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, errorCode);
            }

            @Override
            public void onSuccessResult(int statusCode, final String apiText) {

                if (Constants.release == false) {
                    Log.d("OneComm", "callApiGetMsSessionId success, call api setMetaSwitchFindMeFollowMeAndRules again.");
                }
                setMetaSwitchFindMeFollowMeAndRules(false, enable, pmMode, callForwardNumber);
            }
        });
    }

    public void metaSwitchCancelCFA(final int pmMode) {

        PlatformAPI.metaSwitchCancelCFA(CallMgntPresenceMgntActivity.this, "POST", new ApiResultCallback() {

            @Override
            public void onFailResult(int errorCode, final String apiText) {

                if (Constants.release == false) {
                    Log.d("OneComm", "metaSwitchCancelCFA fail");
                }

                dismissCallForwardDialog();

                showAlertDialog(getString(R.string.meta_switch_set_cf_fail), 3, errorCode);
            }

            @Override
            public void onSuccessResult(int statusCode, final String apiText) {

                if (Constants.release == false) {
                    Log.d("OneComm", "metaSwitchCancelCFA success");
                }
                // No forwarding number goes with a cancel, so an empty string is passed on.
                metaSwitchPmResultHandle(pmMode, "");
            }
        });
    }

    public void metaSwitchSetCfaCfnaVm(final int pmMode, final String numberToUse) {

        String cfnaFlag;
        String cfnaDestination;

        // Worked values: meeting with an empty number gives flag "false" and destination "0".
        // Meeting with a number gives "true" and "24". Any other mode gives "false" and "24".
        if (pmMode == 2008) {

            // numberToUse is only dereferenced in meeting mode, where it must not be null.
            if (numberToUse.equals("")) {

                cfnaFlag = "false";
                cfnaDestination = "0";

            } else {

                cfnaFlag = "true";
                cfnaDestination = "24";
            }

        } else {

            cfnaFlag = "false";
            cfnaDestination = "24";
        }

        PlatformAPI.metaSwitchCfaCfnaVm(CallMgntPresenceMgntActivity.this, "POST", cfnaFlag, numberToUse, "false", "", cfnaDestination,
                new ApiResultCallback() {

                    @Override
                    public void onFailResult(int errorCode, final String apiText) {

                        if (Constants.release == false) {
                            Log.d("OneComm", "metaSwitchCfaCfnaVm fail");
                        }

                        dismissCallForwardDialog();

                        showAlertDialog(getString(R.string.meta_switch_set_cf_fail), 3, errorCode);
                    }

                    @Override
                    public void onSuccessResult(int statusCode, final String apiText) {

                        if (Constants.release == false) {
                            Log.d("OneComm", "metaSwitchCfaCfnaVm,Cfna,Vm success");
                        }
                        metaSwitchPmResultHandle(pmMode, numberToUse);
                    }
                });
    }

    /**
     * Mode codes as used here: 2007 Everywhere, 2008 Meeting, 2009 Foreign, 2010 Private. They map
     * to feature groups "1", "2", "3" and "4". Every mode except Foreign then sets business
     * category "3".
     */
    public void metaSwitchPmResultHandle(final int pmMode, final String numberToUse) {

        // if pmMode == Foreign
        if (pmMode == 2009) {

            PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, "3", null, new ApiResultCallback() {

                @Override
                public void onFailResult(int errorCode, final String apiText) {

                    dismissCallForwardDialog();

                    showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 7, errorCode);
                }

                @Override
                public void onSuccessResult(int statusCode, final String apiText) {

                    dm.setSelectedPresMgntMode("MODE_FOREIGN");
                    dm.setSimultaneousRingStatus(1);

                    if (!MobileSipService.getInstance().isConnected()) {

                        if (Constants.release == false) {
                            Log.d("OneComm", "doSipReg");
                        }
                        // SIP registration is skipped when the comm-save role is TRUE and the
                        // business traveler app is open. In that case the Foreign settings screen
                        // is opened instead.
                        if (!(dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && dm.getOpenBizTravelerApp() == true)) {

                            // A registration exception is swallowed, so the mode, notification and
                            // dialog steps still run.
                            try {
                                doSipReg();
                            } catch (Exception e) {
                                if (Constants.release == false) {
                                    Log.d("OneComm", "Error Occur ");
                                }
                            }
                        }
                    }

                    if (dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && dm.getOpenBizTravelerApp() == true) {
                        // Show Setting Activity
                        Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntForeignActivity.class);
                        startActivityForResult(intent, 4013);
                    }
                    generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_FOREIGN);

                    if (dm.getIsOneCommUser().equalsIgnoreCase("true")){

                        if (Constants.release == false) {
                            Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                        }
                    }

                    dismissCallForwardDialog();
                }
            });

        } else if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {

            if (Constants.release == false) {
                Log.d("OneComm", "doSipUnreg");
            }
            doSipUnreg(this);
        }

        // if pmMode == Everywhere
        if (pmMode == 2007) {

            PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, "1", null, new ApiResultCallback() {

                @Override
                public void onFailResult(int errorCode, final String apiText) {

                    dismissCallForwardDialog();

                    showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 8, errorCode);
                }

                @Override
                public void onSuccessResult(int statusCode, final String apiText) {

                    // Business category is set only after the feature group succeeds. If this
                    // second call fails, the feature group already sent stays changed.
                    PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, null, "3", new ApiResultCallback() {

                        @Override
                        public void onFailResult(int errorCode, final String apiText) {

                            dismissCallForwardDialog();

                            showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 7, errorCode);
                        }

                        @Override
                        public void onSuccessResult(int statusCode, final String apiText) {

                            dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
                            // A completed mode change clears a pending must-change-password flag.
                            if (dm.getIsAccountMustChangePassword().equals("TRUE")) {
                                dm.setIsAccountMustChangePassword("FALSE");
                            }
                            // Show Setting Activity
                            Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntEverywhereActivity.class);
                            // Each mode opens its settings screen with its own request code:
                            // Everywhere 4011, Meeting 4012, Foreign 4013, Private 4014.
                            startActivityForResult(intent, 4011);
                            generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_EVERYWHERE);

                            // set sim ring state
                            if (dm.getAllowSIMRing().equals("TRUE")) {
                                dm.setSimultaneousRingStatus(0);
                            } else {
                                dm.setSimultaneousRingStatus(1);
                            }
                            unregBroadcastReceiver();

                            if (dm.getIsOneCommUser().equalsIgnoreCase("true")){

                                if (Constants.release == false) {
                                    Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                                }
                            }
                            dismissCallForwardDialog();
                        }
                    });
                }
            });
        } else if (pmMode == 2008) {

            PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, "2", null, new ApiResultCallback() {

                @Override
                public void onFailResult(int errorCode, final String apiText) {

                    dismissCallForwardDialog();

                    showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 5, errorCode);
                }

                @Override
                public void onSuccessResult(int statusCode, final String apiText) {

                    PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, null, "3", new ApiResultCallback() {

                        @Override
                        public void onFailResult(int errorCode, final String apiText) {

                            dismissCallForwardDialog();

                            showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 4, errorCode);
                        }

                        @Override
                        public void onSuccessResult(int statusCode, final String apiText) {

                            // call In A Meeting
                            metaswitchCallInAMeeting(numberToUse);
                        }
                    });
                }
            });

        } else if (pmMode == 2010) {

            PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, "4", null, new ApiResultCallback() {

                @Override
                public void onFailResult(int errorCode, final String apiText) {

                    dismissCallForwardDialog();

                    showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 8, errorCode);
                }

                @Override
                public void onSuccessResult(int statusCode, final String apiText) {

                    PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, null, "3", new ApiResultCallback() {

                        @Override
                        public void onFailResult(int errorCode, final String apiText) {

                            dismissCallForwardDialog();

                            showAlertDialog(getString(R.string.meta_switch_set_fg_or_bizcategory_fail), 7, errorCode);
                        }

                        @Override
                        public void onSuccessResult(int statusCode, final String apiText) {

                            dm.setSelectedPresMgntMode("MODE_PRIVATE");
                            if (dm.getIsAccountMustChangePassword().equals("TRUE")) {
                                dm.setIsAccountMustChangePassword("FALSE");
                            }
                            // Show Setting Activity
                            Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntPrivateActivity.class);
                            startActivityForResult(intent, 4014);
                            generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_PRIVATE);
                            dm.setSimultaneousRingStatus(2);

                            if (dm.getIsOneCommUser().equalsIgnoreCase("true")){

                                if (Constants.release == false) {
                                    Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
                                }
                            }
                            unregBroadcastReceiver();

                            dismissCallForwardDialog();
                        }
                    });
                }
            });

        }
    }

    /**
     * Last step of the meeting chain. No network call follows, so the dialog is dismissed first.
     * An empty number means forwarding to voicemail.
     */
    public void metaswitchCallInAMeeting(final String numberToUse) {

        dismissCallForwardDialog();

        if (numberToUse.equals("")) {
            if (Constants.release == false) {
                Log.d("OneComm", "Call Forwarding to VM: Setting Meeting Status FALSE, MeetingNumber remains: " + dm.getLastUseMeetingNumber());
            }
            // On voicemail the stored meeting number is kept, so a later meeting change can reuse
            // it.
            dm.setMeetingStatus("FALSE");
            // save the VM setting
            dm.setLastSelectedMeetingSetting("VM");
            dm.setOneCommCallFwdCfnaVoicemail("true");
            // save the sim ring setting
            dm.setSimultaneousRingStatus(2);
        } else {
            if (Constants.release == false) {
                Log.d("OneComm", "Call Forwarding to " + numberToUse + ": Setting Meeting Status TRUE, MeetingNumber change: " + numberToUse);
            }
            dm.setMeetingStatus("TRUE");
            // save the meeting number
            dm.setLastUseMeetingNumber(numberToUse);
            // save the meeting setting
            dm.setLastSelectedMeetingSetting(numberToUse);
        }

        if (Constants.release == false) {
            Log.d("OneComm", "PresMgntMode setSelectedPresMgntMode: MODE_MEETING ");
        }
        // Stored locally so the next mode change takes the forwarding-rewrite branch in
        // getMetaSwitchFindMeFollowMeAndRules.
        dm.setFeatureGroup("2");
        dm.setSelectedPresMgntMode("MODE_MEETING");

        // Show Setting Activity
        Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntMeetingActivity.class);
        startActivityForResult(intent, 4012);
        generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_MEETING);

        // The receiver is kept only when simultaneous-ring status is 1. With a meeting number,
        // that status is whatever the previous mode left.
        if (dm.getSimultaneousRingStatus() != 1) {
            unregBroadcastReceiver();
        }

       if (dm.getIsOneCommUser().equalsIgnoreCase("true")){

            if (Constants.release == false) {
                Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
            }
       }
    }

}
