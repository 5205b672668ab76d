/*
 * Runs the dial pad screen of a tabbed calling app. Calls take one of two paths. A SIP call goes
 * through VOIPCheckStatusTask and then MobileSipService.call. A call-through goes through
 * checkStatusTask and CallThroughAsyncTask, which fetches an IMRN with post() and dials it through
 * the native dialer in makeNativeCall. Turning on incoming calls is a chain:
 * turnIncomingConnectionOnTask prepares credentials and starts an HTTPS login, the registration
 * broadcast caught by ConnectionChangeReceiver continues it, and turnIncomingBtnOnAfterLoginTask
 * finishes it. Much state is static and shared across screens, such as resumeBundle,
 * isOndemandInternetCall, isTurnOnContinue and CURRENT_DIAL_BUTTON, and onPause undoes what
 * onResume registers.
 */
package com.obmemex.mobile.hktsmartline;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obmemex.mobile.hktsmartline.activity.CallMethodSettingActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.FavoritesActivity;
import com.obmemex.mobile.hktsmartline.activity.GroupCommonPhoneBookActivity;
import com.obmemex.mobile.hktsmartline.activity.GuidancePage;
import com.obmemex.mobile.hktsmartline.activity.IDDContactActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.PersonalPhoneBookActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.api.ApiIntResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.api.UserProfileCallback;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.EchoClient;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistory;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactCallLogModifier;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.apache.http.HttpResponse;
import org.linphone.InCallScreen;
import org.linphone.LinphoneService;
import org.linphone.NetworkCallBack;
import org.linphone.NetworkManager;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Base dial pad screen. onResume chooses between the internet call keypad and the call-back keypad
 * from isUsingVOIP(), replays any pending resumeBundle action, and runs the network indicator
 * timer while VoIP is in use.
 *
 * This is shared dial pad behavior: the keypad, routing of the call buttons, contact permission
 * prompts, and SIP unregistration when the screen is paused.
 *
 * Base activity for the dial pad screen, handling number pad input,
 * call through requests and native calls.
 *
 * Base dial pad screen. It shows the call and account dialogs by id, checks account status against
 * the platform, and handles back navigation within the tab host.
 *
 * Runs a 5-second echo probe against one of two configured servers, then shows loss, elapsed time,
 * jitter and latency, and a GOOD/FAIR/BAD rating in the header status.
 */
@SuppressWarnings("deprecation")
public class AbstractDialPadActivity extends CustomActivity
        implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
    private Handler handler;


    /**
     * callButton routes through handleCall, which picks SIP or call-through from isUsingVOIP().
     * standardOfficeCallButton always goes through call-through via standardOfficeCall. Both are
     * protected, so subclasses can restyle them.
     */
    protected ImageButton callButton = null;
    protected ImageButton standardOfficeCallButton = null;
    private ImageButton guidanceInternetCallButton = null;

    private ImageButton contactButton = null;
    /**
     * In onCreate this button and the contact button get no listener and are made non-clickable
     * while InCallScreen.transferOn is set. During a transfer the only target is then the number
     * typed on the pad.
     */
    protected LinearLayout favoriteButton = null;

    private Resources mResources;

    /**
     * Background Drawable of number pad display
     */
    private Drawable numberPadBackground = null;

    /**
     * Background Drawable of number pad display for empty status
     */
    private Drawable numberPadEmptyBackground = null;

    /**
     * number pad layout to allow it display different background Drawable for empty/non-empty status
     */
    private RelativeLayout numberPadDisplay = null;

    /**
     * Edit text for getting phone number
     */
    protected EditText numberPadEdittext = null;
    /**
     * Progress dialog shared by checkStatusTask, VOIPCheckStatusTask, onDemandInternetCallTask and
     * turnIncomingConnectionOnTask. Each creator first checks that none is already showing. Each
     * dismiss site sets the field to null, so the next task builds a fresh dialog instead of
     * reusing a dismissed one.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Progress dialog used by ChangeToBWAnywhereAsyncTask through showChangeToBWAnywhereDialog and
     * dismissChangeToBWAnywhereDialog. It is kept apart from mProgressDialog, so the Anywhere
     * change and a call check can each show and dismiss their own dialog.
     */
    private ProgressDialog mChangeToBWAnywhere;

    /**
     * Call through progress dialog
     */
    private ProgressDialog mCallThroughDialog;

    /**
     * Storage for getting internal data
     */
    protected DataManipulate dataStorage = null;

    /**
     * When true, CallThroughAsyncTask uploads usingMobileNumber to the mobility service just
     * before it requests the IMRN. It also keeps onResume from opening the enter-mobile flow. Both
     * upload paths reset it to false before sending, so a failed upload is not retried on the next
     * call.
     */
    private boolean needSetMobileNumber = false;

    /**
     * Set to true before each checkStatusTask launch. Cleared when CallThroughAsyncTask reports
     * success and hands the IMRN to makeNativeCall.
     */
    private boolean isCallThruMakeCall = false;

    AlertDialog enterMobileAlert = null;

    // Account status
    /**
     * Account status codes run from 0 to 12; 0 to 5 are plain instance fields, while 6 to 12 are
     * final.
     *
     * Result codes of turnIncomingConnectionOnTask. The task also returns the raw values 6, 7,
     * 2001 and 2062, which onPostExecute handles separately.
     */
    private int ACCOUNT_NORMAL = 0;

    private int ACCOUNT_SUSPENDED = 1;

    private int ACCOUNT_TOS = 2;

    private int ACCOUNT_TERMINATED = 3;

    private int ACCOUNT_IDD_TIDD = 4;

    private int ACCOUNT_NOT_CHECK = 5;

    /**
     * Codes 6 and 7 are also returned as raw ints by callAPICheckAccountStatus, by the retrofit
     * variant and by every status task. These final values must stay 6 and 7, or the auth-failure
     * dialogs will not match those results.
     */
    private final int ACCOUNT_INVALID_DEVICE_PIN = 6;

    private final int ACCOUNT_INVALID_PASSWORD = 7;

    /**
     * Codes 8 to 12 match the IDD status strings in callAPICheckAccountStatus: "suspend" gives 8,
     * "tidd" 9, "suspend-tidd" 10, "inactive-tidd" 11 and "inactive" 12. CallThroughAsyncTask and
     * VOIPCheckStatusTask instead fold all three tidd forms into 8. Only 8 and 12 have dialogs in
     * onCreateDialog.
     */
    public final int ACCOUNT_IDDSTATUS_SUSPEND = 8;

    public final int ACCOUNT_IDDSTATUS_TIDD = 9;

    public final int ACCOUNT_IDDSTATUS_SUSPEND_TIDD = 10;

    public final int ACCOUNT_IDDSTATUS_INACTIVE_TIDD = 11;

    public final int ACCOUNT_IDDSTATUS_INACTIVE = 12;

    /**
     * The 2001 to 2062 values serve both as AsyncTask results and as showDialog ids. They must
     * stay apart from the account codes 0 to 13 and from 7001, which share the same onCreateDialog
     * switch.
     */
    private final int NO_INTERNET_CONNECTION = 2001;

    private final int CALL_THROUGH_SUCCESS = 2002;

    private final int CALL_THROUGH_FAIL = 2003;

    private final int CALL_THROUGH_NO_SIM = 2004;

    private final int CALL_THROUGH_EMPTY_TARGET = 2005;

    private final int CALL_THROUGH_NATIVE_INCALL = 2006;

    private final int CALL_THROUGH_CALL_BLOCK = 2007;

    private final int CALL_THROUGH_WHITE_LIST_BLOCK = 2008;

    private final int CALL_THROUGH_MOBILE_NOT_SET = 2009;

    private final int CALL_THROUGH_ROAMING_WARNING = 2010;

    /**
     * Shown by onClick when the target, after remove852, starts with "+" or "001" but not with
     * "001800" or "+800". Its OK button then routes the call exactly as handleCall would.
     */
    private final int CALL_THROUGH_WARN_IDD0060 = 2060;

    private final int CALL_THROUGH_WARN_2N_IDD_PREFIX = 2061;

    /**
     * Returned by turnIncomingConnectionOnTask when the data connection status is 2 and
     * getAllow3GVoip() is "FALSE". This check runs before the account status is looked at.
     */
    private final int VOIP_3G_NOT_ALLOWED = 2062;


    private final int MOBILE_NUMBER_NO_VALID = 2011;

    private final int MOBILE_NUMBER_SET_FAIL = 2012;

    private final int MOBILE_NUMBER_SET_SUCCESS = 2013;

    private final int NOT_ALLOW_CALL_THRU = 2014;

    private final int NEED_SETUP_NUMBER = 2015;

    private final int CALL_BACK_NUMBER_INVALID = 2016;

    private final int MOBILE_NUMBER_GET_FROM_SIMRING_FAIL = 2017;

    /**
     * Returned when an XSI request answers 401, when a helper returns "E401", or when runPut
     * returns 1105. onCreateDialog builds no AlertDialog for this id. It lets
     * HttpStatusCodeHandler show its own unauthorized alert.
     */
    private final int XSP_UNAUTHORIZED_FAIL = 2029;

    private final int MOBILE_NUMBER_NOT_HK_NUM = 2019;

    private final int MOBILE_NUMBER_BLOCKED = 2020;

    private final int DISABLE_SIM_RING_FAIL = 2021;

    private final int DISABLE_BROADWORK_MOBILITY_FAIL = 2023;

    private final int CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS = 2024;

    private final int ENABLE_BROADWORKS_ANYWHERE_FAIL = 2025;

    private final int UPDATE_BROADWORK_ANYWHERE_WHITELIST_FAIL = 2026;

    private final int DISABLE_BROADWORKS_ANYWHERE_FAIL = 2027;

    private final int SET_BW_ANYWHERE_FAIL = 2028;

    /**
     * Static marker. It is set to 1 when reconnectSIP throws after a failed business-category
     * update, and to 2 when the registration for an on-demand internet call fails.
     */
    public static int failToShow = 0;

    private final String REACH_ME_EVERYWHERE = "1";

    private final String IN_A_MEETING = "2";

    public final String OUT_OF_TOWN = "3";

    private final String PRIVATE_LIFE = "4";

    /**
     * Presence mode read from storage in each onResume. isUsingVOIP treats "MODE_FOREIGN" as VoIP,
     * and onPause skips the delayed SIP unregister in that mode. onPause calls equalsIgnoreCase on
     * this field, so it depends on onResume having filled it first.
     */
    private String curPMMode;

    private boolean useRoaming = false;

    private static DialPadActivity instance = null;

    /**
     * Mobile number waiting to be uploaded. Both upload paths put it into the mobility XML, store
     * it as the call-through number when runPut returns 1103, and then reset it to "". It is also
     * passed to displayEnterMobilePopup.
     */
    public static String usingMobileNumber = "";

    /**
     * Server text for a failed number upload. The fail dialogs use it only when it is longer than
     * 5 characters and otherwise fall back to a stock string. It is cleared to "" after each use,
     * so one message is never shown twice.
     */
    public static String callThruFailMessage = "";

    /**
     * refreshNetworkIndi starts a probe only while keepLoopingIndicator is true and
     * isUpdateIndiThreadWorking is false. The second flag is a busy marker: it is set before a
     * probe and cleared by the probe thread or by the 5-second pause thread. Timer ticks that
     * arrive during a probe or a pause therefore do nothing.
     */
    public boolean keepLoopingIndicator = false;
    public boolean isUpdateIndiThreadWorking = false;
    private TextView networkQualityText = null;
    private TextView networkQualityPercentage = null;
    private TextView networkQualitySummary = null;
    private TextView dialpadtitle = null;

    /**
     * The loops of both threads run while their field is non-null. Each starter interrupts and
     * nulls any earlier thread before it assigns and starts a new one.
     */
    private Thread checkNetQuaThread = null;
    private Thread checkNetQuaPauseTimeThread = null;
    /**
     * Created in onResume while VoIP is in use. It is cancelled in onPause, and also by
     * checkNetworkQuality when both echo hosts are "NA", which stops probing until the next
     * onResume creates a new timer.
     */
    public Timer networkIndiTimer = null;


    /**
     * Replaced by each probe. The UI runnables read its validPacket, retryTime, elapsedTime,
     * sendTimeArr and receiveTimeArr fields while the worker loop is still running.
     */
    private EchoClient echoClient = null;

    /**
     * Used as the period argument of Timer.schedule, which is in milliseconds, so a tick fires
     * every 30 ms after the first 500 ms delay. Most ticks return at once because a probe or pause
     * holds the busy flag.
     */
    public int networkIndiRefreshTime = 30;

    /**
     * True while the turn-on chain is in progress. ConnectionChangeReceiver then reacts to
     * registration success by starting turnIncomingBtnOnAfterLoginTask, or the direct finishing
     * method for the other platform, instead of only re-checking the status box.
     */
    public static boolean isTurnOnContinue;


    private static boolean alreadyStarted = false;

    /**
     * Set in onStop and cleared as the last step of onResume. In between, onResume's connect
     * decision reads it.
     */
    private boolean inBackgroundState = false;
    /**
     * Tell VOIPCheckStatusTask.onPostExecute which call to place: checkStatusBtnAOnCall gives
     * call(..., false) and checkStatusBtnAOnVideoCall gives call(..., true). Each flag is cleared
     * after its call. handleInternetCall raises the voice flag.
     */
    private boolean checkStatusBtnAOnCall = false;
    private boolean checkStatusBtnAOnVideoCall = false;


    SharedPreferences sp;
    SharedPreferences.Editor editor;

    public static Timer timer = null;
    public static Timer timer2 = null;

    /**
     * Echo id passed to each EchoClient. It is incremented before each probe and wraps to 0 when
     * it reaches 10, so it cycles 0 to 9. Starting at -1 makes the first probe use 0.
     */
    public static int validEchoId = -1;

    /**
     * Set true in onResume and false in onPause. Several tasks create or dismiss mProgressDialog
     * only while it is true, so a task that finishes while the screen is hidden leaves the dialog
     * alone.
     */
    private static boolean isActivityShowing = false;

    /**
     * Keeps connectionChangeReceiver from being registered twice. It also guards
     * unregisterReceiver, which would fail for a receiver that is not registered.
     */
    private boolean isConnectionReceiverRegistered = false;

    /**
     * String results of the business-category and profile tasks, compared with equals in their
     * onPostExecute. CONNECT_SERVER_FAIL is also tested by turnIncomingBtnOnAfterLoginTask.
     */
    private String CONNECT_SERVER_FAIL = "CONNECT_SERVER_FAIL";
    private String SET_BIZ_CAT_FAIL = "SET_BIZ_CAT_FAIL";
    private String SET_BIZ_CAT_SUCCESS = "SET_BIZ_CAT_SUCCESS";
    private String SET_PROFILE_FAIL = "SET_PROFILE_FAIL";
    private String SET_PROFILE_SUCCESS = "SET_PROFILE_SUCCESS";

    /**
     * Values for CURRENT_DIAL_BUTTON. displayInternetCallKeypad writes 1 and displayCallBackKeypad
     * writes 2, as plain literals, so these constants must keep those numbers.
     */
    public static final int CALLBACK_BUTTON = 2;
    public static final int INTERNET_CALL_BUTTON = 1;
    public static final int IDD_BUTTON = 3;


    private RelativeLayout callBackHeaderBar = null;
    private RelativeLayout internetCallHeaderBar = null;
    private CheckBox incomingCallStatusButton = null;

    /**
     * Text showing the incoming call status
     */
    private TextView incomingCallStatusText = null;
    private TextView internetCallBackButton = null;
    private ConnectionChangeReceiver connectionChangeReceiver = null;

    /**
     * Number saved by handleInternetCall just before it starts VOIPCheckStatusTask. The task
     * copies it in doInBackground and validates it.
     */
    private String tempTargetNumForCheckStatus = null;

    public static CallMgntPresenceMgntActivity callmgn;

    /**
     * Static keypad mode, written by the two display methods. Its default is the internet-call
     * value until onResume picks a mode.
     */
    public static int CURRENT_DIAL_BUTTON = INTERNET_CALL_BUTTON;


    /**
     * Holds the boolean returned by MobileSipService.call after a checked SIP call. It is reset in
     * each onResume. While it is true, onPause does not start the SIP unregister countdown, so
     * leaving for the call screen keeps the registration.
     */
    public boolean leaveToMakeCall = false;

    /**
     * In seconds. onPause multiplies it by 1000 for the countdown, so 30 gives a 30000 ms timer
     * that ticks every 1000 ms.
     */
    private int AUTO_SIP_UNREG_COUNT_DOWN_TIME = 30;

    private static final String tel112 = "112";
    private static final String tel999 = "999";
    private static final String telSimulate = "444";
    /**
     * Shared by the call and contact buttons. The first press with contacts denied shows the short
     * message and clears this flag. Later presses show the longer text, whose OK opens this app's
     * system settings page. Whichever button is pressed first uses up the short form for both.
     */
    private boolean contactPermissionRequest = true;

    private static final int NOTIFICATION_REGISTRATION_STATUS = 1;

    /**
     * Helps Dialog message
     */
    public DialogInterface.OnClickListener helpButtonListener;

    /**
     * Set whenever a number is put on the pad from a contact pick, a country-code pick, a "dial"
     * resume action or inputcallnum.
     */
    public static boolean keep_dial_num = false;

    /**
     * Target saved into the history row when the native call launched with request 1003 returns.
     * It is set back to null after the row is written.
     */
    public static String outgoing_target;
    private static final int NOT_ALLOW_UNLIMITED_PLAN = 7001;
    /**
     * Set by onDemandInternetCallTask before it logs in. The registration broadcasts then either
     * place the pending call or show a failure, and clear it. While it is true, onResume does not
     * start a normal SIP registration.
     */
    public static boolean isOndemandInternetCall = false;
    public static boolean isOnDemandInternetCallIndicator = false;
    public static String transferNumber = "";



    public static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Throws instead of returning null, so a caller that skips isInstanciated() fails at once
     * rather than later.
     */
    public static final DialPadActivity instance() {
        if (instance != null) {
            return instance;
        }
        throw new RuntimeException("DialPadActivity not instantiated yet");
    }

    public static boolean isActivityShowing() {
        return isActivityShowing;
    }

    public static boolean isIncallMode = false;
    public static boolean isFinishFirstSetting = false;


    /**
     * One-shot request read by onResume. Action "dial" fills the pad. Action "internet_call" fills
     * the pad and calls, or logs in first. onResume clears it after handling. The early returns,
     * for no usable mode, for a null plan answer, or for the 3G refusal inside the handling, leave
     * it set for the next resume.
     */
    public static Bundle resumeBundle = null;

    public AbstractDialPadActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // sp and editor point at the same private preferences file that holds LANGUAGE. The
        // language block below opens that file again under a local name.
        sp = this.getSharedPreferences("com.obmemex.mobile.onecomm", Activity.MODE_PRIVATE);
        editor = sp.edit();

        // restore the saved language setting
        SharedPreferences prefs = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
        // A stored "en" or "zh" is applied through setApplicationLanguage and then to the base
        // context's configuration. Any other value, including the "default" fallback, is treated
        // as "en" and written back, so after onCreate the key always holds one of the two codes.
        String checkLanguage = prefs.getString("LANGUAGE", "default");
        if (checkLanguage.equals("en")) {
            setApplicationLanguage("en");
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, null);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LANGUAGE", "en");
            editor.commit();
        } else if (checkLanguage.equals("zh")) {
            setApplicationLanguage("zh");
            Locale locale = new Locale("zh");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, null);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LANGUAGE", "zh");
            editor.apply();
        } else {
            setApplicationLanguage("en");
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, null);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LANGUAGE", "en");
            editor.apply();
        }

        this.getWindow().setFormat(PixelFormat.RGBA_8888);


        setContentView(R.layout.smartline_dialpad);

        // dataStorage reads the stored account and setting values. Most routing decisions in this
        // class read it rather than fields, so the values can change between calls.
        dataStorage = new DataManipulate(this);

        mResources = getResources();

        callButton = (ImageButton) findViewById(R.id.dial_btn_call);
        callButton.setOnClickListener(this);

        standardOfficeCallButton = (ImageButton) findViewById(R.id.dial_btn_standard_office_call);
        standardOfficeCallButton.setOnClickListener(this);

        // During call transfer the contact and favorite buttons are disabled
        if (!InCallScreen.transferOn) {
            contactButton = (ImageButton) findViewById(R.id.dial_btn_contact_list);
            contactButton.setOnClickListener(this);

            favoriteButton = (LinearLayout) findViewById(R.id.dial_btn_favorites);
            favoriteButton.setOnClickListener(this);
        }else{
            // In transfer mode both buttons are found but get no listener and are made
            // non-clickable, so presses do nothing for the life of this activity instance.
            contactButton = (ImageButton) findViewById(R.id.dial_btn_contact_list);
            contactButton.setClickable(false);

            favoriteButton = (LinearLayout) findViewById(R.id.dial_btn_favorites);
            favoriteButton.setClickable(false);
        }


        // Both drawables are loaded once here. afterTextChanged swaps them on numberPadDisplay
        // whenever the pad changes between empty and filled.
        numberPadBackground = mResources.getDrawable(R.drawable.dial_btn_textfield_active);
        numberPadEmptyBackground = mResources.getDrawable(R.drawable.dialpad_btn_textfield);
        numberPadDisplay = (RelativeLayout) findViewById(R.id.number_pad_display);
        numberPadEdittext = (EditText) findViewById(R.id.number_pad_edittext);
        // TYPE_NULL keeps the soft keyboard from opening. Digits reach the field only through
        // keyPressed, which injects KeyEvents, and through setText calls.
        numberPadEdittext.setInputType(InputType.TYPE_NULL);

        internetCallHeaderBar = (RelativeLayout) findViewById(R.id.internet_call_header);
        callBackHeaderBar = (RelativeLayout) findViewById(R.id.call_back_header);
        incomingCallStatusText = (TextView) findViewById(R.id.dial_internet_call_status);
        incomingCallStatusButton = (CheckBox) findViewById(R.id.dial_internet_call_status_button);
        // The checkbox stays hidden, but the registration tasks and the receiver still set its
        // checked, enabled and clickable state.
        incomingCallStatusButton.setVisibility(View.GONE);
        guidanceInternetCallButton = (ImageButton) findViewById(R.id.internet_call_guidance);
        guidanceInternetCallButton.setOnClickListener(this);
        findViewById(R.id.dial_btn_country_code).setOnClickListener(this);
        networkQualityText = (TextView) findViewById(R.id.dial_internet_call_network_status_text);
        networkQualityPercentage = (TextView) findViewById(R.id.dial_internet_call_network_status_percentage);
        networkQualitySummary = (TextView) findViewById(R.id.dial_internet_call_network_status_summary);
        internetCallBackButton = (TextView) findViewById(R.id.dial_internet_call_back_btn);
        internetCallBackButton.setOnClickListener(this);


        dialpadtitle = (TextView) findViewById(R.id.dialpad_title);
        dialpadtitle.setText(getString(R.string.dialpad_keypad_status_title));


        setupKeypad();


        // help dialog opens the help document
        helpButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Closes any progress dialog before the help document opens. This listener is the
                // Help button of the unknown-problem alerts shown by checkStatusTask and
                // VOIPCheckStatusTask.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                MoreActivity.OpenPDFAsyncTask openPdfAsyncTask = new MoreActivity.OpenPDFAsyncTask(AbstractDialPadActivity.this);
                openPdfAsyncTask.execute();
            }
        };
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onResume()
    {
        super.onResume();
        if ( !Constants.release) Log.d("OneComm", "DialpadActivity onResume");

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;

        // A second DataManipulate over this activity. Both it and dataStorage are read below; the
        // call method is written through this one.
        DataManipulate dm = new DataManipulate(AbstractDialPadActivity.this);

        if ( !Constants.release) Log.d("OneComm", "alreadySipReg: " + CallMgntPresenceMgntActivity.alreadySipReg);

        if ( !Constants.release) Log.d("OneComm", "getfeaturegroup: " + dm.getFeatureGroup());
        if ( !Constants.release) Log.d("OneComm", "dm.getOpenBizTravelerApp(): " + dm.getOpenBizTravelerApp());
        if ( !Constants.release) Log.d("OneComm", "dm.getCallMethodSelected(): " + dm.getCallMethodSelected());

        // Whenever the platform string matches, the call method is forced to "CALL_METHOD_BASIC"
        // on each resume, before any mode decision below.
        if("metaswitch".equals(dataStorage.getPlatform()))
        {
            dm.setCallMethodSelected("CALL_METHOD_BASIC");
        }

        // Network monitoring is registered once per cycle for feature group "3" without the
        // traveler app. alreadySipReg blocks repeats, and onPause clears it when it unregisters.
        // From API 21 a NetworkCallback is registered; older releases register a
        // CONNECTIVITY_ACTION receiver, only when none exists yet.
        if (!CallMgntPresenceMgntActivity.alreadySipReg && dm.getFeatureGroup().equals("3") && !dm.getOpenBizTravelerApp())
        {
            CallMgntPresenceMgntActivity.alreadySipReg = true;
            CallMgntPresenceMgntActivity.changetooutoftown = true;
            if ( !Constants.release) Log.d("OneComm", "regBroadcastReceiver");
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP )
            {
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                if(connectivityManager != null)
                {
                    // The callback is kept in a static field on the tab activity, so onPause here
                    // can pass the same instance to unregisterNetworkCallback.
                    AbstractIFMCInternetCallTabActivity.mNetworkCallBack = new NetworkCallBack(AbstractDialPadActivity.this);
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    connectivityManager.registerNetworkCallback(builder.build(), AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
                }

            }else{
                if (AbstractIFMCInternetCallTabActivity.mBroadcastreceiver == null) {
                    AbstractIFMCInternetCallTabActivity.mBroadcastreceiver = new NetworkManager();
                    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    registerReceiver(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver, intentFilter);
                }
            }
        }

        isActivityShowing = true;

        if ( !Constants.release) Log.d("OneComm", "transferOn=      " + InCallScreen.transferOn);

        // Reset on every resume, so a later pause can start the unregister countdown again after
        // the user returns from a call.
        leaveToMakeCall = false;
        // Must be read before isUsingVOIP() below, which depends on it for the foreign-mode check.
        curPMMode = dataStorage.getSelectedPresMgntMode();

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

        // Traveler banner. It is shown with a one-time alert when the comm-save role is "TRUE",
        // the traveler app is open and the mode is foreign. Tapping the banner shows the alert
        // again.
        LinearLayout bizlaer = (LinearLayout) findViewById(R.id.dialpad_voip_by_biztraveler_layout);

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
            // Role set, traveler app closed, foreign mode and business category "1": a
            // non-cancelable alert's OK runs updateBizCategoryAsyncTask with "3". The banner's
            // visibility is left unchanged in this branch.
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
        // A null mode means neither keypad applies. The user is sent to the "more" tab (4) and onResume returns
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
                    IFMCInternetCallTabActivity.switchTab(4);
                }
            });
            builder.create().show();
            return;
        }else if(isUsingVOIP() != null && isUsingVOIP() && (!dataStorage.getHaveCommSaveRole().equalsIgnoreCase("TRUE") || !dataStorage.getOpenBizTravelerApp()))
        {
            // This VoIP branch runs when isUsingVOIP is true and the user lacks either the
            // comm-save role or the traveler app. With both, control goes to the call-back branch
            // below even in VoIP mode.
            if ( !Constants.release) Log.d("OneComm", "onResume isConnectionReceiverRegistered1: "+isConnectionReceiverRegistered);
            if ( !Constants.release) Log.d("OneComm", "onResume isOndemandInternetCall: "+isOndemandInternetCall);
            if ( !Constants.release) Log.d("OneComm", "onResume MobileSipService.getInstance().isConnected(): "+MobileSipService.getInstance().isConnected());

            // The receiver listens for the login and registration broadcasts that keep the header
            // text and the status box in step.
            if (!isConnectionReceiverRegistered)
            {
                registerConnectionReceiver();
            }

            // switch to internet call mode
            displayInternetCallKeypad();

            // When already connected, only the indicator flag is raised. Registration is started
            // only when SIP is not connected and no on-demand call is pending.
            if(!isOndemandInternetCall && MobileSipService.getInstance().isConnected())
            {
                startShowPreCallIndicator();
            }

            if ( !Constants.release) Log.d("OneComm", "onResume CHANGE_TO_CONNECTING: "+NetworkManager.CHANGE_TO_CONNECTING);
            if ( !Constants.release) Log.d("OneComm", "onResume directedFromCallMethodSetting: "+CallMethodSettingActivity.directedFromCallMethodSetting);
            if(!isOndemandInternetCall && !MobileSipService.getInstance().isConnected())
            {
                CallMethodSettingActivity.directedFromCallMethodSetting = false;
                if ( !Constants.release) Log.d("OneComm", "Doing sip registration");

                // Registration is attempted only with a data connection. Without one nothing is
                // started here, and the indicator ticks later show connecting.
                if (AppUtil.hasDataConnection(AbstractDialPadActivity.this))
                {
                    stopShowPreCallIndicator();
                    setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);

                    if ( !Constants.release) Log.d("OneComm", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 1");

                    // connect the VoIP unless it is already connected while in the background
                    if(!inBackgroundState || !MobileSipService.getInstance().isConnected() || (dataStorage.getCallMethodSelected().equals("CALL_METHOD_BASIC") && !MobileSipService.getInstance().isConnected()))
                    {

                        // isUnlimitedPlan returning null is treated as an invalid device PIN: the
                        // dialog logs the user out and onResume returns. "true" blocks VoIP and
                        // shows the shared plan dialog unless it is already showing. Any other
                        // value clears an earlier block, closes that dialog and starts the
                        // credential task.
                        String unlimitedPlan = CloudBucket.isUnlimitedPlan(AbstractDialPadActivity.this);
                        if (unlimitedPlan == null)
                        {
                            showDialog(ACCOUNT_INVALID_DEVICE_PIN);
                            return;
                        }
                        else if(unlimitedPlan.equalsIgnoreCase("true"))
                        {
                            CloudBucket.notAllowVoIP = true;
                            AlertDialog dialog = CloudBucket.getDialog();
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

                            // Cleared before the credential task, so ConnectionChangeReceiver does
                            // not skip a later registration-failure broadcast, which it ignores
                            // while this flag is true.
                            NetworkManager.CHANGE_TO_CONNECTING = false;
                            new turnIncomingConnectionOnTask().execute();
                        }
                    }
                }
            }
        }else// use mobile number
        {
            if ( !Constants.release) Log.d("OneComm", "onResume isConnectionReceiverRegistered2: "+isConnectionReceiverRegistered);

            // Call-back mode does not listen for registration broadcasts. Any live SIP session is
            // closed with auto start turned off, so it does not reconnect by itself.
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
            String action = resumeBundle.getString("action");
            if ( !Constants.release) Log.d("OneComm", "DialPadActivity onResume action = " + action);

            if(action.equals("dial"))
            {
                if ( !Constants.release) Log.d("OneComm", "resumeBundle = dial");
                // Separators are stripped only for "dial". For "internet_call" the number goes to
                // the pad and to call() unchanged.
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
                    // Already registered: the call is placed straight away and the pad is cleared.
                    MobileSipService.getInstance().call(resumeBundle.getString("number"), AbstractDialPadActivity.this, false);
                    numberPadEdittext.getText().clear();
                    afterTextChanged(numberPadEdittext.getText());
                }
                else if (AppUtil.hasDataConnection(AbstractDialPadActivity.this))
                {
                    // Data status 2 is refused in two cases: when 3G clients are "NO", and when 3G
                    // VoIP is "FALSE". The second case also unchecks the status box, closes SIP
                    // and returns before resumeBundle is cleared, so the same request runs again
                    // on the next resume.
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
                        return;
                    }else {
                        // Otherwise the app logs in on demand. When registration succeeds,
                        // ConnectionChangeReceiver calls makeInternetCall with the number still on
                        // the pad.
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

        // In VoIP mode a leftover progress dialog is closed once connected, and an indicator timer
        // is started if none is running. Its first tick comes after 500 ms.
        if(isUsingVOIP() != null && isUsingVOIP())
        {
            if(MobileSipService.getInstance().isConnected())
            {
                if(mProgressDialog != null && mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }

            keepLoopingIndicator = true;
            if(networkIndiTimer == null)
            {
                networkIndiTimer = new Timer();
                // Resets the header texts before the first tick, so results from an earlier visit
                // are not shown.
                restoreNetworkIndiToDefault();
                networkIndiTimer.schedule(
                    new TimerTask()
                    {
                        @Override public void run()
                        {
                            runOnUiThread(
                                new Runnable()
                                {
                                    @Override public void run()
                                    {
                                        // Timer threads may not touch views, so each tick is
                                        // posted to the UI thread. refreshNetworkIndi then decides
                                        // whether to start a probe thread.
                                        refreshNetworkIndi();
                                    }
                                });

                        }
                    }, 500, networkIndiRefreshTime);

            }
        }

        // An empty call-through number calls displayEnterMobilePopup. When call-through is
        // allowed, that sets SetupActivity.needSwitchToSetup and moves to the "more" tab.
        if(dataStorage.getCallThroughMobileNumber().equals("") && needSetMobileNumber == false)
        {
            if ( !Constants.release) Log.d("OneComm", "onResume, need to display enter mobile popup - number:" + dataStorage.getCallThroughMobileNumber() + " needSetMobileNumber" + needSetMobileNumber);
            displayEnterMobilePopup(usingMobileNumber);
        }

        // Coming back cancels any unregister countdown that the last onPause started.
        MobileSipService.cancelUnregSipCountDownTimer();

        // Skips the Anywhere change while a switch to setup is pending, for example right after
        // displayEnterMobilePopup set that flag a few lines above.
        if(!SetupActivity.needSwitchToSetup)
        {
            changeToBWAnywhere(this);
        }

        // Cleared last, after the connect decision above has read the value that onStop left.
        inBackgroundState = false;
    }

    /**
     * Gate for each timer tick. With no data, or with status 2 while 3G clients are "NO", the
     * header is reset and a 5-second pause thread holds the busy flag; otherwise a probe starts.
     * The busy flag is set first, so two probes never overlap.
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
                // Called from the timer's UI runnable, so runOnUiThread runs this at once on the
                // same thread.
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
                // Without data, registration notification 1 is cancelled and the header shows
                // connecting in red.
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

        // Read by the next onResume when it decides whether SIP must reconnect.
        inBackgroundState = true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if ( !Constants.release) Log.d("OneComm", "DialPadActivity onDestroy");
    }

    /**
     * Undoes onResume: removes the connection receiver and the indicator timer. Outside foreign
     * mode it starts a delayed SIP unregister and removes the network monitor.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(isConnectionReceiverRegistered) {
            if (!Constants.release) Log.d("OneComm", "onPause isConnectionReceiverRegistered run unregisterReceiver");
            unregisterConnectionReceiver();
        }
        if(networkIndiTimer != null) {
            if (!Constants.release) Log.d("OneComm", "refreshNetworkIndi cancel");
            networkIndiTimer.purge();
            networkIndiTimer.cancel();
            networkIndiTimer = null;
        }

        if(!Constants.release) Log.d("OneComm","curPMMode: " + curPMMode);

        if(!Constants.release) Log.d("OneComm","MobileSipService.getInstance().isConnected: " + MobileSipService.getInstance().isConnected());
        if(!Constants.release) Log.d("OneComm","MobileSipService.getInstance() CHANGE_TO_CONNECTING: " + (NetworkManager.CHANGE_TO_CONNECTING));
        // Runs only outside foreign mode and only when SIP is connected or reconnecting. The
        // countdown and monitor removal are skipped while leaving to make a call or when
        // simultaneous ring status is 1.
        if (!curPMMode.equalsIgnoreCase("MODE_FOREIGN")
                && (MobileSipService.getInstance().isConnected() || (NetworkManager.CHANGE_TO_CONNECTING))) {
            if (!Constants.release) Log.d("OneComm", "Dialpad auto sip unreg start");
            if (!Constants.release)
                Log.d("OneComm", "Dialpad auto sip unreg start instance==null: " + (instance == null));

            if (!leaveToMakeCall && !(dataStorage.getSimultaneousRingStatus() == 1)) {
                // 30 s countdown with 1 s ticks. onResume cancels it if the user comes back within
                // that time. Clearing alreadySipReg lets the next onResume register monitoring
                // again.
                MobileSipService.startUnregSipCountDownTimer(this, AUTO_SIP_UNREG_COUNT_DOWN_TIME * 1000, 1000L);

                if (!Constants.release) Log.d("OneComm", "unregBroadcastReceiver");
                CallMgntPresenceMgntActivity.alreadySipReg = false;
                if (Build.VERSION.SDK_INT >= 21) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null && (AbstractIFMCInternetCallTabActivity.mNetworkCallBack != null)) {
                        connectivityManager.unregisterNetworkCallback(AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
                        AbstractIFMCInternetCallTabActivity.mNetworkCallBack = null;
                    }
                } else if (AbstractIFMCInternetCallTabActivity.mBroadcastreceiver != null) {
                    unregisterReceiver(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver);
                    AbstractIFMCInternetCallTabActivity.mBroadcastreceiver = null;
                }
            }
        }
        super.onPause();

        isActivityShowing = false;
    }

    /**
     * Three-way answer: true for VoIP, false for call-back, null when neither applies. Foreign
     * mode always gives true. Otherwise the call-through and softphone flags decide, and when both
     * are "TRUE" the call method does. Example: call-through "FALSE" with softphone "TRUE" gives
     * true; both "FALSE", or any other values, give null. Callers check for null before unboxing.
     */
    private Boolean isUsingVOIP() {
        if(!Constants.release) Log.d("OneComm", "Dialpad isUsingVOIP curPMMode: "+ curPMMode);
        if (curPMMode != null && curPMMode.equalsIgnoreCase("MODE_FOREIGN")) {
            return true;
        }

        String allowCallThru = dataStorage.getAllowCallThrough();
        String haveSoftphone = dataStorage.getSoftphone();

        if(!Constants.release) Log.d("OneComm", "Dialpad isUsingVOIP allowCallThru: "+allowCallThru);
        if(!Constants.release) Log.d("OneComm", "Dialpad isUsingVOIP haveSoftphone: "+haveSoftphone);

        if ("TRUE".equals(allowCallThru) && "TRUE".equals(haveSoftphone)){
            String callMethod = dataStorage.getCallMethodSelected();
            if (callMethod != null && callMethod.equals("CALL_METHOD_BASIC")) {
                return true;
            } else {
                return false;
            }
        } else if ("FALSE".equals(allowCallThru) && "TRUE".equals(haveSoftphone)) {
            return true;
        } else if ("TRUE".equals(allowCallThru) && "FALSE".equals(haveSoftphone)) {
            return false;
        } else if ("FALSE".equals(allowCallThru) && "FALSE".equals(haveSoftphone)) {
            return null;
        }
        return null;
    }

    /**
     * Zero's long press enters "+" and delete's long press clears the pad. Both are handled in
     * onLongClick; short presses go to onClick.
     */
    public void setupKeypad() {
        findViewById(R.id.ifmc_one).setOnClickListener(this);
        findViewById(R.id.ifmc_two).setOnClickListener(this);
        findViewById(R.id.ifmc_three).setOnClickListener(this);
        findViewById(R.id.ifmc_four).setOnClickListener(this);
        findViewById(R.id.ifmc_five).setOnClickListener(this);
        findViewById(R.id.ifmc_six).setOnClickListener(this);
        findViewById(R.id.ifmc_seven).setOnClickListener(this);
        findViewById(R.id.ifmc_eight).setOnClickListener(this);
        findViewById(R.id.ifmc_nine).setOnClickListener(this);
        findViewById(R.id.ifmc_zero).setOnClickListener(this);
        findViewById(R.id.ifmc_zero).setOnLongClickListener(this);
        findViewById(R.id.ifmc_star).setOnClickListener(this);
        findViewById(R.id.ifmc_pound).setOnClickListener(this);
        findViewById(R.id.ifmc_delete2).setOnLongClickListener(this);
        findViewById(R.id.ifmc_delete2).setOnClickListener(this);
    }

    /**
     * Digit and symbol keys go through keyPressed. The call button checks, in order, contact
     * permission, transfer mode, empty pad, emergency number and prefix rules before it routes the
     * call.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ifmc_delete2:
                if(!Constants.release) Log.d("OneComm","delete pressed");
                keyPressed(KeyEvent.KEYCODE_DEL);
                break;
            case R.id.ifmc_one:
                if(!Constants.release) Log.d("OneComm","one pressed");
                keyPressed(KeyEvent.KEYCODE_1);
                break;
            case R.id.ifmc_two:
                if(!Constants.release) Log.d("OneComm","two pressed");
                keyPressed(KeyEvent.KEYCODE_2);
                break;
            case R.id.ifmc_three:
                if(!Constants.release) Log.d("OneComm","three pressed");
                keyPressed(KeyEvent.KEYCODE_3);
                break;
            case R.id.ifmc_four:
                if(!Constants.release) Log.d("OneComm","four pressed");
                keyPressed(KeyEvent.KEYCODE_4);
                break;
            case R.id.ifmc_five:
                if(!Constants.release) Log.d("OneComm","five pressed");
                keyPressed(KeyEvent.KEYCODE_5);
                break;
            case R.id.ifmc_six:
                if(!Constants.release) Log.d("OneComm","six pressed");
                keyPressed(KeyEvent.KEYCODE_6);
                break;
            case R.id.ifmc_seven:
                if(!Constants.release) Log.d("OneComm","seven pressed");
                keyPressed(KeyEvent.KEYCODE_7);
                break;
            case R.id.ifmc_eight:
                if(!Constants.release) Log.d("OneComm","eight pressed");
                keyPressed(KeyEvent.KEYCODE_8);
                break;
            case R.id.ifmc_nine:
                if(!Constants.release) Log.d("OneComm","nine pressed");
                keyPressed(KeyEvent.KEYCODE_9);
                break;
            case R.id.ifmc_zero:
                if(!Constants.release) Log.d("OneComm","zero pressed");
                keyPressed(KeyEvent.KEYCODE_0);
                break;
            case R.id.ifmc_star:
                if(!Constants.release) Log.d("OneComm","star pressed");
                keyPressed(KeyEvent.KEYCODE_STAR);
                break;
            case R.id.ifmc_pound:
                if(!Constants.release) Log.d("OneComm","pound pressed");
                keyPressed(KeyEvent.KEYCODE_POUND);
                break;
            case R.id.dial_internet_call_back_btn:
                // Leaving the add-call dial returns to the in-call screen when Linphone has a call
                // in progress; otherwise the tab activity is started again.
                IFMCInternetCallTabActivity.showAddCallDial = false;
                if(LinphoneService.isready() && (LinphoneService.instance().getLinphoneCore().isIncall() || LinphoneService.instance().getLinphoneCore().getCallsNb() > 0)){
                    MobileSipService.getInstance().openIncallScreen(this);
                } else {

                    Intent intent = new Intent(this, IFMCInternetCallTabActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.dial_btn_call:
                if(!Constants.release) Log.d("OneComm","call pressed");
                // A call requires READ_CONTACTS. Without it the press only shows a message and
                // returns; no call is attempted.
                if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED){
                    if (contactPermissionRequest){
                        new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle).setMessage("To enable the call , permission to access your contacts is required.").setNeutralButton("OK",null).show();
                        contactPermissionRequest = false;
                    }else{
                        new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle).setMessage("To enable the call , permission to access your contacts is required.\n \nTo allow this app to access your contacts, please go to Phone Settings->Privacy->Contacts  and update the setting.").setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).show();
                    }
                    return;
                }
                // In transfer mode the pad supplies the transfer target instead of placing a call.
                // Older versions pass it in InCallScreen's static field, newer ones in the result
                // intent, and both clear transferOn and finish.
                if (InCallScreen.transferOn && InCallScreen.lowVersion) {
                    InCallScreen.transferOn = false;
                    InCallScreen.transferNumber = numberPadEdittext.getText().toString().trim();
                    finish();
                } else if (InCallScreen.transferOn && !InCallScreen.lowVersion) {
                    InCallScreen.transferOn = false;
                    Intent data = getIntent();
                    data.putExtra("transferNumber", numberPadEdittext.getText().toString().trim());
                    if (!Constants.release) Log.d("OneComm", "numberPadEdittext value:     " + numberPadEdittext.getText().toString().trim());
                    setResult(RESULT_OK, data);
                    if (!Constants.release) Log.d("OneComm", "DialPad RESULT_OK VALUE=" + RESULT_OK);
                    finish();
                } else {
                    String targetNumber = numberPadEdittext.getText().toString().trim();
                    // An empty pad recalls the last outgoing number instead of calling, so a
                    // second press dials it.
                    if (targetNumber == null || (targetNumber != null && targetNumber.trim().length() == 0)) {
                        if(!Constants.release) Log.d("OneComm", "Native Call - target number is empty");
                        showLastCall();
                        break;
                    }

                    // Emergency matches skip every routing rule below and go to the confirmation
                    // prompt, which dials natively.
                    String eNumber = isEmergencyNumber(targetNumber);
                    if(eNumber != null && !eNumber.equals("")) {
                        if(!Constants.release) Log.d("OneComm", "EMERGENCY NUMBER - "+ eNumber);
                        showEmergencyCallPrompt(eNumber);
                        break;
                    }

                    // After remove852, numbers starting "001800" or "+800", and numbers with
                    // neither "+" nor "001", route at once. Other "+" or "001" numbers first show
                    // the warning dialog. Example: "+4420" shows the warning; "+80012" and
                    // "23456789" route directly.
                    String remove852 = CallNumberProcess.remove852(targetNumber);
                    if(remove852.startsWith("001800")||remove852.startsWith("+800")){
                        handleCall(remove852);
                    }else if(!remove852.startsWith("+")&&!remove852.startsWith("001")){
                        handleCall(remove852);
                    }else{
                        showDialog(CALL_THROUGH_WARN_IDD0060);
                    }
                }
                break;


            case R.id.dial_btn_standard_office_call:
                if(!Constants.release) Log.d("OneComm","standard office call pressed");

                // From API 23, denied READ_CONTACTS shows a message whose OK requests write
                // contacts, read contacts and call phone with code 1000, and the office call stops
                // here.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    List<String> deniedList = new ArrayList<>();
                    if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED){
                        String message =  getResources().getString(R.string.no_read_contacts_permission);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle);
                        builder.setMessage(message);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(AbstractDialPadActivity.this, 1000, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }
                }

                String targetNumber = numberPadEdittext.getText().toString().trim();
                if (targetNumber == null || (targetNumber != null && targetNumber.trim().length() == 0)) {
                    if(!Constants.release) Log.d("OneComm", "Native Call - target number is empty");
                    showLastCall();
                    break;
                }

                String eNumber = isEmergencyNumber(targetNumber);
                if(eNumber != null && !eNumber.equals("")) {
                    if(!Constants.release) Log.d("OneComm", "EMERGENCY NUMBER - "+ eNumber);
                    showEmergencyCallPrompt(eNumber);
                    break;
                }

                String remove852 = CallNumberProcess.remove852(targetNumber);
                // Office calls skip the prefix warning that the call button applies and always go
                // through call-through.
                standardOfficeCall(remove852);

                break;

            case R.id.dial_btn_favorites:
                IDDContactActivity.IDDContactMode = "favorites";
                buttonFavorites();
                break;

            case R.id.dial_btn_contact_list:
                IDDContactActivity.IDDContactMode = "contactlist";
                if(!Constants.release) Log.d("OneComm", "contacts pressed");
                // With contacts granted, OneComm users and the matching platform get the four-way
                // phonebook chooser; others get the plain contact list. All reply through request
                // 1001.
                int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
                if (permissionResult == PackageManager.PERMISSION_GRANTED){
                    if(dataStorage.getIsOneCommUser().equals("TRUE") || "metaswitch".equals(dataStorage.getPlatform())) {
                        buttonPhonebook();
                    } else {
                        Intent intent = new Intent(this, ContactActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                }
                if (permissionResult == PackageManager.PERMISSION_DENIED){
                    if (contactPermissionRequest){
                        new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle).setMessage("To enable contact list shortcut and enhanced call record info, permission to access your contacts is required.").setNeutralButton("OK",null).show();
                        contactPermissionRequest = false;
                    }else{
                        new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle).setMessage("To enable contact list shortcut and enhanced call record info, permission to access your contacts is required.\n \nTo allow this app to access your contacts, please go to Phone Settings->Privacy->Contacts and update the setting.").setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).show();
                    }
                }
                break;
            case R.id.internet_call_guidance:
                // NO_HISTORY removes the guidance page from the back stack once the user leaves
                // it.
                Intent guidance = new Intent(this, GuidancePage.class);
                guidance.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(guidance);
                break;
            case R.id.dial_btn_country_code:
                // The picked prefix comes back in onActivityResult (1002).
                startActivityForResult(new Intent(this, CountryCodeActivity.class), 1002);
                break;

            default:
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked, which is the first permission still missing when the
        // request was built. On grant the directory screen opens; the office call is not resumed.
        if(requestCode == 1000){
            if(grantResults.length > 0){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(this,IDDContactActivity.class);
                    startActivity(intent);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * VoIP mode checks the account and places a SIP call. Otherwise checkStatusTask checks the
     * account and then starts CallThroughAsyncTask. Both paths read the number from the pad again
     * rather than using the argument.
     */
    protected void handleCall(String targetNumber){
        if( isUsingVOIP() != null && isUsingVOIP()){
            handleInternetCall(false);
        } else {
            isCallThruMakeCall = true;
            new checkStatusTask().execute();
        }
    }
    // An office call goes through call-through whatever the chosen call method.
    protected void standardOfficeCall(String targetNumber){
        if(!Constants.release) Log.d("OneComm", "standard office pressed");
        // As in handleCall, the call-through task reads the pad text once the status check
        // succeeds.
        isCallThruMakeCall = true;
        new checkStatusTask().execute();
    }
    /**
     * Injects a synthetic ACTION_DOWN, so the EditText handles insertion, deletion and the cursor
     * as for a hardware key, then refreshes the background.
     */
    private void keyPressed(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        numberPadEdittext.onKeyDown(keyCode, event);
        afterTextChanged(numberPadEdittext.getText());
    }

    /**
     * The chosen item is matched by its label text rather than its index. All four target screens
     * return the number through request 1001.
     */
    protected void buttonPhonebook() {
        if(!Constants.release)  Log.d("OneComm", "Phonebook pressed");
        final String[] PhoneBookType = new String[]{getString(R.string.personal_phonebook),getString(R.string.corporate_phonebook),getString(R.string.group_common_phonebook), getString(R.string.personal_phonebook2)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.phonebook_dialog_title));

        builder.setItems(PhoneBookType, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getString(R.string.personal_phonebook).equals(PhoneBookType[which])) {
                    Intent intent = new Intent(AbstractDialPadActivity.this, ContactActivity.class);
                    startActivityForResult(intent, 1001);
                } else if (getString(R.string.corporate_phonebook).equals(PhoneBookType[which])) {
                    Intent intent = new Intent(AbstractDialPadActivity.this, IDDContactActivity.class);
                    startActivityForResult(intent, 1001);
                } else if (getString(R.string.group_common_phonebook).equals(PhoneBookType[which])) {
                    Intent intent = new Intent(AbstractDialPadActivity.this, GroupCommonPhoneBookActivity.class);
                    startActivityForResult(intent, 1001);
                } else if (getString(R.string.personal_phonebook2).equals(PhoneBookType[which])) {
                    Intent intent = new Intent(AbstractDialPadActivity.this, PersonalPhoneBookActivity.class);
                    startActivityForResult(intent, 1001);
                }
            }
        });
        builder.show();
    }

    /**
     * Favorites return their number through request 1001, like the contact screens.
     */
    protected void buttonFavorites() {
        if(!Constants.release)  Log.d("OneComm", "favorites pressed");
        Intent intent = new Intent(this, FavoritesActivity.class);
        startActivityForResult(intent, 1001);
    }




    /**
     * Returns true for every view, so the long press is consumed and no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        switch(v.getId()) {
            case R.id.ifmc_delete2:
                if(!Constants.release) Log.d("OneComm","delete long pressed");
                numberPadEdittext.getText().clear();
                afterTextChanged(numberPadEdittext.getText());
                break;
            case R.id.ifmc_zero:
                if(!Constants.release) Log.d("OneComm","plus pressed");
                keyPressed(KeyEvent.KEYCODE_PLUS);
                break;
            default:
                break;
        }
        return true;
    }

	
	/**
	 * When call-through is allowed, this marks setup as needed and switches the parent's tab host
	 * to "more"; otherwise it does nothing. The cast requires this activity to be hosted in a
	 * TabActivity.
	 */
	void displayEnterMobilePopup(String msg) {
        /*
         * Switch to the setup tab when call through is allowed
         */
	    if ("TRUE".equalsIgnoreCase(dataStorage.getAllowCallThrough())) {
	        SetupActivity.needSwitchToSetup = true;
	        ((TabActivity) getParent()).getTabHost().setCurrentTabByTag("more");
	    }
    }
    
	/**
	 * Not registered as a TextWatcher. Callers call it after each change to swap the display
	 * background between the filled and empty drawables, and an empty pad keeps its cursor
	 * visible.
	 */
	public void afterTextChanged(Editable s) {
		if (numberPadEdittext.length() != 0) {
			numberPadDisplay.setBackgroundDrawable(this.numberPadBackground);
			
		} else {
			numberPadEdittext.setCursorVisible(true);
			numberPadDisplay.setBackgroundDrawable(this.numberPadEmptyBackground);
		}	
	}
	
	/**
	 * OK places a native call, passing the number as both arguments. makeNativeCall then skips
	 * contact logging, because isEmergencyNumber matches it.
	 */
	private void showEmergencyCallPrompt(final String saftyNum) {
	    AlertDialog dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
	    .setMessage(getString(R.string.keypad_call_thru_emergency_call))
	    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            makeNativeCall(saftyNum, saftyNum);
	            saftyNum.equals("999");
	        }
	    })
	    .create();
	    dialog.show();
	}
	
	/**
	 * The message is formatted with the blocked prefix. OK only closes the dialog.
	 */
	private void show2NIDDPrefixBlockPrompt(String prefix){
	    AlertDialog dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
        .setMessage(getString(R.string.keypad_call_thru_warn_2n_iddprefix, prefix))
        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() { 
         @Override
         public void onClick(DialogInterface dialog, int which) {
        	 
         }
        })
        .create();
	    dialog.show();
	}
	 
	/**
	 * show the call through CallthroughDialog
	 */
	@SuppressWarnings("deprecation")
	private void showCallThroughDialog(){
			// Reused while it is visible, so a task started during another does not stack a second
			// dialog. dismissCallThroughDialog sets the field to null.
			if(mCallThroughDialog == null ||
					(mCallThroughDialog != null && !mCallThroughDialog.isShowing())){
				mCallThroughDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
				mCallThroughDialog.setProgressStyle(3);
				mCallThroughDialog.setTitle(this.getString(R.string.call_mgnt_fixed_line_load_title));
				mCallThroughDialog.setMessage(this.getString(R.string.call_mgnt_fixed_line_load_updating));
				mCallThroughDialog.setCancelable(false);
				mCallThroughDialog.show();

			}
	}
	
	/**
	 * dismiss the call through dialog
	 */
	private void dismissCallThroughDialog(){
		if(mCallThroughDialog != null && mCallThroughDialog.isShowing()){
			mCallThroughDialog.dismiss();
			mCallThroughDialog = null;
		}
	}
	  
	/**
	 * The network connection process. It's implementation perform HTTP POST request.
	 * 
	 * @param requestUrl  the server url that accept and handle post request
	 * @param params parameters attached to the POST request
	 * @param data storage providing the encoded authorization
	 * @param calledNumber number calling for
	 * @param callingNumber number making the call
	 * @param context context of the caller
	 * @return the IMRN returned by the server, or null if none was returned
	 * @throws IOException thrown by input/output operation
	 */
	public static String post(String requestUrl,  // Target server
            Map<String, String> params,	// Parameters attach to the post request
            DataManipulate data,
            String calledNumber, String callingNumber,
            Context context
            ) throws IOException {
	    // Both numbers go into the query string as given. The params map is also sent as the
	    // request body. The result is the text of the first imrn element, or null.
	    URL url;
	    String imrn = null;
	    try {
	        // Generate the http request url with callingPartyAddress and calledPartyAddress variable
	        url = new URL(requestUrl + "?callingPartyAddress="+callingNumber+"&calledPartyAddress="+calledNumber);
	        if (!Constants.release) Log.d("OneComm", "Call URL: " + url);
        } catch (MalformedURLException e) {
        	// A malformed URL becomes IllegalArgumentException. CallThroughAsyncTask catches it
        	// with its general Exception clause and returns 2003.
        	throw new IllegalArgumentException("invalid url: " + requestUrl);
        }

	    // Add parameters to the HTTP request body
	    StringBuilder bodyBuilder = new StringBuilder();
	    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
	    // constructs the POST body using the parameters
	    while (iterator.hasNext()) {
    		Map.Entry<String, String> param = iterator.next();
    		// Joins the entries as key=value pairs separated by '&', in the map's iteration order.
    		// Example: {a=1, b=2} gives "a=1&b=2", with no trailing '&'.
    		bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
    		if (iterator.hasNext()) {
    			bodyBuilder.append('&');
    		}
	    }
	    // The stored pre-encoded credential is sent as Basic authorization without further
	    // encoding.
	    String authProp = data.getEncodedAuthXSP();
	    String body = bodyBuilder.toString();
	    context.getSharedPreferences("com.obmemex.mobile.onecomm", 0);

	      HttpURLConnection conn = null;
	      try {
	    	    conn = (HttpURLConnection) url.openConnection();
	    	    conn.setRequestProperty ("Authorization", "Basic " + authProp);
	    	    conn.setRequestMethod("POST");
	    	    conn.setRequestProperty( "Content-Language", "en-US");  
	    	    conn.setUseCaches (false);
	    	    conn.setDoOutput(true);
	    	    conn.setDoInput(true);
		        //Send request
		        DataOutputStream wr = new DataOutputStream (conn.getOutputStream());
		        wr.writeBytes (body);
		        wr.flush();
		        wr.close();
		        if (!Constants.release) Log.d("OneComm", "To URl: "
		                + body
		                + "    return code: " + conn.getResponseCode()
		                + conn.getResponseMessage());
		        // Only 200 and 201 are parsed. Any other status throws an IOException, and the
		        // catch below turns it into a null result, so callers see every failure as null.
		        int status = conn.getResponseCode();
		          if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) { 
		          	InputStream response = conn.getInputStream();
		          	
		          	DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		          	Document doc = docBuilder.parse(response);
		          	
		          	doc.getDocumentElement().normalize();
		          	NodeList xmlNodeList = doc.getElementsByTagName("imrn");
		          	// A response without an imrn element makes item(0) null. The resulting
		          	// exception also lands in the catch, which returns null.
		          	imrn = xmlNodeList.item(0).getTextContent();
		          	if (!Constants.release) Log.d("OneComm", "XML IMRN: " + imrn);
		          	// An empty IMRN string is turned into null, so callers need only one check.
		          	if (!(imrn == null || imrn.equals(""))) { // Call through
		          		
		          	} else {
		          		// No IMRN returned
		          		imrn = null;
		          	}
		          } else {
		        	   throw new IOException("Post failed with error code " + status);
		          }
	      } catch (Exception ex){
	    	  ex.printStackTrace();
	    	  imrn = null;
	      } finally {
	        // The connection is disconnected whether the request succeeded or failed.
	        if (conn != null){ 
	        	conn.disconnect(); 
	        }
	      }

		return imrn;
	}

	/**
	 * Fills the pad with the stored last outgoing number and puts the cursor at its end. Used when
	 * a call is requested on an empty pad or the check reports an empty target.
	 */
	private void showLastCall() {
		String lastOutgoingNumber = dataStorage.getLastOutgoingNumber();
		this.numberPadEdittext.setText(lastOutgoingNumber);
		afterTextChanged(this.numberPadEdittext.getText());
		this.numberPadEdittext
		.setSelection(this.numberPadEdittext.getText().length());
	}
	
	/**
	 * Save call data to call logs and perform native telephony call to indicate number
	 * 
	 * @param number	Number to call
	 * @param smartlineNumber	Number actually dialled
	 */
	public void makeNativeCall(String number, String smartlineNumber) {
	    // Non-emergency numbers are first recorded against a contact entry for smartlineNumber. A
	    // failure there is only logged and the call goes ahead.
	    if (isEmergencyNumber(number) == null) {
	        // Save the call detail in call logs and contact list
	        ContactCallLogModifier cclm = new ContactCallLogModifier(AbstractDialPadActivity.this, smartlineNumber);
            if (!cclm.setContactForSmartLine()) {
                if (!Constants.release) Log.d("OneComm", "addContact Fail");
            }

	    }
		
        // ACTION_CALL dials without a confirmation screen and needs CALL_PHONE. The dialled number
        // is smartlineNumber, which for call-through is the IMRN rather than the typed target.
        String uri = "tel:" + smartlineNumber; 
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri)); 
        startActivity(intent);
		// Save the phone number in memory for later can query 
		dataStorage.setLastOutgoingCallBySL(number, smartlineNumber);

		// Clear the input number pad 
		numberPadEdittext.setText("");
	    afterTextChanged(numberPadEdittext.getText());

	}
	
	/**
	 * Check if the number is emergency phone number. 
	 * 
	 * @param number	Number to be check
	 * @return			The emergency number if number is the real "999" or "444" call. Otherwise, null.
	 */
	public static String isEmergencyNumber(String number) {
		// Matches only after remove852, so any form that remove852 reduces to "999" or "444" also
		// counts. Every other number returns null.
		String ret = null, ret2 = null;
		ret = CallNumberProcess.remove852(number);
		
		// 999 and 444 skip call through and are dialled natively
		if (ret.equals("999") || ret.equals("444")) {
			ret2 = ret;
			if (!Constants.release) Log.d("OneComm", "SKIP CALL THRU, MAKE NATIVE CALL DIRECTLY");
		}
		
		return ret2;
	}
	
	/**
	 * Appends num to the pad after removing separators. When the pad already holds digits, one
	 * leading "0" is dropped but "00" is kept. Example: pad "852" with num "021" gives "85221";
	 * with num "0012" it gives "8520012".
	 */
	public void inputcallnum(String num){
		num = PhoneNumberUtils.stripSeparators(num);
		String number = this.numberPadEdittext.getText().toString();
		if(number.length() > 0 && num.startsWith("0") && !num.startsWith("00")){
			num = num.substring(1);
		}
		this.numberPadEdittext.setText(number + num);
		afterTextChanged(this.numberPadEdittext.getText());
		this.numberPadEdittext.setSelection(this.numberPadEdittext.getText().length());
		keep_dial_num = true;
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Request 1003 is handled whatever the result code. The newest outgoing call-log row is
	    // copied into the app's history together with outgoing_target, which is then cleared.
	    if (requestCode == 1003) {
	    	if (!Constants.release) Log.d("OneComm", "returned from local call");
	    	ContentResolver cr = getContentResolver();
	        Cursor cursor = cr.query(
					CallLog.Calls.CONTENT_URI,
					new String[] {
							CallLog.Calls.NUMBER,
							CallLog.Calls.DATE,
							CallLog.Calls.DURATION},
					CallLog.Calls.TYPE + " = 2",
					null,
					CallLog.Calls.DATE + " DESC LIMIT 1"); // only need last out going call
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				CallHistoryUtil db = new CallHistoryUtil(this);
				db.open();
				// The projection is number, date, duration, so getString(2) passes the duration
				// and getString(1) the date.
				db.createCallHistory(1003, cursor.getString(2), cursor.getString(1), false, "", outgoing_target);
				db.close();
				outgoing_target = null;
			}
			if (cursor != null) cursor.close();
	    	
	    }
	 // The remaining requests are handled only with RESULT_OK, so a cancelled pick leaves the pad
	 // as it was.
	 if (resultCode == RESULT_OK) {
	  switch (requestCode) {
	  // Get number from Contact List
	  case 1001 :
	   // 1001: a picked contact number replaces the whole pad, with separators removed.
	   if (data != null) {
	    if (data.hasExtra("CONTACT_RESULT_NUMBER") && data.getStringExtra("CONTACT_RESULT_NUMBER") != null) {
	    	String tmpNum = data.getStringExtra("CONTACT_RESULT_NUMBER");
	    	tmpNum = PhoneNumberUtils.stripSeparators(tmpNum);
	    	if(!numberPadEdittext.getText().toString().equals("")){
	    		numberPadEdittext.setText("");
	    	}
	    		numberPadEdittext.setText(tmpNum);
	    		afterTextChanged(numberPadEdittext.getText());
				numberPadEdittext.setSelection(numberPadEdittext.getText().length());
	    		keep_dial_num = true;
	   	 }
	   }
	   break;
	  // Get prefix from country code list
	  case 1002 :
		  // 1002: the picked prefix replaces the first country code the number already starts
		  // with, and is put in front. Example: if the array holds "+44", pad "+4420" with prefix
		  // "+1" becomes "+120".
		  Bundle extras = data.getExtras(); 
		  String code = null;
		  if(extras != null)
			  code = extras.getString("prefix");
		  
		  if(code != null){
			  String number = this.numberPadEdittext.getText().toString();
			  // The array order decides which code is removed: the first listed code that starts
			  // the number, not the longest. The backslash escapes the code's first character in
			  // the replaceFirst pattern.
			  String[] cc_codes = CountryCodeHandler.getInstance(this).getCountryCodeArray();
				// remove the first matching country code from the number
				dada:
				if(cc_codes != null && cc_codes.length > 0){
					for(int i = 0; i < cc_codes.length; i++){
						if(number.startsWith(cc_codes[i])){
							number = number.replaceFirst("\\" + cc_codes[i], "");
							break dada;
						}
					}
				}
			  this.numberPadEdittext.setText(code + number);
			  afterTextChanged(this.numberPadEdittext.getText());
		  	this.numberPadEdittext.setSelection(this.numberPadEdittext.getText().length());
		  }
		  keep_dial_num = true;
		  break;
	  }
	 }
	}
    
	/**
     * Set the incoming call status text and its color
     * 
     * @param text 	Status text to display
     * @param color	Text color
     */
    public void setIncomingCallStatusText1(String text, int color) {
        this.incomingCallStatusText.setText(text);
        incomingCallStatusText.setTextColor(color);
    }
	
    /**
     * True when every character is a digit or '+', wherever the '+' is, and also for an empty
     * string. Character.isDigit also accepts digits from other scripts.
     */
    public static boolean checkDestinationIsNumber(String destination) {
    	char[] dest = destination.toCharArray();
    	for (int i = 0; i < dest.length; i++) {
    		if (!Character.isDigit(dest[i]) && !String.valueOf(dest[i]).equals("+")) {
    			return false;
    		}
    	}
    	return true;
    }

	/**
	 * display suitable dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs: Android caches each dialog by id after its first showDialog, so a
		// message built here, such as the set-fail text, keeps its first value on later calls.
		// showDialogCallThruSetFail builds a new dialog each time.
		AlertDialog alertDialog = null;
		switch (id) {

		case NO_INTERNET_CONNECTION:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_no_connection)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		case CALL_THROUGH_FAIL:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_fail)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		case CALL_THROUGH_NO_SIM:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_no_sim)
					.setPositiveButton(R.string.common_ok, null).create();

			break;

		case CALL_THROUGH_NATIVE_INCALL:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_native_incall)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		case CALL_THROUGH_CALL_BLOCK:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_blocking_message)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		case CALL_THROUGH_WHITE_LIST_BLOCK:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.idd_prefix_blocking_countrycode_message)
					.setPositiveButton(R.string.common_ok, null).create();
			break;

		case CALL_THROUGH_ROAMING_WARNING:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_roaming_warning)
					.setPositiveButton(R.string.common_continue,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Continue after the roaming warning routes like handleCall,
									// and on the call-through path it also sets useRoaming.
									isCallThruMakeCall = true;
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

		// OK runs displayEnterMobilePopup with the pending number, which can move to the setup
		// tab.
		case MOBILE_NUMBER_NO_VALID:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_enter_mobile_error)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									displayEnterMobilePopup(usingMobileNumber);
								}
							}).create();
			break;

		case MOBILE_NUMBER_SET_FAIL:
			if (!Constants.release)
				Log.d("OneComm", "callThruFailMessage: " + callThruFailMessage);
			String newMsg = "";
			// Server text is used only when longer than 5 characters. It is cleared after the
			// dialog is built, so a cached dialog keeps the old text.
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
			callThruFailMessage = ""; // Reset after use
			break;

		// Confirms a successful number upload. OK only closes it.
		case MOBILE_NUMBER_SET_SUCCESS:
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

		case NOT_ALLOW_CALL_THRU:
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

		case NEED_SETUP_NUMBER:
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
									// Go marks setup as needed and jumps to the "more" tab, the
									// same steps as displayEnterMobilePopup.
									SetupActivity.needSwitchToSetup = true;
									((TabActivity) getParent())
											.getTabHost()
											.setCurrentTabByTag("more");
								}
							}).create();
			break;

		case CALL_BACK_NUMBER_INVALID:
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

		case ACCOUNT_INVALID_DEVICE_PIN:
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
									// Both auth-failure dialogs log out through AppUtil with a
									// reason tag, then open the login screen and finish this one.
									AppUtil.AccountAuthenIncorrectLogout(
											AbstractDialPadActivity.this,
											dataStorage, "AUTH_FAIL_DEVICE_PIN");
									forceLogOut();
								}
							}).create();
			break;

		case ACCOUNT_INVALID_PASSWORD:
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

		// Non-cancelable. Both status tasks return this code when a mapped "0060" target meets a
		// tidd IDD status.
		case ACCOUNT_IDDSTATUS_SUSPEND:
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

		// Shown when a mapped "0060" target meets IDD status "inactive".
		case ACCOUNT_IDDSTATUS_INACTIVE:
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

		// 7001 is the unlimited-plan refusal that handleInternetCall raises when isUnlimitedPlan
		// returns "true".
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

		case XSP_UNAUTHORIZED_FAIL:
			if (!Constants.release)
				Log.d("OneComm",
						"XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
			// No AlertDialog is built for this id. The handler shows its own alert, and this
			// method returns null.
			HttpStatusCodeHandler httpStatusCodeHandler = new HttpStatusCodeHandler(
					this);
			httpStatusCodeHandler.showUnauthorizedAlert();
			break;

		case CALL_THROUGH_WARN_IDD0060:
			alertDialog = new AlertDialog.Builder(
					AbstractDialPadActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.keypad_call_thru_warn_idd0060)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Continue past the prefix warning takes the same two routes
									// as handleCall.
									isCallThruMakeCall = true;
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
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Same text rules as the MOBILE_NUMBER_SET_FAIL case, but a new dialog every time, so the
	 * current server text is shown. The message is cleared after showing.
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
		// Back from the add-call dial returns to a live call, reporting the key unhandled, or
		// starts the tab activity. Any other back press runs the returnToLiteMenu hook and
		// finishes. Keys other than back return false for default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!Constants.release)
				Log.d("OneComm", "KEYCODE_BACK Pressed");
			if (IFMCInternetCallTabActivity.showAddCallDial) {
				IFMCInternetCallTabActivity.showAddCallDial = false;
				if (LinphoneService.isready()
						&& (LinphoneService.instance().getLinphoneCore()
								.isIncall() || LinphoneService.instance()
								.getLinphoneCore().getCallsNb() > 0)) {
					MobileSipService.getInstance().openIncallScreen(this);
					return false;
				} else {
					startActivity(new Intent(this, IFMCInternetCallTabActivity.class));
					return true;
				}
			} else {
				returnToLiteMenu();
				finish();
				return true;
			}
		}
		return false;
	}
	/**
	 * Fetches the profile and maps it to a status code: 13 without data, 0 normal, 1 to 3 account
	 * status, 8 to 12 IDD status, 7 wrong password, 6 bad device PIN, and 5 for any other failure.
	 * Account status wins over IDD status: "tos" with IDD "suspend" gives 2.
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

				// The new status values are saved before they are tested, so later readers of
				// storage see them even when an error code is returned.
				data.setStatus(userProfile.getStatus());
				data.setIddStatus(userProfile.getIddStatus());
				data.setIddWhiteList(userProfile.getIDDWhiteList());
				data.setIdapEnableCallForward(userProfile.getIdapStatus());
				String status = data.getStatus();
				String idd_status = data.getIddStatus();

				// Example: status "active" with IDD "tidd" gives 9; "suspended-tos" gives 1
				// whatever the IDD status. A status matching nothing gives 0.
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
			// 13 has no named constant, so callers must test the value directly.
			return 13;
		}
	}

	/**
	 * Retrofit version of callAPICheckAccountStatus; the result is reported
	 * through the callback.
	 */
	public static void callRetrofitAPICheckAccountStatus(Context context, final DataManipulate data,final ApiIntResultCallback apiIntResultCallback) {
		// Same mapping as callAPICheckAccountStatus, reported through the callback. Every
		// non-normal status goes to onFailResult with its code, a normal account to
		// onSucessResult(200, 0), and a missing connection to 13.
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
								} else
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

	/**
	 * Writes the flag under both "on" and "PREF_AUTOSTART" in the default preferences, each
	 * committed synchronously.
	 */
	public static void turnAutoStartOn(Context context, boolean turnOn) {
		if (!Constants.release)
			Log.d("OneComm", "(autoConnectTimer) turnAutoStartOn, on: " + turnOn);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("on", turnOn);
		editor.commit();

		editor.putBoolean("PREF_AUTOSTART", turnOn);
		editor.commit();
	}

	/**
	 * Resets the three indicator texts to their resource defaults in white. It touches views, so
	 * it must run on the UI thread.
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

	/**
	 * Keeps isUpdateIndiThreadWorking set for about 5 s, polling once a second, then clears it, so
	 * the timer does not retry at once after a skipped probe. Example: with 1 s sleeps, the check
	 * passes on the fifth pass, or the sixth if sleeps run late.
	 */
	public void checkNetworkQualityPauseTime() {
		if (checkNetQuaPauseTimeThread != null) {
			checkNetQuaPauseTimeThread.interrupt();
			checkNetQuaPauseTimeThread = null;
		}
		checkNetQuaPauseTimeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				long pauseTime = 5;
				pauseTime *= 1000000000;
				long st = System.nanoTime();
				while(checkNetQuaPauseTimeThread != null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (System.nanoTime() - st >= pauseTime) {
						checkNetQuaPauseTimeThread.interrupt();
						checkNetQuaPauseTimeThread = null;
						isUpdateIndiThreadWorking = false;
					}
				}
			}
		});
		checkNetQuaPauseTimeThread.start();
	}
    
    /**
     * Runs one probe on a worker: picks the echo host, runs EchoClient, refreshes loss, elapsed
     * time and jitter every 100 ms, rates sections, then adds latency and per-section counts.
     * Exits clear isUpdateIndiThreadWorking so the next tick can probe again.
     */
    public void checkNetworkQuality() {
    	if (checkNetQuaThread != null) {
    		checkNetQuaThread.interrupt();
    		checkNetQuaThread = null;
    	}
    	networkQualityText.setText(R.string.dial_internet_call_network_status_text);
    	networkQualityText.setClickable(false);
    	networkQualityText.setTextColor(Color.RED);
    	final String host_1 = dataStorage.getEchoServerHost1();
    	final String host_2 = dataStorage.getEchoServerHost2();
    	// Both hosts "NA" means no probing. The timer is cancelled until the next onResume creates
    	// one, and the text shows "NA".
    	if (host_1.equalsIgnoreCase("NA") && host_2.equalsIgnoreCase("NA")) {
    		if (networkIndiTimer != null) {
    			if(!Constants.release) {
        			Log.d("OneComm","Check Quality stop - No Echo Server Host");
        		}
    			networkIndiTimer.cancel();
    			networkIndiTimer.purge();
    			networkIndiTimer = null;
    		}
    		isUpdateIndiThreadWorking = false;
    		restoreNetworkIndiToDefault();
    		networkQualityText.setText("NA");
    		return;
    	}
    	checkNetQuaThread = new Thread(new Runnable() {
    		@Override
    		public void run() {   
    			try {
    				String host = null;
    				String validEchoServerHost = dataStorage.getValidEchoServerHost();
    				// The stored host marker picks host 1 or 2. Any other value is reset to
    				// "HOST_1". After a probe with no valid packets the marker flips, so the next
    				// probe tries the other host.
    				if (validEchoServerHost.equalsIgnoreCase("HOST_1") || validEchoServerHost.equalsIgnoreCase("HOST_2")) {
    					if (validEchoServerHost.equalsIgnoreCase("HOST_1")) {
    						host = host_1;
    						if(!Constants.release) {
        						Log.d("OneComm","Using host 1: " + host + " for echo server host");
        					}
    					} else if (validEchoServerHost.equalsIgnoreCase("HOST_2")) {
    						host = host_2;
    						if(!Constants.release) {
        						Log.d("OneComm","Using host 2: " + host + " for echo server host");
        					}
    					}
    				} else {
    					dataStorage.setValidEchoServerHost("HOST_1");
    					host = host_1;
    					if(!Constants.release) {
        					Log.d("OneComm","Valid Host is not set, Using host 1: " + host + " for echo server host");
        				}
    				}
    				
    				if(!Constants.release) {
    					Log.d("OneComm","Using " + host + " for echo server host");
    				}
    				// Name lookup happens on the worker. An unknown host lands in the first catch
    				// below, which restores the default texts.
    				InetAddress serverAddr = InetAddress.getByName(host);
    				AbstractDialPadActivity.validEchoId++;
    				if (AbstractDialPadActivity.validEchoId == 10) {
    					AbstractDialPadActivity.validEchoId = 0;
    				}
    				String csNum = dataStorage.getSipNumber();
					if(!Constants.release){Log.d("OneComm","Using csNum " + csNum);}
    				// The client gets the address, 10000, the current echo id and the SIP number.
    				// run() is called on this worker before the loop reads its counters.
    				echoClient = new EchoClient(serverAddr, 10000, validEchoId, csNum);
    				echoClient.run(); 
    				long st = System.nanoTime();
    				long endTime = 5; // 5 seconds
    				endTime *= 1000000000;
    				boolean isTimeoutToChangeRed = false;
    				long nanoTime = 0;
    				int level = 1;
    				while (checkNetQuaThread != null) {
    					// Each 100 ms pass posts an update of the loss percentage, elapsed seconds
    					// and jitter. Example: 45 valid of 50 tries gives "90.0%", and 2300000000
    					// ns elapsed gives "2.30s".
    					Thread.sleep(100);
    					AbstractDialPadActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								double validPacketDouble = echoClient.validPacket;
								double retryTimeDouble = echoClient.retryTime;
								double validPercentDouble = (validPacketDouble / retryTimeDouble) * 100;
								String result = String.format("%.1f", validPercentDouble);
								result += "%";
								
								double elapsedTimeDouble = echoClient.elapsedTime;
								elapsedTimeDouble /= 1000000000;
								String result1 = String.format("%.2f", elapsedTimeDouble);
								result1 += "s";
	    						
	    						long jitter = jitter(echoClient.receiveTimeArr, echoClient.receiveTimeArr.length);
	    						double jiiterMs = (double)jitter;
	    						jiiterMs /= 1000000;
	    						String jitterResult = String.format("%.1f", jiiterMs);
	    						jitterResult += "ms";
	    						
	    						String fnl = result + " " + result1 + " " + "J: ";
	    						// Jitter under 0.1 ms, or 1% or fewer valid packets, shows "---ms"
	    						// instead of a jitter value.
	    						if (jiiterMs < 0.1) {
	    							fnl += "---ms";
	    						} else {
	    							if (!(validPercentDouble <= 1.0)) {
	    								fnl += jitterResult;
	    							} else {
	    								fnl += "---ms";
	    							}
	    						}
	    						
	    						networkQualityText.setText(fnl);
							}
    					});
    					nanoTime = System.nanoTime() - st;
    					// When 5 s have passed, the text turns white and clickable, once only.
    					if (nanoTime >= endTime && !isTimeoutToChangeRed) {
	    					AbstractDialPadActivity.this.runOnUiThread(new Runnable() {
	    						@Override
	    						public void run() {
	    							networkQualityText.setClickable(true);
	    							networkQualityText.setTextColor(Color.WHITE);
	    						}
	    					});
	    					isTimeoutToChangeRed = true;
	    				}
    					// after 2 seconds the first section is rated, after 5 seconds all five sections
    					double levelTimeDouble = (double)level;
    					// level starts at 1 and moves up each time a whole second passes, so the
    					// ratings fall at level 2 and level 5. Example: at 2.0 s section 0 is
    					// rated alone; at 5.0 s sections 0 to 4 are rated.
    					if (nanoTime >= levelTimeDouble * 1000000000) {
    						// levelTime maps level 2 to one section and level 5 to five sections.
    						// Other levels rate nothing and only advance.
    						if (level == 2 || level == 5) {
    							int levelTime = level == 2 ? 1 : level == 5 ? 5 : 0;
    							int validPacketPerSection[] = calcValidPacketPerSection(echoClient.receiveTimeArr);
    							int summary[] = calcSectionSummary(levelTime, validPacketPerSection, echoClient.sendTimeArr, echoClient.receiveTimeArr);
    							int good = 0, bad = 0, fair = 0;
    							for (int i = 0; i < levelTime; i++) {
    								if (summary[i] == 0) {
    									good++;
    								} else if (summary[i] == 1) {
    									fair++;
    								} else {
    									bad++;
    								}
    							}
    							// When there is neither a stored plan answer nor a server answer,
    							// the device-PIN dialog opens and the probe ends early, leaving
    							// the texts as they are.
    							if ((dataStorage.getIsUnlimitedPlan() == null || dataStorage.getIsUnlimitedPlan().equalsIgnoreCase("")) 
    									&& CloudBucket.isUnlimitedPlan(AbstractDialPadActivity.this) == null) {
    								AbstractDialPadActivity.this.runOnUiThread(new Runnable() {
    									@Override
    									public void run() {
    										AbstractDialPadActivity.this.showDialog(ACCOUNT_INVALID_DEVICE_PIN);
    									}
    								});
    								isUpdateIndiThreadWorking = false;
    								return;
    							}
    							// Zero valid packets or an unlimited plan shows the error summary.
    							// Otherwise the highest count wins, from three down, with bad
    							// checked before fair before good at each level. Example: 2 bad, 2
    							// good, 1 fair gives BAD; 1 bad, 2 fair, 2 good gives FAIR.
    							if (echoClient.validPacket == 0 || dataStorage.getIsUnlimitedPlan().equalsIgnoreCase("true")) {
    								setTextNetworkQualitySummary(AbstractDialPadActivity.this.getString(R.string.dial_internet_call_network_status_summary_error));
    							} else {
	    							if (bad >= 3) {
	    								setTextNetworkQualitySummary("BAD");
	    							} else if (fair >= 3) {
	    								setTextNetworkQualitySummary("FAIR");
	    							} else if (good >= 3) {
	    								setTextNetworkQualitySummary("GOOD");
	    							} else if (bad >= 2) {
	    								setTextNetworkQualitySummary("BAD");
	    							} else if (fair >= 2) {
	    								setTextNetworkQualitySummary("FAIR");
	    							} else if (good >= 2) {
	    								setTextNetworkQualitySummary("GOOD");
	    							} else if (bad >= 1) {
	    								setTextNetworkQualitySummary("BAD");
	    							} else if (fair >= 1) {
	    								setTextNetworkQualitySummary("FAIR");
	    							} else if (good >= 1) {
	    								setTextNetworkQualitySummary("GOOD");
	    							}
    							}
							}	
    						level++;
    					}
    					// At 5 s the probe stops itself, flips the host after a total failure,
    					// appends the average latency, and writes the five section counts as
    					// "a,b,c,d,e".
    					if (nanoTime >= endTime) {
    						checkNetQuaThread.interrupt();
							checkNetQuaThread = null;
		    				AbstractDialPadActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (echoClient.validPacket == 0) {
										if (dataStorage.getValidEchoServerHost().equalsIgnoreCase("HOST_1")) {
											if(!Constants.release) {
					    						Log.d("OneComm","ValidPacket = " + echoClient.validPacket + ", Host 1 failed, change to Host 2");
					    					}
											dataStorage.setValidEchoServerHost("HOST_2");
										} else if(dataStorage.getValidEchoServerHost().equalsIgnoreCase("HOST_2")){
											if(!Constants.release) {
					    						Log.d("OneComm","Host 2 failed, change to Host 1");
					    					}
											dataStorage.setValidEchoServerHost("HOST_1");
										}
									}
		    						String orgResult = networkQualityText.getText().toString();
									String latencyResult = "  L: ";
									long[] sendTimeArr = echoClient.sendTimeArr;
									long[] receiveTimeArr = echoClient.receiveTimeArr;
		    						// Latency over the whole receive array. Slots without a reply
		    						// give a negative difference and are skipped by latency().
		    						double avgLatency = latency(sendTimeArr, receiveTimeArr, 0, echoClient.receiveTimeArr.length - 1);
		    						latencyResult += String.format("%.1f", avgLatency);
		    						latencyResult += "ms";

									orgResult += latencyResult;
									networkQualityText.setText(orgResult);
									int[] validPacketPerSection = calcValidPacketPerSection(echoClient.receiveTimeArr);
									String result = "";
									for (int i = 0; i < validPacketPerSection.length; i++) {
										// Index 4 is the last of the five sections, so it gets no
										// trailing comma.
										if (i != 4){
											result += validPacketPerSection[i] + ",";
										} else {
											result += validPacketPerSection[i];
										}
									}
									networkQualityPercentage.setText(result);
								}
		    				});
		    				isUpdateIndiThreadWorking = false;
    					}
    				}
    			} catch (UnknownHostException e) {
    				// Both an unknown host and any other failure clear the busy flag and restore
    				// the default texts.
    				isUpdateIndiThreadWorking = false;
    				AbstractDialPadActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							networkQualityText.setText(R.string.dial_internet_call_network_status_text);
    						networkQualityPercentage.setText(R.string.dial_internet_call_network_status_section);
						}
    				});
    			} catch (Exception e) {
    				isUpdateIndiThreadWorking = false;
    				AbstractDialPadActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							networkQualityText.setText(R.string.dial_internet_call_network_status_text);
    						networkQualityPercentage.setText(R.string.dial_internet_call_network_status_section);
						}
    				});
    			} 
    		}
    		
    		// Counts non-zero receive times in blocks of 20 indices: 0-19, 20-39, 40-59, 60-79,
    		// with index 80 and above all going to the last block. Example: replies at 5, 25 and
    		// 95 give 1,1,0,0,1.
    		private int[] calcValidPacketPerSection(long[] receiveTimeArr) {
    			int[] dataPerSections = new int[5];
    			for (int i = 0; i < dataPerSections.length; i++) {
    				dataPerSections[i] = 0;
    			}
    			for (int i = 0; i < receiveTimeArr.length; i++) {
    				if (receiveTimeArr[i] != 0) {
    					if (i <= 19) {
    						// first part
    						dataPerSections[0]++;
    					} else if (i <= 39) {
    						// second part
    						dataPerSections[1]++;
    					} else if (i <= 59) {
    						// third part
    						dataPerSections[2]++;
    					} else if (i <= 79) {
    						// fourth part
    						dataPerSections[3]++;
    					} else {
    						// final part
    						dataPerSections[4]++;
    					}
    				}
    			}
    			return dataPerSections;
    		}
    		
    		// Sections not rated stay 2, bad. A section is bad with 10 or fewer replies, jitter of
    		// 50 ms or more, or latency of 1000 ms or more. Good needs 16 or more replies, jitter
    		// of 25 ms or less and latency of 400 ms or less. Anything else is fair. Section i's
    		// jitter covers indices 0 to 20(i+1)-1.
    		private int[] calcSectionSummary(int levelTime, int validPacketPerSection[], long[] validSendTimeArr, long[] validReceiveTimeArr) {
    			// 0 - good, 1 - fair, 2 - bad
    			int[] result = new int[5];
    			for (int i = 0; i < result.length; i++) {
    				result[i] = 2;
    			}
    			for (int i = 0; i < levelTime; i++) {
    				int validPacketNum = validPacketPerSection[i];
    				long jitter = jitter(validReceiveTimeArr, (i + 1) * 20);
    				double jiiterMs = (double)jitter;
    				jiiterMs /= 1000000;
    				
    				double latency = latency(validSendTimeArr, validReceiveTimeArr, i * 20, (i + 1) * 20 - 1);
    				if (validPacketNum <= 10 || jiiterMs >= 50 || latency >= 1000) {
    					// bad
    					result[i] = 2;
    				} else if (validPacketNum >= 16 && jiiterMs <= 25 && latency <= 400) {
    					// good
    					result[i] = 0;
    				} else {
    					// fair
    					result[i] = 1;
    				}
    			}
    			return result;
    		}
    		
    		// Writes the rating into the header only when Linphone reports "RegistrationOk". Other
    		// states show connecting in red. A null state, or a service that is not ready, leaves
    		// the header alone. Text other than the three ratings, such as the error summary, is
    		// shown white.
    		private void setTextNetworkQualitySummary(final String text) {
    			AbstractDialPadActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (LinphoneService.isready()) {
							if (LinphoneService.instance().lastUpdatedSipStatus.regState == null) {
								return;
							}
							if (LinphoneService.instance().lastUpdatedSipStatus.regState.equals("RegistrationOk")) {
								if (text.equals("GOOD")) {
									incomingCallStatusText.setText(getString(R.string.keypad_headerbar_status_text_good));
									incomingCallStatusText.setTextColor(Color.GREEN);
								} else if (text.equals("FAIR")) {
									incomingCallStatusText.setText(getString(R.string.keypad_headerbar_status_text_fair));
									incomingCallStatusText.setTextColor(Color.WHITE);
								} else if (text.equals("BAD")) {
									incomingCallStatusText.setText(getString(R.string.keypad_headerbar_status_text_bad));
									incomingCallStatusText.setTextColor(Color.RED);
								} else {
									incomingCallStatusText.setText(text);
									incomingCallStatusText.setTextColor(Color.WHITE);
								}
							} else if (LinphoneService.instance().lastUpdatedSipStatus.regState.equals("RegistrationFailed")) {
								incomingCallStatusText.setText(R.string.keypad_headerbar_status_text_connecting);
								incomingCallStatusText.setTextColor(Color.RED);
							} else {
								incomingCallStatusText.setText(R.string.keypad_headerbar_status_text_connecting);
								incomingCallStatusText.setTextColor(Color.RED);
							}
						}
					}
    			});
			}
    		
    		// Mean of the positive send-to-receive gaps in ms over indices from to to, inclusive.
    		// Example: gaps of 100 and 300 ms give 200. With no positive gap, n is 0 and the
    		// result is NaN.
    		private double latency(long[] validSendTimeArr, long[] validReceiveTimeArr, int from, int to) {
    			int n = 0;
    			double sum = 0;
    			for (int i = from; i <= to; i++) {
    				long t = validReceiveTimeArr[i] - validSendTimeArr[i];
    				double tDouble = (double)t;
    				tDouble /= 1000000;
    				if (tDouble > 0) {
    					sum += tDouble;
    					n++;
    				}
    			}
    			double nbDouble = (double)n;
    			sum /= nbDouble;
    			return sum;
    		}
    		
    		// Running jitter over the first size entries, skipping zeros. Each reply's gap from
    		// the previous reply, minus 30 ms per index step, is made absolute, divided by the
    		// step count and folded in at 1/16 weight. Example: replies at 0 and 1 with a 46 ms
    		// gap give |46-30| = 16 ms, so jitter becomes 16/16 = 1 ms.
    		private long jitter(long[] receiveTimeArr, int size) {
    			int i = 0;
    			long old = 0, ts, jitter = 0, dj, tmp;
    			int last = 0;
    			while (i < size) {
    				if (receiveTimeArr[i] != 0) {
    					if (receiveTimeArr[last] != 0 && (i - last != 0)) {
        					ts = receiveTimeArr[i] - receiveTimeArr[last];
        					double lastDouble = (double)(i - last);
        					double targetDouble = 30000000;
        					targetDouble *= lastDouble;
        					long target = (long)targetDouble;
        					ts = ts - target;
        					
        					dj = Math.abs(ts);
        					dj = dj / (i - last);
        					tmp = dj - old;
        					jitter = old + (tmp / 16);
        					old = jitter;
        				} else if (receiveTimeArr[last] == 0) {
        					jitter = 0;
        					old = jitter;
        				}
    					last = i;
    				}
    				i++;
				}
    			return jitter;
    		}
    	});
    	checkNetQuaThread.start();
    }

	/**
	 * Rewrites international forms to a "0060" prefix unless the target starts with "+852":
	 * "+4420" and "0014420" both become "00604420", while "+800..." and "001800..." stay as they
	 * are. The part after the prefix is the regulated number used for the whitelist check.
	 */
	public void makeInternetCall() {
		String target = PhoneNumberUtils.stripSeparators(numberPadEdittext.getText().toString());
		String regulatedNum = null;
		boolean isRG = false;
		if (!target.startsWith("+852")) {
			if ( target.startsWith("+") && !target.startsWith("+800") ) {
				target = "0060" + target.substring(1, target.length());
			} else if ( target.startsWith("001") && !target.startsWith("001800") ) {
				target = "0060" + target.substring(3, target.length());
			}
		} 
		
		if ( target.startsWith("0060") ) {
			regulatedNum = target.substring(4, target.length());
			isRG = true;
		
		} else if ( target.startsWith("+") ) {
			regulatedNum = target.substring(1, target.length());
			isRG = true;
			
		} else if ( target.startsWith("001") ) {
			regulatedNum = target.substring(3, target.length());
			isRG = true;	
		}

		// Only prefixed targets are checked. A "+852..." target is not rewritten but still counts
		// as "+", so "852..." is what gets checked. Plain local numbers are never checked.
		if (Constants.useWhiteList == true) {
			if (isRG) {
				if (!CallNumberProcess.isWithinWhitelist(regulatedNum, this)) {
					if (!Constants.release) {
						Log.d("OneComm", "No White List is Found, block from calling");
					}
					AlertDialog noWhiteList = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
							.setMessage(R.string.idd_prefix_blocking_countrycode_message)
							.setPositiveButton("OK", null)
							.create();
					noWhiteList.show();
					return;
				}
			}

		}

		// Private-call mode removes a leading "+852", "00852" or "852" and puts "133" in front.
		// Example: "+85223456789" becomes "13323456789".
		if (dataStorage.getPrivateCall().equals("YES")) {
			if (!Constants.release) {
				Log.d("OneComm", "Using Private Call - Current target is - " + target);
			}
			String tempString = target;
			if (target.startsWith("+852")) {
				tempString = target.substring(4, target.length());
			} else if (target.startsWith("00852")){
				tempString = target.substring(5, target.length());
			} else if (target.startsWith("852")){
				tempString = target.substring(3, target.length());
			}
			
			if (!Constants.release) {
				Log.d("OneComm", "Using Private Call - Changed target is - " + tempString);
			}
			target = "133"+ tempString;			
			if (!Constants.release) {
				Log.d("OneComm", "Using Private Call - Final target is - " + target);
			}
		}
		
		// The pad is cleared after the handoff whatever call() returns.
		MobileSipService.getInstance().call(target, this, false);
		
		numberPadEdittext.setText("");
		afterTextChanged(numberPadEdittext.getText());
	}
	
	/**
	 * Sets the mode, calls the changeDialButton hook, tints the call button and shows the internet
	 * header. The back-to-call link appears only while adding a call with conference debugging on.
	 */
	protected void displayInternetCallKeypad() {
		CURRENT_DIAL_BUTTON = 1;
		changeDialButton();
		callButton.setBackgroundColor(Color.parseColor("#219A57"));
		internetCallHeaderBar.setVisibility(View.VISIBLE);
		callBackHeaderBar.setVisibility(View.GONE);
		if (IFMCInternetCallTabActivity.showAddCallDial && Constants.debugConferenceCall) {
			internetCallBackButton.setVisibility(View.VISIBLE);
		} else {
			internetCallBackButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Call-back counterpart: mode 2, a different tint, and the call-back header instead of the
	 * internet one.
	 */
	protected void displayCallBackKeypad() {
		CURRENT_DIAL_BUTTON = 2;
		changeDialButton();
		callButton.setBackgroundColor(Color.parseColor("#0974B5"));
		internetCallHeaderBar.setVisibility(View.GONE);
		callBackHeaderBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Looks through running services by class name. On newer Android releases getRunningServices
	 * reports only the caller's own services, which is all this check needs.
	 */
	private boolean isNetWorkCheckingServiceRunning(){
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);  
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {  
	        if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService".equals(service.service.getClassName())) {  
	            return true;  
	        }  
	    }  
	    return false;  
	}
	
	private boolean isCommSaveServiceRunning(){
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);  
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {  
			if ("com.obmemex.mobile.hktsmartline.service.SmartLineService".equals(service.service.getClassName())) {  
				return true;  
	        }  
		}  
		return false;  
	}

	public boolean isIncomingConnectionActivated() {
		return MobileSipService.getInstance().isConnected();
	}

	/**
	 * Registered in onResume for VoIP mode. It is removed in onPause or when onResume switches to
	 * call-back.
	 */
	private void registerConnectionReceiver(){
		if (!Constants.release) {
			Log.d("OneComm", "registerConnectionReceiver");
		}
		connectionChangeReceiver = new ConnectionChangeReceiver();        
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.logindisconnected");
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.logindisconnecting");
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.callforwardsucceed");
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.loginfinished");
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.registrationsuccess");
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.registrationfail");
		registerReceiver(connectionChangeReceiver, intentFilter);

		isConnectionReceiverRegistered = true;
	}
	
	/**
	 * Clears the flag even when no receiver object exists, so the next VoIP resume registers
	 * again.
	 */
	private void unregisterConnectionReceiver(){
		if (!Constants.release) {
			Log.d("OneComm", "unregisterConnectionReceiver");
		}
		if (connectionChangeReceiver != null) {
			unregisterReceiver(connectionChangeReceiver);
		}
		isConnectionReceiverRegistered = false;
	}
	
	//handle the button internet call
	public void handleInternetCall(boolean incomingInternetCallActivated) {
		String target = PhoneNumberUtils.stripSeparators(numberPadEdittext.getText().toString());
		if (!Constants.release) {
			Log.d("OneComm", "handleInternetCall target= " + target);		
		}
		// If number is empty, 
		// - retrieve the last VoIP call target
		// - pre-fill on the edit_text
		// - set the focus on the edit_text
		if(target != null && target.trim().length() == 0){
			showLastVoipCall();
			return;
		}
			// Status 2 with 3G VoIP "FALSE" closes any SIP session and shows a warning. Otherwise
			// a null plan answer opens the device-PIN dialog and "true" the unlimited-plan dialog.
			// Only then does a registered client start VOIPCheckStatusTask; an unregistered one
			// sees Linphone's error code.
			int dataConnectionMode = AppUtil.getDataConnectionStatus(this);
			if ( dataConnectionMode == 2 && dataStorage.getAllow3GVoip().equals("FALSE")){
				if(MobileSipService.getInstance().isConnected())
					MobileSipService.getInstance().close(this);
				AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
				.setMessage(getResources().getString(R.string.not_allow_3g_voip))
				.setPositiveButton("OK", null)
				.create();
				alertDialog.show();

			} else{ 			
				String messageString = CloudBucket.isUnlimitedPlan(this);
				if(messageString == null)
					showDialog(ACCOUNT_INVALID_DEVICE_PIN);
				else if(messageString.equalsIgnoreCase("true")){
					showDialog(7001);
				}else{
					if(isIncomingConnectionActivated()){
						if (!Constants.release) {
							Log.d("OneComm", "Make Call While Connected");
						}
						checkStatusBtnAOnCall = true;
						tempTargetNumForCheckStatus = target;
						// During a transfer no check is started, though the target and the voice
						// flag are still stored.
						if (!InCallScreen.transferOn) {
							new VOIPCheckStatusTask().execute();
						}
					} else{ 
						AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
						.setMessage(getResources().getString(R.string.internet_call_make_call_not_connected)+"("+LinphoneService.errorCode+")")
						.setPositiveButton("OK", null)
						.create();
						alertDialog.show();
					}
				}
			}
	}

	/**
	 * Retrieve the last VoIP call target.
	 * Set the content into the edit_text.
	 * Set the focus on this edit_text.
	 */
	public void showLastVoipCall() {
		// Reads at most one history row with direction 1004 and puts its receiver id on the pad.
		// With no row the pad is set to "".
		String lastCall = "";
		CallHistoryUtil u = new CallHistoryUtil(AbstractDialPadActivity.this);
		u.open();
		List lastCallList = u.getHistoryByDirection(1004, 1);
		if (!Constants.release) {
			Log.d("OneComm","showLastVoipCall lastCallList==null: " + (lastCallList == null) 
					);
		}
		if(lastCallList != null && lastCallList.size() > 0){
			// Has record of outgoing VoIP call
			if (!Constants.release) {
				Log.d("OneComm", "showLastVoipCall lastCallList != null && lastCallList.size() > 0");
			}
			CallHistory last = (CallHistory) lastCallList.get(0);
			if(last != null)
				lastCall = last.getReceiverID();
		}
		u.close();
		if (!Constants.release) {
			Log.d("OneComm","showLastVoipCall lastCall: " + lastCall);
		}
		numberPadEdittext.setText(lastCall);
		afterTextChanged(numberPadEdittext.getText());
		numberPadEdittext.setSelection(numberPadEdittext.getText().length());
		numberPadEdittext.setCursorVisible(true);
	}

	/**
	 * Returns false so every key event reaches the default handlers.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Dismisses only while the screen is showing. A hidden screen leaves the dialog in place.
	 */
	public void dismissCheckStatusDialog(){
		if(isActivityShowing){
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	public void showIncomingCallSuccessAlertDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
		.setMessage(String.format(getString(R.string.ifmc_dialpad_incoming_call_success), dataStorage.getSipNumber()))
		.setPositiveButton("OK", null)
		.setCancelable(false)
		.create();
		alertDialog.show();
	}

	/**
	 * Only toggles keepLoopingIndicator. The running timer sees the change on its next tick.
	 */
	private void startShowPreCallIndicator() {
		keepLoopingIndicator = true;
	}

	private void stopShowPreCallIndicator() {
		keepLoopingIndicator = false;
	}

	/**
	 * Finishes the turn-on chain for the other platform without a background task. It ends the
	 * chain, posts notification 1 when loginStatus is 0, shows the success alert, switches to the
	 * internet keypad, marks incoming calls "YES" and checks the status box.
	 */
	public void metaSwitchTurnIncomingBtnOnAfterLoginTask(){
		isTurnOnContinue = false;
		if (!Constants.release) {
			Log.d("OneComm", "Second Async Task Success");
		}
		if (MobileSipService.loginStatus == 0) {
			LinphoneService.makeNotification(this, 1, 0, null);
		}
		// Any exception from showing the alert is ignored, so the state updates below still run.
		try{
			showIncomingCallSuccessAlertDialog();
		}catch(Exception e){
			
		}
		
		displayInternetCallKeypad();
		
		dataStorage.setIncomingInternetCallStatus("YES");
		DialPadActivity.turnAutoStartOn(this, true);
		incomingCallStatusButton.setEnabled(true);
		incomingCallStatusButton.setChecked(true);
		incomingCallStatusButton.setClickable(true);
		startShowPreCallIndicator();
		
		if (isActivityShowing) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
				
			}
		}
	}
	
	/**
	 * Empty hook. Back navigation and several failure paths call it.
	 */
	private void returnToLiteMenu(){
	}
	
	/**
	 * Empty hook called by both keypad display methods. Being public, a subclass can override it.
	 */
	public void changeDialButton() {
	}
	
	/**
	 * Fetches the profile again behind the call-through progress dialog. Both outcomes are only
	 * logged.
	 */
	class updateHostTabAsyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			/* Show Loading Dialog */
			showCallThroughDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String callingNumber = params[0];
			
			/* callAPIAutoRetrieveUserProfile() */
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(AbstractDialPadActivity.this,
						dataStorage.getPID(), dataStorage.getUID(), dataStorage.getPwd(), dataStorage.getDevicePin());
			
			if (userProfile == null || !"0".equals(userProfile.getResultCode())) {
				return SET_PROFILE_FAIL;
			}
			return SET_PROFILE_SUCCESS;
		}
		
		@Override
		protected void onPostExecute(String aResult) {
			
			/* Dismiss Loading Dialog */
			dismissCallThroughDialog();
			

			if(aResult.equals(SET_PROFILE_FAIL)) {
				if (!Constants.release) {
					Log.d("OneComm", "updateHostTabAsyncTask - SET_PROFILE_FAIL");
				}
				
			} else if (aResult.equals(SET_PROFILE_SUCCESS)){
				if (!Constants.release) {
					Log.d("OneComm", "updateHostTabAsyncTask - SET_PROFILE_SUCCESS");
				}
				
				
			}
		}
		
	}
	
	/**
	 * Sends the category given as the first parameter to the server and stores it locally only on
	 * success. onResume starts it with "3" from the foreign-mode alert.
	 */
	class updateBizCategoryAsyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			/* Show Loading Dialog */
			showCallThroughDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String category = params[0];
			
			/* CallAPISetCSBizCategory() */
			boolean result = CallMgntPresenceMgntActivity.callAPISetCSBizCategory(category, dataStorage) ;
			
			if (result != true) {
				return SET_BIZ_CAT_FAIL;
			}
			
			dataStorage.setBizCategory(category);
			return SET_BIZ_CAT_SUCCESS;
		}
		
		@Override
		protected void onPostExecute(String aResult) {
			
			/* Dismiss Loading Dialog */
			dismissCallThroughDialog();
			

			if(aResult.equals(SET_BIZ_CAT_FAIL)) {
				if (!Constants.release) {
					Log.d("OneComm", "updateBizCategoryAsyncTask - SET_BIZ_CAT_FAIL");
				}
				
			} else if (aResult.equals(SET_BIZ_CAT_SUCCESS)){
				if (!Constants.release) {
					Log.d("OneComm", "updateBizCategoryAsyncTask - SET_BIZ_CAT_SUCCESS");
				}
				
				
			}
		}
		
	}
	
	/**
	 * Starts the change task only when the stored Anywhere flag is "FALSE". The task sets it to
	 * "TRUE" on success, so later resumes skip it.
	 */
	public void changeToBWAnywhere(Context context){
		DataManipulate mDataStorage = new DataManipulate(context);
		if(!Constants.release){
			Log.d("OneComm", "ChangeToBWAnywhere - BroadworkAnywhere Status: " + mDataStorage.getBroadworkAnywhere());
		}
		if(mDataStorage.getBroadworkAnywhere().equalsIgnoreCase("FALSE")){
			if(!Constants.release){
				Log.d("OneComm", "ChangeToBWAnywhere - Start Change To Broadwork Anywhere");
			}
			new ChangeToBWAnywhereAsyncTask().execute();
		} 
	}
	
	private void showChangeToBWAnywhereDialog(){
		
		/* Show Loading Dialog */
		if ( mChangeToBWAnywhere == null || (mChangeToBWAnywhere != null && !mChangeToBWAnywhere.isShowing())) {
			mChangeToBWAnywhere = new ProgressDialog(AbstractDialPadActivity.this, R.style.SmartlineProgressDialogStyle);
			mChangeToBWAnywhere.setProgressStyle(3);
			mChangeToBWAnywhere.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
			mChangeToBWAnywhere.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
			mChangeToBWAnywhere.setCancelable(false);
			mChangeToBWAnywhere.show();
		}
		
	}
	
	private void dismissChangeToBWAnywhereDialog(){
		if (mChangeToBWAnywhere != null && mChangeToBWAnywhere.isShowing()) {
			mChangeToBWAnywhere.dismiss();
			mChangeToBWAnywhere = null;
		}
	}
	
	/**
	 * Call setBWAnywhere API.
	 * 
	 * @param status Broadwork Anywhere status
	 * @param mDataStorage stored user data
	 * @return String Result Code, or null on failure
	 * */
	public static String callAPISetBWAnywhere(String status, DataManipulate mDataStorage){
		// Any status other than "TRUE" is sent as "FALSE". Returns "0" on success, "1008" or
		// "1016" when their messages match, and null for every other failure, including a null
		// result code.
		String profileID = mDataStorage.getPID();
		String userID = mDataStorage.getUID();
		String pw = mDataStorage.getPwd();
		String devicePIN = mDataStorage.getDevicePin();
			
		if(status.equals("TRUE")){
			status = "TRUE";
		} else {
			status = "FALSE";
		}
		
		if (!Constants.release) {
			Log.d("OneComm", "setBWAnywhereResult - profileID:" + profileID +  " userID:" + userID + " bwAnywhere:" + status);
		}
		
		CommonXmlResult mCommonXmlResult = PlatformAPI.setBWAnywhere(profileID, userID, pw, status, devicePIN);
		String resultCode = mCommonXmlResult.getResultCode();
		String message = mCommonXmlResult.getMessage();
		
		if (!Constants.release) {
			Log.d("OneComm", "setBWAnywhereResult Result Code: " + resultCode);
		}
		if (!Constants.release) {
			Log.d("OneComm", "setBWAnywhereResult Result Message: " + message);
		}
		
		if (resultCode == null || !resultCode.equals("0")) {
			if (!Constants.release) {
				Log.i("OneComm", "setBWAnywhereResult return false: "+resultCode + " " +message);
			}
			// The two special codes are passed back so ChangeToBWAnywhereAsyncTask can turn them
			// into 7 and 6. The message text must match as well.
			if (resultCode != null && resultCode.equals("1016") && message.contains("devicePIN")) {
				//workaround for 1016 error code
				return resultCode;
			}
			
			if (resultCode != null && resultCode.equals("1008") && message.contains("Matched DN")) {
				//workaround for 1008 error code
				return resultCode;
			}
			
			return null;
			
		} else {
			if (!Constants.release) {
				Log.d("OneComm", "setBWAnywhereResult return true with "+resultCode + " Message: "+message);
			}
			return resultCode;
		}
	}
		
	/**
	 * Sets the locale on both the activity resources and the application resources, so strings
	 * read through either context follow it.
	 */
	private void setApplicationLanguage(String language){
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		Locale locale = new Locale(language);
	
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	
		Resources resources2 = getApplicationContext().getResources();
		Configuration configuration2 = resources2.getConfiguration();
		configuration2.setLocale(locale);
		resources2.updateConfiguration(configuration2, resources2.getDisplayMetrics());
	}

	/**
	 * Turns auto start on, then starts an HTTPS login whose handler runs on the main looper.
	 */
	public void reconnectSIP(){
		DialPadActivity.turnAutoStartOn(this, true);
		MobileSipService.getInstance().httpsLogin(this, new Handler(Looper.getMainLooper()));
	}
	/**
	 * Below API 23 permissions are granted at install time, so this returns true.
	 */
	public boolean isHasPermissions(String... permissions) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

		for (String permission : permissions) {
			if(!isHasPermission(permission)){
				return false;
			}
		}

		return true;
	}

	private boolean isHasPermission(String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
		return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Keeps only the missing permissions and asks only if any remain. A tab child asks through its
	 * TabActivity parent, so the result is delivered to that parent. A nested fragment asks
	 * through its parent fragment. Any other object throws.
	 */
	public void requestPermissions(final Object obj, int requestCode, String... permissions) {
		ArrayList<String> requestList = new ArrayList<String>();
		for (String permission : permissions) {
			if (!isHasPermissions(permission)) {
				requestList.add(permission);
			}
		}

		if (requestList.size() > 0) {
			if (obj instanceof Activity) {
				Activity activity = (Activity) obj;
				// Tab children request through their hosting TabActivity
				if (activity.getParent()!=null&&activity.getParent() instanceof TabActivity)
					activity = activity.getParent();
				ActivityCompat.requestPermissions(activity, requestList.toArray(new String[0]),
						requestCode);
			} else if(obj instanceof Fragment){
				Fragment fragment = (Fragment) obj;
				if (fragment.getParentFragment()!=null)
					fragment = fragment.getParentFragment();
				fragment.requestPermissions(requestList.toArray(new String[0]),
						requestCode);
			}else{
				throw new RuntimeException("the object must be Activity or Fragment");
			}
		}


	}
	
	/**
	 * Moves the user from personal simultaneous ring to BroadWorks Anywhere. Steps run in a fixed
	 * order: move the sim ring number into Anywhere and disable sim ring, or else push the
	 * call-through number; then enable Anywhere through the server API; then set the VIP list or
	 * sim ring state by feature group. Each step returns a status code and ends the task on
	 * failure.
	 *
	 * Maps an error code to its dialog after dismissing the progress dialog. Codes not listed,
	 * such as 2028, 6 and 7 from doInBackground, show nothing further.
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
				// Returns 2001 without data. The same check is repeated just before each number
				// update below.
				if (!AppUtil.hasDataConnection(AbstractDialPadActivity.this)){
					return 2001; // changing fail
				}
				
				//Call DisableSimRingPersonal() if active
				if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - AllowSIMRingStatus :" + dm.getAllowSIMRing());
				// When sim ring is allowed, the ring number comes from the Anywhere DN if
				// recording is "TRUE", otherwise from the sim ring XML's "address". A null or
				// unreadable reply gives 2017, a 401 or "E401" gives 2029, and an empty address
				// leaves no number, which ends the task with 2012.
				if(dm.getAllowSIMRing().equals("TRUE")){
					String simRingNo = "";
					String ip_xsp = "https://xsp.telco.example";
					
					//Get HttpResponse and Get simRingNo from BroadWorks Anywhere
					HttpResponse httpResponse = null;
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
									DocumentBuilder db = dbf.newDocumentBuilder();
									Document doc = db.parse(httpGetResult);
									doc.getDocumentElement().normalize();
									
									// The "active" element must exist, or item(0) is null and the
									// catch returns 2017. Its value is only logged.
									String ifSIMRingIsActive = doc.getElementsByTagName("active").item(0).getTextContent();
									
									//Get the simRingNo which need to be disabled 
									String simRingAddress;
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
							// After the digit check, remove852 is applied and the result must pass
							// checkDestinationIsHKMobileNumber, or the task returns 2019. Blocked
							// numbers return 2020.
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
								// An empty DN means none is set, so the number is added; otherwise
								// the old DN is replaced. Null gives 2012 and "E401" gives 2029.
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
						
						String httpXML = CallMgntPresenceMgntActivity.setupHttpSimRingXML(false, "", answerConfirmationRequired, dm);
						HttpXSPUtil httpXspUtil = new HttpXSPUtil(ip_xsp, httpUrl, xspKey, httpXML);
						// runPut returns 1104 for failure and 1105 for unauthorized here. Any
						// other value counts as success and sets result.
						int HttpPutResult = httpXspUtil.runPut(getApplicationContext());
						
						if(HttpPutResult == 1104){
							return 2021;
						}else if(HttpPutResult == 1105){
							return 2029;
						}
						
						if (!Constants.release)	Log.d("OneComm", "ChangeToBWAnywhereAsyncTask - DisableSimRingPersonal : SUCCESS");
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
					// result stays false when sim ring was not handled, so a stored call-through
					// number goes through the same checks and add-or-replace steps. An empty
					// call-through number skips this block.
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
				// 1008 and 1016 become 7 and 6. Null or any other non-zero code gives 2028.
				// Success stores "TRUE", so changeToBWAnywhere does not run again.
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
				// Checked exceptions from the steps are rethrown unchecked and errors as they are,
				// so the AsyncTask fails rather than returning a code.
				throw rethrow$(thrown);
			}
		}

			@Override
			protected void onPostExecute(Integer errorCode) {
				super.onPostExecute(errorCode);
				dismissChangeToBWAnywhereDialog();
				// errorCode.equals with an int constant autoboxes the constant to Integer, so the
				// match is by value.
				if(errorCode.equals(NO_INTERNET_CONNECTION)){
					showDialog(NO_INTERNET_CONNECTION);
				}else if(errorCode.equals(MOBILE_NUMBER_GET_FROM_SIMRING_FAIL)){
					showDialog(MOBILE_NUMBER_GET_FROM_SIMRING_FAIL);
				}else if(errorCode.equals(MOBILE_NUMBER_NOT_HK_NUM)){
					showDialog(MOBILE_NUMBER_NOT_HK_NUM);
				}else if(errorCode.equals(MOBILE_NUMBER_BLOCKED)){
					showDialog(MOBILE_NUMBER_BLOCKED);
				}else if (errorCode.equals(MOBILE_NUMBER_SET_FAIL)){
					showDialog(MOBILE_NUMBER_SET_FAIL);
				}
				else if(errorCode.equals(DISABLE_SIM_RING_FAIL)){
					showDialog(DISABLE_SIM_RING_FAIL);
				}else if(errorCode.equals(DISABLE_SIM_RING_FAIL)){
					showDialog(DISABLE_SIM_RING_FAIL);
				}else if(errorCode.equals(DISABLE_BROADWORK_MOBILITY_FAIL)){
					showDialog(DISABLE_BROADWORK_MOBILITY_FAIL);
				}else if(errorCode.equals(ENABLE_BROADWORKS_ANYWHERE_FAIL)){
					showDialog(ENABLE_BROADWORKS_ANYWHERE_FAIL);
				}else if(errorCode.equals(UPDATE_BROADWORK_ANYWHERE_WHITELIST_FAIL)){
					showDialog(UPDATE_BROADWORK_ANYWHERE_WHITELIST_FAIL);
				}else if(errorCode.equals(DISABLE_BROADWORKS_ANYWHERE_FAIL)){
					showDialog(DISABLE_BROADWORKS_ANYWHERE_FAIL);
				}else if(errorCode.equals(CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS)){
					showDialog(CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS);
				}else if(errorCode.equals(XSP_UNAUTHORIZED_FAIL)) {
					showDialog(XSP_UNAUTHORIZED_FAIL);
				}
			}


	}

    /**
     * Checks the account and the target again before a SIP call. The checks are: profile fetch,
     * status, empty, non-numeric and blocked targets, number mapping, IDD status for mapped "0060"
     * numbers, then the private-call prefix. onPostExecute places the call only for
     * ACCOUNT_NORMAL.
     */
    private class VOIPCheckStatusTask extends AsyncTask<Void,Void,Integer>{
        String otherOperatorPrefix = null;
        String calledPartyAddress = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(isActivityShowing){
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


            calledPartyAddress = tempTargetNumForCheckStatus;

            DataManipulate ssDataStorage = new DataManipulate(getApplicationContext());
            UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
                    AbstractDialPadActivity.this, ssDataStorage.getPID(), ssDataStorage.getUID(), ssDataStorage.getPwd(), ssDataStorage.getDevicePin());

            if(!Constants.release){
            	Log.d("OneComm", "Auto Retrieve Profile Result = " + (userProfile != null ? userProfile.getResultCode() : null));
            }
           
            // A server-connection failure returns 2001 before any status is tested.
            if (userProfile != null && userProfile.isConnectServerFailedFlag()){
            	return 2001;
            } else if ((userProfile != null) && "0".equals(userProfile.getResultCode())){
            	if(!Constants.release){
            		Log.d("OneComm", "auto retrieve profile success");
            	}
            	
                // Status comes from dataStorage rather than from userProfile. "tos" counts as
                // suspended here, unlike callAPICheckAccountStatus.
                String status = dataStorage.getStatus();
                if(status.equalsIgnoreCase("terminated")){
                	return ACCOUNT_TERMINATED;
                }else if(status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos") || status.equalsIgnoreCase("tos")){
                	return ACCOUNT_SUSPENDED;
                }
                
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

                // callNumberMapping may rewrite the target. Only a result starting "0060" has its
                // IDD status checked: tidd forms give 8 and "inactive" gives 12.
                calledPartyAddress = CallNumberProcess.callNumberMapping(calledPartyAddress);
                if(!Constants.release){
                	Log.d("OneComm","Native Call - White List Target: " + calledPartyAddress);
                }
                if(calledPartyAddress.startsWith("0060")){
                	String iddStatus = dataStorage.getIddStatus();
                	if((iddStatus.equalsIgnoreCase("tidd") || iddStatus.equalsIgnoreCase("suspend-tidd") || iddStatus.equalsIgnoreCase("inactive-tidd")))  {
                		return 8;
                	}else if(iddStatus.equalsIgnoreCase("inactive")){
                		return 12;
                	}
                }

                if (dataStorage.getPrivateCall().equals("YES"))
                {
                	if(!Constants.release)
                		Log.d("OneComm","Native Call - Current target is - " + calledPartyAddress);
                	// Here "133" is put in front without removing any leading 852 form, unlike
                	// makeInternetCall.
                	calledPartyAddress = "133" + calledPartyAddress;
                }
                if(!Constants.release)
                	Log.d("OneComm","Native Call - Final Calling Number is - " + calledPartyAddress);
            	return ACCOUNT_NORMAL;
            	
            } else {
            	// 1008 and 1016 need matching messages. Every other failure gives
            	// ACCOUNT_NOT_CHECK, which shows the unknown-problem alert with a Help button.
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
            
            if(userProfileResultCode != null && userProfileResultCode.equals(ACCOUNT_NORMAL)) {
                if (!Constants.release)
                	Log.d("OneComm", "First Async Task Success");

                if ( checkStatusBtnAOnCall ) {
                    if (!Constants.release)
                    	Log.d("OneComm", "VOIPCheckStatusTask calledPartyAddress = "+calledPartyAddress);

                    // leaveToMakeCall takes call()'s result, so onPause skips the unregister
                    // countdown while the call screen is in front.
                    leaveToMakeCall = MobileSipService.getInstance().call(calledPartyAddress,
                            AbstractDialPadActivity.this,false);

                    // The mapped, possibly prefixed number is stored as the last outgoing one, so
                    // a later empty-pad recall fills in that form.
                    dataStorage.setLastOutgoingNumber(calledPartyAddress);

                    calledPartyAddress = null;
                    checkStatusBtnAOnCall = false;

                    numberPadEdittext.getText().clear();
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
        	    showDialog(NO_INTERNET_CONNECTION);
            } else if(userProfileResultCode != null && userProfileResultCode.intValue() == 7){
            	dismissCheckStatusDialog();
            	showDialog(ACCOUNT_INVALID_PASSWORD);
        	} else if (userProfileResultCode != null && userProfileResultCode.intValue() == 6){
        		dismissCheckStatusDialog();
        		showDialog(ACCOUNT_INVALID_DEVICE_PIN);
        	} else if (userProfileResultCode != null && userProfileResultCode.equals(CALL_THROUGH_CALL_BLOCK)) {
        		dismissCheckStatusDialog();
        		showDialog(CALL_THROUGH_CALL_BLOCK);
            } else if (userProfileResultCode != null && userProfileResultCode.equals(CALL_THROUGH_WHITE_LIST_BLOCK) ){
                dismissCheckStatusDialog();
                showDialog(CALL_THROUGH_WHITE_LIST_BLOCK);
            }else if (userProfileResultCode != null && userProfileResultCode.equals(CALL_THROUGH_WARN_2N_IDD_PREFIX) ) {
                dismissCheckStatusDialog();
                show2NIDDPrefixBlockPrompt(otherOperatorPrefix);
            }else if (userProfileResultCode != null && userProfileResultCode.equals(CALL_BACK_NUMBER_INVALID) ) {
                dismissCheckStatusDialog();
                showDialog(CALL_BACK_NUMBER_INVALID);
            } else if (userProfileResultCode != null && userProfileResultCode.equals(CALL_THROUGH_EMPTY_TARGET) ){
                dismissCheckStatusDialog();
                showLastCall();
            
        	  } else if (userProfileResultCode != null && userProfileResultCode.equals(ACCOUNT_IDDSTATUS_SUSPEND) ){
                // IDD refusals put the last number back on the pad, then show their dialog.
                dismissCheckStatusDialog();
                showLastCall();
                showDialog(ACCOUNT_IDDSTATUS_SUSPEND);

            } else if (userProfileResultCode != null && userProfileResultCode.equals(ACCOUNT_IDDSTATUS_INACTIVE)){
                dismissCheckStatusDialog();
                showLastCall();
                showDialog(ACCOUNT_IDDSTATUS_INACTIVE);
            } else {
            	AlertDialog.Builder alertDialog = new AlertDialog.Builder(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle);

                // For known codes, ACCOUNT_IDD_TIDD keeps the progress dialog and lets OK place
                // the call anyway. Terminated logs out to the login screen. The rest only offer
                // OK.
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
						alertDialog.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Logout order: mark logged out, stop the network-checking
										// service if running, turn off auto start, close SIP, then
										// open login with the login id and finish.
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
                    alertDialog.setCancelable(false);
                    alertDialog.show();    
                    

                } else {

                    alertDialog.setMessage(R.string.account_unknown_problem);
                    alertDialog.setPositiveButton(R.string.common_ok,null);
                    alertDialog.setNeutralButton(R.string.common_help, helpButtonListener);
                    alertDialog.show();
                    dismissCheckStatusDialog();
                }
            }

            super.onPostExecute(userProfileResultCode);
        }
    }

		// On-demand internet call: shows progress, turns auto start on and logs in
	private class onDemandInternetCallTask extends AsyncTask<Void,Void,Void>{

			@Override
			protected void onPreExecute() {
				// Set before the login, so the registration broadcasts treat the outcome as an
				// on-demand call.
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

                turnAutoStartOn(AbstractDialPadActivity.this,true);

                super.onPreExecute();
			}



			@Override
			protected Void doInBackground(Void... params) {

				// No background work. The task only orders the dialog, auto start and login across
				// its UI-thread callbacks.
				return null;
			}

			@Override
			protected void onPostExecute(Void userProfileResultCode) {
				MobileSipService.getInstance().httpsLogin(AbstractDialPadActivity.this, new Handler(Looper.getMainLooper()));
				super.onPostExecute(userProfileResultCode);
			}
		}

	/**
	 * Prepares SIP credentials before registration. It fetches the profile and refuses data status
	 * 2 without 3G VoIP. On one platform it copies the SIP fields from the profile; on the other
	 * it renews the SIP password for softphone users and saves the new credentials. ACCOUNT_NORMAL
	 * leads to the HTTPS login.
	 */
	public class turnIncomingConnectionOnTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!Constants.release){
				Log.d("OneComm", "isActivityShowing && (mProgressDialog == null || " + 
				"(mProgressDialog != null && !mProgressDialog.isShowing())): " + 
					(isActivityShowing && (mProgressDialog == null || 
							(mProgressDialog != null && !mProgressDialog.isShowing()))));
			}
			if(!Constants.release)
				Log.d("OneComm", "isActivityShowing: "+isActivityShowing);
			if(!Constants.release)
				Log.d("OneComm", "mProgressDialog != null : "+(mProgressDialog != null));
			if(mProgressDialog != null) Log.d("OneComm", "mProgressDialog.isShowing() : " + 
					(mProgressDialog.isShowing()));
			
			if (isActivityShowing && (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing()))) {
				mProgressDialog = new ProgressDialog(AbstractDialPadActivity.this, 
						R.style.SmartlineProgressDialogStyle);
				mProgressDialog.setProgressStyle(3);
				mProgressDialog.setMessage(getString(R.string.dialpad_keypad_loading));
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();	
			}
			// Set here so a registration-success broadcast that arrives during the task continues
			// the chain.
			isTurnOnContinue = true;
			if(!Constants.release) Log.d("OneComm", "First Async Task Start");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			UserProfile userProfile = null;
			ModifySipCredentials modifySipCredentials = null;
			DataManipulate dm = new DataManipulate(getApplicationContext());
			try {
				
				// Exceptions from the fetch are ignored, leaving userProfile null.
				userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(AbstractDialPadActivity.this,dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
			
			} catch (Exception e) {
			}
			if(userProfile != null && userProfile.isConnectServerFailedFlag()){
				return 2001;
			}
			
		    if (AppUtil.getDataConnectionStatus(AbstractDialPadActivity.this) == 2) {
	        	if(dataStorage.getAllow3GVoip().equals("FALSE")){
	        		return 2062;
	        	}
		    }
		   
			// On this platform the profile's SIP user name is saved as both the number and the
			// auth user.
			if(dm.getPlatform().equals("metaswitch")){
				if(userProfile != null){
		    		if("0".equals(userProfile.getResultCode())){
		    			if(!Constants.release) Log.d("OneComm", "turnIncomingConnectionOnTask - auto retrieve profile "+userProfile.getResultCode()+" - "+userProfile.getMessage());
		    			
		    			if(!Constants.release)Log.d("OneComm", "auto retrieve profile success");
		    			
						SharedPreferences sp = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("status", userProfile.getStatus());
						editor.putString("iddstatus", userProfile.getIddStatus());
						editor.putString("sipNumber", userProfile.getMsUserName());
				        editor.putString("sipAuthUser",userProfile.getMsUserName());
				        editor.putString("sbcDomain", userProfile.getSbcDomain()); 
				        editor.putString("sipPwd", userProfile.getSipPwd());
				        editor.commit();
				        
						// The statuses are read back from the file just written. A null status
						// from the profile removes the key, so the default "active" applies.
						String userStatus = sp.getString("status", "active");
						String iddStatus = sp.getString("iddstatus", "active");
						if(userStatus.equalsIgnoreCase("terminated")){
							return ACCOUNT_TERMINATED;
						} else if(userStatus.equalsIgnoreCase("suspended") || 
								  userStatus.equalsIgnoreCase("suspended-tos") || 
								  userStatus.equalsIgnoreCase("tos")){
							return ACCOUNT_SUSPENDED;
						}
		    			
		    			return ACCOUNT_NORMAL;
		    			
		    		} else {
		    			// A 1008 whose message contains "Matched DN" means a wrong password, and a
		    			// 1016 whose message contains "devicePIN" an invalid device PIN. The same
		    			// checks repeat in the other branch.
		    			if("1008".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("Matched DN")){
		    				return 7;
		    			}

		    			if("1016".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("devicePIN")){
		    				return 6;
		    			}
		    			if(!Constants.release)Log.d("OneComm", "auto retrieve profile fail");
		    			
						return ACCOUNT_NOT_CHECK;
		    		}
				}
			} else{
				// Without a softphone no renewal is tried, modifySipCredentials stays null, and
				// even a "0" profile ends as ACCOUNT_NOT_CHECK.
				if(new DataManipulate(AbstractDialPadActivity.this).getSoftphone().equals("TRUE")){
					modifySipCredentials = PlatformAPI.renewSipPassword(
							AbstractDialPadActivity.this, dm.getPID(), dm
									.getUID(), dm.getPwd(), dm.getDevicePin());
				}
				if(!Constants.release && modifySipCredentials != null)Log.d("OneComm", "ModifySipCredentials result code = "+modifySipCredentials.getResultCode());
				if(!Constants.release && modifySipCredentials != null)Log.d("OneComm", "renewSipPwd - getSipAuthUsr "+modifySipCredentials.getSipAuthUsr());
				if(!Constants.release && modifySipCredentials != null)Log.d("OneComm", "renewSipPwd - getSipPhoneNum "+modifySipCredentials.getSipPhoneNum());
				if(!Constants.release && userProfile != null)Log.d("OneComm", "turnIncomingConnectionOnTask - auto retrieve profile " + 
						userProfile.getResultCode()+" - "+userProfile.getMessage());
				if(null != userProfile){
		    		if("0".equals(userProfile.getResultCode()) && modifySipCredentials != null 
		    				&& "0".equals(modifySipCredentials.getResultCode())
		    				&& modifySipCredentials.getSipPwd() != null && !modifySipCredentials.getSipPwd().equals("")){
		    			if(!Constants.release)Log.d("OneComm", "auto retrieve profile success");
		    			
						SharedPreferences sp = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("status", userProfile.getStatus());
						editor.putString("iddstatus", userProfile.getIddStatus());
						editor.putString("sipNumber", modifySipCredentials.getSipPhoneNum());
				        editor.putString("sipAuthUser", modifySipCredentials.getSipAuthUsr());
				        editor.putString("sbcDomain", modifySipCredentials.getSbcDomain()); 
				        editor.putString("sipPwd", modifySipCredentials.getSipPwd());
				        editor.apply();
				        
						String userStatus = sp.getString("status", "active");
						String iddStatus = sp.getString("iddstatus", "active");
						if(userStatus.equalsIgnoreCase("terminated")){
							return ACCOUNT_TERMINATED;
						} else if(userStatus.equalsIgnoreCase("suspended") || 
								  userStatus.equalsIgnoreCase("suspended-tos") || 
								  userStatus.equalsIgnoreCase("tos")){
							return ACCOUNT_SUSPENDED;
						}
		    			
		    			return ACCOUNT_NORMAL;
		    			
		    		} else {
		    			if("1008".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("Matched DN")){
		    				return 7;
		    			}

		    			if("1016".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("devicePIN")){
		    				return 6;
		    			}
		    			if(!Constants.release)Log.d("OneComm", "auto retrieve profile fail");
		    			
						return ACCOUNT_NOT_CHECK;
		    		}
				}
			}
			// Reached when userProfile is null, so onPostExecute goes on with the login.
			return ACCOUNT_NORMAL;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(!Constants.release)Log.d("OneComm", "userProfile.getResultCode2 = "+result);
			// Normal: auto start is turned on and the login begins. The registration broadcast
			// continues the chain from there.
			if (result != null && result.equals(ACCOUNT_NORMAL)) {
				if(!Constants.release)Log.d("OneComm", "First Async Task Success, Start Sip Reg");
				isTurnOnContinue = true;
				DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, true);
				
				MobileSipService.getInstance().httpsLogin(AbstractDialPadActivity.this, 
						new Handler(Looper.getMainLooper()));

			} else if(result != null && result.equals(ACCOUNT_INVALID_PASSWORD)){
				
				// The auth-failure branches return early, skipping the progress-dialog cleanup at
				// the end of this method.
				showDialog(ACCOUNT_INVALID_PASSWORD);
				return;
				
			} else if (result != null && result.equals(ACCOUNT_INVALID_DEVICE_PIN)){
				
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
				return;
				
			}
			else {
				AlertDialog.Builder alert = new AlertDialog.Builder(AbstractDialPadActivity.this,
						R.style.SmartlineAlertDialogStyle);

				// Codes other than NOT_CHECK get a non-cancelable alert. Except for IDD_TIDD, the
				// chain stops, auto start is turned off, the box is unchecked and the header shows
				// connecting in red.
				if (result != null && !result.equals(ACCOUNT_NOT_CHECK)) {
					 if (result.equals(ACCOUNT_TERMINATED)) {
						alert.setMessage(R.string.account_terminated);
						
					} else if (result.equals(ACCOUNT_TOS)) {
						alert.setMessage(R.string.account_tos);
						
					} else if (result.equals(ACCOUNT_IDD_TIDD)) {
						alert.setMessage(R.string.account_iddstatus_not_active);
						
					} else if (result.equals(ACCOUNT_SUSPENDED)){
						alert.setMessage(R.string.account_suspended);
						
					} else if (result.intValue() == 2001) {
						alert.setMessage(R.string.common_fail_connect_to_server_msg);
						
					} else if (result != null && result.equals(VOIP_3G_NOT_ALLOWED)) {
						DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, true);
						
						if (MobileSipService.getInstance().isConnected()) {
							MobileSipService.getInstance().close(AbstractDialPadActivity.this);
						}
						alert.setMessage(R.string.not_allow_3g_voip);
					}
					if (!result.equals(ACCOUNT_IDD_TIDD)) {
						isTurnOnContinue = false;
						if (isActivityShowing && mProgressDialog != null 
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, false);

						incomingCallStatusButton.setEnabled(true);

						incomingCallStatusButton.setChecked(false);
						incomingCallStatusButton.setClickable(true);

						stopShowPreCallIndicator();
						setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
					}
					
					if(result.equals(ACCOUNT_IDD_TIDD)){
						alert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								if(!Constants.release)Log.d("OneComm", "First Async Task Success, Start Sip Reg");
								isTurnOnContinue = true;
								DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, true);
								
								MobileSipService.getInstance().httpsLogin(AbstractDialPadActivity.this, 
										new Handler(Looper.getMainLooper()));
							}
						});
					}
					else if(result.equals(ACCOUNT_TERMINATED)){
						alert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								dataStorage.setIsLogin("NO");
								if(!Constants.release)Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
								if (isNetWorkCheckingServiceRunning()) {
									stopService(new Intent(
											AbstractDialPadActivity.this,
											NetWorkCheckingService.class));
								}
								
								if (isCommSaveServiceRunning()) {
									stopService(new Intent(
											AbstractDialPadActivity.this,
											SmartLineService.class));
								}
								
								Intent i = new Intent(AbstractDialPadActivity.this,LoginActivity.class);
								i.putExtra("LOGIN_ID",dataStorage.getLoginID());
								AbstractDialPadActivity.this.startActivity(i);
								AbstractDialPadActivity.this.setResult(Activity.RESULT_OK, i);
								finish();
							}
						});
					}
					else{
						alert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								returnToLiteMenu();
							}
						});
					}

					alert.setCancelable(false);

					alert.show();
				} else {
					// ACCOUNT_NOT_CHECK shows no alert. reconnectSIP starts a new login, then auto
					// start is turned off, the box is unchecked and the header shows connecting.
					if (result.intValue() == 2001) {
						alert.setMessage(R.string.common_fail_connect_to_server_msg);
					}
					reconnectSIP();

					isTurnOnContinue = false;

					DialPadActivity.turnAutoStartOn(AbstractDialPadActivity.this, false);

					incomingCallStatusButton.setEnabled(true);

					incomingCallStatusButton.setChecked(false);
					incomingCallStatusButton.setClickable(true);

					stopShowPreCallIndicator();

					setIncomingCallStatusText1(getString(R.string.keypad_headerbar_status_text_connecting), Color.RED);
				}
			}

			if (isActivityShowing && mProgressDialog != null 
					&& mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			super.onPostExecute(result);
		}

	}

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

			// Both flags are read on the UI thread before the background step runs.
			this.isActivePhoneOn = dataStorage.getActivePhoneStatus().equalsIgnoreCase("YES");

			this.isIncomingCallOn = dataStorage.getIncomingInternetCallStatus().equalsIgnoreCase(
					"YES");
		}

		@Override
		protected String doInBackground(String... paramArrayOfParams) {

			// Turn incoming button from OFF to ON
			if (!CallMgntPresenceMgntActivity.callAPISetCSBizCategory("3", dataStorage)) {
				// Returns "0" on success. onPostExecute also treats "0005" and "0006" as success.
				return SET_BIZ_CAT_FAIL;
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {

			if (!Constants.release) {
				Log.d("OneComm", "Incoming Button ActiveOrDeactiveResult = " + result);
			}

			if (("0".equals(result) || "0005".equals(result) || "0006"
					.equals(result))) {
				isTurnOnContinue = false;

				if (!Constants.release) {
					Log.d("OneComm", "Second Async Task Success");
				}

				// send Android notification when login succeeded
				if (MobileSipService.loginStatus == 0) {
					LinphoneService.makeNotification(AbstractDialPadActivity.this, 1, 0, null);
				}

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
				// -65536 is the int value of Color.RED, the same red used by the other connecting
				// states.
				setIncomingCallStatusText1(
						getString(R.string.keypad_headerbar_status_text_connecting),
						-65536);
				incomingCallStatusButton.setChecked(false);
				incomingCallStatusButton.setEnabled(true);
				incomingCallStatusButton.setClickable(true);

				if (result.equals(CONNECT_SERVER_FAIL)) {
					getString(R.string.common_fail_connect_to_server_msg);
				} else if (result.equals(SET_BIZ_CAT_FAIL)) {
					getString(R.string.cssl_set_bizcat_fail);
				} else {

					if (!Constants.release) {
						Log.d("OneComm", "failsipreg2");
					}
				}
				// reconnectSIP is tried first. If it throws, the fallback hook runs and failToShow
				// becomes 1. SIP is then closed in either case.
				try {
					reconnectSIP();
				} catch (Exception e2) {
					returnToLiteMenu();
					failToShow = 1;
				}
				MobileSipService.getInstance().close(AbstractDialPadActivity.this);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Keeps the status box and header in step with the login and registration broadcasts.
	 * onReceive already runs on the main thread, so runOnUiThread executes each block at once.
	 */
	private class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (!Constants.release) {
				Log.d("OneComm", "ConnectionChangeReceiver onReceive1");
			}

			if (intent.getAction().equals(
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

						// On disconnect the box stays checked while a reconnect is pending or
						// while the presence mode is one of the four listed. Otherwise incoming
						// calls are marked "NO".
						String presMode = dataStorage.getSelectedPresMgntMode();

						if (NetworkManager.CHANGE_TO_CONNECTING || ("MODE_EVERYWHERE".equals(presMode))
								|| "MODE_MEETING".equals(presMode) || "MODE_NONE".equals(presMode)
								|| "MODE_PRIVATE".equals(presMode)) {
							dataStorage.setIncomingInternetCallStatus("YES");
							incomingCallStatusButton.setChecked(true);
							incomingCallStatusButton.setEnabled(true);
							incomingCallStatusButton.setClickable(true);
						} else {
							dataStorage.setIncomingInternetCallStatus("NO");
							incomingCallStatusButton.setChecked(false);
							incomingCallStatusButton.setEnabled(true);
							incomingCallStatusButton.setClickable(true);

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
			} else if (intent.getAction().equals(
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
			} else if (intent.getAction().equals(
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

			else if (intent.getAction().equals(
					"com.obmemex.mobile.hktsmartline.intent.callforwardsucceed")) {

			} else if (intent.getAction().equals(
					"com.obmemex.mobile.hktsmartline.intent.registrationsuccess")) {
				if (!Constants.release) {
					Log.d("OneComm", "INTENT_ALERT_REGISTRAION_SUCCESS");
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On registration success: a pending on-demand call waits 1 s, then dials
						// the number still on the pad; during the turn-on chain the next step
						// runs; otherwise the box is simply checked again.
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

							// The business-category task runs for the usual platform. The other
							// platform finishes the chain directly.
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

			} else if (intent.getAction().equals(
					"com.obmemex.mobile.hktsmartline.intent.registrationfail")) {
				if (!Constants.release) {
					Log.d("OneComm", "INTENT_ALERT_REGISTRAION_FAIL");
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Failures during a network-change reconnect are ignored here.
						if (NetworkManager.CHANGE_TO_CONNECTING) {
							return;
						}
						isTurnOnContinue = false;

						if (isOndemandInternetCall) {
							isOndemandInternetCall = false;
							AlertDialog.Builder failLogin = new AlertDialog.Builder(
									AbstractDialPadActivity.this,
									R.style.SmartlineAlertDialogStyle);
							failLogin
									.setMessage(getString(R.string.ifmc_dialpad_make_internet_call_fail));

							// An on-demand failure shows a message and sets failToShow to 2. If
							// showing it throws, the fallback hook runs.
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

						// After a failure a new login is started, incoming calls are marked "NO"
						// and auto start is turned off.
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
			} else if (intent.getAction().equals(
					"com.obmemex.mobile.hktsmartline.intent.unknownoperator")) {
				if (!Constants.release) {
					Log.d("OneComm", "INTENT_ALERT_UNKNOWN_OPERATOR");
				}
			}
		}
	}

	
	/**
	 * Account check before call-through. "tos" counts as suspended, 1008 needs "Matched" in the
	 * message and 1016 needs "devicePIN". On ACCOUNT_NORMAL the pad text goes to
	 * CallThroughAsyncTask.
	 */
	private class checkStatusTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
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
					// Status comes from dataStorage after the fetch, not from the returned
					// profile.
					String accountStatus = dataStorage.getStatus();
					dataStorage.getIddStatus();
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
            // Results 7 and 6 are compared by unboxing with ==, the others with Integer.equals.
            // Both compare values.
            if(result != null && result == 7){
				showDialog(ACCOUNT_INVALID_PASSWORD);

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				return;
			}
			if(result != null && result == 6) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				return;
			}
			if (result != null && result.equals(ACCOUNT_NORMAL)) {
				if(!Constants.release){
					Log.d("OneComm","First Async Task Success - Start Call Thru Async Task" );
				}
				// The pad is read again here, so digits typed during the check are included.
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

				// ACCOUNT_IDD_TIDD lets OK go on with call-through. Terminated stops both
				// services, logs out and finishes.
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
	 * Uploads usingMobileNumber to the mobility service. 1103 from runPut is success and stores it
	 * as the call-through number, 1105 is unauthorized, and anything else is a failure.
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
			// Cleared before the request, so a failure is not retried on the next call-through.
			needSetMobileNumber = false;
			// Despite its name, ipAddress holds the encoded XSP credential passed to HttpXSPUtil.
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
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);
			} else if (result.equals(MOBILE_NUMBER_SET_FAIL)) {
				showDialogCallThruSetFail();
			} else if (result.equals(XSP_UNAUTHORIZED_FAIL)) {
				showDialog(XSP_UNAUTHORIZED_FAIL);
			} else if (result.equals(MOBILE_NUMBER_SET_SUCCESS)) {
				// For accounts that must change their password, the new number is copied into the
				// last-used sim ring number when that is empty, and the flag is cleared.
				if (dataStorage.getIsAccountMustChangePassword().equals("TRUE")) {
					if (dataStorage.getlastUseSimRingNumber().equals("")) {
						dataStorage.setLastUseSimRingNumber(dataStorage
								.getCallThroughMobileNumber());
					}
					dataStorage.setIsAccountMustChangePassword("FALSE");
				}
				showDialog(MOBILE_NUMBER_SET_SUCCESS);
			}

		}

	}

	/**
	 * Checks the target, fetches an IMRN and on success dials it natively. Checks run in order:
	 * empty, non-numeric, SIM not ready, blocked, no data, no call-through number, mapping, IDD
	 * status, private-call prefix, optional number upload, then the IMRN request.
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
			// params[1] is the raw pad text. Separators are removed here.
			calledPartyAddress = PhoneNumberUtils
					.stripSeparators((String) params[1]);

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
			// Any SIM state other than READY, such as absent or locked, returns 2004.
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

			calledPartyAddress = CallNumberProcess
					.callNumberMapping(calledPartyAddress);

			if(!Constants.release){
				Log.d("OneComm","Native Call - White List Target: " + calledPartyAddress);
			}

            // IDD status is checked only for mapped numbers starting "0060".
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
                calledPartyAddress = "133" + calledPartyAddress;
            }
            if(!Constants.release){
                Log.d("OneComm","Native Call - Final Calling Number is - " + calledPartyAddress);
			}

			// A pending number upload happens here, just before the IMRN request, with the same
			// 1103 and 1105 handling as SetBroadWorksMobileNumberAsyncTask.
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

			// The same two numbers go into the POST body and into the query string that post()
			// builds.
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

			 // post() returns null instead of throwing on HTTP failure, so both the catch and the
			 // null check below lead to 2003.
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
			if (result.equals(NO_INTERNET_CONNECTION)) {

				showDialog(NO_INTERNET_CONNECTION);
			} else if (result.equals(CALL_THROUGH_EMPTY_TARGET)) {
				showLastCall();
			} else if (result.equals(CALL_THROUGH_NATIVE_INCALL)) {
				showDialog(CALL_THROUGH_NATIVE_INCALL);
			} else if (result.equals(CALL_THROUGH_NO_SIM)) {
				// No-SIM builds a themed dialog here instead of calling showDialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AbstractDialPadActivity.this, R.style.SmartlineAlertDialogStyle));
				builder.setMessage(R.string.keypad_call_thru_no_sim);
				builder.setPositiveButton(R.string.common_ok, null);
				builder.show();
			}else if (result.equals(CALL_THROUGH_CALL_BLOCK)) {
				showDialog(CALL_THROUGH_CALL_BLOCK);
			} else if (result.equals(CALL_THROUGH_WHITE_LIST_BLOCK)) {
				showDialog(CALL_THROUGH_WHITE_LIST_BLOCK);
			} else if (result.equals(CALL_THROUGH_MOBILE_NOT_SET)) {
				displayEnterMobilePopup(usingMobileNumber);
			} else if (result.equals(MOBILE_NUMBER_SET_FAIL)) {
				showDialogCallThruSetFail();
            } else if (result.equals(CALL_THROUGH_FAIL)) {
				showDialog(CALL_THROUGH_FAIL);
            } else if (result.equals(CALL_THROUGH_SUCCESS)) {

				// Success logs an analytics event, stores the mapped target as the last outgoing
				// number and dials the IMRN natively.
				PlatformAPI.FirebaseAnalyticsLog(AbstractDialPadActivity.this,
						"Call[call through]");

				dataStorage.setLastOutgoingNumber(calledPartyAddress);
				isCallThruMakeCall = false;
				makeNativeCall(calledPartyAddress, callThroughImrn);
			} else if (result.equals(CALL_BACK_NUMBER_INVALID)) {
				showDialog(CALL_BACK_NUMBER_INVALID);
            }else if (result.equals(CALL_THROUGH_ROAMING_WARNING)) {
                showDialog(CALL_THROUGH_ROAMING_WARNING);
            }else if(result.equals(CALL_THROUGH_WARN_2N_IDD_PREFIX)){
                show2NIDDPrefixBlockPrompt(otherOperatorPrefix);
            }else if(result.equals(XSP_UNAUTHORIZED_FAIL)){
                showDialog(XSP_UNAUTHORIZED_FAIL);
            }else if(result.equals(ACCOUNT_IDDSTATUS_SUSPEND)){
                showDialog(ACCOUNT_IDDSTATUS_SUSPEND);
            }else if(result.equals(ACCOUNT_IDDSTATUS_INACTIVE)){
                showDialog(ACCOUNT_IDDSTATUS_INACTIVE);
            }
        }
    }

    /**
     * Hands a caught Throwable back as an unchecked exception, for {@code throw rethrow$(t)}:
     * RuntimeExceptions come back as they are, Errors are thrown, anything else is wrapped.
     */
    private static RuntimeException rethrow$(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new RuntimeException(t);
    }
}
