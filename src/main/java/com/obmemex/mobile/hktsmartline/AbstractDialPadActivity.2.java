package com.obmemex.mobile.hktsmartline;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.CallMethodSettingActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.linphone.InCallScreen;
import org.linphone.LinphoneService;
import org.linphone.NetworkCallBack;
import org.linphone.NetworkManager;

/**
 * Base dial pad screen. onResume chooses between the internet call keypad and the call-back keypad
 * from isUsingVOIP(), replays any pending resumeBundle action, and runs the network indicator
 * timer while VoIP is in use.
 */
public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener
{
    protected DataManipulate dataStorage = null;
    protected EditText      numberPadEdittext = null;

    private RelativeLayout internetCallHeaderBar;
    private CheckBox incomingCallStatusButton;
    private TextView incomingCallStatusText;

    public static String usingMobileNumber = "";
    private boolean needSetMobileNumber = false;

    private ProgressDialog mProgressDialog;

    private static boolean isActivityShowing;

    public boolean keepLoopingIndicator;
    public boolean isUpdateIndiThreadWorking;
    public Timer networkIndiTimer;
    public int networkIndiRefreshTime;
    private boolean inBackgroundState;

    private boolean isConnectionReceiverRegistered;

    public boolean leaveToMakeCall;
    public static boolean isOndemandInternetCall;
    public static boolean keep_dial_num;

    public static Bundle resumeBundle;

    private String curPMMode;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onResume()
    {
        super.onResume();
        if ( !Constants.release) Log.d("OneComm", "DialpadActivity onResume");

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;

        DataManipulate dm = new DataManipulate(AbstractDialPadActivity.this);

        if ( !Constants.release) Log.d("OneComm", "alreadySipReg: " + CallMgntPresenceMgntActivity.alreadySipReg);

        if ( !Constants.release) Log.d("OneComm", "getfeaturegroup: " + dm.getFeatureGroup());
        if ( !Constants.release) Log.d("OneComm", "dm.getOpenBizTravelerApp(): " + dm.getOpenBizTravelerApp());
        if ( !Constants.release) Log.d("OneComm", "dm.getCallMethodSelected(): " + dm.getCallMethodSelected());

        // Forcing the basic call method here, before any later checks, means the metaswitch
        // platform always starts from CALL_METHOD_BASIC.
        if("metaswitch".equals(dataStorage.getPlatform()))
        {
            dm.setCallMethodSelected("CALL_METHOD_BASIC");
        }

        // alreadySipReg is static and is set before any listener is registered. This block
        // therefore runs at most once while the flag stays true, however often the screen resumes.
        if (!CallMgntPresenceMgntActivity.alreadySipReg && dm.getFeatureGroup().equals("3") && !dm.getOpenBizTravelerApp())
        {
            CallMgntPresenceMgntActivity.alreadySipReg = true;
            CallMgntPresenceMgntActivity.changetooutoftown = true;
            if ( !Constants.release) Log.d("OneComm", "regBroadcastReceiver");
            // ConnectivityManager.registerNetworkCallback needs API 21. Older devices fall back to
            // the CONNECTIVITY_ACTION broadcast.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP )
            {
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                if(connectivityManager != null)
                {
                    AbstractIFMCInternetCallTabActivity.mNetworkCallBack = new NetworkCallBack(AbstractDialPadActivity.this);
                    // An empty builder gives the default request, so the callback follows the
                    // platform's default network capabilities.
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    connectivityManager.registerNetworkCallback(builder.build(), AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
                }

            }else{
                if (!CallMgntPresenceMgntActivity.alreadySipReg) {
                    AbstractIFMCInternetCallTabActivity.mBroadcastreceiver = new NetworkManager();
                    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    registerReceiver(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver, intentFilter);
                }
            }
        }

        isActivityShowing = true;

        if ( !Constants.release) Log.d("OneComm", "transferOn=      " + InCallScreen.transferOn);

        leaveToMakeCall = false;
        curPMMode = dataStorage.getSelectedPresMgntMode();

        // Any stored language other than "en" or "zh", including the missing-key value "default",
        // falls back to English.
        SharedPreferences prefs = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
        String language = prefs.getString("LANGUAGE", "default");

        if (language.equals("en"))
        {
            setApplicationLanguage("en");
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, null);
        } else if (language.equals("zh")) {
            setApplicationLanguage("zh");
            Locale locale = new Locale("zh");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, null);
        } else {
            setApplicationLanguage("en");
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        //show the status prompt
        if(SmartLineService.alertStatusPrompt != 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);
            if(SmartLineService.alertStatusPrompt == 1)
            {
                builder.setMessage(R.string.account_suspended);
            }else if(SmartLineService.alertStatusPrompt == 2)
            {
                builder.setMessage(R.string.account_tos);
            }else if(SmartLineService.alertStatusPrompt == 3)
            {
                builder.setMessage(R.string.account_iddstatus_not_active);
            }
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface iFace, int which)
                {
                    SmartLineService.alertStatusPrompt = 0;
                }
            });
            builder.create().show();
        }

        LinearLayout bizlaer = (LinearLayout) findViewById(R.id.dialpad_voip_by_biztraveler_layout);

        // This alert is shown on every resume while the role is TRUE, the biz traveler app is open
        // and the mode is MODE_FOREIGN. Tapping the row shows the same message again.
        if(dataStorage.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && dataStorage.getOpenBizTravelerApp() && dataStorage.getSelectedPresMgntMode().equals("MODE_FOREIGN"))
        {
            bizlaer.setVisibility(View.VISIBLE);
            bizlaer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle)
                            .setMessage(R.string.internet_call_using_biz_traveler)
                            .setPositiveButton(R.string.common_ok, null).create().show();
                }
            });
            // show the alert
            new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle)
            .setMessage(R.string.internet_call_using_biz_traveler)
            .setPositiveButton(R.string.common_ok, null).create().show();
        }else if(dataStorage.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && !dataStorage.getOpenBizTravelerApp() && dataStorage.getSelectedPresMgntMode().equals("MODE_FOREIGN") && dataStorage.getBizCategory().equals("1"))
        {
            // This dialog cannot be cancelled, so the only way out is OK. OK sends biz category
            // "3".
            AlertDialog.Builder builder = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);
            builder.setCancelable(false);
            builder.setMessage(R.string.internet_call_using_on_the_go);
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface iFace, int which)
                {
                    new updateBizCategoryAsyncTask().execute("3");
                }
            });
            builder.create().show();
        }else
        {
            bizlaer.setVisibility(View.GONE);
        }
        // A null mode means neither keypad applies. The user is sent to tab 3 and onResume returns
        // at once. That skips resumeBundle handling, the indicator timer and the inBackgroundState
        // reset below.
        if(isUsingVOIP() == null)
        {
            internetCallHeaderBar.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);
            builder.setCancelable(false);
            builder.setMessage(R.string.keypad_call_thru_enter_mobile_not_allow);
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface iFace, int which)
                {
                    dataStorage.setHomeTabPage("more");
                    IFMCInternetCallTabActivity.switchTab(3);
                }
            });
            builder.create().show();
            return;
        }else if(isUsingVOIP() != null && isUsingVOIP() && (!dataStorage.getHaveCommSaveRole().equalsIgnoreCase("TRUE") || !dataStorage.getOpenBizTravelerApp()))
        {
            if ( !Constants.release) Log.d("OneComm", "onResume isConnectionReceiverRegistered1: "+isConnectionReceiverRegistered);
            if ( !Constants.release) Log.d("OneComm", "onResume isOndemandInternetCall: "+isOndemandInternetCall);
            if ( !Constants.release) Log.d("OneComm", "onResume MobileSipService.getInstance().isConnected(): "+MobileSipService.getInstance().isConnected());

            if (!isConnectionReceiverRegistered)
            {
                registerConnectionReceiver();
            }

            // switch to internet call mode
            displayInternetCallKeypad();

            if(!isOndemandInternetCall && MobileSipService.getInstance().isConnected())
            {
                startShowPreCallIndicator();
            }

            if ( !Constants.release) Log.d("OneComm", "onResume CHANGE_TO_CONNECTING: "+NetworkManager.CHANGE_TO_CONNECTING);
            if ( !Constants.release) Log.d("OneComm", "onResume directedFromCallMethodSetting: "+CallMethodSettingActivity.directedFromCallMethodSetting);
            // Register SIP only when no on-demand call is in progress and no session is connected.
            if(!isOndemandInternetCall && !MobileSipService.getInstance().isConnected())
            {
                CallMethodSettingActivity.directedFromCallMethodSetting = false;
                if ( !Constants.release) Log.d("OneComm", "Doing sip registration");

                if (AppUtil.hasDataConnection(AbstractDialPadActivity.this))
                {
                    stopShowPreCallIndicator();
                    setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);

                    if ( !Constants.release) Log.d("OneComm", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 1");

                    // connect the VoIP unless it is already connected while in the background
                    if(!inBackgroundState || !MobileSipService.getInstance().isConnected() || (dataStorage.getCallMethodSelected().equals("CALL_METHOD_BASIC") && !MobileSipService.getInstance().isConnected()))
                    {

                        // isUnlimitedPlan has three outcomes. Null shows dialog 6 and ends
                        // onResume here. "true" blocks VoIP and shows the plan dialog. Any other
                        // value lifts an earlier block and starts the incoming connection.
                        String unlimitedPlan = CloudBucket.isUnlimitedPlan(AbstractDialPadActivity.this);
                        if (unlimitedPlan == null)
                        {
                            showDialog(6);
                            return;
                        }
                        else if(unlimitedPlan.equalsIgnoreCase("true"))
                        {
                            CloudBucket.notAllowVoIP = true;
                            AlertDialog dialog = CloudBucket.getDialog();
                            // Reuse a plan dialog that is already showing, so that repeated
                            // resumes do not stack copies.
                            if (dialog == null || !dialog.isShowing())
                            {
                                CloudBucket.setDialog(AbstractDialPadActivity.this);
                                CloudBucket.showDialog();
                            }
                        }
                        else
                        {
                            if (CloudBucket.notAllowVoIP)
                            {
                                CloudBucket.notAllowVoIP = false;

                                AlertDialog dialog = CloudBucket.getDialog();
                                if (dialog != null && dialog.isShowing())
                                {
                                    dialog.dismiss();
                                }
                            }

                            // Clear the connecting flag before the task starts, so the task begins
                            // from a known state.
                            NetworkManager.CHANGE_TO_CONNECTING = false;
                            new turnIncomingConnectionOnTask().execute();
                        }
                    }
                }
            }
        }else// use mobile number
        {
            if ( !Constants.release) Log.d("OneComm", "onResume isConnectionReceiverRegistered2: "+isConnectionReceiverRegistered);

            // In call-back mode the connection receiver is dropped. A live SIP session is closed
            // with auto start turned off, so it does not reconnect behind the call-back keypad.
            if (isConnectionReceiverRegistered)
            {
                unregisterConnectionReceiver();
            }

            displayCallBackKeypad();
            if( MobileSipService.getInstance().isConnected())
            {
                DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, false);
                MobileSipService.getInstance().close(AbstractDialPadActivity.this);
            }
        }

        // handle the action passed in resumeBundle, if any
        if(resumeBundle != null)
        {
            // resumeBundle is static and must carry an "action" string. It is consumed once and
            // set to null at the end of this block.
            String action = resumeBundle.getString("action");
            if ( !Constants.release) Log.d("OneComm", "DialPadActivity onResume action = " + action);

            if(action.equals("dial"))
            {
                if ( !Constants.release) Log.d("OneComm", "resumeBundle = dial");
                // Only the "dial" action strips separators. The internet_call number is placed and
                // dialled as given.
                String number = PhoneNumberUtils.stripSeparators(resumeBundle.getString("number"));
                numberPadEdittext.setText(number);
                afterTextChanged(numberPadEdittext.getText());
                numberPadEdittext.setSelection(numberPadEdittext.getText().length());
                numberPadEdittext.setCursorVisible(true);
                keep_dial_num = true;
            }
            else if(action.equals("internet_call"))
            {
                if ( !Constants.release) Log.d("OneComm", "resumeBundle = internet_call");
                if ( !Constants.release) Log.d("OneComm", "resume_bundle, internet_call, number = "+resumeBundle.getString("number"));
                numberPadEdittext.setText(resumeBundle.getString("number"));
                afterTextChanged(numberPadEdittext.getText());
                numberPadEdittext.setSelection(numberPadEdittext.getText().length());
                numberPadEdittext.setCursorVisible(true);

                //Make the call
                if(isIncomingConnectionActivated())
                {
                    MobileSipService.getInstance().call(resumeBundle.getString("number"), AbstractDialPadActivity.this, false);
                    numberPadEdittext.getText().clear();
                    afterTextChanged(numberPadEdittext.getText());
                }
                else if (AppUtil.hasDataConnection(AbstractDialPadActivity.this))
                {
                    // Connection status 2 is the case the log messages call 3G. Either 3G setting
                    // can block the call on it.
                    if (AppUtil.getDataConnectionStatus(AbstractDialPadActivity.this) == 2 && dataStorage.getAllow3GClient().equals("NO"))
                    {
                        AlertDialog.Builder adb = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);
                        adb.setMessage(getResources().getString(R.string.wifi_connction_required));
                        adb.setPositiveButton("OK", null);
                        adb.create().show();
                    }
                    else if((AppUtil.getDataConnectionStatus(AbstractDialPadActivity.this) == 2) && dataStorage.getAllow3GVoip().equals("FALSE"))
                    {
                        AlertDialog.Builder adb =new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);
                        adb.setMessage(getResources().getString(R.string.not_allow_3g_voip));
                        adb.setPositiveButton("OK", null);
                        adb.create().show();

                        incomingCallStatusButton.setChecked(false);
                        if (MobileSipService.getInstance().isConnected())
                        {
                            MobileSipService.getInstance().close(AbstractDialPadActivity.this);
                        }
                        // Returning here skips the rest of onResume.
                        return;
                    }else {
                        new onDemandInternetCallTask().execute();
                    }
                }else{

                    new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle)
                            .setMessage(getResources().getString(R.string.common_no_data_connection))
                            .setPositiveButton("OK", null).create().show();
                }
            }

            resumeBundle = null;
        }

        if(isUsingVOIP() != null && isUsingVOIP())
        {
            if(MobileSipService.getInstance().isConnected())
            {
                // Once connected, any connecting progress dialog is closed and dropped.
                if(mProgressDialog != null && mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }

            keepLoopingIndicator = true;
            // The null check keeps to one timer per activity. The first tick comes after 500 ms,
            // then one every networkIndiRefreshTime ms. Timer.schedule throws
            // IllegalArgumentException if that period is 0 or less.
            if(networkIndiTimer == null)
            {
                networkIndiTimer = new Timer();
                restoreNetworkIndiToDefault();
                networkIndiTimer.schedule(
                    new TimerTask()
                    {
                        @Override public void run()
                        {
                            // TimerTask runs on the Timer's own thread. The indicator touches
                            // views, so it is posted to the UI thread.
                            runOnUiThread(
                                new Runnable()
                                {
                                    @Override public void run()
                                    {
                                        refreshNetworkIndi();
                                    }
                                });

                        }
                    }, 500, networkIndiRefreshTime);

            }
        }

        // Prompt for a mobile number only when none is stored and one is not already being set.
        if(dataStorage.getCallThroughMobileNumber().equals("") && needSetMobileNumber == false)
        {
            if ( !Constants.release) Log.d("OneComm", "onResume, need to display enter mobile popup - number:" + dataStorage.getCallThroughMobileNumber() + " needSetMobileNumber" + needSetMobileNumber);
            displayEnterMobilePopup(usingMobileNumber);
        }

        // Returning to the foreground cancels any pending SIP unregister countdown.
        MobileSipService.cancelUnregSipCountDownTimer();

        if(!SetupActivity.needSwitchToSetup)
        {
            changeToBWAnywhere(this);
        }

        // Cleared last, so the connect check above still sees whether this resume follows onStop.
        inBackgroundState = false;
    }

    /**
     * Called on the UI thread for each timer tick. isUpdateIndiThreadWorking is set here and not
     * cleared in this method, so later ticks do nothing until it is cleared.
     */
    private void refreshNetworkIndi()
    {
        if (keepLoopingIndicator && !isUpdateIndiThreadWorking)
        {
            if (!Constants.release) Log.d("OneComm", "Check Quality at OnResume");

            isUpdateIndiThreadWorking = true;

            if ( !Constants.release) Log.d("OneComm", "Check Connection");
            if ( !AppUtil.hasDataConnection(AbstractDialPadActivity.this))
            {
                runOnUiThread(

                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            restoreNetworkIndiToDefault();
                        }
                    });

                if ( !Constants.release) Log.d("OneComm", "Not allow the check network quality - No Connection");
                // Without data the indicator resets, notification 1 is removed and the header
                // shows connecting in red before the pause.
                LinphoneService.cancelNotification(AbstractDialPadActivity.this, 1);
                incomingCallStatusText.setText(R.string.keypad_headerbar_status_text_connecting);
                incomingCallStatusText.setTextColor(Color.RED);
                checkNetworkQualityPauseTime();
            }
            else if(AppUtil.getDataConnectionStatus(AbstractDialPadActivity.this) == 2 && dataStorage.getAllow3GClient().equals("NO"))
            {
                runOnUiThread(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            restoreNetworkIndiToDefault();
                        }
                    });

                if ( !Constants.release) Log.d("OneComm", "Not allow the check network quality - 3G + allow3GClient FALSE");
                checkNetworkQualityPauseTime();
            }
            else
            {
                if ( !Constants.release) Log.d("OneComm", "Connection OKAY, start checkNetworkQuality");
                checkNetworkQuality();
            }
        }
    }

    @Override
    protected void onRestart()
    {
        if ( !Constants.release) Log.d("OneComm", "DialPadActivity onRestart");
        super.onRestart();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Read by onResume so that a session still connected in the background is not registered
        // again.
        inBackgroundState = true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if ( !Constants.release) Log.d("OneComm", "DialPadActivity onDestroy");
    }
}
