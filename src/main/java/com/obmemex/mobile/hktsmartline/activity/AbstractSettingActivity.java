/*
 * Drives the account settings screen: onCreate reads stored flags from dataManipulate into
 * checkbox images and row visibility, then wires click handlers that first pass isActiveAccount
 * before opening sub-screens or confirmation dialogs. Changing the call-through number goes from
 * displayEnterMobilePopup to SetBroadWorksMobileNumberAsyncTask, which refreshes the profile, PUTs
 * the mobility setting, then calls modifySimRingNumber. Toggling answer confirmation goes through
 * UpdateSIMRingSettingAsyncTask and reEnableSimRing. Both tasks return int ids that onPostExecute
 * turns into showDialog calls handled by onCreateDialog. Logout runs showLogoutConfirmDlg and then
 * performLogout, which stops services and hands the login id back to the calling activity.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.AbstractIFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.base.MetaSwitchSessionId;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.linphone.NetworkManager;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Abstract, so a concrete subclass is what gets launched; the protected call, eFax and voicemail
 * rows are left reachable so subclasses can adjust them after onCreate.
 */
public abstract class AbstractSettingActivity extends CustomActivity{
	
	//////////////////////////////////////
	// Members
	//////////////////////////////////////	

	DataManipulate dataManipulate;
	private LinearLayout setupLayout, allow3GLayout, forceTunnelIn3GLayout, privateCallLayout, officeConnectLayout;
	private LinearLayout changeMetaPwdLayout, answerConfLayout, callThruLayout, languageLayout;
	private TextView commSaveNumber, callThurNumber, callSettingText, efaxSettingText, voicemailSettingText, languageText;
	private ImageView allow3GImg, privateCallImg, forceTunnelIn3GImg, answerConfImg;  
	private Button logoutButton, changePwdButton, changeCallThruNumBtn, setupBtn, changeMetaPwdButton;  
	/**
	 * Each progress dialog belongs to one flow: mProgressDialog to the password change,
	 * mCallThroughDialog to the call-through task and mUpdateSIMRingSettingDialog to the
	 * answer-confirmation task; the dismiss helpers null them so the show helpers can build a new
	 * one.
	 */
	private ProgressDialog mProgressDialog, mCallThroughDialog, mUpdateSIMRingSettingDialog, progressDlg;
	private SharedPreferences sp;
	/**
	 * sipNumber and fixedLineNumber are both read from getFixedNumber; loginId is captured once in
	 * onCreate and returned to the caller by performLogout.
	 */
	private String sipNumber, loginId, uid, fixedLineNumber;
	private ImageView efaxSettingImg, voicemailSettingImg;
	protected LinearLayout efaxSettingLayout, voicemailSettingLayout;
	protected LinearLayout callSettingLayout;
	/**
	 * Static, so these flags are shared with other screens; performLogout sets logoutWhenBtnAIsOn
	 * to true when it closes a live or connecting SIP session, and onCreate resets firstTimeSetup
	 * to false.
	 */
	public static CallMgntPresenceMgntActivity mgnactivity;
	public static Boolean logoutWhenBtnAIsOn = false;
	public static boolean firstTimeSetup = false;
	
	/**
	 * Kept so displayEnterMobilePopup can refuse to open a second number popup while one is still
	 * showing.
	 */
	AlertDialog enterMobileAlert = null;
	/**
	 * Holds the number typed in the popup; the background task reads it on its worker thread,
	 * clears it after a successful server update, and the retry dialogs pass it back into
	 * displayEnterMobilePopup.
	 */
	String usingMobileNumber = "";
	/**
	 * Passed as the task argument to pick which mobility body is sent: the entered number for
	 * active, or the cleared body for disactive.
	 */
	String CALL_THRU_ACTIVE = "active";
	String CALL_THRU_DISACTIVE = "disactive";
	
	/**
	 * Feature group value compared both at logout, to decide whether network listeners are
	 * unregistered, and in reEnableSimRing, where it maps to the foreign mode.
	 */
	public final String FGNAME_OUT_OF_TOWN = "3";
	
	// Dialog ids and task results
	private final int NO_INTERNET_CONNECTION = 2001;
	/**
	 * Each of these ints serves both as an AsyncTask result and as an onCreateDialog id, so the
	 * values must stay distinct; the tasks compare their Integer results against them with equals.
	 */
	private final int MOBILE_NUMBER_NO_VALID = 2002;
	private final int MOBILE_NUMBER_SET_DISACTIVE = 2003;
	private final int MOBILE_NUMBER_SET_FAIL = 2004;
	private final int MOBILE_NUMBER_SET_SUCCESS = 2005;
	private final int XSP_UNAUTHORIZED_FAIL = 2016;
	
	/**
	 * SET_ANSWER_CONF_ON_SUCCESS and SET_ANSWER_CONF_OFF_SUCCESS are task results only:
	 * onPostExecute updates the checkbox for them and then shows the shared
	 * SET_ANSWER_CONF_SUCCESS dialog, so onCreateDialog has no case for them.
	 */
	private final int SET_ANSWER_CONF_FAIL = 2006;
	private final int SET_ANSWER_CONF_SUCCESS = 2007;
	private final int SET_ANSWER_CONF_ON_SUCCESS = 2008;
	private final int SET_ANSWER_CONF_OFF_SUCCESS = 2009;
	/**
	 * Shown when the entry is numeric but fails the mobile number check; its OK button reopens the
	 * entry popup.
	 */
	private final int MOBILE_NUMBER_NOT_HK_NUM = 2010;

	// Invalid Device Pin   
	private final int ACCOUNT_INVALID_DEVICE_PIN = 2011;
	
	// Invalid Password     
	private final int ACCOUNT_INVALID_PASSWORD = 2012;
	
	// Account Suspended/SuspendedTos/TOS
     private final int ACCOUNT_SUSPENDED = 2013;
     
     // Account TOS
     private final int ACCOUNT_TOS = 2014;
     
     // Account Terminated
     private final int ACCOUNT_TERMINATED = 2015;
     
	//////////////////////////////////////
	// Methods
	//////////////////////////////////////	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title is hidden through AppUtil and through requestWindowFeature; Android accepts
		// window features only before content is set, which is why setContentView comes after.
		super.onCreate(savedInstanceState);
		AppUtil.hideTitle(this);
		// Create GUI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// All findViewById lookups below depend on this layout, so it must be set before any of
		// them run.
		setContentView(R.layout.setting);

		dataManipulate = new DataManipulate(this);
		// Same preferences file that performLogout and showChangeMetaPwDialog write to; this
		// handle is used at logout to clear the doctor call mode entry.
		sp = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);

		// The flag is consumed the first time the screen is created, so a later creation sees
		// false.
		if(firstTimeSetup == true) {
			firstTimeSetup = false;
		}

		logoutButton = (Button) findViewById(R.id.setting_logout_btn);
		changePwdButton = (Button) findViewById(R.id.setting_change_pwd);
		changeMetaPwdButton = (Button) findViewById(R.id.setting_meta_change_pwd);
		changeCallThruNumBtn = (Button) findViewById(R.id.btn_setting_call_thru_mobile_num);
		allow3GLayout = (LinearLayout) findViewById(R.id.setting_allow3g_layout);
		allow3GImg = (ImageView) findViewById(R.id.setting_allow3g);
		privateCallImg = (ImageView) findViewById(R.id.setting_private_call);
		forceTunnelIn3GLayout = (LinearLayout) findViewById(R.id.setting_force_tunnel_layout);   
		forceTunnelIn3GImg = (ImageView) findViewById(R.id.setting_force_tunnel);			 
		commSaveNumber = (TextView) findViewById(R.id.setting_commsave_number);
		callThurNumber = (TextView) findViewById(R.id.txt_setting_call_thru_mobile_num);
		answerConfImg = (ImageView) findViewById(R.id.setting_answer_conf);
		answerConfLayout = (LinearLayout) findViewById(R.id.setting_answer_conf_group);
		setupBtn = (Button) findViewById(R.id.setting_setup_btn);
		setupLayout = (LinearLayout) findViewById(R.id.setting_setup_group);
		efaxSettingImg = (ImageView) findViewById(R.id.setting_efax_setting_img);
		efaxSettingLayout = (LinearLayout) findViewById(R.id.setting_efax_setting_group);
		efaxSettingText = (TextView) findViewById(R.id.setting_efax_setting_text);
		voicemailSettingImg = (ImageView) findViewById(R.id.setting_voicemail_setting_img);
		voicemailSettingLayout = (LinearLayout) findViewById(R.id.setting_voicemail_setting_group);
		voicemailSettingText = (TextView) findViewById(R.id.setting_voicemail_setting_text);
		changeMetaPwdLayout = (LinearLayout) findViewById(R.id.setting_meta_change_password);
		callSettingLayout = (LinearLayout) findViewById(R.id.setting_call_setting_group);
		callSettingText = (TextView) findViewById(R.id.setting_call_setting_text);
		languageLayout = (LinearLayout) findViewById(R.id.setting_language);
		languageText = (TextView) findViewById (R.id.setting_language_text);
		officeConnectLayout = (LinearLayout) findViewById(R.id.setting_office_connect_group);

		// uid and fixedLineNumber are stored here, but the handlers shown below read
		// dataManipulate directly rather than these copies.
		uid = dataManipulate.getUID();
		fixedLineNumber = dataManipulate.getFixedNumber();
		sipNumber = dataManipulate.getFixedNumber();

		loginId = dataManipulate.getLoginID();

		// Set 3G Allow checkbox
		if (!dataManipulate.getAllow3GServer().equals("TRUE")) {
			allow3GImg.setImageResource(R.drawable.white_checkbox_disabled);
		} else {
			if(dataManipulate.getAllow3GClient().equals("YES")){
				allow3GImg.setImageResource(R.drawable.white_checkbox_select);

			} else {
				allow3GImg.setImageResource(R.drawable.white_checkbox);

			}
		}

		// Set the Private Call Checkbox
		if(dataManipulate.getPrivateCall().equals("YES")){
			privateCallImg.setImageResource(R.drawable.white_checkbox_select);

		} else {
			privateCallImg.setImageResource(R.drawable.white_checkbox);
		}
		
		// Set the Force Tunnel Checkbox
        if(dataManipulate.getForceTunnelIn3G().equals("YES")){
        	forceTunnelIn3GImg.setImageResource(R.drawable.white_checkbox_select);
        } else {
        	forceTunnelIn3GImg.setImageResource(R.drawable.white_checkbox);
        }

		// Set the answer confirmation required checkbox
		if (dataManipulate.getAnswerConfirmationRequired().equalsIgnoreCase("TRUE")) {
			answerConfImg.setImageResource(R.drawable.white_checkbox_select);
		}else{
			answerConfImg.setImageResource(R.drawable.white_checkbox);

		}

		// The separate password row appears only for the platform value checked here; the language
		// row further down uses the opposite test.
		if ("metaswitch".equals(dataManipulate.getPlatform())){
			changeMetaPwdLayout.setVisibility(View.VISIBLE);
		}else{
			changeMetaPwdLayout.setVisibility(View.GONE);
		}

		privateCallLayout = (LinearLayout) findViewById(R.id.setting_private_call_group);   
		callThruLayout = (LinearLayout) findViewById(R.id.setting_call_thru_mobile_num_group);
		// Without call-through permission both the private call row and the call-through number
		// row are hidden, since private call is tied to call-through in this screen.
		if(!dataManipulate.getAllowCallThrough().equals("TRUE")){
			privateCallLayout.setVisibility(View.GONE);
			callThruLayout.setVisibility(View.GONE);
		}


		// An account offer of 1 hides the answer confirmation row; every other value leaves it
		// visible.
		int accountOffer = CallMgntPresenceMgntActivity.getAccountOffer(AbstractSettingActivity.this);

		if(!Constants.release){
			android.util.Log.d("OneComm", "Account Offer: " + accountOffer);
		}

		if (accountOffer == 1){
			answerConfLayout.setVisibility(View.GONE);
		}

		// Hide the setup entry when none of SIM ring, call through or OneComm is available
		if(!dataManipulate.getAllowSIMRing().equals("TRUE") && !dataManipulate.getAllowCallThrough().equals("TRUE") && !dataManipulate.getIsOneCommUser().equals("TRUE")) {
			setupLayout.setVisibility(View.GONE);  
		}

		commSaveNumber.setText(sipNumber);

		// Fills the call-through label from storage, showing the not-available string when no
		// number is stored.
		updateCallThurText();  

		// Logout button handling.
		logoutButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLogoutConfirmDlg();					
			}
		});

		// Change Password button handling.
		changePwdButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( !isActiveAccount() )
					return;
				Intent intent = new Intent(AbstractSettingActivity.this, ChangePasswordActivity.class);
				intent.putExtra("FROM", "SETTING");
				startActivity(intent);
			}
		});

		// Change Metaswitch Password button handling.
		changeMetaPwdButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				showChangeMetaPwDialog();
			}
		});

		// 3G allow checkbox changed handling.
		allow3GImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isActiveAccount())
					return;
				if(dataManipulate.getAllow3GClient().equals("YES")){
					allow3GImg.setImageResource(R.drawable.white_checkbox);					
					dataManipulate.setAllow3GClient("NO");
				} else {
					if (dataManipulate.getAllow3GServer().equalsIgnoreCase("TRUE")) 
						show3GConfirmDlg();
				}
			}  
		});

		// Private call is always on for these logins
		if (dataManipulate.getLoginID().contains("users.provider.example")) {
			if(!Constants.release){
				android.util.Log.d("OneComm", "Private Call is always ON");
			} 
			privateCallImg.setImageResource(R.drawable.white_checkbox_select_disabled);
			dataManipulate.setPrivateCall("YES");
			privateCallImg.setEnabled(false);
			privateCallImg.setClickable(false);
		} 

		// private call checkbox changed handling.
		privateCallImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				if ( !isActiveAccount() )
					return;

				if(dataManipulate.getPrivateCall().equals("YES")){
					privateCallImg.setImageResource(R.drawable.white_checkbox);					
					dataManipulate.setPrivateCall("NO");
					if(!Constants.release){
						android.util.Log.d("OneComm", "Private Call OFF");
					}
				} else {
					if(!Constants.release){
						android.util.Log.d("OneComm", "Private Call Confirm?");
					}
					showPrivateCallConfirmDlg();
				} 				
			}  
		});
		
		// force tunnel checkbox changed handling.
        forceTunnelIn3GImg.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (!isActiveAccount())
            		return;
                if(!Constants.release){
				    android.util.Log.d("OneComm", "Force Tunnel button Clicked");
                }
                if(dataManipulate.getForceTunnelIn3G().equals("YES")){
					showCancelForceTunnelConfirmDlg();
                } else {
                    showEnableForceTunnelConfirmDlg();
                }
            }
        });

		// Seeds usingMobileNumber with the stored call-through number before the popup opens, so
		// the retry dialogs have a value to pass back if validation fails.
		changeCallThruNumBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( !isActiveAccount() )
					return;
				
				usingMobileNumber = dataManipulate.getCallThroughMobileNumber();
				displayEnterMobilePopup(usingMobileNumber);

			}
		});
		
		// Both directions go through a confirmation and then UpdateSIMRingSettingAsyncTask; the
		// checkbox and stored flag change only after that task reports success.
		answerConfImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( !isActiveAccount() )
					return;
				
				if(dataManipulate.getAnswerConfirmationRequired().equals("TRUE")){

					if(!Constants.release){ 
						android.util.Log.d("OneComm", "Answer Confirmation FALSE");
					} 
					showDisableAnswerConfirmationConfirmDlg(); 
				} else {
					if(!Constants.release){
						android.util.Log.d("OneComm", "Answer Confirmation TRUE");
					}
					if(!Constants.release){
						android.util.Log.d("OneComm", "Answer Confirmation Confirm?");
					}
					showEnableAnswerConfirmationConfirmDlg(); 
				} 					
			}  
		});

		setupBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( !isActiveAccount() )
					return;

				Intent intent = new Intent(AbstractSettingActivity.this, SetupActivity.class);
				intent.putExtra("FROM", "SETTING");  
				startActivity(intent);
			}
		});

		// Opens the eFax settings with a FROM extra of SETTING; the row is made unclickable
		// further down when eFax is not active.
		efaxSettingLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( !isActiveAccount() )
					return;

				Intent intent = new Intent(AbstractSettingActivity.this, EfaxSettingActivity.class);
				intent.putExtra("FROM", "SETTING");  
				startActivity(intent);
			}
		});
		
		voicemailSettingLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ( !isActiveAccount() )
					return;

				Intent intent = new Intent(AbstractSettingActivity.this, VoicemailSettingActivity.class);
				intent.putExtra("FROM", "SETTING");
				startActivity(intent);
			}  
		});
		
		callSettingLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				if ( !isActiveAccount() )
					return;

				Intent intent = new Intent(AbstractSettingActivity.this, CallSettingActivity.class);
				startActivity(intent);
			}  
		});

		// The language row appears only when multi-language is on and the platform is not the one
		// that shows the separate password row; otherwise it stays as the layout defines it and
		// gets no listener.
		if (Constants.multiLanguage && !"metaswitch".equals(dataManipulate.getPlatform())){
			languageLayout.setVisibility(View.VISIBLE);
			languageLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AbstractSettingActivity.this, LanguageActivity.class);
					startActivity(intent);
				}
			});
		}

		officeConnectLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isActiveAccount())
					return;

				Intent intent = new Intent(AbstractSettingActivity.this, OfficeConnectActivity.class);
				startActivity(intent);
			}
		});

		//gray out eFax Setting and voicemailSetting if user's account is not active
		if (!dataManipulate.getEfaxStatus().equals("active")) {
			efaxSettingText.setTextColor(Color.DKGRAY);
			efaxSettingLayout.setClickable(false);
		}
		if (!dataManipulate.getVmStatus().equals("active")) {
			voicemailSettingText.setTextColor(Color.DKGRAY);
			voicemailSettingLayout.setClickable(false);
		}

		// When the setup screen has asked for a switch, setup opens straight away on top of this
		// screen; the flag is not reset here.
		if(SetupActivity.needSwitchToSetup) {
			Intent intent = new Intent(AbstractSettingActivity.this, SetupActivity.class);
			intent.putExtra("FROM", "SETTING");
			startActivity(intent);
		}
	}

	/**
	 * Shared by the logout dialog and by onResume's forced logout. Clears the stored session id,
	 * marks the user logged out, closes the SIP session if it is up or connecting, stops
	 * background services, clears notifications and returns RESULT_OK with the login id before
	 * finishing.
	 */
	private void performLogout(){			

		SharedPreferences preferences = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// An empty session id is written rather than the key being removed, and apply saves it
		// asynchronously.
		editor.putString(AbstractConstants.sessionid, ""); 
		editor.apply();

		dataManipulate.setIsLogin("NO");
		// The close runs when the SIP service is connected or a connection change is already under
		// way; setting CHANGE_TO_CONNECTING and turning auto start off come before the close.
		if( MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
			logoutWhenBtnAIsOn = true;
			NetworkManager.CHANGE_TO_CONNECTING = true;
			DialPadActivity.turnAutoStartOn(AbstractSettingActivity.this, false);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel( 1 );

			MobileSipService.getInstance().close(AbstractSettingActivity.this);
		}	

		int SDK_VER = android.os.Build.VERSION.SDK_INT;
		
		if (!Constants.release) {
			android.util.Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService and SmartLineService");
		}
		// Only the result for NetWorkCheckingService is kept, and it is used just for the debug
		// log.
		boolean result = stopService(new Intent(this, NetWorkCheckingService.class));
		this.stopService(new Intent(this, SmartLineService.class));

		if (!Constants.release) {
			android.util.Log.d("NetWorkCheckingService", "stop result: " + result);
		}
		
		this.stopService(new Intent(this, DownloadLogoService.class));
		if (!Constants.release) {
			android.util.Log.d("NetWorkCheckingService", "stop DownloadLogoService Class");
		}
		
		// Clearing the update prompt date means the next login starts with no stored prompt date.
		dataManipulate.setUpdatePromptDate(null);
		
		NotificationManager notiManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// These notification ids are cleared on every logout; the terminated-account path in
		// onCreateDialog clears the same list except 1015.
		notiManager.cancel(1001);
		notiManager.cancel(1011);
		notiManager.cancel(1012);
		notiManager.cancel(1013);
		notiManager.cancel(1014);
		notiManager.cancel(1015);
		notiManager.cancel(7023);

		// The login id travels back through setResult, so it reaches the previous activity only if
		// that activity started this one for a result.
		Intent intent = new Intent(AbstractSettingActivity.this, LoginActivity.class);
		intent.putExtra("LOGIN_ID", loginId);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onResume() {
		// Refreshes the number on each return to the screen, skipping an empty stored value so the
		// last shown number is kept.
		super.onResume();

		// Update the number "Commsave number" in setting screen
		if ( null != commSaveNumber ) {
			if ( !dataManipulate.getFixedNumber().equalsIgnoreCase(""))
				commSaveNumber.setText( dataManipulate.getFixedNumber() );
		}
		
		// A forced logout requested by the setup screen is handled here and the flag reset first,
		// so it runs once; otherwise stored force-logout or force-device-PIN-change flags just
		// close this screen.
		if( SetupActivity.needForceLogout ) {
			SetupActivity.needForceLogout = false;
			
			performLogout();

		} else if(dataManipulate.getNeedForceLogout().equals("TRUE") || dataManipulate.getNeedForceChangeDevicePin().equals("TRUE") ) {
			finish();
		}
	}

    /**
     * Builds a fresh popup on each call, but returns early if the previous one is still on screen
     * so repeated taps cannot stack popups.
     */
    void displayEnterMobilePopup(String fixedPhoneNumber) {
		if (enterMobileAlert != null) {
			if(enterMobileAlert.isShowing()) {
				return;
	    	}
    	}
    	
    	enterMobileAlert = new AlertDialog.Builder(this).create();
		enterMobileAlert.setTitle("Call Number Setup");
    
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialpad_enter_mobile_alert_popup,null);
		TextView messageView = (TextView)layout.findViewById(R.id.txt_dialpad_enter_mobile_alert_popup);
		final EditText input = (EditText) layout.findViewById(R.id.editText_dialpad_enter_mobile_alert_popup);

		messageView.setText(getString(R.string.setting_call_thru_enter_mobile_prompt));
	   
		enterMobileAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.common_ok), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
	            // OK routes the input three ways: empty asks to clear the number, non-numeric
	            // shows MOBILE_NUMBER_NO_VALID, and numeric input is tested as a mobile number
	            // after remove852; only a passing number starts the task in active mode.
	            String text = input.getText().toString();
	             
	            // Stored before validation so the error dialogs can hand the same text back to the
	            // popup.
	            usingMobileNumber = text; 
	            
	            if (text.equals("")) { 
					// Empty number: confirm clearing the call-through number
					showDialog(MOBILE_NUMBER_SET_DISACTIVE);
				} else {
					boolean isNum = DialPadActivity.checkDestinationIsNumber(text);
					
					if(isNum) {
						boolean isHKMobileNum = CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(CallNumberProcess.remove852(text));
						if(isHKMobileNum) {
							// The number kept for the server request is the remove852 result, the
							// same value that passed the mobile number check.
							usingMobileNumber = CallNumberProcess.remove852(usingMobileNumber);
							new SetBroadWorksMobileNumberAsyncTask().execute(CALL_THRU_ACTIVE);
						} else {
							showDialog(MOBILE_NUMBER_NOT_HK_NUM);
						} 
					} else{
						showDialog(MOBILE_NUMBER_NO_VALID);
					} 
				} 

	        } });

		// Cancel only closes the popup; usingMobileNumber keeps whatever it held.
		enterMobileAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	        } });

		enterMobileAlert.setView(layout);
		enterMobileAlert.show();
    }
	
	/**
	 * Takes one String mode argument and returns one of the dialog id ints; onPreExecute shows the
	 * progress dialog on the UI thread before doInBackground starts.
	 */
	protected class SetBroadWorksMobileNumberAsyncTask extends AsyncTask<Object, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showCallThroughDialog();
		}

		@Override
		protected Integer doInBackground(Object ... variables) {
			// Checking Internet connection
			if ( ! AppUtil.hasDataConnection(AbstractSettingActivity.this) )
				return NO_INTERNET_CONNECTION;
			
	         // Before changing anything on the server the account is re-checked with a fresh
	         // profile fetch, and the returned status is saved to storage.
	         if(!Constants.release) {
	 			android.util.Log.d("OneComm", "SetBroadWorksMobileNumberAsyncTask - Check Account Status");
	 		}

	 		UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
	 					AbstractSettingActivity.this, dataManipulate.getPID(), dataManipulate.getUID(), dataManipulate.getPwd(), dataManipulate.getDevicePin());

	 		if(!Constants.release && userProfile != null) {
	 			android.util.Log.d("OneComm", "SetBroadWorksMobileNumberAsyncTask - ResultCode:" + userProfile.getResultCode()+userProfile.getMessage());
	 		}
	 			
	 			// A result code of "0" counts as success; the saved status is then checked in
	 			// order terminated, tos, suspended or suspended-tos, and any of these stops the
	 			// task before a request is sent.
	 			if(userProfile != null && "0".equals(userProfile.getResultCode())) {
	 		 			if(!Constants.release) {
	 		 				android.util.Log.d("OneComm", "SetBroadWorksMobileNumberAsyncTask - Retrieve profile Succeed");
	 		 			}
	 		 			
	 		         	dataManipulate.setStatus(userProfile.getStatus());
	 		         	dataManipulate.setIddStatus(userProfile.getIddStatus());
	 		         	dataManipulate.setDoctorPhoneCallMode(userProfile.getDoctorPabxMode());
	 		         	
	 		         	String status = dataManipulate.getStatus();
	 		         	String iddStatus = dataManipulate.getIddStatus();
	 		         	
	 		         	if( status.equalsIgnoreCase("terminated") ) {
	 		         		return ACCOUNT_TERMINATED;
	 		         	} else if( status.equalsIgnoreCase("tos") ) {
	 		         		return ACCOUNT_TOS;
	 		         	} else if( status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos") ) {
	 		         		return ACCOUNT_SUSPENDED;
	 		         	} else if ( iddStatus.contains("tidd") || iddStatus.contains("Tidd") || iddStatus.contains("TIDD") ) {
	 		         		// nothing extra for TIDD accounts
	 		         	} 		         		
	 			} else {
	 				// Only code 1008 with "Matched" in the message and code 1016 with "devicePIN"
	 				// stop the task; any other failed or missing profile falls through and the
	 				// update below still runs.
	 				if( userProfile != null && userProfile.getResultCode() != null && userProfile.getResultCode().equals("1008")  && userProfile.getMessage().contains("Matched") )
	 					return AbstractSettingActivity.this.ACCOUNT_INVALID_PASSWORD;
	 				else if( userProfile != null && userProfile.getResultCode() != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN"))
	 					return AbstractSettingActivity.this.ACCOUNT_INVALID_DEVICE_PIN;
	 			}
	 		
			int result;
			
			// The first argument must be a String holding one of the two mode constants; the
			// execute calls in this class always pass one.
			String callThroughMode = (String)variables[0];
			
			// HTTP Request
			String host = "https://voip.provider.example";
			String auth = dataManipulate.getEncodedAuthXSP();
			// The XSI user name from storage is part of the service path, and the same host and
			// encoded credentials are used for every request in this class.
			String path = "/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulate.getXSIUserName() + "/services/broadworksmobility";

			// For active mode a runPut code of 1103 is handled as success: the number is saved and
			// usingMobileNumber cleared; 1105 maps to XSP_UNAUTHORIZED_FAIL and any other code to
			// MOBILE_NUMBER_SET_FAIL.
			if (callThroughMode.equals(CALL_THRU_ACTIVE)) { 
				String xmlData = HttpXSPUtil.setupHttpBroadWorksMobilityXML(usingMobileNumber);

				int responseCode = new HttpXSPUtil(host, path, auth, xmlData).runPut(getApplicationContext() );			
				if (responseCode == 1103) {
					dataManipulate.setCallThroughMobileNumber(usingMobileNumber);
					usingMobileNumber = "";
					if(!Constants.release) {
						android.util.Log.d("OneComm", "Call Thru - Set Mobile Number OKAY");  
					}  
				} else {
					if ( responseCode == 1105 ) {
						return XSP_UNAUTHORIZED_FAIL;
					} else {
						return MOBILE_NUMBER_SET_FAIL;
					}
				}
			}else {
				// Disactive mode sends the fixed body from setupDisactiveHttpBroadWorksMobilityXML
				// and on 1103 stores an empty call-through number.
				String xmlData = setupDisactiveHttpBroadWorksMobilityXML();
				int responseCode = new HttpXSPUtil(host, path, auth, xmlData).runPut(getApplicationContext() );
				if (responseCode == 1103) {
					dataManipulate.setCallThroughMobileNumber("");
					usingMobileNumber = "";	
					if(!Constants.release) {
						android.util.Log.d("OneComm", "Call Thru - Set Mobile Number OKAY");  
					} 
				} else { 
					if ( responseCode == 1105 ) {
						return XSP_UNAUTHORIZED_FAIL;
					} else {
						return MOBILE_NUMBER_SET_FAIL;
					}
				}
			}
			
			if(!Constants.release) {
				android.util.Log.d("OneComm", "Call Thru - Set SIM Ring Number = Call Thru Number"); 
			}  

			// After either mobility update succeeds, the last SIM ring number is set to the stored
			// call-through number (empty after clearing) and pushed through modifySimRingNumber; a
			// SIM ring failure yields MOBILE_NUMBER_SET_FAIL even though the new mobility number
			// is already saved.
			dataManipulate.setLastUseSimRingNumber(dataManipulate.getCallThroughMobileNumber());
			XSPStatusEnum status = modifySimRingNumber(dataManipulate.getlastUseSimRingNumber());
			if (status == XSPStatusEnum.TRUE)
				result = MOBILE_NUMBER_SET_SUCCESS;
			else if(status == XSPStatusEnum.E401) {
				return XSP_UNAUTHORIZED_FAIL;
			}
			else
				result = MOBILE_NUMBER_SET_FAIL;		
			
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			dismissCallThroughDialog();
			
			// NO Connection
			if ( result.equals(NO_INTERNET_CONNECTION) )
				showDialog(NO_INTERNET_CONNECTION); 

			else if ( result.equals(XSP_UNAUTHORIZED_FAIL) )
				showDialog(XSP_UNAUTHORIZED_FAIL); 
			
			// Fail
			else if ( result.equals(MOBILE_NUMBER_SET_FAIL) ) {
				// Uses the unmanaged helper rather than showDialog, so the server message is read
				// fresh on each failure.
				showDialogCallThruSetFail();  
			}
				
			// Success
			else if ( result.equals(MOBILE_NUMBER_SET_SUCCESS) ) {
				// On success the label is refreshed from storage first, because doInBackground has
				// already saved the new number.
				updateCallThurText();
				
				// For accounts that must change their password, success also fills an empty last
				// SIM ring number and resets the must-change flag to "FALSE".
				if ( dataManipulate.getIsAccountMustChangePassword().equals("TRUE") ) {
					if ( dataManipulate.getlastUseSimRingNumber().equals("") )
						dataManipulate.setLastUseSimRingNumber(dataManipulate.getCallThroughMobileNumber());
					dataManipulate.setIsAccountMustChangePassword("FALSE");
				}
				showDialog(MOBILE_NUMBER_SET_SUCCESS);
			}
				
			// Terminated
			else if(result.equals(ACCOUNT_TERMINATED)) {
				showDialog(ACCOUNT_TERMINATED);    
			}
			
			// TOS
			else if(result.equals(ACCOUNT_TOS)) {
				showDialog(ACCOUNT_TOS);    
			}
			
			// Suspended/ Suspended-TOS 
			else if(result.equals(ACCOUNT_SUSPENDED)) {
				showDialog(ACCOUNT_SUSPENDED);    
			} else if(result.equals(ACCOUNT_INVALID_PASSWORD)) {
	 			if(!Constants.release) {
	 				android.util.Log.d("OneComm", "SetBroadWorksMobileNumberAsyncTask - ACCOUNT_INVALID_PASSWORD");
	 			}
	 			showDialog(ACCOUNT_INVALID_PASSWORD);    
			} else if(result.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
	 			if(!Constants.release) {
	 				android.util.Log.d("OneComm", "SetBroadWorksMobileNumberAsyncTask - ACCOUNT_INVALID_DEVICE_PIN");
	 			}
				showDialog(ACCOUNT_INVALID_DEVICE_PIN); 
			}			
		}		
	}
    
    /**
     * Shows a new progress dialog only when there is none or the old one is hidden, so overlapping
     * tasks do not stack dialogs.
     */
    private void showCallThroughDialog() {
		if (mCallThroughDialog == null || (mCallThroughDialog != null && !mCallThroughDialog.isShowing())) {
			mCallThroughDialog = ProgressDialog.show(this, getString(R.string.call_mgnt_fixed_line_load_title), 
                    					   getString(R.string.call_mgnt_fixed_line_load_updating));  

		}
	}  
	
	/**
	 * Nulling the field after dismiss lets the next showCallThroughDialog build a fresh dialog.
	 */
	private void dismissCallThroughDialog() {
		if (mCallThroughDialog != null && mCallThroughDialog.isShowing()) {    
			mCallThroughDialog.dismiss();
			mCallThroughDialog = null;
		}
	}  

	/**
	 * Yes runs the full logout: push token unregistration on a background thread, network listener
	 * cleanup, timer and service shutdown, performLogout, then clearing the doctor call mode. No
	 * only closes the dialog, which cannot be cancelled by touching outside.
	 */
	public void showLogoutConfirmDlg() {
		new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.setting_logout_confirmation)
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){

					// The push unregistration runs on its own thread so its network calls stay off
					// the UI thread; it builds its own DataManipulate, and only users with
					// voicemail "TRUE" or eFax "active" go through it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String fcmToken;
							DataManipulate dataManipulate = new DataManipulate(AbstractSettingActivity.this);
							if (dataManipulate.getVoicemail().equals("TRUE") || dataManipulate.getEfaxStatus().equals("active")) {
									fcmToken = MyInstanceIDListenerService.getToken();
									if (!Constants.release) {
										android.util.Log.d("OneComm", "FCMIntentService logout onUnregistered " + fcmToken);
									}
								GCMServerUtilities.unregister(AbstractSettingActivity.this, fcmToken);
								new GCMServerUtilities().pushNotificationUnregister(AbstractSettingActivity.this, fcmToken);
							}
						}
					}).start();
					
					
					int SDK_VER = android.os.Build.VERSION.SDK_INT;
					// Network listeners are removed only for a SIP-registered user in the
					// out-of-town feature group whose traveler app flag is false; alreadySipReg is
					// cleared first so this runs once.
					if (CallMgntPresenceMgntActivity.alreadySipReg == true) {
						if (dataManipulate.getFeatureGroup().equalsIgnoreCase(FGNAME_OUT_OF_TOWN) && dataManipulate.getOpenBizTravelerApp() == false) {
							if (!Constants.release) {
								android.util.Log.d("OneComm", "unregBroadcastReceiver");
							}
							CallMgntPresenceMgntActivity.alreadySipReg = false;
							// API 21 and above use the stored network callback, older versions the
							// broadcast receiver; each static is nulled after removal so a later
							// logout does not remove it again.
							if (android.os.Build.VERSION.SDK_INT >= 21) {

								ConnectivityManager conn = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
								if (conn != null && AbstractIFMCInternetCallTabActivity.mNetworkCallBack != null) {
									conn.unregisterNetworkCallback(AbstractIFMCInternetCallTabActivity.mNetworkCallBack);
									AbstractIFMCInternetCallTabActivity.mNetworkCallBack = null;
								}

							} else {
								if(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver != null) {
									unregisterReceiver(AbstractIFMCInternetCallTabActivity.mBroadcastreceiver);
									AbstractIFMCInternetCallTabActivity.mBroadcastreceiver = null;
								}
							}
						}
					}
					
					// The shared timer is cancelled, purged and nulled before the service is
					// stopped.
					if(SmartLineService.timer != null) {
						SmartLineService.timer.cancel();
						SmartLineService.timer.purge();
						SmartLineService.timer = null;
  					}
  					//Stop SmartlineService Service
  					stopService(new Intent(AbstractSettingActivity.this, SmartLineService.class));	
  					// performLogout finishes the activity, but the rest of this handler still
  					// runs, so the doctor call mode preference is cleared afterwards.
  					performLogout();
				
					//Remove Doctor Call Mode
					sp.edit().putString("doctorcallmode", "").apply();
				}
			})
			.setNegativeButton(R.string.common_no, null)
			.setCancelable(false)
			.create()
			.show();
	}

	/**
	 * Confirmation for turning the 3G option on; yes updates both the checkbox image and the
	 * stored client flag, no changes nothing.
	 */
	public void show3GConfirmDlg() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.setting_allow3g_confirm_msg)
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					allow3GImg.setImageResource(R.drawable.white_checkbox_select);					
					dataManipulate.setAllow3GClient("YES");
				}
			})
			.setNegativeButton(R.string.common_no, null)
			.show(); 
	} 
	
	/**
	 * Shows the stored number as is, or the not-available string when it is empty.
	 */
	private void updateCallThurText() {
		String phoneNumber = dataManipulate.getCallThroughMobileNumber();
		if (!"".equals(phoneNumber)) { 
			callThurNumber.setText(phoneNumber);      
		} else {
			callThurNumber.setText(getString(R.string.common_na)); 
		} 
	}
	
	/**
	 * Reverse of show3GConfirmDlg: yes sets the plain image and stores "NO".
	 */
	public void showTurnOff3GConfirmDlg() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.setting_allow3g_turn_off_confirm_msg)
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					allow3GImg.setImageResource(R.drawable.white_checkbox);
					dataManipulate.setAllow3GClient("NO");
				}
			})
			.setNegativeButton(R.string.common_no, null)
			.show(); 
	} 
	
	/**
	 * Yes turns private call on by storing "YES" and showing the selected image; no leaves both
	 * unchanged.
	 */
	public void showPrivateCallConfirmDlg() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.setting_private_call_confirm_msg)
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					if(!Constants.release){
						android.util.Log.d("OneComm", "Private Call ON");
					}
					privateCallImg.setImageResource(R.drawable.white_checkbox_select);					
					dataManipulate.setPrivateCall("YES");
				}
			})
			.setNegativeButton(R.string.common_no, null)
			.show(); 
	}

	public void showEnableForceTunnelConfirmDlg() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.setting_force_tunnel_enable_prompt)
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
				}
			})
			.setNegativeButton(R.string.common_no, null)
			.show(); 
	}

	public void showCancelForceTunnelConfirmDlg() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.setting_force_tunnel_cancel_prompt)
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
				}
			})
			.setNegativeButton(R.string.common_no, null)
			.show();
	}

	/**
	 * Yes starts the task with "TRUE"; the checkbox is updated only in that task's onPostExecute.
	 */
	public void showEnableAnswerConfirmationConfirmDlg() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.setting_answer_conf_required_enable_prompt)
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					if(!Constants.release){
						android.util.Log.d("OneComm", "Answer Confirmation ON");
					}
					 new UpdateSIMRingSettingAsyncTask().execute("TRUE"); 
				}
			})
			.setNegativeButton(R.string.common_no, null)
			.show(); 
	} 

	/**
	 * Yes starts the task with "FALSE"; the image and stored flag change only on a success result.
	 */
	public void showDisableAnswerConfirmationConfirmDlg() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.setting_answer_conf_required_disable_prompt)
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					if(!Constants.release){
						android.util.Log.d("OneComm", "Answer Confirmation OFF");
					}
					 new UpdateSIMRingSettingAsyncTask().execute("FALSE");  
				}
			})
			.setNegativeButton(R.string.common_no, null)
			.show(); 
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			case NO_INTERNET_CONNECTION:
				dialog = new AlertDialog.Builder(this) 
					.setMessage(R.string.keypad_call_thru_no_connection)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, null)
					.create();
				break;
				
			// Enter Mobile number format incorrect
			case MOBILE_NUMBER_NO_VALID:
				// OK returns the user to the number popup with the rejected text; cancel simply
				// closes.
				dialog = new AlertDialog.Builder(this) 
					.setMessage(R.string.keypad_call_thru_enter_mobile_error)
					.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
								displayEnterMobilePopup(usingMobileNumber);	
			            }
			        })
					.setNegativeButton(R.string.common_cancel,null)  
					.create();
				break;
				
			// Confirm clearing the call-through number
			case MOBILE_NUMBER_SET_DISACTIVE:
				
				// Confirms clearing the call-through number; OK starts the task in disactive mode.
				dialog = new AlertDialog.Builder(this) 
					.setMessage(R.string.setting_call_thru_enter_mobile_disactive_confirm)
					.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							new SetBroadWorksMobileNumberAsyncTask().execute(CALL_THRU_DISACTIVE);
			            }
			        })
					.setNegativeButton(R.string.common_cancel,null)  
					.create();
				break;
			
			// XSP authorization failed
			case XSP_UNAUTHORIZED_FAIL:
 					// No dialog is built for this id; the unauthorized alert comes from
 					// HttpStatusCodeHandler and this case leaves dialog null.
 					if(!Constants.release) { 
				    	 android.util.Log.d("OneComm", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
				    }
 					
 					HttpStatusCodeHandler hsHandler = new HttpStatusCodeHandler(this);
 					hsHandler.showUnauthorizedAlert();
				break;
							
			// Fail (MOBILE_NUMBER_SET_FAIL)
			case MOBILE_NUMBER_SET_FAIL:
				
				if(!Constants.release) {
					android.util.Log.d("OneComm", "callThruFailMessage: " + DialPadActivity.callThruFailMessage);
				}
				// Fall back to the default message when the server gave none
				String failMessage = "";
				// A server message is used only when longer than five characters, so "Error" (5)
				// still falls back to the default string; the message is trimmed before use.
				if(!DialPadActivity.callThruFailMessage.equals("") && DialPadActivity.callThruFailMessage.length()>5) {
					failMessage = DialPadActivity.callThruFailMessage.trim();
				} else {
					failMessage = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
				}
				dialog = new AlertDialog.Builder(this) 
					.setMessage(failMessage)
					.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							displayEnterMobilePopup(usingMobileNumber);	
			            }
			        }) 					         
					.create();
				// The static message is cleared once read so a later failure does not show stale
				// text.
				DialPadActivity.callThruFailMessage = "";
				break;
										
			// Success
			case MOBILE_NUMBER_SET_SUCCESS:
				dialog = new AlertDialog.Builder(this) 
					.setMessage(R.string.keypad_call_thru_enter_mobile_set_success) 
					.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
			            }
			        }) 	    
					.create(); 
				break;

			// Fail
			case SET_ANSWER_CONF_FAIL:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.setting_answer_conf_required_update_fail)
					.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

			            }
			        })
					.create();
				break;
				
			// Success
			case SET_ANSWER_CONF_SUCCESS:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.setting_answer_conf_required_update_success)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

			            }
			        })
					.create();
				break;
			
			// OK reopens the number popup with the entry that failed the mobile check.
			case MOBILE_NUMBER_NOT_HK_NUM:
				dialog = new AlertDialog.Builder(this) 
					.setMessage(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {		 	   
							public void onClick(DialogInterface dialog, int whichButton) {
		
								displayEnterMobilePopup(usingMobileNumber);
			            }
			        })
					.setNegativeButton(R.string.common_cancel, null)
					.create();
				break;
				
			case ACCOUNT_INVALID_DEVICE_PIN:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.account_auth_fail_dpin)
					.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

			            }
			        })
					.create();
				break;	

			case ACCOUNT_INVALID_PASSWORD:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.account_auth_fail_pwd)
					.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

			            }
			        })
					.create();
				break;
				
			case ACCOUNT_SUSPENDED:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.account_suspended)
					.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

			            }
			        })
					.create();
				break;

			case ACCOUNT_TOS:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.account_tos)
					.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

			            }
			        })
					.create();
				break;
				
			case ACCOUNT_TERMINATED:

				// OK repeats part of performLogout: sets logged out, stops the three services,
				// clears the prompt date and notifications, and returns the login id; unlike
				// performLogout it leaves the session id and SIP session alone. Cancel keeps the
				// user on this screen.
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.account_terminated)
					.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Clear data in dataManipulate before close
							dataManipulate.setIsLogin("NO");
							
							if (!Constants.release) {
								android.util.Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService and SmartLineService");
							}
							boolean result = stopService(new Intent(AbstractSettingActivity.this, NetWorkCheckingService.class));
							AbstractSettingActivity.this.stopService(new Intent(AbstractSettingActivity.this, SmartLineService.class));
							
							if (!Constants.release) {
								android.util.Log.d("NetWorkCheckingService", "stop result: " + result);
							}
							
							AbstractSettingActivity.this.stopService(new Intent(AbstractSettingActivity.this, DownloadLogoService.class));
							if (!Constants.release) {
								android.util.Log.d("NetWorkCheckingService", "stop DownloadLogoService Class");
							}
							
							dataManipulate.setUpdatePromptDate(null);
												
							NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							mNotificationManager.cancel(1001);
							mNotificationManager.cancel(1011);
							mNotificationManager.cancel(1012);
							mNotificationManager.cancel(1013);
							mNotificationManager.cancel(1014);
							mNotificationManager.cancel(7023);
							
							// Close the current activity, and back to login entry page
							Intent intent = new Intent(AbstractSettingActivity.this, LoginActivity.class);	
							intent.putExtra("LOGIN_ID", dataManipulate.getLoginID());
							AbstractSettingActivity.this.setResult(RESULT_OK, intent);
							finish();
			            }
			        })
			        .setNegativeButton(R.string.common_cancel,null)
					.create();
				break;
				
	
		}

		return dialog;
	}
	
	/**
	 * Builds an unmanaged dialog on each call, unlike the managed MOBILE_NUMBER_SET_FAIL case, so
	 * every failure uses the current server message with the same more-than-five-characters rule.
	 */
	private void showDialogCallThruSetFail(){
		if (!Constants.release) {
			android.util.Log.d("OneComm", "callThruFailMessage: " + DialPadActivity.callThruFailMessage);
		}
		// Fall back to the default message when the server gave none
		String failMessage;
		if (!DialPadActivity.callThruFailMessage.equals("") && DialPadActivity.callThruFailMessage.length() > 5) {
			failMessage = DialPadActivity.callThruFailMessage.trim();
		} else {
			failMessage = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
		}

		new AlertDialog.Builder(this)
			.setMessage(failMessage)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
		            displayEnterMobilePopup(usingMobileNumber);
	            }
	        })  
			.create() 
			.show();
		
		// Cleared after the dialog is built so the next failure starts without a leftover message.
		DialPadActivity.callThruFailMessage = "";
	}
	
	/**
	 * Takes "TRUE" or "FALSE" as its only argument and returns a dialog id or one of the ON/OFF
	 * success codes produced by reEnableSimRing.
	 */
	private class UpdateSIMRingSettingAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 

			showUpdateSIMRingSettingDialog();
		}

		@Override
		protected Integer doInBackground(Object... variables) {
			// Check Internet Connection
			if(!Constants.release){
				android.util.Log.d("OneComm", "Check Connection");
			}
			// Without a data connection the task returns before any profile or server call.
			if ( !AppUtil.hasDataConnection(AbstractSettingActivity.this) ) {
				return NO_INTERNET_CONNECTION;  
			}  

			String answerConfRequiredValue = (String)variables[0];
			
			int returnString = reEnableSimRing(answerConfRequiredValue);
			
			if(returnString==XSP_UNAUTHORIZED_FAIL){
				return XSP_UNAUTHORIZED_FAIL;
			}else{
				return returnString;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissUpdateSIMRingSettingDialog();
				
			if( result.equals(NO_INTERNET_CONNECTION) ) {
				if(!Constants.release) {
					android.util.Log.d("OneComm", "NO_INTERNET_CONNECTION");
				}
				showDialog(NO_INTERNET_CONNECTION);
			}
			
			else if( result.equals(SET_ANSWER_CONF_FAIL) ) {   
				showDialog(SET_ANSWER_CONF_FAIL);

			} else if( result.equals(SET_ANSWER_CONF_SUCCESS) ) {   
				showDialog(SET_ANSWER_CONF_SUCCESS);

			} else if( result.equals(SET_ANSWER_CONF_ON_SUCCESS) ) {   
				answerConfImg.setImageResource(R.drawable.white_checkbox_select);					
				dataManipulate.setAnswerConfirmationRequired("TRUE");
				showDialog(SET_ANSWER_CONF_SUCCESS); 
				
			} else if( result.equals(SET_ANSWER_CONF_OFF_SUCCESS) ) {   
				answerConfImg.setImageResource(R.drawable.white_checkbox);					
				dataManipulate.setAnswerConfirmationRequired("FALSE"); 
				showDialog(SET_ANSWER_CONF_SUCCESS);

			}else if(result.intValue() == ACCOUNT_INVALID_PASSWORD) {
				showDialog(ACCOUNT_INVALID_PASSWORD); 				
			}	else if(result.intValue() == ACCOUNT_INVALID_DEVICE_PIN) { 
				showDialog(ACCOUNT_INVALID_DEVICE_PIN); 
			} else if(result.intValue() == XSP_UNAUTHORIZED_FAIL) { 
				showDialog(XSP_UNAUTHORIZED_FAIL); 
			}

			
		}
	}

	/**
	 * Same show-once rule as showCallThroughDialog, applied to the answer-confirmation progress
	 * dialog.
	 */
	private void showUpdateSIMRingSettingDialog() {
		if (mUpdateSIMRingSettingDialog == null || (mUpdateSIMRingSettingDialog != null && !mUpdateSIMRingSettingDialog.isShowing())) { 
			mUpdateSIMRingSettingDialog = ProgressDialog.show(this,
					getString(R.string.setting_answer_conf_required), 
					getString(R.string.setting_answer_conf_required_loading));   
		}
	}

	/**
	 * Nulling after dismiss lets the next task show a fresh dialog.
	 */
	private void dismissUpdateSIMRingSettingDialog() {
		if (mUpdateSIMRingSettingDialog != null && mUpdateSIMRingSettingDialog.isShowing()) {
			mUpdateSIMRingSettingDialog.dismiss();
			mUpdateSIMRingSettingDialog = null;
		}
	}
	
	/**
	 * Re-reads the user profile and maps its feature group to a presence mode.
	 * For the everywhere and private modes with a last used SIM ring number,
	 * the SIM ring setting is sent again with the given answer confirmation value.
	 * Returns one of the dialog ids used by UpdateSIMRingSettingAsyncTask.
	 */
	public int reEnableSimRing(String answerConfRequiredValue){

		if(!Constants.release) {
			android.util.Log.d("OneComm", "reEnableSimRing - Check Account Status");
		}

		// The profile is fetched again so the feature group used below is current; a null profile
		// falls to the SET_ANSWER_CONF_FAIL return at the end.
		UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
					AbstractSettingActivity.this, dataManipulate.getPID(), dataManipulate.getUID(), dataManipulate.getPwd(), dataManipulate.getDevicePin());
		
			if(userProfile != null ){
				
				if( "0".equals(userProfile.getResultCode())) {
		 			if(!Constants.release) {
		 				android.util.Log.d("OneComm", "reEnableSimRing - Retrieve profile Succeed");
		 			}
		 			// The feature group is saved before it is read back, so storage holds the
		 			// server value even when the mapping below fails.
		 			dataManipulate.setFeatureGroup( userProfile.getFeatureGroup() );	
					String FGNAME = dataManipulate.getFeatureGroup();

					if(!Constants.release) {
						android.util.Log.d("OneComm", "reEnableSimRing - FGNAME: " + FGNAME);
					}
					
					if(FGNAME == null || FGNAME.equals("")) {
						return SET_ANSWER_CONF_FAIL;
					} else {						
						// The feature group string maps onto a stored presence mode: "1"
						// everywhere, "2" meeting, the out-of-town value foreign, "4" private, and
						// "NA" or "0" none; any other value fails.
						if ( FGNAME.equals("1") ) {
							if(!Constants.release) {
								android.util.Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_REACH_ME_EVERYWHERE");
							}
							dataManipulate.setSelectedPresMgntMode("MODE_EVERYWHERE");
							
						} else if ( FGNAME.equals("2") ) {
							if(!Constants.release) {
								android.util.Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_IN_A_MEETING");
							}
							dataManipulate.setSelectedPresMgntMode("MODE_MEETING");	
							 
						} else if ( FGNAME.equals(FGNAME_OUT_OF_TOWN) ) {
							if(!Constants.release) {
								android.util.Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_OUT_OF_TOWN");
							}
							dataManipulate.setSelectedPresMgntMode("MODE_FOREIGN");	
							
						} else if ( FGNAME.equals("4") ) {
							if(!Constants.release) {
								android.util.Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_PRIVATE_LIFE");
							}
							dataManipulate.setSelectedPresMgntMode("MODE_PRIVATE");	
							
						} else if ( FGNAME.equals("NA") || FGNAME.equals("0") ) {
							if(!Constants.release) {
								android.util.Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_NONE");
							}
							dataManipulate.setSelectedPresMgntMode("MODE_NONE");

						} else {
							return SET_ANSWER_CONF_FAIL;
						}
						
						String currentFG;
						currentFG = dataManipulate.getSelectedPresMgntMode();
						// Only the everywhere and private modes send a request; every other known
						// mode reports success without touching the server.
						if  ( currentFG.equals("MODE_EVERYWHERE") || currentFG.equals("MODE_PRIVATE") ) {
							// With no last SIM ring number there is nothing to resend, so success
							// is returned without a request; for example mode private, empty
							// number and "TRUE" give SET_ANSWER_CONF_ON_SUCCESS.
							if ( dataManipulate.getlastUseSimRingNumber().equals("") ) {
								if ( answerConfRequiredValue.equalsIgnoreCase("TRUE") ) {			
									return SET_ANSWER_CONF_ON_SUCCESS;
								}else{
									return SET_ANSWER_CONF_OFF_SUCCESS;
								}
							}
							
							String lastUsedSimRingNumber = dataManipulate.getlastUseSimRingNumber();
							
							String host = "https://voip.provider.example";
							String path = "/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulate.getXSIUserName() + "/services/SimultaneousRingPersonal";

							String encodeStringAuth = dataManipulate.getEncodedAuthXSP();
							String xmlData = "";

							// A non-empty value is lowercased before it goes into the XML, so
							// "TRUE" becomes "true"; an empty value is passed through unchanged.
							if(!answerConfRequiredValue.equalsIgnoreCase("")) {
								String lowerCaseValue = answerConfRequiredValue.toLowerCase(); 
								xmlData = CallMgntPresenceMgntActivity.setupHttpSimRingXML(true, lastUsedSimRingNumber, lowerCaseValue, dataManipulate);
							} else {
								xmlData = CallMgntPresenceMgntActivity.setupHttpSimRingXML(true, lastUsedSimRingNumber, answerConfRequiredValue, dataManipulate);
							}
							
							int responseCode = new HttpXSPUtil(host, path, encodeStringAuth, xmlData).runPut(this);
								
							// Only 1104 and 1105 count as failures here; every other runPut code
							// is treated as success and mapped by the requested value.
							if(responseCode == 1104) {
								return SET_ANSWER_CONF_FAIL;
							}else if (responseCode == 1105){
								return XSP_UNAUTHORIZED_FAIL;
							}else {
								
								if ( answerConfRequiredValue.equalsIgnoreCase("TRUE") ) {
									return SET_ANSWER_CONF_ON_SUCCESS; 
								} else{
									return SET_ANSWER_CONF_OFF_SUCCESS; 
								}

							} 
						} else {
							if ( answerConfRequiredValue.equalsIgnoreCase("TRUE") ) {
								return SET_ANSWER_CONF_ON_SUCCESS;
							} else {
								return SET_ANSWER_CONF_OFF_SUCCESS;
							}
						}
						
					}
					
						
				} else {
					// Same two credential cases as in SetBroadWorksMobileNumberAsyncTask; any
					// other failure code reaches the final SET_ANSWER_CONF_FAIL.
					if(userProfile.getResultCode() != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched")){
						if(!Constants.release) {
				 			android.util.Log.d("OneComm", "auto retrieve profile fail - 1008 - Password incorrect");
				 		}
						return ACCOUNT_INVALID_PASSWORD;
					}else if(userProfile.getResultCode() != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")){		
						if(!Constants.release) {
				 			android.util.Log.d("OneComm", "auto retrieve profile fail - 1016 - Device Pin Invalid");
				 		}
						return ACCOUNT_INVALID_DEVICE_PIN;
					}
				}
		}
		
		return SET_ANSWER_CONF_FAIL;
	}
	
	/**
	 * Reads the current SIM ring setting with a GET, keeps its active flag, and PUTs it back with
	 * the given number and the stored answer-confirmation value; returns TRUE, FALSE, or E401 when
	 * credentials are rejected.
	 */
	public XSPStatusEnum modifySimRingNumber(String simRingNumberModify) {
		// Set Simultaneous Ring Personal XSP  
		String host = "https://voip.provider.example";
		String auth = dataManipulate.getEncodedAuthXSP();
		String path = "/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulate.getXSIUserName()+ "/services/SimultaneousRingPersonal";
		
		// A null response, for example when no request could be made, skips to the FALSE return at
		// the end.
		HttpResponse httpGetResult = new HttpXSPUtil(host, path, auth).runGetResponse(getApplicationContext());

		if ( httpGetResult != null ) { 
			int httpGetResultCode = httpGetResult.getStatusLine().getStatusCode();
			
			// Only status 200 goes on to parsing; 401 maps to E401 and every other status to
			// FALSE.
			if ( httpGetResultCode == 200 ) {  
				if(!Constants.release) {
					android.util.Log.d("OneComm", "Call OK, with 200 responseCode, " + httpGetResult.getStatusLine().getReasonPhrase());
				}
			} else if ( httpGetResultCode == 401 ) {
				if(!Constants.release) {   
					android.util.Log.d("OneComm", "Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode() 
							 + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase()
							 + " Entity: " + httpGetResult.getEntity());
				} 
				return XSPStatusEnum.E401; 
			} else {
				if(!Constants.release) {   
					android.util.Log.d("OneComm", "Call Fail, with code " + httpGetResult.getStatusLine().getStatusCode() 
							 + " Reason: " + httpGetResult.getStatusLine().getReasonPhrase()
							 + " Entity: " + httpGetResult.getEntity());
				} 
				return XSPStatusEnum.FALSE;
			}
			
			InputStream is = null;
			String activeString;
			try {
				is = httpGetResult.getEntity().getContent();
				

				if(!Constants.release) {   
					android.util.Log.d("OneComm", "modifySimRingNumber - httpGetResult is not NULL");
				} 
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document dom = docBuilder.parse(is);
				dom.getDocumentElement().normalize();				
				
				// Reads the first active element; if it is missing, getTextContent throws, the
				// catch returns FALSE and nothing is sent.
				Node node = dom.getElementsByTagName("active").item(0);
				activeString = node.getTextContent();

				if(!Constants.release) { 
					android.util.Log.d("OneComm", "XML active: " + activeString);
				}

			} catch (Exception e) {
				if(!Constants.release) {   
					android.util.Log.d("OneComm", "modifySimRingNumber - httpGetResult is not NULL, but exception " + e.getLocalizedMessage());
				}
				e.printStackTrace();
				return XSPStatusEnum.FALSE;
			} finally {
				// A failure to close the stream also returns FALSE, even when the active value was
				// already parsed.
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
					return XSPStatusEnum.FALSE;
				}
			}

			// The stored answer-confirmation value is lowercased, so "TRUE" is sent as "true",
			// matching the handling in reEnableSimRing.
			String answerConfirm = dataManipulate.getAnswerConfirmationRequired().toLowerCase();
			String body = "";
			// The active flag read from the server is preserved, so only the number and
			// confirmation value change; any text other than true ignoring case counts as
			// inactive.
			if(activeString.equalsIgnoreCase("TRUE"))
				body = CallMgntPresenceMgntActivity.setupHttpSimRingXML(true, simRingNumberModify, answerConfirm, dataManipulate);
			else
				body = CallMgntPresenceMgntActivity.setupHttpSimRingXML(false, simRingNumberModify, answerConfirm, dataManipulate); 

			if(!Constants.release) {   
				android.util.Log.d("OneComm", "modifySimRingNumber - xml= " + body);
			}

			// The PUT result uses the same mapping as reEnableSimRing: 1104 fails, 1105 is
			// unauthorized, and anything else succeeds.
			int responseCode = new HttpXSPUtil(host, path, auth, body).runPut(this);
			if(responseCode == 1104) {
				return XSPStatusEnum.FALSE;
			}else if (responseCode == 1105){
				return XSPStatusEnum.E401;
			}else {
				return XSPStatusEnum.TRUE;
			}
		} else {
			if(!Constants.release) {   
				android.util.Log.d("OneComm", "modifySimRingNumber - httpGetResult is NULL");
			} 
			
		}
		return XSPStatusEnum.FALSE;  
	}
	
	/**
	 * Builds a fixed body that turns mobility off and sends the mobile phone number as an explicit
	 * XML Schema nil rather than an empty string.
	 */
	public static String setupDisactiveHttpBroadWorksMobilityXML() {
		String body = "";
		
		body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<BroadWorksMobility xmlns=\"http://schema.broadsoft.com/xsi\">" 
				+ "<active>false</active>"
				+ "<mobilePhoneNumber xs:nil=\"true\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" />"
				+ "</BroadWorksMobility>";

		return body;
	}
	
	/**
	 * Back closes this screen and launches the tab activity in a new task, setting
	 * StartupActivity.fromNoti to "SETLANGUAGE" before the launch.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  
    {
       if(keyCode==KeyEvent.KEYCODE_BACK)
       {          	
               finish(); 
            	
          	   	StartupActivity.fromNoti = "SETLANGUAGE";
	            Intent mainIntent = new Intent(this, IFMCInternetCallTabActivity.class);
	 
	            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            finish();
	            startActivity(mainIntent);   
        }
        // Back is reported as handled. Every other key gets the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

	/**
	 * Two masked fields must both be filled and match; the positive button closes the dialog on
	 * every press, so a validation message appears in a separate alert and the user has to reopen
	 * this dialog to try again.
	 */
	public void showChangeMetaPwDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		dialog.setTitle(getString(R.string.metaswitch_change_meta_pw));
		dialog.setMessage(getString(R.string.metaswitch_change_meta_pw_prompt));
		dialog.setCancelable(false);
		Context ctx = dialog.getContext();
		final Context ctx2 = dialog.getContext();

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.setPadding(30, 0, 30, 0);

		final EditText pwinput = new EditText(ctx);
		final EditText rePwinput = new EditText(ctx2);

		ll.addView(pwinput);

		pwinput.setSingleLine();
		pwinput.setHint("MetaSwitch password");
		pwinput.setHintTextColor(getResources().getColor(R.color.color_gray));
		pwinput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwinput.setSelection(pwinput.getText().length());

		ll.addView(rePwinput);
		rePwinput.setSingleLine();
		rePwinput.setHint("re-enter MetaSwitch password");
		rePwinput.setHintTextColor(getResources().getColor(R.color.color_gray));
		rePwinput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		rePwinput.setSelection(rePwinput.getText().length());

		dialog.setView(ll);
		dialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				final String metaPassword = pwinput.getText().toString();
				final String reMetaPw = rePwinput.getText().toString();

				if(!Constants.release){
					android.util.Log.d("OneComm", "metaPassword length: "+metaPassword.length());
				}
				if(!Constants.release){
					android.util.Log.d("OneComm", "reMetaPw length: "+reMetaPw.length());
				}

				// An empty field is reported before the match check, so two empty fields show the
				// empty message rather than the mismatch one.
				if(metaPassword.equals("") || reMetaPw.equals("")) {
					showLocalMetaPwAlertDialog(getString(R.string.change_password_newpwd_or_newpwd_re_enter_empty));
					return;
				} else if((!metaPassword.equals(reMetaPw)) || metaPassword.equals("") || reMetaPw.equals("")) {
					showLocalMetaPwAlertDialog(getString(R.string.change_password_newpwd_or_newpwd_re_enter_not_match));
					return;
				} else {
					// The progress dialog goes up and the keyboard is hidden from both fields
					// before the request starts.
					showProgressDialog();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(pwinput.getWindowToken(), 0);
					inputMethodManager.hideSoftInputFromWindow(rePwinput.getWindowToken(), 0);
					// The password is encrypted and saved under localMsUserPw before the session
					// request is made, and it stays saved whether that request later succeeds or
					// fails.
					String str = CryptoServices.aesEncryptedByMasterKey(metaPassword);

					SharedPreferences preferences = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("localMsUserPw", str);
					editor.apply();

					MetaSwitchSessionId ms = new MetaSwitchSessionId();
					// Both callbacks dismiss the progress dialog before showing the outcome alert,
					// so it never stays on screen after a reply arrives.
					ms.getMetaSwitchSessionId(AbstractSettingActivity.this, new ApiResultCallback() {
						@Override
						public void onFailResult(int statusCode, String error) {
							dismissProgressDialog();
							showLocalMetaPwAlertDialog(getString(R.string.change_password_failed));
						}

						@Override
						public void onSuccessResult(int statusCode, String response) {
							dismissProgressDialog();
							showLocalMetaPwAlertDialog(getString(R.string.change_password_success2));
						}
					});
				}
			}
		});
		dialog.setNegativeButton(R.string.common_cancel, null);
		dialog.show();
	}

	/**
	 * Simple message alert with an OK button that only closes it; used for the password change
	 * results and validation errors.
	 */
	public void showLocalMetaPwAlertDialog(String message){
		AlertDialog.Builder dialog;
		dialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Not cancellable, so the user cannot dismiss it while the session request is running; the
	 * callbacks close it through dismissProgressDialog.
	 */
	protected void showProgressDialog() {
		if (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) {
			mProgressDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
			mProgressDialog.setTitle(getString(R.string.setting_meta_change_password));
			mProgressDialog.setMessage(getString(R.string.setting_meta_change_password_load_updating));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	/**
	 * Nulling after dismiss lets a later showProgressDialog build a new dialog.
	 */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Checks only the stored status, with no server call; suspended, suspended-tos and tos all
	 * show the suspended dialog, terminated shows the terminated dialog with its logout path, and
	 * any other value counts as active.
	 */
	private boolean isActiveAccount() {

		String status = dataManipulate.getStatus();

			if( status.equalsIgnoreCase("suspended") 
  				|| status.equalsIgnoreCase("suspended-tos") 
  				|| status.equalsIgnoreCase("tos") ) {
  			showDialog(ACCOUNT_SUSPENDED);  
             return false;    
  		}       
  		else if ( status.equalsIgnoreCase("terminated") ) {
  			showDialog(ACCOUNT_TERMINATED); 
  			return false;   
  		}
		
		return true;  

	} 	       
		 
}
