/*
 * Background service base that watches telephony and ties native phone calls to the Linphone SIP
 * session. onCreate registers call-state listening: a TelephonyCallback on API 31 and above when
 * READ_PHONE_STATE is granted, otherwise legacy listeners for service state and call state. It
 * also registers a receiver for the location broadcasts that the service-state listener sends. The
 * service-state listener maps the operator's country code to a within-HK or out-of-HK broadcast,
 * which updates the stored registration location and may show a back-in-HK alert. Every call-state
 * change goes through phoneState, which pauses the SIP call when the native call goes off-hook and
 * resumes it when the phone is idle.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.PhoneStateReceiver;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertBackHK;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertNativeIncall;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

abstract public class AbstractNetWorkCheckingService extends Service{
	private static final String debug_tag = "NetWorkCheckingService";
	private SharedPreferences sp;
	private MyPhoneStateListener myPhoneStateListener;
	private MyPhoneCallStateListener myPhoneCallStateListener;
	/**
	 * Holds the last ringing or off-hook state, so the idle branch can tell an answered call has
	 * just ended.
	 */
	private int prev_state;


	ConnectivityManager cm;
	NetworkInfo ni;

	private TelephonyManager mTelephonyManager;
	/**
	 * Last ServiceState value from the legacy listener.
	 */
	public int state;
	String getNetworkCountryIso ="";
	String networkCountryIso = ""; 

	/**
	 * Set only when an off-hook state finds a SIP call in progress. The idle branch relies on it
	 * being non-null before resuming paused calls.
	 */
	private LinphoneCore lLinphoneCore;
	private LinphoneCall currentCall = null;

	private int playBackLevel = -1;

	public final String FGNAME_OUT_OF_TOWN = "3";
	private final int NO_INTERNET_CONNECTION = 2002;
	

	protected DataManipulate dm;
	public static boolean isNativeIncall;// This is for check if there is a incoming call of native incall
	/**
	 * Set true just before the back-in-HK alert activity is started.
	 */
	public static boolean isShowAlertHK;
	
	/**
	 * Returns null, so the service cannot be bound and works only as a started service.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(!Constants.release) Log.i(debug_tag,"start the servcie") ;
		
		cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		myPhoneStateListener = new MyPhoneStateListener();
		myPhoneCallStateListener = new MyPhoneCallStateListener();
		//For Android 12
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    		// If the permission is missing on API 31 and above, no call listener is registered at
    		// all.
    		int permissionCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            	if(!Constants.release) Log.i(debug_tag,"checkSelfPermission is true");
            	mTelephonyManager.registerTelephonyCallback(getMainExecutor(),callStateListener);
            }
        } else {
        	// Below API 31, both service state and call state come through the legacy listeners.
        	mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
		// Select the native call listener mode
    	mTelephonyManager.listen(myPhoneCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
		
		sp = getSharedPreferences("com.obmemex.mobile.onecomm",0);
		dm = new DataManipulate(getBaseContext());
		
		// Listens for the two actions MyPhoneStateListener broadcasts. The unknown-operator action
		// is not included, so it is not handled here.
		connectionChangeReceiver = new ConnectionChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.withinhongkong");
		intentFilter.addAction("com.obmemex.mobile.hktsmartline.intent.outofhongkong");
		registerReceiver(connectionChangeReceiver, intentFilter);
	}
	

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public void onDestroy() {
		// Deattach the listener and free the PhoneStateListener
		mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		mTelephonyManager.listen(myPhoneCallStateListener, PhoneStateListener.LISTEN_NONE);
		// callStateListener is null below API 31, so it is unregistered only when it exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && callStateListener != null) {
			mTelephonyManager.unregisterTelephonyCallback(callStateListener);
		}

		if (connectionChangeReceiver != null) {
			// unregisterReceiver throws if the receiver is not registered. That exception is
			// ignored here so onDestroy still reaches super.onDestroy.
			try {
				unregisterReceiver(connectionChangeReceiver);
				connectionChangeReceiver = null;
			} catch (Exception e) {

			}
		}
		super.onDestroy();
	}
	

	/**
	 * Keeps the calls whose state is in the given set. For example, with three calls of which one
	 * is Paused, asking for Paused returns one call.
	 */
	public static final List<LinphoneCall> getCallsInState(LinphoneCore lc,
			Collection<LinphoneCall.State> states) {
		List<LinphoneCall> result = new ArrayList<LinphoneCall>();
		for (LinphoneCall call : getLinphoneCalls(lc)) {
			if (states.contains(call.getState())) {
				result.add(call);
			}
		}
		if(!Constants.release) Log.d("OneComm","Return getCallsInState");
		return result;
	}

	public static final List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
		if(!Constants.release) Log.d("OneComm","Return getLinphoneCalls");
		// Copies the core's call array into a new ArrayList that callers may modify.
		List<LinphoneCall> result = new ArrayList<LinphoneCall>(Arrays.asList(lc.getCalls()));
		if(!Constants.release) Log.d("OneComm","Return getLinphoneCalls");
		return result;
	}


	class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			if(!Constants.release) Log.i(debug_tag,serviceState.toString()) ;
			
			super.onServiceStateChanged(serviceState);
		
			state = serviceState.getState();
			if (state == ServiceState.STATE_IN_SERVICE){
				
				// Mobile country code of the registered operator
				String mcc = null;
				try {
					// The operator numeric string starts with the three-digit mobile country code.
					// If it is shorter than three characters, the exception is swallowed and mcc
					// stays null.
					if(serviceState.getOperatorNumeric() != null) mcc = serviceState.getOperatorNumeric().substring(0,3);
				} catch (IndexOutOfBoundsException e) {
				} 
				// "454" sends the within-HK action and any other code sends out-of-HK. A null code
				// sends the unknown-operator action only when the service is in service.
				if("454".equals(mcc)){
					Intent intent = new Intent();
					intent.setAction("com.obmemex.mobile.hktsmartline.intent.withinhongkong");
					getApplicationContext().sendBroadcast(intent);
				}
				else if(mcc != null){
					Intent intent = new Intent();
					intent.setAction("com.obmemex.mobile.hktsmartline.intent.outofhongkong");
					getApplicationContext().sendBroadcast(intent);
				}
				else if(mcc == null){
					Intent intent = new Intent();
					intent.setAction("com.obmemex.mobile.hktsmartline.intent.unknownoperator");
					getApplicationContext().sendBroadcast(intent);
				}
				
			}
			
		}

	}

	public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Leaving HK only rewrites a stored "HK" to "Overseas"; any other stored value stays
			// unchanged.
			if(intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.outofhongkong")){
				if(!Constants.release) Log.d("OneComm","NetworkCheckingService -- INTENT_ALERT_OUT_OF_HK");
				if(dm.getLastRegLocation().equals("HK")){
					dm.setLastRegLocation("Overseas");	
				}
			}else if(intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.withinhongkong")){
				if(!Constants.release) Log.d("OneComm","NetworkCheckingService -- INTENT_ALERT_WITHIN_HK");
				// Acts only on a change into HK, then only in MODE_FOREIGN. With a data connection
				// it clears the flag and shows the alert at once; without one it sets the flag to
				// "TRUE" instead.
				if(!dm.getLastRegLocation().equals("HK")){
					dm.setLastRegLocation("HK");
					if(!Constants.release)
						Log.d("OneComm","NetworkCheckingService -- startActivity -- TransparentActivityAlertBackHK");
					if(!Constants.release)
						Log.d("OneComm","AppUtil.hasDataConnection(context): " + AppUtil.hasDataConnection(context));
					if(!Constants.release)
						Log.d("OneComm","dm.getBackToHKInHK(): " + dm.getBackToHKInHK());


					if( "MODE_FOREIGN".equals(dm.getSelectedPresMgntMode()) ){

						if(AppUtil.hasDataConnection(context) ){
							dm.setBackToHKInHK("FALSE");
							
							Intent intent2 = new Intent(context, TransparentActivityAlertBackHK.class);
							// Starting an activity from a service context needs
							// FLAG_ACTIVITY_NEW_TASK.
							intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							isShowAlertHK = true;
							startActivity(intent2);
						}else{
							dm.setBackToHKInHK("TRUE");
						}
					}
				}
			}
		}
    }
    /**
     * Assigned in onCreate and nulled after unregistering in onDestroy.
     */
    private ConnectionChangeReceiver connectionChangeReceiver = null;
    

	class MyPhoneCallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String number){
			super.onCallStateChanged(state, number);
			// Handle the phone state
			phoneState(state,number);
		}
	};

	/**
	 * Shared by the legacy listener and the API 31 callback; the callback passes null for number.
	 * The number handed to PhoneStateReceiver comes from the stored sim-ring value, not from this
	 * parameter.
	 */
	public void phoneState(int state,String number){
		PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver();
		String incomingNumber = null;
		// Used to get if there is a native incoming call
    	incomingNumber = number;
		if(!Constants.release) Log.d("OneComm","PhoneStateListener incomingNumber = " + incomingNumber) ;
		// This is the save incoming call number
		String incomingNumberInput = null;
		incomingNumberInput = dm.getSimRingCallFrom();
		if(!Constants.release) Log.d("OneComm","PhoneStateListener incomingNumberInput = " + incomingNumberInput);
		 
		    switch (state) {
		      case TelephonyManager.CALL_STATE_RINGING:
		    	  prev_state=state;
		    	  
		    	  phoneStateReceiver.receiveCallsForAndroid12(TelephonyManager.EXTRA_STATE_RINGING, incomingNumberInput, AbstractNetWorkCheckingService.this);

				if(!Constants.release) Log.d("OneComm", "Native Incoming Call received and ringing");  
				isNativeIncall=true;
				
				// If a SIP call is active while the native phone rings, the in-call alert activity
				// is launched 1500 ms later on the current thread's looper.
				if(LinphoneService.isready() && LinphoneService.instance().getLinphoneCore().isIncall()) {
					if(!Constants.release) Log.d("OneComm", "Native Incoming Call ++ Smartline isIncall");  
					new Handler().postDelayed(nativeIncallRunnable, 1500);
		    	}
							     
			  break;

		      case TelephonyManager.CALL_STATE_OFFHOOK:
		    	  prev_state=state;
		    	  phoneStateReceiver.receiveCallsForAndroid12(TelephonyManager.EXTRA_STATE_OFFHOOK, incomingNumberInput, AbstractNetWorkCheckingService.this);


				if(!Constants.release) Log.d("OneComm", "Native Call OFFHOOK");
				isNativeIncall=true;
				if(LinphoneService.isready() && LinphoneService.instance().getLinphoneCore().isIncall()) {
					lLinphoneCore = LinphoneService.instance().getLinphoneCore();	
					currentCall = lLinphoneCore.getCurrentCall();
					if(!Constants.release) Log.d("OneComm", "Current Call = " + currentCall);
					if(currentCall != null){
						// Pauses the active SIP call once the native call is off-hook. The core
						// reference is kept so the idle branch can resume the call later.
						boolean pausedCalls = lLinphoneCore.pauseCall(currentCall);
						if(!Constants.release) Log.d("OneComm", "Native Call OFFHOOK - pausedCalls: " + pausedCalls);
					}
				}
			  break;
		      
		      case TelephonyManager.CALL_STATE_IDLE:
		    	if(!Constants.release) Log.d("OneComm", "Native Call IDLE"); 
		    	isNativeIncall=false;
				phoneStateReceiver.receiveCallsForAndroid12(TelephonyManager.EXTRA_STATE_IDLE, incomingNumberInput, AbstractNetWorkCheckingService.this);

				// Brings the SIP in-call screen back to the front when a SIP call is still active
				// after the native call ends.
				if(LinphoneService.isready() && LinphoneService.instance().getLinphoneCore().isIncall()) {
					MobileSipService.getInstance().openIncallScreen(getApplicationContext());
				}
				
				if(LinphoneService.isready() && lLinphoneCore != null) {
					if(!Constants.release) Log.d("OneComm", "Linphone state: " + LinphoneService.instance().getLinphoneCore().getCalls());  
					if(!Constants.release) Log.d("OneComm", "Linphone is ready");
					List<LinphoneCall> pausedCalls = getCallsInState(lLinphoneCore,Arrays.asList(LinphoneCall.State.Paused));
						
					if(!Constants.release) Log.d("OneComm","return from getCallsInState");
						if(pausedCalls != null){
							// Resumes only when exactly one call is paused. With two or more
							// paused calls, none is resumed.
							if(pausedCalls.size() == 1){
								if(!Constants.release) Log.d("OneComm","after check pausedCalls");
								LinphoneCall callToResumed = null;
								callToResumed = pausedCalls.get(0);
								lLinphoneCore.resumeCall(callToResumed);
						    }
						}
				}
		    	    	
				// Blocks the thread delivering the callback for one second before reading the last
				// outgoing call.
				SystemClock.sleep(1000);
	        	String lastOutgoingCall = dm.getLastOutgoingCallBySL();
	        	// prev_state returns to idle only after an off-hook state. A call that rang and
	        	// was not answered leaves it at ringing.
	        	if(prev_state==TelephonyManager.CALL_STATE_OFFHOOK){
	        		prev_state=state;
	        		if(!Constants.release) Log.d("OneComm", "Answered Call which is ended");
	        		if(!Constants.release) Log.d("OneComm", "prev_state: TelephonyManager.CALL_STATE_OFFHOOK");
	        	}


	            if(!Constants.release) Log.d("OneComm", "PhoneStateListener dm.getLastOutgoingCallBySL(): " + lastOutgoingCall);

	        	if(!lastOutgoingCall.equals("")){
	        		if(!Constants.release) Log.d("OneComm", "PhoneStateListener last call is made in Smartlink");
	        	}
		    	break;
		    }
	}

	
	/**
	 * Created only on API 31 and above; older versions get null, which onDestroy checks.
	 */
	private CallStateListener callStateListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new CallStateListener() {
		@Override
		public void onCallStateChanged(int state) {
			phoneState(state, null);
		}
	} : null;

	/**
	 * registerTelephonyCallback takes a TelephonyCallback object that also implements the listener
	 * interface, so this class joins the two for the anonymous instance above.
	 */
	@RequiresApi(api = 31)
	private static abstract class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
		@Override
		public abstract void onCallStateChanged(int state);
	}


	//Run Smartlink after receive calls
	private Runnable nativeIncallRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent1 = new Intent(AbstractNetWorkCheckingService.this, TransparentActivityAlertNativeIncall.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent1);
			if(!Constants.release) Log.d("OneComm", "Native Incoming Call ++ Runnable");
		}
	};

	/**
	 * Left to subclasses, which decide what the two strings mean and what to return.
	 */
	abstract public String saveLastNativeCallLog(String s1, String s2);

	/**
	 * Reads the newest outgoing entry from the device call log and stores its duration and date,
	 * with the given callNumber, as a call history record. Nothing is stored if READ_CALL_LOG is
	 * not granted or the log has no outgoing call.
	 */
	public void putCallNumberInDb(String callNumber){
		if(!Constants.release) Log.d("OneComm","returned from local call");
		ContentResolver contentResolver = this.getContentResolver();
    	
    	Cursor cursor = null;
    	int permissionCheck = ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_CALL_LOG);
    	// 0 is PackageManager.PERMISSION_GRANTED.
    	if (permissionCheck == 0) {
    		// Query the latest outgoing call
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// On API 29 and above, the limit and offset go in query arguments; older versions
			// append LIMIT 1 to the sort order instead.
			Bundle queryArgs = new Bundle();
			queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE);
			queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, CallLog.Calls.DATE + " DESC");
			queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
			queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, 0);
			cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE,  CallLog.Calls.DURATION},queryArgs,null);
			} else {
				cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE,  CallLog.Calls.DURATION}, CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE,null, CallLog.Calls.DATE + " DESC LIMIT 1");
			}
        	if(cursor!=null){
        		int count = cursor.getCount();
        		if(count>0){
    				cursor.moveToFirst();
        			// Column indexes follow the projection order: 0 number, 1 date, 2 duration.
        			// The number column is read but not used.
        			String duration = cursor.getString(2);
        			String date = cursor.getString(1);
		        		
	    			CallHistoryUtil chu=new CallHistoryUtil(AbstractNetWorkCheckingService.this);
			    	chu.open();
			    	// chu is opened just before the insert and closed right after.
			    	chu.createCallHistory(1003, duration, date, false, callNumber, "");
			    	chu.close();
    			}
        		cursor.close();
    		}
    	}
	}
}
