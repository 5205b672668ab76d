/*
 * Runs a page-by-page setup wizard for the line's numbers, call forwarding, portal password and
 * voicemail language. onCreate binds the views, creates dm and starts
 * SetupSubscribedServiceAsyncTask, which on a worker thread checks the account, reads the profile
 * and line type, sets the have* flags and builds availablePage; when it returns 7015 its
 * onPostExecute installs the listeners and calls displayPage(currentStep). The Next listener
 * switches on the page id at currentStep and either advances at once or starts an AsyncTask, or on
 * the "metaswitch" platform a chain of ApiResultCallback calls. The int result either raises a
 * dialog through showDialog and onCreateDialog or increments currentStep and redraws. dm is read
 * and written from both the UI thread and the worker threads, the tasks share the one progress
 * dialog held in mCallThroughDialog, and stepping below 0 or past the last page makes displayPage
 * finish the activity.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import butterknife.BindView;
import butterknife.ButterKnife;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.GetFMIGatewayRequest;
import com.obmemex.mobile.hktsmartline.model.GetUserRequest;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import com.orhanobut.logger.Logger;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.http.HttpResponse;
import org.w3c.dom.Document;

/**
 * Base screen for the setup steps. Layout views are bound in onCreate, and the subscription flags
 * start false until SetupSubscribedServiceAsyncTask is started at the end of onCreate.
 *
 * Setup wizard that shows one page at a time. The step index picks a page id from availablePage,
 * and displayPage shows the views for that page id.
 *
 * Base activity for the setup screens. Platform calls here treat result code "0" as success and
 * signal failure with null, except callAPISetBwPassword, which returns app status codes. dm starts
 * as null and must be set before runAnywhereMode or callAPIUserAddAliasList runs.
 *
 * Base screen for the setup flow. It holds static helpers that call the platform API with dm's
 * credentials and collapse the result codes, and it builds the shared alert dialogs keyed by
 * numeric id. dm and naviBack must be set before the back key is handled or before dialogs 3,
 * 7011, 7013 or 7001 are used, since those dereference them.
 *
 * Shared base for the setup screens. The subscription flags and availablePage are filled in by
 * SetupSubscribedServiceAsyncTask on a worker thread and read afterwards on the UI thread by the
 * other tasks and by displayPage.
 *
 * Base for setup screens. Both tasks below move the wizard forward by one page only when they
 * report success.
 */
public class AbstractSetupActivity extends CustomActivity {

	/**
	 * Static flag shared across the process; the code in this class only ever assigns false to it,
	 * once in onCreate and once on the office-call page of the "metaswitch" platform.
	 */
	public static boolean needSwitchToSetup=false;

	/**
	 * Set to true by performLogout just before finish(); nothing in this class clears it again, so
	 * it stays true after the wizard closes.
	 */
	public static boolean needForceLogout=false;

	/**
	 * Set to true by displayPage when the step leaves the page range while the footer Back button
	 * is not shown, which the code treats as the end of a first-time setup.
	 */
	public static boolean goBackFromSetupToKeypad=false;
	protected static final String URL_REGEX = "^\\w+://.*";

	/* UI widgets */
	// For steps
	// step 1
	@BindView(R.id.setup_mobile_num_header) TextView numSetupHeader;
	@BindView(R.id.setup_mobile_num_title) TextView numSetupTitle;

	/**
	 *  views
	 */
	@BindView(R.id.setup_first_name_edittext) EditText firstNameInput;
	/**
	 * Name inputs for page 1: displayPage fills them from dm's stored first and last name, and
	 * Next rejects an empty value or the literal placeholder text "First Name" or "Last Name"
	 * before anything is sent.
	 */
	@BindView(R.id.setup_last_name_edittext) EditText lastNameInput;
	@BindView(R.id.setup_call_thru) LinearLayout callThruLayout;
	/**
	 * Call-through number entry. Next accepts it only when, trimmed, it is exactly 8 characters
	 * and passes CallNumberProcess.checkDestinationIsNumber; when dm's force-define flag is "TRUE"
	 * displayPage locks it to the predefined number and greys it out.
	 */
	@BindView(R.id.setup_call_thru_number) EditText callThruNumInput;
	@BindView(R.id.setup_sim_ring) LinearLayout simRingLayout;
	/**
	 * SIM ring number entry. displayStatus disables it whenever call-through or SIM ring is
	 * subscribed, and while it is disabled the watcher from setupCallThruNumInputListener copies
	 * every call-through edit into it, so on Next it normally holds the same text as the
	 * call-through field.
	 */
	@BindView(R.id.setup_sim_ring_number) EditText simRingNumInput;
	@BindView(R.id.setup_mobile_num_success_notify) TextView numSetupSuccessNotify;
	/**
	 * Containers and controls for the IDAP call-forward page (id 7) and the NGN3 call-forward page
	 * (id 10); both toggles start from dm's IdapEnableCallForward value and are read back when
	 * Next is pressed on those pages.
	 */
	@BindView(R.id.setup_idap_call_forward_option) ScrollView stepIdapCallForward;
	@BindView(R.id.layout_ngn3_call_forward_option_part1) LinearLayout ngn3CallForwardPart1;
	@BindView(R.id.setup_ngn3_call_forward_option_part1_details) TextView idapCallForwardDetails;
	@BindView(R.id.setup_ngn3_call_forward_option_part1_warning_toggleBtn) ToggleButton ngn3CallForwardPart1WarningToggleBtn;
	@BindView(R.id.setup_idap_call_forward_option_title)  TextView idapCallForwardTitle;
	@BindView(R.id.layout_idap_call_forward_option_part1) LinearLayout idapCallForwardPart1;

	// step 3
	@BindView(R.id.setup_idap_call_forward_option_part1_details1) TextView idapCallForwardDetails1;
	@BindView(R.id.setup_idap_call_forward_option_part1_details2) TextView idapCallForwardDetails2;
	@BindView(R.id.setup_idap_call_forward_option_part1_warning_toggleBtn) ToggleButton idapCallForwardPart1WarningToggleBtn;
	@BindView(R.id.setup_ngn3_call_forward_option) ScrollView stepNgn3CallForward;
	/**
	 * Shared container for page ids 1 and 2; displayPage toggles its inner sections to show either
	 * the number form (id 1) or the success notice with the office-call checkbox (id 2).
	 */
	@BindView(R.id.setup_number_setting) ScrollView stepNumberSetting;
	/**
	 * The views from here down are looked up with findViewById in onCreate instead of being bound
	 * by ButterKnife, so they stay null until that part of onCreate has run.
	 */
	ScrollView stepVmPhoneSys = null;
	TextView vmPhoneSysTitle = null;
	TextView vmPhoneSysTitle2 = null;
	TextView vmPhoneSysPartTitle = null;
	LinearLayout vmPhoneSysPart1 = null;
	LinearLayout vmPhoneSysPart2 = null;
	TextView vmPhoneSysPart2ForwardNum = null;
	CheckBox vmPhoneSysPart2WarningCheckBox = null;
	ScrollView stepMobileForward = null;
	TextView mobileForwardPartTitle = null;
	LinearLayout mobileForwardPart1 = null;
	LinearLayout mobileForwardPart2 = null;
	TextView mobileForwardPart2ForwardNum = null;
	TextView mobileForwardPart2Note1 = null;
	TextView mobileForwardPart2Note2 = null;
	CheckBox mobileForwardPart2WarningCheckBox = null;
	ScrollView stepOneCommPortalPwd = null;
	TextView oneCommPortalPwdPartTitle = null;
	EditText oneCommPortalPwdInput = null;

	//step for voicemail language
	ScrollView stepVoicemailLanguage = null;
	
	/**
	 * Holds three choices that page 9 maps to the language names "English", "Cantonese" and
	 * "Putonghua" when Next is pressed; no checked choice raises the SETUP_NO_VALID_SELECTION
	 * dialog.
	 */
	RadioGroup voicemailLanguageRbtnGroup = null;
	
	/**
	 * Footer Next button; its click listener is only attached by setupButtonListener after the
	 * setup task succeeds, so this class puts no listener on it before the page list exists.
	 */
	ImageButton naviNext = null;

	// layout variables
	TextView naviNextText = null;
	/**
	 * Footer Back button. Its visibility doubles as state: when isShown() is false the code treats
	 * the wizard as a first-time setup, which changes the back-key handling, the Back/Logout
	 * choice in dialogs, the SIM ring PUT and whether runAnywhereMode runs.
	 */
	protected ImageButton naviBack = null;

	TextView naviBackText = null;
	ImageButton naviLogout = null;
	TextView naviLogoutText = null;
	/**
	 * Shows the step counter built by formatPageText from the 1-based position and the size of
	 * availablePage.
	 */
	TextView naviText = null;

	TextView labelOfficeCallTitle = null;
	/**
	 * Office-call checkbox drawn as an image. Its tag stores the drawable resource id currently
	 * shown, and the code reads the state back by parsing that tag as an int and comparing it with
	 * R.drawable.white_checkbox_select.
	 */
	ImageView labelOfficeCallBtn = null;
	LinearLayout labelOfficeCallLayout = null;

	ScrollView doctorNumberScrollview = null;

	// doctor setup page
	EditText directNumberEdittext = null;
	Spinner phoneSystemModelSpinner = null;
	EditText phoneSystemNumberEdittext = null;
	EditText phonebookUrlEdittext = null;
	/**
	 * Stored values for the PABX model spinner, in the same order as the display array the adapter
	 * uses; indexOf turns a stored mode string into a spinner position and gives -1 for a value
	 * that is not in the list.
	 */
	List<String> spinner_values = null;
	ArrayAdapter<String> phoneSystemAdapter = null;

	/**
	 * Copy of dm's force-define flag taken on page 1: "TRUE" replaces the call-through text with
	 * the predefined number and makes the field unfocusable, "FALSE" shows the stored number and
	 * keeps it editable, and null shows the stored number without touching focusability.
	 */
	String ForceDefineMobileNumber=null;
	String PredefinedMobileNumber=null;

	/*****************************************************************************
	 * Resources
	 ***************************************************************************/
	//SIMRing
	// call thru feature
	boolean haveSIMRing=false;
	/**
	 * Subscription flags filled by SetupSubscribedServiceAsyncTask on its worker thread and read
	 * on the UI thread afterwards. haveSIMRing, haveCallThru, haveVMIntegration, haveSoftPhone and
	 * allowPresenceMgnt are only ever set to true there; haveAltNum, haveCommSaveRole,
	 * haveOneCommRole and haveVoicemail are assigned from dm on every run; haveIdap is set only
	 * after the line type lookup succeeds.
	 */
	boolean haveCallThru=false;
	boolean haveVMIntegration=false;
	boolean haveAltNum=false;
	boolean haveCommSaveRole=false;
	boolean haveIdap=false;
	boolean haveOneCommRole=false;
	boolean haveVoicemail=false;
	boolean haveSoftPhone=false;
	boolean allowPresenceMgnt=false;
	int doctorPhoneMode;

	/** the abstract class model */
	DataManipulate dm = null;
	/**
	 * Editor and preferences for the private file opened in onCreate; the doctor page writes the
	 * "doctorcallmode" key through editor, and the language task reads "LANGUAGE" from sp.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences sp;

	/**
	 * Page ids in display order. The step index used by displayPage is a position in this list,
	 * not a page id.
	 *
	 * Stays null until a profile retrieval and line-type lookup both succeed, and is rebuilt from
	 * scratch on each success.
	 */
	protected List<Integer> availablePage = null;

	/**
	 * Page index passed to displayPage, moved back one step by the back key.
	 *
	 * Index of the page passed to displayPage; it only grows after a step succeeds.
	 */
	protected int currentStep = 0;

	/**
	 * Fixed step index used only by displayNumberSetupSuccessNotify; formatPageText adds 1 to it,
	 * so that label always reads as step 4 of however many pages availablePage holds.
	 */
	private int totalStep = 3; 

	/** the index of the API at which the call forward setup failed */
	/**
	 * 0 means no failing API index to report. A non-zero value is appended to the next
	 * call-through failure message and then reset.
	 *
	 * Records which voice-management call failed last. This class sets 1, 4, 5 or 6, and leaves
	 * the value unchanged when every call succeeds.
	 */
	int callForwardAsyncFailAtAPIIndex = 0;
	/**
	 * The single progress dialog behind both show/dismiss pairs. A show call builds a new
	 * non-cancelable dialog only when none is showing, and a dismiss clears the field so the next
	 * show builds a fresh one.
	 */
	private ProgressDialog mCallThroughDialog;

	/**
	 * Dialog id handled by onCreateDialog with a non-cancelable alert whose OK only closes it.
	 */
	private static final int SESSION_ID_CALL_FAIL = 9002;

	/**
	 * Counts onItemSelected calls on the PABX spinner over the activity's life; the first call,
	 * caused by setting the adapter and selection, does not move focus, and every later one does.
	 */
	private int spinnerCount = 0;




	/**
	 * Dialog ids and task result codes. The AsyncTasks return the same numbers as int literals,
	 * for example 7001 or 7012, and onPostExecute compares the boxed Integer with these fields
	 * through equals, so a literal and its constant must stay equal or the result shows no dialog.
	 */
	protected final int NO_INTERNET_CONNECTION = 7001;
	private final int MOBILE_NUMBER_NO_VALID = 7002;
	protected final int MOBILE_NUMBER_BLOCKED = 7003;
	protected final int MOBILE_NUMBER_SET_FAIL = 7004;
	protected final int XSP_ERROR_UNAUTHORIZED_FAIL = 7500;
	protected final int MOBILE_NUMBER_SET_SUCCESS = 7005;
	protected final int MOBILE_NUMBER_NOT_HK_NUM = 7006;
	protected final int MOBILE_NUMBER_USER_PROFILE_SET_FAIL = 7026;
	private final int VM_PHONE_SYS_WARNING_ALERT = 7007;
	private final int MOBILE_FORWARD_WARNING_ALERT = 7008;
	private final int ADD_ALIAS_FAIL = 7009;
	private final int ADD_ALIAS_SUCCESS = 7010;
	protected final int ACCOUNT_INVALID_DEVICE_PIN = 7011;
	protected final int ACCOUNT_INVALID_PASSWORD = 7012;
	private final int RETRV_LINE_TYPE_FAIL = 7013;
	private final int RETRV_LINE_TYPE_INVALID = 7014;
	private final int RETRV_LINE_TYPE_SUCCESS = 7015;
	private final int SET_IDAP_VOICEMAIL_SETTING_SUCCESS = 7016;
	private final int SET_IDAP_VOICEMAIL_SETTING_FAIL = 7017;
	protected final int SET_ONECOMM_PORTAL_PASSWORD_INVALID_INPUT = 7018;
	protected final int SET_ONECOMM_PORTAL_PASSWORD_INVALID_BW_PASSWORD = 7019;
	protected final int SET_ONECOMM_PORTAL_PASSWORD_FAIL = 7020;
	protected final int SET_ONECOMM_PORTAL_PASSWORD_SUCCESS = 7021;
	protected final int SETUP_NO_VALID_SELECTION = 7022;
	private final int MODIFY_USER_LANGUAGE_REQUEST_FAIL = 7023;
	private final int MODIFY_USER_LANGUAGE_REQUEST_SUCCESS = 7024;
	private final int RETRV_USER_REQUEST_FAIL = 7025;
	private final int MODIFY_LANGUAGE_OUT_OF_TOWN_FAIL = 7027;
	private final int RETRIEVE_USER_PROFILE_FAIL = 7028;
	private final int SET_REACH_ME_ANYWHERE_FAIL=7029;
	protected final int FMI_GATEWAY_SET_FAIL = 8001;
	private final int PRES_MGNT_SUCCESS_EVERYWHERE = 2001;
	/**
	 * Feature group names; UserModifyVoiceManagementAsyncTask compares dm's feature group with the
	 * same strings written as literals ("1", "2", "3", "4", "NA") to pick a presence mode.
	 */
	private final String FGNAME_NONE = "NA";
	private final String FGNAME_REACH_ME_EVERYWHERE = "1";
	private final String FGNAME_IN_A_MEETING  = "2";
	private final String FGNAME_OUT_OF_TOWN = "3";
	private final String FGNAME_PRIVATE_LIFE = "4";

	/**
	 * Results of pushNotificationRegOrUnRegisterAsyncTask, which returns them as the literals 6000
	 * and 6001 and compares them back through these fields in onPostExecute.
	 */
	private final int PUSH_NOTIFICATION_FAIL = 6000;
	private final int PUSH_NOTIFICATION_SUCCESS = 6001;
	
    private boolean testOnlyTwoPage = false;
	/**
	 * testOnlyOnePage makes a successful number step show the success notice through
	 * displayNumberSetupSuccessNotify instead of moving to the next page, on both platform paths.
	 */
	protected boolean testOnlyOnePage = false;
	private boolean testsippwlogin = true;
	
	/**
	 * Set to true when the doctor page (id 11) is shown; in this class the spinner listener only
	 * logs it.
	 */
	private Boolean InDoctorSetUp=false;

	/**
	 * Builds the screen and starts the first background load. The order matters: the layout must
	 * be set before ButterKnife.bind and findViewById, dm must exist before the voicemail title is
	 * chosen, and SetupSubscribedServiceAsyncTask starts last because its onPostExecute calls
	 * displayPage, which touches the views and dm.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_setup);
		ButterKnife.bind(this);

		
		// Opens the private preferences file shared with the doctor PABX spinner and the language
		// task; the editor is kept in a field so each spinner change can commit through it.
		sp= getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
		editor = sp.edit();
		
		AbstractSetupActivity.needSwitchToSetup=false;
		
		numSetupTitle.setPaintFlags(numSetupTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// These two views receive numSetupTitle's paint flags plus the underline flag rather than
		// their own, so any other flag set on numSetupTitle is copied onto them as well.
		idapCallForwardTitle.setPaintFlags(numSetupTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		idapCallForwardDetails2.setPaintFlags(numSetupTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		stepVmPhoneSys = (ScrollView)findViewById(R.id.setup_vm_phone_sys);
		vmPhoneSysTitle = (TextView)findViewById(R.id.setup_vm_lang_msg1);
		vmPhoneSysTitle2 = (TextView)findViewById(R.id.setup_vm_lang_msg2);
		vmPhoneSysPart1 = (LinearLayout)findViewById(R.id.layout_setup_vm_phone_sys_part1);
		vmPhoneSysPart2 = (LinearLayout)findViewById(R.id.layout_setup_vm_phone_sys_part2);
		vmPhoneSysPart2ForwardNum = (TextView)findViewById(R.id.setup_vm_phone_sys_part2_forward_num);
        vmPhoneSysPart2WarningCheckBox = (CheckBox)findViewById(R.id.setup_vm_phone_sys_part2_warning_checkbox);
        vmPhoneSysPartTitle = (TextView)findViewById(R.id.setup_vm_phone_sys_title);
        vmPhoneSysPartTitle.setPaintFlags(vmPhoneSysPartTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        stepMobileForward = (ScrollView)findViewById(R.id.setup_mobile_forward);
        mobileForwardPart1 = (LinearLayout)findViewById(R.id.layout_setup_mobile_forward_part1);
        mobileForwardPart2 = (LinearLayout)findViewById(R.id.layout_setup_mobile_forward_part2);
        mobileForwardPart2ForwardNum = (TextView)findViewById(R.id.setup_mobile_forward_part2_forward_num);
        mobileForwardPart2WarningCheckBox = (CheckBox)findViewById(R.id.setup_mobile_forward_part2_warning_checkbox);
        mobileForwardPartTitle = (TextView)findViewById(R.id.setup_mobile_forward_title);
        mobileForwardPartTitle.setPaintFlags(mobileForwardPartTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mobileForwardPart2Note1 = (TextView)findViewById(R.id.setup_mobile_forward_part2_note1);
        mobileForwardPart2Note2 = (TextView)findViewById(R.id.setup_mobile_forward_part2_note2);
		// The two notes likewise take vmPhoneSysPartTitle's flags, which already include the
		// underline added a few lines above.
		mobileForwardPart2Note1.setPaintFlags(vmPhoneSysPartTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mobileForwardPart2Note2.setPaintFlags(vmPhoneSysPartTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		stepOneCommPortalPwd = (ScrollView)findViewById(R.id.setup_onecomm_portal_pwd);
		oneCommPortalPwdPartTitle = (TextView)findViewById(R.id.setup_onecomm_portal_pwd_title);
		oneCommPortalPwdInput = (EditText)findViewById(R.id.setup_onecomm_portal_pwd_input);
        
		stepVoicemailLanguage = (ScrollView)findViewById(R.id.setup_vm_lang);
		voicemailLanguageRbtnGroup = (RadioGroup)findViewById(R.id.setup_vm_lang_option_rbtn_group);
		
		naviNext = (ImageButton)findViewById(R.id.setup_footer_navi_right);
		naviNextText = (TextView)findViewById(R.id.setup_footer_navi_right_text);

		naviBack = (ImageButton)findViewById(R.id.setup_footer_navi_left);
		naviBackText = (TextView)findViewById(R.id.setup_footer_navi_left_text);
		
		naviLogout = (ImageButton)findViewById(R.id.setup_footer_navi_logout);
		naviLogoutText = (TextView)findViewById(R.id.setup_footer_navi_logout_text);
		
		naviText = (TextView)findViewById(R.id.setup_footer_navi_step);
		
		labelOfficeCallTitle = (TextView)findViewById(R.id.setup_label_office_call_title);
		labelOfficeCallTitle.setPaintFlags(labelOfficeCallTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		labelOfficeCallBtn = (ImageView)findViewById(R.id.img_setup_label_office_call);
		labelOfficeCallLayout = (LinearLayout)findViewById(R.id.setup_label_office_call);
		
		// Initial doctor service layout
		doctorNumberScrollview = (ScrollView)findViewById(R.id.setup_doctor_number_setting);
		directNumberEdittext = (EditText)findViewById(R.id.edittext_setup_direct_number);
		phoneSystemModelSpinner = (Spinner)findViewById(R.id.spinner_phone_system_model);
		phoneSystemNumberEdittext = (EditText)findViewById(R.id.edittext_phone_system_number);
		phonebookUrlEdittext = (EditText)findViewById(R.id.edittext_phonebook_url);
		// Loads the stored value for each spinner entry once; the doctor page uses it with indexOf
		// to turn dm's saved PABX mode into a position.
		spinner_values = Arrays.asList(getResources().getStringArray(R.array.pabx_model_spinner_value));
			
		// dm must exist before the voicemail title check below and before the setup task reads it
		// on the worker thread.
		dm =new DataManipulate(AbstractSetupActivity.this);
		
		vmPhoneSysTitle.setText(getString(R.string.setup_vm_lang_msg1));
		// A OneComm user gets the alternative second voicemail title; a null flag is handled here
		// like any value other than "TRUE".
		if(dm.getIsOneCommUser()!=null&&dm.getIsOneCommUser().equals("TRUE"))
			vmPhoneSysTitle2.setText(getString(R.string.setup_vm_lang_msg2_onecomm));
		else
			vmPhoneSysTitle2.setText(getString(R.string.setup_vm_lang_msg2));

		// Starts the account, profile and line-type load; its onPreExecute shows the progress
		// dialog on this thread before the worker starts.
		new SetupSubscribedServiceAsyncTask().execute();
	}


	/**
	 * Adjusts the SIM ring field to the subscription flags. The input is disabled whenever
	 * call-through or SIM ring is subscribed, which is what lets the call-through watcher copy
	 * into it; with call-through alone the SIM ring section is hidden too, and with neither flag
	 * nothing changes.
	 */
	private void displayStatus(){
		if( this.haveCallThru && this.haveSIMRing){
			if(!Constants.release) Log.d("OneComm","NumberSettingActivity - Subscribed: Call Thru + SIM Ring");
			simRingNumInput.setEnabled(false);
			simRingNumInput.setFocusable(false);
		}else if(this.haveCallThru && !this.haveSIMRing){
			if(!Constants.release) Log.d("OneComm","NumberSettingActivity - Subscribed: Call Thru, NOT SIM Ring");
			simRingNumInput.setEnabled(false);
			simRingLayout.setVisibility(View.GONE);
		}else if(!this.haveCallThru && this.haveSIMRing){
			if(!Constants.release) Log.d("OneComm","NumberSettingActivity - Subscribed: NOT Call Thru + SIM Ring");
			simRingNumInput.setEnabled(false);
			simRingNumInput.setFocusable(false);
		}else{
			if(!Constants.release) Log.d("OneComm","NumberSettingActivity - Subscribed: NOT Call Thru + NOT SIM Ring");
		}
	}
	
	/**
	 * Replaces the number form with the success notice and office-call section, the same layout
	 * page 2 shows, and sets the counter from totalStep instead of from the current step.
	 */
	protected void displayNumberSetupSuccessNotify(){
		numSetupHeader.setVisibility(View.GONE);
		callThruLayout.setVisibility(View.GONE);
		simRingLayout.setVisibility(View.GONE);
		numSetupSuccessNotify.setVisibility(View.VISIBLE);
		labelOfficeCallLayout.setVisibility(View.VISIBLE);
		naviText.setText(formatPageText(totalStep));
	}
	
	/**
	 * Adds a watcher that copies each change of the call-through text into the SIM ring field
	 * while that field is disabled. It is called from the setup task's success path before the
	 * first displayPage, so the setText prefills on page 1 are copied into the SIM ring field as
	 * well.
	 */
	private void setupCallThruNumInputListener(){
		// Mirror the call thru number into the sim ring input while that input is disabled
		callThruNumInput.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {    
		    	if(!simRingNumInput.isEnabled())
		    		simRingNumInput.setText(s.toString());
		    }
		});	
	}
	
	/**
	 * Shows the page whose id is availablePage.get(step), or finishes the activity when step is
	 * outside 0..size-1. It needs availablePage to be built, so it is only called after the setup
	 * task returned 7015. Each call hides every page container, shows the one for the chosen id,
	 * fills it from dm and rebinds that page's listeners.
	 */
	protected void displayPage(int step) {
		
		// While SIM ring or call-through is allowed but no call-through number is stored, Back is
		// hidden and Logout shown so the user cannot step out before a number is set; nothing in
		// this class makes Back visible again.
		if(
				(dm.getAllowSIMRing().equals("TRUE") || dm.getAllowCallThrough().equals("TRUE"))
		
		&&
		dm.getCallThroughMobileNumber().equals("")){
			
			naviBack.setVisibility(View.INVISIBLE);
			naviBackText.setVisibility(View.INVISIBLE);
			naviLogout.setVisibility(View.VISIBLE);
			naviLogoutText.setVisibility(View.VISIBLE);
		}

		if (!Constants.release)Log.d("OneComm", "IFMCInternetTab onCreate, haveOneCommRole: " + dm.getIsOneCommUser().equals("TRUE") + 
				" needSetPortalPwd: " + dm.getNeedSetPortalPassword());

		// A OneComm user who still has to set the portal password gets the same Logout-only
		// footer.
		if ((dm.getIsOneCommUser().equals("TRUE") && dm.getNeedSetPortalPassword().equals("TRUE"))) {
			naviBack.setVisibility(View.INVISIBLE);
			naviBackText.setVisibility(View.INVISIBLE);
			naviLogout.setVisibility(View.VISIBLE);
			naviLogoutText.setVisibility(View.VISIBLE);
		}
		
		if (!Constants.release)Log.d("OneComm", "step page: " + step);
		
		if (!Constants.release)Log.d("OneComm", "availablePage size: " + availablePage.size());
		
		// Out-of-range steps come from Back on the first page (step -1) or from advancing after
		// the last page; with availablePage [8, 1, 2], step 3 falls into the else branch and
		// closes the wizard.
		if (step >= 0 && step < availablePage.size()) {
			
			naviText.setText(formatPageText(step));
			if (step == availablePage.size() - 1) { // Last step, change 'NEXT' to 'FINISH'
				naviNextText.setText(R.string.common_finish);
			}else{
				naviNextText.setText(R.string.common_next);
			}

			// Hide every container first so that only the page chosen below ends up visible.
			stepNumberSetting.setVisibility(View.GONE);
			stepIdapCallForward.setVisibility(View.GONE);
			stepVmPhoneSys.setVisibility(View.GONE);
			stepMobileForward.setVisibility(View.GONE);
			stepNgn3CallForward.setVisibility(View.GONE);
			stepOneCommPortalPwd.setVisibility(View.GONE);
			stepVoicemailLanguage.setVisibility(View.GONE);
			doctorNumberScrollview.setVisibility(View.GONE);

			// The spinner adapter is dropped on every redraw and rebuilt only when the doctor page
			// is shown.
			phoneSystemAdapter = null;

			// step is a position in the list; the switch below works on the page id stored at that
			// position.
			int pageNo = availablePage.get(step);	
			
			if (!Constants.release)Log.d("OneComm", "Display Page: " + pageNo);

			switch (pageNo) {
			case 1: // number setting
				stepNumberSetting.setVisibility(View.VISIBLE);
				numSetupHeader.setVisibility(View.VISIBLE);
				callThruLayout.setVisibility(View.VISIBLE);
				simRingLayout.setVisibility(View.GONE);
				numSetupSuccessNotify.setVisibility(View.GONE);
				labelOfficeCallLayout.setVisibility(View.GONE);
				// Runs after the section resets above, so its hiding of the SIM ring section and
				// disabling of the input take effect.
				displayStatus();

				if (!Constants.release)Log.d("OneComm", "Call Thru Num is: "
						+ dm
								.getCallThroughMobileNumber());
				if (!Constants.release)Log.d("OneComm", "Sim Ring Num is: "
						+ dm.getlastUseSimRingNumber());

				ForceDefineMobileNumber = dm
						.getForceDefineMobileNumber();

				// A stored call-through number takes priority over the device number for the
				// prefill.
				if (!dm
						.getCallThroughMobileNumber()
						.equals("")) {

					// The stored call-through number is only shown when the number is not force-defined.
					if(ForceDefineMobileNumber != null){
						if(ForceDefineMobileNumber.equals("FALSE")){
							callThruNumInput
							.setText(
									dm
									.getCallThroughMobileNumber());
						}
					}else{
						callThruNumInput
						.setText(
								dm
								.getCallThroughMobileNumber());
					}

				} else {
					// No stored number: the field is prefilled with the device's own number after
					// CallNumberProcess.remove852.
					if (!Constants.release)Log.d("OneComm", "MSISDN is: "
							+ AppUtil.getDeviceMSISDN(this));
					String msisdn = CallNumberProcess
							.remove852(AppUtil.getDeviceMSISDN(this));
					callThruNumInput
							.setText(msisdn);
				}
				
				firstNameInput.setText(dm.getUserFirstName());
				lastNameInput.setText(dm.getUserLastName());
				
				// A force-defined number shows the predefined mobile number and cannot be edited.
				if(ForceDefineMobileNumber != null){
					if(ForceDefineMobileNumber.equals("TRUE")){
						callThruNumInput
						.setText(dm.getPredefinedMobileNumber());
						callThruNumInput.setFocusable(false);
						callThruNumInput.setBackgroundResource(R.color.color_gray);
					}else{
						callThruNumInput.setFocusable(true);
						callThruNumInput.setBackgroundResource(R.color.color_white);
					}
				}
				break;

			case 2: // office call
				stepNumberSetting.setVisibility(View.VISIBLE);
				numSetupHeader.setVisibility(View.GONE);
				callThruLayout.setVisibility(View.GONE);
				simRingLayout.setVisibility(View.GONE);
				numSetupSuccessNotify.setVisibility(View.VISIBLE);
				labelOfficeCallLayout.setVisibility(View.VISIBLE);

				// The checkbox starts checked only when the stored office-call indicator is
				// "PUSH_NOTIFICATION" in any letter case; the tag is set together with the image
				// because the Next handler reads the state from the tag, not the image.
				if (dm
						.getOfficeCallIndicator().equalsIgnoreCase(
								"PUSH_NOTIFICATION")) {
					labelOfficeCallBtn.setImageResource(R.drawable.white_checkbox_select);
					labelOfficeCallBtn.setTag(R.drawable.white_checkbox_select);
				}else{
					labelOfficeCallBtn.setImageResource(R.drawable.white_checkbox);
					labelOfficeCallBtn.setTag(R.drawable.white_checkbox);
				}
				break;

			case 3: // voicemail / phone system, part 1
				stepVmPhoneSys.setVisibility(View.VISIBLE);
				vmPhoneSysPart1.setVisibility(View.VISIBLE);
				vmPhoneSysPart2.setVisibility(View.GONE);
				break;
			case 4: // voicemail / phone system, part 2
				stepVmPhoneSys.setVisibility(View.VISIBLE);
				vmPhoneSysPart1.setVisibility(View.GONE);
				vmPhoneSysPart2.setVisibility(View.VISIBLE);
				// Part 2 shows the SIP number as the number the phone system should forward to.
				vmPhoneSysPart2ForwardNum.setText(dm.getSipNumber());
				// Setting a listener replaces any one left from an earlier visit. Checking the box
				// raises the warning dialog, whose Back button unchecks it again, and Next on this
				// page advances only while the box is checked.
				vmPhoneSysPart2WarningCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									showDialog(VM_PHONE_SYS_WARNING_ALERT);
								}
							}
						});
				break;
			case 5: // mobile forward, part 1
				stepMobileForward.setVisibility(View.VISIBLE);
				mobileForwardPart1.setVisibility(View.VISIBLE);
				mobileForwardPart2.setVisibility(View.GONE);
				break;
			case 6: // mobile forward, part 2
				stepMobileForward.setVisibility(View.VISIBLE);
				mobileForwardPart1.setVisibility(View.GONE);
				mobileForwardPart2.setVisibility(View.VISIBLE);
				// Part 2 shows the stored call-through number as the forward target.
				mobileForwardPart2ForwardNum.setText(dm.getCallThroughMobileNumber());
				// Same warning pattern as page 4, but Next on page 6 starts the alias task whether
				// or not this box is checked.
				mobileForwardPart2WarningCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									showDialog(MOBILE_FORWARD_WARNING_ALERT);
								}
							}
						});
				break;
			case 7: // IDAP call forward
				stepIdapCallForward.setVisibility(View.VISIBLE);
				idapCallForwardPart1.setVisibility(View.VISIBLE);
				// The intro string is formatted with the SIP number for both of its placeholders.
				idapCallForwardDetails1
						.setText(String
								.format(
										getString(R.string.setup_idap_call_forward_option_intro3),
										dm.getSipNumber(), dm.getSipNumber()));
				// Only an exact "TRUE" from dm checks the toggle; every other value leaves it
				// unchecked.
				if(dm.getIdapEnableCallForward().equals("TRUE")){
					idapCallForwardPart1WarningToggleBtn.setChecked(true);
				}else{
					idapCallForwardPart1WarningToggleBtn.setChecked(false);
				}
				break;
			case 8: // OneComm portal password
				stepOneCommPortalPwd.setVisibility(View.VISIBLE);
				break;


			case 9: // voicemail language
				stepVoicemailLanguage.setVisibility(View.VISIBLE);

				if (!Constants.release)Log.d("OneComm", "voicemailLanguageRbtnGroup: "
						+ dm
								.getUserRequestLanguage());

				// The stored language is compared with the three option labels from the resources;
				// an unknown or empty value selects option 1.
				if (dm
						.getUserRequestLanguage().equals(
								getString(R.string.setup_vm_lang_option1))) {
					voicemailLanguageRbtnGroup
							.check(R.id.setup_vm_lang_option1_rbtn);
				} else if (dm
						.getUserRequestLanguage().equals(
								getString(R.string.setup_vm_lang_option2))) {
					voicemailLanguageRbtnGroup
							.check(R.id.setup_vm_lang_option2_rbtn);
				} else if (dm
						.getUserRequestLanguage().equals(
								getString(R.string.setup_vm_lang_option3))) {
					voicemailLanguageRbtnGroup
							.check(R.id.setup_vm_lang_option3_rbtn);
				} else {
					voicemailLanguageRbtnGroup
							.check(R.id.setup_vm_lang_option1_rbtn);
				}
				break;

			case 10: // NGN3 call forward
				stepNgn3CallForward.setVisibility(View.VISIBLE);
				// Unlike page 7 this check ignores letter case. The label is set by hand because
				// setTextOn and setTextOff, called afterwards, only store the texts for later
				// toggles and do not change the text already shown.
				if(dm.getIdapEnableCallForward().equalsIgnoreCase("TRUE")){
					ngn3CallForwardPart1WarningToggleBtn.setChecked(true);
					ngn3CallForwardPart1WarningToggleBtn.setText(getString(R.string.common_on));
				}else{
					ngn3CallForwardPart1WarningToggleBtn.setChecked(false);
					ngn3CallForwardPart1WarningToggleBtn.setText(getString(R.string.common_off));
				}
				ngn3CallForwardPart1WarningToggleBtn.setTextOff(getString(R.string.common_off));
				ngn3CallForwardPart1WarningToggleBtn.setTextOn(getString(R.string.common_on));
				break;

			// Doctor number page: fills the direct number, PABX model and phonebook URL fields
			// from dm and wires the keyboard flow from the direct number to the spinner and then
			// on to the PABX number field.
			case 11: // doctor number
				InDoctorSetUp = true;
				doctorNumberScrollview.setVisibility(View.VISIBLE);
				directNumberEdittext.setVisibility(View.VISIBLE);
				phoneSystemModelSpinner.setVisibility(View.VISIBLE);
				phoneSystemNumberEdittext.setVisibility(View.VISIBLE);
				phonebookUrlEdittext.setVisibility(View.VISIBLE);

				// The adapter shows the display array while spinner_values holds the stored
				// values, so both arrays must list the models in the same order for positions from
				// indexOf to line up.
				phoneSystemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.pabx_model_spinner));
				phoneSystemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				phoneSystemModelSpinner.setAdapter(phoneSystemAdapter);

				// Each field is only filled when dm has a non-empty value, so otherwise the field
				// keeps whatever text the layout gives it.
				if(!dm.getFixedNumber().equalsIgnoreCase("")){
					directNumberEdittext.setText(dm.getFixedNumber());
				}	

                // Without a stored PABX mode the spinner defaults to position 10.
				if ( !dm.getDoctorPabxMode().equalsIgnoreCase("")) {
				    String modeValue = dm.getDoctorPabxMode();
                    // indexOf returns the position of the first equal string, e.g. a stored value
                    // found at index 3 selects the fourth spinner entry.
                    int modePosition = spinner_values.indexOf(modeValue);
                    phoneSystemModelSpinner.setSelection(modePosition);
                }
                else phoneSystemModelSpinner.setSelection(10);

				if (!dm.getDoctorPabxPrimeNum().equalsIgnoreCase("")) {
					phoneSystemNumberEdittext.setText(dm.getDoctorPabxPrimeNum());
				}

				if (!dm.getDoctorPhoneBookUrl().equalsIgnoreCase("")) {
					phonebookUrlEdittext.setText(dm.getDoctorPhoneBookUrl());
				}

				// The IME Next action hides the keyboard, moves focus to the spinner and opens its
				// list; the listener returns true for every action, so no editor action reaches
				// the default handling.
				directNumberEdittext.setOnEditorActionListener( new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int keyID, KeyEvent arg2) {
						if(keyID == EditorInfo.IME_ACTION_NEXT){
							AbstractSetupActivity.this.hideKeyboard();
							v.clearFocus();
							phoneSystemModelSpinner.requestFocus();
							phoneSystemModelSpinner.performClick();
						}
						return true;
					}
				});

				// Each position 0 to 10 writes a fixed model string under "doctorcallmode" and
				// commits it synchronously before logging the stored value; positions beyond 10
				// write nothing.
				phoneSystemModelSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					 @Override
					 public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {

						 // The first selection comes from setting up the spinner, not from the user.
						 spinnerCount++;
						 // From the second selection on, focus jumps to the PABX number field and
						 // the keyboard is requested for it.
						 if (spinnerCount > 1) {
							 phoneSystemNumberEdittext.requestFocus();
							 phoneSystemNumberEdittext.performClick();
							 showKeyboard(phoneSystemNumberEdittext);
						 }

						 switch (position) {
							 case 0:
								 if (!Constants.release) Log.d("OneComm", "InDoctorMode value    "+ String.valueOf(InDoctorSetUp));
								 editor.putString("doctorcallmode", "Alcatel");
								 editor.commit();
                                 if (!Constants.release) Log.d("OneComm", "doctor phone mode1:" + sp.getString("doctorcallmode", null));
                                 break;

							 case 1:
								 editor.putString("doctorcallmode", "Alcatel - ref EH");
								 editor.commit();
								 if (!Constants.release) Log.d("OneComm", "doctor phone mode2:" + sp.getString("doctorcallmode", null));
                                 break;

							 case 2:
								 editor.putString("doctorcallmode", "Alcatel - ref SH");
								 editor.commit();
								 if (!Constants.release) Log.d("OneComm", "doctor phone mode3:" + sp.getString("doctorcallmode", null));
                                 break;

							 case 3:
								 editor.putString("doctorcallmode", "Alcatel - ref TWAH");
								 editor.commit();
								 if (!Constants.release) Log.d("OneComm", "doctor phone mode4:" + sp.getString("doctorcallmode", null));
                                 break;
                            case 4:
                            	editor.putString("doctorcallmode", "Alcatel - ref BBH");
								editor.commit();
								if (!Constants.release) Log.d("OneComm", "doctor phone mode4:"  + sp.getString("doctorcallmode", null));
								break;
							case 5:
								editor.putString("doctorcallmode", "Alcatel - ref POH");
								editor.commit();
								if (!Constants.release) Log.d("OneComm", "doctor phone mode5:"  + sp.getString("doctorcallmode", null));
								break;
							case 6:
								editor.putString("doctorcallmode", "Alcatel - ref CCH");
								editor.commit();
								if (!Constants.release) Log.d("OneComm", "doctor phone mode6:"  + sp.getString("doctorcallmode", null));
								break;
							case 7:
								editor.putString("doctorcallmode", "Alcatel - ref GH");
								editor.commit();
								if (!Constants.release) Log.d("OneComm", "doctor phone mode7:"  + sp.getString("doctorcallmode", null));
								break;
							case 8:
								editor.putString("doctorcallmode", "Alcatel - ref FYKH");
								editor.commit();
								if (!Constants.release) Log.d("OneComm", "doctor phone mode8:"  + sp.getString("doctorcallmode", null));
								break;
							case 9:
								editor.putString("doctorcallmode", "Alcatel - ref QMH");
								editor.commit();
								if (!Constants.release) Log.d("OneComm", "doctor phone mode9:"  + sp.getString("doctorcallmode", null));
								break;
							case 10:
								editor.putString("doctorcallmode", "Alcatel - ref KWH");
								editor.commit();
								if (!Constants.release) Log.d("OneComm", "doctor phone mode10:"  + sp.getString("doctorcallmode", null));
								break;
						 default:
							 break;
					 }
				 }
				 @Override
				 public void onNothingSelected(AdapterView<?> parent) {
					 // Writes the same value onItemSelected would for whatever position the
					 // spinner still reports.
					 switch (parent.getSelectedItemPosition()) {
						 case 0:
							 editor.putString("doctorcallmode", "Alcatel");
							 editor.commit();
							 break;

						 case 1:
							 editor.putString("doctorcallmode", "Alcatel - ref EH");
							 editor.commit();
							 break;

						 case 2:
							 editor.putString("doctorcallmode", "Alcatel - ref SH");
							 editor.commit();
							 break;

						 case 3:
							 editor.putString("doctorcallmode", "Alcatel - ref TWAH");
							 editor.commit();
							 break;
                        case 4:
                        	editor.putString("doctorcallmode", "Alcatel - ref BBH");
							editor.commit();
							break;
						case 5:
							editor.putString("doctorcallmode", "Alcatel - ref POH");
							editor.commit();
							break;
						case 6:
							editor.putString("doctorcallmode", "Alcatel - ref CCH");
							editor.commit();
							break;
						case 7:
							editor.putString("doctorcallmode", "Alcatel - ref GH");
							editor.commit();
							break;
						case 8:
							editor.putString("doctorcallmode", "Alcatel - ref FYKH");
							editor.commit();
							break;
						case 9:
							editor.putString("doctorcallmode", "Alcatel - ref QMH");
							editor.commit();
							break;
						case 10:
							editor.putString("doctorcallmode", "Alcatel - ref KWH");
							editor.commit();
							break;
					 default:
						 break;
				 }
			 }
		 });
		 break;
			}
		} else {
			
			if (!Constants.release)Log.d("OneComm", "naviBack shown? " + naviBack.isShown());
			
			// A hidden Back button marks first-time setup, so leaving the wizard at that point
			// sets the flag for returning to the keypad before finishing.
			if(!naviBack.isShown()){
				if (!Constants.release)Log.d("OneComm", "Go back to Keypad");
				goBackFromSetupToKeypad = true;
			}
			finish();
		}
	}

    /**
     * Joins the step word, the 1-based position, the of word and the page count with spaces: index
     * 1 with three pages gives the step word, 2, the of word and 3.
     */
    private String formatPageText(int page) {
        String text = getString(R.string.setup_text_step) + " " + (page + 1) + " " + getString(R.string.setup_text_of) + " " + availablePage.size();
        return text;
    }

    /**
     *  runUSSDCallForward
     *  @param callFwdNumber number to forward calls to
     *  Run USSD Call Forward (Phone App)
     */
    private void runUSSDCallForward(final String callFwdNumber) {
        // Sends three ACTION_CALL requests, each a different dial string built from callFwdNumber
        // and Constants.ussdHash, on a separate thread so the two 3-second pauses between them do
        // not block the UI thread; an interrupted pause is logged and the next request is sent at
        // once.
        Thread dialThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String intentData = "tel:**67*" + callFwdNumber + Constants.ussdHash;
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(intentData));
                startActivity(intent);

                try {
                    Thread.sleep(3000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                intentData = "tel:**61*" + callFwdNumber + Constants.ussdHash;
                intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(intentData));
                startActivity(intent);

                try {
                    Thread.sleep(3000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                intentData = "tel:**62*" + callFwdNumber + Constants.ussdHash;
                intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(intentData));
                startActivity(intent);
            }
        });

        dialThread.start();
    }

    /**
     * Attaches the footer and office-call click listeners. It is called from the setup task's
     * success path, so availablePage is built when a click arrives. Next reads the page id at
     * currentStep and either advances at once or starts a task or callback chain that does
     * currentStep++ and displayPage(currentStep) only on success.
     */
    protected void setupButtonListener() {
        naviNext.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The switch is on the page id, not the position: with availablePage [8, 1, 2],
                // currentStep 1 runs case 1.
                switch (availablePage.get(currentStep)) {
                    case 1:
                        if(!Constants.release)
                            Log.d("OneComm","currentPage: case 1");

                        // Clears errors left from an earlier attempt so only the current failures
                        // are marked.
                        callThruNumInput.setError(null);
                        firstNameInput.setError(null);
                        lastNameInput.setError(null);

                        final String finalCallThruNum = callThruNumInput.getText().toString().trim();
                        // Rejects an empty value, anything not exactly 8 characters, or a value
                        // checkDestinationIsNumber refuses; e.g. "1234567" fails on length before
                        // the number check is reached.
                        if (    finalCallThruNum.equals("")  ||  finalCallThruNum.length() != 8 ||
                                CallNumberProcess.checkDestinationIsNumber(finalCallThruNum) != true) {

                            callThruNumInput.requestFocus();
                            callThruNumInput.setError(getString(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt));

                        } else {
                            final String finalSimRingNum = simRingNumInput.getText().toString().trim();
                            final String firstName = firstNameInput.getText().toString().trim();
                            final String lastName = lastNameInput.getText().toString().trim();

                            if (!Constants.release)
                                Log.d("OneComm", "Name: " + firstName + " " + lastName);

                            // The placeholder texts count as empty, and the first name is checked
                            // before the last name so only one error shows at a time.
                            if (firstName.equals("") || firstName.equals("First Name")) {
                                firstNameInput.requestFocus();
                                firstNameInput.setError(getString(R.string.setup_number_setting_firstname));

                            } else if (lastName.equals("") || lastName.equals("Last Name")) {
                                lastNameInput.requestFocus();
                                lastNameInput.setError(getString(R.string.setup_number_setting_lastname));

                            } else {
                                // Logs a "setupActivity" analytics event with app, device and
                                // account fields before the number is submitted; basicMode is
                                // "true" only when the selected call method is
                                // "CALL_METHOD_BASIC".
                                FirebaseAnalytics mFirebaseAnalytics;
                                mFirebaseAnalytics = FirebaseAnalytics.getInstance(AbstractSetupActivity.this);
                                Bundle bundle = new Bundle();
                                bundle.putString("version", AppUtil.getAppVersion(AbstractSetupActivity.this));
                                bundle.putString("deviceName", AppUtil.getModel());
                                bundle.putString("serviceName", Constants.API_SERVICENAME);
                                bundle.putString("PID", dm.getPID());
                                bundle.putString("softPhone", dm.getSoftphone());
                                bundle.putString("os", AppUtil.getDeviceOS());
                                bundle.putString("featureGroup", dm.getFeatureGroup());
                                bundle.putString("bizCategory", dm.getBizCategory());
                                if(dm.getCallMethodSelected().equals("CALL_METHOD_BASIC")){
                                    bundle.putString("basicMode","true");
                                }else{
                                    bundle.putString("basicMode","false");
                                }
                                mFirebaseAnalytics.logEvent("setupActivity", bundle);

                                // MetaSwitch Part
                                if (dm.getPlatform().equals("metaswitch")) {
                                    // On the "metaswitch" platform the progress dialog is shown
                                    // here and dismissed by the callback chain; the other platform
                                    // hands the call-through number, SIM ring number, first and
                                    // last name, in that order, to
                                    // SetBroadWorksMobileNumberAsyncTask, whose doInBackground
                                    // reads them as params[0] to params[3].
                                    showCallThroughDialog();

                                    // Without a stored number, the feature group and business
                                    // category are set first and the number is only sent after
                                    // both calls succeed.
                                    if (dm.getCallThroughMobileNumber().equals("")) {
                                        // retrieve feature_group & bizcategory
                                        setMsFeatureGroupOrBizCategory(new ApiResultCallback() {
                                            @Override
                                            public void onSuccessResult(int httpCode, String response) {
                                                metaSwitchSetMobileNumber(finalCallThruNum, finalSimRingNum);
                                            }

                                            @Override
                                            public void onFailResult(int errorCode, String message) {
                                                dismissCallThroughDialog();
                                                showAlertDialog("Set Feature Group fail.", 8, errorCode);
                                            }
                                        });
                                    } else {
                                        metaSwitchSetMobileNumber(finalCallThruNum, finalSimRingNum);
                                    }

                                }
                                // BroadWorks Part
                                else {
                                    // Update BW Mobile / SimRing
                                    new SetBroadWorksMobileNumberAsyncTask().execute(finalCallThruNum, finalSimRingNum, firstName, lastName);
                                }
                            }
                        }
                        break;

                    case 2:
                        //push notification part
                        if (Integer.parseInt(labelOfficeCallBtn.getTag().toString()) == R.drawable.white_checkbox_select) {
                            // The indicator is saved to dm before the branch because
                            // pushNotificationRegOrUnRegisterAsyncTask reads it back to choose
                            // between registering and unregistering.
                            dm.setOfficeCallIndicator("PUSH_NOTIFICATION");
                        } else {
                            dm.setOfficeCallIndicator("OFFICE_CALL_INDICATOR_OFF");
                        }

                        String platform = dm.getPlatform();
                        // With Constants.debugMultiDevicesLabel off the page just advances; with
                        // it on, "metaswitch" advances at once and any other platform advances
                        // only after the push task returns 6001.
                        if (Constants.debugMultiDevicesLabel) {
                            if (platform.equals("metaswitch")) {
                                needSwitchToSetup = false;
                                currentStep++;
                                displayPage(currentStep);
                            } else {
                                new pushNotificationRegOrUnRegisterAsyncTask().execute();
                            }
                        }
                        else {
                            currentStep++;
                            displayPage(currentStep);
                        }
                        break;

                    case 3:
                        // Pages 3 and 5 are information only and always advance.
                        currentStep++;
                        displayPage(currentStep);
                        break;

                    case 4:
                        // There is no else branch: with the warning unchecked the press does
                        // nothing.
                        if(vmPhoneSysPart2WarningCheckBox.isChecked())
                        {
                            currentStep++;
                            displayPage(currentStep);
                        }
                        break;

                    case 5:
                        currentStep++;
                        displayPage(currentStep);
                        break;

                    case 6:
                        // The alias added is dm's stored call-through number, not anything typed
                        // on this page.
                        new UserAddAliasListAsyncTask().execute(dm.getCallThroughMobileNumber());
                        break;

                    case 7:
                        // The task reads this value back from dm, so it must be written before
                        // execute is called.
                        if (idapCallForwardPart1WarningToggleBtn.isChecked()){
                            dm.setIdapEnableCallForward("active");
                        }
                        else{
                            dm.setIdapEnableCallForward("disactive");
                        }
                        new UserModifyVoiceManagementAsyncTask().execute();
                        break;

                    case 8:
                        // For "metaswitch" the page is just redrawn without advancing.
                        if(dm.getPlatform().equals("metaswitch")) {
                            displayPage(currentStep);
                        } else {
                            String onecommPassword = oneCommPortalPwdInput.getText().toString().trim();
                            new SetOneCommPortalPasswordAsyncTask().execute(onecommPassword);
                        }
                        break;

                    case 9:
                        int selectedRadioId = voicemailLanguageRbtnGroup.getCheckedRadioButtonId();
                        String selectedLanguage = "";
                        // Maps the checked radio id to the language name sent to the platform.
                        if (selectedRadioId == R.id.setup_vm_lang_option1_rbtn) {
                            selectedLanguage = "English";

                        }
                        else if (selectedRadioId == R.id.setup_vm_lang_option2_rbtn) {
                            selectedLanguage = "Cantonese";

                        }
                        else if (selectedRadioId == R.id.setup_vm_lang_option3_rbtn) {
                            selectedLanguage = "Putonghua";

                        }
                        else {
                            // No radio is checked: warn and leave the switch without starting the
                            // task.
                            showDialog(SETUP_NO_VALID_SELECTION);
                            break;
                        }

                        if (!Constants.release) {
                            Log.d("OneComm", "selectedLanguage " + selectedLanguage);
                        }

                        new ModifyUserLanguageRequestAsyncTask().execute(selectedLanguage);
                        break;

                    case 10:
                        // Same rule as page 7: the toggle state is written to dm before the task
                        // reads it.
                        if (ngn3CallForwardPart1WarningToggleBtn.isChecked()) {
                            dm.setIdapEnableCallForward("active");

                        } else {
                            dm.setIdapEnableCallForward("disactive");
                        }

                        new UserModifyVoiceManagementAsyncTask().execute();
                        break;

                    default:
                        break;
                }
            }
        });

        naviBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // On the first page this makes currentStep -1, and displayPage then finishes the
                // activity.
                currentStep--;
                displayPage(currentStep);
            }
        });

        naviLogout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                performLogout();
            }
        });

        labelOfficeCallBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Toggles the image and the tag together so the tag keeps matching what is drawn.
                if (Integer.parseInt(labelOfficeCallBtn.getTag().toString()) == R.drawable.white_checkbox_select) {
                    labelOfficeCallBtn.setImageResource(R.drawable.white_checkbox);
                    labelOfficeCallBtn.setTag(R.drawable.white_checkbox);

                } else {
                    labelOfficeCallBtn.setImageResource(R.drawable.white_checkbox_select);
                    labelOfficeCallBtn.setTag(R.drawable.white_checkbox_select);
                }
            }
        });
    }

    /**
     * Shows the shared non-cancelable progress dialog unless one is already showing, so repeated
     * calls never stack dialogs; the user has to wait for the matching dismiss.
     */
    protected void showCallThroughDialog() {
        if (mCallThroughDialog == null || (mCallThroughDialog != null && !mCallThroughDialog.isShowing())) {
            mCallThroughDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
            mCallThroughDialog.setProgressStyle(3);
            mCallThroughDialog.setTitle(getString(R.string.setup_title));
            mCallThroughDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
            mCallThroughDialog.setCancelable(false);
            mCallThroughDialog.show();
        }
    }

    /**
     * Dismisses and forgets the shared dialog; does nothing when none is showing.
     */
    protected void dismissCallThroughDialog() {
        if (mCallThroughDialog != null && mCallThroughDialog.isShowing()) {
            mCallThroughDialog.dismiss();
            mCallThroughDialog = null;
        }
    }

    /**
     * Removes the gateway entry for the stored line port. The get request must run first because
     * it refreshes dm's line port. Returns false when the get fails, true without deleting when
     * the port is empty, and otherwise true only if the delete returns "0".
     */
    public boolean callAPIDelFMIGateWay(DataManipulate dm){
        String getResult = callAPIgetFMIGatewayRequest(dm);
        String delResult = null;

        if("0".equals(getResult)){
            if(!dm.getFmiLinePort().equals("")){
                delResult = callAPIdelFMIGatewayRequest(dm, dm.getFmiLinePort());
            }else{
                if(!Constants.release)
                    Log.d("OneComm","callAPIDelFMIGateWay, linePort number is empty, no need to delete number.");
                return true;
            }

        }else{
            return false;
        }

        if ("0".equals(delResult)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the gateway entry with callThroughNewNum: refreshes the line port, deletes the old
     * port when there is one (an absent port counts as a "0" delete), then adds the new number.
     * Returns true only when all three codes are "0"; the delete and add are still sent after a
     * failed get, but the result is then false.
     */
    public boolean callAPIFMIGateWay(String callThroughNewNum){
        String getResult = callAPIgetFMIGatewayRequest(dm);
        String delResult = null;
        String addResult = null;

        if(dm.getFmiLinePort() != null && !"".equals(dm.getFmiLinePort())){
            delResult = callAPIdelFMIGatewayRequest(dm, dm.getFmiLinePort());
            addResult = callAPIaddFMIGatewayRequest(dm, callThroughNewNum);
        }else {
            delResult = "0";
            addResult = callAPIaddFMIGatewayRequest(dm, callThroughNewNum);
        }

        if(getResult == null || delResult == null || addResult == null){
            if(!Constants.release)
                Log.d("OneComm","FMIGateway result code is null");
            return false;
        }

        if ("0".equals(getResult) && "0".equals(delResult) && "0".equals(addResult)) {
            if(!Constants.release)
                Log.d("OneComm","FMIGateway success");

            return true;

        } else {
            if(!Constants.release)
                Log.d("OneComm","FMIGateway result code is not 0");

            return false;
        }
    }

    /**
     * Same shared dialog as showCallThroughDialog, shown around the setup task.
     */
    private void showRetrieveLineTypeDialog() {
        if (mCallThroughDialog == null || (mCallThroughDialog != null && !mCallThroughDialog.isShowing())) {
            mCallThroughDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
            mCallThroughDialog.setProgressStyle(3);
            mCallThroughDialog.setTitle(getString(R.string.setup_title));
            mCallThroughDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
            mCallThroughDialog.setCancelable(false);
            mCallThroughDialog.show();
        }
    }

    private void dismissRetrieveLineTypeDialog() {
        if (mCallThroughDialog != null && mCallThroughDialog.isShowing()) {
            mCallThroughDialog.dismiss();
            mCallThroughDialog = null;
        }
    }

    /**
     * Sets needForceLogout and closes the wizard without starting another screen.
     */
    protected void performLogout() {
        needForceLogout = true;

        finish();
    }

    /**
     * Re-runs the whole account, profile and line-type load; used by the Retry buttons of the
     * 7001, 7013 and 7014 dialogs.
     */
    private void performRetrySetupSubService() {
        new SetupSubscribedServiceAsyncTask().execute();
    }

    /**
     * Reads the user's SimultaneousRingPersonal setting, then writes it back with
     * simRingNumberToBeModified. Both requests block, so it is run from doInBackground. Returns
     * FALSE for a missing response, an unreadable body or a failed PUT, E401 for a 401 on either
     * request, and TRUE otherwise.
     */
    public AbstractConstants.XSPStatusEnum modifySimRingNumber(String simRingNumberToBeModified) {

        HttpResponse httpResponse = null;

        String encodedAuthXSP = dm.getEncodedAuthXSP();
        // The service path uses the XSI user name from dm and is shared by the GET and the PUT
        // below.
        String simultaneousRingPersonalUrl = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";

        HttpXSPUtil httpXSPUtil=new HttpXSPUtil("https://api.voice.example", simultaneousRingPersonalUrl, encodedAuthXSP);
        httpResponse = httpXSPUtil.runGetResponse(this.getApplicationContext());

        if (httpResponse != null) {
            String resultXml = null;
            if (httpResponse.getStatusLine().getStatusCode()==200) {
                if (!Constants.release)
                    Log.d("OneComm", "Call OK, with 200 responseCode, " + httpResponse.getStatusLine().getReasonPhrase());

                InputStream stream = null;
                try{
                    stream = httpResponse.getEntity().getContent();

                    if (!Constants.release)
                        Log.d("OneComm", "modifySimRingNumber - httpGetResult is not NULL");

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // do not expand entity references from the server response
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(stream);
                    document.getDocumentElement().normalize();

                    // Takes the text of the first "active" element; a body without one throws and
                    // the catch returns FALSE.
                    resultXml = document.getElementsByTagName("active").item(0).getTextContent();

                    if (!Constants.release)
                        Log.d("OneComm", "XML active: " + resultXml);
                }catch (Exception e){
                    if (!Constants.release)
                        Log.d("OneComm", "modifySimRingNumber - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());

                    return AbstractConstants.XSPStatusEnum.FALSE;
                }finally {
                    try {
                        if (stream != null)
                            stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return AbstractConstants.XSPStatusEnum.FALSE;
                    }
                }

                //next PUT  (modify SimultaneousRingPersonal setting)
                String simRingXmlContent=null;
                // Lower-cased before it goes into the XML built for the PUT.
                String answerConfirmationRequired = dm.getAnswerConfirmationRequired().toLowerCase();
                // An already active setting stays active. Otherwise it is turned on only on
                // first-time setup, judged by an empty stored number or a hidden Back button, and
                // left off in later visits.
                if(resultXml.equalsIgnoreCase("TRUE")){
                    simRingXmlContent = CallMgntPresenceMgntActivity.setupHttpSimRingXML(true, simRingNumberToBeModified, answerConfirmationRequired, dm);
                }else{
                    if(dm.getCallThroughMobileNumber().equals("") || (!naviBack.isShown())){
                        // when call through number is empty or navi back is hidden, this is the first time setup page
                        simRingXmlContent = CallMgntPresenceMgntActivity.setupHttpSimRingXML(true, simRingNumberToBeModified, answerConfirmationRequired, dm);
                    }
                    else{
                        // when navi back is shown, it is not the first time setup page
                        simRingXmlContent = CallMgntPresenceMgntActivity.setupHttpSimRingXML(false, simRingNumberToBeModified, answerConfirmationRequired, dm);
                    }
                }

                if (!Constants.release)
                    Log.d("OneComm", "modifySimRingNumber - xml= " + simRingXmlContent);

                int modifySimRingResult=new HttpXSPUtil("https://api.voice.example", simultaneousRingPersonalUrl, encodedAuthXSP, simRingXmlContent).runPut(this);

                // runPut codes: 1104 maps to FALSE and 1105 to E401; every other code is taken as
                // TRUE.
                if (modifySimRingResult==1104) {
                    return AbstractConstants.XSPStatusEnum.FALSE;

                }else if(modifySimRingResult==1105){
                    return AbstractConstants.XSPStatusEnum.E401;

               }else{
                    return AbstractConstants.XSPStatusEnum.TRUE;
                }

            } else if(httpResponse.getStatusLine().getStatusCode() == 401){
                if (!Constants.release) {
                    Log.d("OneComm", "Call Fail, with code " + httpResponse.getStatusLine().getStatusCode() + " Reason: " + httpResponse.getStatusLine().getReasonPhrase() + " Entity: " + httpResponse.getEntity()); // Just log it for debug purpose
                }
                return AbstractConstants.XSPStatusEnum.E401;

            }else {
                if (!Constants.release) {
                    Log.d("OneComm", "Call Fail, with code " + httpResponse.getStatusLine().getStatusCode() + " Reason: " + httpResponse.getStatusLine().getReasonPhrase() + " Entity: " + httpResponse.getEntity()); // Just log it for debug purpose
                }
                return AbstractConstants.XSPStatusEnum.FALSE;
            }
        } else {
            if (!Constants.release) {
                Log.d("OneComm", "modifySimRingNumber - HttpResponse is  NULL");
            }
            return AbstractConstants.XSPStatusEnum.FALSE;
        }
    }


    /**
     * Switches the line to "Reach me Anywhere" mode, step by step; stops at the first failing step.
     *
     * @param simRingNumber carry by BWA criteria
     */
    private AbstractConstants.XSPStatusEnum runAnywhereMode(String simRingNumber){
        /***************************
         * 1. Enable BWA sim ring (only for recording or BWA users)
         ***************************/
        if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
            // Steps 1 and 2 use the broadworksAnywhere calls only for recording or Anywhere users.
            // A FALSE records the step number in callForwardAsyncFailAtAPIIndex before returning;
            // E401 from steps 1 and 2 returns without recording an index.
            if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere - 1.Enable Broadworks Anywhere");

            AbstractConstants.XSPStatusEnum xspStatus = HttpXSPUtil.broadworksAnywhereToggleSimRing(this, true, simRingNumber);

            if(xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
                callForwardAsyncFailAtAPIIndex = 1;
                return AbstractConstants.XSPStatusEnum.FALSE;
            }
            else if(xspStatus.equals(AbstractConstants.XSPStatusEnum.E401)) return AbstractConstants.XSPStatusEnum.E401;
        }

        /***************************
         * 2. DEL VIP LIST, or switch off the SIM ring white list
         ***************************/
        if(dm.getRecording().equals("TRUE") || dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")){
            if (!Constants.release)
                Log.d("OneComm", "PresMgnt - Reach me Anywhere - 2.Modify VIP List with Criteria is Any");

            // The VIP list is deleted first and then rewritten; only a FALSE from the rewrite
            // stops the mode switch.
            AbstractConstants.XSPStatusEnum xspStatus = HttpXSPUtil.broadworksAnywhereDeleteVIPList(this, simRingNumber);

            if(xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
                callForwardAsyncFailAtAPIIndex = 2;
                return AbstractConstants.XSPStatusEnum.FALSE;
            }
            else if(xspStatus.equals(AbstractConstants.XSPStatusEnum.E401)) return AbstractConstants.XSPStatusEnum.E401;

            if(HttpXSPUtil.broadworksAnywhereModifyVIPList(this, simRingNumber, false, null)
                    .equals(AbstractConstants.XSPStatusEnum.FALSE)){
                callForwardAsyncFailAtAPIIndex = 2;
                return AbstractConstants.XSPStatusEnum.FALSE;
            }
        }
        else{
            // Other users switch off the SIM ring white list instead of touching the VIP list.
            if (!Constants.release)
                Log.d("OneComm", "Setup - Reach me Anywhere - 2.Switch OFF SIM Ring WhiteList");

            if(!CallMgntPresenceMgntActivity.callAPISimRingPersonalModifyCriteria(false, dm)) {
                callForwardAsyncFailAtAPIIndex = 2;
                return AbstractConstants.XSPStatusEnum.FALSE;
            }
        }

        /*************************************
         3. callFwd CFA disactive
         *************************************/
        if (!Constants.release)
            Log.d("OneComm", "Setup - Reach me Anywhere - 3.callFwd CFA disactive");

        // Step 3 turns off the "CFA" forwarding for everyone before the voice messaging settings
        // change.
        if(!CallMgntPresenceMgntActivity.callAPICallFwd("CFA", "",
                "disactive", dm)){
            callForwardAsyncFailAtAPIIndex = 3;
            return AbstractConstants.XSPStatusEnum.FALSE;
        }


        /**************************************
         4. Set VMS CFBCFNA - ON only for IDAP or vacant lines with call forward enabled
         **************************************/
        dm.getLineFeature();

        // CFBCFNA is turned ON only for an IDAP user or a VACANT line whose IdapEnableCallForward
        // is exactly "TRUE"; e.g. an IDAP user with "FALSE" gets "OFF", and every other line gets
        // "OFF".
        String voiceMessagingState = "";
        if (dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT")) {
            if (dm.getIdapEnableCallForward().equals("TRUE")) {
                voiceMessagingState = "ON";
            } else {
                voiceMessagingState = "OFF";
            }
        }
        else{
            voiceMessagingState = "OFF";
        }

        if (!Constants.release)
            Log.d("OneComm", "PresMgnt - Reach me Anywhere - 4.User Voice Messaging Setting CFBCFNA " + voiceMessagingState);

        // Steps 4 and 5 both record index 5 when they fail.
        if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("CFBCFNA", voiceMessagingState, dm)){
            callForwardAsyncFailAtAPIIndex = 5;
            return AbstractConstants.XSPStatusEnum.FALSE;
        }

        if (!Constants.release)
            Log.d("OneComm", "PresMgnt - Reach me Anywhere - 5.User Voice Messaging Setting VM OFF");

        if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("VM", "OFF", dm)){
            callForwardAsyncFailAtAPIIndex = 5;
            return AbstractConstants.XSPStatusEnum.FALSE;
        }


        /**************************************
         * 6. SCA OFF (softphone users only)
         **************************************/
        if(dm.getSoftphone().equals("TRUE")){
            if (!Constants.release)
                Log.d("OneComm", "PresMgnt - Reach me Anywhere - 6.SCA OFF (ONLY for Comm.Save User)");

            // Only softphone users have the shared call appearance switched off; others skip step
            // 6.
            if(!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)){
                callForwardAsyncFailAtAPIIndex = 6;
                return AbstractConstants.XSPStatusEnum.FALSE;
            }
        }


        /**************************************
         * 7. setCSBizCat to 3
         **************************************/
        if (!Constants.release)
            Log.d("OneComm", "PresMgnt - Reach me Anywhere - 7.setCSBizCat to 3");

        // Steps 7 and 8 set business category "3" and feature group "1", the same values
        // setMsFeatureGroupOrBizCategory sends on the "metaswitch" platform.
        if(!CallMgntPresenceMgntActivity.callAPISetCSBizCategory("3", dm)){
            callForwardAsyncFailAtAPIIndex = 7;
            return AbstractConstants.XSPStatusEnum.FALSE;
        }


        /**************************************
         * 8. Set Feature Group to 1
         **************************************/
        if (!Constants.release)
            Log.d("OneComm", "PresMgnt - Reach me Anywhere - 8.Set Feature Group to 1");

        if(!CallMgntPresenceMgntActivity.callAPISetFeatureGroup("1", dm)){
            callForwardAsyncFailAtAPIIndex = 8;
            return AbstractConstants.XSPStatusEnum.FALSE;
        }


        /**************************************
         * 9. Register Broadsoft Push Notification
         **************************************/
        if(Constants.debugMultiDevicesLabel) {
            if (!Constants.release)
                Log.d("OneComm", "PresMgnt - Reach me Anywhere - 9.Register Broadsoft Push Notification");

            // An empty token skips registration without failing the mode switch; a FALSE or E401
            // from the registration records index 9.
            String regId = MyInstanceIDListenerService.getToken();

            if("".equals(regId)){
                if (!Constants.release)
                    Log.d("OneComm", "PresMgnt - Reach me Anywhere - 9. regId is empty");
                // no token, nothing to register
            }
            else {
                AbstractConstants.XSPStatusEnum xspStatus = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(this, dm, regId, "1");

                if(xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
                    callForwardAsyncFailAtAPIIndex = 9;
                    return AbstractConstants.XSPStatusEnum.FALSE;
                }
                else if(xspStatus.equals(AbstractConstants.XSPStatusEnum.E401)){
                    callForwardAsyncFailAtAPIIndex = 9;
                    return AbstractConstants.XSPStatusEnum.E401;
                }
            }
        }


        // dm is updated only after every step above has succeeded, so a failure leaves the stored
        // SIM ring number and presence mode as they were.
        dm.setLastUseSimRingNumber(simRingNumber);

        dm.setSelectedPresMgntMode("MODE_EVERYWHERE");

        CallMgntPresenceMgntActivity.generatePresMgntNotification(this, CallMgntPresenceMgntActivity.NotiType.MODE_EVERYWHERE);

        return AbstractConstants.XSPStatusEnum.TRUE;
    }

    /**
     * Adds phoneNumber as an alias with dm's credentials and collapses the result: "1008" with a
     * message containing "Matched" and "1016" with one containing "devicePIN" are passed through
     * for the auth dialogs, "0" means success, and anything else, including "1008" with another
     * message or an empty code, gives null.
     */
    private String callAPIUserAddAliasList(String phoneNumber) {
        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();
        String bwn = dm.getBwUsername();
        String devicePin = dm.getDevicePin();

        if (!Constants.release)
            Log.d("OneComm", "profileID:"+pid+" userID:"+uid+" pw:***"+" bwUsername:"+bwn+" phoneNumber:"+phoneNumber+ " devicePIN:***");

        CommonXmlResult addAliasListResult = PlatformAPI.userAddAliasList(pid,uid,pwd,bwn,phoneNumber, devicePin);
        String resultCode = addAliasListResult.getResultCode();

        if (!Constants.release) Log.d("OneComm", "addAliasListResult Result Code: " + resultCode);
        if (resultCode!=null && !resultCode.equals("")) {
            if (!Constants.release) Log.d("OneComm", "userAddAliasList return " + resultCode + " message: " + addAliasListResult.getMessage());
            if(resultCode!=null && resultCode.equals("1008") && addAliasListResult.getMessage().contains("Matched")){
                if (!Constants.release) Log.d("OneComm", "auto retrieve profile fail - 1008 - Password incorrect");
                return resultCode;
            }
            else if(resultCode!=null && resultCode.equals("1016") && addAliasListResult.getMessage().contains("devicePIN")) {
                if (!Constants.release) Log.d("OneComm", "auto retrieve profile fail - 1016 - Device Pin Invalid");
                return resultCode;
            }
            else if(resultCode!=null && resultCode.equals("0")){
                return resultCode;
            }
            else{
                return null;
            }
        } else {
            if (!Constants.release) Log.i("OneComm", "userAddAliasList return null");

            return null;
        }
    }

    /**
     * Same result collapse as callAPIUserAddAliasList, for the call processing policy call;
     * activate picks "activate" or "deactivate" as the action sent.
     */
    public static String callAPIUserCallProcessingModifyPolicy(boolean activate, DataManipulate dm) {
        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();
        String bwn = dm.getBwUsername();
        String devicePin = dm.getDevicePin();
        String ucpAction = "";

        if(activate) ucpAction = "activate";
        else ucpAction = "deactivate";

        if (!Constants.release)
            Log.d("OneComm", "profileID:"+pid+" userID:"+uid+" pw:***"+" bwUsername:"+bwn+" ucpAction:"+ucpAction + " devicePIN:***");

        CommonXmlResult userCallProcessingModifyPolicyResult = PlatformAPI.userCallProcessingModifyPolicy(pid,uid,pwd,bwn,ucpAction, devicePin);
        String resultCode = userCallProcessingModifyPolicyResult.getResultCode();

        if (!Constants.release) Log.d("OneComm", "userCallProcessingModifyPolicyResult Result Code: " + resultCode);
        if (resultCode!=null && !resultCode.equals("")) {
            if (!Constants.release) Log.d("OneComm", "userCallProcessingModifyPolicyResult return " + resultCode + " message: " + userCallProcessingModifyPolicyResult.getMessage());
            if(resultCode!=null && resultCode.equals("1008") && userCallProcessingModifyPolicyResult.getMessage().contains("Matched")){
                if (!Constants.release) Log.d("OneComm", "auto retrieve profile fail - 1008 - Password incorrect");
                return resultCode;
            }
            else if(resultCode!=null && resultCode.equals("1016") && userCallProcessingModifyPolicyResult.getMessage().contains("devicePIN")) {
                if (!Constants.release) Log.d("OneComm", "auto retrieve profile fail - 1016 - Device Pin Invalid");
                return resultCode;
            }
            else if(resultCode!=null && resultCode.equals("0")){
                return resultCode;
            }
            else{
                return null;
            }
        } else {
            if (!Constants.release) Log.i("OneComm", "userAddAliasList return null");

            return null;
        }
    }

    /**
     * Sets the portal password and maps the platform result straight to dialog ids: 7012 wrong
     * password, 7011 wrong device PIN, 7019 password refused for its content, 7021 success and
     * 7020 any other code. A "1016" message is tested for "devicePIN" before "invalid bw
     * password". A missing or empty code also gives 7021.
     */
    protected int callAPISetBwPassword(String newBwPassword, DataManipulate dm){
        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();

        String devicePin = dm.getDevicePin();


        if (!Constants.release) Log.d("OneComm", "original bwpassword: ***");

        if (!Constants.release)
            Log.d("OneComm", "profileID:"+pid+" userID:"+uid+" pw:***"+" bwPassword:***" + " devicePIN:***");

        CommonXmlResult  setBwPasswordResult = PlatformAPI.setBwPassword(pid,uid,pwd, newBwPassword, devicePin);
        String resultCode = setBwPasswordResult.getResultCode();

        if (!Constants.release) Log.d("OneComm", "setBwPasswordResult Result Code: " + resultCode);
        if (resultCode!=null && !resultCode.equals("")) {
            if (!Constants.release)
                Log.d("OneComm", "setBwPasswordResult return " + resultCode + " message: " + setBwPasswordResult.getMessage());
            if (resultCode.equals("1008") && setBwPasswordResult.getMessage().contains("Matched")) {
                if (!Constants.release) Log.d("OneComm", "1008 - Password incorrect");

                return 7012; // Password incorrect
            } else if (resultCode.equals("1016") && setBwPasswordResult.getMessage().contains("devicePIN")) {
                if (!Constants.release)
                    Log.d("OneComm", "1016 - Device Pin Invalid");

                return 7011; // Device PIN incorrect
            }
            else if(resultCode.equals("1016") && setBwPasswordResult.getMessage().contains("invalid bw password")){
                if (!Constants.release)
                    Log.d("OneComm", "1016 - invalid bw password");

                return 7019; // BWPassword Complexity Violation
            }
            else if(resultCode!=null && resultCode.equals("0")){
                return 7021; // Success
            }
            else{
                return 7020;
            }
        }
        else{ // result code = null
            if (!Constants.release)
                Log.i("OneComm", "setBwPasswordResult return null, but continue with the next API to get the latest bwPassword in LDAP");

            return 7021; // Success
        }

    }

    /**
     * Encodes the string's UTF-8 bytes with Base64.DEFAULT, which wraps the output with line
     * breaks, so "ab" encodes to "YWI=" followed by a newline. If getting the bytes throws, the
     * empty array gives an empty string.
     */
    public String changeStringToBase64(String addGMs) {
        byte[] data = new byte[0];
        try {
            data = addGMs.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        return base64;

    }

    /**
     * Updates the first and last name. Returns "0" on success, "1016" when the message names
     * devicePIN, "1008" only when it contains "Matched DN" (stricter than the alias helper's
     * "Matched"), and null for everything else including a missing code.
     */
    public static String callAPIUpdateUserProfile(String fName, String lName, DataManipulate dm) {
        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();
        String devicePin = dm.getDevicePin();

        if (!Constants.release)
            Log.d("OneComm","updateUserProfileResult - profileID:"+pid+" userID:"+uid+" pw:***"+" userFName:"+fName+" userLName:"+lName+ " devicePIN:***");

        CommonXmlResult updateUserProfileResult = PlatformAPI.updateUserProfile(pid,uid,pwd,fName,lName, devicePin);
        String resultCode = updateUserProfileResult.getResultCode();
        String resultMsg = updateUserProfileResult.getMessage();


        if (!Constants.release) Log.d("OneComm", "updateUserProfileResult Result Code: " + resultCode);
        if (!Constants.release) Log.d("OneComm", "updateUserProfileResult Result Message: " + resultMsg);
        if (resultCode!=null && resultCode.equals("0")) {
            if (!Constants.release) Log.d("OneComm", "updateUserProfileResult return true with " + resultCode + " Message: " + resultMsg);
            return resultCode;
        } else {
            if (!Constants.release) Log.i("OneComm", "updateUserProfileResult return false: " + resultCode+" "+resultMsg);
            if (resultCode!=null) {
                if (resultCode.equals("1016") && resultMsg.contains("devicePIN")) {
                    return resultCode;
                } else if (resultCode.equals("1008") && resultMsg.contains("Matched DN")) {
                    return resultCode;
                }
            }
        }
        return null;
    }

    /**
     * Retrieve the current local dm.feature of line type, can specific if needed force refresh from the API
     *
     * @param dm               contains the input parameters
     * @param forceRefresh     specific in case the line type should be refreshed from API
     * @return
     *      null -> API fail, pls use last-time queried value from dm.getLineFeature()
     *      else -> line type
     */
    public static String getLineType(boolean forceRefresh, DataManipulate dm,
                                     String pid, String uid, String pwd, String newDNNumber,  String devicePin){

        // The API is used when forced or when nothing is cached yet; otherwise the cached line
        // type is returned without a network call.
        if(forceRefresh || dm.getLineFeature().equals("")){ // by calling API
            if (!Constants.release)
                Log.d("OneComm", "getLineType - By calling API (forceUpdate? "+forceRefresh+") " + "(currentLineType? "+dm.getLineFeature());

            // The DN argument is whatever the caller passes; SetupSubscribedServiceAsyncTask
            // passes dm.getBwUsername().
            String newLineFeature = callAPIQueryLineFeatureList(pid, uid, pwd, newDNNumber, devicePin);
            if(newLineFeature!=null){
                // Only the listed types replace the cached one; any other string, including the ""
                // returned when the message has no SUBCLS entry, keeps the cached value. E.g.
                // cached "IL" and a query giving "XYZ" stores and returns "IL"; cached "" and a
                // query giving "" stays "".
                if(newLineFeature.equals("IL") || newLineFeature.equals("LAG") || newLineFeature.equals("BBG") ||
                        newLineFeature.equals("BGL") || newLineFeature.equals("PRA") || newLineFeature.equals("PRAIDN") ||
                        newLineFeature.equals("VACANT")) {
                    // valid line type, kept as returned
                }
                else{
                    if (!Constants.release) Log.d("OneComm", "Line Feature Has retrieved, but Invalid LineType - " + newLineFeature);
                    //Keep last value,but api return true
                    newLineFeature = dm.getLineFeature();
                }

                if (!Constants.release) Log.d("OneComm", "Line Feature has been updated - " + newLineFeature);
                dm.setLineFeature(newLineFeature);

                return dm.getLineFeature();
            }
            else{
                return null; // API failed
            }
        }
        else{
            if (!Constants.release)
                Log.d("OneComm", "getLineType - Simply reteive in-app = " + dm.getLineFeature());

            return dm.getLineFeature();
        }
    }

    /**
     * Reads the line type from a ';'-separated message. Returns null when the result code is
     * missing, "VACANT" for code "-1" with the message exactly "DN not found", the first SUBCLS
     * value for code "0", and "" in every other case.
     */
    public static String callAPIQueryLineFeatureList(String userProfileID, String userID, String userPassword, String DN, String devicePin){

        String lineFeatureResultCode = null;
        String lineFeatureMsg = null;

        if (!Constants.release)
            Log.d("OneComm", "queryLineFeatureResult - profileID:"+userProfileID+" userID:"+userID+" pw:***"+
                    " lineNumber:"+DN+" devicePIN:***");

        CommonXmlResult queryLineFeatureResult = PlatformAPI.queryLineFeature(userProfileID,userID,
                userPassword, DN, devicePin);
        lineFeatureResultCode = queryLineFeatureResult.getResultCode();
        lineFeatureMsg = queryLineFeatureResult.getMessage();

        if (!Constants.release) Log.d("OneComm", "queryLineFeatureResult Result Code: " + lineFeatureResultCode);
        if (!Constants.release) Log.d("OneComm", "queryLineFeatureResult Result Message: " + lineFeatureMsg);
        if (lineFeatureResultCode!=null) {
            if (!Constants.release) Log.d("OneComm", "queryLineFeatureResult return true with " + lineFeatureResultCode + " Message: " + lineFeatureMsg);

            // The message must be longer than the 8-character "SUBCLS: " prefix. E.g. "X:
            // 1;SUBCLS: IL ;Y: 2" splits into three entries, the second starts with the prefix,
            // and substring(8).trim() yields "IL".
            if(lineFeatureMsg!=null && lineFeatureResultCode.equals("0") && lineFeatureMsg.length()>8){
                String[] allFeatures = lineFeatureMsg.split(";");
                for(String s: allFeatures){
                    if(s.startsWith("SUBCLS: ")) {
                        // the first SUBCLS entry is the line type
                        return s.substring(8).trim();
                    }
                }
                return "";
            }
            else if(lineFeatureMsg!=null && lineFeatureResultCode.equals("-1") && lineFeatureMsg.equals("DN not found")){
                return "VACANT";
            }
            else{
                return "";
            }
        } else {
            if (!Constants.release) Log.i("OneComm", "queryLineFeatureResult return null");
            return null;
        }
    }

    /**
     * Sets the account's mobile number; returns "0" on success and null for any other or missing
     * code, with no auth-specific codes passed through.
     */
    public static String callAPISetMobileNumber(String newDNNumber, DataManipulate dm) {

        String pid = dm.getPID();
        String uid = dm.getUID();
        String pwd = dm.getPwd();
        String devicePin = dm.getDevicePin();

        if (!Constants.release)
            Log.d("OneComm", "setMobileNumberResult - profileID:" + pid + " userID:" + uid + " pw:***" + " mobile:" + newDNNumber +
                "" +
                " devicePIN:***");

        CommonXmlResult setMobileNumberResult = PlatformAPI.setMobileNumber(pid,uid,pwd,newDNNumber, devicePin);
        String resultCode = setMobileNumberResult.getResultCode();
        String resultMsg = setMobileNumberResult.getMessage();

        if (!Constants.release) Log.d("OneComm", "setMobileNumberResult Result Code: " + resultCode);
        if (!Constants.release) Log.d("OneComm", "setMobileNumberResult Result Message: " + resultMsg);
        if (resultCode!=null && resultCode.equals("0")) {
            if (!Constants.release) Log.d("OneComm", "setMobileNumberResult return true with " + resultCode + " Message: " + resultMsg);
            return resultCode;
        } else {
            if (!Constants.release) Log.i("OneComm", "setMobileNumberResult return false: " + resultCode+" "+resultMsg);
            return null;
        }
    }

    /**
     * Queries the FMI gateway and stores its line port in dm
     */
    public String callAPIgetFMIGatewayRequest(DataManipulate dm){
        GetFMIGatewayRequest fmiGatewayRequestResult = PlatformAPI.getFMIGatewayRequest(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), dm.getDevicePin());
        String resultCode = fmiGatewayRequestResult.getResultCode();
        String resultMsg = fmiGatewayRequestResult.getMessage();

        // The line port is stored even when the result code is not "0", so callers read
        // dm.getFmiLinePort() after this call whatever it returned.
        dm.setFmiLinePort(fmiGatewayRequestResult.getLinePort());

        if (!Constants.release) Logger.d("getFMIGatewayRequest - Result Code: " + resultCode + "\nMessage:" + resultMsg +
                "\nResult linePort: " + fmiGatewayRequestResult.getLinePort());

        if (resultCode!=null && resultCode.equals("0")) {
            return resultCode;
        } else {
            return null;
        }
    }

    /**
     * fmi gateway line activation
     * @param dm
     * @param mobileNumber
     * @return
     */
    public static String callAPIaddFMIGatewayRequest(DataManipulate dm, String mobileNumber){

        // Only "0" counts as success; every other code becomes null so callers test a single
        // value.
        CommonXmlResult res = PlatformAPI.addFMIGatewayRequest(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), mobileNumber, dm.getDevicePin());
        String resultCode = res.getResultCode();
        String resultMsg = res.getMessage();

        if (!Constants.release) Logger.d("addFMIGatewayRequest - Result Code: " + resultCode + "\nMessage:" + resultMsg +
                "\naddFMIGatewayRequest with mobile number:" + mobileNumber);

        if (resultCode!=null && resultCode.equals("0")) {
            return resultCode;
        } else {
            return null;
        }
    }

    /**
     * fmi gateway line deactivation
     * @param dm
     * @param dn , dn of needs to be delete
     * @return
     */
    public static String callAPIdelFMIGatewayRequest(DataManipulate dm, String dn){
        CommonXmlResult delFmiResult = PlatformAPI.deleteFMIGatewayRequest(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getBwUsername(), dn, dm.getDevicePin());
        String resultCode = delFmiResult.getResultCode();
        String resultMsg = delFmiResult.getMessage();

        if (!Constants.release) Logger.d("delFMIGatewayRequest - Result Code: " + resultCode + "\nMessage:" + resultMsg +
                "\ndelFMIGatewayRequest with mobile number:" + dn);

        if (resultCode!=null && resultCode.equals("0")) {
            return resultCode;
        } else {
            return null;
        }
    }

    /**
     * One-button alert for result 8001; OK only closes it.
     */
    protected void showDialogFMIGatewaySetFail() {
        new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle).
                setMessage(R.string.fmi_error_message).
                setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).
                setCancelable(false).
                create().
                show()
        ;
    }

    /**
     * Checks mobile_number with the user id and password only, without profile id or device PIN,
     * and a fixed "40" argument; returns true only for result code "0".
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

        // Success rests on a non-empty language, not on the result code: a response that carries a
        // language is reported as "0" whatever its code was, and the language is stored in dm.
        if((language != null) && !language.equals("") ) {
            if (!Constants.release) Log.d("OneComm", "updateUserProfileResult return true with language=" + language);
            dm.setUserRequestLanguage(language);
            resultCode = "0";
        }
        else {
            if (!Constants.release) Log.i("OneComm", "updateUserProfileResult return false: " + resultCode + " " + resultMessage);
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
            // The message is only inspected for codes "1016" and "1008"; every other failure code
            // falls through to null.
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
        // Only an exact "TRUE" sends "active"; every other value sends "disactive".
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
     * Builds the failure text from DialPadActivity.callThruFailMessage when it is longer than 5
     * characters, otherwise from the default string, then appends callForwardAsyncFailAtAPIIndex
     * with no separator when it is non-zero: "Set failed" with index 5 shows "Set failed5". Both
     * the shared message and the index are reset so each failure is reported once.
     */
    protected void showDialogCallThruSetFail() {
        if (!Constants.release) Log.d("OneComm", "callThruFailMessage: " + DialPadActivity.callThruFailMessage);
        String msg = "";
        if ( !DialPadActivity.callThruFailMessage.equals("") && DialPadActivity.callThruFailMessage.length() > 5 ) {
            msg = DialPadActivity.callThruFailMessage.trim();
        } else {
            msg = getString(R.string.keypad_call_thru_enter_mobile_set_fail );
        }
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
        DialPadActivity.callThruFailMessage = "";
    }

    /**
     * Builds the dialog for each id passed to showDialog. The platform calls this once per id and
     * keeps the dialog, so texts computed here, such as the Back/Logout label or the call-through
     * failure message, keep their first values on later showDialog calls. Ids without a case
     * return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog alertDialog = null;

        switch (id) {
            // Account status 1 or 2 from the setup task: OK closes the wizard.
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
            // Account status 3: OK runs the incorrect-authentication logout with the password
            // reason and opens LoginActivity; dm must be set.
            case 3:
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.account_terminated)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        AppUtil.AccountAuthenIncorrectLogout(AbstractSetupActivity.this, dm, "AUTH_FAIL_PASSWORD");
                                        AbstractSetupActivity.this.forceLogOut();
                                    }
                                }).create();
                break;
            // OK runs the incorrect-authentication logout with the device-PIN reason and closes
            // the wizard; dm must be set.
            case ACCOUNT_INVALID_DEVICE_PIN:
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.account_auth_fail_dpin)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        AppUtil.AccountAuthenIncorrectLogout(AbstractSetupActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
                                        finish();
                                    }
                                }).setCancelable(false).create();
                break;
            case ACCOUNT_INVALID_PASSWORD:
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
            // Shows HttpStatusCodeHandler's own unauthorized alert; alertDialog stays null for
            // this id.
            case XSP_ERROR_UNAUTHORIZED_FAIL:
                if (!Constants.release) Log.d("OneComm", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
                HttpStatusCodeHandler httpStatusCodeHandler = new HttpStatusCodeHandler(this);
                httpStatusCodeHandler.showUnauthorizedAlert();
                break;
            case PUSH_NOTIFICATION_FAIL:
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
            // A null listener means OK only dismisses the alert.
            case MOBILE_NUMBER_BLOCKED:
                String msg = getString(R.string.call_mgnt_presence_mgnt_prompt_block_meeting_number);
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msg)
                        .setPositiveButton(R.string.common_ok, null)
                        .create();
                break;
            case MOBILE_NUMBER_NOT_HK_NUM:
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
            case VM_PHONE_SYS_WARNING_ALERT:
                String msg3 = getString(R.string.setup_vm_phone_sys_warning_alert);
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msg3)
                        .setPositiveButton(R.string.common_ok, null)
                        .setNegativeButton(R.string.common_back,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        vmPhoneSysPart2WarningCheckBox.setChecked(false);
                                    }
                                })
                        .setCancelable(false)
                        .create();
                break;
            case ADD_ALIAS_FAIL:
                msg3 = getString(R.string.setup_mobile_forward_add_alias_fail);
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msg3)
                        .setPositiveButton(R.string.common_ok, null)
                        .setCancelable(false)
                        .create();
                break;
            case MOBILE_FORWARD_WARNING_ALERT:
                msg3 = getString(R.string.setup_mobile_forward_warning_alert);
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(msg3)
                        .setPositiveButton(R.string.common_ok, null)
                        .setNegativeButton(R.string.common_back,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        mobileForwardPart2WarningCheckBox.setChecked(false);
                                    }
                                })
                        .setCancelable(false)
                        .create();
                break;

            // Back is offered only when a number is stored and the Back button is visible; the
            // same test is repeated at click time to choose between finish() and performLogout(),
            // and Retry re-runs the setup task.
            case RETRV_LINE_TYPE_FAIL:
                String choice = null;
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

            case RETRV_LINE_TYPE_INVALID:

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

            // Consumes the shared failure message like showDialogCallThruSetFail, but only when
            // the dialog is first built.
            case MOBILE_NUMBER_SET_FAIL:

                String msg5 = getString(R.string.keypad_call_thru_enter_mobile_set_fail);
                if (!Constants.release) Log.d("OneComm", "callThruFailMessage: " + DialPadActivity.callThruFailMessage);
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
                DialPadActivity.callThruFailMessage = "";
                break;

            case SETUP_NO_VALID_SELECTION:
                alertDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.setup_no_valid_selection)
                        .setPositiveButton(R.string.common_ok, null)
                        .setCancelable(false)
                        .create();
                break;


            // Retry re-runs the setup task whichever task reported the missing connection; the
            // negative button follows the same Back/Logout rule as the line type failure.
            case NO_INTERNET_CONNECTION:
                String back = null;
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
                                        if ( !dm.getCallThroughMobileNumber().equals("") && naviBack.isShown() ) {
                                            AbstractSetupActivity.this.finish();
                                        } else {
                                            performLogout();
                                        }
                                    }
                                })
                        .create();

                break;

            case SET_IDAP_VOICEMAIL_SETTING_FAIL:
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

            case SESSION_ID_CALL_FAIL:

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

            case SET_ONECOMM_PORTAL_PASSWORD_INVALID_INPUT:
            {
                int key = R.string.setup_onecomm_portal_pwd_invalid_input;
                CharSequence characters = getString(key);
                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(characters)
                        .setPositiveButton(R.string.common_ok, null).create();
            }
            break;

            case SET_ONECOMM_PORTAL_PASSWORD_INVALID_BW_PASSWORD:
            {
                CharSequence characters = getString(R.string.setup_onecomm_portal_pwd_invalid_bw_password);
                alertDialog = new AlertDialog
                        .Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(characters)
                        .setPositiveButton(R.string.common_ok, null).create();
            }
            break;

            case SET_ONECOMM_PORTAL_PASSWORD_FAIL:
            {
                int key = R.string.setup_onecomm_portal_pwd_fail;
                CharSequence characters = getString(key);

                alertDialog = new AlertDialog
                        .Builder(this)
                        .setMessage(characters)
                        .setPositiveButton(R.string.common_ok, null).create();
            }
            break;

            // Shown for result 7026, when the name update returned a null result or a code other
            // than "0", "1008" or "1016".
            case MOBILE_NUMBER_USER_PROFILE_SET_FAIL:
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

            case MODIFY_USER_LANGUAGE_REQUEST_FAIL:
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
            case RETRV_USER_REQUEST_FAIL:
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
                                        finish();
                                    }
                                }).create();
            }
            break;

            case MODIFY_LANGUAGE_OUT_OF_TOWN_FAIL:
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

            case SET_REACH_ME_ANYWHERE_FAIL:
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

            default:
                break;
        }

        return alertDialog;
    }


    /**
     * Back moves one page back only when a call-through number is stored and the footer Back
     * button is visible; in every other case the key is swallowed so the wizard cannot be left
     * with it. Other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // go back one page when allowed; the back key is always consumed
                if (!dm.getCallThroughMobileNumber().equals("")) {
                    if (naviBack.isShown()) {
                        currentStep--;
                        displayPage(currentStep);
                        return true;
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Opens LoginActivity and closes the wizard; used by the terminated-account dialog.
     */
    private void forceLogOut() {
        Intent intent = new Intent(AbstractSetupActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
	
	/*****************************************************************************
	 * Keyboard
	 ***************************************************************************/
	
	private void hideKeyboard() {
		// Needs a focused view for its window token; it is called from the direct-number editor's
		// action listener while that editor has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void showKeyboard(EditText text) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it to stay open.
		imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/*****************************************************************************
	 * Call API
	 ***************************************************************************/
	
	/**
	 * set meta switch find me follow me and rules(POST)
	 * 
	 * @param callThruNumber
	 * @param simRingNumber
	 */
	public void metaSwitchSetMobileNumber(final String callThruNumber, final String simRingNumber){
        // Validates both numbers the same way SetBroadWorksMobileNumberAsyncTask does, but on the
        // UI thread: for each subscribed feature the number must be non-empty and numeric, a valid
        // mobile number after remove852, and not blocked. Each failure dismisses the progress
        // dialog the click handler opened before showing its own dialog.
        String newCallThruNumber = callThruNumber;
        String newSimRingNumber = simRingNumber;
        if(haveCallThru){
            if(newCallThruNumber==null || newCallThruNumber.equals("") || !DialPadActivity.checkDestinationIsNumber(newCallThruNumber)) {
                dismissCallThroughDialog();

                showDialog(MOBILE_NUMBER_NOT_HK_NUM);
                return;
            }
            newCallThruNumber = CallNumberProcess.remove852(newCallThruNumber);
            if(!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(newCallThruNumber)) {
                dismissCallThroughDialog();

                showDialog(MOBILE_NUMBER_NOT_HK_NUM);
                return;
            }
            if(CallNumberProcess.isNumberBlocked(newCallThruNumber,this) || CallNumberProcess.isCallNumberBlocked(newCallThruNumber,this) ){
                dismissCallThroughDialog();
                showDialog(MOBILE_NUMBER_BLOCKED);
                return;
            }
        }
        if(haveSIMRing){

            if(newSimRingNumber==null || newSimRingNumber.equals("") || !DialPadActivity.checkDestinationIsNumber(newSimRingNumber)) {
                dismissCallThroughDialog();

                showDialog(MOBILE_NUMBER_NOT_HK_NUM);
                return;
            }
            newSimRingNumber = CallNumberProcess.remove852(newSimRingNumber);
            if(!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(newSimRingNumber)) {
                dismissCallThroughDialog();
                showDialog(MOBILE_NUMBER_NOT_HK_NUM);
                return;
            }
            if(CallNumberProcess.isNumberBlocked(newSimRingNumber,this) || CallNumberProcess.isCallNumberBlocked(newSimRingNumber,this)     ){
                dismissCallThroughDialog();
                showDialog(MOBILE_NUMBER_BLOCKED);
                return;
            }
        }
        // remove852 is applied again to both numbers; a number for an unsubscribed feature is
        // passed on without the checks above.
        final String finalCallThruNumber =CallNumberProcess.remove852(newCallThruNumber);
        final String finalSimRingNumber = CallNumberProcess.remove852(newSimRingNumber);
		// The network check comes after the input checks, so input errors are reported even
		// offline.
		if(!AppUtil.hasDataConnection(AbstractSetupActivity.this)){
		    dismissCallThroughDialog();
		    showDialog(NO_INTERNET_CONNECTION);
		    return;
        }
		// firstTime true lets the chain fetch one new session if the first attempt reports an
		// expired one.
		setMetaSwitchFindMeFollowMeAndRules(true, finalCallThruNumber, finalSimRingNumber);
	}
	
	
	/**
	 * POSTs the follow-me rules for the call-through number, then verifies them with a GET; any
	 * failure ends in metaSwitchSetFMFMFail.
	 */
	public void setMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final String finalCallThruNumber, final String finalSimRingNumber){
		
		PlatformAPI.metaSwitchFindMeFollowMeAndRules(this, finalCallThruNumber, true,
				"POST", new ApiResultCallback() {

					public void onSuccessResult(int apiResultCode, String msg) {
						getMetaSwitchFindMeFollowMeAndRules(firstTime, finalCallThruNumber, finalSimRingNumber);
					}

					public void onFailResult(int httpResponseCode,String string) {
						metaSwitchSetFMFMFail(httpResponseCode);
					}
				});
	}
	
	public void getMetaSwitchFindMeFollowMeAndRules(final boolean firstTime, final String finalCallThruNumber, final String finalSimRingNumber){
		
		PlatformAPI.metaSwitchFindMeFollowMeAndRules(this, finalCallThruNumber, false,
				"GET", new ApiResultCallback() {

					public void onSuccessResult(int apiResultCode, String msg) {

						// The body text decides the outcome. "sessionExpired" on the first pass
						// fetches a new session and restarts the POST with firstTime false, so an
						// expired session is retried at most once; a second expiry or a body
						// containing "errors" is a failure.
						if(msg.contains("sessionExpired")){
							if(firstTime){
								if (!Constants.release)
									Log.d("OneComm", "Session ID is expired first time.");
								callApiGetMsSessionId(AbstractSetupActivity.this, finalCallThruNumber, finalSimRingNumber);
							}else{
								if (!Constants.release)
									Log.d("OneComm", "Session ID is expired second time.");
								metaSwitchSetFMFMFail(apiResultCode);
							}
						}else if(msg.contains("errors")){
							if (!Constants.release)
								Log.d("OneComm", "Unknown errors.");
							metaSwitchSetFMFMFail(apiResultCode);
						}else if(msg.contains("updateErrors")){
							if (!Constants.release)
								Log.d("OneComm", "updateErrors errors.");
							metaSwitchSetFMFMFail(apiResultCode);
						}else{
							// Success: the numbers are stored in dm, the presence mode reset to
							// MODE_NONE and the simultaneous ring status to 0, before the wizard
							// moves on or shows the success notice.
							dismissCallThroughDialog();
							dm.setLastUseSimRingNumber(finalSimRingNumber);
							dm.setCallThroughMobileNumber(finalCallThruNumber);
							dm.setSelectedPresMgntMode("MODE_NONE");
							dm.setSimultaneousRingStatus(0);

							if(testOnlyOnePage){
								displayNumberSetupSuccessNotify();
							
							}else{
								currentStep++;
								displayPage(currentStep);
							}
						}
					}

					public void onFailResult(int httpResponseCode,String string) {
						metaSwitchSetFMFMFail(httpResponseCode);
					}
				});
	}
	
	/**
	 * Uses a new DataManipulate built from context, not the field, and logs in with its fixed
	 * number and metaswitch password; success restarts the POST as the second pass.
	 */
	public void callApiGetMsSessionId(final Context context, final String finalCallThruNumber, final String finalSimRingNumber){
		
		DataManipulate dm = new DataManipulate(context);
		
		String userName  = dm.getFixedNumber();
		String password  = dm.getMetaSwitchUserPw();
		
		PlatformAPI.metaSwitchGetSessionId(context, userName, password, new ApiResultCallback() {
			
			@Override
			public void onSuccessResult(int httpResponseCode, String string) {
				if (!Constants.release)
					Log.d("OneComm", "callApiGetMsSessionId success, call api setMetaSwitchFindMeFollowMeAndRules again.");
				
				setMetaSwitchFindMeFollowMeAndRules(false, finalCallThruNumber, finalSimRingNumber);
			}
			
			@Override
			public void onFailResult(int httpResponseCode, String string) {
				
				if (!Constants.release)
					Log.d("OneComm", "callApiGetMsSessionId fail");
				metaSwitchSetFMFMFail(httpResponseCode);
				
			}
		});
	}
	
	/**
	 * Ends a failed number setup: dismisses the progress dialog, shows the shared failure text (or
	 * the default when it is 5 characters or shorter) with level 1 and the error status, and
	 * clears the shared text.
	 */
	public void metaSwitchSetFMFMFail(int errorStatus){
		
		dismissCallThroughDialog();
		if (!Constants.release)
			Log.d("OneComm", "callThruFailMessage: " + DialPadActivity.callThruFailMessage);
		showAlertDialog((!DialPadActivity.callThruFailMessage.equals("") 
				&& DialPadActivity.callThruFailMessage.length() > 5) ? DialPadActivity.callThruFailMessage.trim() :
					getString(R.string.keypad_call_thru_enter_mobile_set_fail),
				1, errorStatus);
		
		DialPadActivity.callThruFailMessage ="";
	}
	
	/**
	 * Sends feature group "1" and then business category "3"; each counts only with HTTP 200, and
	 * the second is sent only after the first. On success dm's presence mode becomes
	 * MODE_EVERYWHERE, a pending forced password change is cleared, the notification is raised,
	 * and the caller's callback gets the second response.
	 */
	public void setMsFeatureGroupOrBizCategory(final ApiResultCallback apiResultCallback){
		
		PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(this, "1", null, new ApiResultCallback() {
			
			@Override
			public void onSuccessResult(int httpResponseCode, String string) {
				
				if(httpResponseCode==200){
					
				PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(AbstractSetupActivity.this, null, "3", new ApiResultCallback() {
					
					@Override
					public void onSuccessResult(int httpResponseCode2, String string2) {
						
						if(httpResponseCode2==200){
							dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
							if (dm.getIsAccountMustChangePassword().equals("TRUE")) {
								dm.setIsAccountMustChangePassword("FALSE");
                            }
							CallMgntPresenceMgntActivity.generatePresMgntNotification(AbstractSetupActivity.this, CallMgntPresenceMgntActivity.NotiType.MODE_EVERYWHERE);
							apiResultCallback.onSuccessResult(httpResponseCode2, string2);
						}else{
							apiResultCallback.onFailResult(httpResponseCode2, string2);
						}
					}
					
					@Override
					public void onFailResult(int httpResponseCode1, String string1) {
						
						apiResultCallback.onFailResult(httpResponseCode1, string1);
						
					}
				});
				}else{
					apiResultCallback.onFailResult(httpResponseCode, string);
				}
			}
			
			@Override
			public void onFailResult(int httpResponseCode, String string) {
				
				apiResultCallback.onFailResult(httpResponseCode, string);
				
			}
		});
	}
	
	/*
	 * dialog to display an alert message for simultaneous ring setting
	 */
	public void showAlertDialog(String displayMessage, int timeoutToDismiss,
			int errorLevel) {
		// Appends both numbers in parentheses to the message: ("Set Feature Group fail.", 8, 500)
		// shows "Set Feature Group fail.(8)(500)". The dialog is non-cancelable and OK only closes
		// it; timeoutToDismiss only appears in the text.
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this,
				R.style.SmartlineAlertDialogStyle);
		builder.setCancelable(false);
		builder.setMessage(displayMessage + "(" + timeoutToDismiss + ")("
				+ errorLevel + ")");
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Registers or unregisters push notifications according to the office-call indicator saved on
	 * page 2. It needs a data connection, a non-empty token and a successful mobile number lookup,
	 * and returns 7001 or 6000 when one is missing.
	 */
	private class pushNotificationRegOrUnRegisterAsyncTask extends AsyncTask<Object, Void, Integer> {
        		
        		@Override
        		protected void onPreExecute() {
        			super.onPreExecute();
        			showCallThroughDialog();
        		}
        
        		@Override
        		protected Integer doInBackground(Object... params) {

        			if (!Constants.release)
        				Log.d("OneComm", "pushNotificationRegOrUnRegisterAsyncTask, Check Connection");
        			if(!AppUtil.hasDataConnection(AbstractSetupActivity.this)){
        				return 7001;
        			}else{
        				
        			String regId =   MyInstanceIDListenerService.getToken();
        			
        			if(regId != null && !"".equals(regId)){
	        		      
        				//get current account holder's mobile number
        				String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(AbstractSetupActivity.this, dm, "AbstractSetupActivity");

        				if (!Constants.release)
        					Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);
        				
        				if(getMobileNumberResult != null && getMobileNumberResult.equals("0")){

        					AbstractConstants.XSPStatusEnum xspStatus;
        					// The saved indicator picks the call: "OFFICE_CALL_INDICATOR_OFF" in
        					// any letter case unregisters, anything else registers.
        					if(dm.getOfficeCallIndicator().equalsIgnoreCase("OFFICE_CALL_INDICATOR_OFF")){
        						
        						xspStatus = new GCMServerUtilities().pushNotificationUnregister(AbstractSetupActivity.this, regId);
        						
        					}else{
        						
        						xspStatus = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(AbstractSetupActivity.this, dm, regId, null);
        						
        					}
        						
        						// FALSE gives 6000, E401 gives 7500, and any other status gives
        						// 6001.
        						if(xspStatus.equals(AbstractConstants.XSPStatusEnum.FALSE)){
        							
        							return 6000;
        						}else if(xspStatus.equals(AbstractConstants.XSPStatusEnum.E401)){
        							
        							return 7500;
        						}else{
        							
        							return 6001;
        						}
        					
        				}else{
        					if (!Constants.release)
        						Log.d("OneComm", "Get mobile number failed.");
        					
        						return 6000;
                        
        				}
            			}else{
	        						if (!Constants.release)
	        							Log.d("OneComm", "pushNotificationRegOrUnRegisterAsyncTask, regId is empty");
        					        		return 6000;
        						}
        			}
                }

        		@Override
        		protected void onPostExecute(Integer result) {

        			super.onPostExecute(result);
        			dismissCallThroughDialog();

        			// 7500 also shows the push failure dialog rather than the unauthorized one;
        			// only 6001 advances the wizard.
        			if(result.equals(NO_INTERNET_CONNECTION)){
        				if (!Constants.release)
        					Log.d("OneComm", "pushNotificationRegOrUnRegisterAsyncTask, NO_INTERNET_CONNECTION");
        				showDialog(NO_INTERNET_CONNECTION);
        			}else if (result.equals(PUSH_NOTIFICATION_FAIL)){
        				if (!Constants.release)
        					Log.d("OneComm", "pushNotificationRegOrUnRegisterAsyncTask, REG_OR_UNREG_PUSH_NOTIFICATION_FAIL");
        					showDialog(PUSH_NOTIFICATION_FAIL);
        			}else if (result.equals(XSP_ERROR_UNAUTHORIZED_FAIL)){
        				if (!Constants.release)
        					Log.d("OneComm", "pushNotificationRegOrUnRegisterAsyncTask, XSP_ERROR_UNAUTHORIZED_FAIL");
        					showDialog(PUSH_NOTIFICATION_FAIL);
        			}else if (result.equals(PUSH_NOTIFICATION_SUCCESS)){
        				if (!Constants.release)
        					Log.d("OneComm", "pushNotificationRegOrUnRegisterAsyncTask, REG_OR_UNREG_PUSH_NOTIFICATION_SUCCESS");
        				currentStep++;
        				displayPage(currentStep);
        			}
        		}
        	}

	/**
	 * Loads what the wizard needs and builds the page list. Returns the raw account status from
	 * DialPadActivity.callAPICheckAccountStatus when it is 1, 2, 3, 5, 6 or 7, 7001 for no
	 * connection, 7011 or 7012 for auth failures, 7013 when the line type cannot be read, 7028 for
	 * other profile failures, and 7015 on success.
	 */
	private class SetupSubscribedServiceAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			showRetrieveLineTypeDialog();

		}

		@Override
		protected Integer doInBackground(Object... params) {

			// The connection is checked up front only for voicemail users.
			if (dm.getVoicemail().equals("TRUE") && !AppUtil.hasDataConnection(AbstractSetupActivity.this)) {
				return 7001;
			}

			int prepaid = DialPadActivity.callAPICheckAccountStatus(AbstractSetupActivity.this, dm);

			// account status codes that stop the setup
			if (prepaid == 3 || prepaid == 2 || prepaid == 1 || prepaid == 7 || prepaid == 6 || prepaid == 5) {
				return prepaid;
			} else {

				if (dm.getAllowSIMRing().equals("TRUE")) {
					if (!Constants.release) {
						Log.d("OneComm", "Subscribed: SIM Ring");
					}
					haveSIMRing = true;
				}

				if (dm.getAllowCallThrough().equals("TRUE")) {
					if (!Constants.release) {
						Log.d("OneComm", "Subscribed: Call Thru");
					}
					haveCallThru = true;
				}

				if (dm.getVmIntegrationBox().equals("TRUE")) {
					if (!Constants.release) {
						Log.d("OneComm", "Subscribed: haveVMIntegration");
					}
					haveVMIntegration = true;
				}

				if (dm.getSoftphone().equals("TRUE")) {
					if (!Constants.release) {
						Log.d("OneComm", "Subscribed: haveSoftPhone");
					}
					haveSoftPhone = true;
				}

				if (dm.getAllowPresenceMgt().equals("TRUE")) {
					if (!Constants.release) {
						Log.d("OneComm", "Subscribed: allowPresenceMgnt");
					}
					allowPresenceMgnt = true;
				}

				// These four flags are assigned on every run, true or false, unlike the five
				// above, which are only ever set to true.
				haveAltNum = (dm.getAlternativeNumber().equals("TRUE")) ? true : false;
				haveCommSaveRole = (dm.getHaveCommSaveRole().equals("TRUE")) ? true : false;
				haveOneCommRole = (dm.getIsOneCommUser().equals("TRUE")) ? true : false;
				haveVoicemail = (dm.getVoicemail().equals("TRUE")) ? true : false;

				// The profile read supplies the names stored in dm for page 1; its result code
				// decides success or the auth dialogs.
				UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
						AbstractSetupActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

				if (userProfile != null) {

					if ("0".equals(userProfile.getResultCode())) {

						if (!Constants.release) {
							Log.d("OneComm", "SetupSubscribedServiceAsyncTask - Retrieve profile Succeed");
						}

						dm.setUserFirstName(userProfile.getUserFName());
						dm.setUserLastName(userProfile.getUserLName());

						// Uses the cached line type when there is one; a null result means the
						// lookup API failed.
						String lineFeature = getLineType(false, dm, dm.getPID(), dm.getUID(),
								dm.getPwd(), dm.getBwUsername(), dm.getDevicePin());

						if (lineFeature != null) {

							if (!Constants.release) {
								Log.d("OneComm", "SetupSubscribedServiceAsyncTask - Line Feature has been updated - "
										+ lineFeature);
							}
							dm.setLineFeature(lineFeature);
							if (!Constants.release) {
								Log.d("OneComm", "Line Type - Get Line Type - " + dm.getLineFeature());
							}

							if (dm.getIsIDAPUser().equals("TRUE")) {
								haveIdap = true;
							}

							if (!Constants.release) {
								Log.d("OneComm", "haveSIMRing:" + haveSIMRing + ",haveCallThru:" + haveCallThru
										+ ",haveVMIntegration:" + haveVMIntegration + ",haveAltNum:" + haveAltNum
										+ ",haveCommSave:" + haveCommSaveRole + ",haveIdap:" + haveIdap);
							}

							// The list is replaced on each success, so a retry rebuilds it from
							// the current flags while currentStep keeps its value.
							if (availablePage != null) {
								availablePage.clear();
								availablePage = null;
							}

							// Page order is set by the order of the adds: portal password (8),
							// number (1), office call (2), IDAP call forward (7), NGN3 (10),
							// voicemail language (9). E.g. a non-"metaswitch" OneComm user with
							// call-through and voicemail, no IDAP and a non-VACANT line gets [8,
							// 1, 2, 9], and page 1 is labelled step 2 of 4.
							availablePage = new ArrayList<Integer>();

							// force set needSetPortalPassword to FALSE
							// if platform is metaswitch

							if (dm.getPlatform().equals("metaswitch")) {
								// Forcing the portal-password flag off also stops displayPage from
								// hiding Back for it on this platform.
								dm.setNeedSetPortalPassword("FALSE");
							} else {
								if (haveOneCommRole) {
									availablePage.add(8);
								}
							}

							if (haveSIMRing || haveCallThru) {
								availablePage.add(1);

								if (!dm.getPlatform().equals("metaswitch")) {
									availablePage.add(2);
								}
							}

							if (haveIdap) {
								availablePage.add(7);
							}

							if (dm.getLineFeature().equals("VACANT") && dm.getIsSL_User().equals("TRUE")) {
								availablePage.add(10);
							}

							if (haveVoicemail && !"metaswitch".equals(dm.getPlatform())) {
								availablePage.add(9);
							}

							if (!Constants.release) {
								Log.d("OneComm", "Available Page: " + availablePage.toString());
							}
							return 7015;

						} else {
							// A failed line-type read is reported as no connection when the device
							// is offline, otherwise as 7013.
							if (!AppUtil.hasDataConnection(AbstractSetupActivity.this)) {
								return 7001;
							} else {
								if (!Constants.release) {
									Log.d("OneComm", "SetupSubscribedServiceAsyncTask - GetLineFeature fail");
								}
								return 7013;

							}
						}

					} else if (userProfile.getResultCode() != null && userProfile.getResultCode().equals("1008")
							&& userProfile.getMessage().contains("Matched")) {
						if (!Constants.release) {
							Log.d("OneComm", "auto retrieve profile fail - 1008 - Password incorrect");
						}
						return 7012;

					} else if (userProfile.getResultCode() != null && userProfile.getResultCode().equals("1016")
							&& userProfile.getMessage().contains("devicePIN")) {
						if (!Constants.release) {
							Log.d("OneComm", "auto retrieve profile fail - 1016 - Device Pin Invalid");
						}
						return 7011;

					} else {
						return 7028;
					}

				} else {
					return 7028;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			super.onPostExecute(retVal);
			dismissRetrieveLineTypeDialog();

			// Raw status 7 shares the wrong-password dialog, 6 the device-PIN dialog, 3 has its
			// own dialog and 1 or 2 the suspended dialog. Only 7015 installs the listeners and
			// draws the page at currentStep.
			if (retVal.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);

			} else if (retVal.equals(ACCOUNT_INVALID_PASSWORD) || retVal.equals(7)) {
				showDialog(ACCOUNT_INVALID_PASSWORD);
			} else if (retVal.equals(ACCOUNT_INVALID_DEVICE_PIN) || retVal.equals(6)) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			} else if (retVal.equals(RETRV_LINE_TYPE_FAIL)) {
				showDialog(RETRV_LINE_TYPE_FAIL);
			} else if (retVal.equals(RETRV_USER_REQUEST_FAIL)) {
				showDialog(RETRV_USER_REQUEST_FAIL);
			} else if (retVal.equals(RETRV_LINE_TYPE_INVALID)) {
				showDialog(RETRV_LINE_TYPE_INVALID);
			} else if (retVal.equals(3)) {
				showDialog(3);
			} else if (retVal.equals(2) || retVal.equals(1)) {
				showDialog(1);
			} else if (retVal.equals(RETRIEVE_USER_PROFILE_FAIL)) {
				showDialog(RETRIEVE_USER_PROFILE_FAIL);
			} else if (retVal.equals(RETRV_LINE_TYPE_SUCCESS)) {
				setupCallThruNumInputListener();
				setupButtonListener();
				displayPage(currentStep);
			}

		}
	}

	/**
	 * Sends the chosen voicemail language and, for a softphone user without presence management or
	 * SIM ring, also runs CallMgntPresenceMgntActivity.outOfTownMode.
	 */
	protected class ModifyUserLanguageRequestAsyncTask extends AsyncTask<Object, Void, Integer> {

		String selectedLanguage = "";

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			showCallThroughDialog();

		}

		@Override
		protected Integer doInBackground(Object... params) {

			// The language is kept in a field so onPostExecute can store it in dm after success.
			selectedLanguage = (String) params[0];
			String resultCode = callAPIModifyUserLanguageRequest(selectedLanguage, dm);

			if (resultCode != null) {

				if (resultCode.equals("0")) {

					// outOfTownMode codes: 2016 passes through for showDialogVOIP_3G_NOT_ALLOWED,
					// 2017 becomes 7500, 2009 counts as success 7024, and anything else is 7027.
					if (haveSoftPhone && !allowPresenceMgnt && !haveSIMRing) {

						String token = MyInstanceIDListenerService.getToken();
						int iOuMRet = CallMgntPresenceMgntActivity.outOfTownMode(dm, token, AbstractSetupActivity.this);

						if (iOuMRet == 2016) {
							return 2016;

						} else if (iOuMRet == 2017)
							return 7500;
						else if (iOuMRet == 2009)
							return 7024;
						else
							return 7027;

					} else
						return 7024;

				} else if (resultCode.equals("1008")) {
					return 7012;

				} else if (resultCode.equals("1016")) {
					return 7011;

				} else {
					return 7023;
				}
			} else {
				return 7023;
			}
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			super.onPostExecute(retVal);

			dismissCallThroughDialog();

			if (!Constants.release) {
				Log.d("OneComm", "part result: " + retVal);
			}

			if (retVal.intValue() == 7012) {
				showDialog(ACCOUNT_INVALID_PASSWORD);

			} else if (retVal.intValue() == 7011) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);

			} else if (retVal.intValue() == 7023) {
				showDialog(MODIFY_USER_LANGUAGE_REQUEST_FAIL);

			} else if (retVal.intValue() == 7027) {
				showDialog(MODIFY_LANGUAGE_OUT_OF_TOWN_FAIL);

			} else if (retVal.intValue() == 2016) {
				CallMgntPresenceMgntActivity.showDialogVOIP_3G_NOT_ALLOWED(AbstractSetupActivity.this);

			} else if (retVal.intValue() == 7024) {

				// On success the language is stored in dm before any restart.
				dm.setUserRequestLanguage(selectedLanguage);
				String languageSetting = sp.getString("LANGUAGE", "default");
				// With Constants.multiLanguage the app locale is set from the "LANGUAGE"
				// preference ("zh" gives zh, anything else en), the activity is finished and
				// either IFMCInternetCallTabActivity (first setup, whose flag is cleared) or
				// SettingActivity is started.
				if (Constants.multiLanguage) {
					Locale locale = null;
					Configuration config = new Configuration();
					if (languageSetting.equals("en")) {
						locale = new Locale("en");
						Locale.setDefault(locale);
						Configuration currentConfig = getBaseContext().getResources().getConfiguration();
						currentConfig.locale = locale;
						getBaseContext().getResources().updateConfiguration(currentConfig,
								getBaseContext().getResources().getDisplayMetrics());
					} else if (languageSetting.equals("zh")) {
						locale = new Locale("zh");
						Locale.setDefault(locale);
						Configuration currentConfig = getBaseContext().getResources().getConfiguration();
						currentConfig.locale = locale;
						getBaseContext().getResources().updateConfiguration(currentConfig,
								getBaseContext().getResources().getDisplayMetrics());

					} else {
						locale = new Locale("en");
						Locale.setDefault(locale);
						Configuration currentConfig = getBaseContext().getResources().getConfiguration();
						currentConfig.locale = locale;
						getBaseContext().getResources().updateConfiguration(currentConfig,
								getBaseContext().getResources().getDisplayMetrics());
					}

					getBaseContext().getResources().updateConfiguration(config,
							getBaseContext().getResources().getDisplayMetrics());

					if (AbstractLoginActivity.isFirstSetup) {
						AbstractLoginActivity.isFirstSetup = false;
						Intent intent = new Intent(AbstractSetupActivity.this, IFMCInternetCallTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						finish();
						startActivity(intent);
					} else {
						Intent intent = new Intent(AbstractSetupActivity.this, SettingActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						finish();
						startActivity(intent);
					}
				}
				// go to next step
				currentStep++;
				displayPage(currentStep);

			} else if (retVal == 7500)
				showDialog(XSP_ERROR_UNAUTHORIZED_FAIL);
		}
	}

	/**
	 * Sets the portal password, then re-reads the profile to pick up the new password and status.
	 */
	protected class SetOneCommPortalPasswordAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			showCallThroughDialog();

		}

		@Override
		protected Integer doInBackground(Object... params) {

			String password = (String) params[0];

			if (!Constants.release) {
				Log.d("OneComm", "set OneComm portal password");
			}

			// Only a non-empty value that checkDestinationIsNumber accepts is sent; anything else
			// returns 7018 without a network call.
			if (password == null || password.equals("") || !DialPadActivity.checkDestinationIsNumber(password)) {
				return 7018;

			} else {

				// call Set Portal password API and then retrieve userprofile to get latest value

				if (!AppUtil.hasDataConnection(AbstractSetupActivity.this)) {
					return 7001;
				}

				int retVal = callAPISetBwPassword(password, dm);

				// 7012, 7011 and 7019 stop here; any other code, 7020 included, goes on to the
				// profile read, and the outcome then rests on that read alone.
				if (retVal == 7012) {

					return 7012;

				} else if (retVal == 7011) {

					return 7011;

				} else if (retVal == 7019) {

					return 7019;

				} else {

					UserProfile result = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
							AbstractSetupActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

					if (!Constants.release && result != null) {
						Log.d("OneComm", "set OneComm portal password - retrvProfile ResultCode:"
								+ result.getResultCode() + result.getMessage());
					}

					if (result != null && "0".equals(result.getResultCode())) {

						if (!Constants.release) {
							Log.d("OneComm", "set OneComm portal password - Retrieve profile Succeed");
						}

						dm.setBwPassword(result.getBwPassword());
						dm.setStatus(result.getStatus());
						dm.setIddStatus(result.getIddStatus());

						return 7021;
					} else {
						return 7020;
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);

			dismissCallThroughDialog();

			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);

			} else if (result.equals(SET_ONECOMM_PORTAL_PASSWORD_INVALID_INPUT)) {
				showDialog(SET_ONECOMM_PORTAL_PASSWORD_INVALID_INPUT);
			} else if (result.equals(SET_ONECOMM_PORTAL_PASSWORD_INVALID_BW_PASSWORD)) {
				showDialog(SET_ONECOMM_PORTAL_PASSWORD_INVALID_BW_PASSWORD);

			} else if (result.equals(ACCOUNT_INVALID_PASSWORD)) {
				showDialog(ACCOUNT_INVALID_PASSWORD);

			} else if (result.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);

			} else if (result.equals(SET_ONECOMM_PORTAL_PASSWORD_FAIL)) {
				showDialog(SET_ONECOMM_PORTAL_PASSWORD_FAIL);

			} else if (result.equals(SET_ONECOMM_PORTAL_PASSWORD_SUCCESS)) {

				// Success clears the portal-password requirement so displayPage stops hiding Back
				// for it.
				dm.setNeedSetPortalPassword("FALSE");

				// go to next step
				currentStep++;
				displayPage(currentStep);
			}
		}
	}
    
    /**
     * Adds the stored call-through number as an alias after the same number checks as the number
     * page.
     */
    protected	class UserAddAliasListAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallThroughDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {

			String addAliasTo = (String) params[0];
			if(!Constants.release)
				Log.d("OneComm","add Alias: phoneNumber "+ addAliasTo);
			if (addAliasTo == null || addAliasTo.equals("") || !DialPadActivity.checkDestinationIsNumber(addAliasTo))
				return 7006; // invalid number
			else {
				
				addAliasTo =  CallNumberProcess.remove852(addAliasTo);
				// Check is a HK Mobile Number
				
				if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(addAliasTo))
					return 7006; // invalid number
				
				if(CallNumberProcess.isNumberBlocked(addAliasTo, AbstractSetupActivity.this) || 
						CallNumberProcess.isCallNumberBlocked(addAliasTo, AbstractSetupActivity.this)){
					return 7003; // number is blocked
				}
			}
			
			// Check 3G Availibility
			if (!AppUtil.hasDataConnection(AbstractSetupActivity.this))
				return 7001; // no data connection

			String result = callAPIUserAddAliasList(addAliasTo);
			if (result == null)
				return 7009; // adding the alias failed
			else if (result.equals("1008"))
				return 7012; // credentials do not match
			else if (result.equals("1016"))
				return 7011; // device PIN does not match
			else if (result.equals("0"))
				return 7010; // alias added
			else
				return 7009; // adding the alias failed
		
		}

		@Override
		protected void onPostExecute(Integer msgResult) {
			super.onPostExecute(msgResult);
			dismissCallThroughDialog();
			
			if (msgResult.equals(NO_INTERNET_CONNECTION))
		 	showDialog(NO_INTERNET_CONNECTION);
		  else if (msgResult.equals(MOBILE_NUMBER_NOT_HK_NUM))
		  	showDialog(MOBILE_NUMBER_NOT_HK_NUM);
		  else if (msgResult.equals(MOBILE_NUMBER_BLOCKED))
			showDialog(MOBILE_NUMBER_BLOCKED);
		  else if (msgResult.equals(ACCOUNT_INVALID_PASSWORD))
		  	showDialog(ACCOUNT_INVALID_PASSWORD);
		  else if (msgResult.equals(ACCOUNT_INVALID_DEVICE_PIN))
			showDialog(ACCOUNT_INVALID_DEVICE_PIN);
		  else if (msgResult.equals(ADD_ALIAS_FAIL)) 
		  	showDialog(ADD_ALIAS_FAIL);
		  else if(msgResult.equals(ADD_ALIAS_SUCCESS)){
			
				currentStep++;
				displayPage(currentStep);  
		  }
		}

	}
    
	/**
	 * Applies the call-forward choice from pages 7 and 10. It re-reads the profile for status and
	 * feature group; only with presence management allowed does it set the IDAP status and then
	 * voice messaging settings that depend on the presence mode derived from the feature group.
	 * Returns 7016 on success, 7017 on failure, 7011 or 7012 for auth errors, 7500 for a 401 and
	 * 7001 offline.
	 */
	protected class UserModifyVoiceManagementAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showCallThroughDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			
			final String voicemailSetting						= dm.getIdapEnableCallForward();
			
			if(!Constants.release)
				Log.d("OneComm","UserModifyVoiceManagement - voicemailSetting: "+ voicemailSetting);
				
			if (!AppUtil.hasDataConnection(AbstractSetupActivity.this))
				return 7001; // no data connection
			
			UserProfile profile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(AbstractSetupActivity.this,dm.getPID(),dm.getUID(),dm.getPwd(),dm.getDevicePin());
			
			if(!Constants.release && profile != null)
				Log.d("OneComm","UserModifyVoiceManagement - ResultCode:"+ profile.getResultCode()+profile.getMessage());
			
			if (profile != null && "0".equals(profile.getResultCode())) {
				
				if(!Constants.release)
					Log.d("OneComm","UserModifyVoiceManagement - Retrieve profile Succeed");
			
				dm.setStatus(profile.getStatus());
				dm.setIddStatus(profile.getIddStatus());
				dm.setFeatureGroup(profile.getFeatureGroup());
				
				 if (dm.getAllowPresenceMgt().equals("TRUE")) {
					 
					 //**Allow Presence Mgt**//
					 
					  final String strResult = callAPISetIDAPStatus(dm.getIdapEnableCallForward(), dm);
					  
					  if(strResult == null)
						    return 7017; // voicemail setting failed
					   else if (strResult.equals("1008"))
					    return 7012; // credentials do not match
					   else if (strResult.equals("1016"))
					    return 7011; // device PIN does not match
					   else if (strResult.equals("0")){
						   
						   // Feature group to mode: "1" everywhere, "2" meeting, "NA" none, "3"
						   // foreign, "4" private; an empty or unknown value is a failure.
						   String FGNAME = dm.getFeatureGroup();
						    
						    if(!Constants.release)
						    	Log.d("OneComm","UserModifyVoiceManagement - FGNAME: "+ FGNAME);
						   
						    if(FGNAME==null || FGNAME.equals(""))
						     return 7017;
						    else if (FGNAME.equals("1")){			
						    	if(!Constants.release)
						    		Log.d("OneComm","UserModifyVoiceManagement - FGNAME: "+ "FGNAME_REACH_ME_EVERYWHERE");
						    	dm.setSelectedPresMgntMode("MODE_EVERYWHERE");     	
						    }
						    else if (FGNAME.equals("2")) {	
						    	if(!Constants.release)
						    		Log.d("OneComm","UserModifyVoiceManagement - FGNAME: "+ "FGNAME_IN_A_MEETING");
						    	dm.setSelectedPresMgntMode("MODE_MEETING");   
						    	
						    } else if (FGNAME.equals("NA")) {		
						    	if(!Constants.release)
						    		Log.d("OneComm","UserModifyVoiceManagement - FGNAME: "+ "FGNAME_NONE");
						    	dm.setSelectedPresMgntMode("MODE_NONE");     
						    	
						    } else if (FGNAME.equals("3")) {	
						    	if(!Constants.release)
						    		Log.d("OneComm","UserModifyVoiceManagement - FGNAME: "+ "FGNAME_OUT_OF_TOWN");
						    	dm.setSelectedPresMgntMode("MODE_FOREIGN");     
						    	
						    } else if (FGNAME.equals("4")) {	
						    	if(!Constants.release)
						    		Log.d("OneComm","UserModifyVoiceManagement - FGNAME: "+ "FGNAME_PRIVATE_LIFE");
						    	dm.setSelectedPresMgntMode("MODE_PRIVATE");      
						    	
						    } else
						    	return 7017;
						    
						    String currentSelectedPresMgntMode = dm.getSelectedPresMgntMode();
						    
						    // Everywhere and private set CFBCFNA by the same rule as
						    // runAnywhereMode step 4, then turn VM off; CFBCFNA failure records
						    // index 4 and VM failure index 5.
						    if (currentSelectedPresMgntMode.equals("MODE_PRIVATE") ||
						     currentSelectedPresMgntMode.equals("MODE_EVERYWHERE")) {	

						     String cfbcfnaTURN;
						    
						     //If isIDAPUser is TRUE,no need to check line feature
						     if (dm.getIsIDAPUser().equals("TRUE")|| dm.getLineFeature().equals("VACANT")) {
						      
						      if (dm.getIdapEnableCallForward()
						        .equals("TRUE"))
						       cfbcfnaTURN = "ON";
						      else
						       cfbcfnaTURN = "OFF";
						     } else {
						      cfbcfnaTURN = "OFF";
						     }
						     if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("CFBCFNA", cfbcfnaTURN,dm)){
						      callForwardAsyncFailAtAPIIndex = 4;
						      return 7017;
						     }
						     else {
						       if(!Constants.release)
						        Log.d("OneComm","CFBCFNA " + cfbcfnaTURN  + " Success");
						      if (!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("VM", "OFF",dm)) {
						       callForwardAsyncFailAtAPIIndex = 5;
						       return 7017;
						      }
						      else{
						       if(!Constants.release)
						        Log.d("OneComm","VM OFF Success");
						       return 7016; // voicemail setting succeeded
						      }
						     }
						    }
						    else if (currentSelectedPresMgntMode
						      .equals("MODE_MEETING")) {
						     // In Meeting
						     // read the call forwarding always state; voicemail
						     // is turned ON when it is not active
						     
						      final String base_url = "https://xsp.provider.example";
						      // Meeting mode reads the call forwarding always setting: when it is
						      // active the meeting status and forward number are stored, otherwise
						      // the status is "FALSE" and VM is switched on. A 401 gives 7500,
						      // other codes or a missing response 7017.
						      String service_ulr = "/com.broadsoft.xsi-actions/v2.0/user/"
						        + dm.getXSIUserName()
						        + "/services/callforwardingalways";
						      HttpXSPUtil http = new HttpXSPUtil(base_url,
						        service_ulr, dm
						          .getEncodedAuthXSP());
						      
						      HttpResponse httpGetResult = http.runGetResponse(getApplicationContext());
						      
						      if(httpGetResult != null){
						    	  
						    	  if ((200 == httpGetResult.getStatusLine().getStatusCode())){
									  
						    		  if (!Constants.release)
										Log.d("OneComm","Call OK, with 200 responseCode, "+ httpGetResult.getStatusLine().getReasonPhrase());
						    		  
						    		  InputStream is = null;
						    		  
						     
						     try {
						     is = httpGetResult.getEntity().getContent();
						      
						      if(!Constants.release)
						       Log.d("OneComm","UserModifyVoiceManagement - httpGetResult is not NULL");
						      
						      DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						        .newInstance();
						      DocumentBuilder dBuilder = dbFactory
						        .newDocumentBuilder();
						      // Using Android SDK dom package
						      Document doc = dBuilder.parse(is);
						      doc.getDocumentElement().normalize();

						      // Uses the first "active" element, compared with lowercase "true";
						      // the forward number is optional and stays null when the element is
						      // absent.
						      String is_active = doc
						        .getElementsByTagName("active").item(0)
						        .getTextContent();

						      String forwardPhoneNumber = null;
						      if(doc.getElementsByTagName("forwardToPhoneNumber")
						        .item(0) != null){
						       forwardPhoneNumber = doc
						         .getElementsByTagName(
						           "forwardToPhoneNumber")
						         .item(0).getTextContent();
						      }
						      if(!Constants.release)
						       Log.d("OneComm","XML active: "
						        + is_active);
						      if(!Constants.release)
						       Log.d("OneComm","XML address: "
						        + forwardPhoneNumber);
						      if (is_active.equals("true")){
						       dm.setMeetingStatus("TRUE");
						       dm.setLastUseMeetingNumber(forwardPhoneNumber);
						      }else{
						       dm.setMeetingStatus("FALSE");
						      }
						     } catch (Exception e) {
						      
						      if(!Constants.release)
						       Log.d("OneComm","UserModifyVoiceManagement - httpGetResult is not NULL, but exception  "+ e.getLocalizedMessage());
						      
						      return 7017;
						     } finally {
						      try {
						       if (is != null)
						        is.close();
						      } catch (IOException e) {
						      
						       e.printStackTrace();
						       
						       return 7017;
						       
						      }
						     }
						     if (dm.getMeetingStatus().equals("FALSE")){
						      if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement(
						        "VM", "ON",dm)){
						       
						      callForwardAsyncFailAtAPIIndex = 1;
						       return 7017;
						      }else{
						       if(!Constants.release)
						        Log.d("OneComm","VM ON Success");
						       return 7016;
						      }
						     }else{
						      return 7016;
						     }
						    }else if (httpGetResult.getStatusLine()
						      .getStatusCode() == 401){
						     if(!Constants.release)
						      Log.d("OneComm","Call Fail, with code "
						       + httpGetResult.getStatusLine().getStatusCode()
						       + " Reason: "
						       + httpGetResult.getStatusLine().getReasonPhrase()
						       + " Entity: "
						       + httpGetResult.getEntity());
						     
						     return 7500; // system failure
						    }
						    else
						    {
						     if(!Constants.release)
						      Log.d("OneComm","Call Fail, with code "
						       + httpGetResult.getStatusLine().getStatusCode()
						       + " Reason: "
						       + httpGetResult.getStatusLine().getReasonPhrase()
						       + " Entity: "
						       + httpGetResult.getEntity());
						     return 7017;
						    }
						   }
						   else
						   {
						    
						    if(!Constants.release)
						     Log.d("OneComm","UserModifyVoiceManagement - HttpResponse is  NULL");
						    
						    return 7017;
						   }
						  } else if (currentSelectedPresMgntMode.equals("MODE_FOREIGN")) {
						   // CFBFNA ON
						   if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("CFBCFNA", "ON",dm)){
						    // Foreign mode turns CFBCFNA on whatever the toggle said, then VM off;
						    // failures record index 5 and 6.
						    callForwardAsyncFailAtAPIIndex = 5;
						    return 7017;
						   }else{
						    if(!Constants.release)
						     Log.d("OneComm","CFBCFNA ON Success");
						   }
						   if(!CallMgntPresenceMgntActivity.callAPIUserModifyVoiceManagement("VM", "OFF",dm)){
						    callForwardAsyncFailAtAPIIndex = 6;
						    return 7017;
						   }else{
						    if(!Constants.release)
						     Log.d("OneComm","VM OFF Success");
						    return 7016;
						   }
						  }
						  else
						  return 7016;
						  
						 }
					   else
					    return 7017;
				 }
				 else {
					 // Without presence management nothing is sent and the step succeeds.
					 if(!Constants.release)
						 Log.d("OneComm","NOT Subscribed: Presence Mgnt - No API needed to be call");
					 return 7016;
				 }
			}
			else if (profile != null && "1008".equals(profile.getResultCode())&& profile.getMessage().contains("Matched")) {
				return 7012;
	        }
	        else if (profile != null && "1016".equals(profile.getResultCode())&& profile.getMessage().contains("devicePIN")) {
	        	return 7011;
	        }
	        else{
	        	return 7017;
	        }
	    } 

		@Override
		protected void onPostExecute(Integer msgResult) {
			super.onPostExecute(msgResult);
			
			dismissCallThroughDialog();
			
    		if (msgResult.equals(NO_INTERNET_CONNECTION)) {
    			 showDialog(NO_INTERNET_CONNECTION);
    		} else if (msgResult.equals(ACCOUNT_INVALID_PASSWORD)) {
    			showDialog(ACCOUNT_INVALID_PASSWORD);
    		} else if (msgResult.equals(ACCOUNT_INVALID_DEVICE_PIN)) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			
    		} else if (msgResult.equals(SET_IDAP_VOICEMAIL_SETTING_FAIL)) {
				if(!Constants.release)
	    			Log.d("OneComm","SET_IDAP_VOICEMAIL_SETTING_FAIL");
			
    			showDialog(SET_IDAP_VOICEMAIL_SETTING_FAIL);

				
			} else if (msgResult.equals(SET_IDAP_VOICEMAIL_SETTING_SUCCESS)) {
				if(!Constants.release)
	    			Log.d("OneComm","SET_IDAP_VOICEMAIL_SETTING_SUCCESS");
				
				currentStep++;
				displayPage(currentStep);
				
			}    	    		
		}
    	
    }


	/**
	 * Validates and saves the number setting on the non-"metaswitch" platform: updates the name,
	 * re-reads the profile, sets the call-through and SIM ring numbers by one of two paths, sets
	 * the account mobile number and, for OneComm users, adjusts the gateway. Returns 7005 on
	 * success, 8001 for a gateway failure and other ids for the dialogs in onPostExecute.
	 */
	protected class SetBroadWorksMobileNumberAsyncTask extends
			AsyncTask<Object, Void, Integer> {
		private boolean naviBackIsShown;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCallThroughDialog();
			// Back's visibility is read here on the UI thread and kept for doInBackground, which
			// uses it to decide whether this is a first-time setup.
			naviBackIsShown = naviBack.isShown();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			String callThruNumber = (String) params[0];
			String simRingNumber = (String) params[1];
			String firstName = (String) params[2];
			String lastName = (String) params[3];

			if (!Constants.release)
				Log.d("OneComm", "set number: callThruNumber "
						+ callThruNumber);
			
			if (!Constants.release)
				Log.d("OneComm", "set number: simRingNumber " + simRingNumber);

			// Each subscribed number must be non-empty and numeric, a valid mobile number after
			// remove852, and not blocked; 7006 and 7003 stop the task before any network call.
			if (haveCallThru == true) {
				if (callThruNumber == null || callThruNumber.equals("")
						|| !DialPadActivity.checkDestinationIsNumber(callThruNumber)) {
					return 7006;
				}

				callThruNumber = CallNumberProcess.remove852(callThruNumber);

				if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(callThruNumber)) {
					return 7006;
				}

				if (CallNumberProcess.isNumberBlocked(callThruNumber, AbstractSetupActivity.this)
						|| CallNumberProcess.isCallNumberBlocked(callThruNumber, AbstractSetupActivity.this)) {
					return 7003;
				}
			}

			if (haveSIMRing == true) {
				if (simRingNumber == null || simRingNumber.equals("")
						|| !DialPadActivity.checkDestinationIsNumber(simRingNumber)) {
					return 7006;
				}

				simRingNumber = CallNumberProcess.remove852(simRingNumber);

				if (!CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(simRingNumber)) {
					return 7006;
				}

				if (CallNumberProcess.isNumberBlocked(simRingNumber, AbstractSetupActivity.this)
						|| CallNumberProcess.isCallNumberBlocked(simRingNumber, AbstractSetupActivity.this)) {
					return 7003;
				}
			}

			// When call-through is not subscribed, num is the raw entry after remove852 with no
			// further checks.
			String num = CallNumberProcess.remove852(callThruNumber);
			String num2 = CallNumberProcess.remove852(simRingNumber);

			String setNumberResult;

			if (AppUtil.hasDataConnection(AbstractSetupActivity.this)) {
				// A null result or a code other than "0", "1008" or "1016" gives 7026.
				String result = callAPIUpdateUserProfile(firstName, lastName, dm);
				if(result != null) {
					if (result.equals("0")){

						UserProfile retrvProfile = PlatformAPI
								.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
										AbstractSetupActivity.this, dm.getPID(), dm.getUID(),
										dm.getPwd(), dm.getDevicePin());
						if (!Constants.release && retrvProfile != null)
							Logger.d("SetBroadWorksMobileNumberAsyncTask"
									+ "\nretrvProfile ResultCode: "+retrvProfile.getResultCode()
									+ "\nretrvProfile Message:"+retrvProfile.getMessage());
						// A failed re-read other than 1008 or 1016 does not stop the setup; dm
						// keeps its previous values.
						if (retrvProfile != null && "0".equals(retrvProfile.getResultCode())) {
							dm.setStatus(retrvProfile.getStatus());
							dm.setIddStatus(retrvProfile.getIddStatus());
							dm.setUserFirstName(retrvProfile.getUserFName());
							dm.setUserLastName(retrvProfile.getUserLName());
							dm.setBroadworkAnywhere(retrvProfile.getBwAnywhere());
						} else {
							if (retrvProfile != null && "1008".equals(retrvProfile.getResultCode())
									&& retrvProfile.getMessage().contains("Matched")) {
								return 7012;
							} else if (retrvProfile != null && "1016".equals(retrvProfile.getResultCode())
									&& retrvProfile.getMessage().contains("devicePIN")) {
								return 7011;
							}
						}

						// Recording or Anywhere users set both stored numbers to the SIM ring
						// entry (num2) and add it as the broadworksAnywhere number when the old DN
						// is empty, or replace the old DN otherwise. The answer-confirmation
						// setting for num2 is then read into dm.
						if ((dm.getRecording().equals("TRUE") ||
									dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE"))) {
							if(haveCallThru||haveSIMRing) {
								dm.setLastUseSimRingNumber(num2);
								dm.setCallThroughMobileNumber(num2);
								String oldDN = HttpXSPUtil.broadworksAnywhereGetDN(AbstractSetupActivity.this);
								if(oldDN == null){
									if (!Constants.release)
										Log.d("OneComm", "SetBroadWorksMobileNumberAsyncTask - " +
												"broadworksAnywhereGetDN result: oldDN is null ");
									return 7004;
								}else if(oldDN.equalsIgnoreCase("E401")){
									return 7500;
								}else{
									if (!Constants.release)
										Log.d("OneComm", "SetBroadWorksMobileNumberAsyncTask - " +
												"broadworksAnywhereGetDN result: oldDN: " + oldDN);
									if (oldDN.equals("")) {
										if (!Constants.release)
											Log.d("OneComm", "SetBroadWorksMobileNumberAsyncTask - going to add number for broadworks anywhere.");
										if ((HttpXSPUtil.broadworksAnywhereAddNewNumber(AbstractSetupActivity.this, num2).equals(AbstractConstants.XSPStatusEnum.FALSE))) {
											return 7004;
										}
									} else {
										if (!Constants.release)
											Log.d("OneComm", "SetBroadWorksMobileNumberAsyncTask - going to modify number for broadworks anywhere.");
										if ((HttpXSPUtil.broadworksAnywhereModifyPhoneNumber(AbstractSetupActivity.this, oldDN, num2).equals(AbstractConstants.XSPStatusEnum.FALSE))) {
											return 7004;
										}
									}
									// The call-through number was just set to num2, so this test
									// is decided by naviBackIsShown unless num2 is empty.
									if(dm.getCallThroughMobileNumber().equals("") || !naviBackIsShown) {
										AbstractConstants.XSPStatusEnum result4 = runAnywhereMode(dm.getlastUseSimRingNumber());
										if (result4.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
											return 7029;
										} else if (result4.equals(AbstractConstants.XSPStatusEnum.E401)) {
											return 7500;
										}
									}

								}
							}

							String sAnswerConfirm = HttpXSPUtil.broadworksAnywhereGetSimRingDetial(AbstractSetupActivity.this, num2);

							if ( sAnswerConfirm == null ) {
								return 7004;
							} else if(sAnswerConfirm.equalsIgnoreCase("E401")){
								return 7500;
							} else {
								dm.setAnswerConfirmationRequired(sAnswerConfirm);
							}
						} else {

							// Other users: call-through is set with an XSI PUT where 1103 is
							// success and 1105 unauthorized; without call-through num is only
							// stored in dm.
							if (haveCallThru == true) {

								// call API BroadWorksMobility Set Call Through
								// Mobile Number

								String authStrEncoded = dm
										.getEncodedAuthXSP();
								String ressourcePath = "/com.broadsoft.xsi-actions/v2.0/user/"
										+ dm.getXSIUserName()
										+ "/services/broadworksmobility";

								if (!Constants.release)
									Log.d("OneComm",
											"call API "
													+ "setupHttpBroadWorksMobilityXML"
													+ ", URL: "
													+ "https://xsp.example"
													+ ressourcePath);

								int putResult;
								String bws = HttpXSPUtil
										.setupHttpBroadWorksMobilityXML(num);
								HttpXSPUtil api = new HttpXSPUtil(
										"https://xsp.example", ressourcePath,
										authStrEncoded, bws);
								putResult = api.runPut(getApplicationContext());
								if (putResult == 1103) {
									dm.setCallThroughMobileNumber(num);
									if (!Constants.release)
										Log.d("OneComm",
												"Call Thru - Set Mobile Number OKAY");
								} else if (putResult == 1105) {
									return 7500;
								} else {
									return 7004;
								}
							}else {
								dm.setCallThroughMobileNumber(num);
							}

							if (haveSIMRing == true) {

								if (!Constants.release)
									Log.d("OneComm",
											"Call Thru - Set SIM Ring Number = Call Thru Number");
								// Modify SIM Ring Number = Call Through Number
								dm.setLastUseSimRingNumber(num2);
								// SIM ring goes through modifySimRingNumber, then runAnywhereMode
								// on first-time setup.
								AbstractConstants.XSPStatusEnum result2 = modifySimRingNumber(dm.getlastUseSimRingNumber());

								if (result2.equals(AbstractConstants.XSPStatusEnum.E401)) {
									{
										return 7500;
									}
								} else if (result2.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
									{
										return 7004;
									}
								} else {
									if (dm.getCallThroughMobileNumber().equals("") || !naviBackIsShown) {
										AbstractConstants.XSPStatusEnum result4 = runAnywhereMode(dm.getlastUseSimRingNumber());
										if (result4.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
											return 7029;
										} else if (result4.equals(AbstractConstants.XSPStatusEnum.E401)) {
											return 7500;
										}
									}
								}
								if (!Constants.release)
									Log.d("OneComm",
											"Call Thru - API Call Successfully - "
													+ "Set SIM Ring Number = Call Thru Number");

							} else {
								dm.setLastUseSimRingNumber(num2);
							}
						}
						// Reached only after all number steps succeeded; its "0" is required for
						// success below.
						setNumberResult = callAPISetMobileNumber(num, dm);
					} else if (result.equals("1008")) {
						return 7012;
					}else if (result.equals("1016")) {
						return  7011;
					} else {
						return 7026;
					}
				} else {
			        return 7026;
				}

				if (setNumberResult != null && setNumberResult.equals("0")) {
					// IsOneCommUser "FALSE" succeeds directly; "TRUE" also needs the gateway
					// update, adding num when getAllowFmiGateWay() is true or removing the entry
					// otherwise; any other value gives 8001.
					if (dm.getIsOneCommUser().equals("FALSE")) {
						return 7005;
					} else if (dm.getIsOneCommUser().equals("TRUE")) {
						boolean success;
						if(dm.getAllowFmiGateWay()){
							success = callAPIFMIGateWay(num);
						}else{
							success = callAPIDelFMIGateWay(dm);
						}

						if(success) {
							return 7005;
						}else{
							return 8001;
						}

					} else {
						return 8001;
					}
				} else {
					return 7004;
				}
			} else {
				return 7001;
			}
		}

		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			
			dismissCallThroughDialog();

			// 7005 advances, or shows the success notice when testOnlyOnePage is set; 7004 goes
			// through showDialogCallThruSetFail so the failing API index is appended to the
			// message.
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);
			} else if (result
					.equals(MOBILE_NUMBER_NOT_HK_NUM)) {
				showDialog(MOBILE_NUMBER_NOT_HK_NUM);
			} else if (result
					.equals(MOBILE_NUMBER_BLOCKED)) {
				showDialog(MOBILE_NUMBER_BLOCKED);
			} else if (result
					.equals(XSP_ERROR_UNAUTHORIZED_FAIL)) {
				showDialog(XSP_ERROR_UNAUTHORIZED_FAIL);
			} else if (result
					.equals(MOBILE_NUMBER_SET_FAIL)) {
				showDialogCallThruSetFail();
			} else if (result
					.equals(FMI_GATEWAY_SET_FAIL)) {
				showDialogFMIGatewaySetFail();
			} else if (result
					.equals(MOBILE_NUMBER_USER_PROFILE_SET_FAIL)) {
				showDialog(MOBILE_NUMBER_USER_PROFILE_SET_FAIL);
			} else if (result
					.equals(MOBILE_NUMBER_SET_SUCCESS)) {
				if (testOnlyOnePage)
					displayNumberSetupSuccessNotify();
				else {
					currentStep++;
					displayPage(currentStep);
				}

			}  else if (result
					  .equals(ACCOUNT_INVALID_PASSWORD)) {
			   showDialog(ACCOUNT_INVALID_PASSWORD);
			}else if (result
				  .equals(ACCOUNT_INVALID_DEVICE_PIN)) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			}else if (result.equals(SET_REACH_ME_ANYWHERE_FAIL)) {
				showDialog(SET_REACH_ME_ANYWHERE_FAIL);
			}
		}
	}

}
