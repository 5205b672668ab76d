/*
 * Exercises call management under Robolectric: presence modes on CallMgntPresenceMgntActivity,
 * forwarding and simultaneous ring on the OneComm screens, fixed-line forwarding, hot-desk login
 * by QR code, and the alerts raised through NetWorkCheckingService. Each test arranges the account
 * model fetched in host, acts through views and dialogs, then checks both that model and what
 * DataManipulate stored. Detail screens are not launched on their own: the test takes the intent a
 * screen started, builds the next activity from it and hands results back with receiveResult.
 * Waits go through Jobs.await, mostly until no progress dialog is showing, so one request has
 * finished before the next click.
 */
package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obmemex.mobile.hktsmartline.activity.CallMgntFixedLineForwardActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntEverywhereActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntForeignActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntMeetingActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntPrivateActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntPrivateCallListActivity;
import com.obmemex.mobile.hktsmartline.activity.LogoActivity;
import com.obmemex.mobile.hktsmartline.activity.OneCommCallForwardingActivity;
import com.obmemex.mobile.hktsmartline.activity.OneCommPresenceMgntMenuActivity;
import com.obmemex.mobile.hktsmartline.activity.OneCommSimultaneousActivity;
import com.obmemex.mobile.hktsmartline.activity.QrcodeActivity;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertBackHK;
import com.obmemex.mobile.hktsmartline.activity.TransparentActivityAlertNativeIncall;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import stubs.servers.Model;
import stubs.servers.StandIns;

/** Call management: presence modes, forwarding, simultaneous ring, hot desk, alerts. */
@RunWith(RobolectricTestRunner.class)
public class CallManagementJobsTest {

    /**
     * The number mobileSetUp registers; tests later find it as a key of the account's Anywhere
     * locations and as the status shown on detail screens.
     */
    private static final String MOBILE = "91234567";

    /**
     * Fetched per test after Jobs.host() for the test login; tests change it to arrange the server
     * side and read it to check results.
     */
    private Model.Account account;
    private Context app;

    @Before
    public void host() throws Exception {
        Jobs.host();
        account = StandIns.model().byLogin(StandIns.TEST_LOGIN);
        app = RuntimeEnvironment.getApplication();
    }

    private DataManipulate dm() {
        return new DataManipulate(app);
    }

    /** A new user logs in and sets up the mobile number. */
    private void mobileSetUp() throws Exception {
        // Logs in, then sets up MOBILE; without this step a mode choice only warns (see
        // aModeNeedsAStoredMobileNumber).
        Jobs.loggedIn();
        Jobs.mobileSetUp(MOBILE);
    }

    private void oneCommUser() {
        // Set on the model before the login in each test that calls it.
        account.profile.put("Role", "cs_user,sl_user,nw_user");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busy() {
        // A showing ProgressDialog as the latest alert means a request is still running; tests
        // wait for this to turn false before the next step.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d instanceof ProgressDialog && d.isShowing();
    }

    private Activity presence(Intent intent) throws Exception {
        // Building the screen starts an enquiry; waiting for its progress dialog to close means
        // the result is stored before the test reads it.
        Activity screen = Robolectric.buildActivity(CallMgntPresenceMgntActivity.class, intent).setup().get();
        Jobs.await(() -> !busy());
        return screen;
    }

    private static Intent opened(Activity screen, Class<?> detail) throws Exception {
        try {
            // On timeout the AssertionError is replaced by one naming the missing screen and
            // quoting the latest dialog text, which shows why it wasn't opened.
            return Jobs.await(() -> Jobs.started(screen, detail));
        } catch (AssertionError e) {
            throw new AssertionError("no " + detail.getSimpleName() + ", the app says: " + Jobs.dialogMessage());
        }
    }

    private static Intent startedByApp(Class<?> type) {
        Intent next;
        // Reads the application-wide queue, so activities started from a service or broadcast are
        // found too; intents that don't match are consumed.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()))
                return next;
        return null;
    }

    private boolean notified() {
        // Notification 7023 is the one expected after a mode is set or read back from the server.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7023) != null;
    }

    @Test
    public void reachMeEverywhereRingsTheMobileAndTheDetailShowsIt() throws Exception {
        mobileSetUp();
        Activity screen = presence(null);
        // The enquiry on opening stores MOBILE as the last simultaneous-ring number.
        assertEquals(MOBILE, dm().getlastUseSimRingNumber());
        // Meeting is chosen first, so switching to everywhere has to undo its always-to-voicemail
        // setting.
        screen.findViewById(R.id.group_call_mgnt_presence_mgnt_meeting).performClick();
        opened(screen, CallMgntPresenceMgntMeetingActivity.class);
        assertTrue(account.vmAlways);

        screen.findViewById(R.id.group_call_mgnt_presence_mgnt_everywhere).performClick();
        Intent detail = opened(screen, CallMgntPresenceMgntEverywhereActivity.class);
        // Everywhere sets FeatureGroup 1, activates the MOBILE location, clears vmAlways, stores
        // MODE_EVERYWHERE and posts notification 7023.
        assertEquals("1", account.p("FeatureGroup"));
        assertTrue(account.anywhere.get(MOBILE).active);
        assertFalse(account.vmAlways);
        assertEquals("MODE_EVERYWHERE", dm().getSelectedPresMgntMode());
        assertTrue(notified());

        // The detail screen is built from the intent the presence screen started and shows MOBILE
        // as its status.
        Activity everywhere = Robolectric.buildActivity(CallMgntPresenceMgntEverywhereActivity.class, detail).setup().get();
        assertEquals(MOBILE, Jobs.text(everywhere, R.id.txt_call_mgnt_presence_mgnt_detail_everywhere_status));
    }

    @Test
    public void aModeNeedsAStoredMobileNumber() throws Exception {
        Jobs.loggedIn();
        Activity screen = presence(null);
        // Without a stored mobile number, choosing private only warns and FeatureGroup keeps its
        // 0.
        screen.findViewById(R.id.group_call_mgnt_presence_mgnt_private).performClick();
        assertEquals(app.getString(R.string.setup_warning), Jobs.dialogMessage());
        assertEquals("0", account.p("FeatureGroup"));
    }

    @Test
    public void theEnquiryShowsTheServersModeAndStopsATerminatedAccount() throws Exception {
        mobileSetUp();
        // FeatureGroup 4 set only on the model comes back from the enquiry as MODE_PRIVATE, the
        // same mode the private choice stores.
        account.profile.put("FeatureGroup", "4");  // chosen on another device
        presence(null);
        assertEquals("MODE_PRIVATE", dm().getSelectedPresMgntMode());
        assertTrue(notified());

        // Marking the account terminated makes the next enquiry show the terminated message.
        account.profile.put("Status", "terminated");
        presence(null);
        assertEquals(app.getString(R.string.account_terminated), Jobs.dialogMessage());
    }

    @Test
    public void outOfTownNeedsTheOverlayThenTurnsTheMobileOffAndOffersTheTravelerApp() throws Exception {
        mobileSetUp();
        Activity screen = presence(null);
        // Without overlay permission the out-of-town choice only asks for it, and FeatureGroup
        // stays 1.
        ShadowSettings.setCanDrawOverlays(false);
        screen.findViewById(R.id.group_call_mgnt_presence_mgnt_foreign).performClick();
        assertEquals(app.getString(R.string.confirm_overlay_message), Jobs.dialogMessage());
        assertEquals("1", account.p("FeatureGroup"));

        ShadowSettings.setCanDrawOverlays(true);
        // With the permission granted it sets FeatureGroup 3, turns the MOBILE location off and
        // stores MODE_FOREIGN.
        screen.findViewById(R.id.group_call_mgnt_presence_mgnt_foreign).performClick();
        Intent foreign = opened(screen, CallMgntPresenceMgntForeignActivity.class);
        assertEquals("3", account.p("FeatureGroup"));
        assertFalse(account.anywhere.get(MOBILE).active);
        assertEquals("MODE_FOREIGN", dm().getSelectedPresMgntMode());
        Activity detail = Robolectric.buildActivity(CallMgntPresenceMgntForeignActivity.class, foreign).setup().get();
        detail.findViewById(R.id.img_call_mgnt_presence_mgnt_detail_foreign_remark_link).performClick();
        assertEquals("market://details?id=com.obmemex.mobile.ifmc", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void inAMeetingGoesToVoicemailThenToTheChosenNumber() throws Exception {
        mobileSetUp();
        Activity screen = presence(null);
        screen.findViewById(R.id.group_call_mgnt_presence_mgnt_meeting).performClick();
        Intent detail = opened(screen, CallMgntPresenceMgntMeetingActivity.class);
        assertEquals("2", account.p("FeatureGroup"));
        assertTrue(account.vmAlways);
        assertEquals("MODE_MEETING", dm().getSelectedPresMgntMode());

        Activity meeting = Robolectric.buildActivity(CallMgntPresenceMgntMeetingActivity.class, detail).setup().get();
        // The detail row asks for a number; OK with 28001234 finishes the meeting screen with a
        // result.
        meeting.findViewById(R.id.group_call_mgnt_presence_mgnt_detail_meeting).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) ask.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext)).setText("28001234");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(meeting.isFinishing());

        // The result goes back to the presence screen by hand; it then reopens the meeting detail,
        // and always-forwarding on the account is active towards 28001234.
        shadowOf(screen).receiveResult(detail, shadowOf(meeting).getResultCode(), shadowOf(meeting).getResultIntent());
        opened(screen, CallMgntPresenceMgntMeetingActivity.class);
        assertTrue(account.forwarding.get("always").active);
        assertEquals("28001234", account.forwarding.get("always").number);
    }

    @Test
    public void privateModeRingsTheMobileOnlyForTheVipList() throws Exception {
        mobileSetUp();
        Activity screen = presence(null);
        screen.findViewById(R.id.group_call_mgnt_presence_mgnt_private).performClick();
        Intent detail = opened(screen, CallMgntPresenceMgntPrivateActivity.class);
        // Private mode sets FeatureGroup 4 and MODE_PRIVATE, and its detail screen shows MOBILE.
        assertEquals("4", account.p("FeatureGroup"));
        assertEquals("MODE_PRIVATE", dm().getSelectedPresMgntMode());

        Activity privateScreen = Robolectric.buildActivity(CallMgntPresenceMgntPrivateActivity.class, detail).setup().get();
        assertEquals(MOBILE, Jobs.text(privateScreen, R.id.txt_call_mgnt_presence_mgnt_detail_private_status));

        privateScreen.findViewById(R.id.group_call_mgnt_presence_mgnt_detail_private_calllist).performClick();
        // The VIP list screen is reached through the next activity the private screen started.
        Intent vip = shadowOf(privateScreen).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(CallMgntPresenceMgntPrivateCallListActivity.class, vip).setup().get();
        ((TextView) list.findViewById(R.id.editText_call_mgnt_presence_mgnt_private_vip_calllist_num01)).setText("98887777");
        list.findViewById(R.id.private_calllist_ok).performClick();
        // Right after OK the MOBILE location is inactive; once the request completes it is active
        // again, with the VIP number as the only criteria entry under account.bw().
        assertFalse(account.anywhere.get(MOBILE).active);
        Jobs.await(() -> account.anywhere.get(MOBILE).active);
        assertEquals(Arrays.asList("98887777"), account.anywhere.get(MOBILE).criteria.get(account.bw()));
    }

    @Test
    public void theOneCommMenuShowsTheForwardingOnTheServer() throws Exception {
        oneCommUser();
        // Busy forwarding to 28002222 is set on the model before login; the menu's cfb text must
        // then contain that number.
        account.forwarding.get("busy").active = true;
        account.forwarding.get("busy").number = "28002222";
        Jobs.loggedIn();
        Activity menu = Robolectric.buildActivity(OneCommPresenceMgntMenuActivity.class).setup().get();
        Jobs.await(() -> !busy());
        assertTrue(Jobs.text(menu, R.id.onecomm_presence_mgnt_menu_call_fwding_cfb).contains("28002222"));

        // The status button leads to the presence screen.
        menu.findViewById(R.id.onecomm_presence_mgnt_menu_status_btn).performClick();
        assertNotNull(Jobs.started(menu, CallMgntPresenceMgntActivity.class));
    }

    @Test
    public void simultaneousRingSwitchesTheMobileOnAndOff() throws Exception {
        mobileSetUp();
        oneCommUser();
        // This test also logs in through the login screen and waits until LogoActivity is started.
        Activity login = Jobs.login(StandIns.TEST_LOGIN, StandIns.TEST_PASSWORD);
        Jobs.await(() -> Jobs.started(login, LogoActivity.class));
        Activity menu = Robolectric.buildActivity(OneCommPresenceMgntMenuActivity.class).setup().get();
        Jobs.await(() -> !busy());
        menu.findViewById(R.id.onecomm_presence_mgnt_menu_mobile_fwd_group).performClick();
        Intent ring = Jobs.started(menu, OneCommSimultaneousActivity.class);
        Activity screen = Robolectric.buildActivity(OneCommSimultaneousActivity.class, ring).setup().get();

        // Off makes the MOBILE location inactive and stores simultaneous-ring status 2; mobile
        // makes it active with FeatureGroup 0 and status 0. Each step waits for the progress
        // dialog to close before DataManipulate is read.
        screen.findViewById(R.id.group_presence_mgnt_simultaneous_off).performClick();
        Jobs.await(() -> !account.anywhere.get(MOBILE).active);
        Jobs.await(() -> !busy());
        assertEquals(2, dm().getSimultaneousRingStatus());

        screen.findViewById(R.id.group_presence_mgnt_simultaneous_mobile).performClick();
        Jobs.await(() -> account.anywhere.get(MOBILE).active && "0".equals(account.p("FeatureGroup")));
        Jobs.await(() -> !busy());
        assertEquals(0, dm().getSimultaneousRingStatus());
    }

    /** Taps a forwarding row and answers its dialog with the number, or voicemail when null. */
    private static void forward(Activity screen, int row, String number) {
        // The row's dialog offers voicemail or a number; the edit text is filled only for a
        // number, and idle runs the work the OK click posts.
        screen.findViewById(row).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) ask.findViewById(number == null ? R.id.call_mgnt_fixed_line_alert_popup_voicemail_radiobtn
                : R.id.call_mgnt_fixed_line_alert_popup_number_radiobtn)).setChecked(true);
        if (number != null) ((TextView) ask.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext)).setText(number);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void officeLineForwardingSetsCfaToANumberAndBusyAndNoAnswerToVoicemail() throws Exception {
        oneCommUser();
        Jobs.loggedIn();
        Activity menu = Robolectric.buildActivity(OneCommPresenceMgntMenuActivity.class).setup().get();
        Jobs.await(() -> !busy());
        menu.findViewById(R.id.onecomm_presence_mgnt_menu_call_fwding_group).performClick();
        Intent forwarding = Jobs.started(menu, OneCommCallForwardingActivity.class);
        Activity screen = Robolectric.buildActivity(OneCommCallForwardingActivity.class, forwarding).setup().get();

        // CFA to 28004444 shows the success prompt and stores TRUE locally; busy and no-answer
        // then go to voicemail, each started only after the previous request has finished.
        forward(screen, R.id.group_call_mgnt_fixed_line_cf_cfa, "28004444");
        Jobs.await(() -> account.forwarding.get("always").active);
        assertEquals("28004444", account.forwarding.get("always").number);
        Jobs.await(() -> !busy());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.call_mgnt_fixed_line_prompt_cf_success), Jobs.dialogMessage());
        assertEquals("TRUE", dm().getOneCommCallFwdCfaActive());

        forward(screen, R.id.group_call_mgnt_fixed_line_cf_cfb, null);
        Jobs.await(() -> account.vmBusy);
        Jobs.await(() -> !busy());
        forward(screen, R.id.group_call_mgnt_fixed_line_cf_cfnr, null);
        Jobs.await(() -> account.vmNoAnswer);
        Jobs.await(() -> !busy());
        assertEquals("TRUE", dm().getOneCommCallFwdCfnaVoicemail());
    }

    @Test
    public void aScannedDeskCodeLogsInAsItsGuest() throws Exception {
        Jobs.loggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity scan = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        // The scanner's result handler sits in a private field, read by reflection so a scan can
        // be delivered without a camera; the Result carries only the text and the format.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ZXingScannerView.ResultHandler scanned = (ZXingScannerView.ResultHandler) handler.get(scan.findViewById(R.id.scannerView));
        scanned.handleResult(new Result("hotdesk1@voice.example", null, null, BarcodeFormat.QR_CODE));
        assertEquals(app.getString(R.string.onecomm_qrcode_login_success), Jobs.await(() -> {
            // A plain Dialog may show the outcome, so the probe reads android.R.id.message of the
            // latest showing dialog and yields null while there is none or its text is empty,
            // which keeps the wait going.
            Dialog shown = ShadowDialog.getLatestDialog();
            TextView message = shown != null && shown.isShowing() ? (TextView) shown.findViewById(android.R.id.message) : null;
            return message == null || message.length() == 0 ? null : message.getText().toString();
        }));
        // The scanned address becomes the account's flexible-seating host.
        assertEquals("hotdesk1@voice.example", account.flexibleSeatingHost);
    }

    @Test
    public void fixedLineForwardingActivatesCfu() throws Exception {
        Jobs.loggedIn();
        Activity screen = Robolectric.buildActivity(CallMgntFixedLineForwardActivity.class).setup().get();
        Jobs.await(() -> !busy());
        // CFA on the fixed-line screen with 28003333 sets line feature CFU to "A" with that
        // number.
        screen.findViewById(R.id.group_call_mgnt_fixed_line_cf_cfa).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) ask.findViewById(R.id.call_mgnt_fixed_line_alert_popup_number_radiobtn)).setChecked(true);
        ((TextView) ask.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext)).setText("28003333");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Jobs.await(() -> "A".equals(account.lineFeatures.get("CFU")));
        assertEquals("28003333", account.lineFeatureNumbers.get("CFU"));
    }

    @Test
    public void backInHongKongOffersReachMeEverywhere() throws Exception {
        mobileSetUp();
        presence(null);
        // MODE_FOREIGN is stored after the enquiry, so the mode the enquiry wrote doesn't replace
        // it.
        dm().setSelectedPresMgntMode("MODE_FOREIGN");
        // The watcher service is created before the broadcasts: leaving Hong Kong starts no alert,
        // coming back starts TransparentActivityAlertBackHK.
        Robolectric.buildService(NetWorkCheckingService.class).create();
        app.sendBroadcast(new Intent("com.obmemex.mobile.hktsmartline.intent.outofhongkong"));
        idle();
        assertNull(startedByApp(TransparentActivityAlertBackHK.class));
        app.sendBroadcast(new Intent("com.obmemex.mobile.hktsmartline.intent.withinhongkong"));
        idle();
        Intent alert = startedByApp(TransparentActivityAlertBackHK.class);
        assertNotNull(alert);

        Activity ask = Robolectric.buildActivity(TransparentActivityAlertBackHK.class, alert).setup().get();
        assertEquals(app.getString(R.string.arrive_hk_alert), Jobs.dialogMessage());
        // Accepting starts the presence screen with action key 6001, which opens the everywhere
        // detail and sets FeatureGroup 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent select = shadowOf(ask).getNextStartedActivity();
        assertEquals(6001, select.getIntExtra(CallMgntPresenceMgntActivity.INTENT_ACTION_KEY, -1));
        Activity screen = Robolectric.buildActivity(CallMgntPresenceMgntActivity.class, select).setup().get();
        opened(screen, CallMgntPresenceMgntEverywhereActivity.class);
        assertEquals("1", account.p("FeatureGroup"));
    }

    // back in Hong Kong while the phone is locked, the alert closes instead of covering the screen
    @Test
    public void backInHongKongWhileLockedLeavesNoEmptyWindow() throws Exception {
        // isShowAlertHK is static, so it is set for this test and reset at its end; with the
        // keyguard in restricted input mode the alert activity is already finishing after setup.
        NetWorkCheckingService.isShowAlertHK = true;
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        assertTrue(Robolectric.buildActivity(TransparentActivityAlertBackHK.class).setup().get().isFinishing());
        NetWorkCheckingService.isShowAlertHK = false;
    }

    @Test
    public void aNativeCallDuringAnInternetCallIsAlerted() throws Exception {
        // The SIP service is created directly and registered by hand; the short sleep and idle
        // give the registration time to reach the main thread before the call to 31234567.
        Robolectric.buildService(LinphoneService.class).create();
        LinphoneService.getLc().register("sip:21234567@sbc.example", "21234567", "pw", "sbc.example", 5060);
        Thread.sleep(300);
        idle();
        assertTrue(MobileSipService.getInstance().call("31234567", app, false));
        NetWorkCheckingService watcher = Robolectric.buildService(NetWorkCheckingService.class).create().get();
        // A ringing native call is reported straight to the watcher; after two seconds of
        // main-looper time the native-in-call alert has been started, and accepting it finishes
        // the alert.
        watcher.phoneState(TelephonyManager.CALL_STATE_RINGING, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent alert = startedByApp(TransparentActivityAlertNativeIncall.class);
        assertNotNull(alert);
        Activity ok = Robolectric.buildActivity(TransparentActivityAlertNativeIncall.class, alert).setup().get();
        assertEquals(app.getString(R.string.alert_native_incall), Jobs.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ok.isFinishing());
        // The SIP connection is closed here, since this class has no teardown that does it.
        MobileSipService.getInstance().close(app);
    }
}
