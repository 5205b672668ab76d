/*
 * Drives the app's calling screens end to end under Robolectric: the dial pad in internet-call and
 * call-through modes, the in-call screen and the conference screen. Each test checks both what the
 * screens show and what reached the account model returned by Jobs.account(). Most tests start
 * from registeredDialPad, which logs a user in, opens the keypad, creates the SIP service the app
 * asked for and waits until MobileSipService reports a connection. Every activity opened through
 * open and every service created there is recorded, so leave can tear them down. leave also ends
 * the SIP worker thread and resets static flags, because statics outlive a single test in the same
 * JVM.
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
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.InCallScreen;
import org.linphone.LinphoneService;
import org.linphone.NetworkManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.servers.Model;
import stubs.servers.StandIns;

/** Dial pad, internet calls and the in-call screen; the conference screen. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /**
     * Controllers of every activity opened through open, kept so leave can end the ones still
     * alive; screens.get(0) is the first screen a test opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Robolectric only records startService calls, so registeredDialPad creates the SIP service
     * itself and stores the controller here for leave to destroy.
     */
    private final List<ServiceController<LinphoneService>> engines = new ArrayList<>();

    @Before
    public void host() throws Exception {
        Jobs.host();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    @After
    public void leave() throws InterruptedException {
        // the test's app ends: its screens go
        for (ActivityController<?> screen : screens) {
            // Screens a test already destroyed are skipped; the rest go through pause, stop and
            // destroy in lifecycle order.
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        // MobileSipService is reached through getInstance, so its connection would otherwise carry
        // over into the next test.
        MobileSipService.getInstance().close(app());
        // the host destroys the service the app stopped
        for (ServiceController<LinphoneService> engine : engines) engine.destroy();
        // the app's process ends with the test: so does the SIP worker thread (the next test's app starts its own)
        Looper worker = MobileSipService.getInstance().getBackendHandler().getLooper();
        // quitSafely still runs messages already due, and join blocks until the thread has ended,
        // so no background SIP work from this test can run into the next one.
        worker.quitSafely();
        worker.getThread().join();
        // These are statics, which survive between tests in one JVM: the unregister timer is
        // cancelled and each flag goes back to false so every test starts from the same state.
        MobileSipService.cancelUnregSipCountDownTimer();
        MobileSipService.directFromSipRegFail = false;
        NetworkManager.CHANGE_TO_CONNECTING = false;
        InCallScreen.transferOn = false;
        IFMCInternetCallTabActivity.showAddCallDial = false;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The logged-in user has set a call-through mobile number and picked a call method. */
    private static DataManipulate user(String callMethod) throws Exception {
        // Logs in first, then stores the call-through number and the call method through
        // DataManipulate; only CALL_METHOD_BASIC also turns the traveler-app option off.
        Jobs.loggedIn();
        DataManipulate dm = new DataManipulate(app());
        dm.setCallThroughMobileNumber("91234567");
        dm.setCallMethodSelected(callMethod);
        if (callMethod.equals("CALL_METHOD_BASIC")) dm.setOpenBizTravelerApp(false);
        return dm;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is recorded
        // so leave can end it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static Intent startedService(Class<?> type) {
        // getNextStartedService removes each intent it returns, so services started before the
        // wanted one are consumed and lost; null means the queue ran out without a match.
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null)
            if (type.getName().equals(next.getComponent().getClassName())) return next;
        return null;
    }

    /** The keypad opened: internet calls get switched on; the host starts the SIP engine the app asks for. */
    private DialPadActivity registeredDialPad() throws Exception {
        user("CALL_METHOD_BASIC");
        DialPadActivity pad = open(DialPadActivity.class, null);
        // The app only requests LinphoneService; it is created from the very intent the app sent,
        // then the test waits for the connection and for the incoming-internet-call status to read
        // YES.
        Intent engine = Jobs.await(() -> startedService(LinphoneService.class));
        engines.add(Robolectric.buildService(LinphoneService.class, engine).create());
        Jobs.await(() -> MobileSipService.getInstance().isConnected());
        Jobs.await(() -> "YES".equals(new DataManipulate(app()).getIncomingInternetCallStatus()));
        return pad;
    }

    private static void type(Activity pad, String number) {
        // keys is indexed by digit value: '7' - '0' is 7, giving R.id.ifmc_seven. A '+' is a long
        // press on zero, so "+852" is one long press then 8, 5, 2; only digits and '+' fit, any
        // other character indexes outside the array.
        int[] keys = {R.id.ifmc_zero, R.id.ifmc_one, R.id.ifmc_two, R.id.ifmc_three, R.id.ifmc_four, R.id.ifmc_five,
                R.id.ifmc_six, R.id.ifmc_seven, R.id.ifmc_eight, R.id.ifmc_nine};
        for (char c : number.toCharArray()) {
            if (c == '+') pad.findViewById(R.id.ifmc_zero).performLongClick();
            else pad.findViewById(keys[c - '0']).performClick();
        }
    }

    private static Intent startedActivity(Class<?> type) {
        Intent next;
        // Drains the activity queue the same way as startedService; intents without a component
        // are skipped and lost.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null)
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) return next;
        return null;
    }

    /** The native call the app asked for (the device dials it), or null. */
    private static Intent nativeCall() {
        Intent next;
        // Shares the activity queue with startedActivity, so whichever runs first consumes entries
        // the other would have wanted; only ACTION_CALL intents are returned.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null)
            if (Intent.ACTION_CALL.equals(next.getAction())) return next;
        return null;
    }

    private static String text(int id) {
        return app().getString(id);
    }

    private static void ok() {
        // Clicks the positive button of the latest alert dialog, then idles the main looper so
        // work posted by the click has run before the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static LinphoneCore lc() {
        return LinphoneService.getLc();
    }

    // ---- the keypad in internet-call mode

    @Test
    public void theKeypadTurnsIncomingInternetCallsOnAndOffAfterLeaving() throws Exception {
        // After registration a dialog reports success with the account's SIP number, the account
        // model shows BizCategory 3 and notification 1 is posted.
        registeredDialPad();
        assertEquals(String.format(text(R.string.ifmc_dialpad_incoming_call_success), Jobs.account().p("SIP_PhoneNumber")),
                Jobs.await(Jobs::dialogMessage));
        assertEquals("3", Jobs.account().p("BizCategory"));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1));

        // Pausing the keypad starts a delayed disconnect: after 29 seconds of main-looper time the
        // line is still connected, after 2 more (31 in all) it is gone along with notification 1,
        // so the delay lies between those bounds.
        screens.get(0).pause();
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertTrue(MobileSipService.getInstance().isConnected());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(MobileSipService.getInstance().isConnected());
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void aPasswordChangedElsewhereAsksForANewLoginWhenTheKeypadOpens() throws Exception {
        user("CALL_METHOD_BASIC");
        // The password on the account model is changed while holding the model's lock, so the
        // password the app stored no longer matches when the keypad opens.
        synchronized (StandIns.model()) {
            Jobs.account().password = "setElsewhere1";
        }
        open(DialPadActivity.class, null);
        assertEquals(text(R.string.account_auth_fail_pwd), Jobs.await(Jobs::dialogMessage));
    }

    @Test
    public void theHeaderRatesTheLineFromTheEchoProbe() throws Exception {
        DialPadActivity pad = registeredDialPad();
        TextView header = pad.findViewById(R.id.dial_internet_call_status);
        assertEquals(text(R.string.keypad_headerbar_status_text_connecting), header.getText().toString());
        Jobs.await(() -> header.getText().toString().equals(text(R.string.keypad_headerbar_status_text_good)));
        assertEquals(Color.GREEN, header.getCurrentTextColor());
    }

    @Test
    public void aDialledNumberIsCalledOverSipAfterTheAccountCheck() throws Exception {
        DialPadActivity pad = registeredDialPad();
        // The registration dialog is awaited and accepted before typing, so later dialog checks
        // don't read it instead.
        Jobs.await(Jobs::dialogMessage);
        ok();
        // The typed number carries +852; the SIP call, the stored last outgoing number and the
        // assertions all use the 8-digit part 23456789, and the typed field is empty afterwards.
        type(pad, "+85223456789");
        pad.findViewById(R.id.dial_btn_call).performClick();
        assertNotNull(Jobs.await(() -> Jobs.started(pad, InCallScreen.class)));
        LinphoneCall call = lc().getCalls()[0];
        assertEquals("23456789", MobileSipService.getInstance().getPhoneNumber(call));
        assertEquals("23456789", new DataManipulate(app()).getLastOutgoingNumber());
        assertEquals("", ((TextView) pad.findViewById(R.id.number_pad_edittext)).getText().toString());
    }

    @Test
    public void internetCallsAreRefusedForForeignNumbersAndSuspendedAccounts() throws Exception {
        DialPadActivity pad = registeredDialPad();
        Jobs.await(Jobs::dialogMessage);
        ok();
        // A +44 number is refused with the IDD warning, read at once without waiting; the negative
        // button dismisses it.
        type(pad, "+4420123456");
        pad.findViewById(R.id.dial_btn_call).performClick();
        assertEquals(text(R.string.keypad_call_thru_warn_idd0060), Jobs.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The account is then marked suspended on the model; the long press on delete clears the
        // field before a local number is typed, and the call is refused with no SIP call and no
        // in-call screen.
        Jobs.account().profile.put("Status", "suspended");
        pad.findViewById(R.id.ifmc_delete2).performLongClick();
        type(pad, "23456789");
        pad.findViewById(R.id.dial_btn_call).performClick();
        assertEquals(text(R.string.account_suspended), Jobs.await(Jobs::dialogMessage));
        assertEquals(0, lc().getCallsNb());
        assertNull(Jobs.started(pad, InCallScreen.class));
    }

    // ---- call-through, standard office call

    @Test
    public void callThroughDialsTheImrnTheServerGivesAndNeedsASim() throws Exception {
        // With CALL_METHOD_ADV the keypad doesn't connect SIP: the call goes out as a native
        // ACTION_CALL to a number starting 2123, while the dialled 23456789 is the newest call log
        // on the account.
        user("CALL_METHOD_ADV");
        DialPadActivity pad = open(DialPadActivity.class, null);
        type(pad, "23456789");
        pad.findViewById(R.id.dial_btn_call).performClick();
        Intent dial = Jobs.await(CallJobsTest::nativeCall);
        assertTrue(dial.getDataString().matches("tel:2123\\d+"));
        Model.CallLog placed = Jobs.account().callLogs.get(Jobs.account().callLogs.size() - 1);
        assertEquals("23456789", placed.number);
        assertFalse(MobileSipService.getInstance().isConnected());

        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // With the SIM marked absent the same dial shows the no-SIM message and puts no
        // ACTION_CALL on the queue.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        type(pad, "23456789");
        pad.findViewById(R.id.dial_btn_call).performClick();
        assertEquals(text(R.string.keypad_call_thru_no_sim), Jobs.await(Jobs::dialogMessage));
        assertNull(nativeCall());
    }

    @Test
    public void theStandardOfficeButtonCallsThroughWithInternetCallsChosenAndDialsAnEmergencyNumberNatively() throws Exception {
        DialPadActivity pad = registeredDialPad();
        Jobs.await(Jobs::dialogMessage);
        ok();
        type(pad, "28765432");
        // Even in internet-call mode this button calls through natively, so the account logs
        // 28765432 and the core holds no SIP call.
        pad.findViewById(R.id.dial_btn_standard_office_call).performClick();
        Intent dial = Jobs.await(CallJobsTest::nativeCall);
        assertTrue(dial.getDataString().matches("tel:2123\\d+"));
        assertEquals("28765432", Jobs.account().callLogs.get(Jobs.account().callLogs.size() - 1).number);
        assertEquals(0, lc().getCallsNb());

        pad.findViewById(R.id.ifmc_delete2).performLongClick();
        // 999 on the same button shows the emergency message; accepting it dials tel:999 directly,
        // not a 2123 number.
        type(pad, "999");
        pad.findViewById(R.id.dial_btn_standard_office_call).performClick();
        assertEquals(text(R.string.keypad_call_thru_emergency_call), Jobs.dialogMessage());
        ok();
        assertEquals("tel:999", nativeCall().getDataString());
    }

    // ---- the in-call screen

    private InCallScreen ringing(String from) throws Exception {
        // The incoming call is raised on the core; the app starts InCallScreen, and the screen is
        // built from that intent so it gets what the app put in it.
        lc().remoteIncomingCall(from);
        return open(InCallScreen.class, Jobs.await(() -> startedActivity(InCallScreen.class)));
    }

    @Test
    public void anIncomingCallIsAnsweredMutedHeldKeyedAndTransferred() throws Exception {
        // The role list is put on the model before registeredDialPad logs in.
        Jobs.account().profile.put("Role", "cs_user,sl_user,nw_user");
        registeredDialPad();
        InCallScreen incall = ringing("sip:98765432@sbc.example");
        LinphoneCall call = lc().getCalls()[0];
        incall.findViewById(R.id.incoming_accept_button).performClick();
        // Accepting takes effect asynchronously, so the call's state is awaited here and again
        // after each hold toggle.
        Jobs.await(() -> call.getState() == LinphoneCall.State.StreamsRunning);

        incall.findViewById(R.id.muteButton).performClick();
        assertTrue(lc().isMicMuted());
        incall.findViewById(R.id.HoldCall).performClick();
        Jobs.await(() -> call.getState() == LinphoneCall.State.Paused);
        incall.findViewById(R.id.HoldCall).performClick();
        Jobs.await(() -> call.getState() == LinphoneCall.State.StreamsRunning);
        incall.findViewById(R.id.dialpadButton).performClick();
        incall.findViewById(R.id.one).performClick();
        incall.findViewById(R.id.pound).performClick();
        // Tones from the in-call keypad are collected on the core: pressing 1 then # gives "1#".
        assertEquals("1#", lc().getSentDtmf());

        incall.findViewById(R.id.callTransferButton).performClick();
        // The transfer button starts a dial pad for a result; after dialling, that pad finishes
        // instead of placing a second call, so the core still has one call.
        Intent transferPad = Jobs.started(incall, AbstractDialPadActivity.class);
        Activity pad = open(AbstractDialPadActivity.class, transferPad);
        type(pad, "31234567");
        pad.findViewById(R.id.dial_btn_call).performClick();
        assertTrue(pad.isFinishing());
        assertEquals(1, lc().getCallsNb());
        // Robolectric doesn't pass results between activities by itself, so the pad's result code
        // and intent are handed to the in-call screen here; the confirm dialog that follows is
        // accepted.
        shadowOf(incall).receiveResult(transferPad, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        ok();
        // The call is transferred to the typed number, then it ends and the in-call screen
        // finishes.
        assertEquals("31234567", call.getTransferTarget());
        Jobs.await(() -> lc().getCallsNb() == 0);
        Jobs.await(incall::isFinishing);
    }

    @Test
    public void anIncomingCallCanBeDeclined() throws Exception {
        registeredDialPad();
        InCallScreen incall = ringing("sip:98765432@sbc.example");
        incall.findViewById(R.id.incoming_reject_button).performClick();
        Jobs.await(() -> lc().getCallsNb() == 0);
        Jobs.await(incall::isFinishing);
    }

    @Test
    public void holdTappedRightAfterHangingUpDoesNothing() throws Exception {
        registeredDialPad();
        InCallScreen incall = ringing("sip:98765432@sbc.example");
        LinphoneCall call = lc().getCalls()[0];
        incall.findViewById(R.id.incoming_accept_button).performClick();
        Jobs.await(() -> call.getState() == LinphoneCall.State.StreamsRunning);
        incall.findViewById(R.id.clearCallButton).performClick();
        Jobs.await(() -> lc().getCallsNb() == 0);
        // Hold is pressed after the call has gone; the test passes as long as this click throws
        // nothing.
        incall.findViewById(R.id.HoldCall).performClick();
    }

    // ---- switch to BroadWorks Anywhere

    @Test
    public void loginMovesTheSimRingNumberToBroadWorksAnywhere() throws Exception {
        Model.Account a = Jobs.account();
        // Before login the account rings 91234567 through simultaneous ring, with BWAnywhere FALSE
        // and FeatureGroup 1.
        a.profile.put("BWAnywhere", "FALSE");
        a.profile.put("FeatureGroup", "1");
        a.simRingActive = true;
        a.simRingLocations.add(new Model.Location("91234567", false));
        Jobs.loggedIn();
        // Login must move the number into the Anywhere locations, turn simultaneous ring off, set
        // BWAnywhere TRUE on the model and in DataManipulate, and store it as the call-through
        // number.
        Jobs.await(() -> a.anywhere.containsKey("91234567") && !a.simRingActive && "TRUE".equals(a.p("BWAnywhere"))
                && "TRUE".equals(new DataManipulate(app()).getBroadworkAnywhere()));
        assertEquals("91234567", new DataManipulate(app()).getCallThroughMobileNumber());
    }

    // ---- the conference screen

    private static String result(Runnable action) throws InterruptedException {
        // Runs one button action, waits for its dialog text and dismisses that dialog before the
        // next action opens its own.
        action.run();
        String message = Jobs.await(Jobs::dialogMessage);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    @Test
    public void twoDialledCallsMakeAConferenceTheServerControls() throws Exception {
        Jobs.loggedIn();
        Activity conf = open(ConferenceActivity.class, null);
        Model.Account a = Jobs.account();
        ((TextView) conf.findViewById(R.id.parti1_num)).setText("23456789");
        assertEquals(text(R.string.conference_dial_successful), result(() -> conf.findViewById(R.id.parti1_call).performClick()));
        // Starting a conference with a single dialled call fails; after the second call the
        // account holds two calls and the start succeeds.
        assertEquals(text(R.string.conference_start_conf_fail), result(() -> conf.findViewById(R.id.btn_start_conf).performClick()));
        ((TextView) conf.findViewById(R.id.parti2_num)).setText("28887777");
        assertEquals(text(R.string.conference_dial_successful), result(() -> conf.findViewById(R.id.parti2_call).performClick()));
        assertEquals(2, a.calls.size());

        assertEquals(text(R.string.conference_start_conf_successful), result(() -> conf.findViewById(R.id.btn_start_conf).performClick()));
        // The account's conference field tracks the state: talk after starting and after adding a
        // participant, hold after holding, empty once the conference is dropped.
        assertEquals("talk", a.conference);
        assertTrue(a.calls.values().stream().allMatch(c -> c.inConference));
        assertEquals(text(R.string.conference_add_conf_part_successful), result(() -> conf.findViewById(R.id.btn_add_conf_part).performClick()));
        assertEquals("talk", a.conference);
        assertEquals(text(R.string.conference_hold_conf_successful), result(() -> conf.findViewById(R.id.btn_hold_conf).performClick()));
        assertEquals("hold", a.conference);
        // Dropping a participant leaves 28887777 as the only call; dropping the conference then
        // removes every call.
        assertEquals(text(R.string.conference_drop_conf_part_successful), result(() -> conf.findViewById(R.id.btn_drop_conf_part).performClick()));
        assertEquals("28887777", a.calls.values().iterator().next().number);
        assertEquals(text(R.string.conference_drop_conf_successful), result(() -> conf.findViewById(R.id.btn_drop_conf).performClick()));
        assertTrue(a.calls.isEmpty());
        assertEquals("", a.conference);
    }
}
