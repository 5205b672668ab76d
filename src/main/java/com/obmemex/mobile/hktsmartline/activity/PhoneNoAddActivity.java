/*
 * Checks a phone number and description the user typed and, if they are allowed, inserts them as a
 * PhoneNo row through PhoneNoDbHelper. onCreate loads two comma-separated lists from
 * DataManipulate: blocked dialing prefixes, with a resource-array fallback, and an optional
 * country-code allow list. It then wires the buttons. Save runs its checks in order: empty input,
 * the fixed "0060" prefix, the stored prefixes, and, when Constants.useWhiteList is on, the allow
 * list for numbers starting with "+". Results appear in managed dialogs built by onCreateDialog,
 * and every exit goes through goBackToPhoneNoList.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.model.PhoneNo;
import com.obmemex.mobile.hktsmartline.sqlite.PhoneNoDbHelper;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class PhoneNoAddActivity extends CustomActivity {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they only need to differ from
	 * each other.
	 */
	private static final int PHONE_NUMBER_EMPTY = 1;
	private static final int ACTION_SUCCEEDED = 2;
	private static final int ACTION_FAILED = 3;

	private EditText phoneNumber;
	private EditText description;
	private Button backBtn;
	private Button saveBtn;
	private Button cancelBtn;
	private String phoneNumberStr;
	private String descriptionStr;

	/**
	 * Prefixes that cause a number to be rejected on save; onCreate fills this list and it is
	 * never null after that.
	 */
	private ArrayList<String> iddPrefixes = null;

	/**
	 * Country codes accepted after a leading "+". It stays null when no list is stored, which
	 * turns the allow-list check off.
	 */
	private ArrayList<String> whiteListCode = null;
	private DataManipulate dataStorage = null;
	/**
	 * Lets the anonymous click listeners build AlertDialogs without naming the outer instance.
	 */
	Context context = this;

	private Resources mResources;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AppUtil.hideTitle(this);

		setContentView(R.layout.phone_no_add);

		phoneNumber = (EditText) findViewById(R.id.phone_no_add_phone_number);
		description = (EditText) findViewById(R.id.phone_no_add_description);
		backBtn = (Button) findViewById(R.id.phone_no_add_back);
		saveBtn = (Button) findViewById(R.id.phone_no_add_save_btn);
		cancelBtn = (Button) findViewById(R.id.phone_no_add__cancel_btn);

		dataStorage = new DataManipulate(PhoneNoAddActivity.this);

		mResources = getResources();

		this.iddPrefixes = new ArrayList<String>();

		// A stored value such as "001,0060" splits into ["001", "0060"]. A null or empty value
		// falls back to the bundled R.array.idd_prefix.
		String iddPrefixString = dataStorage.getIddPrefix();
		if (iddPrefixString != null && !"".equals(iddPrefixString)) {
			if (!Constants.release) {
				Log.d("OneComm", "iddPrefixString = " + iddPrefixString);
			}
			Collections.addAll(this.iddPrefixes, iddPrefixString.split(","));
		} else {
			Collections.addAll(this.iddPrefixes, mResources.getStringArray(R.array.idd_prefix));
		}

		this.whiteListCode = new ArrayList<String>();

		String whiteListCodeString = dataStorage.getIddWhiteList();
		if (whiteListCodeString != null && !"".equals(whiteListCodeString)) {
			if (!Constants.release) {
				Log.d("OneComm", "white List Code String = " + whiteListCodeString);
			}

			Collections.addAll(this.whiteListCode, whiteListCodeString.split(","));
		} else {
			if (!Constants.release) {
				Log.d("OneComm", "white List Code String is empty.");
			}
			// Null rather than an empty list, so the save handler skips the country-code check
			// entirely instead of rejecting every "+" number.
			this.whiteListCode = null;
		}

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// hide soft keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is closed before any alert appears, so it does not cover the
				// dialog.
				imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0);

				phoneNumberStr = phoneNumber.getText().toString();
				descriptionStr = description.getText().toString();

				if (AppUtil.isNullOrEmpty(phoneNumberStr)) {
					showDialog(PHONE_NUMBER_EMPTY);
				} else {
					// Checked before the stored prefixes, so this prefix is rejected even when the
					// stored list leaves it out.
					if (phoneNumberStr.startsWith("0060")) {
						new AlertDialog.Builder(context).setMessage(R.string.idd_prefix_activePhone_alert).setPositiveButton("OK", null).create().show();
						return;
					}

					// The first matching prefix shows the alert and returns, so nothing is
					// inserted. An empty entry, such as one from "a,,b", matches every number,
					// because startsWith("") is true.
					for (String prefix : iddPrefixes) {
						if (phoneNumberStr.startsWith(prefix)) {
							new AlertDialog.Builder(context).setMessage(R.string.idd_prefix_activePhone_alert).setPositiveButton("OK", null).create().show();
							return;
						}
					}

					// block international numbers whose country code is not white-listed
					if (Constants.useWhiteList) {
						if (phoneNumberStr.startsWith("+")) {
							boolean findCountryCode = false;


							// Drops the "+" so the digits can be compared with the entries;
							// "+4420..." becomes "4420..." and matches an entry "44".
							String countryCode = phoneNumberStr.substring(1);

							if (whiteListCode != null){
								// The loop does not stop at the first hit; any match sets the
								// flag.
								for (String prefix : whiteListCode) {
									if (countryCode.startsWith(prefix)){
										if (!Constants.release) {
											Log.d("OneComm", "White List Code found: " + prefix);
										}

										findCountryCode = true;
									}
								}


								// "852" is accepted whenever an allow list was loaded, whether or
								// not it is among the stored entries.
								if (countryCode.startsWith("852")){
									if (!Constants.release) {
										Log.d("OneComm", "White List Code found: 852");
									}
									findCountryCode = true;
								}

								if (!findCountryCode) {
									if (!Constants.release) {
										Log.d("OneComm", "No White List is Found, block from calling");
									}
									new AlertDialog.Builder(context).setMessage(R.string.idd_prefix_blocking_countrycode_message).setPositiveButton("OK", null).create().show();
									return;
								}
							}
						}	
					}

					// End of White List Function

					// insert into sqlite
					PhoneNo p = new PhoneNo();
					p.setPhoneNumber(phoneNumberStr);
					p.setDescription(descriptionStr);

					// The boolean from insert picks the dialog. Only the success dialog's OK
					// leaves the screen, so after a failure the user can try again.
					if (PhoneNoDbHelper.insert(PhoneNoAddActivity.this, p)) {
						showDialog(ACTION_SUCCEEDED);
					} else {
						showDialog(ACTION_FAILED);
					}
				}

			}

		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBackToPhoneNoList();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goBackToPhoneNoList();
			}
		});
	}

	public void goBackToPhoneNoList() {
		// When set, the tab activity is started first so the user lands there. The flag is then
		// cleared, so later returns only finish this activity.
		if (TutorialActivity.addAndBackToKeypad == true) {
			startActivity(new Intent(PhoneNoAddActivity.this, IFMCInternetCallTabActivity.class));
			TutorialActivity.addAndBackToKeypad = false;
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this once per id; the activity caches the dialog and shows it again on
		// later calls with the same id. An unknown id yields null.
		Dialog dialog = null;

		switch (id) {
		case PHONE_NUMBER_EMPTY:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.phone_no_add_phone_number_empty).setPositiveButton(R.string.common_ok, null).create();
			break;
		case ACTION_SUCCEEDED:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.phone_no_add_succeeded_msg).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					goBackToPhoneNoList();
				}
			}).create();
			break;
		case ACTION_FAILED:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.phone_no_add_failed_msg).setPositiveButton(R.string.common_ok, null).create();
			break;
		}

		return dialog;
	}

}
