package com.obmemex.mobile.hktsmartline.activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.util.ArrayList;
import java.util.Locale;

public class CallMgntPresenceMgntActivity extends CustomActivity {


	// layout
	LinearLayout llCallMgntEverywhere;
	TextView txtCallMgntEverywhere;
	ImageView imgCallMgntEverywhere;
	LinearLayout llCallMgntMeeting;
	TextView txtCallMgntMeeting;
	ImageView imgCallMgntMeeting;
	LinearLayout llCallMgntForeign;
	TextView txtCallMgntForeign;
	ImageView imgCallMgntForeign;
	LinearLayout llCallMgntPrivate;
	TextView txtCallMgntPrivate;
	ImageView imgCallMgntPrivate;

	DataManipulate dm;

	private ProgressDialog mCallForwardDialog;

	/**
	 * Starts false, so the first plain resume after creation skips the status enquiry and later
	 * resumes run it. The 6001 path resets it, so the resume after that one skips the enquiry too.
	 */
	private boolean startFromSelectTab;


	/**
	 * When meeting mode is already on, this always opens the meeting settings screen. Otherwise it
	 * reuses the last meeting choice, voicemail or the last used number. Metaswitch platforms go
	 * through setMetaSwitchFindMeFollowMeAndRules and all others through CallForwardAsyncTask.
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

			// A "VM" setting with voicemail reported as "FALSE" falls through to the meeting
			// settings screen instead of forwarding.
			if(lastSelectedMeetingSetting.equals("VM"))
			{
				if(!dm.getVoicemail().equals("FALSE"))
				{
					if (platform.equals("metaswitch")) {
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
			startActivityForResult(intent, 4012);
			return;
		}
		Intent intent = new Intent(this, CallMgntPresenceMgntMeetingActivity.class);
		startActivityForResult(intent, 4012);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences prefs = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
		String lan = prefs.getString("LANGUAGE", "default");
		// Any stored value other than "en" or "zh", including the "default" fallback, is treated
		// as English and written back as "en". Once this has run, the preference holds either "en"
		// or "zh".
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
		final int intentActionValue = intent.getIntExtra("INTENT_ACTION_KEY", -1);

		if(intent !=null && intentActionValue != -1)
		{
			// Without a usable SIM ring number the extra is not removed, so this branch and dialog
			// 2015 run again on every later resume.
			if(intentActionValue == 6001)
			{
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
					showDialog(2015);
				}
			}
		}
		else
		{
			// enquire the status again on later resumes, skip the first one
			if(startFromSelectTab)
			{
				new EnquiryPresenceMgntStatus().execute();
			}
			else
				startFromSelectTab = true;
		}
		displayStatus();
	}

	/**
	 * Reads the field dm, not the local DataManipulate instances created in onResume and
	 * inAMeetingClick, so the field must be set before the first resume.
	 */
	private void displayStatus(){
		if(!Constants.release)
			Log.d("OneComm","Displaying Status........................");
		String presMgntMode = dm.getSelectedPresMgntMode();
		// All icons are cleared first, so exactly one is checked for a known mode and none for any
		// other value.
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

		// Every row is reset to enabled before the restrictions apply, because an earlier call may
		// have grayed rows out.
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
		// This runs after the account-offer checks, so a softphone value of "TRUE" makes the
		// foreign row clickable again even when offer 1 or 2 grayed it out.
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

		// Keeps to one progress dialog at a time: a new one is built only when none is showing.
		if (mCallForwardDialog == null || (mCallForwardDialog != null && !mCallForwardDialog.isShowing())) {

			mCallForwardDialog = new ProgressDialog(this,	R.style.SmartlineProgressDialogStyle);
			mCallForwardDialog.setProgressStyle(3);
			mCallForwardDialog.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
			mCallForwardDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
			// Not cancelable, so it stays until dismissCallForwardDialog closes it.
			mCallForwardDialog.setCancelable(false);
			mCallForwardDialog.show();
		}
	}

	public void dismissCallForwardDialog() {
		// The reference is cleared only after a dismiss. A dialog that is no longer showing is
		// left as it is.
		if (mCallForwardDialog != null && mCallForwardDialog.isShowing()) {
			mCallForwardDialog.dismiss();
			mCallForwardDialog = null;
		}
	}

	public void showAlert(final String selectAction, String presetNumber)
	{
		final AlertDialog presMgntAlert = new AlertDialog.Builder(CallMgntPresenceMgntActivity.this, R.style.SmartlineAlertDialogStyle).create();
		// Opens the keyboard together with the dialog, so the number can be typed at once.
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
				new CallForwardAsyncTask().execute(selectAction, "", "VM", "disactive");
			}
		});

		contactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyboard(inputText);
				presMgntAlert.dismiss();
				Intent intent = new Intent(CallMgntPresenceMgntActivity.this, ContactActivity.class);
				intent.putExtra("SELECT", "CALL_MGNT_PRES_MGNT");
				// Passes the action on, so the contact screen receives the mode being set.
				intent.putExtra("CF_MODE",selectAction);
				if(!Constants.release)Log.d("OneComm", "showAlert CF_MODE - " + selectAction);
				startActivityForResult(intent, 2001);
			}
		});

		if(selectAction.equals("SELECT_REACH_ME_EVERYWHERE")) {
			// INVISIBLE keeps the button's space in the layout. Voicemail is not offered for this
			// mode.
			voicemailBtn.setVisibility(View.INVISIBLE);
			presMgntAlert.setTitle(getString(R.string.call_mgnt_presence_mgnt_everywhere));
			alertText.setText(getString(R.string.call_mgnt_presence_mgnt_everywhere_confirm_text));
			currentNumber = dm.getlastUseSimRingNumber();
		}
		else if(selectAction.equals("SELECT_IN_A_MEETING")) {
			presMgntAlert.setTitle(getString(R.string.call_mgnt_presence_mgnt_meeting));
			alertText.setText(getString(R.string.call_mgnt_presence_mgnt_meeting_confirm_text));
			// The active phone is prefilled only while meeting mode is on and the active phone
			// passes the number check.
			if(dm.getSelectedPresMgntMode().equals("MODE_MEETING") && checkDestinationIsNumber(dm.getActivePhone())) {
				currentNumber = dm.getActivePhone();
			}
		}
		else
		{
			// Any other action returns before the dialog is shown, so nothing appears.
			return;
		}

		if(!Constants.release)Log.d("OneComm", "Prenumber = " + presetNumber);

		if(!Constants.release)Log.d("OneComm", "currentNumber = " + currentNumber);
		// Prefill order: a non-empty presetNumber wins. Otherwise the current number is used,
		// unless it is null, "NA" or "Voicemail" in any letter case, which leave the field empty.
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
		// Places the caret after the prefilled text.
		inputText.setSelection(inputText.getText().length());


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
					// Meeting forwarding sends the extra "CFA"/"active" pair, alongside the
					// "VM"/"disactive" pair sent by the voicemail button. Reach-me-everywhere
					// sends only the action and the number. The typed number is passed on
					// unchecked here.
					new CallForwardAsyncTask().execute(selectAction, inputNumberText, "CFA", "active");
				}
			}
		});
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
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
	}

	/**
	 * Reads the stored whitelist string and parses it with the method below.
	 */
	public static ArrayList<String> getVIPListArrayListForBroadworksAnywhere(DataManipulate dm)
	{
		String vipList = dm.getVipCallWhitelist();
		return getVIPListArrayListForBroadworksAnywhereInside(vipList);
	}

	/**
	 * Example: "[123, NA, 456]" loses its brackets and spaces to become "123,NA,456" and yields
	 * ["123", "456"], while "[]" yields an empty list. Brackets and spaces are stripped wherever
	 * they occur. split drops trailing empty entries but keeps leading or inner ones.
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
}
