/*
 * Shows the stored ring number and lets the user replace it through a dialog. onCreate finds the
 * views, wires the number row to showAlert and the list row to the call-list screen, then creates
 * dm and fills in the status. showAlert builds a fresh dialog each time it is called. Its contact
 * button closes the dialog and opens ContactActivity for a result. onActivityResult then calls
 * showAlert again with the picked number and the returned mode, so the new dialog starts with that
 * number. The positive button ends this screen with the typed text as its result.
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

/**
 * Detail screen of the Private mode. It shows the mobile number that callers on the private call
 * list also ring. Tapping the number row asks for a new number, which goes back to the caller as
 * INPUT_SIM_RING_NUMBER with RESULT_OK; the caller applies it. The list row opens the private call
 * list (CallMgntPresenceMgntPrivateCallListActivity). Back returns no result.
 */
public class CallMgntPresenceMgntPrivateActivity extends CustomActivity {
	/**
	 * Request code for ContactActivity; onActivityResult acts only on results carrying this code.
	 */
	private final int PRES_MGNT_ALERT_INTENT = 2001;
	/**
	 * Passed to ContactActivity as CF_MODE, and the only action for which showAlert shows a
	 * dialog.
	 */
	private final String SELECT_PRIVATE_LIFE = "SELECT_PRIVATE_LIFE";
	LinearLayout llPrivateDetail = null;
	LinearLayout llPrivateCallList = null;
	TextView txtPrivateNumber = null;
	ImageView imgPrivateSwitch = null;
	DataManipulate dm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_mgnt_presence_mgnt_private_detail);
		llPrivateDetail = (LinearLayout) findViewById(R.id.group_call_mgnt_presence_mgnt_detail_private);
		txtPrivateNumber = (TextView) findViewById(R.id.txt_call_mgnt_presence_mgnt_detail_private_status);
		imgPrivateSwitch = (ImageView) findViewById(R.id.img_call_mgnt_presence_mgnt_detail_private);
		llPrivateCallList = (LinearLayout) findViewById(R.id.group_call_mgnt_presence_mgnt_detail_private_calllist);

		// Tapping the number row opens the number dialog.
		llPrivateDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlert(SELECT_PRIVATE_LIFE, null);
			}
		});

		// The call list is opened without asking for a result, so nothing comes back to this
		// screen from it.
		llPrivateCallList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CallMgntPresenceMgntPrivateActivity.this, CallMgntPresenceMgntPrivateCallListActivity.class);
				startActivity(i);
			}
		});
		// dm is set before onCreate returns, so it is ready for displayStatus and for showAlert,
		// which reads it once the user taps the number row.
		dm = new DataManipulate(this);
		displayStatus();
	}

	/**
	 * Runs only from onCreate. When the check fails, the icon keeps its layout default and the
	 * text reads N/A.
	 */
	private void displayStatus() {
		String nrnStatus = dm.getlastUseSimRingNumber();
		// Both a non-empty stored number and MODE_PRIVATE are needed before the number is shown
		// as active.
		if (!nrnStatus.equals("") && dm.getSelectedPresMgntMode().equals("MODE_PRIVATE")) {
			txtPrivateNumber.setText(nrnStatus);
			imgPrivateSwitch.setImageResource(R.drawable.indi_green);
		} else {
			txtPrivateNumber.setText(getString(R.string.common_na));
		}
	}

	private void closeSoftKeyboard(EditText TelePhoneNumberInput) {
		InputMethodManager softKeyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		softKeyboard.hideSoftInputFromWindow(TelePhoneNumberInput.getWindowToken(), 1);
	}

	/**
	 * Builds and shows the dialog only when action is SELECT_PRIVATE_LIFE. Any other action
	 * returns without showing anything.
	 */
	public void showAlert(final String action, String preNumber) {
		AlertDialog setDialog = new AlertDialog.Builder(this).create();
		final AlertDialog presMgntAlert = setDialog;
		// Asks for the keyboard to be shown with the dialog, so the number can be typed at once.
		presMgntAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View presendMgntWindowsView = inflater.inflate(R.layout.call_mgnt_fixed_line_forward_alert_popup, null);
		TextView popupText = (TextView) presendMgntWindowsView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_text);
		final EditText input = (EditText) presendMgntWindowsView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext);
		ImageButton contact = (ImageButton) presendMgntWindowsView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_contact_btn);

		ImageButton voiceMail = (ImageButton) presendMgntWindowsView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_btn);
		// This mode has no voicemail option. INVISIBLE still keeps the button's space in the popup
		// layout.
		voiceMail.setVisibility(View.INVISIBLE);

		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyboard(input);
				// The dialog is dismissed before the picker opens; the picked number comes back
				// through onActivityResult into a new dialog.
				presMgntAlert.dismiss();
				Intent i = new Intent(CallMgntPresenceMgntPrivateActivity.this, ContactActivity.class);
				i.putExtra("SELECT", "CALL_MGNT_PRES_MGNT");
				i.putExtra("CF_MODE", action);
				if (!Constants.release) {
					Log.d("OneComm", "showAlert CF_MODE - " + action);
				}
				startActivityForResult(i, PRES_MGNT_ALERT_INTENT);
			}
		});
		if (action.equals(SELECT_PRIVATE_LIFE)) {
			presMgntAlert.setTitle(getString(R.string.call_mgnt_presence_mgnt_private));
			popupText.setText(getString(R.string.call_mgnt_presence_mgnt_private_number_text));
			final EditText inputText = input;
			// Prefill order: a non-empty preNumber wins, then the stored number unless it is "NA"
			// or "Voicemail" in any case. Otherwise the field is empty. Example: preNumber null
			// and stored "91234567" give 91234567, while stored "voicemail" gives an empty field.
			final String currentNumber = dm.getlastUseSimRingNumber();
			if (!Constants.release) {
				Log.d("OneComm", "Prenumber = " + preNumber);
			}
			if (!Constants.release) {
				Log.d("OneComm", "currentNumber = " + currentNumber);
			}
			if (preNumber != null && !preNumber.equals("")) {
				inputText.setText(preNumber);
			} else if (currentNumber != null && !currentNumber.equals("NA") && !currentNumber.equalsIgnoreCase("Voicemail")) {
				inputText.setText(currentNumber);
			} else {
				inputText.setText("");
			}
			// Puts the cursor after the prefilled text, so typing continues from the end.
			inputText.setSelection(inputText.getText().length());

			presMgntAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_enable), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String value = inputText.getText().toString();
					Intent returnIntent = new Intent();
					// The text is returned unchecked; the caller checks it is an HK mobile number.
					returnIntent.putExtra("INPUT_SIM_RING_NUMBER", value);
					setResult(RESULT_OK, returnIntent);
					// finish() only schedules the close, so the two lines below still run in this
					// click.
					finish();
					closeSoftKeyboard(inputText);
					presMgntAlert.dismiss();
				}
			});
			// Does nothing else: the dialog button closes the dialog, and the screen stays open
			// without setting a result.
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
			Log.d("OneComm", "onActivityResult in Private - requestCode=" + requestCode + " resultCode:" + resultCode);
		}
		// Results with another request code, and picks that were cancelled, are ignored.
		if (requestCode == PRES_MGNT_ALERT_INTENT && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			String resultData = data.getStringExtra("CONTACT_RESULT_NUMBER");
			String resultMode = data.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");
			if (!Constants.release) {
				Log.d("OneComm", "result data String = " + resultData + ", mode = " + resultMode);
			}
			// showAlert shows a dialog again only when resultMode equals SELECT_PRIVATE_LIFE.
			showAlert(resultMode, resultData);
		}
	}
}
