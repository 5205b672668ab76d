/*
 * Robolectric tests of push handling, notifications, background services, broadcast receivers,
 * alarms and the SIP engine held by LinphoneService. In the SIP tests, the service's timer thread
 * iterates the engine, and engine callbacks post call-state work to the main looper; settle()
 * waits for both steps before any assertion. After each test, sipDown closes MobileSipService and
 * clears directFromSipRegFail, so no registration or failure flag carries over to the next test.
 * Helper methods build push messages, read notifications by id, detect broadcasts, fake a Wi-Fi
 * connection and find scheduled alarms by their receiver class.
 */
package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.HandleGeneralNotification;
import com.obmemex.mobile.hktsmartline.activity.HandleMessagingNotification;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.NotificationClickHandler;
import com.obmemex.mobile.hktsmartline.activity.SettingActivity;
import com.obmemex.mobile.hktsmartline.activity.StartupActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.AbstractPhoneStateReceiver;
import com.obmemex.mobile.hktsmartline.service.BootCompleteReceiver;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.OfficeConnectNetworkReceiver;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.linphone.NetworkCallBack;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Map;

import stubs.servers.Model;
import stubs.servers.StandIns;

/** Pushes, notifications, the background services, receivers and alarms. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Both fields are set only after Jobs.host() has run.
     */
    private Application app;
    private DataManipulate dm;

    @Before
    public void host() throws Exception {
        Jobs.host();
        app = RuntimeEnvironment.getApplication();
        dm = new DataManipulate(app);
    }

    @After
    public void sipDown() {
        // Closes the SIP side after every test, including tests that never started it.
        MobileSipService.getInstance().close(app);
        MobileSipService.directFromSipRegFail = false;
    }

    /**
     * Arguments come in key, value pairs and are added to the message's data in that order.
     */
    private static RemoteMessage push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("100000000000@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        return message.build();
    }

    /**
     * Returns the notification posted under this id, or null if none has been posted.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * True if any broadcast sent so far during the test had this action.
     */
    private boolean broadcast(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /** The engine's timer thread reports, then the main looper runs what it posted. */
    private static void settle() throws InterruptedException {
        // 300 ms covers about six of the service's 50 ms iterate ticks. The main looper then runs
        // the call-state handlers that the callbacks posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LinphoneCore registered() throws InterruptedException {
        // Creating the service runs onCreate, which starts the engine and its iterate timer, so
        // getLc() returns a live engine.
        Robolectric.buildService(LinphoneService.class).create();
        LinphoneCore lc = LinphoneService.getLc();
        lc.register("sip:21234567@sbc.example", "21234567", "pw", "sbc.example", 5060);
        // Registration reports come from the timer thread, so the test waits for them to reach
        // MobileSipService.
        settle();
        return lc;
    }

    private void onWifi(String ssid) {
        // Makes the active network a connected Wi-Fi network and sets the SSID the receiver will
        // read.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    private Intent alarm(Class<?> receiver) {
        // Returns the saved intent of the first scheduled alarm aimed at this receiver class, or
        // null if there is none.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())) return intent;
        }
        return null;
    }

    /**
     * FCM has handed out a token: its store (static in Firebase, so from the host's first test) holds it.
     * Login resets FCM's instance ID (which empties the store) in a thread of its own; FCM hands out
     * the token after that.
     */
    private static void fcmHasToken(String token) throws Exception {
        // Joins any thread that is still inside deleteInstanceId. Otherwise its clearing of the
        // store could wipe the token after it has been written.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : thread.getValue())
                if (frame.getMethodName().equals("deleteInstanceId")) thread.getKey().join();
        // Obtaining the instance first makes sure the static store field is set before reflection
        // reads it.
        FirebaseInstanceId.getInstance();
        // Reaches the token store through two private fields and writes the token entry straight
        // into its preferences.
        Field storeField = FirebaseInstanceId.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(null);
        Field prefsField = store.getClass().getDeclaredField("store");
        prefsField.setAccessible(true);
        ((SharedPreferences) prefsField.get(store)).edit()
                .putString("|T|100000000000|*", "{\"token\":\"" + token + "\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}")
                .commit();
    }

    @Test
    public void pushesBecomeNotificationsOnlyWhileLoggedIn() throws Exception {
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // Before login, a fax push posts no notification.
        fcm.onMessageReceived(push("data1", "FAXIN", "alert", "You get a fax message from 21230001"));
        assertNull(notification(1011));

        Jobs.loggedIn();
        fcm.onMessageReceived(push("data1", "FAXIN", "alert", "You get a fax message from 21230001"));
        assertNotNull(notification(1011));
        assertEquals("TRUE", dm.getHaveFaxNoti());
        // A fax push also records the fax flag and broadcasts a badge update.
        assertTrue(broadcast("com.obmemex.mobile.hktsmartline.intent.updatenotibadge"));
        fcm.onMessageReceived(push("data1", "VMIN", "alert", "New voicemail"));
        assertNotNull(notification(1012));
        assertEquals("TRUE", dm.getHaveVMNoti());
        // A push that has only an alert becomes notification 1015.
        fcm.onMessageReceived(push("alert", "Service notice"));
        assertNotNull(notification(1015));

        fcm.onMessageReceived(push("type", "NEWCALL", "callingNumber", "sip:98765432@voip.example", "appearance", ""));
        // The caller is kept without the "sip:" scheme or the domain. The arrival time is stored
        // as a 14-character stamp.
        assertEquals("98765432", dm.getSimRingCallFrom());
        assertEquals(14, dm.getPushMessageComingTime().length());
    }

    @Test
    public void aRefreshedTokenIsRegisteredOnceACallThroughNumberIsStored() throws Exception {
        Jobs.loggedIn();
        fcmHasToken("fcm-token-70");
        MyInstanceIDListenerService tokens = Robolectric.buildService(MyInstanceIDListenerService.class).create().get();

        // With no call-through number stored, the refreshed token is read but not registered with
        // the server.
        dm.setCallThroughMobileNumber("");
        tokens.onTokenRefresh();
        assertEquals("fcm-token-70", MyInstanceIDListenerService.getToken());
        assertFalse(StandIns.model().notifyRegistrations.containsKey("fcm-token-70"));

        dm.setCallThroughMobileNumber("91234567");
        tokens.onTokenRefresh();
        // Once a number is stored, the token is registered under the test login.
        assertEquals(StandIns.TEST_LOGIN, StandIns.model().notifyRegistrations.get("fcm-token-70"));
    }

    @Test
    public void aNativeCallAfterAnOfficeCallPushShowsTheOfficeCallPopup() throws Exception {
        Jobs.loggedIn();
        // In push mode, the NEWCALL push marks an incoming office call, and the native ringing
        // that follows shows the popup.
        dm.setOfficeCallIndicator("PUSH_NOTIFICATION");
        NetWorkCheckingService watcher = Robolectric.buildService(NetWorkCheckingService.class).create().get();
        Robolectric.buildService(MyFcmListenerService.class).create().get()
                .onMessageReceived(push("type", "NEWCALL", "callingNumber", "sip:98765432@voip.example", "appearance", ""));

        watcher.phoneState(TelephonyManager.CALL_STATE_RINGING, null);
        assertTrue(AbstractPhoneStateReceiver.contactWindowPopped);
        assertEquals(app.getString(R.string.new_call_push_message_text2),
                ((TextView) AbstractPhoneStateReceiver.contactWindow.findViewById(R.id.contactText)).getText().toString());

        // When the native phone goes idle, the popup is removed and its view is dropped.
        watcher.phoneState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(AbstractPhoneStateReceiver.contactWindowPopped);
        assertNull(AbstractPhoneStateReceiver.contactWindow);
    }

    // Each notification's tap opens its screen, the fax one's still after a voicemail one came
    @Test
    public void tappingANotificationOpensItsScreen() throws Exception {
        Jobs.loggedIn();
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        fcm.onMessageReceived(push("data1", "FAXIN", "alert", "You get a fax message from 21230001"));
        fcm.onMessageReceived(push("data1", "VMIN", "alert", "New voicemail"));
        // After the voicemail notification arrives, the fax notification's intent still carries
        // FAXIN, so each id keeps its own intent.
        notification(1011).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(HandleMessagingNotification.class.getName(), tap.getComponent().getClassName());
        assertEquals("FAXIN", tap.getStringExtra("fromNoti"));
        notification(1012).contentIntent.send();
        assertEquals("VMIN", shadowOf(app).getNextStartedActivity().getStringExtra("fromNoti"));
        Activity handler = Robolectric.buildActivity(HandleMessagingNotification.class, tap).setup().get();
        // The handler hands the notification type to StartupActivity through a static field, then
        // finishes and starts that screen.
        assertEquals("FAXIN", StartupActivity.fromNoti);
        assertTrue(handler.isFinishing());
        assertEquals(StartupActivity.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());

        // NotiNumber 2 opens settings and 3 opens presence management; LinphoneService's ongoing
        // notification uses 1.
        Activity settings = Robolectric.buildActivity(NotificationClickHandler.class,
                new Intent(app, NotificationClickHandler.class).putExtra("NotiNumber", 2)).setup().get();
        assertEquals(SettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        Activity presence = Robolectric.buildActivity(NotificationClickHandler.class,
                new Intent(app, NotificationClickHandler.class).putExtra("NotiNumber", 3)).setup().get();
        assertEquals(CallMgntPresenceMgntActivity.class.getName(), shadowOf(presence).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBackgroundServiceLogsOutATerminatedAccount() throws Exception {
        Jobs.loggedIn();
        // The prompt counter is static, so it is reset to keep earlier tests from affecting its
        // count.
        SmartLineService.alertStatusPrompt = 0;
        SmartLineService service = Robolectric.buildService(SmartLineService.class).create().get();
        assertNotNull(SmartLineService.timer);

        Jobs.account().profile.put("Status", "suspended");
        service.checkAccountStatus();
        // A suspended account only raises prompt level 1 and stays logged in.
        assertEquals(1, SmartLineService.alertStatusPrompt);
        assertEquals("YES", dm.getIsLogin());

        Jobs.account().profile.put("Status", "terminated");
        service.checkAccountStatus();
        // A terminated account raises prompt level 4, logs the user out and opens login with the
        // login ID filled in.
        assertEquals(4, SmartLineService.alertStatusPrompt);
        assertEquals("NO", dm.getIsLogin());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(StandIns.TEST_LOGIN, login.getStringExtra("LOGIN_ID"));
    }

    @Test
    public void aNativeCallHoldsTheInternetCallAndResumesItAfterwards() throws Exception {
        NetWorkCheckingService watcher = Robolectric.buildService(NetWorkCheckingService.class).create().get();
        LinphoneCore lc = registered();
        LinphoneCall call = lc.invite("sip:31234567@sbc.example");
        settle();
        lc.remoteAnswer(call);
        settle();
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());

        // A native call going off-hook pauses the internet call; when the native phone goes idle,
        // the call resumes.
        watcher.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        settle();
        assertEquals(LinphoneCall.State.Paused, call.getState());

        watcher.phoneState(TelephonyManager.CALL_STATE_IDLE, null);
        settle();
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
        // Ends the call so it cannot affect later tests.
        lc.terminateAllCalls();
    }

    @Test
    public void afterBootTheServicesStartOnlyForALoggedInUser() throws Exception {
        // Checks that the manifest declares the receiver for boot completion.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()), 0)
                .stream().anyMatch(r -> r.activityInfo.name.equals(BootCompleteReceiver.class.getName())));
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With no logged-in user, boot starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        dm.setIsLogin("YES");
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // For a logged-in user, the network watcher starts first and then the background service.
        assertEquals(NetWorkCheckingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(SmartLineService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void enteringTheOfficeWifiSuggestsPrivateModeOnce() throws Exception {
        Jobs.loggedIn();
        // Office connect is on, with a stored SSID, no previous in-office visit and the everywhere
        // mode, which makes the hint due.
        dm.setOfficeConnectStatus(true);
        dm.setOfficeConnectSSID("OfficeWiFi");
        dm.setOfficeConnectLasttimeInOffice(false);
        dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
        onWifi("OfficeWiFi");

        new OfficeConnectNetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Notification hint = notification(1016);
        assertNotNull(hint);
        assertEquals(HandleGeneralNotification.class.getName(), shadowOf(hint.contentIntent).getSavedIntent().getComponent().getClassName());
        // The receiver records that the user is in the office, so the hint is not repeated on the
        // next network change.
        assertTrue(dm.getOfficeConnectLasttimeInOffice());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1016);
        // After the hint is dismissed, a second change on the same Wi-Fi posts nothing new.
        new OfficeConnectNetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(notification(1016));
    }

    @Test
    public void theHeartBeatAlarmRegistersAgain() throws Exception {
        LinphoneCore lc = registered();
        // A successful registration schedules the heartbeat alarm.
        Intent heartBeat = alarm(HeartBeatAlarmReceiver.class);
        assertNotNull(heartBeat);
        LinphoneProxyConfig before = lc.getDefaultProxyConfig();

        new HeartBeatAlarmReceiver().onReceive(app, heartBeat);
        // Firing the heartbeat replaces the default proxy config, and the test waits until the
        // object changes; the new config registers again under the same identity.
        Jobs.await(() -> lc.getDefaultProxyConfig() != before);
        settle();
        assertEquals("RegistrationOk", LinphoneService.instance().lastUpdatedSipStatus.regState);
        assertEquals(before.getIdentity(), lc.getDefaultProxyConfig().getIdentity());
    }

    @Test
    public void aFailedRegistrationIsRetriedByTheRetryAlarm() throws Exception {
        Jobs.loggedIn();
        // Auto-start must be on for a failed registration to schedule a retry; it is switched off
        // again at the end so other tests are not affected.
        DialPadActivity.turnAutoStartOn(app, true);
        LinphoneCore lc = registered();
        lc.remoteRegistrationFailure("Service Unavailable");
        settle();
        // After a failure, the heartbeat alarm is dropped and the retry alarm is scheduled.
        assertNull(alarm(HeartBeatAlarmReceiver.class));
        Intent retry = alarm(RetryAlarmReceiver.class);
        assertNotNull(retry);
        LinphoneProxyConfig failed = lc.getDefaultProxyConfig();

        new RetryAlarmReceiver().onReceive(app, retry);
        Jobs.await(() -> MobileSipService.getInstance().isConnected());
        // The retry registers with a new proxy config under the same identity and removes its own
        // alarm.
        assertNotSame(failed, lc.getDefaultProxyConfig());
        assertEquals("sip:21234567@sbc.example", lc.getDefaultProxyConfig().getIdentity());
        assertNull(alarm(RetryAlarmReceiver.class));
        DialPadActivity.turnAutoStartOn(app, false);
    }

    @Test
    public void aNewNetworkRegistersTheSipAccountAgain() throws Exception {
        LinphoneCore lc = registered();
        // Marking the network unreachable drops the connection.
        lc.setNetworkReachable(false);
        settle();
        assertFalse(MobileSipService.getInstance().isConnected());

        // A network becoming available registers the account again, so the connection comes back.
        new NetworkCallBack(app).onAvailable(ShadowNetwork.newInstance(1));
        settle();
        assertTrue(MobileSipService.getInstance().isConnected());
    }
}
