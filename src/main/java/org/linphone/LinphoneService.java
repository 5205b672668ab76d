package org.linphone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.activity.NotificationClickHandler;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Service holding the SIP engine (LinphoneCore). MobileSipService starts it and registers the
 * account through it. A timer drives the engine; registration changes are kept in
 * lastUpdatedSipStatus and handed to MobileSipService, call state changes go to the in-call
 * screen on the main thread.
 */
public class LinphoneService extends Service implements LinphoneCoreListener {

	private static final long ITERATE_INTERVAL_MS = 50;
	private static final String NOTIFICATION_CHANNEL_ID = "my_channel_01";

	private static LinphoneService instance;

	/** The last SIP error (registration failure reason), shown in brackets by the dial pad. */
	public static String errorCode = "";

	/** Last registration state delivered by the engine. */
	public static class SipStatus {
		/** LinphoneCore.RegistrationState name ("RegistrationOk", "RegistrationFailed", ...), null before any. */
		public String regState;
		public String message;
	}

	public SipStatus lastUpdatedSipStatus = new SipStatus();

	private final Object coreLock = new Object();
	private LinphoneCore mLc;
	private Timer iterateTimer;

	/**
	 * True when the service exists and its engine is running.
	 */
	public static boolean isready() {
		LinphoneService service = instance;
		return service != null && service.mLc != null;
	}

	/**
	 * The running service, or null before it is created (check isready() first).
	 */
	public static LinphoneService instance() {
		return instance;
	}

	public static LinphoneCore getLc() {
		return instance().getLinphoneCore();
	}

	public LinphoneCore getLinphoneCore() {
		return mLc;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (!Constants.release) Log.d("OneComm", "LinphoneService onCreate");
		instance = this;
		startCore();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startCore();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (!Constants.release) Log.d("OneComm", "LinphoneService onDestroy");
		stopCore();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Creates the engine and its iterate timer, unless they are running already.
	 */
	public void startCore() {
		synchronized (coreLock) {
			if (mLc != null) {
				return;
			}
			lastUpdatedSipStatus = new SipStatus();
			mLc = new LinphoneCore(this);
			iterateTimer = new Timer("LinphoneIterate");
			iterateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					iterate();
				}
			}, 0, ITERATE_INTERVAL_MS);
		}
	}

	/**
	 * Unregisters, ends every call and destroys the engine; isready() is false afterwards.
	 */
	public void stopCore() {
		synchronized (coreLock) {
			if (iterateTimer != null) {
				iterateTimer.cancel();
				iterateTimer = null;
			}
			if (mLc != null) {
				try {
					mLc.unregister();
					mLc.destroy();
				} catch (RuntimeException e) {
					if (!Constants.release) Log.d("OneComm", "LinphoneService stopCore: " + e);
				}
				mLc = null;
			}
		}
	}

	private void iterate() {
		synchronized (coreLock) {
			if (mLc == null) {
				return;
			}
			try {
				mLc.iterate();
			} catch (RuntimeException e) {
				if (!Constants.release) Log.d("OneComm", "LinphoneService iterate: " + e);
			}
		}
	}

	// ---- engine callbacks (on the iterate thread) ----

	@Override
	public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
		if (!Constants.release) Log.d("OneComm", "LinphoneService globalState " + state + " " + message);
	}

	@Override
	public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg,
			LinphoneCore.RegistrationState state, String message) {
		if (!Constants.release) Log.d("OneComm", "LinphoneService registrationState " + state + " " + message);
		SipStatus status = new SipStatus();
		status.regState = state.toString();
		status.message = message;
		lastUpdatedSipStatus = status;
		if (state == LinphoneCore.RegistrationState.RegistrationFailed) {
			errorCode = message;
		}
		MobileSipService.getInstance().onRegistrationStateChanged(this, state, message);
	}

	@Override
	public void callState(final LinphoneCore lc, final LinphoneCall call,
			final LinphoneCall.State state, final String message) {
		if (!Constants.release) Log.d("OneComm", "LinphoneService callState " + state + " " + message);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				InCallScreen dialer = InCallScreen.getDialer();
				if (dialer != null) {
					dialer.callState(lc, call, state, message);
					dialer.onCallStateChanged(call, state, message);
				} else if (state == LinphoneCall.State.IncomingReceived) {
					MobileSipService.getInstance().openIncallScreen(LinphoneService.this);
				}
			}
		});
	}

	// ---- used by the screens ----

	/**
	 * Raises (+1) or lowers (-1) the in-call volume.
	 */
	public void adjustSoftwareVolume(int i) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
					i > 0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
		}
	}

	/**
	 * Closes the answer/reject page of a call announced by push (it has no engine call, so the
	 * in-call screen's call states do not hide it).
	 */
	public void closeIncomingCallPage() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				InCallScreen dialer = InCallScreen.getDialer();
				if (dialer != null) {
					View replyPanel = dialer.findViewById(R.id.incomingCallReplyPanel);
					if (replyPanel != null) {
						replyPanel.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Shows the ongoing notification (id 1: internet calls are on); a tap opens the dial pad.
	 * flags is not used (callers pass 0); text replaces the default text (the SIP number) when
	 * not null.
	 */
	public static void makeNotification(Context context, int id, int flags, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		String title = context.getString(R.string.app_name);
		String contentText = text != null ? text : new DataManipulate(context).getSipNumber();

		Intent clickIntent = new Intent(context, NotificationClickHandler.class);
		clickIntent.putExtra("NotiNumber", 1);
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, clickIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW);
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ifmc_app_logo_bw)
				.setContentTitle(title)
				.setContentText(contentText)
				.setContentIntent(pendingIntent)
				.setOngoing(true)
				.setAutoCancel(false);
		manager.notify(id, builder.build());
	}

	public static void cancelNotification(Context context, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancel(id);
		}
	}
}
