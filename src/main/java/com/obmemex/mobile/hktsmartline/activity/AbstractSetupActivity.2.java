package com.obmemex.mobile.hktsmartline.activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.List;

/**
 * Setup wizard that shows one page at a time. The step index picks a page id from availablePage,
 * and displayPage shows the views for that page id.
 */
public class AbstractSetupActivity extends CustomActivity {

	/* UI widgets */
	// For steps
	// step 1
	@BindView(R.id.setup_mobile_num_header) TextView numSetupHeader;
	@BindView(R.id.setup_call_thru) LinearLayout callThruLayout;
	@BindView(R.id.setup_sim_ring) LinearLayout simRingLayout;
	@BindView(R.id.setup_mobile_num_success_notify) TextView numSetupSuccessNotify;
	@BindView(R.id.setup_call_thru_number) EditText callThruNumInput;
	@BindView(R.id.setup_first_name_edittext) EditText firstNameInput;
	@BindView(R.id.setup_last_name_edittext) EditText lastNameInput;
	// step 3
	@BindView(R.id.setup_idap_call_forward_option_part1_details1) TextView idapCallForwardDetails1;
	@BindView(R.id.layout_idap_call_forward_option_part1) LinearLayout idapCallForwardPart1;
	@BindView(R.id.setup_idap_call_forward_option_part1_warning_toggleBtn) ToggleButton  idapCallForwardPart1WarningToggleBtn;
	@BindView(R.id.setup_ngn3_call_forward_option_part1_warning_toggleBtn) ToggleButton  ngn3CallForwardPart1WarningToggleBtn;
	@BindView(R.id.setup_number_setting) ScrollView stepNumberSetting;
	@BindView(R.id.setup_idap_call_forward_option) ScrollView stepIdapCallForward;
	@BindView(R.id.setup_ngn3_call_forward_option) ScrollView stepNgn3CallForward;
	ScrollView stepVmPhoneSys = null;
	LinearLayout vmPhoneSysPart1 = null;
	LinearLayout vmPhoneSysPart2 = null;
	TextView vmPhoneSysPart2ForwardNum = null;
	CheckBox vmPhoneSysPart2WarningCheckBox = null;
	
	ScrollView stepMobileForward = null;
	LinearLayout mobileForwardPart1 = null;
	LinearLayout mobileForwardPart2 = null;
	TextView mobileForwardPart2ForwardNum = null;
	CheckBox mobileForwardPart2WarningCheckBox = null;

	ScrollView stepOneCommPortalPwd = null;
	//step for voicemail language
	ScrollView stepVoicemailLanguage = null;
	RadioGroup voicemailLanguageRbtnGroup = null;

	// layout variables
	TextView naviNextText = null;
	protected ImageButton naviBack = null;
	TextView naviBackText = null;
	ImageButton naviLogout = null;
	TextView naviLogoutText = null;
	TextView naviText = null;

	ImageView labelOfficeCallBtn = null;
	LinearLayout labelOfficeCallLayout = null;

	ScrollView doctorNumberScrollview = null;

	// doctor setup page
	EditText directNumberEdittext = null;
	Spinner phoneSystemModelSpinner = null;
	EditText phoneSystemNumberEdittext = null;
	EditText phonebookUrlEdittext = null;

	List<String> spinner_values = null;
	ArrayAdapter<String> phoneSystemAdapter = null;

	SharedPreferences sp;
	SharedPreferences.Editor editor;

	/**
	 * Holds "TRUE", "FALSE" or null. Null is treated like "FALSE" when prefilling, but then the
	 * field's focus and background are left unchanged.
	 */
	String ForceDefineMobileNumber = null;
	
	private Boolean InDoctorSetUp;
	private int spinnerCount = 0;

	DataManipulate dm = null;

	/**
	 * Static, so it outlives this activity and can be read after finish().
	 */
	public static boolean goBackFromSetupToKeypad = false;
	
	/**
	 * Page ids in display order. The step index used by displayPage is a position in this list,
	 * not a page id.
	 */
	protected List<Integer> availablePage = null;
	
	/**
	 * Shows the page for the given step index. Any index outside availablePage ends the wizard:
	 * negative values and values at or past the size both go to the else branch and call finish().
	 */
	protected void displayPage(int step) {
		
		// With SIM ring or call-through allowed but no call-through number stored, Back is hidden
		// and Logout shown, so the user cannot leave before a number is set. This hidden Back also
		// decides the keypad flag when the wizard ends.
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

		// A OneComm user who still has to set a portal password gets the same Back-hidden,
		// Logout-shown bar.
		if ((dm.getIsOneCommUser().equals("TRUE") && dm.getNeedSetPortalPassword().equals("TRUE"))) {
			naviBack.setVisibility(View.INVISIBLE);
			naviBackText.setVisibility(View.INVISIBLE);
			naviLogout.setVisibility(View.VISIBLE);
			naviLogoutText.setVisibility(View.VISIBLE);
		}
		
		if (!Constants.release)Log.d("OneComm", "step page: " + step);
		
		if (!Constants.release)Log.d("OneComm", "availablePage size: " + availablePage.size());
		
		if (step >= 0 && step < availablePage.size()) {
			
			naviText.setText(formatPageText(step));
			// Example: with 4 available pages, step 3 shows FINISH and steps 0 to 2 show NEXT.
			if (step == availablePage.size() - 1) { // Last step, change 'NEXT' to 'FINISH'
				naviNextText.setText(R.string.common_finish);
			}else{
				naviNextText.setText(R.string.common_next);
			}

			// Every step container is hidden first so that only the chosen page's container ends
			// up visible.
			stepNumberSetting.setVisibility(View.VISIBLE);
			stepIdapCallForward.setVisibility(View.GONE);
			stepVmPhoneSys.setVisibility(View.GONE);
			stepMobileForward.setVisibility(View.GONE);
			stepNgn3CallForward.setVisibility(View.GONE);
			stepOneCommPortalPwd.setVisibility(View.GONE);
			stepVoicemailLanguage.setVisibility(View.GONE);
			doctorNumberScrollview.setVisibility(View.GONE);

			// Cleared on every display. Only the doctor number page builds a new adapter.
			phoneSystemAdapter = null;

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
				displayStatus();

				if (!Constants.release)Log.d("OneComm", "Call Thru Num is: "
						+ dm
								.getCallThroughMobileNumber());
				if (!Constants.release)Log.d("OneComm", "Sim Ring Num is: "
						+ dm.getlastUseSimRingNumber());

				ForceDefineMobileNumber = dm
						.getForceDefineMobileNumber();

				// A stored call-through number is used first. Without one, the device MSISDN is
				// used with 852 removed.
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

				// Matched case-insensitively. The tag stores the drawable id so the current
				// checkbox state can be read back from the view.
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
				vmPhoneSysPart2ForwardNum.setText(dm.getSipNumber());
				// The listener is attached again each time this page is shown. Only checking the
				// box opens dialog 7007; unchecking does nothing.
				vmPhoneSysPart2WarningCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									showDialog(7007);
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
				mobileForwardPart2ForwardNum.setText(dm.getCallThroughMobileNumber());
				// Same pattern as page 4: checking the box opens dialog 7008.
				mobileForwardPart2WarningCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									showDialog(7008);
								}
							}
						});
				break;
			case 7: // IDAP call forward
				stepIdapCallForward.setVisibility(View.VISIBLE);
				idapCallForwardPart1.setVisibility(View.VISIBLE);
				// The SIP number fills two placeholders in the intro string.
				idapCallForwardDetails1
						.setText(String
								.format(
										getString(R.string.setup_idap_call_forward_option_intro3),
										dm.getSipNumber(), dm.getSipNumber()));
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

				// The stored language is compared with the localized option strings. A value
				// matching none of them falls back to option 1.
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
				// The comparison here is case-insensitive, unlike the IDAP page.
				if(dm.getIdapEnableCallForward().equalsIgnoreCase("TRUE")){
					ngn3CallForwardPart1WarningToggleBtn.setChecked(true);
					ngn3CallForwardPart1WarningToggleBtn.setText(getString(R.string.common_on));
				}else{
					ngn3CallForwardPart1WarningToggleBtn.setChecked(false);
					ngn3CallForwardPart1WarningToggleBtn.setText(getString(R.string.common_off));
				}
				// setText sets the label shown now. setTextOn and setTextOff keep the label right
				// after the user toggles.
				ngn3CallForwardPart1WarningToggleBtn.setTextOff(getString(R.string.common_off));
				ngn3CallForwardPart1WarningToggleBtn.setTextOn(getString(R.string.common_on));
				break;

			case 11: // doctor number
				InDoctorSetUp = true;
				doctorNumberScrollview.setVisibility(View.VISIBLE);
				directNumberEdittext.setVisibility(View.VISIBLE);
				phoneSystemModelSpinner.setVisibility(View.VISIBLE);
				phoneSystemNumberEdittext.setVisibility(View.VISIBLE);
				phonebookUrlEdittext.setVisibility(View.VISIBLE);

				phoneSystemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.pabx_model_spinner));
				phoneSystemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				phoneSystemModelSpinner.setAdapter(phoneSystemAdapter);

				if(!dm.getFixedNumber().equalsIgnoreCase("")){
					directNumberEdittext.setText(dm.getFixedNumber());
				}	

                // Without a stored PABX mode the spinner defaults to position 10.
				if ( !dm.getDoctorPabxMode().equalsIgnoreCase("")) {
				    String modeValue = dm.getDoctorPabxMode();
                    // The position is looked up in spinner_values, not in the adapter's array.
                    // Both lists must keep the same order for the right model to be selected.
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

				// Next closes the keyboard and opens the model dropdown. Returning true consumes
				// every editor action, not only Next.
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

				phoneSystemModelSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					 @Override
					 public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {

						 // The first selection comes from setting up the spinner, not from the user.
						 spinnerCount++;
						 // spinnerCount is never reset in this method. On later visits to this
						 // page, the setup selection also moves focus and shows the keyboard.
						 if (spinnerCount > 1) {
							 phoneSystemNumberEdittext.requestFocus();
							 phoneSystemNumberEdittext.performClick();
							 showKeyboard(phoneSystemNumberEdittext);
						 }

						 // The position is mapped to the mode string stored under
						 // "doctorcallmode". This mapping must follow the order of
						 // pabx_model_spinner. Positions above 10 store nothing, and commit()
						 // writes synchronously.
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
					 // Applies the same position-to-mode mapping as onItemSelected, using whatever
					 // position the spinner still reports.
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
			
			// Back is hidden only in the required-setup cases above. In those cases the flag is
			// set so that leaving the wizard returns to the keypad.
			if(!naviBack.isShown()){
				if (!Constants.release)Log.d("OneComm", "Go back to Keypad");
				goBackFromSetupToKeypad = true;
			}
			finish();
		}
	}

}
