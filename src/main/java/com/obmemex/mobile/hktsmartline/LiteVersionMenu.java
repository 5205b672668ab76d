/*
 * Shows the lite-version menu with internet call, call back and voicemail rows, and sends the user
 * to IFMCInternetCallTabActivity when a call is needed. onCreate binds the views and greys out the
 * internet call row unless the softphone setting is "TRUE". Each onResume may register one shared
 * broadcast receiver, shows a pending account-status alert, and may start the checkConnection task
 * or forward a pending "dial" straight to the call tab. checkConnection shows a progress dialog,
 * sorts the data connection off the UI thread, and opens the call tab only when the check passes.
 * The receiver records the last registration location and opens the transparent alert activities.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertBackHK;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertNativeIncall;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class LiteVersionMenu extends CustomActivity implements View.OnClickListener {

	/**
	 * Static, so every instance shares these; each onCreate replaces them with the views of the
	 * layout it just inflated.
	 */
	static ImageView indi_internet_call;
	static ImageView indi_call_back;
	static ImageView indi_voicemail;
	/**
	 * Set by checkConnection.onPreExecute and cleared by dismissDialog; null means no progress
	 * dialog is tracked.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Non-null only in the instance whose onResume registered it, so only that instance
	 * unregisters it in onDestroy.
	 */
	private ConnectionChangeReceiver connectionChangeReceiver = null;
	TextView textview_intro = null;
	LinearLayout menu_table_layout = null;
	RelativeLayout btn_internet_call = null;
	RelativeLayout btn_call_back = null;
	RelativeLayout btn_voicemail = null;
	TextView textview_voicemail = null;
	ImageButton btn_home_menu = null;

	private DataManipulate dataStorage = null;

	/**
	 * Results of checkConnection.doInBackground, also used as dialog ids in onCreateDialog; only
	 * NO_INTERNET_CONNECTION and NOT_ALLOW_3G_DATA build a dialog there.
	 */
	private final int NO_INTERNET_CONNECTION = 0;
	private final int NOT_ALLOW_3G_VOIP = 1;
	private final int NOT_ALLOW_3G_DATA = 2;
	private final int DATA_CHECKING_PASS = 3;

	/**
	 * Static flag that onResume only logs and resets to false.
	 */
	public static boolean needTurnOffFromSoftphoneFalse = false;

	private int ACCOUNT_NORMAL = 4;
	private int ACCOUNT_SUSPENDED = 5;
	private int ACCOUNT_TOS = 6;
	private int ACCOUNT_TERMINATED = 7;
	private int ACCOUNT_IDD_TIDD = 8;
	private int ACCOUNT_NOT_CHECK = 9;

	/**
	 * True means no menu holds a registered receiver; onResume sets it false when registering and
	 * onDestroy sets it back only in the registering instance.
	 */
	public static boolean firstTimeStartLiteMenu = true;
	
	/**
	 * Public listeners built in onCreate; both end by dismissing the tracked progress dialog.
	 */
	public DialogInterface.OnClickListener helpButtonListener;
	public DialogInterface.OnClickListener callForwardVoicemailOKListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("com.obmemex.mobile.onecomm",
				Context.MODE_PRIVATE);	
		setContentView(R.layout.lite_ver_menu);

		dataStorage = new DataManipulate(LiteVersionMenu.this);

		textview_intro = (TextView) findViewById(R.id.lite_ver_menu_intro_text);
		menu_table_layout = (LinearLayout) findViewById(R.id.lite_ver_menu_layout);
		btn_internet_call = (RelativeLayout) findViewById(R.id.list_internet_call);
		indi_internet_call = (ImageView) findViewById(R.id.indi_internet_call);
		btn_internet_call.setOnClickListener(this);
		btn_call_back = (RelativeLayout) findViewById(R.id.list_call_back);
		indi_call_back = (ImageView) findViewById(R.id.indi_call_back);
		btn_call_back.setOnClickListener(this);
		btn_voicemail = (RelativeLayout) findViewById(R.id.list_voicemail);
		indi_voicemail = (ImageView) findViewById(R.id.indi_voicemail);
		btn_voicemail.setOnClickListener(this);
		textview_voicemail = (TextView) findViewById(R.id.notice_voicemail);
		btn_home_menu = (ImageButton) findViewById(R.id.btn_home_menu);
		btn_home_menu.setOnClickListener(this);
		// Puts the screen in menu state before any listener or softphone check runs.
		backToMenuFromVoicemail();
		
		helpButtonListener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the PDF through the task from MoreActivity, passing this activity as its
				// context.
				MoreActivity.OpenPDFAsyncTask task = new MoreActivity.OpenPDFAsyncTask(LiteVersionMenu.this);

				task.execute();
				
				dismissDialog();
				
			}
 };
 
 callForwardVoicemailOKListener = new DialogInterface.OnClickListener(){
	 @Override
		public void onClick(DialogInterface dialog, int which) {
			dismissDialog();
		}
 };

		// The match ignores case, so "true" or "True" also keeps the row active; any other value
		// removes its click listener and dims both texts.
		String softphone = dataStorage.getSoftphone();
		if(!Constants.release) Log.d("OneComm", "Allow Softphone: " + softphone);

		if (!softphone.equalsIgnoreCase("TRUE")) {
			// Disable Internet Call Button
			btn_internet_call.setOnClickListener(null);
			// These two fields are looked up only in this branch, so they stay null when the
			// softphone is allowed.
			textTitleInternetCall = (TextView)findViewById(R.id.textview_title_internet_call);
			textDetailsInternetCall = (TextView)findViewById(R.id.textview_details_internet_call);
			textTitleInternetCall.setTextColor(Color.DKGRAY);
			textDetailsInternetCall.setTextColor(Color.DKGRAY);
		} 
		
		if (!Constants.release) Log.d("OneComm", "=====CURRENT MODE=====" + currentMode);
		
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Only the instance that registered the receiver resets the static flag, so a second
		// menu's onDestroy leaves it alone.
		if(connectionChangeReceiver != null) {
			unregisterReceiver(connectionChangeReceiver);
			firstTimeStartLiteMenu = true;
		}
	}

	protected void onResume() {
		super.onResume();
		// The flag is static, so only one menu holds the receiver at a time. A second menu does
		// not register another for the same actions until the first is destroyed.
		if(firstTimeStartLiteMenu) {
			firstTimeStartLiteMenu = false;
			// Registration monitor for SmartLink
			connectionChangeReceiver =  new ConnectionChangeReceiver() ;
			IntentFilter i = new IntentFilter(); 
			// Only outofhongkong, withinhongkong and nativeincall have branches in
			// ConnectionChangeReceiver; the other three actions arrive and change nothing.
			i.addAction("com.obmemex.mobile.hktsmartline.intent.logindisconnected");
			i.addAction("com.obmemex.mobile.hktsmartline.intent.withinhongkong");
			i.addAction("com.obmemex.mobile.hktsmartline.intent.outofhongkong");
			i.addAction("com.obmemex.mobile.hktsmartline.intent.registrationsuccess");
			i.addAction("com.obmemex.mobile.hktsmartline.intent.registrationfail");
			i.addAction("com.obmemex.mobile.hktsmartline.intent.nativeincall");
			registerReceiver(connectionChangeReceiver, i) ;
		}
		
		int waitingCount = DialPadActivity.failToShow ;

		// Values 0 and 4 show nothing; 1, 2 and 3 pick the suspended, terms-of-service and IDD
		// messages, e.g. 2 shows account_tos. Any other value shows a dialog with no message.
		if (SmartLineService.alertStatusPrompt != 0 && SmartLineService.alertStatusPrompt != 4) {
			AlertDialog.Builder ADD = new AlertDialog.Builder(LiteVersionMenu.this);
			if (SmartLineService.alertStatusPrompt == 1) {
				ADD.setMessage(R.string.account_suspended);
			} else if (SmartLineService.alertStatusPrompt == 2) {
				ADD.setMessage(R.string.account_tos);
			} else if (SmartLineService.alertStatusPrompt == 3) {
				ADD.setMessage(R.string.account_iddstatus_not_active);
			}
			// Not cancelable, so the OK button is the only way out and the prompt is always reset
			// to 0, which stops the next onResume showing it again.
			ADD.setCancelable(false);

			ADD.setPositiveButton(R.string.common_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SmartLineService.alertStatusPrompt = 0;
				}
			});
			AlertDialog alert = ADD.create();
			alert.show();
		}

		// One-shot flag set by the back-in-Hong-Kong alert; it is cleared before the task starts
		// so a later resume does not run the check twice.
		boolean isDirectFromBackHKAlert = TransparentActivityAlertBackHK.isDirectFromBackHKAlert;
		if(!Constants.release) Log.d("OneComm", "From : " + isDirectFromBackHKAlert);
		if (isDirectFromBackHKAlert) {
			if(!Constants.release) Log.d("OneComm", "Start to Turn Off");
			TransparentActivityAlertBackHK.isDirectFromBackHKAlert = false;
			checkConnection mCheckConnection = new checkConnection();
			mCheckConnection.execute();
			
		}
		
		if(!Constants.release) Log.d("OneComm", "Need to turn off due to Softphone? : " + needTurnOffFromSoftphoneFalse);
		if(needTurnOffFromSoftphoneFalse) {
			if(!Constants.release) Log.d("OneComm", "Start to Turn Off");
			needTurnOffFromSoftphoneFalse = false;
		}
		
			// A bundle whose action is "dial" makes the menu jump straight to the call tab and
			// finish; this code reads the bundle but does not clear it.
			Bundle resumeBundle = DialPadActivity.resumeBundle;
			if(resumeBundle != null) {
				String resumeAction = resumeBundle.getString("action");
				if(!Constants.release) Log.d("OneComm", "(Lite Menu) DialPadActivity onResume action = " + resumeAction);
				if(resumeAction.equals("dial")) {
					if(!Constants.release) Log.d("OneComm", "========Lite Menu======resumeBundle = dial");
						Intent intent1 = new Intent(LiteVersionMenu.this,
								IFMCInternetCallTabActivity.class);
						startActivity(intent1);
						finish();
						return;
					
				}
			}
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids without a case return null from this method.
		Dialog dialog = null;

		switch (id) {
		case NO_INTERNET_CONNECTION:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.common_no_data_connection)
					.setPositiveButton(R.string.common_ok, null).create();
			break;
		case NOT_ALLOW_3G_DATA:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.wifi_connction_required)
					.setPositiveButton(R.string.common_ok, null).create();
			break;
		default:
			break;

		}

		return dialog;
	}

	/**
	 * Only the internet call row opens the call tab; the other rows and the home button reach the
	 * switch and match no case.
	 */
	public void onClick(View v) {
		Intent intent = null;
		int id = v.getId();
		switch (id) {
		case R.id.list_internet_call:
			intent = new Intent(this, IFMCInternetCallTabActivity.class);
			startActivity(intent);
			finish();
			break;

		}

	}
	
	/**
	 * Nulling the field lets the next onPreExecute create a fresh dialog instead of reusing a
	 * dismissed one.
	 */
	private void dismissDialog() {
		if(mProgressDialog !=null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void backToMenuFromVoicemail() {
		// 0 is View.VISIBLE and 8 is View.GONE, so the intro and menu show while the voicemail
		// notice and home button are removed.
		textview_intro.setVisibility(0);
		menu_table_layout.setVisibility(0);
		textview_voicemail.setVisibility(8);
		btn_home_menu.setVisibility(8);
	}

/**
 * Inner task that checks the data connection off the UI thread; it reads dataStorage and
 * mProgressDialog from the enclosing activity.
 */
public class checkConnection extends AsyncTask<Void, Void, Integer> {

	protected void onPreExecute() {
		super.onPreExecute();
		// The condition reduces to "no dialog is showing", so repeated runs do not stack progress
		// dialogs.
		if (mProgressDialog == null || mProgressDialog != null && !mProgressDialog.isShowing()) {
			if(!Constants.release) Log.d("OneComm","Checkconnection dialog");
			mProgressDialog = ProgressDialog.show(LiteVersionMenu.this, null, "Loading...");
		}
	}
	
	protected Integer doInBackground(Void... params) {
			if(!Constants.release) Log.d("OneComm", "######Current Connection: " + AppUtil
					.getDataConnectionStatus(LiteVersionMenu.this));
			if(!Constants.release) Log.d("OneComm", "######Current Allow 3G VOIP: "
					+ dataStorage.getAllow3GVoip().equals("FALSE"));
			if(!Constants.release) Log.d("OneComm",
					"######Current Allow 3G Client: "
							+ dataStorage.getAllow3GClient().equals("NO"));
		// No connection gives NO_INTERNET_CONNECTION; a connection status of 2 while
		// getAllow3GClient() is "NO" gives NOT_ALLOW_3G_DATA; every other case passes. For
		// example, status 2 with "YES" returns DATA_CHECKING_PASS.
		if (!AppUtil
				.hasDataConnection(LiteVersionMenu.this)) {
			
			return NO_INTERNET_CONNECTION;

		} else {
			int datakind = AppUtil
					.getDataConnectionStatus(LiteVersionMenu.this);
			

			if (datakind == 2 && dataStorage.getAllow3GClient().equals("NO")) {
				return NOT_ALLOW_3G_DATA;
			} else {
				return DATA_CHECKING_PASS;
			}
		}

	}

	/**
	 * Only DATA_CHECKING_PASS leads anywhere; the two failure results just dismiss the progress
	 * dialog and show no message.
	 */
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (result == DATA_CHECKING_PASS) {

			Intent intent = new Intent(LiteVersionMenu.this,
					IFMCInternetCallTabActivity.class);
			startActivity(intent);
			finish();
			dismissDialog();
			return;
			
		}
		dismissDialog();

	}

}

	/**
	 * Inner receiver registered in onResume; it uses dataStorage to keep the last registration
	 * location, either "HK" or "Overseas".
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Only a move from "HK" writes "Overseas", and only a move from anything else writes
        	// "HK" and raises the alert. Repeated withinhongkong broadcasts therefore alert once
        	// until an outofhongkong broadcast resets the location.
        	if(intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.outofhongkong")) {
        		if(dataStorage.getLastRegLocation().equals("HK")) {
        			dataStorage.setLastRegLocation("Overseas");
        		}
        	} else if(intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.withinhongkong")) {
        		if(!dataStorage.getLastRegLocation().equals("HK")) {
        			dataStorage.setLastRegLocation("HK");
        			
        			Intent i = new Intent(LiteVersionMenu.this, TransparentActivityAlertBackHK.class); 
        			// NEW_TASK with MULTIPLE_TASK starts the alert activity in a new task even if
        			// one already exists for it.
        			i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK); 
        			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			startActivity(i);

        		}
        	} else if(intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.nativeincall")) {
        		
        		// An incoming native call always raises its alert, whatever the stored location.
        		if (!Constants.release) Log.d("OneComm", "INTENT_ALERT_NATIVE_INCALL -- Lite Menu");
				
				Intent i = new Intent(LiteVersionMenu.this, TransparentActivityAlertNativeIncall.class); 
				i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK); 
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
        	}
        }
	}

	/**
	 * Compares each running service's fully qualified class name with SmartLineService's and
	 * returns true on the first match.
	 */
	private boolean isSmartLineServiceRunning() {
		ActivityManager manager = (ActivityManager) LiteVersionMenu.this
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmemex.mobile.hktsmartline.service.SmartLineService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same scan as isSmartLineServiceRunning, matched against NetWorkCheckingService's class name.
	 */
	private boolean isNetWorkCheckingServiceRunning() {
		ActivityManager manager = (ActivityManager) LiteVersionMenu.this
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	TextView textTitleInternetCall;
	TextView textDetailsInternetCall;
	/**
	 * Assigned in onCreate from the private "com.obmemex.mobile.onecomm" preferences file.
	 */
	SharedPreferences sp = null;
	
	/**
	 * Only logged in onCreate; this class never assigns it.
	 */
	String currentMode = null;
}
