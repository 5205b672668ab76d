package com.obmemex.mobile.hktsmartline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.EchoClient;
import java.util.Locale;
import java.util.Timer;
import org.linphone.InCallScreen;

public class AbstractDialPadActivity extends CustomActivity
        implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
    private Handler handler;


    protected ImageButton callButton = null;
    protected ImageButton standardOfficeCallButton = null;
    private ImageButton guidanceInternetCallButton = null;

    private ImageButton contactButton = null;
    protected LinearLayout favoriteButton = null;

    private Resources mResources;

    private Drawable numberPadBackground = null;
    private Drawable numberPadEmptyBackground = null;

    private RelativeLayout numberPadDisplay = null;
    protected EditText numberPadEdittext = null;
    private ProgressDialog mProgressDialog;
    private ProgressDialog mChangeToBWAnywhere;
    private ProgressDialog mCallThroughDialog;

    protected DataManipulate dataStorage = null;

    private boolean needSetMobileNumber = false;

    private boolean isCallThruMakeCall = false;

    AlertDialog enterMobileAlert = null;

    /**
     * Account status codes run from 0 to 12; 0 to 5 are plain instance fields, while 6 to 12 are
     * final.
     */
    private int ACCOUNT_NORMAL = 0;

    private int ACCOUNT_SUSPENDED = 1;

    private int ACCOUNT_TOS = 2;

    private int ACCOUNT_TERMINATED = 3;

    private int ACCOUNT_IDD_TIDD = 4;

    private int ACCOUNT_NOT_CHECK = 5;

    private final int ACCOUNT_INVALID_DEVICE_PIN = 6;

    private final int ACCOUNT_INVALID_PASSWORD = 7;

    public final int ACCOUNT_IDDSTATUS_SUSPEND = 8;

    public final int ACCOUNT_IDDSTATUS_TIDD = 9;

    public final int ACCOUNT_IDDSTATUS_SUSPEND_TIDD = 10;

    public final int ACCOUNT_IDDSTATUS_INACTIVE_TIDD = 11;

    public final int ACCOUNT_IDDSTATUS_INACTIVE = 12;

    /**
     * Result codes for call-through, mobile number and BroadWorks actions sit in the 2000 range,
     * apart from the account codes above; each must stay unique within the set.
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
     * These two warnings and VOIP_3G_NOT_ALLOWED sit at 2060 to 2062, outside the 2001 to 2029 run
     * used by the other codes.
     */
    private final int CALL_THROUGH_WARN_IDD0060 = 2060;

    private final int CALL_THROUGH_WARN_2N_IDD_PREFIX = 2061;

    private final int VOIP_3G_NOT_ALLOWED = 2062;


    private final int MOBILE_NUMBER_NO_VALID = 2011;

    private final int MOBILE_NUMBER_SET_FAIL = 2012;

    private final int MOBILE_NUMBER_SET_SUCCESS = 2013;

    private final int NOT_ALLOW_CALL_THRU = 2014;

    private final int NEED_SETUP_NUMBER = 2015;

    private final int CALL_BACK_NUMBER_INVALID = 2016;

    private final int MOBILE_NUMBER_GET_FROM_SIMRING_FAIL = 2017;

    /**
     * 2029 is listed out of numeric order, and 2018 and 2022 are not used.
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

    public static int failToShow = 0;

    private final String REACH_ME_EVERYWHERE = "1";

    private final String IN_A_MEETING = "2";

    public final String OUT_OF_TOWN = "3";

    private final String PRIVATE_LIFE = "4";

    private String curPMMode;

    private boolean useRoaming = false;

    private static DialPadActivity instance = null;
    public static String usingMobileNumber = "";

    public static String callThruFailMessage = "";

    public boolean keepLoopingIndicator = false;
    public boolean isUpdateIndiThreadWorking = false;
    private TextView networkQualityText = null;
    private TextView networkQualityPercentage = null;
    private TextView networkQualitySummary = null;
    private TextView dialpadtitle = null;

    private Thread checkNetQuaThread = null;
    private Thread checkNetQuaPauseTimeThread = null;
    public Timer networkIndiTimer = null;


    private EchoClient echoClient = null;

    public int networkIndiRefreshTime = 30;

    public static boolean isTurnOnContinue;


    private static boolean alreadyStarted = false;

    private boolean inBackgroundState = false;
    private boolean checkStatusBtnAOnCall = false;
    private boolean checkStatusBtnAOnVideoCall = false;


    SharedPreferences sp;
    SharedPreferences.Editor editor;

    public static Timer timer = null;
    public static Timer timer2 = null;

    public static int validEchoId = -1;

    private static boolean isActivityShowing = false;

    private boolean isConnectionReceiverRegistered = false;

    private String CONNECT_SERVER_FAIL = "CONNECT_SERVER_FAIL";
    private String SET_BIZ_CAT_FAIL = "SET_BIZ_CAT_FAIL";
    private String SET_BIZ_CAT_SUCCESS = "SET_BIZ_CAT_SUCCESS";
    private String SET_PROFILE_FAIL = "SET_PROFILE_FAIL";
    private String SET_PROFILE_SUCCESS = "SET_PROFILE_SUCCESS";

    public static final int CALLBACK_BUTTON = 2;
    public static final int INTERNET_CALL_BUTTON = 1;
    public static final int IDD_BUTTON = 3;


    private RelativeLayout callBackHeaderBar = null;
    private RelativeLayout internetCallHeaderBar = null;
    private CheckBox incomingCallStatusButton = null;
    private TextView incomingCallStatusText = null;
    private TextView internetCallBackButton = null;
    private ConnectionChangeReceiver connectionChangeReceiver = null;

    private String tempTargetNumForCheckStatus = null;

    public static CallMgntPresenceMgntActivity callmgn;

    /**
     * Static, so the selected dial mode is shared by all instances and outlives recreation of the
     * activity within the same process.
     */
    public static int CURRENT_DIAL_BUTTON = INTERNET_CALL_BUTTON;


    public boolean leaveToMakeCall = false;

    private int AUTO_SIP_UNREG_COUNT_DOWN_TIME = 30;

    /**
     * 112 and 999 are emergency numbers.
     */
    private static final String tel112 = "112";
    private static final String tel999 = "999";
    private static final String telSimulate = "444";
    private boolean contactPermissionRequest = true;

    private static final int NOTIFICATION_REGISTRATION_STATUS = 1;

    /**
     * Helps Dialog message
     */
    public DialogInterface.OnClickListener helpButtonListener;

    /**
     * Static flags and numbers, so they are shared across instances and keep their values after
     * this activity is destroyed, until the process ends.
     */
    public static boolean keep_dial_num = false;

    public static String outgoing_target;
    /**
     * In the 7000 range, apart from the 2000-range result codes.
     */
    private static final int NOT_ALLOW_UNLIMITED_PLAN = 7001;
    public static boolean isOndemandInternetCall = false;
    public static boolean isOnDemandInternetCallIndicator = false;
    public static String transferNumber = "";



    public static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Throws instead of returning null, so callers that may run before an instance exists should
     * check isInstanciated() first.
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


    public static Bundle resumeBundle = null;

    public AbstractDialPadActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same preference file as the language lookup below, so values written through either
        // editor end up in one store.
        sp = this.getSharedPreferences("com.obmemex.mobile.onecomm", Activity.MODE_PRIVATE);
        editor = sp.edit();

        // restore the saved language setting
        SharedPreferences prefs = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
        String checkLanguage = prefs.getString("LANGUAGE", "default");
        // The locale is applied before setContentView below, so the layout and its strings are
        // inflated in the chosen language; moving this after inflation would leave the first
        // screen in the old locale.
        if (checkLanguage.equals("en")) {
            setApplicationLanguage("en");
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, null);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LANGUAGE", "en");
            // commit() writes synchronously and blocks until the value is stored, while the other
            // branches use apply(), which returns at once and writes in the background.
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

        // Requests a 32-bit window surface rather than the device default format.
        this.getWindow().setFormat(PixelFormat.RGBA_8888);


        setContentView(R.layout.smartline_dialpad);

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
            contactButton = (ImageButton) findViewById(R.id.dial_btn_contact_list);
            contactButton.setClickable(false);

            favoriteButton = (LinearLayout) findViewById(R.id.dial_btn_favorites);
            favoriteButton.setClickable(false);
        }


        numberPadBackground = mResources.getDrawable(R.drawable.dial_btn_textfield_active);
        numberPadEmptyBackground = mResources.getDrawable(R.drawable.dialpad_btn_textfield);
        numberPadDisplay = (RelativeLayout) findViewById(R.id.number_pad_display);
        numberPadEdittext = (EditText) findViewById(R.id.number_pad_edittext);
        // TYPE_NULL stops the soft keyboard from editing the field, so digits reach it only
        // through the on-screen keypad wired up in setupKeypad().
        numberPadEdittext.setInputType(InputType.TYPE_NULL);

        internetCallHeaderBar = (RelativeLayout) findViewById(R.id.internet_call_header);
        callBackHeaderBar = (RelativeLayout) findViewById(R.id.call_back_header);
        incomingCallStatusText = (TextView) findViewById(R.id.dial_internet_call_status);
        incomingCallStatusButton = (CheckBox) findViewById(R.id.dial_internet_call_status_button);
        incomingCallStatusButton.setVisibility(View.GONE);
        guidanceInternetCallButton = (ImageButton) findViewById(R.id.internet_call_guidance);
        guidanceInternetCallButton.setOnClickListener(this);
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
                // The progress dialog is dismissed and cleared before the PDF task starts, so it
                // is not left on screen over the document and later null checks see it as gone.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                MoreActivity.OpenPDFAsyncTask openPdfAsyncTask = new MoreActivity.OpenPDFAsyncTask(AbstractDialPadActivity.this);
                openPdfAsyncTask.execute();
            }
        };
    }
}
