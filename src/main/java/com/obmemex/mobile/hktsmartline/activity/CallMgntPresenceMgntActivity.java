/*
 * Switches the account between four presence modes by chaining server calls, then mirrors the
 * outcome in local settings, the check marks, an ongoing notification and SIP registration. Row
 * clicks and settings-screen results start either CallForwardAsyncTask or, when getPlatform
 * selects it, the callback chain that begins at setMetaSwitchFindMeFollowMeAndRules.
 * CallForwardAsyncTask runs the mode's numbered call sequence in the background and returns an int
 * code, which onPostExecute turns into a dialog or a follow-up screen. Each resume re-applies the
 * language and usually runs EnquiryPresenceMgntStatus to refresh the stored mode. Failures record
 * their step in static fields that the fail dialog prints.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obmemex.mobile.hktsmartline.AbstractDialPadActivity;
import com.obmemex.mobile.hktsmartline.AbstractIFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.ActiveOrDeactiveResult;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.http.HttpResponse;
import org.linphone.NetworkCallBack;
import org.linphone.NetworkManager;
import org.w3c.dom.Document;

/*
 * Presence management screen: lets the user pick one of the everywhere,
 * meeting, foreign (out of town) and private modes.
 */
public class CallMgntPresenceMgntActivity extends CustomActivity{
  
  public static AbstractDialPadActivity Adial;
  public static AbstractIFMCInternetCallTabActivity tab;

  /**
   * Holds the result code of the last failing callAPI* helper. It may be null when the server gave
   * no code, and the fail dialog prints that case as "#". The fail dialog's OK button resets it to
   * empty but leaves the step index unchanged.
   */
  public static String callForwardAsyncFailErrorCode="";

  /**
   * These are static, so a failure recorded by one instance is what the next fail dialog shows,
   * whichever instance shows it.
   *
   * Records which step failed, for the 2006 result. This class only assigns it on failure paths
   * and never clears it. A 2006 return that skips the assignment leaves the value from an
   * earlier failure.
   *
   * Static, so shared by every instance of this activity. It is assigned only on failure, with
   * the step number (1 to 9) whose call returned 2006. Nothing here clears it, so it keeps the
   * last failing step until another failure overwrites it.
   */
  public static int callForwardAsyncFailAtAPIIndex = 0;
  public final String OUT_OF_TOWN = "3";

  /**
   * Set true at the end of both registration tasks' result handlers, for every result that does
   * not return early.
   */
  public static boolean changetooutoftown = false;
  public static MobileSipService mobileSipService;
  /**
   * Guards the CONNECTIVITY_ACTION receiver below API 21. regBroadcastReceiver registers it only
   * while this is false and then sets it true; unregBroadcastReceiver clears it again.
   */
  public static boolean alreadySipReg = false;
  /**
   * Extra key read by onResume. A caller that puts 6001 under it makes the next resume start Reach
   * Me Everywhere with the stored SIM ring number instead of running the status enquiry.
   */
  public static final String INTENT_ACTION_KEY = "INTENT_ACTION_KEY";
  public static final int INTENT_ACTION_SELECT_EVERYWHERE = 6001;

  // dialog ID
  private final int PRES_MGNT_ALERT_INTENT = 2001;
  /**
   * The codes from here down are both showDialog ids for onCreateDialog and the int results the
   * background tasks return. For example, CallForwardAsyncTask returns 2002 when there is no data
   * connection, and onPostExecute passes that same value to showDialog.
   */
  private final int NO_INTERNET_CONNECTION = 2002;
  private final int NOT_ALLOW_3G_DATA = 2003;
  private final int PRES_MGNT_INVALID_NUMBER = 2004;
  private final int PRES_MGNT_INVALID_MOBILE_NUMBER = 2005;
  /**
   * Its message is built by showDialogPRES_MGNT_FAIL rather than onCreateDialog, because the text
   * includes the static step index and error code, which change between failures.
   */
  public static final int PRES_MGNT_FAIL = 2006;
  public static final int PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL = 2017;
  private final int PRES_MGNT_SUCCESS_EVERYWHERE = 2007;
  private final int PRES_MGNT_SUCCESS_MEETING = 2008;
  /**
   * This is the only success code after which CallForwardAsyncTask.onPostExecute may start SIP
   * registration. Every other result can lead to unregistering instead.
   */
  public static final int PRES_MGNT_SUCCESS_FOREIGN = 2009;
  private final int PRES_MGNT_SUCCESS_PRIVATE = 2010;
  private final int PRES_MGNT_ENQUIRY_FAIL = 2011;
  private final int PRES_MGNT_ENQUIRY_SUCCESS = 2012;
  private final int PRES_MGNT_BLOCK_NUM_MEETING = 2013;
  private final int NO_INTERNET_CONNECTION_ENQUIRY = 2014;
  private final int NEED_SETUP_NUMBER = 2015;
  public static final int VOIP_3G_NOT_ALLOWED = 2016;
  /**
   * onCreateDialog and CallForwardAsyncTask.onPostExecute use the literal 7001 rather than this
   * name, so the two must stay equal.
   */
  private static final int NOT_ALLOW_UNLIMITED_PLAN = 7001;
  /**
   * These four ids have dialogs in onCreateDialog. The callback chain itself reports its failures
   * through showAlertDialog, which shows a step number and a status code instead.
   */
  private static final int FMFM_CALL_FAIL = 8001;
  private static final int SESSION_ID_CALL_FAIL = 8002;
  private static final int SET_FEATURE_GROUP_OR_BIZCATEGORY_FAIL = 8003;
  private static final int SET_CFA_FAIL = 8004;
  /**
   * The enquiry returns 7013 when the line type refresh gives null. Its dialog returns to the
   * keypad tab.
   */
  private final int RETRV_LINE_TYPE_FAIL = 7013;
  private final int RETRV_LINE_TYPE_INVALID = 7014;

  /**
   * These are the mode names passed as args[0] to CallForwardAsyncTask. Several call sites pass
   * the same text as string literals, so a rename must change both.
   */
  private final String ENQUIRY_CURRENT_STATE = "ENQUIRY_CURRENT_STATE";
  private final String SELECT_REACH_ME_EVERYWHERE = "SELECT_REACH_ME_EVERYWHERE";
  private final String SELECT_IN_A_MEETING = "SELECT_IN_A_MEETING";
  private final String SELECT_OUT_OF_TOWN = "SELECT_OUT_OF_TOWN";
  private final String SELECT_PRIVATE_LIFE = "SELECT_PRIVATE_LIFE";
  
  /**
   * Feature group values as the server reports them. EnquiryPresenceMgntStatus maps "1" to "4"
   * onto the four modes. The mode sequences write the same digits with setFeatureGroup, using
   * literals, after a successful change.
   */
  private final String FGNAME_NONE = "NA";
  private final String FGNAME_REACH_ME_EVERYWHERE = "1";
  private final String FGNAME_IN_A_MEETING = "2";
  public final static String FGNAME_OUT_OF_TOWN = "3";
  private final String FGNAME_PRIVATE_LIFE = "4";

 //business traveller feature group ID
  private final String FGNAME_FROM_BIZ_TRAVELER = "5";
  /**
   * Business category value that the Meeting, Everywhere and Private sequences send through
   * setCSBizCategory, passed there as the literal "3".
   */
  private final String CSBIZCAT = "3";

  /**
   * Ids of confirmation dialogs built in onCreateDialog. Their OK buttons start
   * CallForwardAsyncTask with the matching mode name.
   */
  private final int SELECT_OUT_OF_TOWN_ID = 3003;
  private final int SELECT_PRIVATE_LIFE_ID = 3004;
  private final int SELECT_REACH_ME_EVERYWHERE_DISABLE_ID = 3005;
  /**
   * Its message contains the current mode, so its OK handler calls removeDialog to force a fresh
   * build the next time it is shown.
   */
  private final int SELECT_PRESENCE_MODE_CHANGED = 3006;

  /**
   * Request codes for the four mode settings screens. onActivityResult reads each screen's extra
   * and starts the change for that mode.
   */
  private final int INTENT_REQ_EVERYWHERE = 4011;
  private final int INTENT_REQ_MEETING = 4012;
  private final int INTENT_REQ_FOREIGN = 4013;
  private final int INTENT_REQ_PRIVATE = 4014;

// account status
  private final int ACCOUNT_NORMAL = 0;
  /**
   * These are result codes from the profile checks as well as dialog ids. CallForwardAsyncTask and
   * the enquiry show 5012 (tos) with the suspended dialog, while the registration tasks build
   * their own tos message.
   */
  private final int ACCOUNT_SUSPENDED = 5011;
  private final int ACCOUNT_TOS = 5012;
  private final int ACCOUNT_TERMINATED = 5013;
  private final int ACCOUNT_IDD_TIDD = 5014;
  /**
   * 5015 is the catch-all profile failure. The enquiry shows it as PRES_MGNT_ENQUIRY_FAIL, and the
   * registration tasks show it with the generic incoming-call failure text.
   */
  private final int ACCOUNT_NOT_CHECK = 5015;
  private final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
  private final int ACCOUNT_INVALID_PASSWORD = 5017;

  // layout
  LinearLayout llCallMgntEverywhere = null;
  /**
   * Each mode has a row, a label and a check image. onCreate binds them, and displayStatus sets
   * the check image, clickability and label colour of each, so onCreate must run before any
   * redraw.
   */
  TextView txtCallMgntEverywhere = null;
  ImageView imgCallMgntEverywhere = null;

  LinearLayout llCallMgntMeeting = null;
  TextView txtCallMgntMeeting = null;
  ImageView imgCallMgntMeeting = null;

  LinearLayout llCallMgntForeign = null;
  TextView txtCallMgntForeign =  null;
  ImageView  imgCallMgntForeign = null;
  
  LinearLayout llCallMgntPrivate =  null;
  TextView txtCallMgntPrivate = null ;
  ImageView  imgCallMgntPrivate = null;
  
  /**
   * The single progress dialog shared by all tasks and the callback chain. Showing and dismissing
   * go through showCallForwardDialog and dismissCallForwardDialog, which nulls it after
   * dismissing.
   */
  private ProgressDialog mCallForwardDialog;
  /**
   * Used only by DelayTimer, which cancels it once its task has run.
   */
  private Timer timer;
  private Timer timer2;
  private Timer timer3;
  
  /**
   * This must be assigned before any dialog whose handlers use it is built or clicked.
   *
   * Holds the credentials the enquiry reads and receives every value it retrieves.
   */
  DataManipulate dm = null;

  private final String REACH_ME_EVERYWHERE = "1";

  /**
   * Starts true, so the first plain resume after creation runs the status enquiry, as later
   * resumes do. The 6001 path resets it, so the resume after that one skips the enquiry.
   */
  private boolean startFromSelectTab = true;
  
  /**
   * Maps the two stored flags to an offer level: getAllowSIMRing and getAllowPresenceMgt both
   * "FALSE" give 1, "TRUE" and "FALSE" give 2, and both "TRUE" give 3. Any other pair, such as
   * "FALSE" and "TRUE" or a lower-case value, falls through to 0. displayStatus grays no rows for
   * 0, and the enquiry skips both XSI reads for it.
   */
  public static int getAccountOffer(Context context){
    int accountOffer = 0;
    DataManipulate dm = new DataManipulate(context);
    String RtelPlan = dm.getAllowSIMRing();
    String keepSIMRing = dm.getAllowPresenceMgt();
    
    if(RtelPlan.equals("FALSE") && keepSIMRing.equals("FALSE")){
      accountOffer = 1;
    } else if (RtelPlan.equals("TRUE") && keepSIMRing.equals("FALSE")){
      accountOffer = 2;
    } else if (RtelPlan.equals("TRUE") && keepSIMRing.equals("TRUE")){
      accountOffer = 3;
    }
    if (!Constants.release) {
      Log.d("OneComm", "Account Offer : "+accountOffer + " allowSimRing= "+RtelPlan + " allowPresMgnt= "+keepSIMRing);
    }
    return accountOffer;
  }
  
    /**
     * Binds the four mode rows to their click handlers after applying the stored language. Each
     * handler either starts a change or, when its mode is already stored, opens that mode's
     * settings screen for a result.
     */
    @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.call_mgnt_presence_mgnt);
    
    // Assigned first because the Meeting and Foreign handlers below, displayStatus and
    // onCreateDialog all read this field rather than a fresh instance.
    dm = new DataManipulate(CallMgntPresenceMgntActivity.this);

    //set the language
    SharedPreferences language = getSharedPreferences("com.obmemex.mobile.onecomm",Context.MODE_PRIVATE);
    // Only "en" and "zh" are kept. Any other stored value, including the "default" fallback, is
    // rewritten as "en" so later reads see a known value. Each branch updates the activity and
    // application resources through setApplicationLanguage, then updates the base context
    // configuration.
    String currentLang = language.getString("LANGUAGE", "default");
    
    if (currentLang.equals("en")){
      setApplicationLanguage("en");
      Locale locale = new Locale("en");
      Locale.setDefault(locale);
      Configuration config = getBaseContext().getResources().getConfiguration();
      config.locale = locale;
      getBaseContext().getResources().updateConfiguration(config, null);
      SharedPreferences.Editor editor = language.edit();
      editor.putString("LANGUAGE", "en");
      editor.commit();
      
    } else if (currentLang.equals("zh")){
      setApplicationLanguage("zh");
      Locale locale = new Locale("zh");
      Locale.setDefault(locale);
      Configuration config = getBaseContext().getResources().getConfiguration();
      config.locale = locale;
      getBaseContext().getResources().updateConfiguration(config, null);
      SharedPreferences.Editor editor = language.edit();
      editor.putString("LANGUAGE", "zh");
      editor.commit();
      
    } else {
      setApplicationLanguage("en");
      Locale locale = new Locale("en");
      Locale.setDefault(locale);
      Configuration config = getBaseContext().getResources().getConfiguration();
      config.locale = locale;
      getBaseContext().getResources().updateConfiguration(config, null);
      SharedPreferences.Editor editor = language.edit();
      editor.putString("LANGUAGE", "en");
      editor.commit();
    }
    
    
    // Reach Me Everywhere group
    imgCallMgntEverywhere = (ImageView) findViewById(R.id.img_call_mgnt_presence_mgnt_everywhere);
    txtCallMgntEverywhere = (TextView) findViewById(R.id.txt_call_mgnt_presence_mgnt_everywhere);
    llCallMgntEverywhere = (LinearLayout) findViewById(R.id.group_call_mgnt_presence_mgnt_everywhere);
    // Reads a fresh DataManipulate rather than the field. If Reach Me Everywhere is not the stored
    // mode, the change needs a stored SIM ring number that passes
    // checkDestinationIsHKMobileNumber, for example "91234567". An empty number, or one such as
    // "21234567", shows NEED_SETUP_NUMBER instead. When the mode is already stored, the click
    // opens its settings screen, whose result comes back through onActivityResult.
    llCallMgntEverywhere.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DataManipulate dm = new DataManipulate(CallMgntPresenceMgntActivity.this);
        String platform = dm.getPlatform();
        if (!dm.getSelectedPresMgntMode().equals("MODE_EVERYWHERE")) {
          String destination = dm.getlastUseSimRingNumber();
          if (!destination.equals("") && checkDestinationIsHKMobileNumber(destination)) {
            //Metaswitch custom
            if(platform.equals("metaswitch")) {
              // Only this mode passes enable as true; Meeting, Private and Foreign pass false. The
              // first argument allows one session renewal further down the chain, and success is
              // reported as PRES_MGNT_SUCCESS_EVERYWHERE.
              setMetaSwitchFindMeFollowMeAndRules(true, true, PRES_MGNT_SUCCESS_EVERYWHERE, "");
            } else {
              // The stored number goes in as args[1]. When recording or the anywhere flag is on,
              // CallForwardAsyncTask replaces it with the number read from the server.
              new CallForwardAsyncTask().execute(SELECT_REACH_ME_EVERYWHERE, destination);
            }
          } else {
            showDialog(NEED_SETUP_NUMBER);
          }
        } else {
          Intent i = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntEverywhereActivity.class);
          startActivityForResult(i, INTENT_REQ_EVERYWHERE);
        }
      }    	
    	
    });

    // In A Meeting group
    imgCallMgntMeeting = (ImageView) findViewById(R.id.img_call_mgnt_presence_mgnt_meeting);
    txtCallMgntMeeting = (TextView) findViewById(R.id.txt_call_mgnt_presence_mgnt_meeting);
    llCallMgntMeeting = (LinearLayout) findViewById(R.id.group_call_mgnt_presence_mgnt_meeting);
    // Uses the field dm, so onCreate must have assigned it already. With recording on, a reminder
    // runs first; it cannot be cancelled and has only an OK button, so the meeting flow always
    // continues once it is closed.
    llCallMgntMeeting.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // If recording is turned on, user should be alerted before
        if(dm.getRecording().equalsIgnoreCase("TRUE")){
          new AlertDialog.Builder(CallMgntPresenceMgntActivity.this, R.style.SmartlineAlertDialogStyle).setCancelable(false).setMessage(
              R.string.call_mgnt_presence_mgnt_meeting_no_recording_remind).setPositiveButton(R.string.common_ok,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  inAMeetingClick();
                }
              }).create().show();
        } else {
          inAMeetingClick();
        }   
      }
    });
    
    // Out Of Town group
    imgCallMgntForeign = (ImageView) findViewById(R.id.img_call_mgnt_presence_mgnt_foreign);
    txtCallMgntForeign = (TextView) findViewById(R.id.txt_call_mgnt_presence_mgnt_foreign);
    // The platform check here changes only the label text. outOfTownClick checks the platform
    // again when the row is clicked.
    if ("metaswitch".equals(dm.getPlatform())) {
    	txtCallMgntForeign.setText(R.string.call_mgnt_presence_mgnt_ms_foreign);
    }
    llCallMgntForeign = (LinearLayout) findViewById(R.id.group_call_mgnt_presence_mgnt_foreign);
    // On API 23 and above, the out-of-town flow needs permission to draw over other apps. Without
    // it, the click only shows the prompt, and the user must click again after granting the
    // permission, because nothing resumes the flow automatically.
    llCallMgntForeign.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if(Build.VERSION.SDK_INT>=23) {
          if(!Settings.canDrawOverlays(CallMgntPresenceMgntActivity.this)) {
            outOfTownCheckOverlayDialog();
          } else {
            outOfTownClick();
          }
        } else {
          outOfTownClick();
        }
      }
    });

    // Private Life group
    imgCallMgntPrivate = (ImageView) findViewById(R.id.img_call_mgnt_presence_mgnt_private);
    txtCallMgntPrivate = (TextView) findViewById(R.id.txt_call_mgnt_presence_mgnt_private);
    llCallMgntPrivate = (LinearLayout) findViewById(R.id.group_call_mgnt_presence_mgnt_private);
    llCallMgntPrivate.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Follows the same rules as the Everywhere row: a mode that is not stored needs a stored
        // mobile SIM ring number, and a stored mode opens its settings screen. The callback path
        // passes enable as false here.
        DataManipulate dm = new DataManipulate(CallMgntPresenceMgntActivity.this);
        String platform = dm.getPlatform();
        if (!dm.getSelectedPresMgntMode().equals("MODE_PRIVATE")) {
          String destination;
          destination = dm.getlastUseSimRingNumber();
          if (!destination.equals("") && checkDestinationIsHKMobileNumber(destination)) {
            //Metaswitch custom
            if(platform.equals("metaswitch")) {
              setMetaSwitchFindMeFollowMeAndRules(true, false, PRES_MGNT_SUCCESS_PRIVATE, "");
            } else {
              new CallForwardAsyncTask().execute(SELECT_PRIVATE_LIFE, destination);
            }
          } else {
            showDialog(NEED_SETUP_NUMBER);
          }
        } else {
          Intent i = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntPrivateActivity.class);
          startActivityForResult(i, INTENT_REQ_PRIVATE);          
        }
      }
    });

    // INVISIBLE keeps each image's space in the layout, so the rows stay aligned. displayStatus
    // still sets image resources on these hidden views.
    if (dm.getIsOneCommUser().equals("TRUE")) {
      imgCallMgntEverywhere.setVisibility(View.INVISIBLE);
      imgCallMgntForeign.setVisibility(View.INVISIBLE);
      imgCallMgntMeeting.setVisibility(View.INVISIBLE);
      imgCallMgntPrivate.setVisibility(View.INVISIBLE);
    }
  };

  /**
   * Opens the system overlay-permission page for this package. The version check repeats the
   * caller's, because Settings.ACTION_MANAGE_OVERLAY_PERMISSION exists only from API 23.
   */
  public void outOfTownCheckOverlayDialog() {
    new AlertDialog.Builder(CallMgntPresenceMgntActivity.this, R.style.SmartlineAlertDialogStyle).setMessage(
        R.string.confirm_overlay_message).setPositiveButton( R.string.common_ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if(Build.VERSION.SDK_INT>=23) {
          Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
          intent.setData(Uri.parse("package:" + getPackageName()));
          startActivity(intent);
        }
      }
    }).create().show();
  }

  /**
   * Starts Out Of Town only when it is not already the stored mode; the background task reads no
   * number for this mode. When it is already stored, the settings screen opens only if
   * getHaveCommSaveRole is "TRUE" and getOpenBizTravelerApp is true. Otherwise the click does
   * nothing.
   */
  public void outOfTownClick() {
    DataManipulate dm = new DataManipulate(CallMgntPresenceMgntActivity.this);
    String platform = dm.getPlatform();
    if(!dm.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {
      //Metaswitch custom
      if(platform.equals("metaswitch")) {
        setMetaSwitchFindMeFollowMeAndRules(true, false, PRES_MGNT_SUCCESS_FOREIGN, "");
      } else {
        new CallForwardAsyncTask().execute(SELECT_OUT_OF_TOWN);
      }
    } else {
      if(dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE")) {
        if(dm.getOpenBizTravelerApp()) {
          Intent i = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntForeignActivity.class);
          startActivityForResult(i, INTENT_REQ_FOREIGN);
        }
      }
    }
  }


	/**
	 * Repeats the last saved meeting choice with one click. A last setting of "VM" with
	 * getVoicemail not "FALSE" forwards to voicemail. A last setting of "VM" with voicemail
	 * "FALSE" falls through to the meeting screen. Any other setting forwards to
	 * getLastUseMeetingNumber, which inAMeettingMode rejects with 2004 if it is empty or not
	 * numeric. When Meeting is already stored, the click opens the meeting screen.
	 */
	private void inAMeetingClick()
	{
		DataManipulate dm = new DataManipulate(this);
		String platform = dm.getPlatform();

		if(!dm.getSelectedPresMgntMode().equals("MODE_MEETING"))
		{
			String lastSelectedMeetingSetting = dm.getLastSelectedMeetingSetting();
			dm.getMeetingStatus();
			String lastUseNumber = dm.getLastUseMeetingNumber();

			if(lastSelectedMeetingSetting.equals("VM"))
			{
				if(!dm.getVoicemail().equals("FALSE"))
				{
					if (platform.equals("metaswitch")) {
						// The callback path uses an empty number to mean voicemail, where
						// CallForwardAsyncTask uses "VM".
						setMetaSwitchFindMeFollowMeAndRules(true, false, 2008, "");
					} else {
						new CallForwardAsyncTask().execute("SELECT_IN_A_MEETING", "VM");
					}
					return;
				}
			}
			else
			{
				// forward to the last used meeting number
				if (platform.equals("metaswitch")) {
					setMetaSwitchFindMeFollowMeAndRules(true, false, 2008, lastUseNumber);
				} else {
					new CallForwardAsyncTask().execute("SELECT_IN_A_MEETING", lastUseNumber);
				}
				return;
			}
			// should lead to meeting set page
			Intent intent = new Intent(this, CallMgntPresenceMgntMeetingActivity.class);
			startActivityForResult(intent, INTENT_REQ_MEETING);
			return;
		}
		Intent intent = new Intent(this, CallMgntPresenceMgntMeetingActivity.class);
		startActivityForResult(intent, INTENT_REQ_MEETING);
	}

	/**
	 * Re-applies the stored language, then either handles the 6001 request extra or refreshes the
	 * mode from the server. It finally redraws the check marks from the stored mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences prefs = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
		String lan = prefs.getString("LANGUAGE", "default");
		if(lan.equals("en"))
		{
			setApplicationLanguage("en");
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, null);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("LANGUAGE", "en");
			editor.commit();
		}
		else if(lan.equals("zh"))
		{
			setApplicationLanguage("zh");
			Locale locale = new Locale("zh");
			Locale.setDefault(locale);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, null);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("LANGUAGE", "zh");
			editor.commit();
		}
		else
		{
			setApplicationLanguage("en");
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, null);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("LANGUAGE", "en");
			editor.commit();
		}

		DataManipulate dm = new DataManipulate(this);
		dm.getPlatform();

		Intent intent = getIntent();
		// getIntExtra returns -1 when the extra is absent, which sends the resume to the enquiry
		// branch below.
		final int intentActionValue = intent.getIntExtra("INTENT_ACTION_KEY", -1);

		if(intent !=null && intentActionValue != -1)
		{
			if(intentActionValue == INTENT_ACTION_SELECT_EVERYWHERE)
			{
				// Cleared so that the next plain resume, for example the one after this change's
				// settings screen closes, skips the enquiry and sets the flag back to true.
				startFromSelectTab = false;
				//get sim number
				String simRingNumber = dm.getlastUseSimRingNumber();
				//check simRingNumber
				if(!simRingNumber.equals("") && checkDestinationIsHKMobileNumber(simRingNumber))
				{
					//remove that INTENT_ACTION_KEY otherwise in next onResume(), this block still runs
					intent.removeExtra("INTENT_ACTION_KEY");
					new CallForwardAsyncTask().execute("SELECT_REACH_ME_EVERYWHERE", simRingNumber);
				}
				else
				{
					showDialog(NEED_SETUP_NUMBER);
				}
			}
		}
		else
		{
			// enquire the status on each plain resume, skip the one after startFromSelectTab was cleared
			if(startFromSelectTab)
			{
				// The enquiry updates the stored mode on a background thread. displayStatus below
				// runs right away, with the mode stored before the enquiry returns.
				new EnquiryPresenceMgntStatus().execute();
			}
			else
				startFromSelectTab = true;
		}
		displayStatus();
	}

	/**
	 * Redraws from stored data only, with no network calls. All check images are reset to off
	 * first, so at most one is on; MODE_NONE or an unknown value shows none. Rows are then made
	 * clickable and white, grayed by offer level, and the Foreign row is finally set by the
	 * softphone flag alone. Example: offer 1 with getSoftphone "TRUE" leaves Everywhere, Meeting
	 * and Private gray but Foreign clickable.
	 */
	private void displayStatus(){
		if(!Constants.release)
			Log.d("OneComm","Displaying Status........................");
		String presMgntMode = dm.getSelectedPresMgntMode();
		imgCallMgntEverywhere.setImageResource(R.drawable.btn_check_buttonless_off);
		imgCallMgntMeeting.setImageResource(R.drawable.btn_check_buttonless_off);
		imgCallMgntForeign.setImageResource(R.drawable.btn_check_buttonless_off);
		imgCallMgntPrivate.setImageResource(R.drawable.btn_check_buttonless_off);
		if (presMgntMode.equals("MODE_EVERYWHERE")) {
			imgCallMgntEverywhere.setImageResource(R.drawable.btn_check_buttonless_on);

		} else if (presMgntMode.equals("MODE_MEETING")) {
			imgCallMgntMeeting.setImageResource(R.drawable.btn_check_buttonless_on);
		} else if (presMgntMode.equals("MODE_FOREIGN")) {
			imgCallMgntForeign.setImageResource(R.drawable.btn_check_buttonless_on);
		} else if (presMgntMode.equals("MODE_PRIVATE")) {
			imgCallMgntPrivate.setImageResource(R.drawable.btn_check_buttonless_on);
		}

		llCallMgntEverywhere.setClickable(true);
		txtCallMgntEverywhere.setTextColor(Color.WHITE);
		llCallMgntMeeting.setClickable(true);
		txtCallMgntMeeting.setTextColor(Color.WHITE);
		llCallMgntForeign.setClickable(true);
		txtCallMgntForeign.setTextColor(Color.WHITE);
		llCallMgntPrivate.setClickable(true);
		txtCallMgntPrivate.setTextColor(Color.WHITE);

		// gray out the modes the account offer does not allow
		int accountOffer = getAccountOffer(this);
		if(accountOffer == 1)
		{
			llCallMgntEverywhere.setClickable(false);
			txtCallMgntEverywhere.setTextColor(Color.DKGRAY);
			llCallMgntMeeting.setClickable(false);
			txtCallMgntMeeting.setTextColor(Color.DKGRAY);
			llCallMgntForeign.setClickable(false);
			txtCallMgntForeign.setTextColor(Color.DKGRAY);
			llCallMgntPrivate.setClickable(false);
			txtCallMgntPrivate.setTextColor(Color.DKGRAY);
		}
		else if(accountOffer == 2)
		{
			llCallMgntMeeting.setClickable(false);
			txtCallMgntMeeting.setTextColor(Color.DKGRAY);
			llCallMgntForeign.setClickable(false);
			txtCallMgntForeign.setTextColor(Color.DKGRAY);
		}
		String softPhone = dm.getSoftphone();
		// if soft phone is not available, gray foreign
		if (softPhone.equals("TRUE")) {
			llCallMgntForeign.setClickable(true);
			txtCallMgntForeign.setTextColor(Color.WHITE);
		} else {
			llCallMgntForeign.setClickable(false);
			txtCallMgntForeign.setTextColor(Color.DKGRAY);
		}
	}

	//show popup
	private void showCallForwardDialog() {

		// A new dialog is built only when none is showing, so tasks started back to back share one
		// spinner, and the first dismissCallForwardDialog call removes it for all of them. The
		// user cannot cancel it, so every path that shows it must reach a dismiss.
		if (mCallForwardDialog == null || (mCallForwardDialog != null && !mCallForwardDialog.isShowing())) {

			mCallForwardDialog = new ProgressDialog(this,	R.style.SmartlineProgressDialogStyle);
			mCallForwardDialog.setProgressStyle(3);
			mCallForwardDialog.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
			mCallForwardDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
			mCallForwardDialog.setCancelable(false);
			mCallForwardDialog.show();
		}
	}

	public void dismissCallForwardDialog() {
		// Nulls the field after dismissing so the next show creates a new dialog. A dialog that is
		// no longer showing is left untouched and still held.
		if (mCallForwardDialog != null && mCallForwardDialog.isShowing()) {
			mCallForwardDialog.dismiss();
			mCallForwardDialog = null;
		}
	}

	/**
	 * Builds the number-entry popup for Reach Me Everywhere or In A Meeting; any other
	 * selectAction returns before the dialog is shown. The field starts with presetNumber when one
	 * is given. Otherwise it starts with the current number: the stored SIM ring number, or, for
	 * Meeting, the active phone when Meeting is stored and that value is numeric. A current number
	 * of null, "NA" or "Voicemail" (any case) gives an empty field.
	 */
	public void showAlert(final String selectAction, String presetNumber)
	{
		final AlertDialog presMgntAlert = new AlertDialog.Builder(CallMgntPresenceMgntActivity.this, R.style.SmartlineAlertDialogStyle).create();
		// Asks for the keyboard as soon as the window shows, because the popup's main input is the
		// number field.
		presMgntAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		//custom layout
		LayoutInflater inflater = (LayoutInflater) CallMgntPresenceMgntActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.call_mgnt_fixed_line_forward_alert_popup, null);

		String currentNumber = "";
		TextView alertText = (TextView) layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_text);
		final EditText inputText = (EditText) layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext);
		ImageButton contactBtn = (ImageButton) layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_contact_btn);
		ImageButton voicemailBtn = (ImageButton) layout.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_btn);
		voicemailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyboard(inputText);
				presMgntAlert.dismiss();
				// CallForwardAsyncTask reads only args[0] and args[1], so it sees the mode with
				// "VM" as the target, which inAMeettingMode handles as forwarding to voicemail.
				// The button is hidden for Reach Me Everywhere.
				new CallForwardAsyncTask().execute(selectAction, "VM", "VM", "disactive");
			}
		});

		contactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyboard(inputText);
				presMgntAlert.dismiss();
				// The contact picker returns through onActivityResult under
				// PRES_MGNT_ALERT_INTENT, which reopens this popup with the number and mode the
				// picker puts in its result.
				Intent intent = new Intent(CallMgntPresenceMgntActivity.this, ContactActivity.class);
				intent.putExtra("SELECT", "CALL_MGNT_PRES_MGNT");
				intent.putExtra("CF_MODE",selectAction);
				if(!Constants.release)Log.d("OneComm", "showAlert CF_MODE - " + selectAction);
				startActivityForResult(intent, PRES_MGNT_ALERT_INTENT);
			}
		});

		if(selectAction.equals("SELECT_REACH_ME_EVERYWHERE")) {
			voicemailBtn.setVisibility(View.INVISIBLE);
			presMgntAlert.setTitle(getString(R.string.call_mgnt_presence_mgnt_everywhere));
			alertText.setText(getString(R.string.call_mgnt_presence_mgnt_everywhere_confirm_text));
			currentNumber = dm.getlastUseSimRingNumber();
		}
		else if(selectAction.equals("SELECT_IN_A_MEETING")) {
			presMgntAlert.setTitle(getString(R.string.call_mgnt_presence_mgnt_meeting));
			alertText.setText(getString(R.string.call_mgnt_presence_mgnt_meeting_confirm_text));
			if(dm.getSelectedPresMgntMode().equals("MODE_MEETING") && checkDestinationIsNumber(dm.getActivePhone())) {
				currentNumber = dm.getActivePhone();
			}
		}
		else
		{
			return;
		}

		if(!Constants.release)Log.d("OneComm", "Prenumber = " + presetNumber);

		if(!Constants.release)Log.d("OneComm", "currentNumber = " + currentNumber);
		if(presetNumber == null || presetNumber.equals(""))
		{
			if(currentNumber == null || currentNumber.equals("NA") || currentNumber.equalsIgnoreCase("Voicemail"))
			{
				if(!Constants.release)Log.d("OneComm","Setting inputText = empty");
				inputText.setText("");
			}
			else
			{
				if(!Constants.release)Log.d("OneComm", "Setting inputText = " + currentNumber);
				inputText.setText(currentNumber);
			}
		}
		else
		{
			if(!Constants.release)Log.d("OneComm","Setting inputText = " + presetNumber);
			inputText.setText(presetNumber.toString());

		}
		// Places the cursor after the prefilled number.
		inputText.setSelection(inputText.getText().length());


		// The entered text is sent exactly as typed. Validation happens in the background task,
		// which returns PRES_MGNT_INVALID_NUMBER, or for Everywhere
		// PRES_MGNT_INVALID_MOBILE_NUMBER, on bad input.
		presMgntAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.common_enable), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String inputNumberText = inputText.getText().toString();
				closeSoftKeyboard(inputText);
				if(selectAction.equals("SELECT_REACH_ME_EVERYWHERE")) {

					new CallForwardAsyncTask().execute(selectAction, inputNumberText);
				}
				else if(selectAction.equals("SELECT_IN_A_MEETING"))
				{
					new CallForwardAsyncTask().execute(selectAction, inputNumberText, "CFA", "active");
				}
			}
		});
		// An empty handler is enough, because AlertDialog buttons dismiss the dialog themselves
		// after their handler runs.
		presMgntAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		presMgntAlert.setView(layout);
		presMgntAlert.show();
	}


	//hide keyboard
	private void closeSoftKeyboard(EditText inputText)
	{
		// Uses the field's window token, so it must run while the popup is still attached; the
		// click handlers call it before the dialog is dismissed.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
	}

	/**
	 * Reads the stored whitelist and parses it with
	 * getVIPListArrayListForBroadworksAnywhereInside. The Private Life sequence sends the result
	 * as the list of specified numbers.
	 */
	public static ArrayList<String> getVIPListArrayListForBroadworksAnywhere(DataManipulate dm)
	{
		String vipList = dm.getVipCallWhitelist();
		return getVIPListArrayListForBroadworksAnywhereInside(vipList);
	}

	/**
	 * Parses a bracketed, comma-separated list: brackets and every space are removed, the rest is
	 * split on commas, and "NA" entries are dropped. Example: "[NA, 91234567, 61234567]" gives
	 * [91234567, 61234567], and "[]" or "[ ]" gives an empty list. Entries are not checked as
	 * numbers, and an inner empty piece, as in "[1,,2]", is kept.
	 */
	public static ArrayList<String> getVIPListArrayListForBroadworksAnywhereInside(String vipList)
	{
		ArrayList<String> resultListReviewPurpose = new ArrayList<String>();
		String resultList = vipList.replace("[", "").replace("]", "");
		resultList = resultList.replace(" ", "");
		if(resultList.equals("")) //For whitelist which is empty (i.e. "[]")
			return resultListReviewPurpose; // empty resultListReviewPurpose
		String[] vipSplit = resultList.split(",");

		for(String vipNumber : vipSplit)
		{
			if(!vipNumber.equals("NA"))
				resultListReviewPurpose.add(vipNumber);
		}
		return resultListReviewPurpose;
	}

	/**
	 * Create the dialogs of the presence management screen
	 * @param id
	 * @return
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this only the first time an id is used and reuses the cached dialog
		// after that. Any text read from dm here is therefore fixed at that first build unless
		// removeDialog is called. A null return makes showDialog show nothing.
		AlertDialog alertDialog = null;
		switch (id) {
		case NO_INTERNET_CONNECTION:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			break;

		case PRES_MGNT_INVALID_NUMBER:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_invalid_number)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;

		case PRES_MGNT_INVALID_MOBILE_NUMBER:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setTitle(R.string.call_mgnt_presence_mgnt_everywhere)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;

		case PRES_MGNT_SUCCESS_EVERYWHERE:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_success)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;

		// Not cancelable. OK leaves through backToKeypad, which also finishes this activity.
		case PRES_MGNT_ENQUIRY_FAIL:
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

		case PRES_MGNT_BLOCK_NUM_MEETING:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_block_meeting_number)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;

		// Shown when the resume enquiry had no data connection. Unlike NO_INTERNET_CONNECTION,
		// which only informs, its OK button finishes the activity.
		case NO_INTERNET_CONNECTION_ENQUIRY:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
			break;

		// Sets the static SetupActivity.needSwitchToSetup flag, then returns to the keypad tab.
		case NEED_SETUP_NUMBER:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.setup_warning)
			.setCancelable(false)
			.setPositiveButton(R.string.common_go,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SetupActivity.needSwitchToSetup = true;
							backToKeypad();
						}
					}).create();
			break;

		case PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL:
			// Because this case returns null, showDialog caches nothing for this id, so every
			// showDialog call with it runs the handler's own alert again.
			if (!Constants.release) {
				Log.d("OneComm", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
			}
			// The handler shows its own alert, so no dialog is returned here
			new HttpStatusCodeHandler(this).showUnauthorizedAlert();
			break;

		// OK starts the out-of-town sequence directly, without the overlay-permission check that
		// the row click makes.
		case SELECT_OUT_OF_TOWN_ID:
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

		// OK reads the stored SIM ring number at click time. CallForwardAsyncTask trims it and
		// returns 2004 if it fails the mobile check.
		case SELECT_PRIVATE_LIFE_ID:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setTitle(R.string.call_mgnt_presence_mgnt_private)
			.setMessage(R.string.call_mgnt_presence_mgnt_private_confirm_text)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new CallForwardAsyncTask().execute("SELECT_PRIVATE_LIFE", dm.getlastUseSimRingNumber());
						}
					})
			.setNegativeButton(R.string.common_cancel, null)
			.create();
			break;

		// Built from the stored mode every time, because the OK handler calls removeDialog;
		// without that, showDialog would keep the first mode's name. An unknown mode leaves
		// presModeString null, which String.format prints as "null".
		case SELECT_PRESENCE_MODE_CHANGED: {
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
							removeDialog(SELECT_PRESENCE_MODE_CHANGED);
						}
					})
			.setCancelable(false)
			.create();
			break;
		}

		case ACCOUNT_SUSPENDED:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_suspended)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			break;

		// Only the tos dialog returns to the keypad on OK; the suspended dialog's OK just closes
		// it.
		case ACCOUNT_TOS:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_tos)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							backToKeypad();
						}
					}).create();
			break;

		// Cancel keeps the user on this screen. OK performs the local logout. Notification 7023 is
		// the presence notification from generatePresMgntNotification, so it is cleared along with
		// the others.
		case ACCOUNT_TERMINATED:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_terminated)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dm.setIsLogin("NO");

							/**
							 * Stop the background services
							 */
							if (!Constants.release) {
								Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService and SmartLineService");
							}
							// stopService returns false when the service was not running; the
							// result is only logged.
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

		case ACCOUNT_IDD_TIDD:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_iddstatus_not_active)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;

		// Both authentication dialogs pass dm and a reason string to
		// AppUtil.AccountAuthenIncorrectLogout, then open the login screen and finish this one.
		case ACCOUNT_INVALID_DEVICE_PIN:
			alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_auth_fail_dpin)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppUtil.AccountAuthenIncorrectLogout(CallMgntPresenceMgntActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
							forceLogOut();
						}
					}).create();
			break;

		case ACCOUNT_INVALID_PASSWORD:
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

		// Matches NOT_ALLOW_UNLIMITED_PLAN. CallForwardAsyncTask returns it for Out Of Town when
		// CloudBucket.isUnlimitedPlan answers "true", before any server change.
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

		case RETRV_LINE_TYPE_FAIL:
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

		case RETRV_LINE_TYPE_INVALID:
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

		// The four callback-chain ids below share the same empty OK handler. SET_CFA_FAIL reuses
		// the feature-group failure text.
		case FMFM_CALL_FAIL:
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

		case SESSION_ID_CALL_FAIL:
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

		case SET_FEATURE_GROUP_OR_BIZCATEGORY_FAIL:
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

		case SET_CFA_FAIL:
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
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		builder.setCancelable(false);
		// Appends both codes in brackets. The callback chain passes its step number first and the
		// server status second, so step 7 with status 500 reads "...(7)(500)".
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
		// Builds the text from the two static failure fields: a null code prints "#", and an empty
		// one is left out. Example: step 4 with code "12" gives "...(4-12)", step 4 with code ""
		// gives "...(4)", and a null code gives "...(4-#)". OK clears the code but not the step,
		// so an XSP step failure later, which sets no code, shows only its step.
		String prompt = null;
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
						callForwardAsyncFailErrorCode = "";
					}
				}).create().show();
	}
	
	/**
	 * Show dialog on VoIP connection not allow with 3G data alert
	 * @param context
	 */
	public static void showDialogVOIP_3G_NOT_ALLOWED(Context context) {
		// Static so that any Context can show it. Nothing is cached, so each call builds a new
		// dialog.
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
        // Accepts only digits, '+' and '-', in any order or count, so "+852-9123" passes and "9123
        // 4567" fails on the space. Character.isDigit also accepts non-ASCII Unicode digits. An
        // empty string has no characters to reject and returns true, which is why the callers test
        // for "" first.
        char[] ch = str.toCharArray();
        for (char c : ch) {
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
		// Requires exactly 8 characters with the first one from 4 to 9; the other characters are
		// not checked as digits. Example: "91234567" passes, "21234567" fails on its first digit,
		// "912345678" fails on length, and "" fails because startsWith finds no match.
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
    	// Opens the login screen and closes this one. It clears no stored data itself; the dialogs
    	// that call it do that first.
    	startActivity(new Intent(this, LoginActivity.class));
    	finish();
    }
	
	/**
	 * Go back to Keypad tab.
	 */
	private void backToKeypad() {
		// Starts the tab host activity again rather than switching tabs, then finishes this
		// screen.
		startActivity(new Intent(this, IFMCInternetCallTabActivity.class));
		finish();
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		
		// Back inside the tab host returns to the user's home tab first. Only when that tab is
		// already current, or there is no parent, does back finish this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			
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

		// Back is reported as handled. Every other key falls through to the default Activity
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Selects the text of the presence notification; OTHERS posts it with empty text.
	 */
	public enum NotiType {
		MODE_EVERYWHERE,
		MODE_MEETING,
		MODE_FOREIGN,
		MODE_PRIVATE,
		OTHERS
	}

	/**
	 * Every returning screen clears startFromSelectTab, so the resume Android runs right after
	 * this callback skips the status enquiry. Each branch acts only on RESULT_OK with non-null
	 * data, so a cancelled screen changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (!Constants.release)
			Log.d("OneComm", "onActivityResult in MENU - requestCode=" + requestCode + " resultCode:" + resultCode);

		startFromSelectTab = false;
		if (requestCode == PRES_MGNT_ALERT_INTENT && resultCode == RESULT_OK) {

			if (data == null) {
				return;
			}

			String result = data.getStringExtra("CONTACT_RESULT_NUMBER");
			String callForwardMode = data.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");
			if (!Constants.release) Log.d("OneComm", "result data String = " + result);
			if (!Constants.release) Log.d("OneComm", "result mdoe String = " + callForwardMode);

			// Reopens the number popup with the picked contact. showAlert returns without showing
			// anything if the returned mode is not one of its two.
			showAlert(callForwardMode, result);
		} else if (requestCode == INTENT_REQ_EVERYWHERE && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			if (!Constants.release) Log.d("OneComm", "INTENT_REQ_EVERYWHERE + RESULT_OK - CallForwardAsyncTask");
			Bundle bundle = data.getExtras();
			// A missing extra gives null and starts nothing.
			String result = bundle.getString("INPUT_SIM_RING_NUMBER");
			if ((result != null))
				new CallForwardAsyncTask().execute("SELECT_REACH_ME_EVERYWHERE", result);
		} else if (requestCode == INTENT_REQ_MEETING && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			if (!Constants.release) Log.d("OneComm", "INTENT_REQ_MEETING + RESULT_OK - CallForwardAsyncTask");
			Bundle bundle = data.getExtras();
			String result = bundle.getString("MEETING_CHOICE_NUMBER");
			if (!Constants.release) Log.d("OneComm", "actPhoneValue: " + result);
			if (result != null) {
				if (dm.getPlatform().equals("metaswitch")) {
					// The callback path takes "" for voicemail, so "VM" is translated. The other
					// path sends "VM" both for "VM" and for an empty result.
					setMetaSwitchFindMeFollowMeAndRules(true, false, 2008, result.equals("VM") ? "" : result);
				} else {
					if (!result.equals("VM") && !result.equals("")) {
						new CallForwardAsyncTask().execute("SELECT_IN_A_MEETING", result);
					} else {
						new CallForwardAsyncTask().execute("SELECT_IN_A_MEETING", "VM");
					}
				}
			}
		} else if (requestCode == INTENT_REQ_FOREIGN && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			if (!Constants.release) Log.d("OneComm", "INTENT_REQ_FOREIGN + RESULT_OK - CallForwardAsyncTask");
			Bundle bundle = data.getExtras();
			String result = bundle.getString("FOREIGN_CHOICE_NUMBER");
			String activeStatus = bundle.getString("FOREIGN_ACTIVE_STATUS");
			if (result != null) {
				if (result.equals("VM"))
					new CallForwardAsyncTask().execute("SELECT_OUT_OF_TOWN", "VM", activeStatus);
				else
					new CallForwardAsyncTask().execute("SELECT_OUT_OF_TOWN", result, activeStatus);
			}
		} else if (requestCode == INTENT_REQ_PRIVATE && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			if (!Constants.release) Log.d("OneComm", "INTENT_REQ_PRIVATE + RESULT_OK - CallForwardAsyncTask");
			Bundle bundle = data.getExtras();
			String result = bundle.getString("INPUT_SIM_RING_NUMBER");
			if ((result != null))
				new CallForwardAsyncTask().execute("SELECT_PRIVATE_LIFE", result);
		}
	}

	/**
	 * Builds the XML body for the simultaneous-ring PUT and, as a side effect, stores the local
	 * ring status, before any request is sent: 0 when active, 2 when not. With an empty number the
	 * body always says inactive with no locations, whatever active is. ansConfirmReq is
	 * lower-cased, so "TRUE" is sent as "true".
	 */
	public static String setupHttpSimRingXML(boolean active, String simRingNumber, String ansConfirmReq, DataManipulate dm) {
		String activeStr;
		if(active) {
			activeStr = "true";
			dm.setSimultaneousRingStatus(0);
		}
		else {
			activeStr = "false";
			dm.setSimultaneousRingStatus(2);
		}

		ansConfirmReq = ansConfirmReq.toLowerCase();
		if (!Constants.release) Log.d("OneComm", "setupHttpSimRingXML: " + activeStr + " simRingNumber: " + simRingNumber);
		String httpSimRingXML = "";
		if(simRingNumber.equals("")) {
			httpSimRingXML = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
					+ "<SimultaneousRingPersonal xmlns=\"http://schema.broadsoft.com/xsi\">"
					+ "<active>false</active><incomingCalls>Do not Ring if on a Call</incomingCalls>"
					+ "<simRingLocations xs:nil=\"true\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" /></SimultaneousRingPersonal>";
		}
		else {
			httpSimRingXML = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
					+ "<SimultaneousRingPersonal xmlns=\"http://schema.broadsoft.com/xsi\">"
					+ "<active>" + activeStr
					+ "</active><incomingCalls>Do not Ring if on a Call</incomingCalls>"
					+ "<simRingLocations><simRingLocation><address>"
					+ simRingNumber + "</address>"
					+ "<answerConfirmationRequired>" + ansConfirmReq + "</answerConfirmationRequired>"
					+ "</simRingLocation></simRingLocations>"
					+ "</SimultaneousRingPersonal>";
		}

		return httpSimRingXML;
	}

	/**
	 * Returns the server's answer directly, so callers run it from doInBackground. Result code "0"
	 * is success. Any other code, or null, is copied into callForwardAsyncFailErrorCode and false
	 * is returned, and the caller sets the step index.
	 */
	public static boolean callAPISetFeatureGroup(String featureGroup, DataManipulate dataManipulate) {

		String profileID= dataManipulate.getPID();
		String userID = dataManipulate.getUID();
		String pw = dataManipulate.getPwd();
		String devicePIN = dataManipulate.getDevicePin();

		CommonXmlResult result = PlatformAPI.setFeatureGroup(profileID, userID, pw, featureGroup, devicePIN);
		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "setFeatureGroup Result Code: " + strResultCode);

		if (strResultCode != null && strResultCode.equals("0")) {
			if (!Constants.release) Log.d("OneComm", "setFeatureGroup return true");
			return true;
		} else {
			if (!Constants.release) Log.d("OneComm", "setFeatureGroup return false: " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}

	/**
	 * Follows the same pattern as callAPISetFeatureGroup for the business category. Every sequence
	 * in this class sends "3".
	 */
	public static boolean callAPISetCSBizCategory(String csBizCategory, DataManipulate dataManipulate) {

		String profileID= dataManipulate.getPID();
		String userID = dataManipulate.getUID();
		String pw = dataManipulate.getPwd();
		String devicePIN = dataManipulate.getDevicePin();

		CommonXmlResult result = PlatformAPI.setCSBizCategory(profileID, userID, pw, csBizCategory, devicePIN);
		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "setCSBizCategory Result Code: " + strResultCode);

		if (strResultCode != null && strResultCode.equals("0")) {
			if (!Constants.release) Log.d("OneComm", "setCSBizCategory return true");
			return true;
		} else {
			if (!Constants.release) Log.d("OneComm", "setCSBizCategory return false: " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}


	/**
	 * isActive true sends "active" and false sends "disactive", the same spelling the forwarding
	 * and active-phone helpers use. Only Out Of Town turns it on; the other mode sequences turn it
	 * off when getSoftphone is "TRUE".
	 */
	public static boolean callAPIShallCallAppearance(boolean isActive, DataManipulate dataManipulate) {
		String active = "";

		if ( isActive ) {
			active = "active";
		}
		else {
			active = "disactive";
		}

		String profileID= dataManipulate.getPID();
		String userID = dataManipulate.getUID();
		String pw = dataManipulate.getPwd();
		String bwUsername = dataManipulate.getBwUsername();
		String SipNumber = dataManipulate.getSipNumber();
		String devicePIN = dataManipulate.getDevicePin();

		CommonXmlResult result = PlatformAPI.sharedCallAppearance(profileID, userID, pw, bwUsername, SipNumber, active, devicePIN);
		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "shallCallAppearance Result Code: " + strResultCode);

		if (strResultCode != null && strResultCode.equals("0")) {
			if (!Constants.release) Log.d("OneComm", "shallCallAppearance return true: " + result.getMessage());
			return true;
		} else {
			if (!Constants.release) Log.d("OneComm", "shallCallAppearance return false: " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}

	/**
	 * Switches the simultaneous-ring whitelist criteria. Private Life passes isVIPWhiteListValid,
	 * and the other modes pass false.
	 */
	public static boolean callAPISimRingPersonalModifyCriteria(boolean active, DataManipulate dm) {
		String strActive = "";
		if (active) {
			strActive = "active";
		}
		else {
			strActive = "disactive";
		}
		CommonXmlResult result =
				PlatformAPI.simRingPersonalModifyCriteriaSmartLine(dm.getPID(),
						dm.getUID(),
						dm.getPwd(),
						dm.getBwUsername(),
						strActive, dm.getDevicePin());


		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "simRingPersonalModifyCriteriaResult Result Code: " + strResultCode);

		if (strResultCode != null && strResultCode.equals("0")) {
			if (!Constants.release) Log.d("OneComm", "simRingPersonalModifyCriteriaResult return true: " + result.getMessage());
			return true;
		} else {
			if (!Constants.release) Log.d("OneComm", "simRingPersonalModifyCriteriaResult return false: " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}

	/**
	 * Every caller here passes "CFA", "CFB" or "CFNA", with an empty number for "disactive".
	 * Success and failure follow the same "0" rule as callAPISetFeatureGroup, and the password and
	 * device PIN are masked in the log.
	 */
	public static boolean callAPICallFwd(String callFwdType, String calleeNumber, String callFwNrStatus, DataManipulate dm){

		String profileID= dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();

		if (!Constants.release) Log.d("OneComm", "profileID:"+profileID+" userID:"+userID+" pw:***"
				+ " cfType:"+callFwdType+ " cfNumber:"+calleeNumber +" cfAction:"+callFwNrStatus+ " devicePIN:***");
		CommonXmlResult result = PlatformAPI.callFwdSmartLine(profileID, userID, pw, callFwdType , calleeNumber ,callFwNrStatus,devicePIN);
		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "callFwdResult Result Code: " + strResultCode);

		if (strResultCode != null && strResultCode.equals("0")) {
			if (!Constants.release) Log.d("OneComm", "callAPIActPhone return true with "+strResultCode);
			return true;
		} else {
			if (!Constants.release) Log.i("OneComm", "callAPIActPhone return false: " + strResultCode + " " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}

	/**
	 * type is "CFBCFNA" or "VM", and voiceManagementStatus is "ON" or "OFF", in every caller here.
	 */
	public static boolean callAPIUserModifyVoiceManagement(String type, String voiceManagementStatus, DataManipulate dm){

		String profileID= dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String bwUsername = dm.getBwUsername();
		String devicePIN = dm.getDevicePin();

		if (!Constants.release) Log.d("OneComm", "profileID:"+profileID+" userID:"+userID+" pw:***"+" bwUsername:"+bwUsername
				+ " type:"+type+" vmAction:"+voiceManagementStatus+ " devicePIN:***");
		CommonXmlResult result = PlatformAPI.userModifyVoiceManagement(profileID, userID, pw, bwUsername, type , voiceManagementStatus, devicePIN);
		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "userModifyVoiceManagementResult Result Code: " + strResultCode);

		if (strResultCode != null && strResultCode.equals("0")) {
			if (!Constants.release) Log.d("OneComm", "userModifyVoiceManagementResult return true with "+strResultCode);
			return true;
		} else {
			if (!Constants.release) Log.i("OneComm", "userModifyVoiceManagementResult return false: " + strResultCode + " " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}

	/**
	 * Unlike the other helpers, this one also treats "0005" as success. "active" sends "CFA" with
	 * the number, and "disactive" sends empty values for both. activePhoneAction must be one of
	 * these two values, compared ignoring case.
	 */
	public static boolean callAPISetActivePhone (String activePhoneNumber, String activePhoneAction, DataManipulate dm){
		ActiveOrDeactiveResult result = null;

		String profileID= dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();


		if (!Constants.release) Log.d("OneComm", "profileID:"+profileID+" userID:"+userID+" pw:***"
				+" activePhoneNum:"+activePhoneNumber+" apAction:"+activePhoneAction+ " devicePIN:***");

		//several actPhone APIs by different action
		String apAction = activePhoneAction;
		if (apAction.equalsIgnoreCase("active")) {
			String initPhoneValue = "CFA";
			result = PlatformAPI.actPhoneWithDevicePin(profileID, userID, pw, "", "", initPhoneValue, activePhoneNumber, apAction, devicePIN);
		}
		else if (apAction.equalsIgnoreCase("disactive")) {
			result = PlatformAPI.actPhoneWithDevicePin(profileID, userID, pw, "", "", "", "", apAction, devicePIN);
		}
		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "actPhoneWithDevicePin Result Code: " + strResultCode);


		if (strResultCode != null && (strResultCode.equals("0") || strResultCode.equals("0005"))) {
			if (!Constants.release) Log.d("OneComm", "actPhoneWithDevicePin return true with "+strResultCode);
			return true;
		} else {
			if (!Constants.release) Log.i("OneComm", "actPhoneWithDevicePin return false: " + strResultCode + " " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}

	/**
	 * Returns true only when the cleaned list contains a comma and at least one entry is not "NA".
	 * Example: "[NA, 91234567]" gives true, "[NA,NA]" gives false, and a single entry such as
	 * "[91234567]" gives false because it has no comma.
	 */
	public static boolean isVIPWhiteListValid(DataManipulate dm) {
		boolean isvalid = false;
		String vipCallList = dm.getVipCallWhitelist();
		vipCallList = vipCallList.replace("[", "");
		vipCallList = vipCallList.replace("]","");
		vipCallList = vipCallList.replace(" ", "");
		if (!Constants.release) Log.d("OneComm", "Saved VIP Call List: " + vipCallList);
		if (!vipCallList.contains(",")) {
			return isvalid;
		}
		else {
			String[] outEntries = vipCallList.split(",");
			for (int i = 0; i < outEntries.length; i++) {
				if (!outEntries[i].equals("NA")) {
					isvalid = true;
					break;
				}
			}
		}
		return isvalid;
	}

	/**
	 * Sets a Notification's sound and vibration from the ringer mode. Normal mode adds the default
	 * sound, and adds default vibration only if the system says notifications should vibrate.
	 * Vibrate mode drops sound and adds vibration. Silent drops both. It edits the passed object
	 * in place and posts nothing.
	 */
	public static void setNotificationParams(Context context, Notification noti) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (mAudioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL:
				noti.defaults |= Notification.DEFAULT_SOUND;
				boolean isRingVibrate = mAudioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION);
				if (isRingVibrate) {
					if (!Constants.release) Log.d("OneComm", "CURRENT RINGER MODE: NORMAL + VIBRATE " + isRingVibrate);
					noti.defaults |= Notification.DEFAULT_VIBRATE;
				} else {
					if (!Constants.release) Log.d("OneComm", "CURRENT RINGER MODE: NORMAL + VIBRATE " + isRingVibrate);
					noti.vibrate = null;
				}
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				// Vibration
				if (!Constants.release) Log.d("OneComm", "CURRENT RINGER MODE: VIBRATE");
				noti.sound = null;
				noti.defaults |= Notification.DEFAULT_VIBRATE;
				break;
			case AudioManager.RINGER_MODE_SILENT:
				if (!Constants.release) Log.d("OneComm", "CURRENT RINGER MODE: SILENT");
				noti.sound = null;
				noti.vibrate = null;
			default:
				break;
		}
	}

	/**
	 * Posts, or replaces, the ongoing presence notification under id 7023, the id the
	 * terminated-account logout cancels. Nothing is posted when getIsOneCommUser is "true" or
	 * null, or for one excluded application name.
	 */
	public static void generatePresMgntNotification(Context context, NotiType mode) {
		DataManipulate dm = new DataManipulate(context);
		String inAppPackageName = AppUtil.getApplicationName(context);

		if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true") && !inAppPackageName.equalsIgnoreCase("Doctor Phone")) {

			String CHANNEL_ID = context.getString(R.string.app_name);
			String channelName = context.getString(R.string.channel_name);

			String notiContentText = "";
			// The current time, passed to setWhen as the notification's time.
			long icon = System.currentTimeMillis();
			CharSequence appName = context.getString(R.string.app_name);
			String notiTickerText = appName.toString();

			NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// From API 26 a notification needs a channel. createNotificationChannel with an
			// existing id does not add a second channel, so it runs on every post.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(
						CHANNEL_ID,
						channelName,
						NotificationManager.IMPORTANCE_LOW);
				nManager.createNotificationChannel(channel);
			}

			Intent notificationIntent = new Intent(context, HandleGeneralNotification.class);

			switch (mode) {
				case MODE_EVERYWHERE:
					notiContentText = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_everywhere);
					break;
				case MODE_MEETING:
					notiContentText = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_meeting);
					break;
				case MODE_FOREIGN:
					notiContentText = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_foreign);
					break;
				case MODE_PRIVATE:
					notiContentText = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_private);
					break;
				default:
					break;
			}


			android.app.Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new android.app.Notification.Builder(context, CHANNEL_ID);
				builder.setChannelId(CHANNEL_ID).build();
			} else {
				builder = new android.app.Notification.Builder(context);
			}
			builder.setSmallIcon(R.drawable.ifmc_app_logo_bw);
			builder.setContentTitle(notiTickerText);
			builder.setContentText(notiContentText);
			builder.setWhen(icon);
			builder.setSound(null);
			if (Build.VERSION.SDK_INT >= 21) {
				builder.setColor(ContextCompat.getColor(context, R.color.transparent));
			}
			builder.setVibrate(null);
			// Auto-cancel is off, so tapping the notification keeps it. It goes away when it is
			// replaced or cancelled by id.
			builder.setOngoing(true);
			builder.setAutoCancel(false);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent pendingIntent;
			// From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added.
			// Request code 0 with FLAG_CANCEL_CURRENT replaces the pending intent from the
			// previous post.
			if (Build.VERSION.SDK_INT >= 31) {
				pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
			} else {
				pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
			}

			builder.setContentIntent(pendingIntent);
			nManager.notify(7023, builder.build());
		}
	}

	/**
	 * Clears NetworkManager.CHANGE_TO_CONNECTING, which doSipUnreg sets and the unregister checks
	 * read. It then starts the background task that fetches the profile and credentials; that
	 * task's result handler starts the SIP login. The task type follows getPlatform.
	 */
	public void doSipReg() {

		if (!Constants.release) Log.d("OneComm", "doSipReg");
		if (!Constants.release) Log.d("OneComm", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 2");
		NetworkManager.CHANGE_TO_CONNECTING = false;
		if (dm.getPlatform().equals("metaswitch")) {
			new metaSwitchSipRegAsyncTask().execute();
		}
		else {
			new SipRegAsyncTask().execute();
		}
	}

	/**
	 * Static so it can run with any Context. It marks CHANGE_TO_CONNECTING true, turns auto start
	 * off, cancels notification 1 and closes the SIP service.
	 */
	public static void doSipUnreg(Context context) {
		if (!Constants.release) Log.d("OneComm", "doSipUnreg");
		if (!Constants.release) Log.d("OneComm", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = t 3");
		NetworkManager.CHANGE_TO_CONNECTING = true;

        DialPadActivity.turnAutoStartOn(context, false);

		NotificationManager mNotificationManager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
		mNotificationManager.cancel(1);

		MobileSipService.getInstance().close(context);
	}

	/**
	 * Scans the running services for the class by its full name. From API 26, getRunningServices
	 * reports only the caller's own services, which covers this app's service class.
	 */
	private boolean isNetWorkCheckingServiceRunning() {
		boolean serviceRunning = false;
		ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService".equals(service.service.getClassName())) {
				return true;
			}
		}
		
		return serviceRunning;
	}


	/**
	 * Performs the same scan for SmartLineService. The registration tasks' terminated-account path
	 * uses it before stopping the service.
	 */
	private boolean isSmartLineServiceRunning() {
		boolean serviceRunning = false;
		ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmemex.mobile.hktsmartline.service.SmartLineService".equals(service.service.getClassName())) {
				return true;
			}
		}

		return serviceRunning;
	}


	/**
	 * Runs the Out Of Town server sequence in order and stops at the first failure, returning 2006
	 * with the step index set, or 2017 when an XSP step reports unauthorized. The steps are: call
	 * appearance on (1, softphone), ring off (2-3, SIM ring users), CFA/CFB/CFNA off (4), voice
	 * messaging (5-6), feature group 3 (7), push registration (8). Local mode, ring status and
	 * feature group are written only after all steps succeed, so a failure part way leaves earlier
	 * server changes and the stored mode unchanged.
	 */
	public static int outOfTownMode(DataManipulate dm, String registrationId, Context cxt) {
		
		// Checked before any network call. With 3G VoIP not allowed and getDataConnectionStatus
		// returning 2, nothing on the server changes.
		if(!dm.getAllow3GVoip().equalsIgnoreCase("true")){
			if(AppUtil.getDataConnectionStatus(cxt) == 2){
				return 2016;
			}
		}
		
		/////////////////////////
		// Do the following API calls if OneComm user has SoftPhone
		// Shall Call Appearance ON
		/////////////////////////
		if (dm.getSoftphone().equals("TRUE")) {
			if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 1.SCA ON (ONLY for Comm.Save User)");
			if (!callAPIShallCallAppearance(true, dm)) {
				callForwardAsyncFailAtAPIIndex =1;
				return 2006;
			}
		}
		
		/////////////////////////
		// Check if OneComm user has SIM Ring
		/////////////////////////
		if ( dm.getAllowSIMRing().equals("TRUE") ) {
			//////
			//////For Reach me Anywhere settings
			//////
			if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {

				if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 1.Disable Broadworks Anywhere");
				// With recording or the anywhere flag on, the ring is turned off through the
				// anywhere toggle instead of the PUT. FALSE fails step 2, and E401 returns 2017
				// without setting a step.
				AbstractConstants.XSPStatusEnum status = HttpXSPUtil.broadworksAnywhereToggleSimRing(cxt, false, dm.getlastUseSimRingNumber() );
				if(status.equals(AbstractConstants.XSPStatusEnum.FALSE)){
					callForwardAsyncFailAtAPIIndex=2;
					return 2006;
				}
				else if(status.equals(AbstractConstants.XSPStatusEnum.E401)){
					return 2017;
				}
			}
			else {
				if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 2.SIM Ring OFF");
				String actualURL = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
				String authString = dm.getEncodedAuthXSP();
				String answerConfirmationMode = dm.getAnswerConfirmationRequired();
				// setupHttpSimRingXML stores ring status 2 here, before the PUT is sent.
				String PUT_XML = setupHttpSimRingXML(false, dm.getlastUseSimRingNumber(), answerConfirmationMode,dm);
				HttpXSPUtil httpUtil = new HttpXSPUtil("https://xsp.telephony.example", actualURL, authString, PUT_XML );
				int status = httpUtil.runPut(cxt);
				// 1104 fails step 2 and 1105 returns 2017; any other status counts as success.
				if(status == 1104){
					callForwardAsyncFailAtAPIIndex=2;
					return 2006;
				}
				if(status == 1105){
					return 2017;
				}
				if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 3.Switch OFF SIM RING WhiteList");
				if (!callAPISimRingPersonalModifyCriteria(false, dm)) {
					callForwardAsyncFailAtAPIIndex=3;
					return 2006;
				}	
			}

		}
		/////////////////////////
		// Deactivate CF-A
		/////////////////////////
		if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 4-1.callFwd CFA disactive");
		// The three forwarding types share step 4, so the fail dialog cannot tell which one
		// failed; only the error code it prints differs.
		if (!callAPICallFwd("CFA", "", "disactive", dm)) {
			callForwardAsyncFailAtAPIIndex = 4;
			return 2006;
		}
		/////////////////////////
		// Deactivate CF-B and CF-NA unless the user is a OneComm user
		/////////////////////////
		if (dm.getIsOneCommUser()!=null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
			if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 4-2.callFwd CFB disactive");
			if (!callAPICallFwd("CFB", "", "disactive", dm)) {
				callForwardAsyncFailAtAPIIndex = 4;
				return 2006;
			}
			if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 4-3.callFwd CFNA disactive");
			if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
				callForwardAsyncFailAtAPIIndex = 4;
				return 2006;
			}
		}
		/////////////////////////
		// User Modify Voice Management CFBCFNA to ON if user is not a OneComm user
		// User Modify Voice Management VM to OFF
		/////////////////////////
		if (dm.getIsOneCommUser().equals("FALSE")) {
			if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 5.User Voice Messaging Setting CFBCFNA " + "ON");
			if (!callAPIUserModifyVoiceManagement("CFBCFNA", "ON", dm)) {
				callForwardAsyncFailAtAPIIndex = 5;
				return 2006;
			}
		} 

		if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 6.User Voice Messaging Setting VM OFF");
		if (!callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
			callForwardAsyncFailAtAPIIndex = 6;
			return 2006;
		}

		/////////////////////////
		// Set Feature Group to 3
		/////////////////////////
		if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 7.set Feature Group to 3");
		if (!callAPISetFeatureGroup("3", dm)) {
			callForwardAsyncFailAtAPIIndex = 7;
			return 2006;
		}
		
		/////////////////////////
		// Update Broadsoft Push Notification registration
		/////////////////////////
		if(Constants.debugMultiDevicesLabel){
			if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 8.DeRegister Broadsoft Push Notification");
			if(registrationId.equals("")){
				if( !Constants.release )Log.d("OneComm", "PresMgnt - Out of Town - 8. regId is empty");
			}
			else{
				String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(cxt, dm, CallMgntPresenceMgntActivity.class.getSimpleName());
				if( !Constants.release )Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);

				if(getMobileNumberResult!=null && getMobileNumberResult.equals("0")){
					AbstractConstants.XSPStatusEnum status = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(cxt, dm, registrationId, "3");
					if(status.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						callForwardAsyncFailAtAPIIndex = 8;
						return 2006;
					}
					else if(status.equals(AbstractConstants.XSPStatusEnum.E401)){
						callForwardAsyncFailAtAPIIndex = 8;
						return 2006;
					}
				}
				else{
					if( !Constants.release )Log.d("OneComm", "Get mobile number failed.");
					return 2006;
				}
			}
		}
		//////
		//////
		//API Calls Success
		//Set Relevant Settings into Data Manipulate
		//////
		//////
		if( !Constants.release )Log.d("OneComm", "PresMgntMode setSelectedPresMgntMode: MODE_FOREIGN ");
		// Ring status 1 stored here replaces the 2 that setupHttpSimRingXML stored earlier in the
		// SIM ring branch.
		dm.setSelectedPresMgntMode("MODE_FOREIGN");
		dm.setSimultaneousRingStatus(1);
		dm.setFeatureGroup("3");	

		return 2009;
	}

	/**
	 * Applies the locale to the activity's Resources and to the application's Resources, so
	 * strings loaded through either context follow the stored language.
	 */
	private void setApplicationLanguage(String language) {
		Resources activityRes = getResources();
		Configuration activityConf = activityRes.getConfiguration();
		Locale newLocale = new Locale(language);
		activityConf.setLocale(newLocale);
		activityRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());

		Resources applicationRes = getApplicationContext().getResources();
		Configuration applicationConf = applicationRes.getConfiguration();
		applicationConf.setLocale(newLocale);
		applicationRes.updateConfiguration(applicationConf,applicationRes.getDisplayMetrics());

	}

	/**
	 * Schedules the progress dialog's dismissal 7000 ms later on a Timer thread. The task then
	 * cancels that Timer, so each call creates and ends its own thread.
	 */
	private void DelayTimer() {

		TimerTask disconnectTask = new TimerTask() {

			@Override
			public void run() {
				dismissCallForwardDialog();
				timer.cancel();
			}
		};

		timer = new Timer("disconnectTimer1");
		timer.schedule(disconnectTask, 7000);
	}

	/**
	 * Registers the single app-wide connectivity listener kept in
	 * AbstractIFMCInternetCallTabActivity's static fields. From API 21, any existing callback is
	 * unregistered first and replaced with a new one for a default NetworkRequest, so repeated
	 * calls keep one callback. Below API 21, a CONNECTIVITY_ACTION receiver is registered only
	 * while alreadySipReg is false, and this method then sets that flag to true.
	 */
	public void regBroadcastReceiver(){
		if( !Constants.release )Log.d("OneComm", "regBroadcastReceiver");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			ConnectivityManager conMgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if(conMgr!=null)
			{
				if(AbstractIFMCInternetCallTabActivity.mNetworkCallBack!=null){
					conMgr.unregisterNetworkCallback(AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
				}
				AbstractIFMCInternetCallTabActivity.mNetworkCallBack = new NetworkCallBack(this);
				conMgr.registerNetworkCallback(new NetworkRequest.Builder().build(), AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
			}
		} 
		else
		{
			if(!alreadySipReg){
				AbstractIFMCInternetCallTabActivity.mBroadcastreceiver = new NetworkManager();
				IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver, filter);
			}
		}
		alreadySipReg = true;
	}

	/**
	 * Reverses regBroadcastReceiver. It clears alreadySipReg first, so a later register call adds
	 * a receiver again. Each static field is nulled after unregistering, which makes a second call
	 * do nothing.
	 */
	public void unregBroadcastReceiver(){
		if( !Constants.release )Log.d("OneComm", "unregBroadcastReceiver");
		alreadySipReg = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			ConnectivityManager conMgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if(conMgr!=null)
			{
				if(AbstractIFMCInternetCallTabActivity.mNetworkCallBack!=null){
					conMgr.unregisterNetworkCallback(AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
					AbstractIFMCInternetCallTabActivity.mNetworkCallBack = null;
				}
			}
		} 
		else
		{
			if(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver!=null){
				unregisterReceiver(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver);
				AbstractIFMCInternetCallTabActivity.mBroadcastreceiver = null;
			}
		}
	}


	/**
	 * Runs the In A Meeting server sequence on the background thread and returns a result code.
	 * "VM" forwards to voicemail: it clears CFA, CFB and CFNA, then turns voicemail on. Any other
	 * value must be numeric and not blocked; CFA is set to it after the others are cleared. Later
	 * steps: ring or VIP list (2), call appearance off (3), business category 3 (4), feature group
	 * 2 (5), push registration (6). All step-1 failures report index 1.
	 */
	private int inAMeettingMode(String meetingNumber) {
		/////////////////////////
		// Forward to user own voicemail
		/////////////////////////
		if (meetingNumber.equals("VM")) {
			/////////////////////////
			// Deactivate CF-A
			/////////////////////////
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-1.callFwd CFA disactive");
			if (!callAPICallFwd("CFA", "", "disactive", dm)) {
				callForwardAsyncFailAtAPIIndex = 1;
				return 2006;
			}
			/////////////////////////
			// Deactivate CF-B and CF-NA unless the user is a OneComm user
			/////////////////////////
			if (dm.getIsOneCommUser()!=null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
				if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-2.callFwd CFB disactive");
				if (!callAPICallFwd("CFB", "", "disactive", dm)) {
					callForwardAsyncFailAtAPIIndex = 1;
					return 2006;
				}
				if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-3.callFwd CFNA disactive");
				if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
					callForwardAsyncFailAtAPIIndex = 1;
					return 2006;
				}
			}
			/////////////////////////
			// Set User Modify Voice Management VM to ON
			/////////////////////////
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-4.User Modify Voice Management VM ON");
			if (!callAPIUserModifyVoiceManagement("VM", "ON", dm)) {
				callForwardAsyncFailAtAPIIndex = 1;
				return 2006;
			}
			// From here an empty meetingNumber marks the voicemail choice. The final block then
			// stores "VM" as the last setting and keeps the old meeting number.
			meetingNumber = "";
		} else {
			/////////////////////////
			// Checking if meeting number is a valid number
			/////////////////////////
			if (meetingNumber == null || meetingNumber.equals("") || !checkDestinationIsNumber(meetingNumber)) {
				return 2004;
			}

			// Check meetingNumber is in the blocked lists
			if (CallNumberProcess.isCallNumberBlocked(meetingNumber, this)) {
				return 2013;
			}

			if(CallNumberProcess.isNumberBlocked(meetingNumber, this)){
				return 2013;
			}
			/////////////////////////
			// Deactivate CF-A
			/////////////////////////
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-1.callFwd CFA disactive");
			if (!callAPICallFwd("CFA", "", "disactive", dm)) {
				callForwardAsyncFailAtAPIIndex = 1;
				return 2006;
			}
			/////////////////////////
			// Deactivate CF-B and CF-NA unless the user is a OneComm user
			/////////////////////////
			if (dm.getIsOneCommUser()!=null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
				if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-2.callFwd CFB disactive");
				if (!callAPICallFwd("CFB", "", "disactive", dm)) {
					callForwardAsyncFailAtAPIIndex = 1;
					return 2006;
				}
				if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-3.callFwd CFNA disactive");
				if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
					callForwardAsyncFailAtAPIIndex = 1;
					return 2006;
				}
			}
			/////////////////////////
			// Active CF-A with user destination number
			/////////////////////////
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 1-4.callFwd CFA active to " + meetingNumber);
			if (!callAPICallFwd("CFA", meetingNumber, "active", dm)) {
				callForwardAsyncFailAtAPIIndex = 1;
				return 2006;
			}
		}

		//////
		//////For Reach me Anywhere settings
		//////
		if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
			if( !Constants.release )Log.d("OneComm", "PresMgnt - Reach me Anywhere - 2.Modify VIP List with Criteria is Any");
			// With recording or the anywhere flag on, the VIP list is deleted and then rewritten
			// with criteria false and no list. Either FALSE result fails step 2.
			AbstractConstants.XSPStatusEnum status = HttpXSPUtil.broadworksAnywhereDeleteVIPList(this, dm.getlastUseSimRingNumber());
			if(status.equals(AbstractConstants.XSPStatusEnum.FALSE)){
				callForwardAsyncFailAtAPIIndex = 2;
				return 2006;
			}
			else if(status.equals(AbstractConstants.XSPStatusEnum.E401)){
				return 2017;
			}
			
			status = HttpXSPUtil.broadworksAnywhereModifyVIPList(this, dm.getlastUseSimRingNumber(), false, null);
			if(status.equals(AbstractConstants.XSPStatusEnum.FALSE)){
				callForwardAsyncFailAtAPIIndex = 2;
				return 2006;
			}	
		}
		else {
			/////////////////////////
			// Switch SIM Ring whitelist OFF
			/////////////////////////
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 2.Switch OFF SIM RING WhiteList");
			if (!callAPISimRingPersonalModifyCriteria(false, dm)) {
				callForwardAsyncFailAtAPIIndex = 2;
				return 2006;
			}
		}
		
		/////////////////////////
		// Do the following API calls if OneComm user has SoftPhone
		// Shall Call Appearance OFF
		/////////////////////////
		if (dm.getSoftphone().equals("TRUE")) {
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 3.SCA OFF (ONLY for Comm.Save User)");
			if (!callAPIShallCallAppearance(false, dm)) {
				callForwardAsyncFailAtAPIIndex = 3;
				return 2006;
			}
		}
		/////////////////////////
		// Set CS Business Category to 3
		/////////////////////////
		if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 4.setCSBizCat to 3");
		if (!callAPISetCSBizCategory("3", dm)) {
			callForwardAsyncFailAtAPIIndex = 4;
			return 2006;
		}
		/////////////////////////
		// Set Feature Group to 2
		/////////////////////////
		if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 5.Set Feature Group to 2");
		if (!callAPISetFeatureGroup("2", dm)) {
			callForwardAsyncFailAtAPIIndex = 5;
			return 2006;
		}
		/////////////////////////
		// Update Broadsoft Push Notification registration
		/////////////////////////
		if(Constants.debugMultiDevicesLabel){
			if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 6.DeRegister Broadsoft Push Notification");
			// The token is read here, whereas outOfTownMode receives its token from the caller.
			String registrationId = MyInstanceIDListenerService.getToken();
			if(registrationId.equals("")){
				if( !Constants.release )Log.d("OneComm", "PresMgnt - In a Meeting - 6. regId is empty");
			}
			else{
				String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(this, dm, CallMgntPresenceMgntActivity.class.getSimpleName());
				if( !Constants.release )Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);

				if(getMobileNumberResult!=null && getMobileNumberResult.equals("0")){
					AbstractConstants.XSPStatusEnum status = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(this,dm, registrationId, "2");
					if(status.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						callForwardAsyncFailAtAPIIndex = 6;
						return 2006;
					}
					else if(status.equals(AbstractConstants.XSPStatusEnum.E401)){
						callForwardAsyncFailAtAPIIndex = 6;
						return 2006;
					}
				}
				else{
					if( !Constants.release )Log.d("OneComm", "Get mobile number failed.");
					return 2006;
				}
			}
		}
		//////
		//////
		//API Calls Success
		//Set Relevant Settings into Data Manipulate
		//////
		//////
		if(meetingNumber.equals("")){
			// Reached only after every step above has succeeded, so the stored meeting state and
			// mode change only on full success.
			if( !Constants.release )Log.d("OneComm","Call Forwarding to VM: Setting Meeting Status FALSE, MeetingNumber remains: "+dm.getLastUseMeetingNumber());
			dm.setMeetingStatus("FALSE");
			dm.setLastSelectedMeetingSetting("VM");
		}
		else {
			if( !Constants.release )Log.d("OneComm","Call Forwarding to "+meetingNumber+": Setting Meeting Status TRUE, MeetingNumber change: "+meetingNumber);
			dm.setMeetingStatus("TRUE");
			dm.setLastUseMeetingNumber(meetingNumber);
			dm.setLastSelectedMeetingSetting(meetingNumber);
		}
		if( !Constants.release )Log.d("OneComm", "PresMgntMode setSelectedPresMgntMode: MODE_MEETING ");
		dm.setSelectedPresMgntMode("MODE_MEETING");
		dm.setFeatureGroup("2");

		return 2008;
	}

    /**
     * Starts the callback chain used when getPlatform selects it. It POSTs the setting, then
     * getMetaSwitchFindMeFollowMeAndRules reads it back to check the outcome. The progress dialog
     * shown here stays up across every hop and is dismissed by whichever callback ends the chain,
     * on success or failure. firstTime allows one session renewal: callApiGetMsSessionId calls
     * back here with it set to false.
     */
    public void setMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final boolean enable, final int pmMode, final String callForwardNumber) {

        showCallForwardDialog();

        final String callThruNumber = dm.getCallThroughMobileNumber();

        PlatformAPI.metaSwitchFindMeFollowMeAndRules(CallMgntPresenceMgntActivity.this, callThruNumber, enable, "POST", new ApiResultCallback() {

            @Override
            public void onFailResult(int statusCode, final String apiText) {

                dismissCallForwardDialog();

                // Failures of the POST, the GET and the session renewal all report step 1, with
                // the status or error code the callback received.
                showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, statusCode);
            }

            @Override
            public void onSuccessResult(int statusCode, final String apiText) {

                getMetaSwitchFindMeFollowMeAndRules(firstTime, callThruNumber, enable, pmMode, callForwardNumber);
            }
        });
    }

    /**
     * Reads the setting back and routes on the response text. "sessionExpired" renews the session
     * once and restarts from the POST; "errors" or "updateErrors" end with an alert; any other
     * text moves on to the forwarding step. The checks run in that order and the first match wins.
     */
    public void getMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final String callThruNumber, final boolean enable, final int pmMode, final String callForwardNumber) {

        PlatformAPI.metaSwitchFindMeFollowMeAndRules(CallMgntPresenceMgntActivity.this, callThruNumber, false, "GET", new ApiResultCallback() {

            @Override
            public void onFailResult(int errorCode, final String apiText) {

                dismissCallForwardDialog();

                showAlertDialog(getString(R.string.meta_switch_fmfm_call_fail), 1, errorCode);
            }

            @Override
            public void onSuccessResult(int statusCode, final String apiText) {

                if (apiText.contains("sessionExpired")) {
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

                    // Modes other than Meeting clear CFA, unless the stored feature group is "2",
                    // in which case they rewrite CFA, CFNA and voicemail instead; Meeting always
                    // rewrites them. Example: stored group "1" switching to Private (2010) calls
                    // metaSwitchCancelCFA, while stored group "2" switching to Private calls
                    // metaSwitchSetCfaCfnaVm with cfnaFlag "false".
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
     * Logs in again with the stored fixed number and password, then restarts the chain with
     * firstTime false, so a second expiry ends in an alert instead of another renewal.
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

    /**
     * pmMode is never 2008 here, because that mode always takes the other branch, so the empty
     * number passed on is never used as a meeting target. Failures report step 3.
     */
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
                metaSwitchPmResultHandle(pmMode, "");
            }
        });
    }

    /**
     * Chooses the CFNA flag and destination from the mode. Meeting with an empty number
     * (voicemail) sends "false" and "0", Meeting with a number sends "true" and "24", and any
     * other mode sends "false" and "24". numberToUse is sent as given; for the other modes the
     * callers pass "".
     */
    public void metaSwitchSetCfaCfnaVm(final int pmMode, final String numberToUse) {

        String cfnaFlag;
        String cfnaDestination;

        if (pmMode == 2008) {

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
     * Final hop of the chain. It sets the feature group and, except for Foreign, a business
     * category of "3", then writes the local mode, opens the mode's settings screen and posts the
     * notification. Foreign keeps or starts SIP registration; every other mode unregisters SIP if
     * it is connected or connecting. Alert step numbers: Foreign 7; Everywhere 8 then 7; Meeting 5
     * then 4; Private 8 then 7.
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

                    // Registration is skipped when getHaveCommSaveRole is "TRUE" and
                    // getOpenBizTravelerApp is true, the same pair that opens the foreign settings
                    // screen just below.
                    if (!MobileSipService.getInstance().isConnected()) {

                        if (Constants.release == false) {
                            Log.d("OneComm", "doSipReg");
                        }
                        if (!(dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && dm.getOpenBizTravelerApp() == true)) {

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
                        startActivityForResult(intent, INTENT_REQ_FOREIGN);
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
            // Runs synchronously, before the mode branches below start their requests.
            doSipUnreg(this);
        }

        // if pmMode == Everywhere
        if (pmMode == 2007) {

            // Sets the feature group, then the business category, each only after the previous
            // call succeeded. The second call passes null for the group and "3" for the category.
            PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(CallMgntPresenceMgntActivity.this, "1", null, new ApiResultCallback() {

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

                            dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
                            if (dm.getIsAccountMustChangePassword().equals("TRUE")) {
                                dm.setIsAccountMustChangePassword("FALSE");
                            }
                            // Show Setting Activity
                            Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntEverywhereActivity.class);
                            startActivityForResult(intent, INTENT_REQ_EVERYWHERE);
                            generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_EVERYWHERE);

                            // set sim ring state
                            if (dm.getAllowSIMRing().equals("TRUE")) {
                                // Ring status is 0 when SIM ring is allowed, and 1 otherwise.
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
                            startActivityForResult(intent, INTENT_REQ_PRIVATE);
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
     * Dismisses the progress dialog first, because this is the chain's last step for Meeting. An
     * empty number means voicemail: it stores meeting status FALSE, last setting "VM", CFNA
     * voicemail "true" and ring status 2. A number stores meeting status TRUE and saves it as both
     * the last number and the last setting.
     */
    public void metaswitchCallInAMeeting(final String numberToUse) {

        dismissCallForwardDialog();

        if (numberToUse.equals("")) {
            if (Constants.release == false) {
                Log.d("OneComm", "Call Forwarding to VM: Setting Meeting Status FALSE, MeetingNumber remains: " + dm.getLastUseMeetingNumber());
            }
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
        dm.setFeatureGroup("2");
        dm.setSelectedPresMgntMode("MODE_MEETING");

        // Show Setting Activity
        Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntMeetingActivity.class);
        startActivityForResult(intent, INTENT_REQ_MEETING);
        generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_MEETING);

        // Ring status is 2 after the voicemail branch, so the receivers are unregistered then.
        // After the number branch, the outcome depends on the status stored earlier.
        if (dm.getSimultaneousRingStatus() != 1) {
            unregBroadcastReceiver();
        }

       if (dm.getIsOneCommUser().equalsIgnoreCase("true")){

            if (Constants.release == false) {
                Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
            }
       }
    }


	//////////////////		Combined SiP Login with cell activate	//////////////////////
	// Result codes: 0 ok, 2002 server unreachable, 5011 suspended, 5012 tos, 5013 terminated,
	// 5014 idd status not active, 5015 fail, 5016 devicePIN error, 5017 matched DN error
	private class SipRegAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();// Async Task Start
			if(!Constants.release)Log.d("OneComm", "First Async Task Start");
		}

		/**
		 * Refreshes the profile and, when getSoftphone is "TRUE", renews the SIP password, then
		 * stores both in the shared preferences. Success needs both results to be "0" and a
		 * non-empty SIP password. Without the softphone flag no renewal is made, so the result can
		 * only be one of the failure codes.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			UserProfile userProfile = null;

			final DataManipulate dm = new DataManipulate(getApplicationContext());
			userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntPresenceMgntActivity.this,dm.getPID(),dm.getUID(),dm.getPwd(),dm.getDevicePin());

			if (userProfile.isConnectServerFailedFlag()) {
				return 2002;
			}

			ModifySipCredentials modifySipCredentiasl = null;
			DataManipulate dm1 = new DataManipulate(CallMgntPresenceMgntActivity.this);
			String hotspot = dm1.getSoftphone();
			if (hotspot.equals("TRUE")) {
				modifySipCredentiasl = PlatformAPI.renewSipPassword(CallMgntPresenceMgntActivity.this,dm.getPID(),dm.getUID(),dm.getPwd(),dm.getDevicePin());
			}
			
			if(!Constants.release && modifySipCredentiasl != null)Log.d("OneComm","ModifySipCredentials result code = "+ modifySipCredentiasl.getResultCode());
			
			if(!Constants.release)Log.d("OneComm", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
			if (userProfile != null && "0".equals(userProfile.getResultCode())&& modifySipCredentiasl != null && "0".equals(modifySipCredentiasl.getResultCode()) && modifySipCredentiasl.getSipPwd()!=null && !modifySipCredentiasl.getSipPwd().equals("")) {

				if(!Constants.release)Log.d("OneComm", "auto retrieve profile success");
				// apply updates the in-memory values at once, so the reads below see the new
				// status even before the disk write finishes.
				SharedPreferences pref = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();

				// auto retrieve profile
				editor.putString("status" , userProfile.getStatus());
				editor.putString("iddstatus" , userProfile.getIddStatus());
				editor.putString("sipNumber", modifySipCredentiasl.getSipPhoneNum());
				editor.putString("sipAuthUser", modifySipCredentiasl.getSipAuthUsr());
				editor.putString("sbcDomain", modifySipCredentiasl.getSbcDomain());
				editor.putString("sipPwd" , modifySipCredentiasl.getSipPwd());
				editor.apply();


				String status = pref.getString("status", "active");
				String iddstatus = pref.getString("iddstatus", "active");
				// The account state is checked after storing, so even a terminated account has its
				// new credentials saved. iddstatus matches "tidd" in three casings only, so "tIdd"
				// would not match.
				if (status.equalsIgnoreCase("terminated")) {
					return 5013;
				} else if (status.equalsIgnoreCase("tos")) {
					return 5012;
				} else if (status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos")) {
					return 5011;
				}else if(iddstatus.contains("tidd") || iddstatus.contains("Tidd") || iddstatus.contains("TIDD")){
					return 5014;
				}
				return 0;
			} else if (userProfile != null && userProfile.getResultCode().equals("1008")&& userProfile.getMessage().contains("Matched DN")){
				return 5017;
			}else if (userProfile != null && userProfile.getResultCode().equals("1016")&& userProfile.getMessage().contains("devicePIN")){
				return 5016;
			} else {
				if(!Constants.release)Log.d("OneComm", "auto retrieve profile fail, fail result code = "+ userProfile.getResultCode());
				return 5015;
			}
		}

		/**
		 * On 0, turns auto start on and logs in. Other results show a message. 5016 and 5017 show
		 * their dialogs and return early, which skips the receiver registration, the dialog
		 * dismissal and the redraw at the end.
		 */
		@Override
		@SuppressWarnings("deprecation")
		protected void onPostExecute(Integer userProfileResultCode) {

			if(!Constants.release)Log.d("OneComm", "userProfile.getResultCode = "+ userProfileResultCode);
			if ((userProfileResultCode != null) && (userProfileResultCode.equals(0))) {

				//Start Sip Reg
				if(!Constants.release)Log.d("OneComm", "First Async Task Success, Start Sip Reg");
				DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, true);

				// Example: status 2 with getAllow3GVoip "TRUE" logs in, status 2 with "FALSE" does
				// not, and any other status logs in whatever the flag says.
				if(AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) != 2 || (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) == 2 && !(dm.getAllow3GVoip()).equals("FALSE"))){
					MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
				}

			} else {

				//Start Sip Reg Fail
				if ((userProfileResultCode != null) && (userProfileResultCode.equals(ACCOUNT_INVALID_PASSWORD))) {
					showDialog(ACCOUNT_INVALID_PASSWORD);
					return;
					
				}else if (userProfileResultCode != null && userProfileResultCode.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
					showDialog(ACCOUNT_INVALID_DEVICE_PIN);
					return;
					
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(CallMgntPresenceMgntActivity.this, R.style.SmartlineAlertDialogStyle);
				
				// ACCOUNT_NOT_CHECK (5015) goes to the else branch, which shows a generic message;
				// the other codes get their specific text here.
				if (userProfileResultCode != null && !userProfileResultCode.equals(ACCOUNT_NOT_CHECK)) {
					if(userProfileResultCode.intValue() == 2002){
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					}else if (userProfileResultCode.equals(ACCOUNT_TERMINATED)) {
						builder.setMessage(R.string.account_terminated);
					} else if (userProfileResultCode.equals(ACCOUNT_TOS)) {
						builder.setMessage(R.string.account_tos);
					} else if (userProfileResultCode.equals(ACCOUNT_IDD_TIDD)) {
						builder.setMessage(R.string.account_iddstatus_not_active);
					}else if (userProfileResultCode.equals(ACCOUNT_SUSPENDED)) {
						builder.setMessage(R.string.account_suspended);
					}
							
					if (!userProfileResultCode.equals(ACCOUNT_IDD_TIDD))
					{
						// every failure except an inactive IDD status disables auto start
						DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
					}
					
					// For an inactive IDD status, auto start stays on, and OK retries the login
					// directly without checking the data connection.
					if (userProfileResultCode.equals(ACCOUNT_IDD_TIDD))
					{
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if(!Constants.release)Log.d("OneComm", "First Async Task Success, Start Sip Reg");
								DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, true);
								MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
							}
						});
					} else if (userProfileResultCode.equals(ACCOUNT_TERMINATED)) {
						// OK logs out locally: it stops the two services if they are running,
						// opens the login screen with the stored login id, sets the result and
						// finishes.
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dm.setIsLogin("NO");
								if (!Constants.release)Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
								if(isNetWorkCheckingServiceRunning()){
									stopService(new Intent(CallMgntPresenceMgntActivity.this, NetWorkCheckingService.class));										
								}
								if(isSmartLineServiceRunning()){
									stopService(new Intent(CallMgntPresenceMgntActivity.this,SmartLineService.class));								
								}
								Intent intent = new Intent(CallMgntPresenceMgntActivity.this,	LoginActivity.class);
								intent.putExtra("LOGIN_ID", dm.getLoginID());
								startActivity(intent);
								setResult(RESULT_OK, intent);
								finish();	
							}							
						});
					} else {
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
					}
					
					builder.setCancelable(false);
					builder.show();
				} else {
					// set message according to result code after Sip Reg error
					if(userProfileResultCode.intValue() == 2002){
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					}else{
						builder.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
					}
					builder.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					builder.setCancelable(false);
					builder.show();
					
					DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
				}
			}

			changetooutoftown = true;
			
            // Registers the connectivity listener even when the profile step failed.
            regBroadcastReceiver();
			
            dismissCallForwardDialog();
            
			displayStatus();
			super.onPostExecute(userProfileResultCode);
		}
	}


	/**
	 * The dialog shown here is dismissed by the registration tasks when they finish.
	 *
	 * args[0] is the mode name. args[1] is the target number for the Reach Me Everywhere, In A
	 * Meeting and Private Life modes. The result is an int status code, not a boolean.
	 */
	private class CallForwardAsyncTask extends AsyncTask<Object, Void, Integer>{
		/**
		 * Shows the shared progress dialog on the main thread before the background sequence
		 * starts; onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallForwardDialog();
		}

        /**
         * Checks connectivity and account state, then runs the chosen mode's numbered server
         * sequence and stops at the first failure. A profile lookup that returns another code, or
         * null, does not stop the change. Only terminated, tos, suspended, and the 1008 and 1016
         * results end it early.
         */
        @Override
        protected Integer doInBackground(Object... args) {
            String presMgntMode = (String)args[0];
            boolean hasNetworkConnection = AppUtil.hasDataConnection(CallMgntPresenceMgntActivity.this);
            if (!hasNetworkConnection) {
                return 2002;
            }
         // Check if the account is status = "suspended" or "terminated" or "tos"
            if(!Constants.release){Log.d("OneComm", "CallForwardAsyncTask - Check Account Status");}
            UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(),dm.getDevicePin());
            if(!Constants.release){Log.d("OneComm", "CallForwardAsyncTask - Check Account Status - ResultCode:" + (userProfile != null ? userProfile.getResultCode() + userProfile.getMessage() : null));}
            if ((userProfile!=null) && ("0".equals(userProfile.getResultCode()))) {
                if(!Constants.release){Log.d("OneComm", "CallForwardAsyncTask - Check Account Status - Retrieve profile Succeed");}
                dm.setStatus(userProfile.getStatus());
                dm.setIddStatus(userProfile.getIddStatus());
                String status = dm.getStatus();
                dm.getIddStatus();
                if(status.equalsIgnoreCase("terminated")){
                    return 5013;
                }else if(status.equalsIgnoreCase("tos")){
                    return 5012;
                }
                else if(status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos")){
                    return 5011;
                }
            }else if((userProfile!=null) && ("1008".equals(userProfile.getResultCode())) && userProfile.getMessage().contains("Matched")){
                return 5017;
            }else if(userProfile!=null && "1016".equals(userProfile.getResultCode()) && userProfile.getMessage().contains("devicePIN")){
                return 5016;
            }
            
            // Read only for the debug log; the CFBCFNA choice below reads the line feature again.
            String lineType = dm.getLineFeature();
            if(!Constants.release){Log.d("OneComm", "CallForwardAsyncTask - LineType = " + lineType);}
            
            if(presMgntMode.equals("SELECT_REACH_ME_EVERYWHERE")){
                String target;
                // With recording or the anywhere flag on, the target comes from the server's
                // stored number rather than args[1]: null gives 2004, and "E401" gives 2017.
                if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
                    target = HttpXSPUtil.broadworksAnywhereGetDN(CallMgntPresenceMgntActivity.this);
                    if(target == null){
                        return 2004;
                    }else if(target.equalsIgnoreCase("E401")){
                        return 2017;
                    }
                }else{
                    target = (String)args[1];
                }
                
                // A space inside the number fails checkDestinationIsNumber with 2004, because
                // trimming happens only afterwards. A target that passes is trimmed and passed
                // through remove852 before the mobile check, which returns 2005 on failure.
                if(target != null && !target.equals("") && checkDestinationIsNumber(target)){
                    target = CallNumberProcess.remove852(target.trim());//Strip the 852 country code
                    if(checkDestinationIsHKMobileNumber(target)){
                        String urn = "";
                        String requestBody = "";
                        int simRingResult;
                        
                        //1. Switch ON SIM RING [SimultaneousRingPersonal] - ON + New SimRingNumber
                        if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
                          if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 1.Enable Broadworks Anywhere");}
                            // Step 1 turns on the ring to the target, through the anywhere toggle
                            // or the PUT below. FALSE or 1104 fails step 1; E401 or 1105 returns
                            // 2017.
                            XSPStatusEnum broadworksAnywhereEnableResult = HttpXSPUtil.broadworksAnywhereToggleSimRing(CallMgntPresenceMgntActivity.this, true, target);
                            if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.FALSE)){
                                callForwardAsyncFailAtAPIIndex = 1;
                                return 2006;
                            }else if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.E401)){
                                return 2017;
                            }
                        }else{
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 1.SIM Ring ON");}
                                urn = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
                                String auth = dm.getEncodedAuthXSP();
                                // setupHttpSimRingXML stores ring status 0 here, before the PUT.
                                requestBody = setupHttpSimRingXML(true, target, dm.getAnswerConfirmationRequired(), dm);
                                HttpXSPUtil xsputil = new HttpXSPUtil("https://xsp.example", urn, auth, requestBody);
                                simRingResult = xsputil.runPut(getApplicationContext());
                                if(simRingResult == 1104){//XSP API call fail
                                    callForwardAsyncFailAtAPIIndex = 1;
                                    return 2006;
                                }else if(simRingResult == 1105){//Token invalid
                                    return 2017;
                                }
                        }
                            
                        if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 2.Modify VIP List with Criteria is Any");}
                            // Step 2 resets the VIP list the same way In A Meeting does: delete
                            // it, then rewrite it with criteria false and no list.
                            XSPStatusEnum broadworksAnywhereEnableResult = HttpXSPUtil.broadworksAnywhereDeleteVIPList(CallMgntPresenceMgntActivity.this, target);
                            if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.FALSE)){
                                callForwardAsyncFailAtAPIIndex = 2;
                                return 2006;
                            }else if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.E401)){
                                return 2017;
                            }
                            //2.Set Criteria to Any
                            broadworksAnywhereEnableResult = HttpXSPUtil.broadworksAnywhereModifyVIPList(CallMgntPresenceMgntActivity.this, target, false, null);
                            if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.FALSE)){
                                callForwardAsyncFailAtAPIIndex = 2;
                                return 2006;
                            }
                        }else{
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 2.Switch OFF SIM Ring WhiteList");}
                            if(!callAPISimRingPersonalModifyCriteria(false, dm)){
                                callForwardAsyncFailAtAPIIndex = 2;
                                return 2006;
                            }   
                        }
                            
                        //3.Deactivate call forwarding
                        if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 3-1.callFwd CFA disactive");}
                        // Steps 3 to 5 match outOfTownMode's forwarding and voice-messaging steps,
                        // except that CFBCFNA is set from the flags below rather than always ON.
                        if(!callAPICallFwd("CFA", "", "disactive", dm)){
                            callForwardAsyncFailAtAPIIndex = 3;
                            return 2006;
                        }
                        
                        if(dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase ("true")){
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 3-2.callFwd CFB disactive");}
                            if(!callAPICallFwd("CFB", "", "disactive", dm)){
                                callForwardAsyncFailAtAPIIndex = 3;
                                return 2006;
                            }
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 3-3.callFwd CFNA disactive");}
                            if(!callAPICallFwd("CFNA", "", "disactive", dm)){
                                callForwardAsyncFailAtAPIIndex = 3;
                                return 2006;
                            }
                         }
                        
                            //4.User Voice Messaging Setting CFBCFNA
                        if(dm.getIsOneCommUser() != null && dm.getIsOneCommUser().equals("FALSE")){
                            // The value is ON only when (getIsIDAPUser is "TRUE" or the line
                            // feature is "VACANT") and getIdapEnableCallForward is "TRUE".
                            // Example: IDAP "FALSE", line "VACANT" and enable "TRUE" give ON; IDAP
                            // "TRUE" with enable "FALSE" gives OFF.
                            String CFBNACFNAIDDwithCF = (dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT")) && dm.getIdapEnableCallForward().equals("TRUE") ? "ON" : "OFF";
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 4.User Voice Messaging Setting CFBCFNA " + CFBNACFNAIDDwithCF);}
                            if(!callAPIUserModifyVoiceManagement("CFBCFNA", CFBNACFNAIDDwithCF, dm)){
                                callForwardAsyncFailAtAPIIndex = 4;
                                return 2006;
                            }
                        }
                            
                            //5.User Voice Messaging Setting VM=="OFF"
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 5.User Voice Messaging Setting VM OFF");}
                            if(!callAPIUserModifyVoiceManagement("VM", "OFF", dm)){
                                callForwardAsyncFailAtAPIIndex = 5;
                                return 2006;
                            }
                            
                        if(dm.getSoftphone().equals("TRUE")){
                            //6.SCA OFF (ONLY for Comm.Save User) 
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 6.SCA OFF (ONLY for Comm.Save User)");}
                            if(!callAPIShallCallAppearance(false, dm)){
                                callForwardAsyncFailAtAPIIndex = 6;
                                return 2006;
                            }
                        }
                           
                        //7.setCSBizCat to 3
                        if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 7.setCSBizCat to 3");}
                        if(!callAPISetCSBizCategory("3", dm)){
                                callForwardAsyncFailAtAPIIndex = 7;
                                return 2006;
                        }
                        
                        //8.Set Feature Group to 1

                        if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 8.Set Feature Group to 1");}
                        if(!callAPISetFeatureGroup("1", dm)){
                            callForwardAsyncFailAtAPIIndex = 8;
                            return 2006;
                        }
                            
                        // Step 9 sends "1", the same digit as this mode's feature group. Private
                        // sends "4", Meeting "2" and Out Of Town "3".
                        if(Constants.debugMultiDevicesLabel){
                            if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 9.Register Broadsoft Push Notification");}
                            String regId = MyInstanceIDListenerService.getToken(); //Token
                            if(regId.equals("")){
                                if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me Anywhere - 9. regId is empty");}
                            }else{
                                String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(CallMgntPresenceMgntActivity.this, dm, "CallMgntPresenceMgntActivity");
                                if(!Constants.release){Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);}
                                if(getMobileNumberResult != null && getMobileNumberResult.equals("0")){
                                    XSPStatusEnum regBroadsoftNotificationResult = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(CallMgntPresenceMgntActivity.this, dm, regId, "1");/*Register*/
                                    if(regBroadsoftNotificationResult.equals(XSPStatusEnum.FALSE)){
                                        callForwardAsyncFailAtAPIIndex = 9;
                                        return 2006;
                                    }else if(regBroadsoftNotificationResult.equals(XSPStatusEnum.E401)){
                                        callForwardAsyncFailAtAPIIndex = 9;
                                        return 2006;
                                    }
                                }else{
                                    if(!Constants.release){Log.d("OneComm", "Get mobile number failed.");}
                                    return 2006;
                                }
                            }

                        }
                        
                            // Stored only after every step succeeds. The trimmed, processed target
                            // becomes the SIM ring number that the row clicks read next time.
                            dm.setLastUseSimRingNumber(target);
                            if(!Constants.release){Log.d("OneComm", "PresMgntMode setSelectedPresMgntMode: MODE_EVERYWHERE ");}
                            dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
                            dm.setFeatureGroup("1");
                            return 2007;
                    }//End HK Mobile Number Checking
                    // 2005 is PRES_MGNT_INVALID_MOBILE_NUMBER: the number is numeric but fails the
                    // 8-character, 4-to-9 mobile check after processing.
                    return 2005;
                }else{
                    return 2004;
                }
        } else if (presMgntMode.equals("SELECT_IN_A_MEETING")) {
            String number = (String) args[1];
            if(!Constants.release){Log.d("OneComm", "target: " + number);}
            return inAMeettingMode(number);
        } else if (presMgntMode.equals("SELECT_OUT_OF_TOWN")) {
            // A null answer returns 5016, which onPostExecute shows as the device PIN dialog.
            // "true" returns 7001. The server steps run only when the answer is neither.
            String allUnitedState = CloudBucket.isUnlimitedPlan(CallMgntPresenceMgntActivity.this);
            if (allUnitedState == null) {
                return 5016;
            } else if ("true".equalsIgnoreCase (allUnitedState)) {
                return 7001;
            } else {
                String regId = MyInstanceIDListenerService.getToken(); //Token
                return outOfTownMode(dm, regId, CallMgntPresenceMgntActivity.this);
            }
        } else if (presMgntMode.equals("SELECT_PRIVATE_LIFE")) {
            //1. Switch ON SIM RING [SimultaneousRingPersonal] - ON + New SimRingNumber
            String target = ((String)args[1]).trim();
            // Private Life requires the trimmed number to pass the mobile check directly. Unlike
            // Everywhere, it applies no server lookup, numeric check or remove852, and a failure
            // returns 2004, not 2005.
            if (target != null && checkDestinationIsHKMobileNumber(target)) {
                String urn = "";
                String requestBody = "";
                int simRingResult;
                
                if (dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 1.Enable Broadworks Anywhere");}
                    // The ring is turned on only when isVIPWhiteListValid is true, and the VIP
                    // list is rewritten with criteria true and the stored whitelist. Example: a
                    // whitelist of "[NA]" makes the toggle false.
                    XSPStatusEnum broadworksAnywhereEnableResult = HttpXSPUtil.broadworksAnywhereToggleSimRing(CallMgntPresenceMgntActivity.this, isVIPWhiteListValid(dm), target);
                    if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.FALSE)){
                        callForwardAsyncFailAtAPIIndex = 1;
                        return 2006;
                    }else if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.E401)){
                        return 2017;
                    }else{
                        if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 2.Modify VIP List with Criteria is \"Specified Only\"");}
                    
                        broadworksAnywhereEnableResult = HttpXSPUtil.broadworksAnywhereDeleteVIPList(CallMgntPresenceMgntActivity.this, target);
                        if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.FALSE)){
                            callForwardAsyncFailAtAPIIndex = 2;
                            return 2006;
                        }else{
                            broadworksAnywhereEnableResult = HttpXSPUtil.broadworksAnywhereModifyVIPList(CallMgntPresenceMgntActivity.this, target, true, getVIPListArrayListForBroadworksAnywhere(dm));
                            if(broadworksAnywhereEnableResult.equals(XSPStatusEnum.FALSE)){
                                callForwardAsyncFailAtAPIIndex = 2;
                                return 2006;
                            }
                        }
                    }
                }else{
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 1.SIM Ring ON");}
                    urn = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
                    String auth = dm.getEncodedAuthXSP();
                    String answerConfirm = dm.getAnswerConfirmationRequired();

                    // The same flag goes into the PUT body, so setupHttpSimRingXML stores ring
                    // status 0 for a valid whitelist and 2 otherwise.
                    requestBody = setupHttpSimRingXML(isVIPWhiteListValid(dm), target, answerConfirm, dm);
                    HttpXSPUtil xsputil = new HttpXSPUtil("https://xsp.example", urn, auth, requestBody);
                    simRingResult = xsputil.runPut(getApplicationContext());
                    if(simRingResult == 1104){//XSP API call fail
                        callForwardAsyncFailAtAPIIndex = 1;
                        return 2006;
                    }else if(simRingResult == 1105){//Token invalid
                        return 2017;
                    }

                    //2.Set SIM ring criteria according to the VIP white list
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 2.Switch ON SIM RING WhiteList - WhiteListValid?" + isVIPWhiteListValid(dm));}
                    if(!callAPISimRingPersonalModifyCriteria(isVIPWhiteListValid(dm), dm)){
                        callForwardAsyncFailAtAPIIndex = 2;
                        return 2006;
                    }
                }
                
                //3.Deactivate call forwarding

                if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 3-1.callFwd CFA disactive");}
                if(!callAPICallFwd("CFA", "", "disactive", dm)){
                    callForwardAsyncFailAtAPIIndex = 3;
                    return 2006;
                }
                   
                if(dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase ("true")){
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 3-2.callFwd CFB disactive");}
                    if(!callAPICallFwd("CFB", "", "disactive", dm)){
                        callForwardAsyncFailAtAPIIndex = 3;
                        return 2006;
                    }
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach Me at Office - 3-3.callFwd CFNA disactive");}
                    if(!callAPICallFwd("CFNA", "", "disactive", dm)){
                        callForwardAsyncFailAtAPIIndex = 3;
                        return 2006;
                    }
                }
                
                if (dm.getIsOneCommUser() != null && dm.getIsOneCommUser().equals("FALSE")) {
                    String CFBCFNACFNAIDDwithCF = (dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT")) && dm.getIdapEnableCallForward().equals("TRUE") ? "ON" : "OFF";
                    
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 4.User Voice Messaging Setting CFBCFNA " + CFBCFNACFNAIDDwithCF);}
                    if(!callAPIUserModifyVoiceManagement("CFBCFNA", CFBCFNACFNAIDDwithCF, dm)){
                        callForwardAsyncFailAtAPIIndex = 4;
                        return 2006;
                    }
                }
                
                //5.User Voice Messaging Setting VM=="OFF"
                if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 5.User Voice Messaging Setting VM OFF");}
                if(!callAPIUserModifyVoiceManagement("VM", "OFF", dm)){
                    callForwardAsyncFailAtAPIIndex = 5;
                    return 2006;
                }
                
                if(dm.getSoftphone().equals("TRUE")){
                    //6.SCA OFF (ONLY for Comm.Save User) 
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 6.SCA OFF (ONLY for Comm.Save User)");}
                    if(!callAPIShallCallAppearance(false, dm)){
                        callForwardAsyncFailAtAPIIndex = 6;
                        return 2006;
                    }
                }

                //7.setCSBizCat to 3
                if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 7.setCSBizCat to 3");}
                if(!callAPISetCSBizCategory("3", dm)){
                    callForwardAsyncFailAtAPIIndex = 7;
                    return 2006;
                }
                    
                //8.Set Feature Group to 4
                if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 8.Set Feature Group to 4");}
                if(!callAPISetFeatureGroup("4", dm)){
                    callForwardAsyncFailAtAPIIndex = 8;
                    return 2006;
                }
                
                if(Constants.debugMultiDevicesLabel){
                    if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 9.Register/DeRegister Broadsoft Push Notification");}
                    String regId = MyInstanceIDListenerService.getToken(); //Token
                    if(regId.equals("")){
                        if(!Constants.release){Log.d("OneComm", "PresMgnt - Reach me at Office - 9. regId is empty");}
                    }else{
                        String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(CallMgntPresenceMgntActivity.this, dm, "CallMgntPresenceMgntActivity");
                        if(!Constants.release){Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);}
                        if(getMobileNumberResult != null && getMobileNumberResult.equals("0")){
                            XSPStatusEnum regBroadsoftNotificationResult = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(CallMgntPresenceMgntActivity.this, dm, regId, "4");
                            if(regBroadsoftNotificationResult.equals(XSPStatusEnum.FALSE)){
                                callForwardAsyncFailAtAPIIndex = 9;
                                return 2006;
                            }else if(regBroadsoftNotificationResult.equals(XSPStatusEnum.E401)){
                                callForwardAsyncFailAtAPIIndex = 9;
                                return 2006;
                            }
                        }else{
                            if(!Constants.release){Log.d("OneComm", "Get mobile number failed.");}
                            return 2006;
                        }
                    }
                }
                // Saves the trimmed number as the SIM ring number, so a later Everywhere click
                // reuses it.
                dm.setLastUseSimRingNumber(target);
                if(!Constants.release){Log.d("OneComm", "PresMgntMode setSelectedPresMgntMode: MODE_PRIVATE ");}
                dm.setSelectedPresMgntMode("MODE_PRIVATE");
                dm.setFeatureGroup("4");
                return 2010;
            }
            return 2004;
        }
         // Any mode name other than the four above returns PRES_MGNT_FAIL and leaves the step
         // index as it was.
         return 2006;
        }

    /**
     * Dismisses the progress dialog and redraws, after 2000 ms when the stored feature group is
     * "3" or getOpenBizTravelerApp is true, and at once otherwise; the immediate path also
     * unregisters the connectivity listener. It then starts or stops SIP registration and shows
     * the dialog or screen for the result. The group is read after the sequence, so a successful
     * Out Of Town takes the delayed path.
     */
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);
      
      /*dismiss dialog after 2 seconds*/
      if (dm.getFeatureGroup().equalsIgnoreCase("3") || dm.getOpenBizTravelerApp()) {
        // new Handler() binds to the current thread's Looper, which is the main thread in
        // onPostExecute, so the delayed dismiss runs on the UI thread.
        Handler check3sDelay = new Handler();
        check3sDelay.postDelayed(new Runnable() {
          public void run() {
            dismissCallForwardDialog();
            displayStatus();
          }
        }, 2000);
      } else {
        unregBroadcastReceiver();
            
        /*Refresh the content of main UI*/
        dismissCallForwardDialog();
        displayStatus();
      }

      if (!Constants.release)
        Log.d("OneComm", "MobileSipService.getInstance().isConnected(): " + MobileSipService.getInstance().isConnected());
      
      if (!Constants.release) {
        Log.d("OneComm", "CallForwardAsyncTask result: " + result);
      }
			
			// Only result 2009 leads to SIP registration, and only when not already connected;
			// every other result unregisters unless the stored mode is still foreign.
			if (result != null && result.equals(PRES_MGNT_SUCCESS_FOREIGN)) {
				//do sip register
				if (!MobileSipService.getInstance().isConnected()) {
				  if (!Constants.release) {
				    Log.d("OneComm", "doSipReg");
				  }				  
				  
				  // Equivalent to !(role is "TRUE" and app open): registration is skipped only
				  // when the foreign settings screen opens below.
				  if (!(dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE")) || !dm.getOpenBizTravelerApp()) {
				    try {
				      doSipReg();
				    } catch (Exception e) {
				      if (!Constants.release) {
				        Log.d("OneComm", "Error Occur ");
				      }
				    }
				  }
				}
			} else if (!dm.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {
        // A failed change away from Out Of Town leaves MODE_FOREIGN stored, so registration is
        // kept in that case.
        if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
          if (!Constants.release) {
            Log.d("OneComm", "doSipUnreg");
          }
          doSipUnreg(CallMgntPresenceMgntActivity.this);
        }
			}
			
			// The result-to-dialog mapping follows. A result that has no branch here shows
			// nothing.
			if (result.equals(NO_INTERNET_CONNECTION)) {
			  showDialog(NO_INTERNET_CONNECTION);
			} else if (result.equals(VOIP_3G_NOT_ALLOWED)) {
			  showDialogVOIP_3G_NOT_ALLOWED(CallMgntPresenceMgntActivity.this);
			} else if (result.equals(PRES_MGNT_INVALID_MOBILE_NUMBER)) {
			  showDialog(PRES_MGNT_INVALID_MOBILE_NUMBER);
			} else if (result.equals(PRES_MGNT_INVALID_NUMBER)) {
        showDialog(PRES_MGNT_INVALID_NUMBER);
      } else if (result.equals(PRES_MGNT_BLOCK_NUM_MEETING)) {
        showDialog(PRES_MGNT_BLOCK_NUM_MEETING);
      } else if (result.equals(SELECT_REACH_ME_EVERYWHERE_DISABLE_ID)) {
        showDialog(SELECT_REACH_ME_EVERYWHERE_DISABLE_ID);
      } else if (result.equals(PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL)) {
        showDialog(PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL);
      } else if (result.equals(PRES_MGNT_FAIL)) {
        showDialogPRES_MGNT_FAIL(CallMgntPresenceMgntActivity.this);
      } else if (result.equals(PRES_MGNT_SUCCESS_EVERYWHERE)) {
				// launch presence mgnt page
    	  if(dm.getIsAccountMustChangePassword().equals("TRUE"))
    		  dm.setIsAccountMustChangePassword("FALSE");
			  
    	  // The Everywhere and Private successes clear the must-change-password flag before
    	  // opening their settings screen; Meeting and Foreign do not.
    	  Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntEverywhereActivity.class);
    	  startActivityForResult(intent, INTENT_REQ_EVERYWHERE);

    	  generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_EVERYWHERE);
        if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
          if (!Constants.release) {
            Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
          }
        }
			} else if (result.equals(PRES_MGNT_SUCCESS_MEETING)) {
				Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntMeetingActivity.class);
				startActivityForResult(intent, INTENT_REQ_MEETING);
				
				generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_MEETING);
          if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
          if (!Constants.release) {
            Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
          }
        }
			} else if (result.equals(PRES_MGNT_SUCCESS_FOREIGN)) {
        // The foreign settings screen opens only when both the role and the app flag are set; the
        // notification is posted either way.
        if (dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE")) {
          if (dm.getOpenBizTravelerApp()) {
            
            Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntForeignActivity.class);
            startActivityForResult(intent, INTENT_REQ_FOREIGN);
            
          }
        }
        
				generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_FOREIGN);
        if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
          if (!Constants.release) {
            Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
          }
        }
			} else if (result.equals(PRES_MGNT_SUCCESS_PRIVATE)) {
				// launch presence mgnt page
        if(dm.getIsAccountMustChangePassword().equals("TRUE"))
          dm.setIsAccountMustChangePassword("FALSE");
        
				Intent intent = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntPrivateActivity.class);
				startActivityForResult(intent, INTENT_REQ_PRIVATE);
				
				generatePresMgntNotification(CallMgntPresenceMgntActivity.this, NotiType.MODE_PRIVATE);
        if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
          if (!Constants.release) {
            Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
          }
        }
			} else if (result.equals(ACCOUNT_TERMINATED)) {
			  showDialog(ACCOUNT_TERMINATED);
			} else if (result.equals(ACCOUNT_SUSPENDED)
					|| result.equals(ACCOUNT_TOS)) {
			  // tos shares the suspended dialog here.
			  showDialog(ACCOUNT_SUSPENDED);
      } else if (result.equals(ACCOUNT_INVALID_PASSWORD)) {
        if (!Constants.release) {
          Log.d("OneComm", "CallForwardAsyncTask - Check Account Status - ACCOUNT_INVALID_PASSWORD");
        }
        showDialog(ACCOUNT_INVALID_PASSWORD);
      } else if (result.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
        if (!Constants.release) {
          Log.d("OneComm", "CallForwardAsyncTask - Check Account Status - ACCOUNT_INVALID_DEVICE_PIN"); 
        }
        showDialog(ACCOUNT_INVALID_DEVICE_PIN);
      } else if (result.equals(7001)) {
        showDialog(7001);
      }
    }
		
	}

	
	//////////////////		Meta Switch	 	//////////////////////

	private class metaSwitchSipRegAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();// Async Task Start
			if (!Constants.release)
				Log.d("OneComm", "metaSwitchSipRegAsyncTask Start");
		}

		/**
		 * Works like SipRegAsyncTask.doInBackground but makes no password renewal: the SIP
		 * credentials come from the profile, with getMsUserName stored as both the SIP number and
		 * the auth user. Success therefore needs only profile code "0"; the account-state and
		 * failure mappings are the same.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			UserProfile userProfile = null;

			final DataManipulate dm = new DataManipulate(getApplicationContext());
			userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(CallMgntPresenceMgntActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(),dm.getDevicePin());

			if (userProfile.isConnectServerFailedFlag()) {
				return 2002;
			}

			if (!Constants.release)
				Log.d("OneComm", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
			if (userProfile != null && "0".equals(userProfile.getResultCode())) {

				if (!Constants.release)
					Log.d("OneComm", "auto retrieve profile success");
				SharedPreferences pref = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();

				// auto retrieve profile
				editor.putString("status", userProfile.getStatus());
				editor.putString("iddstatus", userProfile.getIddStatus());
				editor.putString("sipNumber", userProfile.getMsUserName());
				editor.putString("sipAuthUser", userProfile.getMsUserName());
				editor.putString("sbcDomain", userProfile.getSbcDomain());
				editor.putString("sipPwd", userProfile.getSipPwd());
				editor.apply();

				String status = pref.getString("status", "active");
				String iddstatus = pref.getString("iddstatus", "active");
				if (status.equalsIgnoreCase("terminated")) {
					return 5013;
				} else if (status.equalsIgnoreCase("tos")) {
					return 5012;
				} else if (status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos")) {
					return 5011;
				} else if (iddstatus.contains("tidd") || iddstatus.contains("Tidd") || iddstatus.contains("TIDD")) {
					return 5014;
				}
				return 0;
			} else if (userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {
				return 5017;
			}else if (userProfile != null && userProfile.getResultCode().equals("1016")&& userProfile.getMessage().contains("devicePIN")){
				return 5016;
			} else {
				if (!Constants.release)
					Log.d("OneComm", "auto retrieve profile fail, fail result code = "+ userProfile.getResultCode());
				return 5015;
			}
		}

		/**
		 * Handles the result the same way as SipRegAsyncTask, including the early return for 5016
		 * and 5017 that skips the receiver registration, the dismissal and the redraw.
		 */
		@Override
		@SuppressWarnings("deprecation")
		protected void onPostExecute(Integer userProfileResultCode) {

			if (!Constants.release)
				Log.d("OneComm", "userProfile.getResultCode = "+ userProfileResultCode);
			if ((userProfileResultCode != null) && (userProfileResultCode.equals(0))) {

				// Start Sip Reg
				if (!Constants.release)
					Log.d("OneComm", "First Async Task Success, Start Sip Reg");
				DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, true);

				if (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) != 2|| (AppUtil.getDataConnectionStatus(CallMgntPresenceMgntActivity.this) == 2 && !(dm.getAllow3GVoip()).equals("FALSE"))) {
					MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
				}

			} else {

				// Start Sip Reg Fail
				if ((userProfileResultCode != null) && (userProfileResultCode.equals(ACCOUNT_INVALID_PASSWORD))) {
					showDialog(ACCOUNT_INVALID_PASSWORD);
					return;
					
				}else if (userProfileResultCode != null && userProfileResultCode.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
					showDialog(ACCOUNT_INVALID_DEVICE_PIN);
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(CallMgntPresenceMgntActivity.this,R.style.SmartlineAlertDialogStyle);

				if (userProfileResultCode != null && !userProfileResultCode.equals(ACCOUNT_NOT_CHECK)) {
					if (userProfileResultCode.intValue() == 2002) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else if (userProfileResultCode.equals(ACCOUNT_TERMINATED)) {
						builder.setMessage(R.string.account_terminated);
					} else if (userProfileResultCode.equals(ACCOUNT_TOS)) {
						builder.setMessage(R.string.account_tos);
					} else if (userProfileResultCode.equals(ACCOUNT_IDD_TIDD)) {
						builder.setMessage(R.string.account_iddstatus_not_active);
					} else if (userProfileResultCode.equals(ACCOUNT_SUSPENDED)) {
						builder.setMessage(R.string.account_suspended);
					}

					if (!userProfileResultCode.equals(ACCOUNT_IDD_TIDD)) {
						// every failure except an inactive IDD status disables auto start
						DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
					}

					if (userProfileResultCode.equals(ACCOUNT_IDD_TIDD)) {
						builder.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
								if (!Constants.release)
									Log.d("OneComm","First Async Task Success, Start Sip Reg");
								DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this,	true);
								MobileSipService.getInstance().httpsLogin(CallMgntPresenceMgntActivity.this, new Handler(Looper.getMainLooper()));
							}
						});
					} else if (userProfileResultCode.equals(ACCOUNT_TERMINATED)) {
						builder.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
								dm.setIsLogin("NO");
								if (!Constants.release)
									Log.d("NetWorkCheckingService","stop the NetWorkCheckingService");
								if (isNetWorkCheckingServiceRunning()) {
									stopService(new Intent(CallMgntPresenceMgntActivity.this,NetWorkCheckingService.class));
								}
								if (isSmartLineServiceRunning()) {
									stopService(new Intent(CallMgntPresenceMgntActivity.this,SmartLineService.class));
								}
								Intent intent = new Intent(
										CallMgntPresenceMgntActivity.this,
										LoginActivity.class);
								intent.putExtra("LOGIN_ID", dm.getLoginID());
								startActivity(intent);
								setResult(RESULT_OK, intent);
								finish();
							}
						});
					} else {
						builder.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
							}
						});
					}

					builder.setCancelable(false);
					builder.show();
				} else {
					// set message according to result code after Sip Reg error
					if (userProfileResultCode.intValue() == 2002) {
						builder.setMessage(R.string.common_fail_connect_to_server_msg);
					} else {
						builder.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
					}
					builder.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					builder.setCancelable(false);
					builder.show();

					DialPadActivity.turnAutoStartOn(CallMgntPresenceMgntActivity.this, false);
				}
			}

			changetooutoftown = true;

			regBroadcastReceiver();

			dismissCallForwardDialog();

			displayStatus();
			super.onPostExecute(userProfileResultCode);
		}


	}
  
  /**
   * Queries the presence management status of the account and its related settings.
   */
  private class EnquiryPresenceMgntStatus extends AsyncTask<Object, Void, Integer> {
    /**
     * Shows the shared progress dialog; onPostExecute dismisses it before handling any status.
     */
    protected void onPreExecute() {
      super.onPreExecute();
      showCallForwardDialog();
    }

        /**
         * Refreshes the stored account data in order: connectivity (2014), profile and account
         * state (5011 to 5013), feature group to mode, then, unless getPlatform selects the
         * callback chain, the SIM ring number (offer 2 or 3) and meeting forwarding (offer 3),
         * then IDD status (5014) and line type (7013). It returns 2012 only when all of these
         * pass; an unreadable answer returns 2011.
         */
        @Override
        protected Integer doInBackground(Object... params) {
            try {
                if (!Constants.release) {
                    Log.d("OneComm", "EnquiryPresenceMgntStatus - Check Connection");
                }
                if (!AppUtil.hasDataConnection(CallMgntPresenceMgntActivity.this)) {
                    return 2014;
                }

                if (!Constants.release) {
                    Log.d("OneComm", "EnquiryPresenceMgntStatus - Check Account Status");
                }

                UserProfile result = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
                        CallMgntPresenceMgntActivity.this,
                        dm.getPID(),
                        dm.getUID(),
                        dm.getPwd(),
                        dm.getDevicePin());

                if (!Constants.release) {
                    Log.d("OneComm", "EnquiryPresenceMgntStatus - ResultCode:" + result.getResultCode() + result.getMessage());
                }

                if (result != null && "0".equals(result.getResultCode())) {
                    if (!Constants.release) {
                        Log.d("OneComm", "EnquiryPresenceMgntStatus - Retrieve profile Succeed");
                    }

                    // Stored before the state checks, so even a terminated account keeps its new
                    // feature group and statuses.
                    dm.setStatus(result.getStatus());
                    dm.setIddStatus(result.getIddStatus());
                    dm.setFeatureGroup(result.getFeatureGroup());
                    dm.setIdapEnableCallForward(result.getIdapStatus());
                    if (!Constants.release) {
                        Log.d("OneComm", "EnquiryPresenceMgntStatus - getBizCategory:" + result.getBizCategory());
                    }
                    dm.setBizCategory(result.getBizCategory());
                    String accountStatus = dm.getStatus();
                    dm.getIddStatus();

                    if (accountStatus.equalsIgnoreCase("terminated")) {
                        return 5013;
                    }
                    if (accountStatus.equalsIgnoreCase("tos")) {
                        return 5012;
                    }
                    if (accountStatus.equalsIgnoreCase("suspended") || accountStatus.equalsIgnoreCase("suspended-tos")) {
                        return 5011;
                    }

                    String featureGroup = dm.getFeatureGroup();

                    if (!Constants.release) {
                        Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: "+featureGroup);
                    }

                    // Maps the feature group to a mode: "1" Everywhere, "2" Meeting, "3" Foreign,
                    // "4" and "5" Private, and any other non-empty value MODE_NONE, which
                    // displayStatus shows with no check. A null or empty group returns 2011
                    // without changing the stored mode.
                    if (featureGroup != null && !featureGroup.equals("")) {
                        if (featureGroup.equals("1")) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: FGNAME_REACH_ME_EVERYWHERE");
                            }
                            dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
                        } else if (featureGroup.equals("2")) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: FGNAME_IN_A_MEETING");
                            }
                            dm.setSelectedPresMgntMode("MODE_MEETING");
                        } else if (featureGroup.equals("3")) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: FGNAME_OUT_OF_TOWN");
                            }
                            dm.setSelectedPresMgntMode("MODE_FOREIGN");
                        } else if (featureGroup.equals("4")) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: FGNAME_PRIVATE_LIFE");
                            }
                            dm.setSelectedPresMgntMode("MODE_PRIVATE");
                        } else if (featureGroup.equals("5")) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: FGNAME_PRIVATE_LIFE (From Biz Traveler)");
                            }
                            dm.setSelectedPresMgntMode("MODE_PRIVATE");
                        } else {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - FGNAME: FGNAME_NONE "+featureGroup);
                            }
                            dm.setSelectedPresMgntMode("MODE_NONE");
                        }

                        int atp = getAccountOffer(CallMgntPresenceMgntActivity.this);

                        HttpResponse response = null;
                        String path;

                        // Offer 2 or 3 reads the SIM ring number; offer 1 or 0 skips both reads.
                        if (!dm.getPlatform().equals("metaswitch") && (atp == 2|| atp == 3)) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - needStep2 - getSimRingNumber");
                            }

                            HttpXSPUtil api;
                            // Without recording or the anywhere flag, the number comes from the
                            // simultaneous-ring GET. Otherwise it comes from HttpXSPUtil's DN
                            // lookup, where null fails with 2011 and "E401" gives 2017.
                            if (!dm.getRecording().equals("TRUE") && !dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
                                String encodedAuthXSP = dm.getEncodedAuthXSP();
                                path = "/com.broadsoft.xsi-actions/v2.0/user/"+dm.getXSIUserName()+"/services/SimultaneousRingPersonal";

                                api = new HttpXSPUtil("https://xsi-server.example", path, encodedAuthXSP);
                                response = api.runGetResponse(getApplicationContext());

                                if(response != null)
                                {
                                    int responseCode = response.getStatusLine().getStatusCode();

                                    // Only status 200 goes on to parse; 401 returns 2017, and any
                                    // other status returns 2011.
                                    if (responseCode == 200) {
                                        if (!Constants.release) {
                                            Log.d("OneComm", "Call OK, with " + responseCode + " responseCode, " + response.getStatusLine().getReasonPhrase());
                                        }
                                    } else if (responseCode == 401) {
                                        if (!Constants.release) {
                                            Log.d("OneComm", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
                                        }
                                        return 2017;
                                    } else {
                                        if (!Constants.release) {
                                            Log.d("OneComm", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
                                        }
                                        return 2011;
                                    }

                                    InputStream httpGetResultStream = null;

                                    try {
                                        httpGetResultStream = response.getEntity().getContent();

                                        if (!Constants.release) {
                                            Log.d("OneComm", "EnquiryPresenceMgntStatus - httpGetResult is not NULL");
                                        }
                                        String simRingNumber = "";

                                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                        // Entity references in the server's XML are left
                                        // unexpanded while parsing.
                                        dbf.setExpandEntityReferences(false);
                                        DocumentBuilder db = dbf.newDocumentBuilder();
                                        Document doc = db.parse(httpGetResultStream);
                                        doc.getDocumentElement().normalize();

                                        // A missing "active" element throws, and the catch turns
                                        // that into 2011. Only a non-empty address replaces the
                                        // stored number, so a response with no address keeps the
                                        // last one.
                                        String active = doc.getElementsByTagName("active").item(0).getTextContent();
                                        String address = "";
                                        if (doc.getElementsByTagName("address").item(0) != null) {
                                            address = doc.getElementsByTagName("address").item(0).getTextContent();
                                        }

                                        if (address != null && !address.equals("")) {
                                            simRingNumber = address;
                                            dm.setLastUseSimRingNumber(simRingNumber);
                                        }

                                        if (!Constants.release) {
                                            Log.d("OneComm", "XML active: " + active);
                                        }
                                        if (!Constants.release) {
                                            Log.d("OneComm", "XML address: " + address);
                                        }

                                    } catch (Exception e) {
                                        if (!Constants.release) {
                                            Log.d("OneComm", "EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception " + e.getLocalizedMessage());
                                        }
                                        e.printStackTrace();
                                        return 2011;
                                    } finally {
                                        //Close the InputStream
                                        try {
                                            // A return inside finally replaces the try block's
                                            // outcome, so a failure to close the stream fails the
                                            // whole enquiry with 2011.
                                            if (httpGetResultStream != null) {
                                                httpGetResultStream.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            return 2011;
                                        }
                                    }
                                }else{
                                    if (!Constants.release) {
                                        Log.d("OneComm", "EnquiryPresenceMgntStatus - httpGetResult is NULL");
                                    }
                                    return 2011;
                                }
                            } else {
                                String broadworkAnywhere_DN = HttpXSPUtil.broadworksAnywhereGetDN(CallMgntPresenceMgntActivity.this);
                                if (broadworkAnywhere_DN == null) {
                                    return 2011;
                                }
                                if (broadworkAnywhere_DN.equalsIgnoreCase("E401")) {
                                    return 2017;
                                }
                                // An empty DN is accepted without changing the stored number.
                                if (!broadworkAnywhere_DN.equals("")) {
                                    dm.setLastUseSimRingNumber(broadworkAnywhere_DN);
                                }
                                if (!Constants.release) {
                                    Log.d("OneComm", "simRingNumber: " + broadworkAnywhere_DN);
                                }
                            }
                        }

                        // Offer 3 also reads call forwarding always, to restore the meeting state.
                        if (!dm.getPlatform().equals("metaswitch") && atp == 3) {
                            if (!Constants.release) {
                                Log.d("OneComm", "EnquiryPresenceMgntStatus - needStep2 - getMeetingNumber");
                            }

                            String encodedAuthXSP = dm.getEncodedAuthXSP();
                            path = "/com.broadsoft.xsi-actions/v2.0/user/"+dm.getXSIUserName()+"/services/callforwardingalways";

                            HttpXSPUtil api = new HttpXSPUtil("https://xsi-server.example", path, encodedAuthXSP);
                            response = api.runGetResponse(getApplicationContext());

                            if(response != null)
                            {
                                int responseCode = response.getStatusLine().getStatusCode();

                                if (responseCode == 200) {
                                    if (!Constants.release) {
                                        Log.d("OneComm", "Call OK, with " + responseCode + " responseCode, " + response.getStatusLine().getReasonPhrase());
                                    }
                                } else if (responseCode == 401) {
                                    if (!Constants.release) {
                                        Log.d("OneComm", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
                                    }
                                    return 2017;
                                } else {
                                    if (!Constants.release) {
                                        Log.d("OneComm", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
                                    }
                                    return 2011;
                                }

                            }else{
                                if (!Constants.release) {
                                    Log.d("OneComm", "EnquiryPresenceMgntStatus - httpGetResult is NULL");
                                }
                                return 2011;

                            }
                            InputStream httpGetResultStream = null;

                            try {
                                httpGetResultStream = response.getEntity().getContent();

                                if (!Constants.release) {
                                    Log.d("OneComm", "EnquiryPresenceMgntStatus - httpGetResult is not NULL");
                                }
                                String address = null;

                                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                dbf.setExpandEntityReferences(false);
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                Document doc = db.parse(httpGetResultStream);
                                doc.getDocumentElement().normalize();

                                String active = doc.getElementsByTagName("active").item(0).getTextContent();
                                if (doc.getElementsByTagName("forwardToPhoneNumber").item(0) != null) {
                                    address = doc.getElementsByTagName("forwardToPhoneNumber").item(0).getTextContent();
                                }

                                if (!Constants.release) { Log.d("OneComm", "XML active: " + active); }
                                if (!Constants.release) { Log.d("OneComm", "XML address: " + address); }

                                // active "true" stores meeting status TRUE and the forward number,
                                // which is null if that element is absent. Any other value stores
                                // FALSE and keeps the last meeting number.
                                if (active.equals("true")) {
                                    dm.setMeetingStatus("TRUE");
                                    dm.setLastUseMeetingNumber(address);
                                }else {
                                    dm.setMeetingStatus("FALSE");
                                }

                            } catch (Exception e) {
                                if (!Constants.release) {
                                    Log.d("OneComm", "EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception " + e.getLocalizedMessage());
                                }
                                e.printStackTrace();
                                return 2011;
                            } finally {
                                //Close the InputStream
                                try {
                                    if (httpGetResultStream != null) {
                                        httpGetResultStream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return 2011;
                                }
                            }
                        }

                        String localSrvRegion = dm.getIddStatus();
                        // Checked after both reads, so their stored values survive a 5014 result.
                        if (localSrvRegion.contains("tidd") || localSrvRegion.contains("Tidd") || localSrvRegion.contains("TIDD")) {
                            return 5014;
                        } else {
                            if(!dm.getPlatform().equals("metaswitch")) {
                                if (!Constants.release) {
                                    Log.d("OneComm", "Enquiry PresMgnt - Refresh LineType");
                                }

                                // The line type refresh is skipped when getPlatform selects the
                                // callback chain. A null answer returns 7013
                                // (RETRV_LINE_TYPE_FAIL); any other value is stored.
                                String getLineFeatureResult = SetupActivity.getLineType(false,
                                        dm, dm.getPID(), dm.getUID(), dm.getPwd(),
                                        dm.getBwUsername(),
                                        dm.getDevicePin());

                                if (getLineFeatureResult != null) {
                                    if (!Constants.release) {
                                        Log.d("OneComm", "Enquiry PresMgnt - Line Feature has been updated - " + getLineFeatureResult);
                                    }
                                    dm.setLineFeature(getLineFeatureResult);
                                } else {
                                    if (!Constants.release) {
                                        Log.d("OneComm", "Enquiry PresMgnt - GetLineFeature fail");
                                    }
                                    return 7013;
                                }
                            }

                            return 2012;
                        }
                    }else {
                        return 2011;
                    }
                }

                // Reached only when the profile lookup did not return "0". It uses the same
                // code-and-message mapping as the other tasks.
                if (result != null && "1008".equals(result.getResultCode())
                        && result.getMessage().contains("Matched")) {
                    return 5017;
                }
                if (result != null && "1016".equals(result.getResultCode())
                        && result.getMessage().contains("devicePIN")) {
                    return 5016;
                }
                return 5015;
            } catch (Throwable thrown) {
                throw rethrow$(thrown);
            }
        }

		// Handles the result of the presence management status enquiry: shows the matching
		// error dialog, or on success posts a notification for the selected mode.
		@Override
	    protected void onPostExecute(Integer status) {
	        super.onPostExecute(status);
	        dismissCallForwardDialog();
	        if (status.equals(NO_INTERNET_CONNECTION_ENQUIRY)) { /*** NO_INTERNET_CONNECTION_ENQUIRY ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - NO_INTERNET_CONNECTION_ENQUIRY");
	        	}
	        	showDialog(NO_INTERNET_CONNECTION_ENQUIRY);
	        } else if (status.equals(ACCOUNT_TERMINATED)) {
	        	showDialog(ACCOUNT_TERMINATED);
	        } else if (status.equals(ACCOUNT_SUSPENDED) || status.equals(ACCOUNT_TOS)) {
	        	showDialog(ACCOUNT_SUSPENDED);
	        } else if (status.equals(ACCOUNT_IDD_TIDD)) {
	        	showDialog(ACCOUNT_IDD_TIDD);
	        } else if (status.equals(ACCOUNT_INVALID_PASSWORD)) { /*** ACCOUNT_INVALID_PASSWORD ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - ACCOUNT_INVALID_PASSWORD");
	        	}
	        	showDialog(ACCOUNT_INVALID_PASSWORD);
	        } else if (status.equals(ACCOUNT_INVALID_DEVICE_PIN)) { /*** ACCOUNT_INVALID_DEVICE_PIN ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - ACCOUNT_INVALID_DEVICE_PIN");
	        	}
	        	showDialog(ACCOUNT_INVALID_DEVICE_PIN);
	        } else if (status.equals(ACCOUNT_NOT_CHECK)) { /*** ACCOUNT_NOT_CHECK ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - ACCOUNT_NOT_CHECK");
	        	}
	        	showDialog(PRES_MGNT_ENQUIRY_FAIL);
	        } else if (status.equals(PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL)) { /*** PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL");
	        	}
	        	showDialog(PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL);
	        } else if (status.equals(PRES_MGNT_ENQUIRY_FAIL)) { /*** PRES_MGNT_ENQUIRY_FAIL ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - PRES_MGNT_ENQUIRY_FAIL");
	        	}
	        	showDialog(PRES_MGNT_ENQUIRY_FAIL);
	        } else if (status.equals(RETRV_LINE_TYPE_FAIL)) { /*** RETRV_LINE_TYPE_FAIL ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - RETRV_LINE_TYPE_FAIL");
	        	}
	        	showDialog(RETRV_LINE_TYPE_FAIL);
	        } else if (status.equals(RETRV_LINE_TYPE_INVALID)) { /*** RETRV_LINE_TYPE_INVALID ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - RETRV_LINE_TYPE_INVALID");
	        	}
	        	showDialog(RETRV_LINE_TYPE_INVALID);
	        } else if (status.equals(PRES_MGNT_ENQUIRY_SUCCESS)) { /*** PRES_MGNT_ENQUIRY_SUCCESS ***/
	        	if (!Constants.release) {
	        		Log.d("OneComm", "EnquiryPresenceMgntStatus - PRES_MGNT_ENQUIRY_SUCCESS");
	        	}
	        	// MODE_NONE posts no notification and leaves any earlier one in place. The check
	        	// marks are not redrawn here.
	        	String mode = dm.getSelectedPresMgntMode();
	        	if (mode.equals("MODE_EVERYWHERE"))
	        		generatePresMgntNotification(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntActivity.NotiType.MODE_EVERYWHERE);
	        	else if (mode.equals("MODE_MEETING"))
	        		generatePresMgntNotification(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntActivity.NotiType.MODE_MEETING);
	        	else if (mode.equals("MODE_FOREIGN"))
	        		generatePresMgntNotification(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntActivity.NotiType.MODE_FOREIGN);
	        	else if (mode.equals("MODE_PRIVATE"))
	        		generatePresMgntNotification(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntActivity.NotiType.MODE_PRIVATE);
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


}// CallMgntPresenceMgntActivity
