package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * Detail screen of the In a Meeting mode. It shows where office calls go while the mode is on, and
 * tapping the row lets the user pick voicemail or a number. The choice goes back to the caller as
 * MEETING_CHOICE_NUMBER ("VM" or the number) with RESULT_OK; the caller applies it. Back returns
 * no result, so the caller does nothing.
 */
public class CallMgntPresenceMgntMeetingActivity extends CustomActivity {
	private final int PRES_MGNT_ALERT_INTENT = 2001;
	private final String SELECT_IN_A_MEETING = "SELECT_IN_A_MEETING";
	LinearLayout llMeetingDetail = null;
	TextView txtMeetingNumber = null;
	ImageView imgMeetingSwitch = null;
	DataManipulate dm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_mgnt_presence_mgnt_meeting_detail);
		llMeetingDetail = (LinearLayout) findViewById(R.id.group_call_mgnt_presence_mgnt_detail_meeting);
		txtMeetingNumber = (TextView) findViewById(R.id.txt_call_mgnt_presence_mgnt_detail_meeting_status);
		imgMeetingSwitch = (ImageView) findViewById(R.id.img_call_mgnt_presence_mgnt_detail_meeting);

		// Tapping the detail row opens the choice dialog.
		llMeetingDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlert(SELECT_IN_A_MEETING, null);
			}
		});
		dm = new DataManipulate(this);
		displayStatus();
	}

	/**
	 * While meeting mode is on, shows the last meeting setting ("VM" as the voicemail label) with
	 * the green indicator. Otherwise the text reads N/A and the icon stays at its layout default.
	 */
	private void displayStatus() {
		String meetingSetting = dm.getLastSelectedMeetingSetting();
		if (dm.getSelectedPresMgntMode().equals("MODE_MEETING")) {
			if (meetingSetting.equals("VM")) {
				txtMeetingNumber.setText(getString(R.string.onecomm_presence_mgnt_menu_cf_vm));
			} else {
				txtMeetingNumber.setText(meetingSetting);
			}
			imgMeetingSwitch.setImageResource(R.drawable.indi_green);
		} else {
			txtMeetingNumber.setText(getString(R.string.common_na));
		}
	}

	private void closeSoftKeyboard(EditText TelePhoneNumberInput) {
		InputMethodManager softKeyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Flag 1 is HIDE_IMPLICIT_ONLY, so a keyboard the user opened explicitly stays up.
		softKeyboard.hideSoftInputFromWindow(TelePhoneNumberInput.getWindowToken(), 1);
	}

	private void returnChoice(String choice) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("MEETING_CHOICE_NUMBER", choice);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Builds and shows the dialog only when action is SELECT_IN_A_MEETING. The voicemail button
	 * returns "VM"; the positive button returns the typed number unchecked (the caller treats an
	 * empty one as voicemail).
	 */
	public void showAlert(final String action, String preNumber) {
		AlertDialog setDialog = new AlertDialog.Builder(this).create();
		final AlertDialog presMgntAlert = setDialog;
		// Opens the keyboard with the dialog, because the number field is the only input.
		presMgntAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View presendMgntWindowsView = inflater.inflate(R.layout.call_mgnt_fixed_line_forward_alert_popup, null);
		TextView popupText = (TextView) presendMgntWindowsView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_text);
		final EditText input = (EditText) presendMgntWindowsView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext);
		ImageButton contact = (ImageButton) presendMgntWindowsView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_contact_btn);
		ImageButton voiceMail = (ImageButton) presendMgntWindowsView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_btn);

		voiceMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyboard(input);
				presMgntAlert.dismiss();
				returnChoice("VM");
			}
		});

		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyboard(input);
				// The dialog closes before the picker starts. onActivityResult rebuilds it with
				// the picked number.
				presMgntAlert.dismiss();
				Intent i = new Intent(CallMgntPresenceMgntMeetingActivity.this, ContactActivity.class);
				i.putExtra("SELECT", "CALL_MGNT_PRES_MGNT");
				i.putExtra("CF_MODE", action);
				if (!Constants.release) {
					Log.d("OneComm", "showAlert CF_MODE - " + action);
				}
				startActivityForResult(i, PRES_MGNT_ALERT_INTENT);
			}
		});
		if (action.equals(SELECT_IN_A_MEETING)) {
			presMgntAlert.setTitle(getString(R.string.call_mgnt_presence_mgnt_meeting));
			popupText.setText(getString(R.string.call_mgnt_presence_mgnt_meeting_confirm_text));
			final EditText inputText = input;
			final String currentNumber = dm.getLastUseMeetingNumber();
			if (!Constants.release) {
				Log.d("OneComm", "Prenumber = " + preNumber);
			}
			if (!Constants.release) {
				Log.d("OneComm", "currentNumber = " + currentNumber);
			}
			// Prefill order: a number passed in, such as one from the picker, wins. Then the
			// last meeting number unless it is "NA" or "Voicemail". Otherwise the field is empty.
			if (preNumber != null && !preNumber.equals("")) {
				inputText.setText(preNumber);
			} else if (currentNumber != null && !currentNumber.equals("NA") && !currentNumber.equalsIgnoreCase("Voicemail")) {
				inputText.setText(currentNumber);
			} else {
				inputText.setText("");
			}
			// Puts the caret after any prefilled digits.
			inputText.setSelection(inputText.getText().length());

			presMgntAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_enable), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String value = inputText.getText().toString();
					closeSoftKeyboard(inputText);
					presMgntAlert.dismiss();
					returnChoice(value);
				}
			});
			presMgntAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			presMgntAlert.setView(presendMgntWindowsView);
			presMgntAlert.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!Constants.release) {
			Log.d("OneComm", "onActivityResult in Meeting - requestCode=" + requestCode + " resultCode:" + resultCode);
		}
		// Only a successful picker result reopens the dialog. The mode read back is used as the
		// action.
		if (requestCode == PRES_MGNT_ALERT_INTENT && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			String resultData = data.getStringExtra("CONTACT_RESULT_NUMBER");
			String resultMode = data.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");
			if (!Constants.release) {
				Log.d("OneComm", "result data String = " + resultData + ", mode = " + resultMode);
			}
			showAlert(resultMode, resultData);
		}
	}
}
