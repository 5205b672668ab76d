/*
 * Shows whether the reach-me-everywhere presence mode is active and which number it rings, reading
 * both from DataManipulate when the screen is created. showAlert builds a number-entry dialog
 * whose contact button dismisses it and starts ContactActivity, passing the action as CF_MODE.
 * onActivityResult then calls showAlert again with the mode and number the picker returns, so the
 * dialog reappears prefilled. Confirming the dialog hands the typed number back to the calling
 * activity as INPUT_SIM_RING_NUMBER and closes this screen.
 */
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

public class CallMgntPresenceMgntEverywhereActivity extends CustomActivity {
	/**
	 * Request code that links the contact picker started in showAlert to the check in
	 * onActivityResult.
	 */
	private final int PRES_MGNT_ALERT_INTENT = 2001;
	/**
	 * The only action showAlert acts on; for any other action it builds the view but never shows
	 * the dialog.
	 */
	private final String SELECT_REACH_ME_EVERYWHERE = "SELECT_REACH_ME_EVERYWHERE";
	LinearLayout llEverywhereDetail = null;
	TextView txtEverywhereNumber = null;
	ImageView imgEverywhereSwitch = null;
	DataManipulate dm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_mgnt_presence_mgnt_everywhere);
		llEverywhereDetail = (LinearLayout) findViewById(R.id.group_call_mgnt_presence_mgnt_detail_everywhere);
		txtEverywhereNumber = (TextView) findViewById(R.id.txt_call_mgnt_presence_mgnt_detail_everywhere_status);
		imgEverywhereSwitch = (ImageView) findViewById(R.id.img_call_mgnt_presence_mgnt_detail_everywhere);

		// Tapping the detail row does nothing
		llEverywhereDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Must be created before displayStatus, which reads the stored number and mode through it.
		dm = new DataManipulate(this);
		displayStatus();
	}

	private void displayStatus() {
		String nrnStatus = dm.getlastUseSimRingNumber();
		// Both conditions must hold, a non-empty stored number and mode MODE_EVERYWHERE; otherwise
		// N/A is shown and the indicator keeps its layout default.
		if (!nrnStatus.equals("") && dm.getSelectedPresMgntMode().equals("MODE_EVERYWHERE")){
			txtEverywhereNumber.setText(nrnStatus);
			imgEverywhereSwitch.setImageResource(R.drawable.indi_green);
		}
		else{
			txtEverywhereNumber.setText(getString(R.string.common_na));
		}
	}

	private void closeSoftKeyboard(EditText TelePhoneNumberInput) {
		InputMethodManager softKeyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The flag value 1 is InputMethodManager.HIDE_IMPLICIT_ONLY, so the keyboard is hidden
		// only if the user did not open it explicitly.
		softKeyboard.hideSoftInputFromWindow(TelePhoneNumberInput.getWindowToken(), 1);
	}

	public void showAlert(final String action, String preNumber) {
		AlertDialog setDialog = new AlertDialog.Builder(this).create();
		final AlertDialog presMgntAlert = setDialog;
		// Asks for the keyboard to be shown as soon as the dialog opens, so the number field is
		// ready for typing.
		presMgntAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View presendMgntWindowsView = inflater.inflate(R.layout.call_mgnt_fixed_line_forward_alert_popup, null);
		TextView popupText = (TextView) presendMgntWindowsView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_text);
		final EditText input = (EditText) presendMgntWindowsView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext);
		ImageButton contact = (ImageButton) presendMgntWindowsView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_contact_btn);

		ImageButton voiceMail = (ImageButton) presendMgntWindowsView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_btn);
		// INVISIBLE rather than GONE, so the hidden button still takes up its space in the shared
		// popup layout.
		voiceMail.setVisibility(View.INVISIBLE);
		
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyboard(input);
				// This dialog is dismissed before the picker opens; onActivityResult builds a
				// fresh dialog from the picker's result.
				presMgntAlert.dismiss();
				Intent i = new Intent(CallMgntPresenceMgntEverywhereActivity.this, ContactActivity.class);
				i.putExtra("SELECT", "CALL_MGNT_PRES_MGNT");
				// The action makes a round trip through the picker and comes back as the mode
				// extra that onActivityResult passes to showAlert.
				i.putExtra("CF_MODE", action);
				if (!Constants.release) {
					Log.d("OneComm", "showAlert CF_MODE - " + action);
				}
				startActivityForResult(i, PRES_MGNT_ALERT_INTENT);
			}
		});
		if (action.equals(SELECT_REACH_ME_EVERYWHERE)) {
			presMgntAlert.setTitle(getString(R.string.call_mgnt_presence_mgnt_everywhere));
			popupText.setText(getString(R.string.call_mgnt_presence_mgnt_everywhere_confirm_text));
			final EditText inputText = input;
			final String currentNumber = dm.getlastUseSimRingNumber();
			if (!Constants.release) {
				Log.d("OneComm", "Prenumber = " + preNumber);
			}
			if (!Constants.release) {
				Log.d("OneComm", "currentNumber = " + currentNumber);
			}
			// Prefill order: a non-empty preNumber wins, then the stored number unless it is "NA"
			// or "Voicemail", otherwise empty. For example, a null preNumber with a stored
			// "Voicemail" leaves the field blank.
			if (preNumber != null && !preNumber.equals("")) {
				if (!Constants.release) {
					Log.d("OneComm", "Setting inputText = " + preNumber);
				}
				inputText.setText(preNumber.toString());
			} else {
				if (currentNumber != null && !currentNumber.equals("NA") && !currentNumber.equalsIgnoreCase("Voicemail")) {
					if (!Constants.release) {
						Log.d("OneComm", "Setting inputText = " + currentNumber);
					}
					inputText.setText(currentNumber);
				} else {
					if (!Constants.release) {
						Log.d("OneComm", "Setting inputText = empty");
					}
					inputText.setText("");
				}
			}
			// Places the cursor after any prefilled digits so typing continues at the end.
			inputText.setSelection(inputText.getText().length());

			presMgntAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_enable), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String value = inputText.getText().toString();
					Intent returnIntent = new Intent();
					returnIntent.putExtra("INPUT_SIM_RING_NUMBER", value);
					// The number reaches whichever activity started this one with
					// startActivityForResult; this activity does not store it itself.
					setResult(RESULT_OK, returnIntent);
					finish();
					closeSoftKeyboard(inputText);
					presMgntAlert.dismiss();
				}
			});
			presMgntAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			// The inflated layout is attached only after both buttons are set, just before
			// showing.
			presMgntAlert.setView(presendMgntWindowsView);
			presMgntAlert.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!Constants.release) {
			Log.d("OneComm", "onActivityResult in Everywhere - requestCode=" + requestCode + " resultCode:" + resultCode);
		}
		if (requestCode == PRES_MGNT_ALERT_INTENT && resultCode == RESULT_OK) {
			// A result with no data ends here, and no dialog is shown again.
			if (data == null) {
				return;
			}

			String resultData = data.getStringExtra("CONTACT_RESULT_NUMBER");
			// This mode becomes showAlert's action, so the picker must return
			// SELECT_REACH_ME_EVERYWHERE for the dialog to reappear.
			String resultMode = data.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");
			if (!Constants.release) {
				Log.d("OneComm", "result data String = " + resultData);
			}
			if (!Constants.release) {
				Log.d("OneComm", "result mode String = " + resultMode);
			}
			showAlert(resultMode, resultData);
		}
	}
}
