/*
 * Shows the IDD management menu and, when opened with the extra "from" equal to "IDDMORE",
 * refreshes the stored call-minute counters in the background. GetCallMinsAsyncTask checks the
 * data connection, retrieves the user profile, stores its status and IDD status in dm, and fetches
 * office-line minutes only when the status allows it. Accounts with the ICFS2 role then get a
 * second set of minutes. The integer the task returns is also the dialog id passed to showDialog,
 * so onCreateDialog builds the matching alert. The fetched counters stay in dm, where the usage
 * screens read them.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CallMinsInfo;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class IDDManagementActivity extends Activity {
    public final static String currentDisplaySelection = "IDD_MGNT_DISPLAY_SELECTION_OFFICELINE";
	
	/**
	 * The result codes below double as dialog ids: doInBackground returns one, onPostExecute
	 * passes it to showDialog, and onCreateDialog switches on it. Each value must therefore stay
	 * unique across this whole list.
	 */
	private final int NO_INTERNET_CONNECTION = 2002;							//no internet connection
	private final int ACCOUNT_SUSPENDED = 3601;									//account suspended
	private final int ACCOUNT_TOS = 3602;										//account ToS
	private final int ACCOUNT_TERMINATED = 3603;								//account terminated
	private final int ACCOUNT_NOT_CHECK = 3605;									//unknown problem
	private final int ACCOUNT_INVALID_DEVICE_PIN = 3606;						//device PIN not match
	private final int ACCOUNT_INVALID_PASSWORD = 3607;							//password not match
	private final int GET_CALL_MINS_SUCCESS = 3608;								//Get call minute(s) success
	private final int GET_CALL_MINS_FAIL = 3609;								//Get call minute(s) fail
	private final int EMPTY_LIST = 3610;
	private final static int ACCOUNT_IDDSTATUS_SUSPEND = 3701;					// account iddstatus suspend
	private final static int ACCOUNT_IDDSTATUS_TIDD = 3702;						// account iddstatus TIDD
	private final static int ACCOUNT_IDDSTATUS_SUSPEND_TIDD = 3703;				// account iddstatus suspend TIDD
	private final static int ACCOUNT_IDDSTATUS_INACTIVE_TIDD = 3704;			// account iddstatus inactive TIDD
	private final static int ACCOUNT_IDDSTATUS_INACTIVE = 3705; 				// account iddstatus inactive
	
	/**
	 * Kept so the loading dialog is shown at most once at a time and can be dismissed after the
	 * fetch; it is null whenever no dialog is showing.
	 */
	private ProgressDialog mGetCallMinsDialog;
	
	private LinearLayout llayoutMinuteCounter = null;
	
	private LinearLayout llayoutMonthlyQuota = null;
	
	private LinearLayout llayoutInOutUsage = null;
	
	private LinearLayout llayoutCountryWhitelist = null;
	
	/**
	 * Shared store for credentials, statuses and fetched counters. It is created in onCreate, so
	 * the click listeners and the task all depend on onCreate having run first.
	 */
	private DataManipulate dm = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idd_management);
        
		dm = new DataManipulate(this);
        
        llayoutInOutUsage = (LinearLayout) findViewById(R.id.llayout_idd_mgnt_inout_usage_bar);
        // Opens the usage breakdown, which only reads counters already in dm and does not trigger
        // a fetch of its own.
        llayoutInOutUsage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inOutUsageIntent = new Intent(IDDManagementActivity.this, IDDManagementInOutUsageActivity.class);
				startActivity(inOutUsageIntent);
			}
		});
        
        llayoutMonthlyQuota = (LinearLayout) findViewById(R.id.llayout_idd_mgnt_monthly_quota_bar);
        
        llayoutMonthlyQuota.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent minuteCounterIntent = new Intent(IDDManagementActivity.this, IDDManagementMinuteCounterActivity.class);
				startActivity(minuteCounterIntent);
			}
		});	
		
		llayoutCountryWhitelist = (LinearLayout) findViewById(R.id.llayout_idd_mgnt_whitelist_country_bar);
		llayoutCountryWhitelist.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {

			// An empty whitelist string shows the EMPTY_LIST notice instead of opening the list
			// screen. That notice is cancelable and its OK does nothing, so the user stays on this
			// menu.
			if(dm.getIddWhiteList().equals("")){
			    showDialog(EMPTY_LIST);
			}else{
			    Intent CountryWhitelistIntent = new Intent(IDDManagementActivity.this, IDDCountryWhitelistActivity.class);
			    startActivity(CountryWhitelistIntent);
			}
		    }
		});
    }
    
    @Override
    protected void onResume() {
		super.onResume();
		
		// The fetch runs only when the launching intent carried "from" equal to "IDDMORE",
		// compared ignoring case; a missing extra skips it entirely.
		String fromStr = getIntent().getStringExtra("from");
		if (fromStr != null){
			if(fromStr.equalsIgnoreCase("IDDMORE")){
				if (!Constants.release) {
					Log.d("OneComm", "Enter this page from: " + fromStr.toString());
				}
				// Clearing the extra on the activity's own intent makes the fetch run once per
				// launch. Returning from a sub-screen resumes with "" and skips the fetch.
				getIntent().putExtra("from", "");
				
				new GetCallMinsAsyncTask().execute();
			}
		}
	}
        
    private void showGetCallMinsDialog() {
    	// Skips creating a second progress dialog while one is still visible, so repeated calls
    	// don't stack dialogs on top of each other.
    	if(mGetCallMinsDialog == null || (mGetCallMinsDialog != null && !mGetCallMinsDialog.isShowing())) {
    		mGetCallMinsDialog = ProgressDialog.show( this, this.getString(R.string.idd_more_idd_mgnt_title), this.getString(R.string.common_loading));
    	}
    }
    
    private void dismissQueryLoadingDialog() {
    	// The field is nulled after dismissing so the next showGetCallMinsDialog call creates a
    	// fresh dialog.
    	if(mGetCallMinsDialog != null && mGetCallMinsDialog.isShowing()) {
    		mGetCallMinsDialog.dismiss();
    		mGetCallMinsDialog = null;
    	}
    }
    
    /**
     * Fetches profile and minute data off the UI thread and returns one of the result codes.
     * onPreExecute shows the loading dialog before that work starts.
     */
    private class GetCallMinsAsyncTask extends AsyncTask<Object, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showGetCallMinsDialog();
		}
		
		@Override
		protected Integer doInBackground(Object... params) {
		    String resultCode = null;
		    if (!Constants.release) {
			Log.d("OneComm","GetCallMinsAsyncTask - Check Connection");
		    }
		    // Without a data connection nothing is requested and NO_INTERNET_CONNECTION is
		    // returned at once.
		    if(!AppUtil.hasDataConnection(IDDManagementActivity.this)){
			return NO_INTERNET_CONNECTION;
		    }else{
			if (!Constants.release) {
			    Log.d("OneComm","GetCallMinsAsyncTask - Check Account Status");
			}
			// The profile lookup uses the stored PID, UID, password and device PIN. A null
			// profile, or any outcome not matched by the branches below, falls through to
			// ACCOUNT_NOT_CHECK at the end.
			UserProfile up = PlatformAPI.autoRetrieveUserProfileSmartLine(dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
			if (up != null && "0".equals(up.getResultCode())){
			    if (!Constants.release) {
				Log.d("OneComm","GetCallMinsAsyncTask - Retrieve profile Succeed");
			    }
			    // The fresh statuses are saved to dm before being read back, so dm holds the
			    // latest values even when the task stops on a blocked status.
			    dm.setStatus(up.getStatus());
			    dm.setIddStatus(up.getIddStatus());
			    
			    String strStatus = dm.getStatus();
			    String strIddStatus = dm.getIddStatus();
			    
			    // Account status is checked before IDD status, so it wins: status "tos" with IDD
			    // status "inactive" returns ACCOUNT_TOS. Both "suspended" and "suspended-tos" map
			    // to ACCOUNT_SUSPENDED.
			    if(strStatus.equalsIgnoreCase("terminated")){
				return ACCOUNT_TERMINATED;
			    }else if(strStatus.equalsIgnoreCase("tos")){
				return ACCOUNT_TOS;
			    }else if(strStatus.equalsIgnoreCase("suspended") || strStatus.equalsIgnoreCase("suspended-tos")){
				return ACCOUNT_SUSPENDED;
			    }else if(strIddStatus.equalsIgnoreCase("suspend")){
				if (!Constants.release) {
				    Log.d("OneComm","GetCallMinsAsyncTask - All pre-check is done");
				}
				resultCode = callAPIGetCallMins(dm.getBwUsername(), dm);
			    }else if(strIddStatus.equalsIgnoreCase("tidd")){
				return ACCOUNT_IDDSTATUS_TIDD;
			    }else if(strIddStatus.equalsIgnoreCase("suspend-tidd")){
				return ACCOUNT_IDDSTATUS_SUSPEND_TIDD;
			    }else if(strIddStatus.equalsIgnoreCase("inactive-tidd")){
				return ACCOUNT_IDDSTATUS_INACTIVE_TIDD;
			    }else if(strIddStatus.equalsIgnoreCase("inactive")){
				return ACCOUNT_IDDSTATUS_INACTIVE;
			    }else {
				if (!Constants.release) {
				    Log.d("OneComm","GetCallMinsAsyncTask - All pre-check is done");
				}
				resultCode = callAPIGetCallMins(dm.getBwUsername(), dm);
			    }
			    
			    // Office-line minutes must succeed before the ICFS2 fetch is tried. If the role
			    // flag is not exactly "TRUE" (case-sensitive), success of the first fetch alone is
			    // enough. When the ICFS2 fetch fails, the task returns GET_CALL_MINS_FAIL, but the
			    // office-line counters the first call stored stay in dm.
			    if(resultCode != null && resultCode.equals("0")){
				if (dm.getHaveIcfs2Role().equals("TRUE")) {
				    String icfs2BwUsername = dm.getIcfs2BwUsername();
				    resultCode = callAPIGetIcfs2CallMins(icfs2BwUsername, dm);
                                    if(resultCode != null && resultCode.equals("0")){
					return GET_CALL_MINS_SUCCESS;
				    }else{
					return GET_CALL_MINS_FAIL;
				    }
				}else{
				    return GET_CALL_MINS_SUCCESS;
				}
			    }else{
				return GET_CALL_MINS_FAIL;
			    }
			    
			}else if(up != null && "1008".equals(up.getResultCode()) && up.getMessage().contains("Matched")){
				return ACCOUNT_INVALID_PASSWORD;
			}else if(up != null && "1016".equals(up.getResultCode()) && up.getMessage().contains("devicePIN")){
				return ACCOUNT_INVALID_DEVICE_PIN;
			}else{
				return ACCOUNT_NOT_CHECK;
			}
		}
	}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// The progress dialog is dismissed before any alert is shown so the two never overlap.
			dismissQueryLoadingDialog();
			if(result.equals(NO_INTERNET_CONNECTION)){
				showDialog(NO_INTERNET_CONNECTION);
			}else if(result.equals(ACCOUNT_TERMINATED)){
				showDialog(ACCOUNT_TERMINATED);
			}else if(result.equals(ACCOUNT_TOS)){
				showDialog(ACCOUNT_TOS);
			}else if(result.equals(ACCOUNT_IDDSTATUS_SUSPEND)){
				showDialog(ACCOUNT_IDDSTATUS_SUSPEND);
			}else if(result.equals(ACCOUNT_IDDSTATUS_TIDD)){
				showDialog(ACCOUNT_IDDSTATUS_TIDD);
			}else if(result.equals(ACCOUNT_IDDSTATUS_SUSPEND_TIDD)){
				showDialog(ACCOUNT_IDDSTATUS_SUSPEND_TIDD);
			}else if(result.equals(ACCOUNT_IDDSTATUS_INACTIVE_TIDD)){
				showDialog(ACCOUNT_IDDSTATUS_INACTIVE_TIDD);
			}else if(result.equals(ACCOUNT_IDDSTATUS_INACTIVE)){
				showDialog(ACCOUNT_IDDSTATUS_INACTIVE);
			}else if(result.equals(ACCOUNT_SUSPENDED)){
				showDialog(ACCOUNT_SUSPENDED);
			}else if(result.equals(ACCOUNT_NOT_CHECK)){
				// A profile that could not be checked reuses the GET_CALL_MINS_FAIL dialog,
				// because onCreateDialog has no case for ACCOUNT_NOT_CHECK.
				if (!Constants.release) {
					Log.d("OneComm", "QueryLineFeatureAsyncTask - ACCOUNT_NOT_CHECK");
				}
				showDialog(GET_CALL_MINS_FAIL);
			}else if(result.equals(ACCOUNT_INVALID_PASSWORD)){
				if (!Constants.release) {
					Log.d("OneComm", "QueryLineFeatureAsyncTask - ACCOUNT_INVALID_PASSWORD");
				}
				showDialog(ACCOUNT_INVALID_PASSWORD);
			}else if(result.equals(ACCOUNT_INVALID_DEVICE_PIN)){
				if (!Constants.release) {
					Log.d("OneComm", "QueryLineFeatureAsyncTask - ACCOUNT_INVALID_DEVICE_PIN");
				}
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			}else if(result.equals(GET_CALL_MINS_FAIL)){
				showDialog(GET_CALL_MINS_FAIL);
			}else if(result.equals(GET_CALL_MINS_SUCCESS)){
				// nothing to show on success
			}
		}
	}
    
    /**
     * Requests office-line minutes with the fixed arguments "1" and "O" plus the stored
     * credentials. On result code "0" it copies nine counter fields into dm's min-counter entries
     * and returns "0". Otherwise it stores nothing and returns the server's code, which may be
     * null. Being static, it works with whichever DataManipulate it is given.
     */
    public static String callAPIGetCallMins(String officelineBwUsername, DataManipulate dm){
		String profileID = dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();
		
		if (!Constants.release) {
			Log.d("OneComm", "callMinsInfo - profileID:" + profileID +" userID:"+ userID + " bwUsername:"+ officelineBwUsername);
		}
		
		CallMinsInfo callMinsInfo = PlatformAPI.getCallMins(profileID, userID, pw, officelineBwUsername, "1", "O", devicePIN);
		String minsResultCode = callMinsInfo.getResultCode();
		String minsMessage = callMinsInfo.getMessage();
		
		if (!Constants.release) {
			Log.d("OneComm", "callMinsInfo Result Code: " + minsResultCode);
		}
		
		if (!Constants.release) {
			Log.d("OneComm", "callMinsInfo Result Message: " + minsMessage);
		}
		
		if (minsResultCode != null && minsResultCode.equals("0")) {
			if (!Constants.release) {
				Log.d("OneComm", "callMinsInfo return true with " + minsResultCode);
			}
			
			
			// These values are what IDDManagementInOutUsageActivity later shows as the office-line
			// month usage.
			dm.setMinCounterCallDirection(callMinsInfo.getCallDirection());
			dm.setMinCounterCallType(callMinsInfo.getCallType());
			dm.setMinCounterDayCounter(callMinsInfo.getDayCounter());
			dm.setMinCounterDayLimit(callMinsInfo.getDayLimit());
			dm.setMinCounterMonthCounter(callMinsInfo.getMonthCounter());
			dm.setMinCounterMonthLimit(callMinsInfo.getMonthLimit());
			dm.setMinCounterMonthExtra(callMinsInfo.getMonthExtra());
			dm.setMinCounterMonthResetDay(callMinsInfo.getMonthResetDay());
			dm.setMinCounterUserPhoneNum(callMinsInfo.getUserPhoneNum());
			
			return "0";
		} else {
			if (!Constants.release) {
				Log.i("OneComm", "callMinsInfo return false: " + minsResultCode + " " + callMinsInfo.getMessage());
			}
			return minsResultCode;
		}
	}
    
    /**
     * Same flow as callAPIGetCallMins, but it passes "T" instead of "O" and writes the Icfs2
     * entries of dm, so the two sets of counters never overwrite each other.
     */
    public static String callAPIGetIcfs2CallMins(String icfs2BwUsername, DataManipulate dm){
		String profileID = dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();
		
		if (!Constants.release) {
			Log.d("OneComm", "callMinsInfo Icfs2 - profileID:" + profileID +" userID:"+ userID + " bwUsername:"+ icfs2BwUsername);
		}
		
		String callType = "1";
		
		
		CallMinsInfo callMinsInfo = PlatformAPI.getCallMins(profileID, userID, pw, icfs2BwUsername, callType, "T", devicePIN);
		String minsResultCode = callMinsInfo.getResultCode();
		String minsMessage = callMinsInfo.getMessage();
		
		if (!Constants.release) {
			Log.d("OneComm", "callMinsInfo Icfs2 Result Code: " + minsResultCode);
		}
		
		if (!Constants.release) {
			Log.d("OneComm", "callMinsInfo Icfs2 Result Message: " + minsMessage);
		}
		
		if (minsResultCode != null && minsResultCode.equals("0")) {
			if (!Constants.release) {
				Log.d("OneComm", "callMinsInfo Icfs2 return true with " + minsResultCode);
			}
			
			dm.setIcfs2MinCounterCallDirection(callMinsInfo.getCallDirection());
			dm.setIcfs2MinCounterCallType(callMinsInfo.getCallType());
			dm.setIcfs2MinCounterDayCounter(callMinsInfo.getDayCounter());
			dm.setIcfs2MinCounterDayLimit(callMinsInfo.getDayLimit());
			dm.setIcfs2MinCounterMonthCounter(callMinsInfo.getMonthCounter());
			dm.setIcfs2MinCounterMonthLimit(callMinsInfo.getMonthLimit());
			dm.setIcfs2MinCounterMonthExtra(callMinsInfo.getMonthExtra());
			dm.setIcfs2MinCounterMonthResetDay(callMinsInfo.getMonthResetDay());
			dm.setIcfs2MinCounterUserPhoneNum(callMinsInfo.getUserPhoneNum());
			
			return "0";
		} else {
			if (!Constants.release) {
				Log.i("OneComm", "callMinsInfo Icfs2 return false: " + minsResultCode + " " + callMinsInfo.getMessage());
			}
			return minsResultCode;
		}
    }
    
    /**
     * Finishing this activity returns the user to the screen beneath it. Every blocking alert
     * except the logout ones leaves this way.
     */
    private void backToMorePage() {
		this.finish();
	}
    
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case NO_INTERNET_CONNECTION:
			// Non-cancelable alerts leave OK as the only way out, and OK finishes the activity.
			builder.setMessage(R.string.idd_mgnt_no_connection)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					backToMorePage();
				}
			});
			dialog = builder.create();
			break;
		case ACCOUNT_SUSPENDED:
			builder.setMessage(R.string.account_suspended)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					backToMorePage();
				}
			});
			dialog = builder.create();
			break;
		case ACCOUNT_TOS:
			builder.setMessage(R.string.account_tos)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					backToMorePage();
				}
			});
			dialog = builder.create();
			break;
		case ACCOUNT_TERMINATED:
			builder.setMessage(R.string.account_terminated)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					// A terminated account is logged out with the reason "AUTH_FAIL_PASSWORD", the
					// same reason as a wrong password, before the activity finishes.
					AppUtil.AccountAuthenIncorrectLogout(IDDManagementActivity.this, dm, "AUTH_FAIL_PASSWORD");
					finish();
				}
			});
			dialog = builder.create();
			break;
		case ACCOUNT_INVALID_DEVICE_PIN:
			builder.setMessage(R.string.account_auth_fail_dpin)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					// The device PIN mismatch logs out with its own reason,
					// "AUTH_FAIL_DEVICE_PIN".
					AppUtil.AccountAuthenIncorrectLogout(IDDManagementActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
					finish();
				}
			});
			dialog = builder.create();
			break;
		case ACCOUNT_INVALID_PASSWORD:
			builder.setMessage(R.string.account_auth_fail_pwd)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					AppUtil.AccountAuthenIncorrectLogout(IDDManagementActivity.this, dm, "AUTH_FAIL_PASSWORD");
					finish();
				}
			});
			dialog = builder.create();
			break;
		case ACCOUNT_IDDSTATUS_TIDD:
			builder.setMessage(R.string.account_iddstatus_tidd)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					backToMorePage();
				}
			});
			dialog = builder.create();
			break;
		case ACCOUNT_IDDSTATUS_SUSPEND_TIDD:
			builder.setMessage(R.string.account_iddstatus_suspend_tidd)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					backToMorePage();
				}
			});	
			dialog = builder.create();
			break;	
		case ACCOUNT_IDDSTATUS_INACTIVE_TIDD:
			builder.setMessage(R.string.account_iddstatus_inactive_tidd)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					backToMorePage();
				}
			});	
			dialog = builder.create();
			break;	
		case ACCOUNT_IDDSTATUS_INACTIVE:
			builder.setMessage(R.string.account_iddstatus_inactive)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					backToMorePage();
				}
			});	
			dialog = builder.create();
			break;	
		case GET_CALL_MINS_FAIL:
			builder.setMessage(R.string.idd_mgnt_unknown_limit)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					backToMorePage();
				}
			});
			dialog = builder.create();
			break;

			
		case EMPTY_LIST:
			// Unlike the other alerts, this one is cancelable and its OK only closes it, leaving
			// the menu open.
			builder.setMessage(R.string.idd_mgnt_country_whitelist_emptylist)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		// An id with no matching case returns null.
		return dialog;
	}	
}
