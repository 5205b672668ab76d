package com.obmemex.mobile.hktsmartline.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.Arrays;
import java.util.List;

/**
 * Base screen for the setup steps. Layout views are bound in onCreate, and the subscription flags
 * start false until SetupSubscribedServiceAsyncTask is started at the end of onCreate.
 */
public class AbstractSetupActivity extends CustomActivity {

	/**
	 * Static, so the flag is shared by every instance and outlives this activity. onCreate clears
	 * it each time the screen is created.
	 */
	public static boolean needSwitchToSetup=false;

	public static boolean needForceLogout=false;
	public static boolean goBackFromSetupToKeypad=false;
	protected static final String URL_REGEX = "^\\w+://.*";
	@BindView(R.id.setup_mobile_num_header) TextView numSetupHeader;
	@BindView(R.id.setup_mobile_num_title) TextView numSetupTitle;
	@BindView(R.id.setup_first_name_edittext) EditText firstNameInput;
	@BindView(R.id.setup_last_name_edittext) EditText lastNameInput;
	@BindView(R.id.setup_call_thru) LinearLayout callThruLayout;
	@BindView(R.id.setup_call_thru_number) EditText callThruNumInput;
	@BindView(R.id.setup_sim_ring) LinearLayout simRingLayout;
	@BindView(R.id.setup_sim_ring_number) EditText simRingNumInput;
	@BindView(R.id.setup_mobile_num_success_notify) TextView numSetupSuccessNotify;
	@BindView(R.id.setup_idap_call_forward_option) ScrollView stepIdapCallForward;
	@BindView(R.id.layout_ngn3_call_forward_option_part1) LinearLayout ngn3CallForwardPart1;
	@BindView(R.id.setup_ngn3_call_forward_option_part1_details) TextView idapCallForwardDetails;
	@BindView(R.id.setup_ngn3_call_forward_option_part1_warning_toggleBtn) ToggleButton ngn3CallForwardPart1WarningToggleBtn;
	@BindView(R.id.setup_idap_call_forward_option_title)  TextView idapCallForwardTitle;
	@BindView(R.id.layout_idap_call_forward_option_part1) LinearLayout idapCallForwardPart1;
	@BindView(R.id.setup_idap_call_forward_option_part1_details1) TextView idapCallForwardDetails1;
	@BindView(R.id.setup_idap_call_forward_option_part1_details2) TextView idapCallForwardDetails2;
	@BindView(R.id.setup_idap_call_forward_option_part1_warning_toggleBtn) ToggleButton idapCallForwardPart1WarningToggleBtn;
	@BindView(R.id.setup_ngn3_call_forward_option) ScrollView stepNgn3CallForward;
	@BindView(R.id.setup_number_setting) ScrollView stepNumberSetting;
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
	ScrollView stepVoicemailLanguage = null;
	
	RadioGroup voicemailLanguageRbtnGroup = null;
	
	ImageButton naviNext = null;
	TextView naviNextText = null;
	protected ImageButton naviBack = null;

	TextView naviBackText = null;
	ImageButton naviLogout = null;
	TextView naviLogoutText = null;
	TextView naviText = null;

	TextView labelOfficeCallTitle = null;
	ImageView labelOfficeCallBtn = null;
	LinearLayout labelOfficeCallLayout = null;

	ScrollView doctorNumberScrollview = null;
	EditText directNumberEdittext = null;
	Spinner phoneSystemModelSpinner = null;
	EditText phoneSystemNumberEdittext = null;
	EditText phonebookUrlEdittext = null;
	List<String> spinner_values = null;
	ArrayAdapter<String> phoneSystemAdapter = null;
	String ForceDefineMobileNumber=null;
	String PredefinedMobileNumber=null;
	boolean haveSIMRing=false;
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
	DataManipulate dm = null;
	SharedPreferences.Editor editor;
	SharedPreferences sp;
	protected List<Integer> availablePage = null;
	protected int currentStep = 0;

	/**
	 * displayNumberSetupSuccessNotify passes this value to formatPageText for the success page
	 * footer.
	 */
	private int totalStep = 3; 
	int callForwardAsyncFailAtAPIIndex = 0;
	private ProgressDialog mCallThroughDialog;

	private static final int SESSION_ID_CALL_FAIL = 9002;

	private int spinnerCount = 0;




	/**
	 * Status codes. Every value here differs from the others and from SESSION_ID_CALL_FAIL, so a
	 * handler can tell any two outcomes apart. New codes must also be unique.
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
	 * These are strings, not ints, so compare them with equals.
	 */
	private final String FGNAME_NONE = "NA";
	private final String FGNAME_REACH_ME_EVERYWHERE = "1";
	private final String FGNAME_IN_A_MEETING  = "2";
	private final String FGNAME_OUT_OF_TOWN = "3";
	private final String FGNAME_PRIVATE_LIFE = "4";

	private final int PUSH_NOTIFICATION_FAIL = 6000;
	private final int PUSH_NOTIFICATION_SUCCESS = 6001;
	
    private boolean testOnlyTwoPage = false;
	protected boolean testOnlyOnePage = false;
	private boolean testsippwlogin = true;
	
	private Boolean InDoctorSetUp=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_setup);
		// This must follow setContentView. ButterKnife resolves the @BindView ids against the
		// content view just set.
		ButterKnife.bind(this);

		
		// Every screen that shares these settings must use the same preferences file name.
		sp= getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
		editor = sp.edit();
		
		// Reset on every create, so a pending request to switch to setup is consumed once this
		// screen opens.
		AbstractSetupActivity.needSwitchToSetup=false;
		
		// OR-ing UNDERLINE_TEXT_FLAG into the existing flags adds underlining without dropping the
		// other paint flags.
		numSetupTitle.setPaintFlags(numSetupTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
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
		// Arrays.asList returns a fixed-size list over the array, so add or remove on
		// spinner_values throws UnsupportedOperationException.
		spinner_values = Arrays.asList(getResources().getStringArray(R.array.pabx_model_spinner_value));
			
		// This must be created before the getIsOneCommUser check below.
		dm =new DataManipulate(AbstractSetupActivity.this);
		
		vmPhoneSysTitle.setText(getString(R.string.setup_vm_lang_msg1));
		// The null check comes first so equals is never called on null. The match is
		// case-sensitive, so only exactly "TRUE" selects the OneComm text. Null and any other
		// value fall back to the default message.
		if(dm.getIsOneCommUser()!=null&&dm.getIsOneCommUser().equals("TRUE"))
			vmPhoneSysTitle2.setText(getString(R.string.setup_vm_lang_msg2_onecomm));
		else
			vmPhoneSysTitle2.setText(getString(R.string.setup_vm_lang_msg2));

		// This is started last, so all views and dm are assigned before the task begins.
		new SetupSubscribedServiceAsyncTask().execute();
	}


	/**
	 * Adjusts the number inputs to the subscribed services. When either service is subscribed, the
	 * SIM ring input is disabled. That turns on the mirroring in setupCallThruNumInputListener.
	 * When neither is subscribed, nothing changes and the input keeps its layout state.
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
	 * Switches the number page to its finished state: the input sections hide, and the office call
	 * label and success notice show. The footer step text is built from totalStep.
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
	 * The enabled state is read on every text change, not when the listener is attached. So
	 * enabling or disabling simRingNumInput later takes effect on the next keystroke.
	 */
	private void setupCallThruNumInputListener(){
		// Mirror the call thru number into the sim ring input while that input is disabled
		callThruNumInput.addTextChangedListener(new TextWatcher() {
		    // Left empty because TextWatcher requires all three callbacks. Only onTextChanged
		    // acts.
		    public void afterTextChanged(Editable s) {    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {    
		    	// setText replaces the whole SIM ring text with the full call-thru text. For
		    	// example, typing "9" and then "8" leaves "98" there, not "9" followed by "8".
		    	// While the SIM ring input is enabled, the two numbers can differ.
		    	if(!simRingNumInput.isEnabled())
		    		simRingNumInput.setText(s.toString());
		    }
		});	
	}

}
