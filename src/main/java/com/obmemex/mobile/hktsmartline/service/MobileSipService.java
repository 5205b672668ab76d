package com.obmemex.mobile.hktsmartline.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.HeartBeatAlarmReceiver;
import com.obmemex.mobile.hktsmartline.RetryAlarmReceiver;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.PushMessageUtilities;

import org.linphone.InCallScreen;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

/**
 * The SIP session of the app (a plain singleton, not an Android service). httpsLogin fetches the
 * SIP profile over HTTPS and registers the account through LinphoneService; the outcome is sent
 * as the broadcasts the screens listen for, posted on the Handler given to httpsLogin:
 * registrationsuccess / registrationfail, then loginfinished. close() sends logindisconnecting
 * and logindisconnected. While registered, a heart-beat alarm (HeartBeatAlarmReceiver) refreshes
 * the registration; after a failed registration a retry alarm (RetryAlarmReceiver) logs in again.
 */
public class MobileSipService {

	public static final String INTENT_REGISTRATION_SUCCESS = "com.obmemex.mobile.hktsmartline.intent.registrationsuccess";
	public static final String INTENT_REGISTRATION_FAIL = "com.obmemex.mobile.hktsmartline.intent.registrationfail";
	public static final String INTENT_LOGIN_FINISHED = "com.obmemex.mobile.hktsmartline.intent.loginfinished";
	public static final String INTENT_LOGIN_DISCONNECTING = "com.obmemex.mobile.hktsmartline.intent.logindisconnecting";
	public static final String INTENT_LOGIN_DISCONNECTED = "com.obmemex.mobile.hktsmartline.intent.logindisconnected";

	/** loginStatus values: 0 logged in (registered). */
	public static final int LOGIN_STATUS_SUCCESS = 0;
	public static final int LOGIN_STATUS_IN_PROGRESS = 1;
	public static final int LOGIN_STATUS_FAILED = 2;
	public static final int LOGIN_STATUS_LOGGED_OUT = -1;

	private static final long HEART_BEAT_INTERVAL_MS = 3 * 60 * 1000L;
	private static final long RETRY_INTERVAL_MS = 10 * 1000L;
	private static final int MAX_LOGIN_RETRY = 5;
	private static final long SERVICE_START_TIMEOUT_MS = 5000;
	private static final int DEFAULT_SIP_PORT = 5060;

	public static int loginStatus = LOGIN_STATUS_LOGGED_OUT;

	/**
	 * Set when a registration failed. A login asked for while it is set waits for the retry alarm
	 * instead of starting at once, so the screens' reaction to registrationfail (log in again)
	 * does not loop. Cleared by a successful registration and by the dial pad on disconnect.
	 */
	public static boolean directFromSipRegFail = false;

	/** Retry logins since the last successful registration; RetryAlarmReceiver counts them. */
	public int loginRetryCount = 0;

	private static MobileSipService instance;
	private static CountDownTimer unregSipCountDownTimer;

	private HandlerThread backendThread;
	private Handler backendHandler;

	private Handler resultHandler;
	private volatile boolean loginPending = false;
	private volatile boolean registered = false;
	private volatile boolean retryScheduled = false;
	private volatile int session = 0;

	private MobileSipService() {
	}

	public static synchronized MobileSipService getInstance() {
		if (instance == null) {
			instance = new MobileSipService();
		}
		return instance;
	}

	/**
	 * The worker thread's handler: logins, heart-beats and retries run there.
	 */
	public synchronized Handler getBackendHandler() {
		if (backendThread == null || !backendThread.isAlive()) {
			backendThread = new HandlerThread("MobileSipService");
			backendThread.start();
			backendHandler = new Handler(backendThread.getLooper());
		}
		return backendHandler;
	}

	/**
	 * Registered to the SIP server.
	 */
	public boolean isConnected() {
		return LinphoneService.isready()
				&& "RegistrationOk".equals(LinphoneService.instance().lastUpdatedSipStatus.regState);
	}

	/**
	 * Whether internet calls are to be (re)connected automatically, as turnAutoStartOn stores it.
	 */
	public boolean isAutoStart(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean("PREF_AUTOSTART", false);
	}

	/**
	 * No setting of the app asks for software volume; InCallScreen also asks Hacks.
	 */
	public boolean useSoftvolume(Context context) {
		return false;
	}

	// ---- login ----

	/**
	 * Fetches the SIP profile and registers. The outcome is broadcast (registrationsuccess or
	 * registrationfail, then loginfinished) from the given handler. Right after a failed
	 * registration the login is left to the retry alarm.
	 */
	public void httpsLogin(Context context, Handler handler) {
		final Context ctx = context.getApplicationContext();
		if (!Constants.release) Log.d("OneComm", "MobileSipService httpsLogin");
		resultHandler = handler;
		loginPending = true;
		if (directFromSipRegFail) {
			if (!Constants.release) Log.d("OneComm", "MobileSipService httpsLogin after a registration failure, left to the retry alarm");
			scheduleRetry(ctx, true);
			return;
		}
		startLogin(ctx);
	}

	/**
	 * One retry login (RetryAlarmReceiver).
	 */
	public void reLogin(Context context) {
		Context ctx = context.getApplicationContext();
		if (!Constants.release) Log.d("OneComm", "MobileSipService reLogin, loginRetryCount=" + loginRetryCount);
		retryScheduled = false;
		resultHandler = new Handler(Looper.getMainLooper());
		loginPending = true;
		startLogin(ctx);
	}

	private void startLogin(final Context ctx) {
		loginStatus = LOGIN_STATUS_IN_PROGRESS;
		final int loginSession = session;
		getBackendHandler().post(new Runnable() {
			@Override
			public void run() {
				login(ctx, loginSession);
			}
		});
	}

	private void login(Context ctx, int loginSession) {
		DataManipulate dm = new DataManipulate(ctx);
		UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
				ctx, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
		if (loginSession != session) {
			return; // closed meanwhile
		}
		if (userProfile.isConnectServerFailedFlag() || !"0".equals(userProfile.getResultCode())) {
			if (!Constants.release) Log.d("OneComm", "MobileSipService login, profile failed: " + userProfile.getResultCode());
			loginFailed(ctx, userProfile.isConnectServerFailedFlag()
					? "Cannot connect to server" : "Profile " + userProfile.getResultCode());
			return;
		}
		// The metaswitch profile carries the SIP account itself (as NetworkManager stores it).
		if ("metaswitch".equals(dm.getPlatform())) {
			dm.setSipNumber(userProfile.getMsUserName());
			dm.setSipAuthUser(userProfile.getMsUserName());
			dm.setSbcDomain(userProfile.getSbcDomain());
			dm.setSipPwd(userProfile.getSipPwd());
		}

		LinphoneService linphoneService = startLinphoneService(ctx);
		if (loginSession != session) {
			return;
		}
		if (linphoneService == null) {
			loginFailed(ctx, "SIP engine not started");
			return;
		}

		String sipNumber = dm.getSipNumber();
		String domain = dm.getSbcDomain();
		String identity = (sipNumber.length() == 0 || domain.length() == 0) ? "" : "sip:" + sipNumber + "@" + domain;
		if (!Constants.release) Log.d("OneComm", "MobileSipService register " + identity + " via " + proxyHost(dm) + ":" + sipPort(dm));
		linphoneService.getLinphoneCore().register(identity, dm.getSipAuthUser(), dm.getSipPwd(),
				proxyHost(dm), sipPort(dm));
		// the outcome arrives in onRegistrationStateChanged
	}

	private LinphoneService startLinphoneService(Context ctx) {
		ctx.startService(new Intent(ctx, LinphoneService.class));
		long deadline = SystemClock.uptimeMillis() + SERVICE_START_TIMEOUT_MS;
		while (LinphoneService.instance() == null && SystemClock.uptimeMillis() < deadline) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return null;
			}
		}
		LinphoneService linphoneService = LinphoneService.instance();
		if (linphoneService == null) {
			return null;
		}
		linphoneService.startCore();
		return LinphoneService.isready() ? linphoneService : null;
	}

	private static String proxyHost(DataManipulate dm) {
		String[] candidates = { dm.getSbcIpG711(), dm.getSbcIpLbc(), dm.getSbcIpOpus(), dm.getSbcDomain() };
		for (String host : candidates) {
			if (host != null && host.length() > 0 && !host.equalsIgnoreCase("NA")) {
				return host;
			}
		}
		return "";
	}

	private static int sipPort(DataManipulate dm) {
		try {
			return Integer.parseInt(dm.getSipPort().trim());
		} catch (RuntimeException e) {
			return DEFAULT_SIP_PORT;
		}
	}

	/**
	 * Registration state of the engine (from LinphoneService, on its iterate thread).
	 */
	public void onRegistrationStateChanged(Context context, LinphoneCore.RegistrationState state, String message) {
		Context ctx = context.getApplicationContext();
		if (state == LinphoneCore.RegistrationState.RegistrationOk) {
			boolean report = loginPending || !registered;
			registered = true;
			loginPending = false;
			loginStatus = LOGIN_STATUS_SUCCESS;
			directFromSipRegFail = false;
			loginRetryCount = 0;
			cancelAlarm(ctx, RetryAlarmReceiver.class);
			retryScheduled = false;
			scheduleHeartBeat(ctx);
			if (report) {
				postBroadcast(ctx, INTENT_REGISTRATION_SUCCESS, INTENT_LOGIN_FINISHED);
			}
			// A call announced by push is answered from the in-call screen once registered.
			if (PushMessageUtilities.isNewIncoming && InCallScreen.getDialer() == null) {
				openIncallScreen(ctx);
			}
		} else if (state == LinphoneCore.RegistrationState.RegistrationFailed) {
			loginFailed(ctx, message);
		} else if (state == LinphoneCore.RegistrationState.RegistrationNone
				|| state == LinphoneCore.RegistrationState.RegistrationCleared) {
			registered = false;
		}
	}

	private void loginFailed(Context ctx, String message) {
		if (!Constants.release) Log.d("OneComm", "MobileSipService registration failed: " + message);
		LinphoneService.errorCode = message;
		registered = false;
		loginPending = false;
		loginStatus = LOGIN_STATUS_FAILED;
		directFromSipRegFail = true;
		cancelAlarm(ctx, HeartBeatAlarmReceiver.class);
		if (isAutoStart(ctx)) {
			scheduleRetry(ctx, false);
		}
		postBroadcast(ctx, INTENT_REGISTRATION_FAIL, INTENT_LOGIN_FINISHED);
	}

	/**
	 * Sets the retry alarm unless one is pending. Automatic retries after failures come later
	 * each time and stop after MAX_LOGIN_RETRY; a login asked for by the user or the system is
	 * retried after RETRY_INTERVAL_MS.
	 */
	private void scheduleRetry(Context ctx, boolean asked) {
		if (retryScheduled) {
			return;
		}
		if (!asked && loginRetryCount >= MAX_LOGIN_RETRY) {
			if (!Constants.release) Log.d("OneComm", "MobileSipService no more retries");
			return;
		}
		int step = asked ? 1 : loginRetryCount + 1;
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + RETRY_INTERVAL_MS * step,
				alarmIntent(ctx, RetryAlarmReceiver.class));
		retryScheduled = true;
	}

	private void scheduleHeartBeat(Context ctx) {
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + HEART_BEAT_INTERVAL_MS, HEART_BEAT_INTERVAL_MS,
				alarmIntent(ctx, HeartBeatAlarmReceiver.class));
	}

	private static void cancelAlarm(Context ctx, Class<?> receiver) {
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent(ctx, receiver));
	}

	private static PendingIntent alarmIntent(Context ctx, Class<?> receiver) {
		return PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, receiver),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void postBroadcast(final Context ctx, final String... actions) {
		Handler handler = resultHandler != null ? resultHandler : new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (String action : actions) {
					ctx.sendBroadcast(new Intent(action));
				}
			}
		});
	}

	/**
	 * SIP keep-alive (HeartBeatAlarmReceiver, on the worker thread): registers the account again.
	 */
	public void doHeartBeat(Context context) {
		if (!LinphoneService.isready()) {
			return;
		}
		LinphoneCore lc = LinphoneService.getLc();
		LinphoneProxyConfig cfg = lc.getDefaultProxyConfig();
		if (cfg != null) {
			if (!Constants.release) Log.d("OneComm", "MobileSipService heart beat");
			lc.register(cfg.getIdentity(), cfg.getAuthUser(), cfg.getPassword(), cfg.getProxyHost(), cfg.getPort());
		}
	}

	/**
	 * Unregisters and stops the SIP engine.
	 */
	public void close(Context context) {
		final Context ctx = context.getApplicationContext();
		if (!Constants.release) Log.d("OneComm", "MobileSipService close");
		session++;
		loginPending = false;
		registered = false;
		loginStatus = LOGIN_STATUS_LOGGED_OUT;
		loginRetryCount = 0;
		retryScheduled = false;
		cancelAlarm(ctx, RetryAlarmReceiver.class);
		cancelAlarm(ctx, HeartBeatAlarmReceiver.class);
		LinphoneService.cancelNotification(ctx, 1);

		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ctx.sendBroadcast(new Intent(INTENT_LOGIN_DISCONNECTING));
			}
		});
		LinphoneService linphoneService = LinphoneService.instance();
		if (linphoneService != null) {
			linphoneService.stopCore();
		}
		ctx.stopService(new Intent(ctx, LinphoneService.class));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ctx.sendBroadcast(new Intent(INTENT_LOGIN_DISCONNECTED));
			}
		});
	}

	// ---- calls ----

	/**
	 * Places an internet call to number and opens the in-call screen. Returns whether the call
	 * was started (false when not registered). video: the dial pad's video call button; the
	 * engine carries audio only.
	 */
	public boolean call(String number, Context context, boolean video) {
		if (!Constants.release) Log.d("OneComm", "MobileSipService call " + number + " video=" + video);
		if (!isConnected() || number == null || number.length() == 0) {
			return false;
		}
		DataManipulate dm = new DataManipulate(context);
		LinphoneService.getLc().invite("sip:" + number + "@" + dm.getSbcDomain());
		openIncallScreen(context);
		return true;
	}

	/**
	 * Brings up the in-call screen for the current call.
	 */
	public void openIncallScreen(Context context) {
		Intent intent = new Intent(context, InCallScreen.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	/**
	 * The user part of the call's remote address ("sip:21234567@host" gives "21234567").
	 */
	public String getPhoneNumber(LinphoneCall call) {
		if (call == null || call.getRemoteAddress() == null) {
			return "";
		}
		String address = call.getRemoteAddress().trim();
		int open = address.indexOf('<');
		if (open >= 0) {
			int close = address.indexOf('>', open);
			address = close > open ? address.substring(open + 1, close) : address.substring(open + 1);
		}
		if (address.startsWith("sip:")) {
			address = address.substring(4);
		} else if (address.startsWith("sips:")) {
			address = address.substring(5);
		}
		int at = address.indexOf('@');
		if (at >= 0) {
			address = address.substring(0, at);
		}
		return address;
	}

	// ---- auto unregister ----

	/**
	 * Unregisters when the count-down ends (the dial pad starts it when it goes to the
	 * background), unless a call is going on. Must be called on a thread with a Looper.
	 */
	public static void startUnregSipCountDownTimer(Context context, long millisInFuture, long countDownInterval) {
		cancelUnregSipCountDownTimer();
		final Context ctx = context.getApplicationContext();
		unregSipCountDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!Constants.release) Log.d("OneComm", "(autoConnectTimer) sip unreg in " + millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				unregSipCountDownTimer = null;
				if (LinphoneService.isready() && LinphoneService.getLc().isIncall()) {
					return;
				}
				if (!Constants.release) Log.d("OneComm", "(autoConnectTimer) sip unreg");
				CallMgntPresenceMgntActivity.doSipUnreg(ctx);
			}
		};
		unregSipCountDownTimer.start();
	}

	public static void cancelUnregSipCountDownTimer() {
		if (unregSipCountDownTimer != null) {
			unregSipCountDownTimer.cancel();
			unregSipCountDownTimer = null;
		}
	}
}
