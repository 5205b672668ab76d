/*
 * Runs the messaging-options tab, which shows voicemail, e-fax inbox and fax-send rows with
 * notification badges, and enables or disables each row from values read through DataManipulate
 * every time the screen resumes. Tapping a row opens the matching screen for a result, and a
 * number returned from any of them is passed to the dial pad tab through a static bundle. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy refreshes the badges
 * while the screen is alive. A voicemail VoIP call dials "*90" through MobileSipService. An
 * AsyncTask re-fetches the user profile, stores the SIP values in shared preferences and maps the
 * account state to a code that decides between starting SIP login and showing an error dialog.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.readystatesoftware.viewbadger.BadgeView;

public class MessagingOptionActivity extends CustomActivity 
{

	/**
	 * All three rows launch their screens with CHECK_VM as the request code, so onActivityResult
	 * handles a VM_CALL result from any of them the same way; VM_CALL is the result code a child
	 * returns when it wants a number dialed.
	 */
	public static int CHECK_VM = 1301;
	public static int CHECK_EFAX = 1302;
	public static int VM_CALL = 1303;
	
	/**
	 * Progress dialog shown while the profile task runs; it is set back to null once dismissed, so
	 * the next show builds a fresh one.
	 */
	private ProgressDialog mVoipLoadingDialog;
    private BadgeView badgeVM = null;
    private BadgeView badgeFax = null;
    
    private RelativeLayout rlayoutMsgOptVm;
    private RelativeLayout rlayoutMsgOptEfax;
    private RelativeLayout rlayoutMsgOptEfaxSend;
    private TextView vmText = null;
    private TextView efaxText = null;
    private TextView efaxSendText = null;
    
    /**
     * Result code from doInBackground when the profile request could not reach the server;
     * onPostExecute maps it to the connection-failure message.
     */
    private final int NO_INTERNET_CONNECTION = 2002;
    
	/**
	 * Account-state codes returned by doInBackground. ACCOUNT_NOT_CHECK is the starting value and
	 * is still returned when retrieval fails with a code that none of the specific checks match.
	 */
	private final int ACCOUNT_NORMAL = 0;
	private final int ACCOUNT_SUSPENDED = 5011;
	private final int ACCOUNT_TOS = 5012;
	private final int ACCOUNT_TERMINATED = 5013;
	private final int ACCOUNT_IDD_TIDD = 5014;
	private final int ACCOUNT_NOT_CHECK = 5015;
	private final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
	private final int ACCOUNT_INVALID_PASSWORD = 5017;    
	
    /**
     * Holds whether the last "*90" call was started by MobileSipService; onResume resets it to
     * false.
     */
    private boolean leaveToMakeCall = false;
    
	private int AUTO_SIP_UNREG_COUNT_DOWN_TIME = 30;
    
	/**
	 * Settings accessor created in onCreate; onResume, the back-key handler and the badge receiver
	 * all read it, so it must exist before any of them runs.
	 */
	DataManipulate dm = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messaging_option_activity);
		dm = new DataManipulate(MessagingOptionActivity.this);

        badgeVM = (BadgeView) findViewById(R.id.badge_voicemail);
        badgeFax = (BadgeView) findViewById(R.id.badge_efax);
        
        rlayoutMsgOptVm = (RelativeLayout) findViewById(R.id.rLayout_msg_opt_vm);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing IDDVoicemailActivity forward instead
        // of stacking a new one; the "from" extra tells the child it was opened from this screen.
        rlayoutMsgOptVm.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intentIDDV = new Intent(MessagingOptionActivity.this, IDDVoicemailActivity.class);
				intentIDDV.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intentIDDV.putExtra("from", "MSGOPT");
				startActivityForResult(intentIDDV, CHECK_VM);
			}
        	
        });
        
        
        rlayoutMsgOptEfax = (RelativeLayout) findViewById(R.id.rLayout_msg_opt_efax);
        rlayoutMsgOptEfax.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intentIDDV = new Intent(MessagingOptionActivity.this, IDDEfaxActivity.class);
				intentIDDV.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intentIDDV.putExtra("from", "MSGOPT");
				startActivityForResult(intentIDDV, CHECK_VM);
			}
        	
        });
        
        rlayoutMsgOptEfaxSend = (RelativeLayout) findViewById(R.id.rLayout_msg_opt_efax_send);
        rlayoutMsgOptEfaxSend.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent(MessagingOptionActivity.this, EfaxSendActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("from", "MSGOPT");
				startActivityForResult(intent, CHECK_VM);
			}
        	
        });
        
        vmText = (TextView) findViewById(R.id.msg_opt_vm);
        efaxText = (TextView) findViewById(R.id.msg_opt_efax);
        efaxSendText = (TextView) findViewById(R.id.msg_opt_efax_send);


        // The receiver is registered here and unregistered in onDestroy. The two calls must stay
        // paired, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        updateNotiBadgeReceiver = new UpdateNotificationBadgeReceiver();
        
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obmemex.mobile.hktsmartline.intent.updatenotibadge");
		registerReceiver(updateNotiBadgeReceiver, filter);        
	}	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		if (!Constants.release)
		{
			Log.d("OneComm", "MessagingOptionActivity onResume");
		}
		
		leaveToMakeCall = false;

		// A badge is shown only when its stored flag is exactly "TRUE"; any other value hides it.
		// INVISIBLE keeps the badge's layout space, so the rows do not shift.
		if (dm.getHaveVMNoti().equals("TRUE")){
			badgeVM.setVisibility(View.VISIBLE);
		}
		else {
			badgeVM.setVisibility(View.INVISIBLE);
		}
		
		if (dm.getHaveFaxNoti().equals("TRUE")){
			badgeFax.setVisibility(View.VISIBLE);
		}
		else {
			badgeFax.setVisibility(View.INVISIBLE);
		}
		
		// Every row is first reset to white and clickable, and then disabled according to the
		// stored flags. This way, a row greyed out earlier becomes usable again if its flag
		// changed while the screen was paused.
		vmText.setTextColor(Color.WHITE);
		rlayoutMsgOptVm.setClickable(true);
		
		efaxText.setTextColor(Color.WHITE);
		rlayoutMsgOptEfax.setClickable(true);
		efaxSendText.setTextColor(Color.WHITE);
		rlayoutMsgOptEfaxSend.setClickable(true);
		
		// The voicemail row stays enabled only when getVoicemail returns exactly "TRUE".
		if (!dm.getVoicemail().equals("TRUE")){
			vmText.setTextColor(Color.DKGRAY);
			rlayoutMsgOptVm.setClickable(false);
		}
		
		// The e-fax row is enabled only when the status equals "active" exactly; the comparison is
		// case-sensitive. When active, the label gets " - " and the stored e-fax number appended;
		// otherwise the plain label is restored, so an old number does not linger.
		if (!dm.getEfaxStatus().equals("active")){
			efaxText.setText(getString(R.string.msg_opt_efax));
			efaxText.setTextColor(Color.DKGRAY);
			rlayoutMsgOptEfax.setClickable(false);
		}
		else {
			efaxText.setText(getString(R.string.msg_opt_efax) + " - " +dm.getEfaxNumber());
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only a VM_CALL result for a CHECK_VM request is acted on. A null intent or a missing
		// "number" extra is ignored.
		if (requestCode == CHECK_VM && resultCode == VM_CALL){
			if (intent == null){
				return;
			}
			//Returned Number
			String number = intent.getStringExtra("number");
			if (number != null){
				if (!Constants.release)
				{
					Log.d("OneComm", "view Number = " + number);
				}
				// DialPadActivity reads this static bundle when its tab comes up. getParent() must
				// be a TabActivity with a tab tagged "keypad", or the cast throws
				// ClassCastException.
				DialPadActivity.resumeBundle = new Bundle();
		        DialPadActivity.resumeBundle.putString("action", "dial");
		        DialPadActivity.resumeBundle.putString("number", number);
				((TabActivity)getParent()).getTabHost().setCurrentTabByTag("keypad");
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back returns to the stored home tab, or finishes the activity when that tab is already
		// current. Returning true consumes the key in both cases, so the default back handling
		// never runs here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			TabActivity tabActivity = (TabActivity)getParent();
			String currentTabTag = tabActivity.getTabHost().getCurrentTabTag();
			//home page tab
			String tabName = dm.getHomeTabPage();
			if (currentTabTag.equals(tabName))
			{
				finish();
				
			}
			else
			{
				tabActivity.getTabHost().setCurrentTabByTag(tabName);
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	
	
	/**
	 * Dials voicemail only when MobileSipService reports a connection. Otherwise a non-cancelable
	 * dialog explains the failure, and its OK button only closes it.
	 */
	public void voiceMailVoipCall() 
    {
		if(MobileSipService.getInstance().isConnected() )
		{
			makeInternetCall();
		}
		else 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(MessagingOptionActivity.this, R.style.SmartlineAlertDialogStyle);
			builder.setCancelable(false).setMessage(R.string.metaswitch_vm_call_fail).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
            });
			builder.create().show();
		}
    }
    
	
    public void makeInternetCall() {
    	// Dials "*90" over SIP and records whether the call was started.
    	leaveToMakeCall = MobileSipService.getInstance().call("*90", MessagingOptionActivity.this, false);
    }

    
    /**
     * Checks for a running service by comparing fully qualified class names; Integer.MAX_VALUE
     * asks for the whole running-service list. The terminated-account handler uses it so that it
     * only stops services that are running.
     */
    private boolean isNetWorkCheckingServiceRunning()
    {
    	final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE); 
    	for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) 
    	{ 
	    	if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService".equals(runningServiceInfo.service.getClassName())) 
	    	{ 
	    		return true; 
	    	}
    	}
    	return false;
    }
    
    
    /**
     * Same scan as isNetWorkCheckingServiceRunning, matching SmartLineService instead.
     */
    private boolean isSmartLineServiceRunning()
    {
    	final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE); 
    	for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) 
    	{ 
	    	if ("com.obmemex.mobile.hktsmartline.service.SmartLineService".equals(runningServiceInfo.service.getClassName())) 
	    	{ 
	    		return true; 
	    	}
    	}
    	return false;
    }    
    
    
	private void showCallForwardDialog()
	{
		// A new dialog is built only when none is currently showing, so repeated calls do not
		// stack dialogs. It is non-cancelable and is closed only by dismissCallForwardDialog.
		if(mVoipLoadingDialog == null || (mVoipLoadingDialog != null && !mVoipLoadingDialog.isShowing()))
		{
			mVoipLoadingDialog = new ProgressDialog(MessagingOptionActivity.this, R.style.SmartlineProgressDialogStyle);
			mVoipLoadingDialog.setProgressStyle(3);
			mVoipLoadingDialog.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
			mVoipLoadingDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
			mVoipLoadingDialog.setCancelable(false);
			mVoipLoadingDialog.show();
		}
	}
	
    
	public void dismissCallForwardDialog()
   {
		// Dismisses the dialog only if it is showing, then drops the reference so that
		// showCallForwardDialog creates a new one next time.
		if(mVoipLoadingDialog != null && mVoipLoadingDialog.isShowing())
		{
			mVoipLoadingDialog.dismiss();
			mVoipLoadingDialog = null;
		}
   }
    
    
    /**
     * Fetches the profile off the UI thread. onPreExecute shows the progress dialog,
     * doInBackground returns one of the account-state codes, and onPostExecute, back on the UI
     * thread, acts on that code and dismisses the dialog.
     */
    private class metaSwitchSipRegAsyncTask extends AsyncTask<Void, Void, Integer> 
    {
    	@Override
    	protected void onPreExecute()
    	{
            super.onPreExecute();
            if (!Constants.release)
			{
				Log.d("OneComm", "metaSwitchSipRegAsyncTask Start");
			}
                        
            showCallForwardDialog();
    	}
    	
    	
        @Override
        protected Integer doInBackground(Void... args) 
        {
        	Integer returnValue = ACCOUNT_NOT_CHECK;
			UserProfile userProfile = null;
			// A separate DataManipulate is built from the application context to read the stored
			// ID, password and PIN for the request.
			DataManipulate dm = new DataManipulate(getApplicationContext());
			
			userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(MessagingOptionActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

			// Server-connection failure is checked first, so it wins over any result code the
			// profile carries.
			if(userProfile.isConnectServerFailedFlag() == true)
			{
				returnValue = NO_INTERNET_CONNECTION;
				return returnValue;
			}
			
			if(!Constants.release) Log.d("OneComm", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
			
			// Result code "0" is the only case that stores the returned values and derives an
			// account state.
			if ((userProfile != null) && "0".equals(userProfile.getResultCode()))
			{
				if(!Constants.release) Log.d("OneComm", "auto retrieve profile success");
				
				// commit() writes synchronously, so the status values read back just below are the
				// ones just stored. If the profile gave no status, the defaults treat the account
				// as "active".
				SharedPreferences settings = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				editor.putString("status", userProfile.getStatus());
				editor.putString("iddstatus", userProfile.getIddStatus());
				editor.putString("sipNumber", userProfile.getMsUserName());
				editor.putString("sipAuthUser", userProfile.getMsUserName());
				editor.putString("sbcDomain", userProfile.getSbcDomain());
				editor.putString("sipPwd", userProfile.getSipPwd());
				editor.commit();
				
				String status = settings.getString("status", "active");
				String iddStatus = settings.getString("iddstatus", "active");
            
				
				// The checks run in a fixed order: terminated, tos, suspended or suspended-tos
				// (all compared case-insensitively), and then iddstatus containing "tidd" in one
				// of three casings. For example, status "Suspended" with iddstatus "TIDD" returns
				// ACCOUNT_SUSPENDED, because status is checked first.
				if(status.equalsIgnoreCase("terminated"))
	            {
					return ACCOUNT_TERMINATED;
	            }
	            else if(status.equalsIgnoreCase("tos")) 
	            {
	            	return ACCOUNT_TOS;
	            }        
	            else if( status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos") )
	            {
	            	return ACCOUNT_SUSPENDED;
	            }
				else if(iddStatus.contains("tidd") || iddStatus.contains("Tidd") || iddStatus.contains("TIDD"))
                {
                	return ACCOUNT_IDD_TIDD;
                }
				else 
				{
					returnValue = ACCOUNT_NORMAL;
				}
				
			} 
			else 
			{
				// Result "1008" with a message containing "Matched DN" means invalid password, and
				// "1016" with "devicePIN" means invalid device PIN. Any other failure keeps
				// ACCOUNT_NOT_CHECK.
				if ((userProfile != null) && (userProfile.getResultCode().equals("1008")) && (userProfile.getMessage().contains("Matched DN"))) 
				{
					return ACCOUNT_INVALID_PASSWORD;
				}


				if ((userProfile != null) && (userProfile.getResultCode().equals("1016")) && (userProfile.getMessage().contains("devicePIN"))) 
				{
					return ACCOUNT_INVALID_DEVICE_PIN;
				}
				
				if(!Constants.release) Log.d("OneComm", "auto retrieve profile fail");
				// Unlike the other logs, this one is written in release builds too.
				Log.d("OneComm", "fail result code = " + userProfile.getResultCode());
			}

            return returnValue;
        }

        @Override
        protected void onPostExecute(final Integer userProfileFlag) 
        {
			if (!Constants.release)
			{
				Log.d("OneComm", "userProfile.getResultCode = " + userProfileFlag);
			}
			
			// ACCOUNT_NORMAL turns auto-start on and then starts SIP login. Login is skipped only
			// when the connection status is 2 and the stored 3G VoIP setting is exactly "FALSE".
			if(userProfileFlag!= null&&userProfileFlag.equals(ACCOUNT_NORMAL))
			{
				if (!Constants.release)
				{
					Log.d("OneComm", "First Async Task Success");
				}
            
				if (!Constants.release)
				{ 
					Log.d("OneComm", "Start Sip Reg");
				}
				
				DialPadActivity.turnAutoStartOn(MessagingOptionActivity.this, true);

				// on connection status 2, only log in when 3G VoIP is allowed
				if (AppUtil.getDataConnectionStatus(MessagingOptionActivity.this) != 2
						|| (AppUtil.getDataConnectionStatus(MessagingOptionActivity.this) == 2
						&& !MessagingOptionActivity.this.dm.getAllow3GVoip().equals("FALSE")))
				{
					// The handler is bound to the main looper, so work posted by the login runs on
					// the UI thread.
					MobileSipService.getInstance().httpsLogin(MessagingOptionActivity.this, new Handler(Looper.getMainLooper()));
				}
			}
			else 
			{
				// Invalid password and invalid device PIN use managed dialogs keyed by their codes
				// and return right away.
				if(userProfileFlag!= null&&userProfileFlag.equals(ACCOUNT_INVALID_PASSWORD))
				{
					showDialog(ACCOUNT_INVALID_PASSWORD);
					return;
				}
				else if(userProfileFlag!= null&&userProfileFlag.equals(ACCOUNT_INVALID_DEVICE_PIN))
				{
					showDialog(ACCOUNT_INVALID_DEVICE_PIN);
					return;
				}
				else
				{
                	
					AlertDialog.Builder builder = new AlertDialog.Builder(MessagingOptionActivity.this, R.style.SmartlineAlertDialogStyle);
					
					// Codes other than ACCOUNT_NOT_CHECK get a message matched to their state.
					// ACCOUNT_NOT_CHECK falls to the else branch, which shows the generic
					// incoming-call failure text.
					if(userProfileFlag != null && (!userProfileFlag.equals(ACCOUNT_NOT_CHECK))) 
					{
						if(userProfileFlag.intValue() == NO_INTERNET_CONNECTION )
						{
							builder.setMessage(R.string.common_fail_connect_to_server_msg);
						}
						else if(userProfileFlag.equals(ACCOUNT_TERMINATED))
						{
							builder.setMessage(R.string.account_terminated);
						}
						else if(userProfileFlag.equals(ACCOUNT_TOS))
						{
							builder.setMessage(R.string.account_tos);
						}
						else if(userProfileFlag.equals(ACCOUNT_IDD_TIDD))
						{
							builder.setMessage(R.string.account_iddstatus_not_active);
						}                        
						else if(userProfileFlag.equals(ACCOUNT_SUSPENDED))
						{
							builder.setMessage(R.string.account_suspended);
						}
						
						// Auto-start is turned off for every handled state except the TIDD one.
						if(!userProfileFlag.equals(ACCOUNT_IDD_TIDD))
						{
							DialPadActivity.turnAutoStartOn(MessagingOptionActivity.this, false);
						}
						
						if(userProfileFlag.equals(ACCOUNT_IDD_TIDD))
						{
							// For the TIDD state, the dialog is only informative: pressing OK
							// turns auto-start back on and starts SIP login anyway.
							builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									if (!Constants.release)
									{
										Log.d("OneComm", "First Async Task Success, Start Sip Reg");
									}
									
									DialPadActivity.turnAutoStartOn(MessagingOptionActivity.this, true);
									
									MobileSipService.getInstance().httpsLogin(MessagingOptionActivity.this, new Handler(Looper.getMainLooper()));
								}
							});
						}
						else if(userProfileFlag.equals(ACCOUNT_TERMINATED))
						{
							// For a terminated account, OK marks the user logged out, stops the
							// network-checking and SmartLine services if they are running, opens
							// LoginActivity with the stored login ID, sets RESULT_OK and finishes
							// this screen.
							builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
							{
				                public void onClick(DialogInterface dialog, int which) 
				                {
				                	dm.setIsLogin("NO");
				                	
									if (!Constants.release)
									{
										Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
									}
									
									//Stop network checking service
									if (isNetWorkCheckingServiceRunning()) 
									{
										stopService(new Intent(MessagingOptionActivity.this, NetWorkCheckingService.class));
									}
									
									//Stop smartline service
									if (isSmartLineServiceRunning()) 
									{
										stopService(new Intent(MessagingOptionActivity.this, SmartLineService.class));
									}   
				                	
				                	Intent intent = new Intent(MessagingOptionActivity.this, LoginActivity.class);
				    				intent.putExtra("LOGIN_ID", dm.getLoginID());
				    				startActivity(intent);
				    				setResult(RESULT_OK, intent);
				    				
				                    finish();
				                }
				            });
						}
						else
						{
							builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
							{
				                public void onClick(DialogInterface dialog, int which) {}
				            });
						}
						
						builder.setCancelable(false);
						builder.show();
					}
					else
					{
						if(userProfileFlag.intValue() == NO_INTERNET_CONNECTION )
						{
							builder.setMessage(R.string.common_fail_connect_to_server_msg);
	                    }
						else
						{
							builder.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
						}
						
						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
						{
			                public void onClick(DialogInterface dialog, int which) {}
			            });
						
						builder.setCancelable(false);
						builder.show();
						
						// After a generic failure, auto-start is turned off so the dial pad does
						// not try to log in again on its own.
						DialPadActivity.turnAutoStartOn(MessagingOptionActivity.this, false);
                
					}
				}
			}
        
			// Reached by every path that does not return early; it closes the progress dialog
			// opened in onPreExecute.
			dismissCallForwardDialog();
				
			super.onPostExecute(userProfileFlag);
        }
    }  
    	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		if (!Constants.release)
		{
			Log.d("OneComm", "MessagingOptionActivity oDestroy");
		}
		// Pairs with the registration in onCreate.
		unregisterReceiver(updateNotiBadgeReceiver);
	}
	
    @Override
    protected void onPause() 
    {
		super.onPause();
                
		if (!Constants.release)
		{
			Log.d("OneComm", "MessagingOptionActivity onPause");
		}

    }
    
    
    private UpdateNotificationBadgeReceiver updateNotiBadgeReceiver = null;

	/**
	 * Re-reads the stored notification flags when the update-badge broadcast arrives and applies
	 * the same visibility rule as onResume. The update is posted to the UI thread.
	 */
	public class UpdateNotificationBadgeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.updatenotibadge")) {
				 runOnUiThread(new Runnable() {
		        	  
		        	  public void run() {
		  				if (!Constants.release){
		  					Log.d("OneComm", "MessagingOptionActivity receive update noti badge intent");
		  				}
		  				
		  				if (dm.getHaveVMNoti().equals("TRUE")){
		  					badgeVM.setVisibility(View.VISIBLE);
		  				}
		  				else {
		  					badgeVM.setVisibility(View.INVISIBLE);
		  				}
		  				
		  				if (dm.getHaveFaxNoti().equals("TRUE")){
		  					badgeFax.setVisibility(View.VISIBLE);
		  				}
		  				else {
		  					badgeFax.setVisibility(View.INVISIBLE);
		  				}
		        	  }
				 });
			}
		}
	}    
	
}
