/*
 * Shows a screen where the user types a device PIN for an account whose id, password and email
 * arrive as intent extras. Submitting returns the PIN and those three extras to the caller with
 * result code 1. Cancel or Back returns result code 2. The regenerate button runs a background
 * task that repeats the login call and maps its reply to one of four dialog ids, which showDialog
 * and onCreateDialog display. After a successful regeneration a 60-second countdown keeps the
 * button disabled, and every exit path cancels that countdown first.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.LoginInfo;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class DevicePinActivity extends CustomActivity {
	private ProgressDialog mProgressDialog;
	// Dialog ID
	private final int REGEN_SUCCESS = 0;
	/**
	 * These ids are also the Integer results of RegenDevicePinAsyncTask, so each must stay
	 * distinct and match a case in onCreateDialog.
	 */
	private final int REGEN_FAIL = 1;
	private final int NO_INTERNET_CONNECTION = 2;
	private final int REGEN_PASSWORD_INCORRECT = 3;
	// Variables
	private String idStr = null;
	private String pwdStr = null;
	private String emailStr = null;
	// UI Components
	private TextView loginEmail = null;
	private TextView sendEmail = null;
	private TextView sendEmailTag = null;
	private TextView trialNotice = null;
	private EditText inputField = null;
	private Button loginBtn = null;
	private Button cancelBtn = null;
	private Button regenBtn = null;
	private CountDownTimer countdown = null;
	// Shared Preferences
	SharedPreferences sp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.hideTitle(this);
		setContentView(R.layout.ifmc_device_pin_alert);
		// Get variables from intent
		idStr = getIntent().getStringExtra("idStr");
		// idStr must be supplied, since onCreate and onResume call contains and split on it
		// directly.
		pwdStr = getIntent().getStringExtra("pwdStr");
		emailStr = getIntent().getStringExtra("emailStr");
		if (!Constants.release)
			Log.d("OneComm", "idStr from extra = " + idStr);
		// The password is logged only as a mask, which shows whether it was passed without
		// revealing it.
		if (!Constants.release)
			Log.d("OneComm", "pwdStr from extra = " + (pwdStr != null ? "****" : null));
		if (!Constants.release)
			Log.d("OneComm", "emailStr from extra = " + emailStr);
		// UI Components initial
		loginEmail = (TextView) findViewById(R.id.ifmc_device_pin_login_email);
		sendEmail = (TextView) findViewById(R.id.ifmc_device_pin_send_email);
		sendEmailTag = (TextView) findViewById(R.id.ifmc_device_pin_send_tag);
		trialNotice = (TextView) findViewById(R.id.ifmc_device_pin_trial_notice);
		inputField = (EditText) findViewById(R.id.ifmc_device_pin_input);
		loginBtn = (Button) findViewById(R.id.ifmc_device_pin_login_btn);
		cancelBtn = (Button) findViewById(R.id.ifmc_device_pin_cancel_btn);
		regenBtn = (Button) findViewById(R.id.ifmc_device_pin_regen_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only an exactly empty string is rejected, so whitespace-only input is still
				// returned as the PIN.
				if (inputField.getText().toString().equals("")) {
					new AlertDialog.Builder(DevicePinActivity.this,
							R.style.SmartlineAlertDialogStyle)
							.setMessage(
									"Device pin cannot be empty. Please enter again.")
							.setPositiveButton(R.string.common_ok, null)
							.create().show();
				} else {
					// Without a data connection the activity stays open and only shows the
					// no-connection dialog.
					if (AppUtil.hasDataConnection(DevicePinActivity.this)) {
						if (!Constants.release)
							Log.d("OneComm", "Login Button Clicked");
						if (!Constants.release)
							Log.d("OneComm",
									"Passing data: " + idStr + ", " + "****"
											+ ", " + "****");
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(inputField.getWindowToken(),
								0);
						// Cancelling stops later onTick or onFinish callbacks from touching
						// regenBtn after the activity finishes, and it is harmless if the timer
						// never started.
						countdown.cancel();
						Intent intent = new Intent();
						intent.putExtra("devicepin", inputField.getText()
								.toString());
						intent.putExtra("idStr", idStr);
						intent.putExtra("pwdStr", pwdStr);
						intent.putExtra("emailStr", emailStr);
						// Result code 1 marks a submitted PIN, and the three original extras are
						// echoed back unchanged alongside it.
						setResult(1, intent);
						DevicePinActivity.this.finish();
					} else {
						showDialog(NO_INTERNET_CONNECTION);
					}
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Constants.release)
					Log.d("OneComm", "Cancel Button Clicked");
				countdown.cancel();
				// Result code 2 with no data marks a cancellation, and onKeyDown returns the same
				// code for Back.
				setResult(2);
				DevicePinActivity.this.finish();
			}
		});
		regenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Constants.release)
					Log.d("OneComm", "Regenerate Button Clicked");
				// Each click needs a new task instance because an AsyncTask can execute only once.
				new RegenDevicePinAsyncTask().execute();
			}
		});
		// Re-enables the regenerate button after 60 seconds
		countdown = new CountDownTimer(60000, 1000) {
			// This runs about once per second with the remaining milliseconds, and integer
			// division truncates, so 59400 ms shows as 59.
			public void onTick(long millisUntilFinished) {
				regenBtn.setText(String.format(
						getString(R.string.device_pin_regen_count_text),
						millisUntilFinished / 1000));
			}

			// This restores the enabled look and default label that onPostExecute replaced on
			// success.
			public void onFinish() {
				regenBtn.setEnabled(true);
				regenBtn.setBackgroundResource(R.drawable.ifmc_device_pin_regen_bg);
				regenBtn.setText(getString(R.string.device_pin_regen_text));
			}
		};
		// Trial accounts cannot regenerate the device pin
		if (idStr.contains("trial-accounts.example")) {
			// For ids containing the trial domain, INVISIBLE hides the regenerate button and
			// send-to address but keeps their layout space, and the notice is shown.
			trialNotice.setVisibility(View.VISIBLE);
			regenBtn.setVisibility(View.INVISIBLE);
			sendEmail.setVisibility(View.INVISIBLE);
			sendEmailTag.setVisibility(View.INVISIBLE);
		} else {
			// GONE removes the notice from the layout entirely for other accounts.
			trialNotice.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Mask the email address
		String encEmailStr = null;
		// The last four characters of the local part become xxxx, so abcdefgh@host shows as
		// abcdxxxx@host. A local part shorter than four characters is replaced whole, so ab@host
		// becomes xxxx@host.
		if (emailStr != null && emailStr.contains("@")) {
			if (emailStr.split("@")[0].length() < 4)
				encEmailStr = "xxxx@" + emailStr.split("@")[1];
			else
				encEmailStr = emailStr.split("@")[0].substring(0, emailStr
						.split("@")[0].length() - 4)
						+ "xxxx@" + emailStr.split("@")[1];
		} else {
			// With no usable email, the login id is masked the same way, which requires idStr to
			// contain an @.
			if (idStr.split("@")[0].length() < 4)
				encEmailStr = "xxxx@" + idStr.split("@")[1];
			else
				encEmailStr = idStr.split("@")[0].substring(0, idStr.split("@")[0]
						.length() - 4)
						+ "xxxx@" + idStr.split("@")[1];
		}
		// Both labels are set here, so they refresh each time the activity returns to the
		// foreground.
		loginEmail.setText(idStr);
		sendEmail.setText(encEmailStr);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		// showDialog calls this the first time an id is shown, and the activity caches and reuses
		// that dialog for later calls with the same id.
		switch (id) {
		case REGEN_SUCCESS:
			alert = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.device_pin_regen_success)
					.setPositiveButton(R.string.common_ok, null).create();
			break;
		case REGEN_FAIL:
			alert = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.device_pin_regen_fail)
					.setPositiveButton(R.string.common_ok, null).create();
			break;
		case NO_INTERNET_CONNECTION:
			alert = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.device_pin_no_connection)
					.setPositiveButton(R.string.common_ok, null).create();
			break;
		case REGEN_PASSWORD_INCORRECT:
			alert = new AlertDialog.Builder(this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_auth_fail_pwd)
					.setPositiveButton(R.string.common_ok, null).create();
			break;
		// An unknown id yields null, so no dialog appears.
		default:
			break;
		}
		return alert;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like Cancel, and other keys return false so the event is not consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!Constants.release)
				Log.d("OneComm", "KEYCODE_BACK Pressed");
			countdown.cancel();
			setResult(2);
			DevicePinActivity.this.finish();
			return true;
		}
		return false;
	}

	/**
	 * The request runs off the UI thread: onPreExecute shows a non-cancelable progress dialog,
	 * doInBackground calls the login API and maps its reply to a dialog id, and onPostExecute
	 * dismisses the progress and acts on that id.
	 */
	class RegenDevicePinAsyncTask extends AsyncTask<Void, Void, Integer> {
		LoginInfo loginInfo = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A progress dialog is created only when none is showing, so an overlapping task
			// reuses the visible one instead of stacking another.
			if ((mProgressDialog == null)
					|| ((mProgressDialog != null) && (!mProgressDialog
							.isShowing()))) {
				mProgressDialog = new ProgressDialog(DevicePinActivity.this,
						R.style.SmartlineProgressDialogStyle);
				mProgressDialog.setMessage("Loading...");
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (AppUtil.hasDataConnection(DevicePinActivity.this)) {
				String deviceModel = AppUtil.getModel();
				String deviceOS = AppUtil.getDeviceOS();
				String deviceId = "";
				// From API level 29, a UUID from AppUtil replaces the IMEI as the device id.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					deviceId = AppUtil.getUUID(DevicePinActivity.this);
				} else {
					deviceId = AppUtil.getIMEI(DevicePinActivity.this);
				}
				String appVersion = AppUtil.getAppVersion(DevicePinActivity.this);

				// The login call passes null as its fourth argument, and only the reply's result
				// code and message decide the outcome.
				loginInfo = PlatformAPI
						.manualLoginSmartLine(DevicePinActivity.this, idStr,
								pwdStr, null, deviceModel, deviceOS, deviceId,
								appVersion);
				// Only result code 0008 counts as success. Code 1008 with a message containing
				// Matched maps to the wrong-password dialog. Any other reply, including a null
				// result code, maps to REGEN_FAIL.
				if (loginInfo.getResultCode() != null
						&& loginInfo.getResultCode().equals("0008"))
					return REGEN_SUCCESS;
				else if (loginInfo.getResultCode() != null
						&& loginInfo.getResultCode().equals("1008")
						&& loginInfo.getMessage().contains("Matched"))
					return REGEN_PASSWORD_INCORRECT;
				else
					return REGEN_FAIL;
			} else {
				if (!Constants.release)
					Log.d("OneComm", "Regenerate Return No Internet Connection");
				return NO_INTERNET_CONNECTION;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The field is cleared after dismissal so the next onPreExecute builds a fresh dialog.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// result is an Integer boxed from the int ids, so equals compares by value.
			if (result.equals(REGEN_SUCCESS)) {
				if (!Constants.release)
					Log.d("OneComm", "Regenerate Successful");
				showDialog(REGEN_SUCCESS);
				if (!Constants.release)
					Log.d("OneComm", "Start to countdown and disable button");
				// On success the button is disabled and the timer is started. onTick then
				// overwrites the label each second until onFinish re-enables it.
				regenBtn.setEnabled(false);
				regenBtn.setBackgroundResource(R.drawable.ifmc_device_pin_regen_bg_disable);
				countdown.start();
			} else if (result.equals(REGEN_FAIL)) {
				if (!Constants.release)
					Log.d("OneComm", "Regenerate Failed");
				showDialog(REGEN_FAIL);
			} else if (result.equals(REGEN_PASSWORD_INCORRECT)) {
				if (!Constants.release)
					Log.d("OneComm", "Regenerate Failed due to Password Incorrect");
				showDialog(REGEN_PASSWORD_INCORRECT);
			} else if (result.equals(NO_INTERNET_CONNECTION)) {
				if (!Constants.release)
					Log.d("OneComm", "Regenerate No Internet Connection");
				showDialog(NO_INTERNET_CONNECTION);
			} else {
				// This branch is reached only for an id outside the four that doInBackground
				// returns.
				super.onPostExecute(result);
			}
		}
	}
}
