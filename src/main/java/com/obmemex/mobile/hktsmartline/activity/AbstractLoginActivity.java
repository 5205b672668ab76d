/*
 * Runs the login screen: it validates the typed ID and password, then checkConnection decides
 * whether to log in offline against the saved encrypted password or online. The online path chains
 * asynchronous platform calls (metaSwitchLogin, the login request, loginInfoResultHandling, the
 * profile request, then loginResultHandling) and ends in LogoActivity or ChangePasswordActivity. A
 * successful profile fetch is written into the common preferences file. Any login not recognised
 * as the returning account first wipes the previous account's contacts, call history, voicemail,
 * fax and logo data. Device PIN handling loops through DevicePinActivity with request code 1001
 * and re-enters metaSwitchLogin from onActivityResult. Shared fields (idStr, pwdStr, emailStr,
 * newDevicePin, tempCheckingLoginId, progressDlg) carry state between these steps, and every
 * user-facing outcome is an int id passed to showDialog and built in onCreateDialog.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.orhanobut.logger.Logger;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.ManualLoginCallBack;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.api.UserProfileCallback;
import com.obmemex.mobile.hktsmartline.base.MetaSwitchSessionId;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.LoginInfo;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.sqlite.FavoritesDBAdapter;
import com.obmemex.mobile.hktsmartline.sqlite.PhoneNoDbHelper;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.ChangeToBwAnywhere;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;
import com.obmemex.mobile.hktsmartline.util.HttpDownloader;
import com.obmemex.mobile.hktsmartline.util.SetEchoServerHost;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.linphone.NetworkManager;

/**
 * Concrete activity with no abstract members; subclasses can reach the protected dialog ids and
 * the logo and doctor-phonebook helpers, while the login steps themselves are public or private
 * methods of this class.
 */
public class AbstractLoginActivity extends CustomActivity {

	private Button loginButton;
	private Button clearButton;
	private Button helpButton;
	/**
	 * Single progress dialog shared by the whole asynchronous chain; showProgressDlg creates a new
	 * one only when none is showing and dismissProgressDlg nulls it, so several steps can call
	 * show and dismiss without stacking dialogs.
	 */
	private ProgressDialog progressDlg;

	private EditText idET;
	private EditText pwdET;
	private TextView forgetPwdBtn = null;

	/**
	 * Created in onCreate before anything reads it; it holds the login ID, device PIN, platform,
	 * line feature and logo state, and after that it is read from callbacks and worker threads.
	 */
	DataManipulate dataStorage = null;

	/**
	 * Set from the trimmed text fields when Login is pressed, and replaced by the values
	 * DevicePinActivity returns in onActivityResult; every later step reads these fields rather
	 * than the text fields, so editing the form does not change an attempt already in progress.
	 */
	private String idStr;
	private String pwdStr;
	/**
	 * Email the server reported with result 0008; passed to DevicePinActivity and cleared when
	 * that activity is cancelled.
	 */
	private String emailStr;
	/**
	 * Chooses what startActivityToNext opens after an account-status dialog: false goes to
	 * LogoActivity, true to ChangePasswordActivity; loginResultHandling sets it from whether the
	 * result code is 0001.
	 */
	private boolean loginSuccessWithMustChangePwd = false;
	/**
	 * True only after DevicePinActivity returned a PIN; it makes metaSwitchLogin skip its branch
	 * for an ID that differs from the stored login ID, so the freshly entered PIN is sent before
	 * the new ID has been saved. It is reset on cancel and by the role-incorrect dialog.
	 */
	boolean newDevicePin = false;

	/**
	 * Three separate preference files, emptied when a different account logs in, alongside the
	 * common file that the login steps rewrite.
	 */
	SharedPreferences sp_vm = null;
	SharedPreferences sp_efax = null;
	SharedPreferences sp_efax_trash = null;

	private Handler handler;
	/**
	 * ID for which the latest device PIN was entered; if the user then types another ID,
	 * metaSwitchLogin clears the stored PIN so that it is not sent for the wrong account.
	 */
	private String tempCheckingLoginId;

	/**
	 * ID prefilled in the form; reset on each onCreate and by the Clear button.
	 */
	private static String prevIdStr;

	String responseServer;

    /**
     * Each constant below is both an internal result code and the id passed to showDialog, which
     * onCreateDialog switches on, so every value must stay distinct from the others; 4, 8 and 9
     * also match the status codes that loginResultHandling accepts.
     */
    protected static final int DELETE_PHONEBOOK_FAILED = 46;
    protected static final int DELETE_PHONEBOOK_SUCCESS = 47;

    protected static final int CREATE_DIRECTORY_FAILED = 44;
	protected static final int CREATE_DIRECTORY_SUCCESS = 45;
	/**
	 * Read and reset by checkConnection: when offline with an ID other than the saved one, it
	 * turns a single attempt into the landing-page dialog instead of the no-connection dialog.
	 */
	public static boolean isUsingWifiLandingPage = false;

	/**
	 * Set to true after a different account's data has been wiped and its profile stored.
	 */
	public static boolean isFirstSetup;

	private static final int FIRST_3G_LOGIN = 7;
	private static final int NON_FIRST_3G_LOGIN = 14;
	private static final int LOGIN_WITH_LANDING_PAGE = 15;

	private static final int NO_DATA_CONNECTION = 2;
	private static final int LOGIN_INCORRECT = 3;
	private static final int LOGIN_SUCCESS = 4;
	private static final int CHANGING_USER = 5;

	private static final int MUST_CHANGE_PASSWORD = 6;

	private static final int DEVICE_PIN_REQUIRED = 8;
	private static final int DEVICE_PIN_INVALID = 9;

	private static final int ACCOUNT_SUSPEND = 10;
	private static final int ACCOUNT_TOS = 11;
	private static final int ACCOUNT_SUSPEND_TOS = 12;
	private static final int ACCOUNT_TERMINATED = 13;
	private static final int ACCOUNT_IDD_TIDD = 18;

	private static final int OFFLINE_LOGIN_SUCCESS = 21;

	private static final int USING_WIFI_LOGIN = 20;

	private static final int ID_OR_PWD_EMPTY = 1;
	private static final int ID_EMPTY = 16;
	private static final int ID_INVALID = 19;
	private static final int PWD_EMPTY = 17;

	private static final int LOGIN_FAIL_SERVER = 22;

	private static final int LOGIN_ROLE_INCORRECT = 23;
	private static final int LOGIN_PASSWORD_INCORRECT = 24;
	private static final int LOGIN_LINE_TYPE_FAIL = 25;
	private static final int NO_PERMISSION = 26;

	private static final int FORGET_PWD_INVALID_EMAIL = 40;
	private static final int FORGET_PWD_SUCCESS = 41;
	private static final int FORGET_PWD_FAIL = 42;
	private static final int FORGET_PWD_NO_INTERNET = 43;
	private static final int LOGIN_INCORRECT_UNKNOWN_ERROR = 48;
	/**
	 * Feature group id mapped to MODE_EVERYWHERE in generatePresMgntNotification; the same "1" is
	 * the group the login flow assigns to a new account.
	 */
	private static final String FGNAME_REACH_ME_EVERYWHERE = "1";
	/**
	 * Base name handed to the downloader for a logo file.
	 */
	private String LogoName = "";
	/**
	 * Stored logo file name, read once in onCreate; loadCompanyLogo and checkAndDeleteCompanyLogo
	 * use this cached copy, and a successful delete refreshes it from the now empty stored name.
	 */
	private String targetFile = "";

	/**
	 * Shared positive-button listener of the suspend, TOS and IDD dialogs; it reads
	 * loginSuccessWithMustChangePwd at click time, not when the dialog was built.
	 */
	public DialogInterface.OnClickListener startActivityToNext;

	/**
	 * Builds the form, wires the buttons and prefills the saved ID, then on API 23 and above asks
	 * for the overlay permission, the missing runtime permissions and the battery-optimization
	 * exemption; these system screens open without blocking, so the form stays usable underneath
	 * them.
	 */
	@Override
	@SuppressLint("BatteryLife")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppUtil.hideTitle(this);
		setContentView(R.layout.login);

		// Must come first: the logo file name and the saved login ID below are both read through
		// it.
		dataStorage = new DataManipulate(this);

		sp_vm = getSharedPreferences("com.obmemex.mobile.onecomm.vm",
				Context.MODE_PRIVATE);
		sp_efax = getSharedPreferences("com.obmemex.mobile.onecomm.efax",
				Context.MODE_PRIVATE);
		sp_efax_trash = getSharedPreferences("com.obmemex.mobile.onecomm.efaxtrash",
				Context.MODE_PRIVATE);
		
			targetFile = dataStorage.getCompanyLogoFileName();
			LogoName  = "companyLogo";
		
		loginButton = (Button) findViewById(R.id.login_login_btn);
		clearButton = (Button) findViewById(R.id.login_clear_btn);
		helpButton = (Button) findViewById(R.id.login_help_btn);
		forgetPwdBtn = (TextView) findViewById(R.id.login_forget_pwd);
		idET = (EditText) findViewById(R.id.login_id);
		pwdET = (EditText) findViewById(R.id.login_pwd);
		// OR-ing keeps the existing paint flags and only adds the underline.
		forgetPwdBtn.setPaintFlags(forgetPwdBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current ID text seeds the email box, since the login check also requires an
				// '@' in the ID.
				showEnterEmailAlert(idET.getText().toString());
			}
		});

		prevIdStr = "";
		String savedLoginID = dataStorage.getLoginID();
			if (!Constants.release)
				Log.d("OneComm", "loginID is = " + savedLoginID);

		if (!AppUtil.isNullOrEmpty(savedLoginID) && savedLoginID.contains("@"))
			prevIdStr = savedLoginID;
		idET.setText(prevIdStr);

		idET.setFocusable(true);
		pwdET.setFocusable(true);

		// Built once here, so every account-status dialog shares the same routing.
		startActivityToNext = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!loginSuccessWithMustChangePwd) {
					goToLogoActivity();
				} else {
					goToChangePwdActivity();
				}
			}
		};

		// Clear button handler
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				idET.setText("");
				pwdET.setText("");
				prevIdStr = "";
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Help opens a document through MoreActivity.OpenPDFAsyncTask; the same action
				// backs the Help buttons of the error dialogs.
				new MoreActivity.OpenPDFAsyncTask(AbstractLoginActivity.this).execute();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both values are trimmed, so surrounding spaces in the password are dropped
				// before it is sent or compared with the saved one.
				idStr = idET.getText().toString().trim();
				pwdStr = pwdET.getText().toString().trim();

				// If ids or pwd is empty, show dialog "ids or pwd is empty"
				if (AppUtil.isNullOrEmpty(idStr) && AppUtil.isNullOrEmpty(pwdStr))
					showDialog(ID_OR_PWD_EMPTY);
				else if (AppUtil.isNullOrEmpty(idStr)) {
					// Reached only when the password is present, because the case with both fields
					// empty is tested first and gets its own message.
					showDialog(ID_EMPTY);
				} else if (AppUtil.isNullOrEmpty(pwdStr)) {
					showDialog(PWD_EMPTY);
				} else if (!idStr.contains("@")) {
						if(!Constants.release) Log.d("OneComm", "Invalid email format");
					showDialog(ID_INVALID);
				} else {
					// Login needs the phone permission that fits the API level: READ_PHONE_STATE
					// on 23 to 29 and READ_PHONE_NUMBERS on 30 and above; -1 is
					// PackageManager.PERMISSION_DENIED. Below 23 the check is skipped, since
					// permissions are granted at install there.
					if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 29)
					{
						if(ContextCompat.checkSelfPermission(AbstractLoginActivity.this,
								Manifest.permission.READ_PHONE_STATE) == -1)
						{
							showDialog(NO_PERMISSION);
							return;
						}
					}else if (Build.VERSION.SDK_INT >= 30)
					{
						if(ContextCompat.checkSelfPermission(AbstractLoginActivity.this,
								Manifest.permission.READ_PHONE_NUMBERS) == -1)
						{
							showDialog(NO_PERMISSION);
							return;
						}
					}
					// Connectivity decides the path: online goes to metaSwitchLogin, while offline
					// may log in against the saved password.
					new checkConnection().execute();
				}
			}
		});

		/**---
		 * check to enable draw over another app for Android M
		 * check READ_CONTACT, WRITE_CONTACT, READ_PHONE_STATE, CALL_PHONE, and RECORD_AUDIO permission for Android M
		 * ---*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Opening the overlay settings does not pause onCreate; the permission requests below
			// still run.
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivity(intent);
			}

			// Collects only the permissions still denied, so a single system request covers them;
			// WRITE_CONTACTS is added together with READ_CONTACTS whenever the read permission is
			// missing.
			ArrayList<String> permissionRequest = new ArrayList<>();

			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
				permissionRequest.add(Manifest.permission.READ_CONTACTS);
				permissionRequest.add(Manifest.permission.WRITE_CONTACTS);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_DENIED) {
					permissionRequest.add(Manifest.permission.READ_PHONE_NUMBERS);
				}
			}

			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_DENIED) {
				permissionRequest.add(Manifest.permission.READ_CALL_LOG);
			}

			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				permissionRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
				permissionRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
				permissionRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}

			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
				permissionRequest.add(Manifest.permission.READ_PHONE_STATE);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_DENIED) {
					permissionRequest.add(Manifest.permission.READ_PHONE_NUMBERS);
				}
			}

			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
				permissionRequest.add(Manifest.permission.CALL_PHONE);
			}

			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
				permissionRequest.add(Manifest.permission.RECORD_AUDIO);
			}

			// Nothing is requested when every permission is already granted; 1000 is the same
			// request code the NO_PERMISSION dialog uses.
			if (permissionRequest.size() != 0) {
				ActivityCompat.requestPermissions(this, permissionRequest.toArray(new String[permissionRequest.size()]), 1000);
			}

			// Asks the user to exempt the app from battery optimization when it is not already
			// exempt, which is why the method carries the BatteryLife lint suppression.
			Intent intent = new Intent();
			String packageName = getPackageName();
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			if (!pm.isIgnoringBatteryOptimizations(packageName)) {
				intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + packageName));
				startActivity(intent);
			}
		}

		if (!Constants.release)
			Log.d("OneComm", "(Login) Last Reg Location is = " + dataStorage.getLastRegLocation());
	}

	/**
	 * Runs on every return to the screen: re-arms the mobile-number step, clears the force-logout
	 * flag, opens DevicePinActivity if a PIN change is pending, and shows a pending
	 * account-terminated notice.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp_common = this.getSharedPreferences(
				"com.obmemex.mobile.onecomm", MODE_PRIVATE);
		Editor spEditor = sp_common.edit();
		// Marks the mobile-number API step as still to do, under the string form of
		// Constants.getMobileNumberAPI; the read that follows therefore returns true and is only
		// logged.
		spEditor.putBoolean(String.valueOf(Constants.getMobileNumberAPI), true);
		spEditor.apply();
		Boolean todoGetMobileNumberAPI = sp_common.getBoolean(String.valueOf(Constants.getMobileNumberAPI), true);
		if (!Constants.release)
			Log.d("OneComm", "reset GetMobileNumberAPI, todoGetMobileNumberAPI: " + todoGetMobileNumberAPI);


		dataStorage.setNeedForceLogout("FALSE");
		// The flag is cleared before launching, so the next onResume does not open the PIN screen
		// again; the stored ID, password and email are passed along, and the result returns
		// through onActivityResult with request code 1001.
		if (dataStorage.getNeedForceChangeDevicePin().equals("TRUE")) {
			dataStorage.setNeedForceChangeDevicePin("FALSE");
			Intent intent = new Intent(AbstractLoginActivity.this,
					DevicePinActivity.class);
			intent.putExtra("idStr", dataStorage.getLoginID());
			intent.putExtra("pwdStr", dataStorage.getPwd());
			intent.putExtra("emailStr", dataStorage.getEmailDevicePin());
			startActivityForResult(intent, 1001);
		}

		// A value of 4 in SmartLineService.alertStatusPrompt shows the non-cancelable terminated
		// notice; OK sets it back to 0 so the notice does not return on the next resume.
		if (SmartLineService.alertStatusPrompt == 4) {
			AlertDialog.Builder accTerminatedPopup = new AlertDialog.Builder(
					AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle);
			accTerminatedPopup.setMessage(R.string.account_terminated);
			accTerminatedPopup.setCancelable(false);
			accTerminatedPopup.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							SmartLineService.alertStatusPrompt = 0;
						}
					});


			accTerminatedPopup.create().show();
		}
	}

	/**
	 * Forgot-password request: progress is shown first, the email is checked and sent in the
	 * background, then the result code is shown as the dialog with the same id.
	 */
	private class ForgetPasswordAsyncTask extends AsyncTask<Object, Void, Integer> {
		String email = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDlg();
		}

		@Override
		protected Integer doInBackground(Object... param) {
			String result = "";

			// param[0] must be a String; showEnterEmailAlert passes the typed email.
			email = (String) param[0];

			// Validation repeats here, so empty or '@'-less input never reaches the network,
			// whoever starts the task.
			if (AppUtil.isNullOrEmpty(email))
				return FORGET_PWD_INVALID_EMAIL;

			if (!email.contains("@")) {
					if(!Constants.release) Log.d("OneComm", "Invalid email format");
				return FORGET_PWD_INVALID_EMAIL;
			}

			// Checked on the worker thread just before the request, so an offline device gets its
			// own message instead of a failure.
			if (!AppUtil.hasDataConnection(getApplicationContext())) {
				return FORGET_PWD_NO_INTERNET;
			} else {
				result = callAPIForgetPassword(email, dataStorage);

				// callAPIForgetPassword returns either "0" or null, so null is the failure case
				// that actually arrives here.
				if (result != null) {
					if (result.equals("0")) {
						return FORGET_PWD_SUCCESS;
					} else {
						return FORGET_PWD_FAIL;
					}
				} else
					return FORGET_PWD_FAIL;
			}
		}

		@Override
		protected void onPostExecute(Integer dialog) {
			super.onPostExecute(dialog);
			dismissProgressDlg();
			if (!Constants.release) Log.d("OneComm", "part result: " + dialog);
			// Integer.equals autoboxes each int constant, so the comparison is by value; a code
			// outside these four would show nothing.
			if (dialog.equals(FORGET_PWD_INVALID_EMAIL)) {
				showDialog(FORGET_PWD_INVALID_EMAIL);
			} else if (dialog.equals(FORGET_PWD_NO_INTERNET)) {
				showDialog(FORGET_PWD_NO_INTERNET);
			} else if (dialog.equals(FORGET_PWD_FAIL)) {
				showDialog(FORGET_PWD_FAIL);
			} else if (dialog.equals(FORGET_PWD_SUCCESS)) {
				showDialog(FORGET_PWD_SUCCESS);
			}
		}
	}

	public void metaSwitchLogin(){
		// The dialog stays up through the callbacks; each terminal branch downstream dismisses it.
		showProgressDlg();
		if (!Constants.release) {
			Logger.d("Logging in with account = " + idStr + "\n" +
					"Use v1.5 api w/ devicePIN Login" + "\n" +
					"idStr: " + idStr + " tempCheckingLoginId: " + tempCheckingLoginId);
		}
		// Compared ignoring case, whereas the stored-ID check below is case-sensitive.
		if (tempCheckingLoginId != null
				&& !idStr.equalsIgnoreCase(tempCheckingLoginId)) {
			if (!Constants.release) Log.d("OneComm", "previous account login failed, Using different account to login, devicePIN set to null");

			dataStorage.setDevicePin(null);
			getManualLoginSmartline(idStr, pwdStr, null);

		} else if (!idStr.equals(dataStorage.getLoginID()) && !newDevicePin) {
			if(!Constants.release) Log.d("OneComm", "Using different account to login, devicePIN set to null");
			getManualLoginSmartline(idStr, pwdStr, null );

		} else {

			if (!Constants.release) Log.d("OneComm", "DevicePIN set: " + (dataStorage.getDevicePin() != null));

			// An empty PIN and a missing PIN are treated alike: both log in without one.
			if (dataStorage.getDevicePin() != null
					&& dataStorage.getDevicePin().equals("")) {
				getManualLoginSmartline(idStr, pwdStr , null);
			} else if (dataStorage.getDevicePin() == null) {
				getManualLoginSmartline(idStr, pwdStr, null);
			} else
				getManualLoginInfo();
		}

	}
	/**
	 * Logs in with the stored device PIN; the device ID is a generated UUID on Android 10 and
	 * above and the IMEI before that. Success goes to loginInfoResultHandling, while failure shows
	 * the call's status code and dismisses progress.
	 */
	public void getManualLoginInfo(){
		String model = AppUtil.getModel();
		String deviceOS = AppUtil.getDeviceOS();
		String devId = "";
		devId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? AppUtil.getUUID(this) : AppUtil.getIMEI(this);
		String appVer = AppUtil.getAppVersion(this);

		// Literal passed as the access-token-secret argument of this call.
		String accessTokenSecret = "auto";
		PlatformAPI.getMetaSwitchUserPorfileByLoginId(AbstractLoginActivity.this,
				idStr, pwdStr, dataStorage.getDevicePin(), accessTokenSecret, model, deviceOS,devId,appVer,new ManualLoginCallBack() {
					@Override
					public void onFailResult(int statusCode, String result) {
						showAlertDialog(statusCode);
						dismissProgressDlg();
					}

					@Override
					public void onSucessResult(int statusCode, String result, LoginInfo loginInfo) {
						loginInfoResultHandling(loginInfo);
					}

				});

	}

    /**
     * Maps the login response to the next step. Connection failure is checked first, then the
     * codes in order; 0007 and 0008 must stay ahead of the startsWith("0") branch, which treats
     * every other code beginning with 0 as success. Example: "0001" reaches that branch, fetches
     * the profile and is later routed to the password change, while "0007" stops at the terminated
     * dialog.
     */
    public void loginInfoResultHandling(final LoginInfo loginInfo){
		if (loginInfo.isConnectServerFailedFlag()) {
			if (!Constants.release)
				Log.e("iFMC", "Connect to server failed");
			dismissProgressDlg();
			showDialog(LOGIN_FAIL_SERVER);
		} else {
			if (!Constants.release) Log.d("OneComm", "call API getManualLoginSmartline success");
			if (!Constants.release) Log.d("OneComm", "Login result is "+ loginInfo.getResultCode() + " " + loginInfo.getMessage());
			if (loginInfo.getResultCode() != null
					&& loginInfo.getResultCode().equals("0007")) {
				dismissProgressDlg();
				if (!Constants.release) Log.d("OneComm", "Login result Terminated with result "+loginInfo.getResultCode());
				showDialog(ACCOUNT_TERMINATED);
			} else if (loginInfo.getResultCode() != null
					&& loginInfo.getResultCode().equals("0008")) {
				dismissProgressDlg();
				if (!Constants.release) Log.d("OneComm", "Login result 0008 "+loginInfo.getMessage() + " with Email " + loginInfo.getEmail());
				// The server sends the PIN to this email; the dialog's OK opens DevicePinActivity
				// with it, and it is also saved for a PIN change started from onResume.
				emailStr = loginInfo.getEmail();
				dataStorage.setEmailDevicePin(emailStr);
				showDialog(DEVICE_PIN_REQUIRED);
			}else if(loginInfo.getResultCode() != null
					&& loginInfo.getResultCode().equals("1016")){
				if (!Constants.release)Log.d("OneComm", "Login result 1016 "+loginInfo.getMessage());
				// A 1016 mentioning devicePIN is handled as a wrong PIN: loginResultHandling(9)
				// clears the stored PIN, shows the dialog and dismisses progress itself.
				if (loginInfo.getMessage().contains("devicePIN")) {
					loginResultHandling(9,null);
				} else {
					dismissProgressDlg();
					showDialog(LOGIN_INCORRECT);
				}
			} else if(loginInfo.getResultCode() != null
					&& loginInfo.getResultCode().equals("1008")) {
				dismissProgressDlg();
				if (!Constants.release) Log.d("OneComm", "Login result 1008 "+loginInfo.getMessage());
				// Within 1008 the message text picks the dialog: "No Such Object" counts as a
				// wrong device PIN, "Matched DN" as a wrong password, and anything else as a
				// general failure.
				if(loginInfo.getMessage().contains("No Such Object")) {
					loginResultHandling(9,null);
				} else if (loginInfo.getMessage().contains("Matched DN")) {
					showDialog(LOGIN_PASSWORD_INCORRECT);
				} else {
					showDialog(LOGIN_INCORRECT);
				}

			} else if(loginInfo.getResultCode() != null
					&& loginInfo.getResultCode().equals("1015")) {
				dismissProgressDlg();
				if (!Constants.release) Log.d("OneComm", "Login result 1015 "+loginInfo.getMessage());
				// A 1015 that mentions "role" gets the role-specific message; any other 1015 gets
				// the general one.
				if(!loginInfo.getMessage().contains("role")){
					showDialog(LOGIN_INCORRECT);
				} else {
					showDialog(LOGIN_ROLE_INCORRECT);
				}
			} else if (loginInfo.getResultCode() != null && loginInfo
					.getResultCode().startsWith("0")) {

				if (!Constants.release) Log.d("OneComm", "Login result is start with 0 and result is " + loginInfo.getResultCode());
				if (!Constants.release) Log.d("OneComm", "Login PID is " + loginInfo.getPid());
				if (!Constants.release) Log.d("OneComm", "Login UID is " + loginInfo.getUid());
				// Records the login time before the profile is fetched; progress stays up through
				// the profile step.
				SmartLineService.updateLastLoginTime(AbstractLoginActivity.this);
				getMetaSwitchProfileByProfileId(loginInfo);
			} else if(loginInfo.getResultCode() != null
					&& loginInfo.getResultCode().equals("1028")) {
				dismissProgressDlg();
				if (!Constants.release) Log.d("OneComm", "Login result 1028 "+loginInfo.getMessage());
				showDialog(LOGIN_INCORRECT);
			}else {
				dismissProgressDlg();
				if (!Constants.release)
					Log.d("OneComm", "Unknown Error, Login result is :" + loginInfo.getResultCode());
				// Unknown codes show the generic failure text with the code in parentheses.
				showErrorMessageDialog(loginInfo.getResultCode());
			}
		}
    }

	/**
	 * Same as getManualLoginInfo but with an explicit PIN argument; every call in this class
	 * passes null, so in practice it is the no-PIN login path.
	 */
	public void getManualLoginSmartline(String loginID, String password ,String devicePIN) {

		String model = AppUtil.getModel();
		String deviceOS = AppUtil.getDeviceOS();
		String devId = "";
		devId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? AppUtil.getUUID(this) : AppUtil.getIMEI(this);
		String appVer = AppUtil.getAppVersion(this);
		PlatformAPI.newManualLoginSmartLine(AbstractLoginActivity.this, loginID, password, devicePIN
				,model, deviceOS, devId, appVer, new ManualLoginCallBack() {

					@Override
					public void onFailResult(int statusCode, String result) {
						if (!Constants.release) Log.d("OneComm", "call API getManualLoginSmartline fail");
						showAlertDialog(statusCode);
						dismissProgressDlg();
					}

					@Override
					public void onSucessResult(int statusCode, String result, LoginInfo loginInfo) {
						loginInfoResultHandling(loginInfo);
					}
				});

	}

	/**
	 * Fetches the profile for the login's PID and UID and, on result "0", stores it. A returning
	 * user (same ID, stored UID equal to the profile's service ID, not first time) keeps local
	 * data and only refreshes settings; anyone else has the previous account's data wiped and
	 * defaults reset. Both branches then obtain a session when the platform is "metaswitch" and
	 * finish in loginResultHandling(4).
	 */
	public  void getMetaSwitchProfileByProfileId(final LoginInfo loginInfo){
		PlatformAPI.getMetaSwitchUserPorfileByProfileId(AbstractLoginActivity.this,
				loginInfo.getPid(), loginInfo.getUid(), pwdStr, dataStorage.getDevicePin(),new UserProfileCallback() {

					@Override
					public void onFailResult(int statusCode, String result) {
						if (!Constants.release) Log.d("OneComm", "getMetaSwitchProfileByProfileId fail");
						showAlertDialog(statusCode);
						dismissProgressDlg();
					}

					@Override
					public void onSucessResult(int statusCode, String result, final UserProfile userProfile) {
						if (!Constants.release) Log.d("OneComm", "getMetaSwitchProfileByProfileId success");
						if (!Constants.release) Log.d("OneComm", "UserProfile Status Code = " + statusCode);
						if (!Constants.release) Log.d("OneComm", "UserProfile Result = " + result);
						// Written as "0".equals so a null result code falls through to the else
						// branches.
						if ("0".equals(userProfile.getResultCode())) {
								if(!Constants.release) Log.d("OneComm", "Enter w/ userProfile result code = 0");
								if(!Constants.release) Log.d("OneComm","manualRetrieveUserProfileSmartLineWithRetrvProfile5 - saving  BwPassword");
								// Stored through DataManipulate first; the batch below also puts
								// the same value under the "bwPassword" key.
								DataManipulate dataManipulateObj = new DataManipulate(AbstractLoginActivity.this);
								dataManipulateObj.setBwPassword(userProfile.getBwPassword());

								SharedPreferences sp = AbstractLoginActivity.this.getSharedPreferences(
										"com.obmemex.mobile.onecomm", MODE_PRIVATE);
								String storedLoginID = sp.getString("LOGIN_ID", "");
								// A missing first-time flag defaults to "YES", so a fresh install
								// always takes the new-account branch.
								String isFirstTimeLogin = sp.getString("IS_FIRSTIME_LOGIN", "YES");
								String storedUID = sp.getString("UID","");
								Editor spEditor = sp.edit();

								if (idStr.equals(storedLoginID) && storedUID.equalsIgnoreCase(userProfile.getServiceId()) && isFirstTimeLogin.equals("NO")) {
									if(!Constants.release) Log.d("OneComm","Refresh LineType");
									// A one-element array lets the Runnable store its result; the
									// line type is refreshed on its own thread and login continues
									// without waiting, so the line feature may be updated after
									// navigation has happened.
									final String[] linetype = {null};
									Thread newThread = new Thread(new Runnable() {
										@Override
										public void run() {
											linetype[0] = SetupActivity.getLineType(true, dataStorage, userProfile.getProfileId(), userProfile.getServiceId(), pwdStr, userProfile.getBwUsername(), dataStorage.getDevicePin());
											if(linetype[0] != null){
												if(!Constants.release) Log.d("OneComm","Line Feature has been updated - "+linetype[0]);
												// Obtain linetype successfully,
												dataStorage.setLineFeature(linetype[0]);
											} else {
												if(!Constants.release) Log.d("OneComm","Line Feature is fail to obtain, even do not have a previous one");
											}
										}
									});
									newThread.start();

									// Cleared on every successful login.
									SettingActivity.logoutWhenBtnAIsOn = false;
									spEditor.putString("LOGIN_ID", idStr);
									spEditor.putString("PID", loginInfo.getPid());
									spEditor.putString("UID", loginInfo.getUid());
									// Stored encrypted with the master key; checkConnection
									// decrypts it to allow an offline login with the same
									// credentials.
									spEditor.putString("PWD", CryptoServices.aesEncryptedByMasterKey(pwdStr));
									// 0001 is the code loginResultHandling routes to the password
									// change, so the session is not marked as logged in yet.
									if (loginInfo.getResultCode().equals("0001")) {
										spEditor.putString("IS_LOGIN", "NO");
									} else {
										spEditor.putString("IS_LOGIN", "YES");
									}
									spEditor.putString("IS_FIRSTIME_LOGIN", "NO");
									// Reset to "NA" before SetEchoServerHost.setEchoServerHost
									// runs later on this path.
									spEditor.putString("validEchoServerHost", "NA");

									// Web Service urls
									spEditor.putString("sbcIpLbc", userProfile.getSbcIpLbc());
									spEditor.putString("sbcIpG711",
											userProfile.getSbcIpG711());
									spEditor.putString("sbcIpOpus",userProfile.getSbcIpOpus());
									spEditor.putString("smsComdDest",
											userProfile.getSmsComdDest());
									spEditor.putString("appVerAndroid",
											userProfile.getAppVerAndroid());
									spEditor.putString("slAppVerAndroid",
											userProfile.getSLAppVerAndroid());
									spEditor.putString("tunalServerIP1",
										userProfile.getTunalServerIP1());
									spEditor.putString("tunalServerIP2",
											userProfile.getTunalServerIP2());
									spEditor.putString("iddPrefix",
											userProfile.getIddPrefix());
									spEditor.putString("blockingPrefix",
											userProfile.getBlockingPrefix());
									spEditor.putString("smsGatewayDest",
											userProfile.getSmsGatewayDest());

									// The test host takes the G.711 TCP address from the profile,
									// not the echo server value stored on the next line.
									spEditor.putString("echoServerHostTest",userProfile.getSbcIpG711Tcp());
									spEditor.putString("echoServerHost",userProfile.getEchoServer());

									spEditor.putString("bwUsername", userProfile.getBwUsername());
									spEditor.putString("bwPassword", userProfile.getBwPassword());
									if(!Constants.release)Log.d("OneComm", "Constants.getSipNumber from AbstractLoginActivity LoginAsyncTask");

									spEditor.putString("sipNumber", userProfile.getSipNumber());
									if (!Constants.release) Log.d("OneComm", "Constants.getSipAuthUser from AbstractLoginActivity LoginAsyncTask");

									spEditor.putString("sipAuthUser", userProfile.getSipAuthUser());
									spEditor.putString("fixedNumber", userProfile.getFixedNumber());
									spEditor.putString("activePhone", userProfile.getActivePhone());
									spEditor.putString("idd0060", userProfile.getIdd0060());
									spEditor.putString("cnd0060", userProfile.getCnd0060());
									spEditor.putString("companyDN",userProfile.getCompanyDN());

									spEditor.putString("companyLogoUrl", userProfile.getCompanyLogoUrl());
									spEditor.putString("allowBypass", userProfile.getAllowBypass());
									spEditor.putString("mustChange", userProfile.getMustChange());
									spEditor.putString("status", userProfile.getStatus());
									spEditor.putString("iddstatus", userProfile.getIddStatus());
									spEditor.putString("netServerAddr", userProfile.getNetServerAddr());

									spEditor.putString("netEmail", userProfile.getNetEmail());
									spEditor.putString("netEmailPwd", userProfile.getNetEmailPwd());

									// SBC info
									spEditor.putString("sbcDomain", userProfile.getSbcDomain());
									spEditor.putString("sipPort", userProfile.getSipPort());

									// features
									spEditor.putString("featureGroup", userProfile.getFeatureGroup());
									spEditor.putString("conference", userProfile.getConference());
									spEditor.putString("inboundOutbound", userProfile.getInboundOutbound());
									spEditor.putString("softphone", userProfile.getSoftphone());
									spEditor.putString("recording", userProfile.getRecording());
									spEditor.putString("voicemail", userProfile.getVoicemail());
									spEditor.putString("haveVM", userProfile.getHaveVM());

									// Fixed values, independent of what the profile reports.
									spEditor.putString("clickToCall", "TRUE");

									// 3G things
									spEditor.putString("intlProfile", userProfile.getIntlProfile());
									spEditor.putString("localProfile", userProfile.getLocalProfile());
									spEditor.putString("allow3G", "TRUE");
									spEditor.putString("allow3GVoip", userProfile.getAllow3GVoip());
									spEditor.putString("allowSmsCallBack", userProfile.getAllowSMSCallBack());

									// eFax things
									spEditor.putString("efaxNum", userProfile.getEfaxNum());
									spEditor.putString("efaxToEmail", userProfile.getEfaxToEmail());
									spEditor.putString("efaxClass", userProfile.getEfaxClass());

									// Contact lists
									spEditor.putString("personalContactList", userProfile.getPersonalContactList());
									spEditor.putString("companyContactListUid", userProfile.getCompanyContactListUid());
									spEditor.putString("iddWhiteList", userProfile.getIDDWhiteList());

									// SIP Authentication
									spEditor.putString("sipPwd", userProfile.getSipPwd());
									spEditor.putString("name", userProfile.getName());

									// efax
									spEditor.putString("efaxEmail", userProfile.getEfaxEmail());
									spEditor.putString("efaxEmailPw", userProfile.getEfaxEmailPw());
									spEditor.putString("efaxServerAddress", userProfile.getEfaxServerAddress());

									// efax by metaswitch api rel
									spEditor.putString("efaxStatus", userProfile.getEfaxStatus());
									spEditor.putString("efaxNumber", userProfile.getEfaxNumber());
									spEditor.putString("efaxPlan", userProfile.getEfaxPlan());
									spEditor.putString("efaxFwEmailLimit", userProfile.getEfaxFwEmailLimit());
									spEditor.putString("efaxDcDestLimit", userProfile.getEfaxDcDestLimit());
									spEditor.putString("efaxSendOpt", userProfile.getEfaxSendOpt());
									spEditor.putString("efaxFaxMachineOpt", userProfile.getEfaxFaxMachineOpt());
									spEditor.putString("efaxBwlistOpt", userProfile.getEfaxBwlistOpt());
									spEditor.putString("efaxAutoForwardOpt", userProfile.getEfaxAutoForwardOpt());

									// vm by metaswitch api rel
									spEditor.putString("vmStatus", userProfile.getVmStatus());
									spEditor.putString("vmIntegrationBox", userProfile.getVmIntegrationBox());

									// M2M CallThrough, iFMC
									spEditor.putString("allowSIMRing", userProfile.getAllowSIMRing());
									spEditor.putString("allowCallThrough", userProfile.getAllowCallThrough());
									spEditor.putString("allowPresenceMgt", userProfile.getAllowPresenceMgt());
									spEditor.putString("allowFeatureMgt", userProfile.getAllowFeatureMgt());
									spEditor.putString("alternativeNumber", userProfile.getAlternativeNumber());
									// The role comes from the login response; the values around it
									// come from the profile.
									spEditor.putString("accountRole", loginInfo.getRole());
									spEditor.putString("idapEnableCallForward1", userProfile.getIdapStatus());


									spEditor.putString("userFName",userProfile.getUserFName());
									spEditor.putString("userLName",userProfile.getUserLName());
									spEditor.putString("bizCategory",userProfile.getBizCategory());
									spEditor.putString("bwAnywhere",userProfile.getBwAnywhere());
									spEditor.putString("doctorDisaMode",userProfile.getDoctorDisaMode());
									spEditor.putString("doctorPabxMode",userProfile.getDoctorPabxMode());
									spEditor.putString("doctorPabxPrimeNum",userProfile.getDoctorPabxPrimeNum());
									spEditor.putString("doctorPhoneBookUrl",userProfile.getDoctorPhoneBookUrl());


									spEditor.putString("ForceDefineMobileNumber", userProfile.getForceDefineMobileNumber());
									spEditor.putString("PredefinedMobileNumber", userProfile.getPredefinedMobileNumber());
									spEditor.putString("platform", userProfile.getPlatform());
									spEditor.putString("msusername", userProfile.getMsUserName());
									spEditor.putString("msuserpw", userProfile.getMsUserPwd());

									spEditor.putString("IS_DOCTOR_OFFLINE_LOGIN","");
									// On this branch the call mode is copied from the PABX mode,
									// while the new-account branch resets it to empty.
									spEditor.putString("doctorcallmode",userProfile.getDoctorPabxMode());

									// commit() writes synchronously, so loginResultHandling, which
									// reads "status" from this same file, sees the value just
									// stored.
									spEditor.commit();

									// deleteInstanceId is a blocking call that throws IOException,
									// so it runs on its own thread and the login does not wait for
									// it.
									Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												FirebaseInstanceId.getInstance().deleteInstanceId();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									});
									thread.start();
									if(!Constants.release)	Log.d("OneComm", "sessionId: "+AbstractConstants.sessionid);
									// On the "metaswitch" platform a session must be obtained
									// before the screen can move on; failing that, the user is
									// asked for the platform password in showChangeMetaPwDialog.
									if("metaswitch".equals(dataStorage.getPlatform())){
										if(!Constants.release) {
											Log.d("OneComm","metaswitch");
										}
										MetaSwitchSessionId metaSwitchSessionId = new MetaSwitchSessionId();
										metaSwitchSessionId.getMetaSwitchSessionId(AbstractLoginActivity.this, new ApiResultCallback() {
											@Override
											public void onFailResult(int statusCode, String result) {
												dismissProgressDlg();
												showChangeMetaPwDialog();


											}

											@Override
											public void onSuccessResult(int statusCode, String result) {
												if(!Constants.release) {
													Log.d("OneComm","metaswitch,Old Login");
												}
												// Order on success: echo server host, home tab,
												// presence notification, then loginResultHandling,
												// which navigates and dismisses progress.
												SetEchoServerHost.setEchoServerHost(AbstractLoginActivity.this);
												setupHomeTabPage(dataStorage);
												generatePresMgntNotification();
												loginResultHandling(4,loginInfo);
											}
										});
									}else {
										if(!Constants.release) {
											Log.d("OneComm","bs,Old Login");
										}
										SetEchoServerHost.setEchoServerHost(AbstractLoginActivity.this);
										setupHomeTabPage(dataStorage);
										generatePresMgntNotification();
										loginResultHandling(4,loginInfo);
									}
								}else{
									// Emptied first, so the previous account's line feature cannot
									// be read while the refresh thread runs.
									dataStorage.setLineFeature("");
									if(!Constants.release) Log.d("OneComm","Refresh LineType");
									final String[] linetype = {null};
									Thread newThread = new Thread(new Runnable() {
										@Override
										public void run() {
											linetype[0] = SetupActivity.getLineType(true, dataStorage, userProfile.getProfileId(), userProfile.getServiceId(), pwdStr, userProfile.getBwUsername() , dataStorage.getDevicePin());
											if(linetype[0] != null){
												if(!Constants.release) Log.d("OneComm","Line Feature has been updated - "+linetype[0]);
												dataStorage.setLineFeature(linetype[0]);
											} else {
												if(!Constants.release) Log.d("OneComm","Line Feature is fail to obtain, even do not have a previous one");
											}
										}
									});
									newThread.start();
									if (!Constants.release)Log.d("OneComm", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = t 4");
									// Cleared for the new account, as are the static flags and the
									// incoming-call status below.
									NetworkManager.CHANGE_TO_CONNECTING = false;
									SettingActivity.logoutWhenBtnAIsOn = false;
									// After this, the previous account's local data is removed in
									// order: logo, phone numbers and favorites, the call history
									// database and cached call-log XML, the voicemail and fax XML
									// caches, the voicemail and fax files, and then the three
									// message preference files.
									dataStorage.setIncomingInternetCallStatus("NO");

									// Delete previous user's image
									checkAndDeleteCompanyLogo();
									// Delete previous user's contact list
									PhoneNoDbHelper.deleteAll(AbstractLoginActivity.this);
									FavoritesDBAdapter.deleteAllData(AbstractLoginActivity.this);

									// Reset the Call History before login
									CallHistoryUtil callHistoryDb = new CallHistoryUtil(
											AbstractLoginActivity.this);

									// delete call history
									callHistoryDb.open().deleteAllCallHistory();
									callHistoryDb.close();
									deleteFile("XsiCallLogsTemp.xml");
									deleteFile("XsiCallLogsUpdated.xml");
									// The call log view falls back to the placed-calls list.
									IDDCallLogsActivity.currentDisplayCallLogs = "XSI_CALL_LOGS_PLACED";

									// delete VM
									deleteFile("VoicemailTemp.xml");
									deleteFile("VoicemailUpdated.xml");

									deleteFile("EfaxInUpdated.xml");
									deleteFile("EfaxInTemp.xml");

									deleteFile("EfaxOutUpdated.xml");
									deleteFile("EfaxOutTemp.xml");

									deleteFile("EfaxFailUpdated.xml");
									deleteFile("EfaxFailTemp.xml");

									deleteFile("EfaxTrashUpdated.xml");
									deleteFile("EfaxTrashTemp.xml");

									deleteVoicemailEfaxFiles();

									// apply() clears the in-memory values at once and writes to
									// disk in the background.
									Editor editor = sp_vm.edit();
									editor.clear();
									editor.apply();

									Editor editor_efax = sp_efax.edit();
									editor_efax.clear();
									editor_efax.apply();

									Editor editor_efax_trash = sp_efax_trash.edit();
									editor_efax_trash.clear();
									editor_efax_trash.apply();

									// Per-account choices are removed outright rather than reset
									// to a value.
									spEditor.remove("callMethodSelected");
									spEditor.remove("open_biz_traveler_app");
									spEditor.putString("LOGIN_ID", idStr);
									spEditor.putString("PID", loginInfo.getPid());
									spEditor.putString("UID", loginInfo.getUid());
									spEditor.putString("PWD", CryptoServices.aesEncryptedByMasterKey(pwdStr));
									if (loginInfo.getResultCode().equals("0001")) {
										spEditor.putString("IS_LOGIN", "NO");
									} else {
										spEditor.putString("IS_LOGIN", "YES");
									}
									spEditor.putString("IS_FIRSTIME_LOGIN", "NO");

									// New-account defaults: 3G client, private call and forced
									// tunnel all start off.
									spEditor.putString("allow3GClient", "NO");
									spEditor.putString("privateCall", "NO");
									spEditor.putString("forceTunnelIn3G", "NO");
									spEditor.putString("validEchoServerHost", "NA");

									// Web Service urls
									spEditor.putString("sbcIpLbc",userProfile.getSbcIpLbc());
									spEditor.putString("sbcIpG711",userProfile.getSbcIpG711());
									spEditor.putString("sbcIpOpus", userProfile.getSbcIpOpus());
									spEditor.putString("smsComdDest",userProfile.getSmsComdDest());
									spEditor.putString("appVerAndroid",userProfile.getAppVerAndroid());
									spEditor.putString("slAppVerAndroid",userProfile.getSLAppVerAndroid());
									spEditor.putString("tunalServerIP1",userProfile.getTunalServerIP1());
									spEditor.putString("tunalServerIP2",userProfile.getTunalServerIP2());
									spEditor.putString("iddPrefix",userProfile.getIddPrefix());
									spEditor.putString("blockingPrefix",userProfile.getBlockingPrefix());
									spEditor.putString("smsGatewayDest",userProfile.getSmsGatewayDest());

									spEditor.putString("echoServerHostTest",userProfile.getSbcIpG711Tcp());
									spEditor.putString("echoServerHost",userProfile.getEchoServer());

									spEditor.putString("bwUsername", userProfile.getBwUsername());
									spEditor.putString("bwPassword", userProfile.getBwPassword());
									if (!Constants.release)Log.d("OneComm", "Constants.getSipNumber from AbstractLoginActivity LoginAsyncTask");

									spEditor.putString("sipNumber", userProfile.getSipNumber());
									if (!Constants.release)Log.d("OneComm", "Constants.getSipAuthUser from AbstractLoginActivity LoginAsyncTask");

									spEditor.putString("sipAuthUser", userProfile.getSipAuthUser());
									spEditor.putString("fixedNumber", userProfile.getFixedNumber());
									spEditor.putString("activePhone", userProfile.getActivePhone());
									spEditor.putString("idd0060", userProfile.getIdd0060());
									spEditor.putString("cnd0060",userProfile.getCnd0060());
									spEditor.putString("companyDN",userProfile.getCompanyDN());

									spEditor.putString("companyLogoUrl", userProfile.getCompanyLogoUrl());
									spEditor.putString("allowBypass", userProfile.getAllowBypass());
									spEditor.putString("mustChange", userProfile.getMustChange());
									spEditor.putString("status", userProfile.getStatus());
									spEditor.putString("iddstatus", userProfile.getIddStatus());
									spEditor.putString("netServerAddr",userProfile.getNetServerAddr());

									spEditor.putString("netEmail", userProfile.getNetEmail());
									spEditor.putString("netEmailPwd", userProfile.getNetEmailPwd());

									// SBC info
									spEditor.putString("sbcDomain", userProfile.getSbcDomain());
									spEditor.putString("sipPort", userProfile.getSipPort());

									// features
									spEditor.putString("featureGroup", userProfile.getFeatureGroup());
									spEditor.putString("conference", userProfile.getConference());
									spEditor.putString("inboundOutbound", userProfile.getInboundOutbound());
									spEditor.putString("softphone", userProfile.getSoftphone());
									spEditor.putString("recording", userProfile.getRecording());
									spEditor.putString("voicemail", userProfile.getVoicemail());
									spEditor.putString("haveVM", userProfile.getHaveVM());

									spEditor.putString("clickToCall", "TRUE");

									// 3G things
									spEditor.putString("intlProfile", userProfile.getIntlProfile());
									spEditor.putString("localProfile", userProfile.getLocalProfile());
									spEditor.putString("allow3G", "TRUE");
									spEditor.putString("allow3GVoip", userProfile.getAllow3GVoip());
									spEditor.putString("allowSmsCallBack", userProfile.getAllowSMSCallBack());

									// eFax things
									spEditor.putString("efaxNum", userProfile.getEfaxNum());
									spEditor.putString("efaxToEmail", userProfile.getEfaxToEmail());
									spEditor.putString("efaxClass", userProfile.getEfaxClass());

									// Contact lists
									spEditor.putString("personalContactList",userProfile.getPersonalContactList());
									spEditor.putString("companyContactListUid",userProfile.getCompanyContactListUid());
									spEditor.putString("iddWhiteList", userProfile.getIDDWhiteList());

									// SIP Authentication
									spEditor.putString("sipPwd", userProfile.getSipPwd());
									spEditor.putString("name",userProfile.getName());

									// anytime anywhere things
									spEditor.putString("lastActiveNumber","");
									// Passing null to putString removes the key, the same as
									// calling remove.
									spEditor.putString("selectedAPNum", null);

									// efax
									spEditor.putString("efaxEmail",userProfile.getEfaxEmail());
									spEditor.putString("efaxEmailPw",userProfile.getEfaxEmailPw());
									spEditor.putString("efaxServerAddress",userProfile.getEfaxServerAddress());

									// Call-forward states are unknown until fetched again, hence
									// "NA".
									spEditor.putString("featmgntcfcfa", "NA");
									spEditor.putString("featmgntcfcfb", "NA");
									spEditor.putString("featmgntcfcfnr", "NA");

									// iFMC
									spEditor.putString("haveVMNoti", "FALSE");
									spEditor.putString("haveFaxNoti", "FALSE");
									spEditor.putString("lastUseSimRingNumber", "");
									spEditor.putString("lastUseMeetingNumber", "");
									spEditor.putString("meetingStatus", "FALSE");
									spEditor.putString("lastSelectedMeetingSetting","VM");

									spEditor.putString("vipCallWhitelist","");
									spEditor.putString("selectedPresMgntMode","MODE_NONE");

									spEditor.putString("lastOutgoingNumber","");
									spEditor.putString("callThroughMobileNumber","");

									// efax by metaswitch api rel
									spEditor.putString("efaxStatus", userProfile.getEfaxStatus());
									spEditor.putString("efaxNumber", userProfile.getEfaxNumber());
									spEditor.putString("efaxPlan", userProfile.getEfaxPlan());
									spEditor.putString("efaxFwEmailLimit", userProfile.getEfaxFwEmailLimit());
									spEditor.putString("efaxDcDestLimit", userProfile.getEfaxDcDestLimit());
									spEditor.putString("efaxSendOpt", userProfile.getEfaxSendOpt());
									spEditor.putString("efaxFaxMachineOpt", userProfile.getEfaxFaxMachineOpt());
									spEditor.putString("efaxBwlistOpt", userProfile.getEfaxBwlistOpt());
									spEditor.putString("efaxAutoForwardOpt", userProfile.getEfaxAutoForwardOpt());

									// vm by metaswitch api rel
									spEditor.putString("vmStatus", userProfile.getVmStatus());
									spEditor.putString("vmIntegrationBox", userProfile.getVmIntegrationBox());

									// M2M CallThrough, iFMC
									spEditor.putString("allowSIMRing", userProfile.getAllowSIMRing());
									spEditor.putString("allowCallThrough", userProfile.getAllowCallThrough());
									spEditor.putString("allowPresenceMgt", userProfile.getAllowPresenceMgt());
									spEditor.putString("allowFeatureMgt", userProfile.getAllowFeatureMgt());
									spEditor.putString("alternativeNumber", userProfile.getAlternativeNumber());
									spEditor.putString("accountRole", loginInfo.getRole());

									spEditor.putString("answerConfirmationRequired1","FALSE");

									spEditor.putString("efaxLastUseForwardEmail", "");
									spEditor.putString("efaxSendSelectedFilePath", "");
									spEditor.putString("setupMobileForwardAgree", "TRUE");
									spEditor.putString("lastUpdateLineFeature","");

									spEditor.putString("idapEnableCallForward1", userProfile.getIdapStatus());
									spEditor.putString("setupNeedSetPortalPassword", "TRUE");
									spEditor.putString("onecommCallFwdCfaActive", "FALSE");
									spEditor.putString("onecommCallFwdCfbActive", "FALSE");
									spEditor.putString("onecommCallFwdCfnaActive", "FALSE");
									spEditor.putString("onecommCallFwdCfaNumber", "");
									spEditor.putString("onecommCallFwdCfbNumber", "");
									spEditor.putString("onecommCallFwdCfnaNumber", "");
									spEditor.putString("onecommMobileFwdStatus", "");

									// Directory and mailbox fields of the previous account are
									// emptied; nothing in the profile refills them on this path.
									spEditor.putString("commonName","");
									spEditor.putString("surname","");
									spEditor.putString("mail", "");
									spEditor.putString("manager","");
									spEditor.putString("userid","");
									spEditor.putString("allowToAcceptIncomingCallWithPhoneNumberNotAvailable","");
									spEditor.putString("allowToAcceptLongDistanceCall","");
									spEditor.putString("allowToAddBlackWhite","");
									spEditor.putString("allowToBeCentralized","");
									spEditor.putString("allowToSendFax","");
									spEditor.putString("allowToSetAutoDelete","");
									spEditor.putString("allowToSetAutoForward","");
									spEditor.putString("autoDelete","");
									spEditor.putString("autoForwardEmailList","");
									spEditor.putString("lastAutoForwardEmailList","");
									spEditor.putString("companyDn","");
									spEditor.putString("faxNumber","");
									spEditor.putString("faxPlan","");
									spEditor.putString("featureCodes","");
									spEditor.putString("hardCopyRequire","");
									spEditor.putString("havePhysicalFaxMachine","");
									spEditor.putString("numOfDecentralizedDestinationLimit","");
									spEditor.putString("numOfForwardingEmailLimit","");
									spEditor.putString("preferredLanguage","");
									spEditor.putString("emailboxCommonName","");
									spEditor.putString("emailboxSurname","");
									spEditor.putString("emailboxMail","");
									spEditor.putString("emailboxManager","");
									spEditor.putString("emailboxUserid","");
									spEditor.putString("emailboxPassword","");
									spEditor.putString("emailboxServer","");
									spEditor.putString("emailboxServiceDn","");
									spEditor.putString("autoForwardHKTCloudIDUsing","");
									spEditor.putString("lastAutoForwardHKTCloudID","");

									spEditor.putString("userFName",userProfile.getUserFName());
									spEditor.putString("userLName",userProfile.getUserLName());
									spEditor.putString("bizCategory",userProfile.getBizCategory());
									spEditor.putString("bwAnywhere",userProfile.getBwAnywhere());
									spEditor.putString("doctorDisaMode",userProfile.getDoctorDisaMode());
									spEditor.putString("doctorPabxMode",userProfile.getDoctorPabxMode());
									spEditor.putString("doctorPabxPrimeNum",userProfile.getDoctorPabxPrimeNum());
									spEditor.putString("doctorPhoneBookUrl",userProfile.getDoctorPhoneBookUrl());
									spEditor.putString("doctorcallmode","");
									spEditor.putString("phonebookLastUpdatedDate","");
									spEditor.putString("phonebookModifiedDate","");

									spEditor.putString("selectedWifiBssid","");
									spEditor.putString("selectedWifiSsid","");
									spEditor.putString("allow3GDownloadFaxmail","TRUE");
									spEditor.putString("allow3GDownloadVoicemail","TRUE");
									spEditor.putString("isUnlimitedPlan","FALSE");
									spEditor.putString("officeCallIndicator","PUSH_NOTIFICATION");

									// Floating contact window position goes back to the origin on
									// both axes.
									spEditor.putInt("contactWindowParamsX", 0);
									spEditor.putInt("contactWindowParamsY", 0);
									spEditor.putString("registeredFujitsu","FALSE");
									spEditor.putString("registeredNewCall","FALSE");
									spEditor.putString("IS_DOCTOR_OFFLINE_LOGIN","");
									spEditor.putString("simIMSI","");
									// null removes the last registration time.
									spEditor.putString("lastRegisterTime", null);
									spEditor.putString("ForceDefineMobileNumber", userProfile.getForceDefineMobileNumber());
									spEditor.putString("PredefinedMobileNumber", userProfile.getPredefinedMobileNumber());
									spEditor.putString("platform", userProfile.getPlatform());
									spEditor.putString("msusername", userProfile.getMsUserName());
									spEditor.putString("msuserpw", userProfile.getMsUserPwd());
									spEditor.commit();

									// Marks that a new account was just set up.
									isFirstSetup = true;
									Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												FirebaseInstanceId.getInstance().deleteInstanceId();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									});
									thread.start();

									if (!Constants.release) Log.d("OneComm", "New Login");

									if (!Constants.release)
										Log.d("OneComm", "userProfile.getFeatureGroup(): " + userProfile.getFeatureGroup());
									// New accounts on "metaswitch" need a session, then
									// setFeatureGroup sets group "1" and starts the call-forward
									// update; only then does the flow finish. Either failure ends
									// on a dialog with progress dismissed.
									if("metaswitch".equals(dataStorage.getPlatform())){
										if(!Constants.release)	Log.d("OneComm", "metaswitch");
										MetaSwitchSessionId metaSwitchSessionId = new MetaSwitchSessionId();
										metaSwitchSessionId.getMetaSwitchSessionId(AbstractLoginActivity.this, new ApiResultCallback() {
											@Override
											public void onFailResult(int statusCode, String result) {
												dismissProgressDlg();
												showChangeMetaPwDialog();
											}

											@Override
											public void onSuccessResult(int statusCode, String result) {
												if(!Constants.release)	Log.d("OneComm", "metaswitch,new Login");
												setFeatureGroup(userProfile, new ApiResultCallback() {
													@Override
													public void onFailResult(int statusCode, String result) {
														dismissProgressDlg();
														showDialog(LOGIN_INCORRECT);
													}

													@Override
													public void onSuccessResult(int statusCode, String result) {
														SetEchoServerHost.setEchoServerHost(AbstractLoginActivity.this);
														setupHomeTabPage(dataStorage);
														generatePresMgntNotification();
														DataManipulate dataManipulate = new DataManipulate(AbstractLoginActivity.this);
														loginResultHandling(4,loginInfo);
														dismissProgressDlg();
													}
												});
											}
										});

									}else {
										if(!Constants.release){
											Log.d("OneComm","bs,new Login");
										}
										SetEchoServerHost.setEchoServerHost(AbstractLoginActivity.this);
										setupHomeTabPage(dataStorage);
										generatePresMgntNotification();
										loginResultHandling(4,loginInfo);
									}
								}
						}else if(userProfile.getResultCode() != null
								&& userProfile.getResultCode().equals("1026")
								&& userProfile.getMessage().contains("device pin invalid")) {
							// A 1026 with "device pin invalid" is handled as a wrong PIN; every
							// other non-"0" profile result is a general login failure.
							loginResultHandling(9, null);
						}else {
							dismissProgressDlg();
							showDialog(LOGIN_INCORRECT);
						}
					}

				});
	}
    /**
     * Final routing after a login attempt. Status 4 is success, 8 asks for a device PIN, 9 means
     * the PIN was wrong, and any other status only acts on result 0001. The callers shown pass 4
     * with the login info and 9 with null, so loginInfo must be non-null for 4. Progress is
     * dismissed at the end in every case.
     */
    public void loginResultHandling(int statusCode,LoginInfo loginInfo){
		if (statusCode==4) {
			DataManipulate dataManipulateObj = new DataManipulate(AbstractLoginActivity.this);
			SharedPreferences sp = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
			// Status as stored by the profile step; defaults to "active" when absent.
			String savedAccountStatus = sp.getString("status", "active");
			String savedIDDStatus = sp.getString("iddstatus", "active");


			// Runs the switch when the stored flag is exactly "FALSE", handing over the current
			// progress dialog reference.
			if (dataManipulateObj.getBroadworkAnywhere().equals("FALSE")) {
				new ChangeToBwAnywhere(AbstractLoginActivity.this, progressDlg).changeToBWAnywhere(AbstractLoginActivity.this);
			}
			if (Constants.useWhiteLabel) {
				loadCompanyLogo();
			}
			// Without 0001, "tos" is grouped with suspension; with 0001 it gets its own dialog.
			// Example: status "suspended-tos" with code "0002" shows ACCOUNT_SUSPEND, and OK leads
			// to LogoActivity; status "tos" with "0001" shows ACCOUNT_TOS, and OK leads to
			// ChangePasswordActivity.
			if (!loginInfo.getResultCode().equals("0001")) {
				// check account status
				loginSuccessWithMustChangePwd = false;
				if (savedAccountStatus
						.equalsIgnoreCase("terminated")) {
					// The terminated dialog's OK does nothing, so the user stays on the login
					// screen.
					showDialog(ACCOUNT_TERMINATED);
				} else {
					if (savedAccountStatus
							.equalsIgnoreCase("suspended")
							|| savedAccountStatus
							.equalsIgnoreCase("suspended-tos")
							|| savedAccountStatus
							.equalsIgnoreCase("tos")) {
						showDialog(ACCOUNT_SUSPEND);
					} else {
						goToLogoActivity();
					}
				}
			} else {
				// must change password
				loginSuccessWithMustChangePwd = true;
				dataStorage.setIsAccountMustChangePassword("TRUE");
				if (savedAccountStatus
						.equalsIgnoreCase("terminated")) {
					showDialog(ACCOUNT_TERMINATED);
				} else {
					if (savedAccountStatus
							.equalsIgnoreCase("tos")) {
						showDialog(ACCOUNT_TOS);
					} else {
						if (savedAccountStatus
								.equalsIgnoreCase("suspended")
								|| savedAccountStatus
								.equalsIgnoreCase("suspended-tos")) {
							showDialog(ACCOUNT_SUSPEND);
						} else {
							// goto change pwd
							goToChangePwdActivity();
						}
					}
				}
			}
		} else if (statusCode==8){
			if (!Constants.release) Log.d("OneComm", "Prompt to input device pin");
			showDialog(DEVICE_PIN_REQUIRED);
		}else if (statusCode==9){
				if(!Constants.release) Log.d("OneComm", "Wrong devicepin, prompt to login again");
			// Clearing the PIN makes the next login omit it until a new one is entered.
			dataStorage.setDevicePin(null);
			showDialog(DEVICE_PIN_INVALID);
		} else {
			// Goes through the same checks as the must-change branch above; any other code just
			// ends with progress dismissed.
			if (loginInfo.getResultCode().equals("0001")) {
				// must change password
				SharedPreferences sp = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
				String savedAccountStatus = sp.getString("status", "active");

				loginSuccessWithMustChangePwd = true;
				dataStorage.setIsAccountMustChangePassword("TRUE");
				if (savedAccountStatus
						.equalsIgnoreCase("terminated")) {
					showDialog(ACCOUNT_TERMINATED);
				} else {
					if (savedAccountStatus
							.equalsIgnoreCase("tos")) {
						showDialog(ACCOUNT_TOS);
					} else {
						if (savedAccountStatus
								.equalsIgnoreCase("suspended")
								|| savedAccountStatus
								.equalsIgnoreCase("suspended-tos")) {
							showDialog(ACCOUNT_SUSPEND);
						} else {
							// goto change pwd
							goToChangePwdActivity();
						}
					}
				}
			}
		}

		dismissProgressDlg();
	}
	class checkConnection extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDlg();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			SharedPreferences sp;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				sp = getSharedPreferences(
						"com.obmemex.mobile.onecomm", MODE_PRIVATE);
			} else {
				sp = getSharedPreferences(
						"com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
			}
			// Defaults are empty, so a device that never logged in fails the "NO" test and gets
			// NO_DATA_CONNECTION when offline.
			String isFirstTimeLogin = sp.getString("IS_FIRSTIME_LOGIN", "");
			String savedLoginID = sp.getString("LOGIN_ID", "");
			String savedPassword = sp.getString("PWD", "");

			// Any data connection returns USING_WIFI_LOGIN; AppUtil.hasDataConnection decides what
			// counts as one.
			if (AppUtil.hasDataConnection(AbstractLoginActivity.this)) {
				return USING_WIFI_LOGIN;
			} else {
				if (isFirstTimeLogin.equals("NO")) {
					if (!savedLoginID.equals(idStr)) {
						if (isUsingWifiLandingPage) {
							// Consumed on use, so only one attempt sees the landing-page message.
							isUsingWifiLandingPage = false;
							return LOGIN_WITH_LANDING_PAGE;
						} else {
							return NO_DATA_CONNECTION;
						}
					} else if (savedLoginID.equals(idStr) && !pwdStr.equals(CryptoServices.aesDecryptByMasterKey(savedPassword))) {
						return LOGIN_INCORRECT;
					} else if (savedLoginID.equals(idStr) && pwdStr
							.equals(CryptoServices.aesDecryptByMasterKey(savedPassword))) {
						return OFFLINE_LOGIN_SUCCESS;
					} else {
						return LOGIN_INCORRECT;
					}
				} else {
					return NO_DATA_CONNECTION;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer dialog) {
			super.onPostExecute(dialog);
			// This task's progress dialog is dismissed before metaSwitchLogin opens a new one.
			dismissProgressDlg();

			// Each code is shown as the dialog with the same id, except offline success, which
			// opens loginAlertOfflineMode, and online, which starts metaSwitchLogin.
			if (dialog.equals(FIRST_3G_LOGIN)) {
				showDialog(FIRST_3G_LOGIN);
			} else if (dialog.equals(NON_FIRST_3G_LOGIN)) {
				showDialog(NON_FIRST_3G_LOGIN);
			} else if (dialog.equals(LOGIN_WITH_LANDING_PAGE)) {
				showDialog(LOGIN_WITH_LANDING_PAGE);
			} else if (dialog.equals(NO_DATA_CONNECTION)) {
				showDialog(NO_DATA_CONNECTION);
			} else if (dialog.equals(LOGIN_INCORRECT)) {
				showDialog(LOGIN_INCORRECT);
			} else if(dialog.equals(OFFLINE_LOGIN_SUCCESS)) {
				loginAlertOfflineMode();
			} else if (dialog.equals(USING_WIFI_LOGIN)) {
				metaSwitchLogin();
			}
		}
	}

	/**
	 * Runs the whole login synchronously on a worker thread and returns one code to onPostExecute:
	 * login request, profile fetch, storage and cleanup happen in doInBackground, and only dialogs
	 * and navigation happen on the main thread. Unlike the callback path it waits for the line
	 * type, and a new-account login fails when none is returned.
	 */
	class LoginAsyncTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask orders these two calls,
		 * so the read sees the write.
		 */
		LoginInfo loginInfo = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDlg();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			if (!Constants.release) {
				Logger.d("Logging in with account = " + idStr + "\n" +
						"Use v1.5 api w/ devicePIN Login" + "\n" +
						"idStr: " + idStr + " tempCheckingLoginId: " + tempCheckingLoginId);
			}

			String model = AppUtil.getModel();
			String deviceOS = AppUtil.getDeviceOS();
			String devId = "";
			devId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? AppUtil.getUUID(AbstractLoginActivity.this) : AppUtil.getIMEI(AbstractLoginActivity.this);
			String appVer = AppUtil.getAppVersion(AbstractLoginActivity.this);

			// Same PIN selection as metaSwitchLogin, except that the last branch sends the stored
			// PIN even when it is null.
			if (tempCheckingLoginId != null
					&& !idStr.equalsIgnoreCase(tempCheckingLoginId)) {
				if(!Constants.release) Log.d("OneComm", "previous account login failed, Using different account to login, devicePIN set to null");
				dataStorage.setDevicePin(null);
				loginInfo = PlatformAPI.manualLoginSmartLine(AbstractLoginActivity.this, idStr, pwdStr, null, model, deviceOS,
						devId, appVer);
			} else if (!idStr.equals(dataStorage
					.getLoginID()) && !newDevicePin) {
				if(!Constants.release) Log.d("OneComm", "Using different account to login, devicePIN set to null");
				loginInfo = PlatformAPI.manualLoginSmartLine(AbstractLoginActivity.this, idStr, pwdStr , null, model, deviceOS
						, devId, appVer);

			} else {

				if (!Constants.release) Log.d("OneComm", "DevicePIN set: " + (dataStorage.getDevicePin() != null));

				if (dataStorage.getDevicePin() != null
						&& dataStorage.getDevicePin().equals("")) {
					loginInfo = PlatformAPI.manualLoginSmartLine(AbstractLoginActivity.this, idStr, pwdStr , null, model, deviceOS
							, devId, appVer);
				} else {
					loginInfo = PlatformAPI.manualLoginSmartLine(AbstractLoginActivity.this, idStr, pwdStr , dataStorage.getDevicePin(), model,
							deviceOS, devId, appVer);
				}
			}

			// Codes map to results the same way as in loginInfoResultHandling; 0007 and 0008 must
			// be tested before the startsWith("0") success branch.
			if (loginInfo.isConnectServerFailedFlag()) {
				if (!Constants.release)
					Log.e("iFMC", "Connect to server failed");
				return LOGIN_FAIL_SERVER;
			} else {
				if (!Constants.release) Log.d("OneComm", "Login result is "+ loginInfo.getResultCode() + " " +loginInfo.getMessage());
				if (loginInfo.getResultCode() != null
						&& loginInfo.getResultCode().equals("0007")) {
					if (!Constants.release) Log.d("OneComm", "Login result Terminated with result "+loginInfo.getResultCode());
					return ACCOUNT_TERMINATED;
				} else if (loginInfo.getResultCode() != null
						&& loginInfo.getResultCode().equals("0008")) {
					if (!Constants.release) Log.d("OneComm", "Login result 0008 "+loginInfo.getMessage() + " with Email " + loginInfo.getEmail());
					emailStr = loginInfo.getEmail();
					dataStorage.setEmailDevicePin(emailStr);
					return DEVICE_PIN_REQUIRED;
				} else if(loginInfo.getResultCode() != null
						&& loginInfo.getResultCode().equals("1016")){
					if (!Constants.release)Log.d("OneComm", "Login result 1016 "+loginInfo.getMessage());
					if (loginInfo.getMessage().contains("devicePIN")) {
						return DEVICE_PIN_INVALID;
					}else {
						return LOGIN_INCORRECT;
					}
				} else if(loginInfo.getResultCode() != null
						&& loginInfo.getResultCode().equals("1008")) {
					if (!Constants.release) Log.d("OneComm", "Login result 1008 "+loginInfo.getMessage());
					if(loginInfo.getMessage().contains("No Such Object")) {
						return DEVICE_PIN_INVALID;
					} else if (loginInfo.getMessage().contains("Matched DN")) {
						return LOGIN_PASSWORD_INCORRECT;
					} else {
						return LOGIN_INCORRECT;
					}
				} else if(loginInfo.getResultCode() != null
						&& loginInfo.getResultCode().equals("1015")){
					if (!Constants.release) Log.d("OneComm", "Login result 1015 "+loginInfo.getMessage());
					if(!loginInfo.getMessage().contains("role")){
						return LOGIN_INCORRECT;
					} else {
						return LOGIN_ROLE_INCORRECT;
					}
				} else if (loginInfo.getResultCode() != null && loginInfo
						.getResultCode().startsWith("0")) {

					if (!Constants.release) Log.d("OneComm", "Login result is start with 0 and result is " + loginInfo.getResultCode());
					if (!Constants.release) Log.d("OneComm", "Login PID is " + loginInfo.getPid());
					if (!Constants.release) Log.d("OneComm", "Login UID is " + loginInfo.getUid());
					 SmartLineService.updateLastLoginTime(AbstractLoginActivity.this);

					// User Profile
					com.obmemex.mobile.hktsmartline.model.UserProfile userProfile = PlatformAPI
							.manualRetrieveUserProfileSmartLineWithRetrvProfile5(
									AbstractLoginActivity.this, loginInfo.getPid(),
									loginInfo.getUid(), pwdStr, dataStorage.getDevicePin());


					PlatformAPI.FirebaseAnalyticsLog(AbstractLoginActivity.this,"LoginAPI");
					if (!Constants.release) Log.d("OneComm", "UserProfile Result Code = "+ userProfile.getResultCode() + " - " + userProfile.getMessage());
					if (userProfile.getResultCode() != null && userProfile.getResultCode().equals("0")) {
						if(!Constants.release) Log.d("OneComm", "Enter w/ userProfile result code = 0");
						if(!Constants.release) Log.d("OneComm","manualRetrieveUserProfileSmartLineWithRetrvProfile5 - saving  BwPassword");
						DataManipulate dataManipulateObj = new DataManipulate(AbstractLoginActivity.this);
						dataManipulateObj.setBwPassword(userProfile.getBwPassword());

						SharedPreferences sp = AbstractLoginActivity.this.getSharedPreferences(
								"com.obmemex.mobile.onecomm", MODE_PRIVATE);
						String storedLoginID = sp.getString("LOGIN_ID", "");
						String isFirstTimeLogin = sp.getString("IS_FIRSTIME_LOGIN", "YES");
						String storedUID = sp.getString("UID", "");

						Editor spEditor = sp.edit();

						// The profile above is fetched synchronously, and here the stored UID is
						// compared with the login's UID, whereas the callback path compares it
						// with the profile's service ID.
						if (idStr.equals(storedLoginID) && storedUID.equalsIgnoreCase(loginInfo.getUid()) && isFirstTimeLogin.equals("NO")) {
							if(!Constants.release) Log.d("OneComm","Refresh LineType");
							// Blocking call whose result is awaited here, unlike the separate
							// thread used in the callback path.
							String linetype = SetupActivity.getLineType(true, dataStorage, loginInfo.getPid(),
									loginInfo.getUid(), pwdStr, userProfile.getBwUsername(), dataStorage.getDevicePin());
							if(linetype != null){
								if(!Constants.release) Log.d("OneComm","Line Feature has been updated - "+linetype);
								// Obtain linetype successfully,
								dataStorage.setLineFeature(linetype);
							} else {
								if(!Constants.release) Log.d("OneComm","Line Feature is fail to obtain, even do not have a previous one");
							}

							SettingActivity.logoutWhenBtnAIsOn = false;
							spEditor.putString("LOGIN_ID", idStr);
							spEditor.putString("PID", loginInfo.getPid());
							spEditor.putString("UID", loginInfo.getUid());
							spEditor.putString("PWD", CryptoServices.aesEncryptedByMasterKey(pwdStr));
							if (loginInfo.getResultCode().equals("0001")) {
								spEditor.putString("IS_LOGIN", "NO");
							} else {
								spEditor.putString("IS_LOGIN", "YES");
							}
							spEditor.putString("IS_FIRSTIME_LOGIN", "NO");
							spEditor.putString("validEchoServerHost", "NA");

							// Web Service urls
							spEditor.putString("sbcIpLbc", userProfile.getSbcIpLbc());
							spEditor.putString("sbcIpG711",
									userProfile.getSbcIpG711());
							spEditor.putString("sbcIpOpus",userProfile.getSbcIpOpus());
							spEditor.putString("smsComdDest",
									userProfile.getSmsComdDest());
							spEditor.putString("appVerAndroid",
									userProfile.getAppVerAndroid());
							spEditor.putString("slAppVerAndroid",
									userProfile.getSLAppVerAndroid());
							spEditor.putString("tunalServerIP1",
									userProfile.getTunalServerIP1());
							spEditor.putString("tunalServerIP2",
									userProfile.getTunalServerIP2());
							spEditor.putString("iddPrefix",
									userProfile.getIddPrefix());
							spEditor.putString("blockingPrefix",
									userProfile.getBlockingPrefix());
							spEditor.putString("smsGatewayDest",
									userProfile.getSmsGatewayDest());

							spEditor.putString("echoServerHostTest",userProfile.getSbcIpG711Tcp());
							spEditor.putString("echoServerHost",userProfile.getEchoServer());

							spEditor.putString("bwUsername", userProfile.getBwUsername());
							spEditor.putString("bwPassword", userProfile.getBwPassword());
							if(!Constants.release)Log.d("OneComm", "Constants.getSipNumber from AbstractLoginActivity LoginAsyncTask");

							spEditor.putString("sipNumber", userProfile.getSipNumber());
							if (!Constants.release) Log.d("OneComm", "Constants.getSipAuthUser from AbstractLoginActivity LoginAsyncTask");

							spEditor.putString("sipAuthUser", userProfile.getSipAuthUser());
							spEditor.putString("fixedNumber", userProfile.getFixedNumber());
							spEditor.putString("activePhone", userProfile.getActivePhone());
							spEditor.putString("idd0060", userProfile.getIdd0060());
							spEditor.putString("cnd0060", userProfile.getCnd0060());
							spEditor.putString("companyDN",userProfile.getCompanyDN());

							spEditor.putString("companyLogoUrl", userProfile.getCompanyLogoUrl());
							spEditor.putString("allowBypass", userProfile.getAllowBypass());
							spEditor.putString("mustChange", userProfile.getMustChange());
							spEditor.putString("status", userProfile.getStatus());
							spEditor.putString("iddstatus", userProfile.getIddStatus());
							spEditor.putString("netServerAddr", userProfile.getNetServerAddr());

							spEditor.putString("netEmail", userProfile.getNetEmail());
							spEditor.putString("netEmailPwd", userProfile.getNetEmailPwd());

							// SBC info
							spEditor.putString("sbcDomain", userProfile.getSbcDomain());
							spEditor.putString("sipPort", userProfile.getSipPort());

							// features
							spEditor.putString("featureGroup", userProfile.getFeatureGroup());
							spEditor.putString("conference", userProfile.getConference());
							spEditor.putString("inboundOutbound", userProfile.getInboundOutbound());
							spEditor.putString("softphone", userProfile.getSoftphone());
							spEditor.putString("recording", userProfile.getRecording());
							spEditor.putString("voicemail", userProfile.getVoicemail());
							spEditor.putString("haveVM", userProfile.getHaveVM());

							spEditor.putString("clickToCall", "TRUE");

							// 3G things
							spEditor.putString("intlProfile", userProfile.getIntlProfile());
							spEditor.putString("localProfile", userProfile.getLocalProfile());
							spEditor.putString("allow3G", "TRUE");
							spEditor.putString("allow3GVoip", userProfile.getAllow3GVoip());
							spEditor.putString("allowSmsCallBack", userProfile.getAllowSMSCallBack());

							// eFax things
							spEditor.putString("efaxNum", userProfile.getEfaxNum());
							spEditor.putString("efaxToEmail", userProfile.getEfaxToEmail());
							spEditor.putString("efaxClass", userProfile.getEfaxClass());

							// Contact lists
							spEditor.putString("personalContactList", userProfile.getPersonalContactList());
							spEditor.putString("companyContactListUid", userProfile.getCompanyContactListUid());
							spEditor.putString("iddWhiteList", userProfile.getIDDWhiteList());

							// SIP Authentication
							spEditor.putString("sipPwd", userProfile.getSipPwd());
							spEditor.putString("name", userProfile.getName());

							// efax
							spEditor.putString("efaxEmail", userProfile.getEfaxEmail());
							spEditor.putString("efaxEmailPw", userProfile.getEfaxEmailPw());
							spEditor.putString("efaxServerAddress", userProfile.getEfaxServerAddress());

							// efax by metaswitch api rel
							spEditor.putString("efaxStatus", userProfile.getEfaxStatus());
							spEditor.putString("efaxNumber", userProfile.getEfaxNumber());
							spEditor.putString("efaxPlan", userProfile.getEfaxPlan());
							spEditor.putString("efaxFwEmailLimit", userProfile.getEfaxFwEmailLimit());
							spEditor.putString("efaxDcDestLimit", userProfile.getEfaxDcDestLimit());
							spEditor.putString("efaxSendOpt", userProfile.getEfaxSendOpt());
							spEditor.putString("efaxFaxMachineOpt", userProfile.getEfaxFaxMachineOpt());
							spEditor.putString("efaxBwlistOpt", userProfile.getEfaxBwlistOpt());
							spEditor.putString("efaxAutoForwardOpt", userProfile.getEfaxAutoForwardOpt());

							// vm by metaswitch api rel
							spEditor.putString("vmStatus", userProfile.getVmStatus());
							spEditor.putString("vmIntegrationBox", userProfile.getVmIntegrationBox());

							// M2M CallThrough, iFMC
							spEditor.putString("allowSIMRing", userProfile.getAllowSIMRing());
							spEditor.putString("allowCallThrough", userProfile.getAllowCallThrough());
							spEditor.putString("allowPresenceMgt", userProfile.getAllowPresenceMgt());
							spEditor.putString("allowFeatureMgt", userProfile.getAllowFeatureMgt());
							spEditor.putString("alternativeNumber", userProfile.getAlternativeNumber());
							spEditor.putString("accountRole", loginInfo.getRole());
							spEditor.putString("idapEnableCallForward1", userProfile.getIdapStatus());

							spEditor.putString("userFName",userProfile.getUserFName());
							spEditor.putString("userLName",userProfile.getUserLName());
							spEditor.putString("bizCategory",userProfile.getBizCategory());
							spEditor.putString("bwAnywhere",userProfile.getBwAnywhere());
							spEditor.putString("doctorDisaMode",userProfile.getDoctorDisaMode());
							spEditor.putString("doctorPabxMode",userProfile.getDoctorPabxMode());
							spEditor.putString("doctorPabxPrimeNum",userProfile.getDoctorPabxPrimeNum());
							spEditor.putString("doctorPhoneBookUrl",userProfile.getDoctorPhoneBookUrl());


							spEditor.putString("ForceDefineMobileNumber", userProfile.getForceDefineMobileNumber());
							spEditor.putString("PredefinedMobileNumber", userProfile.getPredefinedMobileNumber());
							spEditor.putString("platform", userProfile.getPlatform());
							spEditor.putString("msusername", userProfile.getMsUserName());
							spEditor.putString("msuserpw", userProfile.getMsUserPwd());

							spEditor.putString("IS_DOCTOR_OFFLINE_LOGIN","");
							spEditor.putString("doctorcallmode",userProfile.getDoctorPabxMode());

							spEditor.commit();

							// Already on a worker thread, so the blocking Firebase call runs
							// inline.
							try {
								FirebaseInstanceId.getInstance().deleteInstanceId();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if(!Constants.release)	Log.d("OneComm", "Old Login");
							// The logo check may open a network connection, which is allowed here
							// because doInBackground runs off the main thread.
							if(Constants.useWhiteLabel) {
							loadCompanyLogo();
							}


							SetEchoServerHost.setEchoServerHost(AbstractLoginActivity.this);
							setupHomeTabPage(dataStorage);
							generatePresMgntNotification();
							DataManipulate dataManipulateObject = new DataManipulate(AbstractLoginActivity.this);
							if (dataManipulateObject.getBroadworkAnywhere().equals("FALSE")) {
								new ChangeToBwAnywhere(AbstractLoginActivity.this, progressDlg).changeToBWAnywhere(AbstractLoginActivity.this);
							}
							return LOGIN_SUCCESS;

						} else {
							// Emptied before the refresh, so a failed lookup leaves no value of
							// the previous account behind.
							dataStorage.setLineFeature("");
							if(!Constants.release) Log.d("OneComm","Refresh LineType");
							String linetype = SetupActivity.getLineType(true, dataStorage, loginInfo.getPid(),
									loginInfo.getUid(), pwdStr, userProfile.getBwUsername() , dataStorage.getDevicePin());

							if(linetype != null){
								if(!Constants.release) Log.d("OneComm","Line Feature has been updated - "+linetype);
								dataStorage.setLineFeature(linetype);
							} else {
								if(!Constants.release) Log.d("OneComm","Line Feature is fail to obtain, even do not have a previous one");
								// Returns before any of the previous account's data is wiped or
								// the new profile stored, so a failed line type leaves local data
								// as it was apart from the emptied line feature.
								return LOGIN_LINE_TYPE_FAIL;
							}
							if (!Constants.release)Log.d("OneComm", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = t 4");
							NetworkManager.CHANGE_TO_CONNECTING = false;
							SettingActivity.logoutWhenBtnAIsOn = false;
							dataStorage.setIncomingInternetCallStatus("NO");

							// Delete previous user's image
							checkAndDeleteCompanyLogo();
							// Delete previous user's contact list
							PhoneNoDbHelper.deleteAll(AbstractLoginActivity.this);
							FavoritesDBAdapter.deleteAllData(AbstractLoginActivity.this);

							// Reset the Call History before login
							CallHistoryUtil callHistoryDb = new CallHistoryUtil(
									AbstractLoginActivity.this);

							// delete call history
							callHistoryDb.open().deleteAllCallHistory();
							callHistoryDb.close();
							deleteFile("XsiCallLogsTemp.xml");
							deleteFile("XsiCallLogsUpdated.xml");
							IDDCallLogsActivity.currentDisplayCallLogs = "XSI_CALL_LOGS_PLACED";

							// delete VM
							deleteFile("VoicemailTemp.xml");
							deleteFile("VoicemailUpdated.xml");

							deleteFile("EfaxInUpdated.xml");
							deleteFile("EfaxInTemp.xml");

							deleteFile("EfaxOutUpdated.xml");
							deleteFile("EfaxOutTemp.xml");

							deleteFile("EfaxFailUpdated.xml");
							deleteFile("EfaxFailTemp.xml");

							deleteFile("EfaxTrashUpdated.xml");
							deleteFile("EfaxTrashTemp.xml");
							deleteVoicemailEfaxFiles();

							Editor editor = sp_vm.edit();
							editor.clear();
							editor.commit();

							Editor editor_efax = sp_efax.edit();
							editor_efax.clear();
							editor_efax.commit();

							Editor editor_efax_trash = sp_efax_trash.edit();
							editor_efax_trash.clear();
							editor_efax_trash.commit();

							spEditor.remove("callMethodSelected");
							spEditor.remove("open_biz_traveler_app");
							spEditor.putString("LOGIN_ID", idStr);
							spEditor.putString("PID", loginInfo.getPid());
							spEditor.putString("UID", loginInfo.getUid());
							spEditor.putString("PWD", CryptoServices.aesEncryptedByMasterKey(pwdStr));
							if (loginInfo.getResultCode().equals("0001")) {
								spEditor.putString("IS_LOGIN", "NO");
							} else {
								spEditor.putString("IS_LOGIN", "YES");
							}
							spEditor.putString("IS_FIRSTIME_LOGIN", "NO");

							spEditor.putString("allow3GClient", "NO");
							spEditor.putString("privateCall", "NO");
							spEditor.putString("forceTunnelIn3G", "NO");
							spEditor.putString("validEchoServerHost", "NA");

							// Web Service urls
							spEditor.putString("sbcIpLbc",userProfile.getSbcIpLbc());
							spEditor.putString("sbcIpG711", userProfile.getSbcIpG711());
							spEditor.putString("sbcIpOpus", userProfile.getSbcIpOpus());
							spEditor.putString("smsComdDest", userProfile.getSmsComdDest());
							spEditor.putString("appVerAndroid", userProfile.getAppVerAndroid());
							spEditor.putString("slAppVerAndroid", userProfile.getSLAppVerAndroid());
							spEditor.putString("tunalServerIP1", userProfile.getTunalServerIP1());
							spEditor.putString("tunalServerIP2", userProfile.getTunalServerIP2());
							spEditor.putString("iddPrefix", userProfile.getIddPrefix());
							spEditor.putString("blockingPrefix", userProfile.getBlockingPrefix());
							spEditor.putString("smsGatewayDest", userProfile.getSmsGatewayDest());

							spEditor.putString("echoServerHostTest",userProfile.getSbcIpG711Tcp());
							spEditor.putString("echoServerHost",userProfile.getEchoServer());

							spEditor.putString("bwUsername", userProfile.getBwUsername());
							spEditor.putString("bwPassword", userProfile.getBwPassword());
							if (!Constants.release)Log.d("OneComm", "Constants.getSipNumber from AbstractLoginActivity LoginAsyncTask");

							spEditor.putString("sipNumber", userProfile.getSipNumber());
							if (!Constants.release)Log.d("OneComm", "Constants.getSipAuthUser from AbstractLoginActivity LoginAsyncTask");

							spEditor.putString("sipAuthUser", userProfile.getSipAuthUser());
							spEditor.putString("fixedNumber", userProfile.getFixedNumber());
							spEditor.putString("activePhone", userProfile.getActivePhone());
							spEditor.putString("idd0060", userProfile.getIdd0060());
							spEditor.putString("cnd0060", userProfile.getCnd0060());
							spEditor.putString("companyDN", userProfile.getCompanyDN());

							spEditor.putString("companyLogoUrl", userProfile.getCompanyLogoUrl());
							spEditor.putString("allowBypass", userProfile.getAllowBypass());
							spEditor.putString("mustChange", userProfile.getMustChange());
							spEditor.putString("status", userProfile.getStatus());
							spEditor.putString("iddstatus", userProfile.getIddStatus());
							spEditor.putString("netServerAddr", userProfile.getNetServerAddr());

							spEditor.putString("netEmail", userProfile.getNetEmail());
							spEditor.putString("netEmailPwd", userProfile.getNetEmailPwd());

							// SBC info
							spEditor.putString("sbcDomain", userProfile.getSbcDomain());
							spEditor.putString("sipPort", userProfile.getSipPort());

							// features
							spEditor.putString("featureGroup", userProfile.getFeatureGroup());
							spEditor.putString("conference", userProfile.getConference());
							spEditor.putString("inboundOutbound", userProfile.getInboundOutbound());
							spEditor.putString("softphone", userProfile.getSoftphone());
							spEditor.putString("recording", userProfile.getRecording());
							spEditor.putString("voicemail", userProfile.getVoicemail());
							spEditor.putString("haveVM", userProfile.getHaveVM());

							spEditor.putString("clickToCall", "TRUE");

							// 3G things
							spEditor.putString("intlProfile", userProfile.getIntlProfile());
							spEditor.putString("localProfile", userProfile.getLocalProfile());
							spEditor.putString("allow3G", "TRUE");
							spEditor.putString("allow3GVoip", userProfile.getAllow3GVoip());
							spEditor.putString("allowSmsCallBack", userProfile.getAllowSMSCallBack());

							// eFax things
							spEditor.putString("efaxNum", userProfile.getEfaxNum());
							spEditor.putString("efaxToEmail", userProfile.getEfaxToEmail());
							spEditor.putString("efaxClass", userProfile.getEfaxClass());

							// Contact lists
							spEditor.putString("personalContactList", userProfile.getPersonalContactList());
							spEditor.putString("companyContactListUid",userProfile.getCompanyContactListUid());
							spEditor.putString("iddWhiteList", userProfile.getIDDWhiteList());

							// SIP Authentication
							spEditor.putString("sipPwd", userProfile.getSipPwd());
							spEditor.putString("name", userProfile.getName());

							// anytime anywhere things
							spEditor.putString("lastActiveNumber","");
							spEditor.putString("selectedAPNum", null);

							// efax
							spEditor.putString("efaxEmail",userProfile.getEfaxEmail());
							spEditor.putString("efaxEmailPw",userProfile.getEfaxEmailPw());
							spEditor.putString("efaxServerAddress", userProfile.getEfaxServerAddress());

							spEditor.putString("featmgntcfcfa", "NA");
							spEditor.putString("featmgntcfcfb", "NA");
							spEditor.putString("featmgntcfcfnr", "NA");

							// iFMC
							spEditor.putString("haveVMNoti", "FALSE");
							spEditor.putString("haveFaxNoti", "FALSE");
							spEditor.putString("lastUseSimRingNumber", "");
							spEditor.putString("lastUseMeetingNumber", "");
							spEditor.putString("meetingStatus", "FALSE");
							spEditor.putString("lastSelectedMeetingSetting","VM");

							spEditor.putString("vipCallWhitelist","");
							spEditor.putString("selectedPresMgntMode","MODE_NONE");

							spEditor.putString("lastOutgoingNumber","");
							spEditor.putString("callThroughMobileNumber","");

							// efax by metaswitch api rel
							spEditor.putString("efaxStatus", userProfile.getEfaxStatus());
							spEditor.putString("efaxNumber", userProfile.getEfaxNumber());
							spEditor.putString("efaxPlan", userProfile.getEfaxPlan());
							spEditor.putString("efaxFwEmailLimit", userProfile.getEfaxFwEmailLimit());
							spEditor.putString("efaxDcDestLimit", userProfile.getEfaxDcDestLimit());
							spEditor.putString("efaxSendOpt", userProfile.getEfaxSendOpt());
							spEditor.putString("efaxFaxMachineOpt", userProfile.getEfaxFaxMachineOpt());
							spEditor.putString("efaxBwlistOpt", userProfile.getEfaxBwlistOpt());
							spEditor.putString("efaxAutoForwardOpt", userProfile.getEfaxAutoForwardOpt());

							// vm by metaswitch api rel
							spEditor.putString("vmStatus", userProfile.getVmStatus());
							spEditor.putString("vmIntegrationBox", userProfile.getVmIntegrationBox());

							// M2M CallThrough, iFMC
							spEditor.putString("allowSIMRing", userProfile.getAllowSIMRing());
							spEditor.putString("allowCallThrough", userProfile.getAllowCallThrough());
							spEditor.putString("allowPresenceMgt", userProfile.getAllowPresenceMgt());
							spEditor.putString("allowFeatureMgt", userProfile.getAllowFeatureMgt());
							spEditor.putString("alternativeNumber", userProfile.getAlternativeNumber());
							spEditor.putString("accountRole", loginInfo.getRole());

							spEditor.putString("answerConfirmationRequired1","FALSE");

							spEditor.putString("efaxLastUseForwardEmail","");
							spEditor.putString("efaxSendSelectedFilePath","");
							spEditor.putString("setupMobileForwardAgree","TRUE");
							spEditor.putString("lastUpdateLineFeature","");

							spEditor.putString("idapEnableCallForward1", userProfile.getIdapStatus());
							spEditor.putString("setupNeedSetPortalPassword", "TRUE");
							spEditor.putString("onecommCallFwdCfaActive", "FALSE");
							spEditor.putString("onecommCallFwdCfbActive", "FALSE");
							spEditor.putString("onecommCallFwdCfnaActive", "FALSE");
							spEditor.putString("onecommCallFwdCfaNumber", "");
							spEditor.putString("onecommCallFwdCfbNumber", "");
							spEditor.putString("onecommCallFwdCfnaNumber", "");
							spEditor.putString("onecommMobileFwdStatus", "");

							spEditor.putString("commonName","");
							spEditor.putString("surname","");
							spEditor.putString("mail", "");
							spEditor.putString("manager","");
							spEditor.putString("userid","");
							spEditor.putString("allowToAcceptIncomingCallWithPhoneNumberNotAvailable","");
							spEditor.putString("allowToAcceptLongDistanceCall","");
							spEditor.putString("allowToAddBlackWhite","");
							spEditor.putString("allowToBeCentralized","");
							spEditor.putString("allowToSendFax","");
							spEditor.putString("allowToSetAutoDelete","");
							spEditor.putString("allowToSetAutoForward","");
							spEditor.putString("autoDelete","");
							spEditor.putString("autoForwardEmailList","");
							spEditor.putString("lastAutoForwardEmailList","");
							spEditor.putString("companyDn","");
							spEditor.putString("faxNumber","");
							spEditor.putString("faxPlan","");
							spEditor.putString("featureCodes","");
							spEditor.putString("hardCopyRequire","");
							spEditor.putString("havePhysicalFaxMachine","");
							spEditor.putString("numOfDecentralizedDestinationLimit","");
							spEditor.putString("numOfForwardingEmailLimit","");
							spEditor.putString("preferredLanguage","");
							spEditor.putString("emailboxCommonName","");
							spEditor.putString("emailboxSurname","");
							spEditor.putString("emailboxMail","");
							spEditor.putString("emailboxManager","");
							spEditor.putString("emailboxUserid","");
							spEditor.putString("emailboxPassword","");
							spEditor.putString("emailboxServer","");
							spEditor.putString("emailboxServiceDn","");

							spEditor.putString("autoForwardHKTCloudIDUsing","");
							spEditor.putString("lastAutoForwardHKTCloudID","");

							spEditor.putString("userFName",userProfile.getUserFName());
							spEditor.putString("userLName",userProfile.getUserLName());
							spEditor.putString("bizCategory",userProfile.getBizCategory());
							spEditor.putString("bwAnywhere",userProfile.getBwAnywhere());
							spEditor.putString("doctorDisaMode",userProfile.getDoctorDisaMode());
							spEditor.putString("doctorPabxMode",userProfile.getDoctorPabxMode());
							spEditor.putString("doctorPabxPrimeNum",userProfile.getDoctorPabxPrimeNum());
							spEditor.putString("doctorPhoneBookUrl",userProfile.getDoctorPhoneBookUrl());
							spEditor.putString("doctorcallmode","");
							spEditor.putString("phonebookLastUpdatedDate","");
							spEditor.putString("phonebookModifiedDate","");

							spEditor.putString("selectedWifiBssid","");
							spEditor.putString("selectedWifiSsid","");
							spEditor.putString("allow3GDownloadFaxmail","TRUE");
							spEditor.putString("allow3GDownloadVoicemail","TRUE");
							spEditor.putString("isUnlimitedPlan","FALSE");
							spEditor.putString("officeCallIndicator","PUSH_NOTIFICATION");

							spEditor.putInt("contactWindowParamsX", 0);
							spEditor.putInt("contactWindowParamsX", 0);
							spEditor.putString("registeredFujitsu","FALSE");
							spEditor.putString("registeredNewCall","FALSE");
							spEditor.putString("IS_DOCTOR_OFFLINE_LOGIN","");
							spEditor.putString("simIMSI","");
							spEditor.putString("lastRegisterTime", null);
							spEditor.putString("ForceDefineMobileNumber", userProfile.getForceDefineMobileNumber());
							spEditor.putString("PredefinedMobileNumber", userProfile.getPredefinedMobileNumber());
							spEditor.commit();

							isFirstSetup = true;
							try {
								FirebaseInstanceId.getInstance().deleteInstanceId();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (!Constants.release) Log.d("OneComm", "New Login");

							if (!Constants.release)
								Log.d("OneComm", "userProfile.getFeatureGroup(): " + userProfile.getFeatureGroup());
							// Group "1" is set on the server and locally whenever the profile
							// reports any group.
							if (userProfile.getFeatureGroup() != null) {
								CallMgntPresenceMgntActivity.callAPISetFeatureGroup("1", dataStorage);
								dataStorage.setFeatureGroup("1");
							}
							if(Constants.useWhiteLabel) {
							loadCompanyLogo();
							}
							SetEchoServerHost.setEchoServerHost(AbstractLoginActivity.this);
							setupHomeTabPage(dataStorage);

							DataManipulate dataManipulateObject = new DataManipulate(AbstractLoginActivity.this);
							if (dataManipulateObject.getBroadworkAnywhere().equals("FALSE")) {
								new ChangeToBwAnywhere(AbstractLoginActivity.this, progressDlg).changeToBWAnywhere(AbstractLoginActivity.this);
							}
							return LOGIN_SUCCESS;
						}
					} else {
						return LOGIN_INCORRECT;
					}
				} else {
					return LOGIN_INCORRECT;
				}
			}

		}

		@Override
		protected void onPostExecute(Integer dialog) {
			super.onPostExecute(dialog);

			// Progress from onPreExecute is dismissed first; the terminated case returns early, so
			// no other branch runs.
			dismissProgressDlg();

			if(dialog.equals(ACCOUNT_TERMINATED)){
				showDialog(ACCOUNT_TERMINATED);
				return;
			}

			if (dialog.equals(DEVICE_PIN_REQUIRED)) {
				if (!Constants.release) Log.d("OneComm", "Prompt to input device pin");
				showDialog(DEVICE_PIN_REQUIRED);
			} else if (dialog.equals(DEVICE_PIN_INVALID)) {
				if(!Constants.release) Log.d("OneComm", "Wrong devicepin, prompt to login again");
				dataStorage.setDevicePin(null);
				showDialog(DEVICE_PIN_INVALID);
			}else if (dialog.equals(LOGIN_SUCCESS)) {

				SharedPreferences sp = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
				String savedAccountStatus = sp.getString("status", "active");
				String savedIDDStatus = sp.getString("iddstatus", "active");
				// Same status routing as loginResultHandling uses for status 4, reading the
				// loginInfo stored by doInBackground.
				if (!loginInfo.getResultCode().equals("0001")) {
					// check account status
					loginSuccessWithMustChangePwd = false;
					if (savedAccountStatus
							.equalsIgnoreCase("terminated")) {
						showDialog(ACCOUNT_TERMINATED);
					} else {
						if (savedAccountStatus
								.equalsIgnoreCase("suspended")
								|| savedAccountStatus
								.equalsIgnoreCase("suspended-tos")
								|| savedAccountStatus
								.equalsIgnoreCase("tos")) {
							showDialog(ACCOUNT_SUSPEND);
						} else {
							goToLogoActivity();
						}
					}
				} else {
					// must change password
					loginSuccessWithMustChangePwd = true;
					dataStorage.setIsAccountMustChangePassword("TRUE");
					if (savedAccountStatus
							.equalsIgnoreCase("terminated")) {
						showDialog(ACCOUNT_TERMINATED);
					} else {
						if (savedAccountStatus
								.equalsIgnoreCase("tos")) {
							showDialog(ACCOUNT_TOS);
						} else {
							if (savedAccountStatus
									.equalsIgnoreCase("suspended")
									|| savedAccountStatus
									.equalsIgnoreCase("suspended-tos")) {
								showDialog(ACCOUNT_SUSPEND);
							} else {
								// goto change pwd
								goToChangePwdActivity();
							}
						}
					}
				}

			} else if (dialog.equals(LOGIN_PASSWORD_INCORRECT)) {
				showDialog(LOGIN_PASSWORD_INCORRECT);
			} else if (dialog.equals(LOGIN_LINE_TYPE_FAIL)) {
				showDialog(LOGIN_LINE_TYPE_FAIL);
			} else if (dialog.equals(LOGIN_INCORRECT)) {
				showDialog(LOGIN_INCORRECT);
			} else if (dialog.equals(LOGIN_ROLE_INCORRECT)) {
				showDialog(LOGIN_ROLE_INCORRECT);
			} else if(dialog.equals(LOGIN_FAIL_SERVER)){
				showDialog(LOGIN_FAIL_SERVER);
			} else if(dialog.equals(CREATE_DIRECTORY_FAILED)) {
				showDialog(CREATE_DIRECTORY_FAILED);
			}
		}

	}

	/**
	 * The condition amounts to "no dialog, or it is not showing"; a finished dialog is replaced
	 * rather than reused, and setCancelable(false) keeps Back from closing it while a request
	 * runs.
	 */
	public void showProgressDlg() {
		if (progressDlg == null
				|| (progressDlg != null && !progressDlg.isShowing())) {
			progressDlg = new ProgressDialog(AbstractLoginActivity.this, R.style.SmartlineProgressDialogStyle);
			progressDlg.setMessage(getString(R.string.common_processing_msg));
			progressDlg.setCancelable(false);
			progressDlg.show();
		}
	}

	/**
	 * Nulling the field lets the next show create a fresh dialog.
	 */
	public void dismissProgressDlg() {
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * Picks the start tab from the stored subscriptions, first match wins: call-through or
	 * softphone gives "keypad"; otherwise voicemail or an active eFax gives "voicemail"; otherwise
	 * any of SIM ring, presence, feature management or the user flag gives "callmgnt"; with none
	 * of them, "more". Example: only eFax "active" yields "voicemail". Flags compare with "TRUE"
	 * exactly, eFax with lowercase "active".
	 */
	public static void setupHomeTabPage(DataManipulate dataStorage) {


		boolean hasSim = false;
		boolean hasCallThru = false;
		boolean hasVm = false;
		boolean hasSoft = false;
		boolean hasPresence = false;
		boolean hasFeatureMgnt = false;
		boolean hasEfax = false;
		boolean isOneCommUser = false;

		if (dataStorage.getAllowSIMRing().equals("TRUE")) {
			hasSim = true;
			if (!Constants.release) Log.d("OneComm", "Subscribed: SIM Ring");
		}

		if (dataStorage.getAllowCallThrough().equals("TRUE")) {
			hasCallThru = true;
			if (!Constants.release) Log.d("OneComm", "Subscribed: Call Thru");
		}

		if (dataStorage.getAllowPresenceMgt().equals("TRUE")) {
			hasPresence = true;
			if(!Constants.release) Log.d("OneComm", "Subscribed: Presence Mgnt");
		}

		if (dataStorage.isFeatureMgtSubscriber().equals("TRUE")) {
			hasFeatureMgnt = true;
			if(!Constants.release) Log.d("OneComm", "Subscribed: Feature Mgnt");
		}

		if (dataStorage.getVoicemail().equals("TRUE")) {
			hasVm = true;
			if(!Constants.release) Log.d("OneComm", "Subscribed: Voicemail");
		}

		if (dataStorage.getEfaxStatus().equals("active")) {
			hasEfax = true;
			if(!Constants.release) Log.d("OneComm", "Subscribed: eFax");
		}

		if (dataStorage.getIsOneCommUser().equals("TRUE")) {
			isOneCommUser = true;
			if(!Constants.release) Log.d("OneComm", "Subscribed: OneComm User");
		}

		if (dataStorage.getSoftphone().equals("TRUE")) {
			hasSoft = true;
			if(!Constants.release) Log.d("OneComm", "Subscribed: Softphone");
		}

		if (!hasCallThru && !hasSoft) {
			if (!hasVm && !hasEfax) {

				// Call-through, softphone, voicemail and eFax are already known to be false here,
				// so only the remaining four flags decide.
				if (!hasCallThru && !hasEfax && !hasVm && !hasSoft && !hasSim
						&&!hasPresence && !hasFeatureMgnt && !isOneCommUser) {
					if(!Constants.release) Log.d("OneComm", "Set More as HomeTabPage");
					dataStorage.setHomeTabPage("more");
					return;
				} else {
					if(!Constants.release) Log.d("OneComm", "Set Call Mgnt as HomeTabPage");
					dataStorage.setHomeTabPage("callmgnt");
					return;
				}

			} else {
				if(!Constants.release) Log.d("OneComm", "Set Messaging as HomeTabPage");
				dataStorage.setHomeTabPage("voicemail");
				return;
			}

		} else {
			if(!Constants.release) Log.d("OneComm", "Set Keypad as HomeTabPage");
			dataStorage.setHomeTabPage("keypad");
			return;
		}
	}

	/**
	 * Built through the managed-dialog API: showDialog calls this once per id and then reuses the
	 * dialog, so the listeners read fields such as idStr and pwdStr at click time. Unknown ids
	 * return null.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

			case ID_OR_PWD_EMPTY:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_no_pwd_empty)
						.setPositiveButton(R.string.common_ok, null).create();
				break;

			case ID_EMPTY:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_userid_empty)
						.setPositiveButton(R.string.common_ok, null).create();
				break;

			case ID_INVALID:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_userid_invalid)
						.setPositiveButton(R.string.common_ok, null).create();
				break;

			case PWD_EMPTY:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_pwd_empty)
						.setPositiveButton(R.string.common_ok, null).create();
				break;

			case LOGIN_INCORRECT:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_login_incorrect)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// OK clears only the password, so the ID can be retried as typed.
								pwdET.setText("");
							}

						}).setNegativeButton(R.string.common_help, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new MoreActivity.OpenPDFAsyncTask(AbstractLoginActivity.this).execute();
							}
						})
						.create();
				break;

			case LOGIN_FAIL_SERVER:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_login_fail_server)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								pwdET.setText("");
							}

						}).setNegativeButton(R.string.common_help, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new MoreActivity.OpenPDFAsyncTask(AbstractLoginActivity.this).execute();
							}
						})
						.create();
				break;

			case LOGIN_ROLE_INCORRECT:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_login_role_incorrect)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								pwdET.setText("");
								// Also drops the fresh-PIN state, so the next attempt goes through
								// the normal PIN checks.
								newDevicePin = false;
							}

						}).setNegativeButton(R.string.common_help, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new MoreActivity.OpenPDFAsyncTask(AbstractLoginActivity.this).execute();
							}
						})
						.create();
				break;

			case LOGIN_PASSWORD_INCORRECT:
				// The password-specific failure has only an OK button, which clears the password.
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.account_auth_fail_pwd)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								pwdET.setText("");
							}

						}).create();
				break;

			case LOGIN_LINE_TYPE_FAIL:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_login_linetype_fail)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								pwdET.setText("");
							}

						}).setNegativeButton(R.string.common_help, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new MoreActivity.OpenPDFAsyncTask(AbstractLoginActivity.this).execute();
							}
						})
						.create();
				break;

			case NO_DATA_CONNECTION:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_no_connection)
						.setPositiveButton(R.string.common_ok, null)
						.setNegativeButton(R.string.common_help, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new MoreActivity.OpenPDFAsyncTask(AbstractLoginActivity.this).execute();
							}
						})
						.create();
				break;

			// Offline with another ID than the saved one: the landing-page message is shown and OK
			// only closes it.
			case LOGIN_WITH_LANDING_PAGE:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_landing_page)
						.setPositiveButton(R.string.common_ok, null)
						.setNegativeButton(R.string.common_help, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new MoreActivity.OpenPDFAsyncTask(AbstractLoginActivity.this).execute();
							}
						})
						.create();
				break;

			case FIRST_3G_LOGIN:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_first_time_3g_login)
						.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Yes goes online; No shows the no-connection dialog.
								metaSwitchLogin();
							}
						}).setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								showDialog(NO_DATA_CONNECTION);
							}
						}).create();
				break;

			case NON_FIRST_3G_LOGIN:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_non_first_time_3g_login)
						.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								metaSwitchLogin();
							}
						}).setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// No tries offline: the typed ID and password must equal the saved
								// ID and the decrypted saved password.
								SharedPreferences sp = getSharedPreferences(
										"com.obmemex.mobile.onecomm",
										Context.MODE_PRIVATE);
								String savedLoginID = sp.getString(
										"LOGIN_ID", "");
								String savedPwd = sp.getString(
										"PWD", "");

								@SuppressWarnings("deprecation")
								String decryptedSavedPwd = CryptoServices
										.aesDecryptByMasterKey(savedPwd);

								if (savedLoginID.equals(idStr)
										&& pwdStr.equals(decryptedSavedPwd)) {
									if(!Constants.release) Log.d("OneComm", "3G Offline login mode");
									loginAlertOfflineMode();
								} else {
									showDialog(LOGIN_INCORRECT);
								}
							}
						}).create();
				break;

			case ACCOUNT_SUSPEND:
				// Account-status dialogs continue through startActivityToNext when OK is pressed.
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.account_suspended)
						.setPositiveButton(R.string.common_ok, startActivityToNext)
						.setCancelable(true)
						.create();
				break;
			case ACCOUNT_IDD_TIDD:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.account_iddstatus_not_active)
						.setCancelable(true)
						.setPositiveButton(R.string.common_ok, startActivityToNext).create();
				break;
			case ACCOUNT_TOS:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.account_tos)
						.setPositiveButton(R.string.common_ok, startActivityToNext)
						.setCancelable(true)
						.create();
				break;

			case ACCOUNT_SUSPEND_TOS:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.account_suspended_tos)
						.setPositiveButton(R.string.common_ok, startActivityToNext)
						.setCancelable(true)
						.create();
				break;

			case ACCOUNT_TERMINATED:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.account_terminated)
						.setPositiveButton(R.string.common_ok, null)
						.setCancelable(true)
						.create();
				break;

			// The later setCancelable(false) overrides the earlier true, so the user must press
			// OK, which opens DevicePinActivity.
			case DEVICE_PIN_REQUIRED:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.device_pin_sent_okay)
						.setCancelable(true)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (!Constants.release) Log.d("OneComm", "passing to devicePIN - idStr: " + idStr);
								if (!Constants.release) Log.d("OneComm", "passing to devicePIN - emailStr: " + emailStr);

								Intent intent = new Intent(
										AbstractLoginActivity.this,
										DevicePinActivity.class);
								intent.putExtra("idStr", idStr);
								intent.putExtra("pwdStr", pwdStr);
								intent.putExtra("emailStr", emailStr);
								// Returns through onActivityResult with request code 1001.
								startActivityForResult(intent, 1001);
							}

						}).setCancelable(false).create();
				break;

			case DEVICE_PIN_INVALID:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.device_pin_wrong)
						.setCancelable(true)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Same launch as for a required PIN; the stored PIN was already
								// cleared before this dialog was shown.
								Intent intent = new Intent(
										AbstractLoginActivity.this,
										DevicePinActivity.class);
								intent.putExtra("idStr", idStr);
								intent.putExtra("pwdStr", pwdStr);
								intent.putExtra("emailStr", emailStr);
								startActivityForResult(intent, 1001);

							}

						}).setCancelable(false).create();
				break;

			case FORGET_PWD_SUCCESS:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.forget_pwd_success)
						.setPositiveButton(R.string.common_ok, null).create();
				break;

			case FORGET_PWD_FAIL:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.forget_pwd_fail)
						.setPositiveButton(R.string.common_ok, null)
						.setCancelable(true)
						.create();
				break;

			case FORGET_PWD_INVALID_EMAIL:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.forget_pwd_invalid_email_prompt)
						.setPositiveButton(R.string.common_ok, null)
						.setCancelable(true)
						.create();
				break;

			case FORGET_PWD_NO_INTERNET:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.forget_pwd_no_internet)
						.setPositiveButton(R.string.common_ok, null)
						.create();
				break;

			case DELETE_PHONEBOOK_FAILED:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.login_error_delete_phonebook_fail)
						.setPositiveButton(R.string.common_ok, null)
						.setCancelable(true)
						.create();
				break;

			case CREATE_DIRECTORY_FAILED:
				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.login_error_create_dir_fail)
						.setPositiveButton(R.string.common_ok, null)
						.setCancelable(true)
						.create();
				break;
			// Re-requests phone state plus both call-log permissions, only when READ_PHONE_STATE
			// is still denied.
			case NO_PERMISSION:
			{

				dialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle)
						.setCancelable(true)
						.setMessage(R.string.login_error_login_no_permission)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								ArrayList<String> permissionRequest = new ArrayList<>();

								if (ContextCompat.checkSelfPermission(AbstractLoginActivity.this,
										Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
									permissionRequest.add(Manifest.permission.READ_PHONE_STATE);
									permissionRequest.add(Manifest.permission.READ_CALL_LOG);
									permissionRequest.add(Manifest.permission.WRITE_CALL_LOG);
								}
								if (permissionRequest.size() != 0) {
									ActivityCompat.requestPermissions(AbstractLoginActivity.this, permissionRequest.toArray(new String[permissionRequest.size()]), 1000);
								}
							}

						})
						.create();
			}


			break;
		}
		return dialog;
	}

	/**
	 * Handles DevicePinActivity results. Result 1 carries a new PIN plus the ID, password and
	 * email: the PIN is stored, the ID becomes tempCheckingLoginId, newDevicePin is set and login
	 * restarts. Result 2 is a cancel that clears the form. Other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1001 && resultCode == 1) {
			String tempDevicePin = data.getStringExtra("devicepin");
			if (!Constants.release) Log.d("OneComm", "Do LoginAsyncTask w/ new device pin");
			newDevicePin = true;
			idStr = data.getStringExtra("idStr");
			// Recorded so that metaSwitchLogin can drop the PIN if a different ID is typed later.
			tempCheckingLoginId = idStr;
			pwdStr = data.getStringExtra("pwdStr");
			emailStr = data.getStringExtra("emailStr");

			dataStorage.setDevicePin(tempDevicePin);

			// Same entry point as the Login button's online path, now with newDevicePin set so the
			// new PIN is sent.
			metaSwitchLogin();

		} else if (requestCode == 1001 && resultCode == 2) {
			// Cancel clears both fields, the email and the fresh-PIN state, then returns focus to
			// the ID field.
			if (!Constants.release) Log.d("OneComm", "User clicked cancel, erase password");
			newDevicePin = false;
			pwdET.setText("");
			idET.setText("");
			emailStr = null;
			idET.requestFocusFromTouch();
		}
	}

	/**
	 * Offline login: the landing-page message is shown, and OK marks the session logged in and
	 * opens LogoActivity; dismissing the dialog without OK leaves the user on the form.
	 */
	private void loginAlertOfflineMode() {
		String alertMessage = getResources().getString(R.string.login_error_landing_page);

		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle).setMessage(alertMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Use old IS_LOGIN status
						SharedPreferences sp = getSharedPreferences(
								"com.obmemex.mobile.onecomm",
								Context.MODE_PRIVATE);
						Editor Editor = sp.edit();
						// The session is marked logged in from the stored credentials alone,
						// without contacting the server.
						Editor.putString("IS_LOGIN", "YES");
						Editor.commit();
						Intent intent = new Intent(
								AbstractLoginActivity.this,
								LogoActivity.class);
						startActivity(intent);
						AbstractLoginActivity.this.finish();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * goToLogoActivity
	 */
	private void goToLogoActivity() {
		// finish() removes the login screen from the back stack, so Back does not return to it.
		Intent goToLogoActivityIntent = new Intent(this,
				LogoActivity.class);
		startActivity(goToLogoActivityIntent);
		finish();
	}


	/**
	 * goToChangePwdActivity
	 */
	private void goToChangePwdActivity() {
		// must change password
		Intent mustChangePwdIntent = new Intent(this,
				ChangePasswordActivity.class);
		// Same start-then-finish as goToLogoActivity, so Back does not return to the login screen.
		startActivity(mustChangePwdIntent);
		finish();
	}

    /**
     * Removes the voicemail and fax folders under the app's files directory; any exception is
     * logged and ignored, so login continues.
     */
    public void deleteVoicemailEfaxFiles(){
        File file = new File(this.getFilesDir().getAbsolutePath() + "/OneComm/Voicemail");
        File efaxFile = new File(this.getFilesDir().getAbsolutePath() + "/OneComm/Faxmail");
        try {
            DeleteRecursive(file);
            DeleteRecursive(efaxFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Depth-first: children are deleted before their directory, since File.delete fails on a
	 * non-empty directory. A path that does not exist is not a directory, and its delete simply
	 * returns false.
	 */
	private static void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				DeleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Generic failure dialog with the server code appended, for example the failure text followed
	 * by "(1099)"; OK clears the password and Help opens the help document.
	 */
	public void showErrorMessageDialog(String errorCode){
		AlertDialog.Builder errorAlertdialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle);
		errorAlertdialog.setMessage(getString(R.string.login_error_login_incorrect) + "(" + errorCode + ")");
		errorAlertdialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pwdET.setText("");}
		});
		errorAlertdialog.setNegativeButton(R.string.common_help, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new MoreActivity.OpenPDFAsyncTask(AbstractLoginActivity.this).execute();
			}
		});
		errorAlertdialog.create().show();
	}

	/**
	 * Only decides whether a download is needed, by raising the NeedDownloadLogo flag; it does not
	 * clear the flag. An empty or "NA" URL deletes the local logo; no stored file name, a changed
	 * URL, a missing file or an out-of-date file each set the flag; an up-to-date file leaves it
	 * unchanged.
	 */
	private void loadCompanyLogo() {
		if(!Constants.release) Log.d("OneComm", "CompanyLogoURL = "+  dataStorage.getCompanyLogoUrl());
		if(dataStorage.getCompanyLogoUrl().equalsIgnoreCase("")
				|| dataStorage.getCompanyLogoUrl().equalsIgnoreCase("NA")) {
			checkAndDeleteCompanyLogo();
		} else {
				if(targetFile.equalsIgnoreCase("")){
					if(!Constants.release) Log.d("OneComm", "Company Logo File Name is empty, no saved Logo");
						dataStorage.setNeedDownloadLogo("TRUE");
				} else {
					if(dataStorage.getSavedCompanyLogoUrl().equalsIgnoreCase(dataStorage.getCompanyLogoUrl())){
					// getFileStreamPath resolves the name inside the app's private files
					// directory.
					File file = getBaseContext().getFileStreamPath(targetFile);
						if(file.exists()) {
							if(!Constants.release) Log.d("OneComm", "Company Logo File Exist, check latest");
							boolean latestLogo = checkSavedLogoLatest(file);
							if (latestLogo){
								if(!Constants.release) Log.d("OneComm", "Downloaded Logo is the latest, no need to download again");
							} else {
								dataStorage.setNeedDownloadLogo("TRUE");
						    }
						} else {
							if(!Constants.release) Log.d("OneComm", "Company Logo File Not exist, need to Download");
							dataStorage.setNeedDownloadLogo("TRUE");
						}
					} else {
						if(!Constants.release) Log.d("OneComm", "Company Logo URL is different, redownlaod");
							dataStorage.setNeedDownloadLogo("TRUE");
					}
				}
		}
	}

	// Compares the saved logo's size and date with the server's headers
	private boolean checkSavedLogoLatest(File savedFile) {
		// Example: a server Content-Length of 2048, a saved file of 2048 bytes and a saved date
		// equal to or after Last-Modified return true; sizes of 2048 and 1990 return false. Any
		// exception, such as a missing header making parseLong fail, returns true, so errors do
		// not trigger a download.
		checkSum();
		if(!Constants.release) Log.d("OneComm", "Checking if the Logo is the latest version");
		boolean isFileUodate = false;
		Iterator it;
		try{
			URL url = new URL(dataStorage.getCompanyLogoUrl());
			URLConnection con = url.openConnection();
			Map headers = con.getHeaderFields();
			it = headers.entrySet().iterator();
			while (it.hasNext()) {
				System.out.println("The Data is :" + it.next());
			}
			String httpContentLength = con.getHeaderField("Content-Length"); // Content Length
			if(!Constants.release) Log.d("OneComm", "HTTP Content Length Str: "+ httpContentLength);
			long httpContentLengthLong = Long.parseLong(httpContentLength);
			if(!Constants.release) Log.d("OneComm", "HTTP Content Length long: "+ httpContentLengthLong);

			long savedFileContentLength = savedFile.length();
			if(!Constants.release) Log.d("OneComm", "Saved Image Content Length long: "+ savedFileContentLength);
			// A zero-length saved file never counts as current, whatever the server reports.
			if(savedFileContentLength != 0 && httpContentLengthLong == savedFileContentLength) {
				String lastModifiedData = con.getHeaderField("Last-Modified"); // Last Modify Date
				if(!Constants.release) Log.d("OneComm", "HTTP Last-Modified Header : "+ lastModifiedData);
				// Uses the deprecated Date(String) parser for the HTTP date.
				Date fileDate = new Date(lastModifiedData);
				if(!Constants.release) Log.d("OneComm", "HTTP Last-Modified Header in HK Time : "+ fileDate);
				String savedUpdateDate = dataStorage.getSavedCompanyLogoDate();
				// The saved date must be a real value; "null", "", "NA" and "0" all count as
				// unknown and lead to a re-download.
				if(!savedUpdateDate.equals(null) && !savedUpdateDate.equalsIgnoreCase("null")
						&& !savedUpdateDate.equalsIgnoreCase("") && !savedUpdateDate.equalsIgnoreCase("NA")
						&& !savedUpdateDate.equalsIgnoreCase("0")){
					Date saveFileDate = new Date(dataStorage.getSavedCompanyLogoDate());
					if(!Constants.release) Log.d("OneComm", "Saved Logo Last Modified = "+ saveFileDate);
					// Equal dates count as current.
					if(saveFileDate.after(fileDate) || saveFileDate.equals(fileDate)){
						isFileUodate = true;
						if(!Constants.release) Log.d("OneComm", "Saved File is Latest");
					} else {
						if(!Constants.release) Log.d("OneComm", "Saved File is Not Update");
					}
				} else {
					if(!Constants.release) Log.d("OneComm", "Saved File data cannot be checked, redownload");
				}
			} else {
				if(!Constants.release) Log.d("OneComm", "Saved File content length not match, need to redownload");
			}
			// Only HTTP connections are disconnected; the base URLConnection has no disconnect
			// method.
			if(con instanceof HttpURLConnection)
				((HttpURLConnection) con).disconnect();
		}catch (Exception e){
			e.printStackTrace();
			isFileUodate = true;
		}
		return isFileUodate;
	}


	//Image Download for API
	private void downloadLogo() {
		String logoName = HttpDownloader.downloadFileAndSaveInternal(dataStorage.getCompanyLogoUrl(), LogoName, this);
		if(logoName != null){
			if(!Constants.release) Log.d("OneComm", "Successfully download and named: " + logoName);
			dataStorage.setCompanyLogoFileName(logoName);
			dataStorage.setSavedCompanyLogoUrl(dataStorage.getCompanyLogoUrl());
		} else {
			if(!Constants.release) Log.d("OneComm", "Failed download");
		}
	}

	/**
	 * Hashes the saved logo with MD5 in 1 KB chunks; the hex string is only logged.
	 */
	private void checkSum(){
		File file = getBaseContext().getFileStreamPath(targetFile);
		try {
			int len;
			MessageDigest md =
					MessageDigest.getInstance("MD5");
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			byte[] buffer = new byte[1024];
			while ((len = bis.read(buffer)) > 0) {
				md.update(buffer, 0, len);
			}
			bis.close();
			byte[] digest = md.digest();
			StringBuffer sbuf = new StringBuffer();
			for (int i = 0; i < digest.length; ++i) {
				sbuf.append(Integer.toHexString((int)digest[i] & 0x00FF));
			}
			String hexVersion = sbuf.toString();
			if(!Constants.release) Log.d("OneComm", "md5 = "+hexVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Deletes the stored logo file. On success the stored file name, saved URL and saved date are
	 * cleared and targetFile is re-read, so the cache matches storage; if the file is missing or
	 * deletion fails, all stored values are left as they were.
	 */
	protected void checkAndDeleteCompanyLogo() {
		// Delete Previous Company Logo;
		if ("".equals(targetFile)) {
			if(!Constants.release) Log.d("OneComm", "Company Logo File Name is empty");
		} else {
			if(!Constants.release) Log.d("OneComm", "File to be deleted is : " + targetFile);
			File file = getBaseContext().getFileStreamPath(targetFile);
			if (file.exists()) {
				File audioFile = new File(file.toString());
				if (audioFile.delete()) {
						if (!Constants.release) Log.d("OneComm", "Company Logo Successfully deleted.");
					dataStorage.setCompanyLogoFileName("");
						targetFile = dataStorage.getCompanyLogoFileName();

					dataStorage.setSavedCompanyLogoUrl("");
					dataStorage.setSavedCompanyLogoDate("");
				} else  {
						if (!Constants.release) Log.d("OneComm", "Company Logo delete Failed.");
				}
			}
		}
	}

	/**
	 * Posts the presence notification for feature groups "1" to "4" when presence management is
	 * allowed; any other group, including empty, posts nothing.
	 */
	private void generatePresMgntNotification() {
		String categoryId = dataStorage.getFeatureGroup();
		if (dataStorage.getAllowPresenceMgt().equals("TRUE")) {
			CallMgntPresenceMgntActivity.NotiType notiType = null;
			if (categoryId.equals(FGNAME_REACH_ME_EVERYWHERE)) {
				notiType = CallMgntPresenceMgntActivity.NotiType.MODE_EVERYWHERE;
			} else if (categoryId.equals("2")) {
				notiType = CallMgntPresenceMgntActivity.NotiType.MODE_MEETING;
			} else if (categoryId.equals("3")) {
				notiType = CallMgntPresenceMgntActivity.NotiType.MODE_FOREIGN;
			} else if (categoryId.equals("4")) {
				notiType = CallMgntPresenceMgntActivity.NotiType.MODE_PRIVATE;
			}
			if (notiType != null) {
				CallMgntPresenceMgntActivity.generatePresMgntNotification(this, notiType);
			}
		}
	}

	public void showEnterEmailAlert(String email) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		alertDialogBuilder.setTitle(getString(R.string.forget_pwd_title));
		alertDialogBuilder.setMessage(getString(R.string.forget_pwd_email_prompt));
		Context maincontext = alertDialogBuilder.getContext();

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setPadding(30, 0, 30, 0);

		final EditText input = new EditText(maincontext);
		linearLayout.addView(input);
		input.setSingleLine();
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		alertDialogBuilder.setView(linearLayout);
		// Appending after the view is set puts the cursor after the prefilled text.
		input.append(email);
		alertDialogBuilder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						String emailStr = input.getText().toString();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard before the dialog closes.
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
						if (emailStr.contains("@") && !emailStr.startsWith("@") && !emailStr.endsWith("@")) {
							(new ForgetPasswordAsyncTask()).execute(emailStr);
						} else {
							showDialog(FORGET_PWD_INVALID_EMAIL);
						}
					}
				});
		alertDialogBuilder.setNegativeButton(R.string.common_cancel,
				null);
		alertDialogBuilder.show();
	}

	/**
	 * Returns "0" when the server accepts the request and null otherwise, including for a null
	 * result code. The fixed key string is encrypted with the master key and sent with the email.
	 * The call returns synchronously and is made from ForgetPasswordAsyncTask.doInBackground.
	 */
	public static String callAPIForgetPassword(String emailStr, DataManipulate dataStorage){
		String result = null;
		String key = "APP_ID_PLACEHOLDER,APP_SECRET_PLACEHOLDER";
		String aesencryptedkey = CryptoServices.aesEncryptedByMasterKey(key);
		if(!Constants.release) Log.d("OneComm", "forgetPasswordResult - email:" + emailStr);
		CommonXmlResult forgetPasswordResult = PlatformAPI.ForgetPassword(emailStr, aesencryptedkey);
		String statusCode = forgetPasswordResult.getResultCode();
		String resultMsg = forgetPasswordResult.getMessage();
		if(!Constants.release) Log.d("OneComm", "forgetPasswordResult Result Code: " + statusCode);
		if(!Constants.release) Log.d("OneComm", "forgetPasswordResult Result Message: " + resultMsg);
		if(statusCode != null
				&& statusCode.equals("0")){
			result = statusCode;
			if(!Constants.release) Log.d("OneComm", "forgetPasswordResult return true with " + statusCode + " Message: " + resultMsg);
		}
		return result;
	}

	/**
	 * Creates the doctor phone folder under external storage. The return value of mkdirs is not
	 * checked, so CREATE_DIRECTORY_SUCCESS comes back unless an exception is thrown.
	 */
	protected int createDoctorPhoneDirectory() {
		try {
			File directory = new File(Environment.getExternalStorageDirectory() + "/smartline/doctor_phone");
			if (!directory.exists()) {
				if (!Constants.release) Log.d("OneComm", "Creating doctor phone directories.");
				directory.mkdirs();
			}
			return CREATE_DIRECTORY_SUCCESS;
		} catch (Exception e) {
			if (!Constants.release) Log.d("OneComm", "Create Directory Fail");
			e.printStackTrace();
			return CREATE_DIRECTORY_FAILED;
		}
	}

	protected void clearDoctorPhoneDB() {
	}

	/**
	 * Deletes the phonebook text file under the app's files directory if present; success is
	 * returned unless an exception is thrown, whatever delete returns.
	 */
	protected int deleteDoctorPhonebookFile() {
		try {
			File file = new File(getFilesDir().getAbsolutePath() + "/smartline/doctor_phone/PhoneBook.txt");

			if (file.exists()) {
				if (!Constants.release) Log.d("OneComm", "Delete Phonebook File.");
				file.delete();
			}

			return DELETE_PHONEBOOK_SUCCESS;
		} catch (Exception e) {
			if (!Constants.release) Log.d("OneComm", "Delete Phonebook Fail");
			e.printStackTrace();
			return DELETE_PHONEBOOK_FAILED;
		}
	}


	public static class InputStreamToStringExample {
		public static void main(String[] args) throws IOException {

			// intilize an InputStream
			InputStream is =
					new ByteArrayInputStream("file content..blah blah".getBytes());

			String result = getStringFromInputStream(is);

			System.out.println(result);
			System.out.println("Done");
		}
		// convert InputStream to String
		private static String getStringFromInputStream(InputStream is) {

			// readLine strips line endings and none are added back, so "a\nb" becomes "ab".
			BufferedReader br = null;
			StringBuilder sb = new StringBuilder();

			String line;
			try {

				br = new BufferedReader(new InputStreamReader(is));
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return sb.toString();

		}
	}

	/**
	 * Copies each map entry into a JSON object; a put that throws is logged and that key skipped.
	 * On Android, JSONObject.put with a null value removes the key, so null entries do not appear
	 * in the output.
	 */
	public static String getJSONString(Map<String, String> map) {
		JSONObject jsObject = new JSONObject();
		for(String key : map.keySet()) {
			try {
				jsObject.put(key, map.get(key));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsObject.toString();
	}


	/**
	 * Sets the feature group to "1" on the server. On success with the "metaswitch" platform it
	 * fetches a new session, starts metaSwitchSetCfaCfnaVm and reports success right away without
	 * waiting for that update, whose own failures show LOGIN_INCORRECT later.
	 */
	public void setFeatureGroup(final UserProfile userProfile, final ApiResultCallback apiResultCallback) {
		PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(AbstractLoginActivity.this, "1", null, new ApiResultCallback() {
					@Override
					public void onFailResult(int statusCode, String result) {
						if (!Constants.release)
							Log.d("OneComm", "setFeatureGroup return false, with message: " + result + " StatusCode: " + statusCode);
						apiResultCallback.onFailResult(statusCode, result);
					}

					@Override
					public void onSuccessResult(int statusCode, String result) {
						if (!Constants.release)
							Log.d("OneComm", "setFeatureGroup return success.");
						if ("metaswitch".equals(dataStorage.getPlatform())) {
							MetaSwitchSessionId metaSwitchSessionIdInstance = new MetaSwitchSessionId();
							metaSwitchSessionIdInstance.getMetaSwitchSessionId(AbstractLoginActivity.this, new ApiResultCallback() {
								@Override
								public void onFailResult(int statusCode, String result) {
									if (!Constants.release)
										Log.d("OneComm", "callAPImetaSwitchSessionId fail.");
									apiResultCallback.onFailResult(statusCode, result);
								}

								@Override
								public void onSuccessResult(int statusCode, String result) {
									if (!Constants.release)
										Log.d("OneComm", "callAPImetaSwitchSessionId success.");
									metaSwitchSetCfaCfnaVm(AbstractLoginActivity.this, true);
									apiResultCallback.onSuccessResult(statusCode, result);
								}


							});
						} else {
							apiResultCallback.onSuccessResult(statusCode, result);
						}
					}
				});
	}

	/**
	 * Sends group "1" on a background thread and sets it locally at once, without waiting for the
	 * server; nothing happens when the profile has no group.
	 */
	public void setFeatureGroup(final UserProfile userProfile) {
		if (userProfile.getFeatureGroup() != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					CallMgntPresenceMgntActivity.callAPISetFeatureGroup("1", dataStorage);
				}
			}).start();
			dataStorage.setFeatureGroup("1");
		}
	}

	/**
	 * Sends the same POST twice: the first success triggers the second, and only the second
	 * response body is inspected. "sessionExpired" on the first attempt refreshes the session and
	 * recurses with firstTime false; a second expiry, an "errors" body or any failed call
	 * dismisses progress and shows LOGIN_INCORRECT. A clean response stores feature group "1". The
	 * firstTime flag limits the retry to one.
	 */
	public void metaSwitchSetCfaCfnaVm(final Context context, final boolean firstTime) {
		// Literal passed as the access-token-secret argument of both calls.
		String accessTokenSecret = "24";
		PlatformAPI.metaSwitchCfaCfnaVm(context, "POST", "false",
				"", "false", "", accessTokenSecret, new ApiResultCallback() {
					@Override
					public void onFailResult(int statusCode, String result) {
						if (!Constants.release) Log.d("OneComm", "metaSwitchCancelCFA fail");
						dismissProgressDlg();
						showDialog(LOGIN_INCORRECT);
					}

					@Override
					public void onSuccessResult(int statusCode, String result) {
						String accessTokenSecret = "24";
						PlatformAPI.metaSwitchCfaCfnaVm(context, "POST", "false",
								"", "false", "", accessTokenSecret, new ApiResultCallback() {
									@Override
									public void onFailResult(int statusCode, String result) {
										dismissProgressDlg();
										showDialog(LOGIN_INCORRECT);
									}

									@Override
									public void onSuccessResult(int statusCode, String result) {
										if (!Constants.release)
											Log.d("OneComm", "metaSwitchSetCfa,Cfna,Vm success");
										if (result.contains("sessionExpired")) {
											if (firstTime) {
												if (!Constants.release)
													Log.d("OneComm", "Session ID is expired first time.");
												MetaSwitchSessionId metaSwitchSessionId = new MetaSwitchSessionId();
												metaSwitchSessionId.getMetaSwitchSessionId(context, new ApiResultCallback() {
													@Override
													public void onFailResult(int statusCode, String result) {
														if (!Constants.release)
															Log.d("OneComm", "metaSwitchSessionId fail, sessionExpired");
														dismissProgressDlg();
														showDialog(LOGIN_INCORRECT);
													}

													@Override
													public void onSuccessResult(int statusCode, String result) {
														metaSwitchSetCfaCfnaVm(context, false);
													}
												});
											} else {
												if (!Constants.release)
													Log.d("OneComm", "Session ID is expired second time.");
												dismissProgressDlg();
												showDialog(LOGIN_INCORRECT);
											}
										} else if (result.contains("errors")) {
											if (!Constants.release)
												Log.d("OneComm", "Unknown errors.");
											dismissProgressDlg();
											showDialog(LOGIN_INCORRECT);
										} else {
											if (!Constants.release)
												Log.d("OneComm", "metaSwitchCfaCfnaVm post again success");
											dataStorage.setFeatureGroup("1");
										}
									}
								});
					}
				});
	}

	/**
	 * Asks for the platform password twice. Matching entries, including two empty ones, are
	 * encrypted and saved as "localMsUserPw" and then checked through checkMetaSwitchPwd; a
	 * mismatch shows an alert, and this prompt is not shown again.
	 */
	public void showChangeMetaPwDialog(){
		AlertDialog.Builder changepw = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle);
		changepw.setTitle(getString(R.string.metaswitch_change_meta_pw));
		changepw.setMessage(getString(R.string.metaswitch_change_meta_pw_prompt));
		changepw.setCancelable(false);
		Context context_pw = changepw.getContext();
		Context context_repw = changepw.getContext();

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.setPadding(30, 0, 30, 0);

		final EditText input_pw = new EditText(context_pw);
		final EditText input_repw = new EditText(context_repw);

		ll.addView(input_pw);
		input_pw.setSingleLine();
		input_pw.setHint("MetaSwitch password");
		input_pw.setHintTextColor(getResources().getColor(R.color.color_gray));
		input_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input_pw.setSelection(input_pw.getText().length());

		ll.addView(input_repw);
		input_repw.setSingleLine();
		input_repw.setHint("re-enter MetaSwitch password");
		input_repw.setHintTextColor(getResources().getColor(R.color.color_gray));
		input_repw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input_repw.setSelection(input_pw.getText().length());

		changepw.setView(ll);
		changepw.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int id) {

				String pw_Str = input_pw.getText().toString();
				String repw_Str = input_repw.getText().toString();

				if(pw_Str.equals(repw_Str)){

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input_pw.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(input_repw.getWindowToken(), 0);

					String newPassword = CryptoServices.aesEncryptedByMasterKey(pw_Str);
					SharedPreferences sp = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
					Editor spEditor = sp.edit();
					spEditor.putString("localMsUserPw", newPassword);
					// apply() updates the in-memory preferences at once, so code that reads this
					// file right afterwards sees the new value.
					spEditor.apply();

					checkMetaSwitchPwd();
				} else {
					showLocalMetaPwIncorrectAlertDialog();
				}

			}
		});
		changepw.setNegativeButton(R.string.common_cancel,
				null);
		changepw.show();
	}

	/**
	 * Retries the session after the password change; success restarts the whole login from
	 * checkConnection with the same ID and password, while failure shows the change-failed
	 * message.
	 */
	public void checkMetaSwitchPwd(){
		showProgressDlg();
		MetaSwitchSessionId metaSwitchSessionId = new MetaSwitchSessionId();
		metaSwitchSessionId.getMetaSwitchSessionId(AbstractLoginActivity.this, new ApiResultCallback() {
			@Override
			public void onFailResult(int statusCode, String result) {
				dismissProgressDlg();
				showLocalMetaPwAlertDialog(getString(R.string.change_metaswitch_password_failed));
			}

			@Override
			public void onSuccessResult(int statusCode, String result) {
				new checkConnection().execute();
			}
		});

	}

	/**
	 * Plain message dialog whose OK only closes it.
	 */
	public void showLocalMetaPwAlertDialog(String message){
		AlertDialog.Builder alert = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle);
		alert.setMessage(message);
		alert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	/**
	 * Shown when a platform call fails: the message ends with the call's status code, for example
	 * " (500)"; OK clears the password and Help opens the help document.
	 */
	public void showAlertDialog(int statusCode){
		AlertDialog.Builder errorAlertdialog = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle);
		errorAlertdialog.setMessage(getString(R.string.login_error_login_incorrect) + " (" + statusCode + ")");
		errorAlertdialog.setNegativeButton(R.string.common_help, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new MoreActivity.OpenPDFAsyncTask(AbstractLoginActivity.this).execute();
			}
		});
		errorAlertdialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pwdET.setText("");
			}
		});
		errorAlertdialog.show();
	}

	/**
	 * Shown when the two password entries differ; OK only closes it.
	 */
	public void showLocalMetaPwIncorrectAlertDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(AbstractLoginActivity.this, R.style.SmartlineAlertDialogStyle);
		alert.setMessage(getString(R.string.change_password_newpwd_or_newpwd_re_enter_not_match));
		alert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}
}
