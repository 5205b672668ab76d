/*
 * Listens for connectivity broadcasts and does its work on a new thread. On each broadcast it
 * reads the active network and drops and then restores Linphone core reachability. If the device
 * is connected but no SIP session is up, it starts a profile check through reconnectSIP. With auto
 * start on, a dropped network, a no-connectivity extra or a change of Wi-Fi access point marks the
 * connection as changing and closes the SIP service. If there is no active network, a one-shot
 * timer checks again nine seconds later and ends calls if the device is still offline. The profile
 * check runs as an AsyncTask whose integer result decides whether to start SIP login, switch auto
 * start off, or stop services and open the login screen.
 */
package org.linphone;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.AbstractDialPadActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class NetworkManager extends BroadcastReceiver {

	/**
	 * The inner task and the service lookups read this static field. Each onReceive sets it before
	 * reconnectSIP can be reached.
	 */
	private static Context context;
	public boolean isIncoming;
	public boolean isInCall;
	public boolean isReconnected = false;
	/**
	 * Starts false on each receiver instance and is set true only when the Wi-Fi network id
	 * differs from previousNetworkID.
	 */
	boolean changeOfWifiAp = false;
	private ConnectivityManager conn;
	private NetworkInfo lNetworkInfo;
	private LinphoneCore lLinphoneCore;
	private LinphoneCall lLinphoneCall;
	/**
	 * Set true when the connection is torn down for a network change, and set back to false in
	 * reconnectSIP just before the profile task starts.
	 */
	public static Boolean CHANGE_TO_CONNECTING=false;
	/**
	 * Wi-Fi network id from the last Wi-Fi broadcast, kept as a static so it outlives the receiver
	 * instance. -1 means nothing has been recorded yet, so the first Wi-Fi broadcast only stores
	 * an id and never counts as an access point change.
	 */
	public static int previousNetworkID = -1;

	private String linphoneConfigFile;
	private String linphoneInitialConfigFile;

	private String pauseSoundFile;
	private String inCallState;
	private DataManipulate dataStorage;

	/**
	 * Result codes used by turnIncomingConnectionOnTask. doInBackground returns 2062 and 2001 as
	 * literals, and onPostExecute compares results against these fields.
	 */
	private final int VOIP_3G_NOT_ALLOWED = 2062;
	private final int NO_INTERNET_CONNECTION = 2001;
	private int ACCOUNT_NORMAL = 0;
	private int ACCOUNT_SUSPENDED = 1;
	private int ACCOUNT_TOS = 2;
	private int ACCOUNT_TERMINATED = 3;
	private int ACCOUNT_IDD_TIDD = 4;
	private int ACCOUNT_NOT_CHECK = 5;
	private final int ACCOUNT_INVALID_DEVICE_PIN = 6;
	private final int ACCOUNT_INVALID_PASSWORD = 7;

	public final int ACCOUNT_IDDSTATUS_SUSPEND = 8;
	public final int ACCOUNT_IDDSTATUS_TIDD = 9;
	public final int ACCOUNT_IDDSTATUS_SUSPEND_TIDD = 10;
	public final int ACCOUNT_IDDSTATUS_INACTIVE_TIDD = 11;
	public final int ACCOUNT_IDDSTATUS_INACTIVE = 12;

	private Timer timer;

	private Timer timer2;

	private Timer timer3;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// onReceive returns as soon as this thread starts; every step below runs off the broadcast
		// call.
		Thread netManagerThread = new Thread() {

			public void run() {
				if (!Constants.release)
					Log.d("OneComm", "Networkmanager start");
				NetworkManager.context = context;

				conn = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				if (conn != null) {
					lNetworkInfo = conn.getActiveNetworkInfo();

					if (lNetworkInfo == null) {
						// With no active network, a recheck is scheduled nine seconds later. This
						// thread carries on, but lNetworkInfo is null, so it skips every block
						// below.
						disconnectTimer(context);
					}
				} else {
					lNetworkInfo = null;
				}

				if (lNetworkInfo != null) {
					if (!Constants.release)
						Log.d("OneComm", "Network info ["
								+ lNetworkInfo.getType() + "] linphone");

					if (LinphoneService.isready()) {
						lLinphoneCore = LinphoneService.getLc();
						if(lLinphoneCore != null){
							isInCall = lLinphoneCore.isIncall();
							if (!Constants.release)
								Log.d("OneComm",
										"Change network state: setNetworkReachable");
							// This runs on any broadcast that has an active network, but only
							// while the Linphone service is ready and the core is present.
							lLinphoneCore.setNetworkReachable(false);
							lLinphoneCore.setNetworkReachable(true);
						}
					}

					if (isIncoming) {

						if (lNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
						}
					}

					// isInCall is refreshed only when Linphone is ready. This check also requires
					// that Linphone is not ready, so isInCall holds this instance's earlier value,
					// which is false by default.
					if (!isInCall
							&& lNetworkInfo.getState() == NetworkInfo.State.CONNECTED
							&& MobileSipService.getInstance().isConnected() == false
							&& !LinphoneService.isready()) {
						reconnectSIP(context);
					}

					if (lNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						if (!Constants.release)
							Log.d("OneComm", "--NetworkManager--Current Connection is Wifi");
						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						if (wifiManager != null){
							WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
							if (wifiInfo != null){
								int currentNetworkID = wifiInfo.getNetworkId(); 
								if (!Constants.release)
									Log.d("OneComm", "--NetworkManager--Wifi AP Network ID: " + currentNetworkID);
								if (!Constants.release){
									Log.d("OneComm", "--NetworkManager--Previous Wifi AP Network ID: " + previousNetworkID);
								}	
								// Example: a previous id of 3 and a current id of 5 store 5 and
								// flag an access point change. A previous id of 5 and a current id
								// of 5 change nothing. A previous id of -1 only records the
								// current id.
								if (previousNetworkID != -1){

									if (previousNetworkID != currentNetworkID){
										previousNetworkID = currentNetworkID;
										changeOfWifiAp = true;
									}
									else
										previousNetworkID = currentNetworkID;
								}else{
									previousNetworkID = currentNetworkID;
								}
							}
						}
					}

					if (MobileSipService.getInstance().isAutoStart(context)) {
						// Any one of the three triggers is enough: the EXTRA_NO_CONNECTIVITY extra
						// is true, the state is DISCONNECTED, or the Wi-Fi access point changed on
						// this broadcast.
						if (Boolean.valueOf(intent.getBooleanExtra(
								ConnectivityManager.EXTRA_NO_CONNECTIVITY,
								false))
								|| lNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED
								|| changeOfWifiAp) {

							// The core is marked unreachable before the flag is set and the SIP
							// service is closed.
							if (LinphoneService.isready()) {
								LinphoneService.instance().getLinphoneCore()
										.setNetworkReachable(false);
							}
							if (!Constants.release)
								Log.d("OneComm", "-----------!!!!!!making change to connection TRUE");

							CHANGE_TO_CONNECTING = true;
							MobileSipService.getInstance().close(context);

						} else if (lNetworkInfo.getState() == NetworkInfo.State.CONNECTING) {

							// Do nothing
						} else if (lNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {

						}
					}
				}
			}
		};
		netManagerThread.start();
	}

	/**
	 * Every 100 ms from the start, the task checks whether Linphone's last registration state is
	 * the string "RegistrationOk". When it is, the task sets isReconnected and cancels the timer.
	 * On every run it also calls iterate on the core. A RuntimeException from iterate cancels the
	 * timer as well.
	 */
	private void retrySipReg() {

		TimerTask timerTask = new TimerTask() {
			private long lastLoopTime;

			@Override
			public void run() {
				if (!Constants.release)
					Log.d("OneComm", "--NetworkManager--Retrying sip reg");
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastLoopTime > 10000) {
					lastLoopTime = currentTime;
				}

				if (LinphoneService.isready()
						&& LinphoneService.instance().lastUpdatedSipStatus.regState != null
						&& (LinphoneService.instance().lastUpdatedSipStatus.regState
								.equals("RegistrationOk"))) {
					if (!Constants.release)
						Log.d("OneComm", "--NetworkManager--Sip reg ok, timer cancel");
					isReconnected = true;
					// Cancelling stops future runs only. This run still goes on to the iterate
					// call below.
					timer.cancel();

				}
				if (lLinphoneCore != null) {
					try {
						lLinphoneCore.iterate();
					} catch (RuntimeException exception) {
						timer.cancel();
						exception.printStackTrace();
					}
				}
			}
		};
		timer = new Timer("Iterator");
		timer.schedule(timerTask, 0, 100);
	}

	private void disconnectTimer(final Context context) {
		if (!Constants.release)
			Log.d("OneComm", "--NetworkManager--disconnect timer");

		// A one-shot timer that fires once after 9000 ms. The task cancels its own timer in both
		// branches, which ends the timer's thread.
		final Timer lTimer = new Timer("disconnectTimer");
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {

				conn = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				if (conn != null) {
					lNetworkInfo = conn.getActiveNetworkInfo();

					// Action is taken only if there is still no active network after the delay.
					// The core is then marked unreachable and any call is ended. If a network has
					// returned, the timer is just cancelled.
					if (lNetworkInfo == null) {

						if (LinphoneService.isready()) {
							lLinphoneCore = LinphoneService.getLc();
							if (lLinphoneCore != null) {
								lLinphoneCore.setNetworkReachable(false);

								if (lLinphoneCore.isIncall()) {
									lLinphoneCore.terminateAllCalls();
								}
							}
						}
					}

					lTimer.cancel();
				} else {
					lNetworkInfo = null;
					lTimer.cancel();
				}

			}
		};
		timer3 = lTimer;
		timer3.schedule(timerTask, 9000);

	}

	/**
	 * Does nothing without a data connection. The check below passes whenever the SIP service
	 * reports not connected, whatever call method is stored.
	 */
	public void reconnectSIP(Context pContext) {

		if(AppUtil.hasDataConnection(pContext)){
			dataStorage = new DataManipulate(pContext);
			if(!MobileSipService.getInstance().isConnected()
					|| dataStorage.getCallMethodSelected().equals("CALL_METHOD_BASIC") && MobileSipService.getInstance().isConnected() == false){

				// A null plan answer does nothing. "true" in any case sets the VoIP block flag and
				// stops there. Any other value clears that flag, dismisses its dialog if it is
				// showing, resets CHANGE_TO_CONNECTING and starts the profile task.
				String isonQueryProfile = CloudBucket.isUnlimitedPlan(pContext);

				if (isonQueryProfile == null) {
				}else{
					if(isonQueryProfile.equalsIgnoreCase("true")){
						CloudBucket.notAllowVoIP = true;
					}else{
						if(CloudBucket.notAllowVoIP){
							CloudBucket.notAllowVoIP = false;
							AlertDialog dialogV = CloudBucket.getDialog();
							if(dialogV!=null && dialogV.isShowing())
								dialogV.dismiss();
						}

						CHANGE_TO_CONNECTING=false;

						new turnIncomingConnectionOnTask().execute();
					}
				}
			}
		}
	}

	/**
	 * Fetches the user profile in the background and turns it into one integer code, which
	 * onPostExecute uses to decide the SIP and auto start state.
	 */
	public class turnIncomingConnectionOnTask extends
	AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Checks run in a fixed order: a server connection failure returns 2001 first, then mobile
		 * data with 3G VoIP disallowed returns 2062, and only then is the platform branch chosen.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			Integer accountInfo = -1;

			DataManipulate mDataStorage = new DataManipulate(context);
			UserProfile userProfile = PlatformAPI
					.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
							context, mDataStorage.getPID(),
							mDataStorage.getUID(), mDataStorage.getPwd(),
							mDataStorage.getDevicePin());

			if (userProfile.isConnectServerFailedFlag() == true)
				return 2001; // connect server failed

			// Mobile data connection while VoIP over mobile data is not allowed
			if (AppUtil.getDataConnectionStatus(context) == 2) {
				// Only the exact string "FALSE" blocks the call. Any other stored value falls
				// through to the platform check.
				if (dataStorage.getAllow3GVoip().equals("FALSE")) {
					return 2062; // rtnCode_VoIP_data_not_allowed
				}
			}

			// The "metaswitch" platform takes its SIP credentials from the profile itself. Other
			// platforms renew the SIP password, but only when softphone is "TRUE".
			if (dataStorage.getPlatform().equals("metaswitch")) {
				if (!Constants.release)
					Log.d("OneComm", "turnIncomingConnectionOnTask - auto retrieve profile "
								+ userProfile.getResultCode() + " - "
								+ userProfile.getMessage());
				if (userProfile != null && "0".equals(userProfile.getResultCode())) {
					if (!Constants.release)
						Log.d("OneComm", "auto retrieve profile success");

					SharedPreferences config = context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = config.edit();
					// commit writes synchronously, so the reads just below see these values.
					// putString with a null value removes the key, so a null status reads back as
					// "active".
					editor.putString("status", userProfile.getStatus());
					editor.putString("iddstatus", userProfile.getIddStatus());
					editor.putString("sipNumber", userProfile.getMsUserName());
					editor.putString("sipAuthUser", userProfile.getMsUserName());
					editor.putString("sbcDomain", userProfile.getSbcDomain());
					editor.putString("sipPwd", userProfile.getSipPwd());
					
					editor.commit();
					
					String status = config.getString("status", "active");
					String iddStatus = config.getString("iddstatus", "active");
					
					// Mapping: "terminated" gives 3; "suspended", "suspended-tos" or "tos" in any
					// case gives 1; anything else, including "active" or a removed key, gives 0.
					if (status.equalsIgnoreCase("terminated")) {
						accountInfo = ACCOUNT_TERMINATED;
					} else if (status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos") || status.equalsIgnoreCase("tos")) {
						accountInfo = ACCOUNT_SUSPENDED;
					} else {
						accountInfo = ACCOUNT_NORMAL;
					}
					
					return accountInfo;
				} else if (userProfile != null
						&& userProfile.getResultCode().equals("1008")
						&& userProfile.getMessage().contains("Matched DN")) {
					return ACCOUNT_INVALID_PASSWORD;
				} else if (userProfile != null
						&& userProfile.getResultCode().equals("1016")
						&& userProfile.getMessage().contains("devicePIN")) {
					return ACCOUNT_INVALID_DEVICE_PIN;
				} else {
					if (!Constants.release)
						Log.d("OneComm", "auto retrieve profile fail");
					accountInfo = ACCOUNT_NOT_CHECK;
					return accountInfo;
				}

			} else {

				DataManipulate dm = new DataManipulate(context);
				String softphone = dm.getSoftphone();

				// This stays null unless softphone is "TRUE". A null value fails the success test
				// below, so such accounts can only end with 7, 6 or 5.
				ModifySipCredentials mSipCredentials = null;
				if (softphone.equals("TRUE")) {
					mSipCredentials = PlatformAPI.renewSipPassword(context,
							mDataStorage.getPID(), mDataStorage.getUID(),
							mDataStorage.getPwd(), mDataStorage.getDevicePin());
				}

				if (!Constants.release && mSipCredentials != null)
					Log.d("OneComm",
							"renewSipPwd - getSipAuthUsr "
									+ mSipCredentials.getSipAuthUsr());

				if (!Constants.release && mSipCredentials != null)
					Log.d("OneComm", "renewSipPwd - getSipPhoneNum "
							+ mSipCredentials.getSipPhoneNum());

				if (!Constants.release)
					Log.d("OneComm", "turnIncomingConnectionOnTask - auto retrieve profile "
									+ userProfile.getResultCode() + " - "
									+ userProfile.getMessage());
				// Success needs a profile result of "0", a renew result of "0" and a non-empty
				// renewed SIP password.
				if (userProfile != null && "0".equals(userProfile.getResultCode()) && mSipCredentials != null && "0".equals(mSipCredentials.getResultCode()) && mSipCredentials.getSipPwd() != null && !mSipCredentials.getSipPwd().equals("")) {
					if (!Constants.release)
						Log.d("OneComm", "auto retrieve profile success");

					SharedPreferences config = context.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = config.edit();
					editor.putString("status", userProfile.getStatus());
					editor.putString("iddstatus", userProfile.getIddStatus());
					// On this branch the SIP number, auth user, domain and password come from the
					// renewed credentials, not from the profile.
					editor.putString("sipNumber", mSipCredentials.getSipPhoneNum());
					editor.putString("sipAuthUser", mSipCredentials.getSipAuthUsr());
					editor.putString("sbcDomain", mSipCredentials.getSbcDomain());
					editor.putString("sipPwd", mSipCredentials.getSipPwd());
					
					editor.commit();
					
					String status = config.getString("status", "active");
					String iddStatus = config.getString("iddstatus", "active");
					
					if (status.equalsIgnoreCase("terminated")) {
						accountInfo = ACCOUNT_TERMINATED;
					} else if (status.equalsIgnoreCase("suspended") || status.equalsIgnoreCase("suspended-tos") || status.equalsIgnoreCase("tos")) {
						accountInfo = ACCOUNT_SUSPENDED;
					} else {
						accountInfo = ACCOUNT_NORMAL;
					}
					
					return accountInfo;

				} else if (userProfile != null
						&& userProfile.getResultCode().equals("1008")
						&& userProfile.getMessage().contains("Matched DN")) {
					return ACCOUNT_INVALID_PASSWORD;
				} else if (userProfile != null
						&& userProfile.getResultCode().equals("1016")
						&& userProfile.getMessage().contains("devicePIN")) {
					return ACCOUNT_INVALID_DEVICE_PIN;
				} else {
					if (!Constants.release)
						Log.d("OneComm", "auto retrieve profile fail");
					accountInfo = ACCOUNT_NOT_CHECK;
					return accountInfo;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer userProfile) {
			if (!Constants.release)
				Log.d("OneComm", "userProfile.getResultCode2 = " + userProfile);

			if (userProfile != null && userProfile.equals(ACCOUNT_NORMAL)) {
				if (!Constants.release)
					Log.d("OneComm", "First Async Task Success");
				AbstractDialPadActivity.isTurnOnContinue = true;
				if (!Constants.release)
					Log.d("OneComm", "Start Sip Reg");
				DialPadActivity.turnAutoStartOn(context, true);
				MobileSipService.getInstance().httpsLogin(context, new Handler(Looper.getMainLooper()));
			} else if (userProfile != null && userProfile.equals(ACCOUNT_INVALID_PASSWORD)) {

			} else if (userProfile != null && userProfile.equals(ACCOUNT_INVALID_DEVICE_PIN)) {

			} else if (userProfile != null && !userProfile.equals(ACCOUNT_NOT_CHECK)) {
				// For 2062, auto start is turned on and a connected SIP service is closed. Because
				// 2062 is not ACCOUNT_IDD_TIDD, the next block then turns auto start off again.
				if (userProfile != null && userProfile.equals(VOIP_3G_NOT_ALLOWED)) {
					DialPadActivity.turnAutoStartOn(context, true);
					if (MobileSipService.getInstance().isConnected())
						MobileSipService.getInstance().close(context);
				}

				// Every code in this branch except 4 leaves auto start off. For example, 2001
				// reaches only this block.
				if (!userProfile.equals(ACCOUNT_IDD_TIDD)) {
					AbstractDialPadActivity.isTurnOnContinue = false;
					DialPadActivity.turnAutoStartOn(context, false);
				}

				if (userProfile.equals(ACCOUNT_IDD_TIDD)) {
					AbstractDialPadActivity.isTurnOnContinue = true;
					DialPadActivity.turnAutoStartOn(context, true);
					MobileSipService.getInstance().httpsLogin(context, new Handler(Looper.getMainLooper()));
				} else if (userProfile.equals(ACCOUNT_TERMINATED)) {
					dataStorage.setIsLogin("NO");
					if (!Constants.release)
						Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
					if (isNetWorkCheckingServiceRunning()) {
						context.stopService(new Intent(context, NetWorkCheckingService.class));
					}
					if (isCommSaveServiceRunning()) {
						context.stopService(new Intent(context, SmartLineService.class));
					}
					Intent gotoLogin = new Intent(context, LoginActivity.class);
					gotoLogin.putExtra("LOGIN_ID", dataStorage.getLoginID());
					gotoLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(gotoLogin);
				}
			} else {
				AbstractDialPadActivity.isTurnOnContinue = false;
				DialPadActivity.turnAutoStartOn(context, false);
			}
			super.onPostExecute(userProfile);

		}
	}

	/**
	 * Scans every running service, with Integer.MAX_VALUE as the list limit, and matches by class
	 * name. It uses the static context, so it must run after onReceive has set that field.
	 */
	private boolean isNetWorkCheckingServiceRunning() {

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (NetWorkCheckingService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Does the same scan as isNetWorkCheckingServiceRunning, but looks for SmartLineService.
	 */
	private boolean isCommSaveServiceRunning() {

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (SmartLineService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
