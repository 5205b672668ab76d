package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.AbstractDialPadActivity;
import com.obmemex.mobile.hktsmartline.AbstractIFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.Locale;
import java.util.Timer;

/*
 * Presence management screen: lets the user pick one of the everywhere,
 * meeting, foreign (out of town) and private modes.
 */
public class CallMgntPresenceMgntActivity extends CustomActivity{
  
  public static AbstractDialPadActivity Adial;
  public static AbstractIFMCInternetCallTabActivity tab;
  public static String callForwardAsyncFailErrorCode="";
  public static int callForwardAsyncFailAtAPIIndex = 0;
  public final String OUT_OF_TOWN = "3";
  public static boolean changetooutoftown = false;
  public static MobileSipService mobileSipService;
  public static boolean alreadySipReg = false;
  public static final String INTENT_ACTION_KEY = "INTENT_ACTION_KEY";
  public static final int INTENT_ACTION_SELECT_EVERYWHERE = 6001;

  // dialog ID
  private final int PRES_MGNT_ALERT_INTENT = 2001;
  private final int NO_INTERNET_CONNECTION = 2002;
  private final int NOT_ALLOW_3G_DATA = 2003;
  private final int PRES_MGNT_INVALID_NUMBER = 2004;
  private final int PRES_MGNT_INVALID_MOBILE_NUMBER = 2005;
  public static final int PRES_MGNT_FAIL = 2006;
  public static final int PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL = 2017;
  private final int PRES_MGNT_SUCCESS_EVERYWHERE = 2007;
  private final int PRES_MGNT_SUCCESS_MEETING = 2008;
  public static final int PRES_MGNT_SUCCESS_FOREIGN = 2009;
  private final int PRES_MGNT_SUCCESS_PRIVATE = 2010;
  private final int PRES_MGNT_ENQUIRY_FAIL = 2011;
  private final int PRES_MGNT_ENQUIRY_SUCCESS = 2012;
  private final int PRES_MGNT_BLOCK_NUM_MEETING = 2013;
  private final int NO_INTERNET_CONNECTION_ENQUIRY = 2014;
  private final int NEED_SETUP_NUMBER = 2015;
  public static final int VOIP_3G_NOT_ALLOWED = 2016;
  /**
   * Dialog IDs passed to showDialog must not collide within this activity. These values sit
   * outside the 2001-2017 block used above.
   */
  private static final int NOT_ALLOW_UNLIMITED_PLAN = 7001;
  private static final int FMFM_CALL_FAIL = 8001;
  private static final int SESSION_ID_CALL_FAIL = 8002;
  private static final int SET_FEATURE_GROUP_OR_BIZCATEGORY_FAIL = 8003;
  private static final int SET_CFA_FAIL = 8004;
  private final int RETRV_LINE_TYPE_FAIL = 7013;
  private final int RETRV_LINE_TYPE_INVALID = 7014;

  private final String ENQUIRY_CURRENT_STATE = "ENQUIRY_CURRENT_STATE";
  private final String SELECT_REACH_ME_EVERYWHERE = "SELECT_REACH_ME_EVERYWHERE";
  private final String SELECT_IN_A_MEETING = "SELECT_IN_A_MEETING";
  private final String SELECT_OUT_OF_TOWN = "SELECT_OUT_OF_TOWN";
  private final String SELECT_PRIVATE_LIFE = "SELECT_PRIVATE_LIFE";
  
  private final String FGNAME_NONE = "NA";
  private final String FGNAME_REACH_ME_EVERYWHERE = "1";
  private final String FGNAME_IN_A_MEETING = "2";
  /**
   * This holds the same "3" as OUT_OF_TOWN and CSBIZCAT, but they are separate constants, so
   * changing one leaves the others untouched.
   */
  public final static String FGNAME_OUT_OF_TOWN = "3";
  private final String FGNAME_PRIVATE_LIFE = "4";

 //business traveller feature group ID
  private final String FGNAME_FROM_BIZ_TRAVELER = "5";
  private final String CSBIZCAT = "3";

  private final int SELECT_OUT_OF_TOWN_ID = 3003;
  private final int SELECT_PRIVATE_LIFE_ID = 3004;
  private final int SELECT_REACH_ME_EVERYWHERE_DISABLE_ID = 3005;
  private final int SELECT_PRESENCE_MODE_CHANGED = 3006;

  /**
   * Request codes for the per-mode detail screens, which let a returning result be told apart by
   * the screen that produced it.
   */
  private final int INTENT_REQ_EVERYWHERE = 4011;
  private final int INTENT_REQ_MEETING = 4012;
  private final int INTENT_REQ_FOREIGN = 4013;
  private final int INTENT_REQ_PRIVATE = 4014;

// account status
  private final int ACCOUNT_NORMAL = 0;
  private final int ACCOUNT_SUSPENDED = 5011;
  private final int ACCOUNT_TOS = 5012;
  private final int ACCOUNT_TERMINATED = 5013;
  private final int ACCOUNT_IDD_TIDD = 5014;
  private final int ACCOUNT_NOT_CHECK = 5015;
  private final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
  private final int ACCOUNT_INVALID_PASSWORD = 5017;

  LinearLayout llCallMgntEverywhere = null;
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
  
  private ProgressDialog mCallForwardDialog;
  private Timer timer;
  private Timer timer2;
  private Timer timer3;
  
  DataManipulate dm = null;

  private final String REACH_ME_EVERYWHERE = "1";
  private boolean startFromSelectTab = true;
  
  /**
   * Maps the two account flags to an offer level. Both "FALSE" gives 1, allowSIMRing "TRUE" with
   * presence "FALSE" gives 2, and both "TRUE" gives 3. Any other pair, such as "FALSE"/"TRUE" or a
   * lowercase value, stays 0, because the comparisons are exact and case-sensitive.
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
  
    @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.call_mgnt_presence_mgnt);
    
    dm = new DataManipulate(CallMgntPresenceMgntActivity.this);

    //set the language
    SharedPreferences language = getSharedPreferences("com.obmemex.mobile.onecomm",Context.MODE_PRIVATE);
    String currentLang = language.getString("LANGUAGE", "default");
    
    // Only "en" and "zh" are recognised. A missing key reads as "default", and that or any other
    // value falls through to English.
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
      // The fallback writes "en" back, so later reads of this key always find a recognised value.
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
    llCallMgntEverywhere.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DataManipulate dm = new DataManipulate(CallMgntPresenceMgntActivity.this);
        String platform = dm.getPlatform();
        // Tapping a mode that is not yet selected switches to it. Tapping the mode already
        // selected opens its detail screen instead.
        if (!dm.getSelectedPresMgntMode().equals("MODE_EVERYWHERE")) {
          String destination = dm.getlastUseSimRingNumber();
          // The empty check runs first, so an unset number goes straight to the setup prompt
          // without being validated. A number that fails the HK mobile check gets the same prompt.
          if (!destination.equals("") && checkDestinationIsHKMobileNumber(destination)) {
            //Metaswitch custom
            if(platform.equals("metaswitch")) {
              // On metaswitch, Everywhere passes true for the second flag, while Private and Out
              // Of Town pass false. That flag is the only difference in the call between these
              // three modes.
              setMetaSwitchFindMeFollowMeAndRules(true, true, PRES_MGNT_SUCCESS_EVERYWHERE, "");
            } else {
              new CallForwardAsyncTask().execute(SELECT_REACH_ME_EVERYWHERE, destination);
            }
          } else {
            showDialog(NEED_SETUP_NUMBER);
          }
        } else {
          Intent i = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntEverywhereActivity.class);
          // Everywhere is already selected, so this opens its settings screen rather than sending
          // another switch request.
          startActivityForResult(i, INTENT_REQ_EVERYWHERE);
        }
      }    	
    	
    });

    // In A Meeting group
    imgCallMgntMeeting = (ImageView) findViewById(R.id.img_call_mgnt_presence_mgnt_meeting);
    txtCallMgntMeeting = (TextView) findViewById(R.id.txt_call_mgnt_presence_mgnt_meeting);
    llCallMgntMeeting = (LinearLayout) findViewById(R.id.group_call_mgnt_presence_mgnt_meeting);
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
    // On the metaswitch platform, this row's label is replaced at creation time. The click
    // handling for the row is the same on both platforms.
    if ("metaswitch".equals(dm.getPlatform())) {
    	txtCallMgntForeign.setText(R.string.call_mgnt_presence_mgnt_ms_foreign);
    }
    llCallMgntForeign = (LinearLayout) findViewById(R.id.group_call_mgnt_presence_mgnt_foreign);
    llCallMgntForeign.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // From API 23 the out-of-town mode needs the draw-over-other-apps permission. Without it,
        // only the settings prompt is shown and nothing is switched, so the user has to tap again
        // after granting it.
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
        // A fresh DataManipulate is made for each tap, so it reads the currently selected mode
        // rather than a value cached at creation.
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

    // INVISIBLE rather than GONE keeps the icon space, so the row layout stays the same for
    // OneComm users.
    if (dm.getIsOneCommUser().equals("TRUE")) {
      imgCallMgntEverywhere.setVisibility(View.INVISIBLE);
      imgCallMgntForeign.setVisibility(View.INVISIBLE);
      imgCallMgntMeeting.setVisibility(View.INVISIBLE);
      imgCallMgntPrivate.setVisibility(View.INVISIBLE);
    }
  };

  public void outOfTownCheckOverlayDialog() {
    new AlertDialog.Builder(CallMgntPresenceMgntActivity.this, R.style.SmartlineAlertDialogStyle).setMessage(
        R.string.confirm_overlay_message).setPositiveButton( R.string.common_ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // ACTION_MANAGE_OVERLAY_PERMISSION only exists from API 23, so the version check is
        // repeated here even though the only caller already made it.
        if(Build.VERSION.SDK_INT>=23) {
          Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
          intent.setData(Uri.parse("package:" + getPackageName()));
          startActivity(intent);
        }
      }
    }).create().show();
  }

  public void outOfTownClick() {
    DataManipulate dm = new DataManipulate(CallMgntPresenceMgntActivity.this);
    String platform = dm.getPlatform();
    // Unlike Everywhere and Private, switching to Out Of Town needs no stored destination number,
    // and only the mode key is sent to the task.
    if(!dm.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {
      //Metaswitch custom
      if(platform.equals("metaswitch")) {
        setMetaSwitchFindMeFollowMeAndRules(true, false, PRES_MGNT_SUCCESS_FOREIGN, "");
      } else {
        new CallForwardAsyncTask().execute(SELECT_OUT_OF_TOWN);
      }
    } else {
      // When Out Of Town is already selected, the detail screen opens only if both the comm-save
      // role and the biz-traveller flag are set. Otherwise the tap does nothing.
      if(dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE")) {
        if(dm.getOpenBizTravelerApp()) {
          Intent i = new Intent(CallMgntPresenceMgntActivity.this, CallMgntPresenceMgntForeignActivity.class);
          startActivityForResult(i, INTENT_REQ_FOREIGN);
        }
      }
    }
  }


}
