/*
 * Opens an existing PhoneNo entry for editing and lets the user save changes or delete the row;
 * the number, description and row id arrive in the launching Intent's extras. onCreate fills in
 * the fields and loads the same two comma-separated lists as the add screen: blocked prefixes,
 * falling back to R.array.idd_prefix, and an optional country-code allow list. Save applies the
 * checks in order and then calls PhoneNoDbHelper.update with the kept id, while delete calls
 * PhoneNoDbHelper.delete with that id. After the user taps OK, both success paths close the screen
 * through goBackToPhoneNoList.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.model.PhoneNo;
import com.obmemex.mobile.hktsmartline.sqlite.PhoneNoDbHelper;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class PhoneNoEditActivity extends CustomActivity {

	/**
	 * Managed dialog ids for showDialog and onCreateDialog; the messages reuse the add screen's
	 * strings.
	 */
	private static final int PHONE_NUMBER_EMPTY = 1;
	private static final int ACTION_SUCCEEDED = 2;
	private static final int ACTION_FAILED = 3;

	private EditText phoneNumber;
	private EditText description;
	private Button backBtn;
	private Button saveBtn;
	private Button cancelBtn;
	private Button deleteBtn;
	/**
	 * Hold the values received in the extras until a save overwrites them with the field contents.
	 */
	private String phoneNumberStr;
	private String descriptionStr;
	/**
	 * Row key from the "id" extra. Update and delete both target it, and nothing on this screen
	 * changes it.
	 */
	private int id;

	private DataManipulate dataStorage = null;
	Context context = this;
	private ArrayList<String> iddPrefixes = null;
	private ArrayList<String> whiteListCode = null;

	private Resources mResources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtil.hideTitle(this);

		setContentView(R.layout.phone_no_edit);

		phoneNumber = (EditText) findViewById(R.id.phone_no_edit_phone_number);
		description = (EditText) findViewById(R.id.phone_no_edit_description);

		deleteBtn = (Button) findViewById(R.id.phone_no_edit_delete);
		saveBtn = (Button) findViewById(R.id.phone_no_edit_save_btn);
		backBtn = (Button) findViewById(R.id.phone_no_edit_back);
		cancelBtn = (Button) findViewById(R.id.phone_no_edit_cancel_btn);

		// Reads the extras "phone_number", "description" and "id"; a missing "id" is read as 0 by
		// getInt.
		Bundle b = getIntent().getExtras();

		phoneNumberStr = b.getString("phone_number");
		descriptionStr = b.getString("description");
		id = b.getInt("id");

		phoneNumber.setText(phoneNumberStr);
		description.setText(descriptionStr);

		dataStorage = new DataManipulate(PhoneNoEditActivity.this);

		mResources = getResources();

		this.iddPrefixes = new ArrayList<String>();



		// Parsed the same way as on the add screen: "001,0060" splits into two prefixes, and a
		// null or empty stored value uses the resource array.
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
			// Null, not empty, so the save handler skips the allow-list check when nothing is
			// stored.
			this.whiteListCode = null;
		}




		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBackToPhoneNoList();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBackToPhoneNoList();
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// hide soft keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0);

				phoneNumberStr = phoneNumber.getText().toString();
				descriptionStr = description.getText().toString();


				if (AppUtil.isNullOrEmpty(phoneNumberStr)) {
					showDialog(PHONE_NUMBER_EMPTY);
				} else {
					// Any number beginning with "0060" is refused before the stored prefixes are
					// checked.
					if (phoneNumberStr.startsWith("0060")) {
						new AlertDialog.Builder(context).setMessage(R.string.idd_prefix_activePhone_alert).setPositiveButton("OK", null).create().show();
						return;
					}

					// Returns on the first matching prefix, which leaves the stored row unchanged.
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


							// Strips the leading "+"; "+85291234567" becomes "85291234567", which
							// the "852" check below accepts.
							String countryCode = phoneNumberStr.substring(1);

							if (whiteListCode != null){
								// Every entry is tested without breaking out of the loop; one
								// match is enough to allow the number.
								for (String prefix : whiteListCode) {
									if (countryCode.startsWith(prefix)){
										if (!Constants.release) {
											Log.d("OneComm", "White List Code found: " + prefix);
										}

										findCountryCode = true;
									}
								}

								// Accepted even when it is not among the stored entries, as long
								// as an allow list was loaded.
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

					// update database
					PhoneNo p = new PhoneNo();
					p.setPhoneNumber(phoneNumberStr);
					p.setDescription(descriptionStr);
					// The id tells update which row to change; the number and description are the
					// new values.
					p.setId(id);

					// Only the success dialog's OK closes the screen; after a failure the edited
					// text stays for another try.
					if (PhoneNoDbHelper.update(PhoneNoEditActivity.this, p)) {
						showDialog(ACTION_SUCCEEDED);
					} else {
						showDialog(ACTION_FAILED);
					}
				}

			}

		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes by id alone, without reading the fields. The message uses
				// phoneNumberStr, which holds the original number unless a save attempt has
				// already copied the edited text into it. If delete returns false, no dialog
				// appears and the screen stays open.
				if (PhoneNoDbHelper.delete(PhoneNoEditActivity.this, id)) {
					String message = "Phone number " + phoneNumberStr + " is deleted.";

					// Shown directly rather than through showDialog, so its message is built fresh
					// on each delete.
					new AlertDialog.Builder(PhoneNoEditActivity.this).setMessage(message).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							goBackToPhoneNoList();
						}
					}).show();
				}
			}
		});
	}

	/**
	 * Only finishes the activity; unlike the add screen, there is no redirect based on the
	 * tutorial flag.
	 */
	public void goBackToPhoneNoList() {
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The activity caches what this returns for each id, so each dialog is built once. An
		// unmatched id returns null.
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
