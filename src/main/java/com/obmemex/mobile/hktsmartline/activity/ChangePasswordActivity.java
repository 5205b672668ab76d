/*
 * Lets a signed-in user pick a new password, either from the settings screen (the FROM extra
 * equals "SETTING") or as a forced step from any other entry point. Tapping OK validates the two
 * entries on the device and checks the data connection, then runs checkStatusTask, which fetches
 * the profile again with the stored credentials and turns the account status into a code. A normal
 * status, or the IDD-TIDD code once its dialog is acknowledged, starts ChangePasswordAsyncTask.
 * That task calls the change-password API and stores the encrypted new password; outside settings
 * it also reloads the profile and rewrites the cached preferences. Outcomes are shown through
 * showDialog ids built in onCreateDialog, and both tasks share the single progressDlg field.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.sqlite.FavoritesDBAdapter;
import com.obmemex.mobile.hktsmartline.sqlite.PhoneNoDbHelper;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;
import com.obmemex.mobile.hktsmartline.util.SetEchoServerHost;

/**
 * The value of from is read once in onCreate and never changes afterwards, so every branch that
 * tests it behaves the same way for the whole life of the activity.
 */
public class ChangePasswordActivity extends CustomActivity {
    
    /**
     * Dialog ids passed to showDialog and handled in onCreateDialog. They must stay distinct from
     * each other and from ACCOUNT_INVALID_DEVICE_PIN and ACCOUNT_INVALID_PASSWORD, because those
     * two codes are case labels in the same switch.
     */
    private static final int INAPP_3G_CLIENT_OFF = 9;
    private static final int WIFI_MODE_ONLY = 8;
    private static final int INCORRECT_PASSWORD_CHARACTER = 7;
    private static final int INCORRECT_PASSWORD_LENGTH = 6;
    private static final int SUCCESS = 5;
    private static final int FAILED = 4;
    private static final int NO_DATA_CONNECTION = 3; 
    private static final int NOT_MATCH = 2;
    private static final int EITHER_IS_EMPTY = 1;  
    /**
     * Shared by checkStatusTask and ChangePasswordAsyncTask. showProgressDlg replaces the
     * reference on each call, and dismissProgressDlg sets it back to null.
     */
    private ProgressDialog progressDlg;
    /**
     * Set on the UI thread when OK is tapped, before any task starts. ChangePasswordAsyncTask then
     * reads it on its background thread as the password to send and store.
     */
    private String newPwdStr;
    private String newPwdReenterStr;
    private EditText newPwdET;
    private EditText newPwdReenterET; 
    private Button okButton;
    private Button cancelButton;
    /**
     * Entry point taken from the intent extra. The value "SETTING" keeps the cancel button and the
     * back key, adds the network-type checks, skips the profile reload after a change, and stops
     * the Exit button from logging out.
     */
    private String from;   
    /**
     * Result codes that checkStatusTask.doInBackground returns and onPostExecute compares.
     */
    private int ACCOUNT_NORMAL = 10;
    private int ACCOUNT_SUSPENDED = 11;
    private int ACCOUNT_TOS = 12;
    private int ACCOUNT_TERMINATED = 13;
    private int ACCOUNT_IDD_TIDD = 14; 
    private int ACCOUNT_NOT_CHECK = 15;
    /**
     * These two are final because onCreateDialog uses them as switch case labels, which must be
     * constants; the non-final codes above cannot be used that way.
     */
    private final int ACCOUNT_INVALID_DEVICE_PIN = 16;
	private final int ACCOUNT_INVALID_PASSWORD =17;
	/**
	 * Built in onCreate from the activity context. checkStatusTask reads the account status from
	 * it, and the dialog buttons use it for login-state changes. The OK handler and both tasks
	 * create their own local instances.
	 */
	private DataManipulate dataManipulate = null;
	public final String FGNAME_OUT_OF_TOWN = "3";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            
        AppUtil.hideTitle(this);
        // requestWindowFeature must run before setContentView, otherwise Android throws when the
        // feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_password);
        //Get the entry point 
        from = getIntent().getStringExtra("FROM");
        
        okButton = (Button) findViewById(R.id.change_password_ok);
        
        
        newPwdET = (EditText) findViewById(R.id.change_password_newpwd);
        newPwdReenterET = (EditText) findViewById(R.id.change_password_newpwd_re_enter);
        dataManipulate = new DataManipulate(this);
        
        // Init Cancel button 
        cancelButton = (Button) findViewById(R.id.change_password_cancel);
        
        // Only the settings entry can back out. On any other entry the cancel button is removed
        // from the layout, and onKeyDown swallows the back key, so the user has to finish the
        // change.
        if(!AppUtil.isNullOrEmpty(from) && from.equals("SETTING")){
            cancelButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View arg0) {
                    finish();
                }
            });
        }else{
        	cancelButton.setVisibility(View.GONE);
        }
        
        okButton.setOnClickListener(new View.OnClickListener() {    
            public void onClick(View v) {
                // Both branches run the same checks in the same order, and the first check that
                // fails picks the dialog. For example, "abc" and "abd" give NOT_MATCH rather than
                // INCORRECT_PASSWORD_LENGTH.
                if(!AppUtil.isNullOrEmpty(from) && from.equals("SETTING")){
                    // for change password in setting
                	DataManipulate dataManipulate = new DataManipulate(ChangePasswordActivity.this);
                    // Both entries are trimmed before any check, so " abc123 " counts as "abc123",
                    // six characters, which passes the length rule.
                    newPwdStr = newPwdET.getText().toString().trim();
                    newPwdReenterStr = newPwdReenterET.getText().toString().trim();
                    // new pwd and reenter is null 
                    if(AppUtil.isNullOrEmpty(newPwdStr) || AppUtil.isNullOrEmpty(newPwdReenterStr)) {
                        showDialog(EITHER_IS_EMPTY);
                    }else{// new pwd and reenter pwd is not null                          
                        // new pwd and reenter pwd not match
                        if(!newPwdStr.equals(newPwdReenterStr)) {
                            showDialog(NOT_MATCH);                        
                        }else{// new pwd and reenter pwd match        
                            // new pwd length is invalid
                            if(newPwdStr.length() < 6 || newPwdStr.length() > 20){ // pwd length must be 6 - 20
                                showDialog(INCORRECT_PASSWORD_LENGTH);
                            }else{ // new pwd length is valid
                                // new pwd character is invalid
                                if(!checkPasswordIsCharater(newPwdStr)){
                                    showDialog(INCORRECT_PASSWORD_CHARACTER);
                                }else{
                                    // No connection stops the flow here. With a connection, status
                                    // 1 goes straight to the account check. Status 2 is blocked
                                    // when getAllow3GServer is "FALSE" in any case, or when
                                    // getAllow3GClient is exactly "NO". Every other combination
                                    // also runs the account check.
                                    if(!AppUtil.hasDataConnection(ChangePasswordActivity.this)){
                                        showDialog(NO_DATA_CONNECTION);
                                    }
                                    else if(AppUtil.hasDataConnection(ChangePasswordActivity.this) 
                                    		&& AppUtil.getDataConnectionStatus(ChangePasswordActivity.this) == 1){
                                    	// checkStatusTask shows the progress dialog itself in
                                    	// onPreExecute, so nothing else is shown here.
                                    	new checkStatusTask().execute();
                                    }else if(AppUtil.hasDataConnection(ChangePasswordActivity.this) 
                                    		&& AppUtil.getDataConnectionStatus(ChangePasswordActivity.this) == 2 
                                    		&& dataManipulate.getAllow3GServer().equalsIgnoreCase("FALSE")){ 
                                        showDialog(WIFI_MODE_ONLY);
                                    }else if(AppUtil.hasDataConnection(ChangePasswordActivity.this) 
                                    		&& AppUtil.getDataConnectionStatus(ChangePasswordActivity.this) == 2
                                    		&& dataManipulate.getAllow3GClient().equals("NO")){
                                        showDialog(INAPP_3G_CLIENT_OFF);
                                    }else{      
                                        new checkStatusTask().execute();                                                              
                                    }
                                }
                            }
                        }                            
                    }
                }else{//for change password page after invalid password    
                    // The forced-change entry repeats the local checks but only tests whether any
                    // connection exists. It never consults the status or the allow-3G flags.
                    newPwdStr = newPwdET.getText().toString().trim();
                    newPwdReenterStr = newPwdReenterET.getText().toString().trim();
                    // new pwd and reenter is null
                    if(AppUtil.isNullOrEmpty(newPwdStr) || AppUtil.isNullOrEmpty(newPwdReenterStr)) {
                        showDialog(EITHER_IS_EMPTY);
                    }else{//new pwd and reenter pwd is not null                          
                        // new pwd and reenter pwd not match
                        if(!newPwdStr.equals(newPwdReenterStr)) {
                            showDialog(NOT_MATCH);                        
                        }else{//new pwd and reenter pwd match        
                            // new pwd length is invalid
                            if(newPwdStr.length() < 6 || newPwdStr.length() > 20){ //pwd length must be 6 - 20
                                showDialog(INCORRECT_PASSWORD_LENGTH);
                            }else{//new pwd length is valid
                                // new pwd character is invalid
                                if(!checkPasswordIsCharater(newPwdStr)){
                                    showDialog(INCORRECT_PASSWORD_CHARACTER);
                                }else{
                                    // Same connection test as the settings branch. Past it, the
                                    // account check always runs.
                                    if(!AppUtil.hasDataConnection(ChangePasswordActivity.this)){
                                        showDialog(NO_DATA_CONNECTION);
                                    }else{
                                        new checkStatusTask().execute();                                   
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Check password whether contain digit and character only
     * @param _password user input password (new password)
     * @return <code>true</code> if password contain digit and character only, <code>false</code> otherwise
     */
    public boolean checkPasswordIsCharater(String _password){
        // A password passes only if every character is a letter or a digit. Character.isLetter
        // accepts Unicode letters, so "pässwort1" passes while "abc-123" fails on the hyphen. An
        // empty string would return true, but callers reject empty input earlier.
        char[] charPWD = _password.toCharArray();
        boolean result = true;
        for(char c : charPWD){                              
            if(!Character.isLetter(c) && !Character.isDigit(c)){
                return false;           
            }
        }
        return result;
    }
    
    // Init the progress dialog 
    public void showProgressDlg() {
        // A new dialog is built on every call and the old reference is overwritten.
        // Non-cancelable, so back cannot close it while a task runs.
        progressDlg = new ProgressDialog(this);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDlg.setMessage(this.getString(R.string.common_processing_msg));
        progressDlg.setProgress(100);
        progressDlg.setIndeterminate(false);
        progressDlg.setCancelable(false);
        progressDlg.show();
    }

    /**
     * Clears the field after dismissing, so a later call does nothing. onPostExecute relies on
     * this when it calls this method several times.
     */
    public void dismissProgressDlg() {
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dlg = null;
        switch (id) {
            case EITHER_IS_EMPTY:
                dlg = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.change_password_newpwd_or_newpwd_re_enter_empty)
                        .setCancelable(false)// Cannot cancel by pressing back
                        .setPositiveButton(R.string.common_ok,
                            new DialogInterface.OnClickListener() {
                                // The empty handler only closes the dialog, and both entries keep
                                // their text.
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                            }).create();
                break;
                
            case NOT_MATCH:
                dlg = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.change_password_newpwd_or_newpwd_re_enter_not_match)
                        .setCancelable(false)// Cannot cancel by pressing back
                        .setPositiveButton(R.string.common_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // On a mismatch both fields are cleared so the user types the
                                    // pair again.
                                    newPwdET.setText("");
                                    newPwdReenterET.setText("");
                                    
                                }
                            }).create();
                break;
                
            case NO_DATA_CONNECTION:
                dlg = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.change_password_no_connection)
                        .setCancelable(false)// Cannot cancel by pressing back
                        .setPositiveButton(R.string.common_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                            })
                        .setNegativeButton(R.string.common_help,    
                            new DialogInterface.OnClickListener() {
                                
                                // The help button starts MoreActivity.OpenPDFAsyncTask with this
                                // activity as its context. The same handler appears on the
                                // WIFI_MODE_ONLY and INAPP_3G_CLIENT_OFF dialogs.
                                public void onClick(DialogInterface dialog, int which) {
                                    new MoreActivity.OpenPDFAsyncTask(ChangePasswordActivity.this).execute();                                
                                }
                            }).create();
                break;
            
            // OK leaves the user on the form to try again, and Exit closes the activity.
            case FAILED:
                dlg = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.change_password_failed)
                        .setPositiveButton(R.string.common_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                            })
                            .setCancelable(false)// Cannot cancel by pressing back
                            .setNeutralButton("Exit",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
										// Outside settings, Exit first marks the user as logged
										// out in both the preferences file and DataManipulate. The
										// constant-first equals also handles a null from.
										if (!"SETTING".equals(from)) {
											SharedPreferences sPreference = getSharedPreferences(
													"com.obmemex.mobile.onecomm",
													Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sPreference
													.edit();
											editor.putString("IS_LOGIN",
													"NO");
											// commit writes to storage synchronously before finish
											// runs.
											editor.commit();
											dataManipulate
													.setIsLogin("NO");
										}
        								
                                        finish();
                                    }
                                }).create();
                break;
                
            case SUCCESS:
                // From settings, a plain success dialog returns to the settings menu on OK. From
                // any other entry no dialog is built; LogoActivity starts, this activity finishes,
                // and null is returned.
                if(!AppUtil.isNullOrEmpty(from) && from.equals("SETTING")){
                    dlg = new AlertDialog.Builder(ChangePasswordActivity.this)
                        .setMessage(R.string.change_password_success2)  
                        .setPositiveButton(R.string.common_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    //Redirect to setting menu
                                    finish();
                                }
                            }).create();
                }else{
                    Intent intent = new Intent(ChangePasswordActivity.this, LogoActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
                
            // Length errors clear both fields so the pair must be entered again.
            case INCORRECT_PASSWORD_LENGTH:
                dlg = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.change_password_incorrect_pwd_length)
                        .setCancelable(false)// Cannot cancel by pressing back
                        .setPositiveButton(R.string.common_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    newPwdET.setText("");
                                    newPwdReenterET.setText("");
                                }
                            }).create();
                break;
            
            // Character errors clear both fields the same way.
            case INCORRECT_PASSWORD_CHARACTER:
                dlg = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.change_password_incorrect_pwd_character)
                        .setCancelable(false)// Cannot cancel by pressing back
                        .setPositiveButton(R.string.common_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    newPwdET.setText("");
                                    newPwdReenterET.setText("");
                                }
                            }).create();
                break;                                                                          
                
            // Shown when status is 2 and getAllow3GServer is "FALSE". OK only closes it.
            case WIFI_MODE_ONLY:
                dlg = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.change_password_wifi_only)
                        .setCancelable(false)// Cannot cancel by pressing back
                        .setPositiveButton(R.string.common_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                            })
                        .setNegativeButton(R.string.common_help,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new MoreActivity.OpenPDFAsyncTask(ChangePasswordActivity.this).execute();                                
                                }
                            }).create();
                break;    
            // Shown when status is 2 and getAllow3GClient is "NO". OK only closes it.
            case INAPP_3G_CLIENT_OFF:
                dlg = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.change_password_3g_not_allow)
                        .setCancelable(false)// Cannot cancel by pressing back
                        .setPositiveButton(R.string.common_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                            })
                        .setNegativeButton(R.string.common_help,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new MoreActivity.OpenPDFAsyncTask(ChangePasswordActivity.this).execute();                                
                                }
                            }).create();
                break;    
			// Non-cancelable. OK passes the reason string "AUTH_FAIL_DEVICE_PIN" to
			// AppUtil.AccountAuthenIncorrectLogout with the activity's DataManipulate, then closes
			// the activity.
			case ACCOUNT_INVALID_DEVICE_PIN:
				dlg = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.account_auth_fail_dpin)
						.setCancelable(false)//
						.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										AppUtil.AccountAuthenIncorrectLogout(
												ChangePasswordActivity.this,
												dataManipulate,
												"AUTH_FAIL_DEVICE_PIN");
										finish();
									}
								}).create();
				break;
			// Same flow as the device PIN case, but with the reason "AUTH_FAIL_PASSWORD" and its
			// own message.
			case ACCOUNT_INVALID_PASSWORD:
				dlg = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.account_auth_fail_pwd)
						.setCancelable(false)//
						.setPositiveButton(R.string.common_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										AppUtil.AccountAuthenIncorrectLogout(
												ChangePasswordActivity.this,
												dataManipulate,
												"AUTH_FAIL_PASSWORD");
										finish();
									}
								}).create();
				break;
            default:
                break;
        }
        return dlg;
    }

    /**
     * Scans every running service and reports a match only when both the SmartLineService class
     * name and this app's package agree. The terminated-account branch uses this before calling
     * stopService.
     */
    private boolean isCommSaveServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (SmartLineService.class.getName().equals(
                    service.service.getClassName())
                    && service.service.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isCommSaveServiceRunning, but for NetWorkCheckingService.
     */
    private boolean isNetWorkCheckingServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (NetWorkCheckingService.class.getName().equals(
                    service.service.getClassName())
                    && service.service.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside settings, returning true consumes the back key so the activity stays open. Other
		// keys, and back from settings, go to the default handling.
		if (!"SETTING".equals(from)) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}
        return super.onKeyDown(keyCode, event);
    }
    
    // Checks the account status before changing the password
    private class checkStatusTask extends AsyncTask<Void, Void, Integer> {
        
        /**
         * Shows the spinner before the network call. onPostExecute dismisses it before acting on
         * the result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDlg();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Uses the application context to read the stored PID, UID, password and device PIN
            // for the profile request.
            DataManipulate dataManipulate = new DataManipulate(getApplicationContext());        

            UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
            		ChangePasswordActivity.this, 
    				dataManipulate.getPID(), 
    				dataManipulate.getUID(),
    				dataManipulate.getPwd(),
    				dataManipulate.getDevicePin());
            // Logging happens only in non-release builds, and a null profile is logged as null.
            if(!Constants.release){
            	Log.d("OneComm", "Auto Retrieve Profile Result = " + (userProfile != null ? userProfile.getResultCode() : null));
            }
            // Result code "0" means the stored credentials still work. The status is then read
            // from the activity's own DataManipulate and matched without regard to case:
            // "Suspended-TOS" maps to ACCOUNT_SUSPENDED, and any unlisted status maps to
            // ACCOUNT_NORMAL.
            if (userProfile != null && 
                    "0".equals(userProfile.getResultCode())) {
                if(!Constants.release){
                	Log.d("OneComm", "auto retrieve profile success");
                }
                
                String accountStatus = ChangePasswordActivity.this.dataManipulate.getStatus();    
                ChangePasswordActivity.this.dataManipulate.getIddStatus();
                if (accountStatus.equalsIgnoreCase("terminated")) {
                    return ACCOUNT_TERMINATED;
                } else if(accountStatus.equalsIgnoreCase("tos")) {
                    return ACCOUNT_TOS;
                } else if(accountStatus.equalsIgnoreCase("suspended") 
                		|| accountStatus.equalsIgnoreCase("suspended-tos")) {
                    return ACCOUNT_SUSPENDED;
                } else {
                    return ACCOUNT_NORMAL;
                }
                
            } else if (userProfile != null && userProfile.getResultCode() != null && userProfile.getResultCode().equals(
            		"1008") && 
            			userProfile.getMessage().contains("Matched")) {
                if(!Constants.release){
                	Log.d("OneComm", "auto retrieve profile fail - 1008 - Password incorrect");
                }
                // Code "1008" counts as a wrong password only when the message contains "Matched",
                // and that match is case-sensitive. Any other 1008 message falls through to
                // ACCOUNT_NOT_CHECK.
                return ACCOUNT_INVALID_PASSWORD;
			} else if (userProfile != null && userProfile.getResultCode() != null && userProfile.getResultCode().equals(
					"1016") && 
						userProfile.getMessage().contains("devicePIN")) {
                if(!Constants.release){
                	Log.d("OneComm", "auto retrieve profile fail - 1016 - Device Pin Invalid");
                }
                // Code "1016" counts as a bad device PIN only when the message contains
                // "devicePIN".
                return ACCOUNT_INVALID_DEVICE_PIN;
			} else {
                if(!Constants.release){
                	Log.d("OneComm", "auto retrieve profile fail");
                }
                // Covers a null profile, a null result code, and any code or message not matched
                // above.
                return ACCOUNT_NOT_CHECK;
            }
        }
        
        @Override
        protected void onPostExecute(Integer userProfileResult) {
            super.onPostExecute(userProfileResult);
            dismissProgressDlg();
            if(!Constants.release){
            	Log.d("OneComm", "userProfile.getResultCode = " + userProfileResult);
            }
            // Only ACCOUNT_NORMAL starts the password change directly. ChangePasswordAsyncTask
            // shows its own spinner.
            if (userProfileResult !=null && userProfileResult.equals(ACCOUNT_NORMAL)) {
                if(!Constants.release){
                	Log.d("OneComm", "First Async Task Success");
                }
                new ChangePasswordAsyncTask().execute();
            }else if(userProfileResult == ACCOUNT_INVALID_PASSWORD){
            	dismissProgressDlg();              
				showDialog(ACCOUNT_INVALID_PASSWORD);
            }else if (userProfileResult == ACCOUNT_INVALID_DEVICE_PIN){
            	dismissProgressDlg();              
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			} else {
                // The remaining outcomes use a fresh unmanaged dialog built on each call. Its
                // message and button depend on the code.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChangePasswordActivity.this);
                // For ACCOUNT_NOT_CHECK the dialog can be cancelled, and OK just closes it,
                // leaving the user on the form.
                if (userProfileResult !=null && userProfileResult.equals(ACCOUNT_NOT_CHECK)) {
                    alertDialogBuilder.setMessage(R.string.account_unknown_problem);
                    alertDialogBuilder.setPositiveButton(R.string.common_ok, null);
                    alertDialogBuilder.show();
                    dismissProgressDlg();
                } else {
                    // Maps the remaining codes to messages: terminated, IDD-TIDD, and suspended or
                    // TOS, which share one message.
                    if (userProfileResult.equals(ACCOUNT_TERMINATED)) {
                        alertDialogBuilder.setMessage(R.string.account_terminated);
                    } else if (userProfileResult.equals(ACCOUNT_IDD_TIDD)) {
                        alertDialogBuilder.setMessage(R.string.account_iddstatus_not_active);
                    }else if (userProfileResult.equals(ACCOUNT_SUSPENDED)
                            || userProfileResult.equals(ACCOUNT_TOS)) {
                        alertDialogBuilder.setMessage(R.string.account_suspended);
                    }
                    
                    if(!userProfileResult.equals(ACCOUNT_IDD_TIDD)){
                        dismissProgressDlg();
                    }
                    
                    // For ACCOUNT_IDD_TIDD the user sees the notice, and OK then goes on with the
                    // password change.
                    if (userProfileResult.equals(ACCOUNT_IDD_TIDD)) {
                        alertDialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {                            
                                if(!Constants.release){
                                	Log.d("OneComm", "First Async Task Success but TIDD");
                                }
                                
                                /* Continue with the change password task */
                                new ChangePasswordAsyncTask().execute();
                            }
                        });
                    }else if (userProfileResult.equals(ACCOUNT_TERMINATED)) {
                        // For a terminated account, OK marks the user as logged out, stops the
                        // network-checking and SmartLine services if they are running, opens
                        // LoginActivity with the stored login ID, and finishes.
                        alertDialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	dataManipulate.setIsLogin("NO");
								if (!Constants.release) {
									Log.d("NetWorkCheckingService",
											"stop the NetWorkCheckingService");
	                                    }
	                                    if (isNetWorkCheckingServiceRunning()) {
								stopService(new Intent(
										ChangePasswordActivity.this,
										NetWorkCheckingService.class));
	                                    }
	                                    if (isCommSaveServiceRunning()) {
								stopService(new Intent(
										ChangePasswordActivity.this,
										SmartLineService.class));
	                                    }
                                    Intent i = new Intent(ChangePasswordActivity.this,
                                            LoginActivity.class);
                                    String loginID = dataManipulate.getLoginID();
                                    i.putExtra("LOGIN_ID", loginID);
                                    startActivity(i);
                                    // The result carries the same intent that started
                                    // LoginActivity, so the caller also receives LOGIN_ID.
                                    setResult(Activity.RESULT_OK, i);
                                    finish();
                            }
                        });
                    } else {
                        // Suspended and TOS accounts get an OK that only closes the dialog. The
                        // password is not changed.
                        alertDialogBuilder.setPositiveButton(R.string.common_ok, null);
                    }
                    // setCancelable(false) covers every branch but ACCOUNT_NOT_CHECK, which was
                    // already shown above.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                }
            }
        }
    }
    
    // Second async task: changes the password and reloads the user profile
    class ChangePasswordAsyncTask extends AsyncTask<Void, Void, Integer> {
        
        
        /**
         * 1. change the password using the change password api
         * 2. retrieve the user profile with the new password
         * 3. save the new response to sharedpreference
         */
        @Override
        protected Integer doInBackground(Void... params) {
            // A local instance supplies the current credentials and receives the new encrypted
            // password.
            final DataManipulate dataManipulate = new DataManipulate(ChangePasswordActivity.this);     
            //1. change password api 
            final String strPID = dataManipulate.getPID();
            final String strUID = dataManipulate.getUID();
            // The stored password is sent as the current one and newPwdStr as the replacement.
            // Both values were read before the call.
            final String strPWD = dataManipulate.getPwd();
            final String strDevicePin = dataManipulate.getDevicePin();
            
            CommonXmlResult changePasswordResult;
            changePasswordResult = PlatformAPI.changeUserPasswordSmartLine(strPID,
                    strUID, strPWD, newPwdStr, strDevicePin);
    
            // A connection failure or timeout is checked first and returns FAILED. Result codes
            // other than "0" skip the branch below and reach the final FAILED.
            if (changePasswordResult.isConnectServerFailedFlag()) {// Time out or connect to server fail
                if(!Constants.release){
                	Log.e("iFMC", "Connect to server failed");
                }
                return FAILED;
            }else if(changePasswordResult.getResultCode()!=null && (
            		changePasswordResult.getResultCode().equals("0"))){
            	// Store the new password encrypted
            	dataManipulate.setPwd(CryptoServices
						.aesEncryptedByMasterKey(newPwdStr));
 
            	
                // By this point the encrypted new password is already stored on both paths. The
                // settings path stops here, with no profile reload and no cache rewrite.
                if (!AppUtil.isNullOrEmpty(from) && from.equals("SETTING")) {
                    return SUCCESS;
                }     
                
                // 2. retrieve user profile api (after update password finished)
                final UserProfile userProfile = PlatformAPI
                        .manualRetrieveUserProfileSmartLineWithRetrvProfile5(ChangePasswordActivity.this,// 
                                strPID, strUID, newPwdStr, strDevicePin);
                // The profile is fetched with newPwdStr. If its result code is not "0", the method
                // returns FAILED even though the server already accepted the change and the new
                // password is stored locally.
                if(userProfile.getResultCode() !=null && userProfile.getResultCode().equals("0")){
                    // Step 3: Store result
                    final SharedPreferences profileData = getSharedPreferences("com.obmemex.mobile.onecomm",
                            Context.MODE_PRIVATE);
                    // Every put below is buffered in this editor until the commit near the end.
                    final SharedPreferences.Editor ed = profileData.edit();
                    // Marks the user as logged in and sets the first-login flag to "NO", whatever
                    // the earlier state was.
                    ed.putString("IS_LOGIN", "YES");
                    //below values are not taken from the server
                    ed.putString("IS_FIRSTIME_LOGIN", "NO");
                    // The mobile number, mobile password and call-forward values are reset instead
                    // of coming from the profile.
                    ed.putString("MOBILE_NO", "");
                    ed.putString("MOBILE_PWD", "");
                    ed.putString("MOBILE_CALL_FORWARD", "NO");
                    
                    // These four keys are reset to fixed defaults instead of being taken from the
                    // profile.
                    ed.putString("allow3GClient", "NO");
                    ed.putString("privateCall", "NO");
                    ed.putString("forceTunnelIn3G", "NO");
                    ed.putString("validEchoServerHost", "NA");
                    // Both local tables are emptied at once and outside the preferences commit. If
                    // the commit or a later step fails, the tables stay empty.
                    PhoneNoDbHelper.deleteAll(ChangePasswordActivity.this);
                    FavoritesDBAdapter.deleteAllData(ChangePasswordActivity.this);
                    
                    ed.putString("sbcIpLbc", userProfile.getSbcIpLbc());
                    ed.putString("sbcIpG711", userProfile.getSbcIpG711());
                    ed.putString("sbcIpOpus", userProfile.getSbcIpOpus());
                    ed.putString("smsComdDest", userProfile.getSmsComdDest());
                    ed.putString("appVerAndroid", userProfile.getAppVerAndroid());
                    ed.putString("slAppVerAndroid", userProfile.getSLAppVerAndroid());
                    ed.putString("tunalServerIP1", userProfile.getTunalServerIP1());
                    ed.putString("tunalServerIP2", userProfile.getTunalServerIP2());
                    ed.putString("iddPrefix", userProfile.getIddPrefix());
                    ed.putString("blockingPrefix", userProfile.getBlockingPrefix());
                    ed.putString("smsGatewayDest", userProfile.getSmsGatewayDest());
                    // The "echoServerHostTest" key is filled from getSbcIpG711Tcp, not from an
                    // echo-server getter. The getEchoServer value goes to "echoServerHost" on the
                    // next line.
                    ed.putString("echoServerHostTest", userProfile.getSbcIpG711Tcp());
                    ed.putString("echoServerHost", userProfile.getEchoServer());
                    ed.putString("bwUsername", userProfile.getBwUsername());
                    ed.putString("bwPassword", userProfile.getBwPassword());
                    if(!Constants.release){
                    	Log.d("OneComm", "Constants.getSipNumber from ChangePasswordActivity LoginAsyncTask");
                    }
                    ed.putString("sipNumber", userProfile.getSipNumber());
                    if(!Constants.release){
                    	Log.d("OneComm", "Constants.sipAuthUser from ChangePasswordActivity LoginAsyncTask");
                    }
                    ed.putString("sipAuthUser", userProfile.getSipAuthUser());
                    ed.putString("fixedNumber", userProfile.getFixedNumber());
                    ed.putString("activePhone", userProfile.getActivePhone());
                    ed.putString("idd0060", userProfile.getIdd0060());
                    ed.putString("cnd0060", userProfile.getCnd0060());
                    ed.putString("companyDN", userProfile.getCompanyDN());
                    ed.putString("companyLogoUrl", userProfile.getCompanyLogoUrl());
                    ed.putString("allowBypass", userProfile.getAllowBypass());
                    ed.putString("mustChange", userProfile.getMustChange());
                    ed.putString("status", userProfile.getStatus());
                    ed.putString("iddstatus", userProfile.getIddStatus());
                    ed.putString("netServerAddr", userProfile.getNetServerAddr());
                    ed.putString("netEmail", userProfile.getNetEmail());
                    ed.putString("netEmailPwd", userProfile.getNetEmailPwd());
                    ed.putString("sbcDomain", userProfile.getSbcDomain());
                    ed.putString("sipPort", userProfile.getSipPort());
                    ed.putString("featureGroup", userProfile.getFeatureGroup());
                    ed.putString("conference", userProfile.getConference());
                    ed.putString("inboundOutbound", userProfile.getInboundOutbound());
                    ed.putString("softphone", userProfile.getSoftphone());
                    ed.putString("recording", userProfile.getRecording());
                    ed.putString("voicemail", userProfile.getVoicemail());
                    ed.putString("haveVM", userProfile.getHaveVM());
                    // Click to call is always enabled
                    ed.putString("clickToCall", "TRUE");
                    ed.putString("intlProfile", userProfile.getIntlProfile());
                    ed.putString("localProfile", userProfile.getLocalProfile());
                    ed.putString("allow3G", "TRUE");// Always true
                    ed.putString("allow3GVoip", userProfile.getAllow3GVoip());
                    // Allow SMS call back settings
                    ed.putString("allowSmsCallBack", userProfile.getAllowSMSCallBack());

                    // eFax features
                    ed.putString("efaxNum", userProfile.getEfaxNum());
                    ed.putString("efaxToEmail", userProfile.getEfaxToEmail());
                    ed.putString("efaxClass", userProfile.getEfaxClass());
                    // Contact lists
                    ed.putString("personalContactList", userProfile.getPersonalContactList());
                    ed.putString("companyContactListUid", userProfile.getCompanyContactListUid());
                    // IDD white list
                    ed.putString("iddWhiteList", userProfile.getIDDWhiteList());
                    // SIP password
                    ed.putString("sipPwd", userProfile.getSipPwd());
                    ed.putString("name", userProfile.getName());
                    
                    // eFax integration settings
                    ed.putString("efaxEmail", userProfile.getEfaxEmail());
                    ed.putString("efaxEmailPw", userProfile.getEfaxEmailPw());
                    ed.putString("efaxServerAddress", userProfile.getEfaxServerAddress());
                    ed.putString("efaxStatus", userProfile.getEfaxStatus());
                    ed.putString("efaxNumber", userProfile.getEfaxNumber());
                    ed.putString("efaxPlan", userProfile.getEfaxPlan());
                    ed.putString("efaxFwEmailLimit", userProfile.getEfaxFwEmailLimit());
                    ed.putString("efaxDcDestLimit", userProfile.getEfaxDcDestLimit());
                    ed.putString("efaxSendOpt", userProfile.getEfaxSendOpt());
                    ed.putString("efaxFaxMachineOpt", userProfile.getEfaxFaxMachineOpt());
                    ed.putString("efaxBwlistOpt", userProfile.getEfaxBwlistOpt());
                    ed.putString("efaxAutoForwardOpt", userProfile.getEfaxAutoForwardOpt());
                    
                    ed.putString("vmStatus", userProfile.getVmStatus());
                    ed.putString("vmIntegrationBox", userProfile.getVmIntegrationBox());
                    
                    ed.putString("allowSIMRing", userProfile.getAllowSIMRing());
                    ed.putString("allowCallThrough", userProfile.getAllowCallThrough()); 
                    ed.putString("allowPresenceMgt", userProfile.getAllowPresenceMgt());
                    ed.putString("allowFeatureMgt", userProfile.getAllowFeatureMgt());
                    
                    // Call routing
                    ed.putString("alternativeNumber", userProfile.getAlternativeNumber());
                    ed.putString("userFName",userProfile.getUserFName());
                    ed.putString("userLName",userProfile.getUserLName());
                    ed.putString("bizCategory", userProfile.getBizCategory());                
                    ed.putString("bwAnywhere", userProfile.getBwAnywhere());
                    // Doctor settings
                    ed.putString("doctorDisaMode",userProfile.getDoctorDisaMode());
                    ed.putString("doctorPabxMode",userProfile.getDoctorPabxMode());
                    ed.putString("doctorPabxPrimeNum",userProfile.getDoctorPabxPrimeNum());
                    ed.putString("doctorPhoneBookUrl",userProfile.getDoctorPhoneBookUrl());
                    // "doctorcallmode" copies the same PABX mode value that "doctorPabxMode" gets.
                    ed.putString("doctorcallmode", userProfile.getDoctorPabxMode());
                    ed.putString("platform", userProfile.getPlatform());
                    ed.putString("msusername", userProfile.getMsUserName());
                    ed.putString("msuserpw", userProfile.getMsUserPwd());
                    // commit is synchronous, so all values above are stored before the following
                    // calls run.
                    ed.commit();
                    
                    // SetEchoServerHost.setEchoServerHost runs right after the commit, with this
                    // activity as its context.
                    SetEchoServerHost.setEchoServerHost(ChangePasswordActivity.this);
               
                    LoginActivity.setupHomeTabPage(dataManipulate);
                    // After the profile reload, the stored call history is also deleted.
                    new CallHistoryUtil(ChangePasswordActivity.this).open().deleteAllCallHistory();
                    
                    return SUCCESS;
                }    
            }
            
            // Reached when the change API gives a code other than "0", or when the profile reload
            // fails after a successful change.
            return FAILED;
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissProgressDlg();
            if (result == SUCCESS) {
                showDialog(SUCCESS);
            }else if(result == FAILED) {
                showDialog(FAILED);
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDlg();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.cancel();
        }
    }
    
}
