/*
 * Robolectric tests for the settings screens reached from More: the call-through number, inactive
 * accounts, logout, call settings and call method, office call indicator, office Wi-Fi, language
 * and call recording. Before each test host() sets up Jobs, app and dm. settings(String) logs in,
 * opens Settings from More and keeps both the More controller and the Settings intent, so later
 * steps can feed Settings' result back to More or rebuild Settings. open() clicks a row, asserts
 * that the expected activity was started and builds it from that intent. yes() confirms the latest
 * dialog, and results are read through DataManipulate and the StandIns account.
 */
package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.CallMethodSettingActivity;
import com.obmemex.mobile.hktsmartline.activity.CallRecordingActivity;
import com.obmemex.mobile.hktsmartline.activity.CallSettingActivity;
import com.obmemex.mobile.hktsmartline.activity.LanguageActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.OfficeCallIndicatorActivity;
import com.obmemex.mobile.hktsmartline.activity.OfficeConnectActivity;
import com.obmemex.mobile.hktsmartline.activity.SettingActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.activity.StartupActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.servers.StandIns;

/** Settings, logout, call settings, call method, office call indicator, office Wi-Fi, language, call recording. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private Application app;
    private DataManipulate dm;
    /**
     * Set only by settings(String); it stays null in tests that never go through that helper.
     */
    private ActivityController<MoreActivity> more;
    /**
     * The intent More used to start Settings, needed to route Settings' result back to More and to
     * rebuild Settings after a language change.
     */
    private Intent settingsIntent;

    @Before
    public void host() throws Exception {
        Jobs.host();
        app = RuntimeEnvironment.getApplication();
        dm = new DataManipulate(app);
    }

    private static void yes() {
        // Presses the positive button of the latest dialog, then idles the main looper so work
        // queued by the click runs before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** More → Settings, as the user opens it once logged in. */
    private Activity settings() throws Exception {
        return settings(null);
    }

    /** Settings, opened from More by a user who has first set up this mobile number, if any. */
    private Activity settings(String mobile) throws Exception {
        Jobs.loggedIn();
        // The mobile number is set up after login and before More is built.
        if (mobile != null) Jobs.mobileSetUp(mobile);
        more = Robolectric.buildActivity(MoreActivity.class).setup();
        more.get().findViewById(R.id.relativeLayout_setting).performClick();
        settingsIntent = Jobs.started(more.get(), SettingActivity.class);
        return Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        // assertNotNull fails when the row started a different activity or none.
        Intent next = Jobs.started(from, screen);
        assertNotNull(next);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void settingsShowTheNumberAndSetTheCallThroughNumber() throws Exception {
        Activity settings = settings();
        // The Settings screen shows the account's number, 21234567.
        assertEquals("21234567", Jobs.text(settings, R.id.setting_commsave_number));

        settings.findViewById(R.id.btn_setting_call_thru_mobile_num).performClick();
        // The popup gets "85291234567", but the account ends up with "91234567", the entered
        // digits without their leading 852.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.editText_dialpad_enter_mobile_alert_popup)).setText("85291234567");
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The success message is awaited because the server update finishes after the dialog is
        // closed.
        assertEquals(app.getString(R.string.keypad_call_thru_enter_mobile_set_success), Jobs.await(Jobs::dialogMessage));
        assertEquals("91234567", Jobs.account().mobilityNumber);
        assertEquals("91234567", Jobs.text(settings, R.id.txt_setting_call_thru_mobile_num));
    }

    @Test
    public void anInactiveAccountOpensNoSettingRow() throws Exception {
        Activity settings = settings();
        // The status is changed locally after Settings is open, so the row click is checked
        // against the stored status.
        dm.setStatus("suspended");
        settings.findViewById(R.id.setting_setup_btn).performClick();
        assertEquals(app.getString(R.string.account_suspended), Jobs.dialogMessage());
        // A suspended account opens no setup screen, and confirming its alert leaves the user on
        // Settings.
        assertNull(Jobs.started(settings, SetupActivity.class));
        yes();

        dm.setStatus("terminated");
        settings.findViewById(R.id.setting_call_setting_group).performClick();
        assertEquals(app.getString(R.string.account_terminated), Jobs.dialogMessage());
        assertNull(Jobs.started(settings, CallSettingActivity.class));
        yes();
        // Confirming the terminated alert logs the user out and finishes Settings with RESULT_OK.
        assertEquals("NO", dm.getIsLogin());
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        // The static push token is set before login so that logout sends it, and the model
        // registers it so that its removal can be observed.
        MyInstanceIDListenerService.refreshedToken = "fcm-token-62";
        Activity settings = settings();
        synchronized (StandIns.model()) {
            StandIns.model().notifyRegistrations.put("fcm-token-62", StandIns.TEST_LOGIN);
        }
        settings.findViewById(R.id.setting_logout_btn).performClick();
        yes();

        assertTrue(settings.isFinishing());
        assertEquals("NO", dm.getIsLogin());
        boolean watcherStopped = false;
        Intent stopped;
        // Drains every stopped-service intent and ORs in whether any is NetWorkCheckingService, so
        // the order in which services stop does not matter.
        while ((stopped = shadowOf(app).getNextStoppedService()) != null)
            watcherStopped |= stopped.getComponent().getClassName().equals(NetWorkCheckingService.class.getName());
        assertTrue(watcherStopped);
        // The server-side unregistration is awaited because it ends after Settings has finished.
        Jobs.await(() -> !StandIns.model().notifyRegistrations.containsKey("fcm-token-62"));

        // Handing Settings' result to More makes More start LoginActivity with the test login and
        // then finish.
        shadowOf(more.get()).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Intent login = Jobs.started(more.get(), LoginActivity.class);
        assertEquals(StandIns.TEST_LOGIN, login.getStringExtra("LOGIN_ID"));
        assertTrue(more.get().isFinishing());
    }

    @Test
    public void callSettingsSwitchAnswerConfirmationOnTheAnywhereLocation() throws Exception {
        // The mobile 91234567 is set up first, because answer confirmation is checked on the
        // anywhere entry for that number.
        Activity callSetting = open(settings("91234567"), R.id.setting_call_setting_group, CallSettingActivity.class);
        callSetting.findViewById(R.id.setting_answer_conf).performClick();
        yes();
        // Waits until the stored flag turns "TRUE", then checks the same flag on the server's
        // anywhere entry.
        Jobs.await(() -> "TRUE".equals(dm.getAnswerConfirmationRequired()));
        assertTrue(Jobs.account().anywhere.get("91234567").answerConfirmationRequired);
    }

    @Test
    public void theCallMethodSwitchesBetweenAdvancedAndBasic() throws Exception {
        Activity callSetting = open(settings(), R.id.setting_call_setting_group, CallSettingActivity.class);
        callSetting.findViewById(R.id.call_setting_call_method).performClick();
        Intent methodIntent = Jobs.started(callSetting, CallMethodSettingActivity.class);
        Activity method = Robolectric.buildActivity(CallMethodSettingActivity.class, methodIntent).setup().get();

        method.findViewById(R.id.group_call_method_setting_adv).performClick();
        // Choosing advanced shows one prompt about the mobile network, and it is confirmed before
        // the stored method is checked.
        assertTrue(Jobs.dialogMessage().contains("mobile network"));
        yes();
        assertEquals("CALL_METHOD_ADV", dm.getCallMethodSelected());
        method.findViewById(R.id.group_call_method_setting_basic).performClick();
        String prompts = "";
        // Basic may bring several prompts in a row: the loop joins every message and confirms each
        // one with yes() until no dialog message is left.
        for (String shown; (shown = Jobs.dialogMessage()) != null; yes()) prompts += shown;
        assertTrue(prompts.contains("Internet"));
        assertEquals("CALL_METHOD_BASIC", dm.getCallMethodSelected());

        // Back from the method screen returns RESULT_OK with bizTravelerIcon set to "uncheckBox".
        method.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(method).getResultCode());
        assertEquals("uncheckBox", shadowOf(method).getResultIntent().getStringExtra("bizTravelerIcon"));
    }

    @Test
    public void withoutASoftphoneTheCallMethodIsForcedToAdvanced() throws Exception {
        Jobs.loggedIn();
        // With no softphone and basic stored before the screen is built, building it switches the
        // method to advanced and disables the basic row.
        dm.setSoftphone("FALSE");
        dm.setCallMethodSelected("CALL_METHOD_BASIC");
        Activity method = Robolectric.buildActivity(CallMethodSettingActivity.class).setup().get();
        assertEquals("CALL_METHOD_ADV", dm.getCallMethodSelected());
        assertFalse(method.findViewById(R.id.group_call_method_setting_basic).isEnabled());
    }

    @Test
    public void theOfficeCallIndicatorSetsVoiceAnnouncementAndRegistersPush() throws Exception {
        MyInstanceIDListenerService.refreshedToken = "fcm-token-65";
        Activity callSetting = open(settings("91234567"), R.id.setting_call_setting_group, CallSettingActivity.class);
        Activity indicator = open(callSetting, R.id.setting_answer_conf_group, OfficeCallIndicatorActivity.class);

        // Picking voice notification turns answer confirmation on, both in the server's anywhere
        // entry and in the local flag.
        indicator.findViewById(R.id.group_office_call_indicator_setting_voice_notification).performClick();
        Jobs.await(() -> "VOICE_NOTIFICATION".equals(dm.getOfficeCallIndicator()));
        assertEquals(app.getString(R.string.setting_answer_conf_required_update_success), Jobs.dialogMessage());
        assertTrue(Jobs.account().anywhere.get("91234567").answerConfirmationRequired);
        assertEquals("TRUE", dm.getAnswerConfirmationRequired());

        // Tapping the notification label and confirming registers the push token; the test waits
        // until the progress dialog is closed before it reads the result.
        indicator.findViewById(R.id.img_office_call_indicator_notification_label_box).performClick();
        yes();
        Jobs.await(() -> !ShadowDialog.getLatestDialog().isShowing());  // the registration's progress
        assertEquals("PUSH_NOTIFICATION", dm.getOfficeCallIndicator());
        assertTrue(Jobs.account().pushRegistrations.containsValue("fcm-token-65"));
    }

    // a terminated account turning the notification label on gets the terminated-account alert
    @Test
    public void aTerminatedAccountTurningTheNotificationLabelOnGetsItsAlert() throws Exception {
        Activity callSetting = open(settings("91234567"), R.id.setting_call_setting_group, CallSettingActivity.class);
        // The indicator is set off before the screen opens, so the label tap turns notification
        // on; the account is terminated on the server only after that.
        dm.setOfficeCallIndicator("OFFICE_CALL_INDICATOR_OFF");
        Activity indicator = open(callSetting, R.id.setting_answer_conf_group, OfficeCallIndicatorActivity.class);
        Jobs.account().profile.put("Status", "terminated");
        indicator.findViewById(R.id.img_office_call_indicator_notification_label_box).performClick();
        yes();
        assertEquals(app.getString(R.string.account_terminated), Jobs.await(Jobs::dialogMessage));
    }

    @Test
    public void theOfficeWifiIsSavedAndRecognised() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active connected Wi-Fi network is installed before OfficeConnect opens.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity office = open(settings(), R.id.setting_office_connect_group, OfficeConnectActivity.class);
        // The current SSID matches the one typed in, so confirming stores it and marks the user as
        // connected and in the office.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("OfficeWiFi");
        shadowOf((WifiManager) office.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ((EditText) office.findViewById(R.id.ssid_editText)).setText("OfficeWiFi");
        office.findViewById(R.id.confirm_btn).performClick();
        assertEquals("OfficeWiFi", dm.getOfficeConnectSSID());
        assertTrue(dm.getOfficeConnectStatus());
        assertTrue(dm.getOfficeConnectLasttimeInOffice());
        // After confirming, the SSID field is locked; Edit unlocks it and clears the connected
        // status.
        assertFalse(office.findViewById(R.id.ssid_editText).isEnabled());

        office.findViewById(R.id.edit_btn).performClick();
        assertFalse(dm.getOfficeConnectStatus());
        assertTrue(office.findViewById(R.id.ssid_editText).isEnabled());
    }

    @Test
    public void aNewLanguageRestartsTheTabsInThatLanguage() throws Exception {
        Activity language = open(settings(), R.id.setting_language, LanguageActivity.class);
        language.findViewById(R.id.language_setting_option_zh).performClick();
        assertTrue(language.isFinishing());
        // The choice is stored under LANGUAGE in the shared preferences file named here.
        assertEquals("zh", app.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE).getString("LANGUAGE", ""));

        // Pausing and resuming More makes it react to the change: fromNoti is set, the tab
        // activity is started again and changeLanguage is cleared.
        more.pause().resume();
        assertEquals("SETLANGUAGE", StartupActivity.fromNoti);
        Intent tabs = Jobs.started(more.get(), IFMCInternetCallTabActivity.class);
        assertNotNull(tabs);
        assertFalse(LanguageActivity.changeLanguage);
        IFMCInternetCallTabActivity restarted = Robolectric.buildActivity(IFMCInternetCallTabActivity.class, tabs).setup().get();
        // The dial tab, More's settings row and Settings' call-setting text are all checked
        // against Chinese text after the restart.
        assertEquals("撥號盤", ((TextView) restarted.getTabWidget().getChildTabViewAt(2)).getText().toString());
        Activity moreRows = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals("設定", ((TextView) ((ViewGroup) moreRows.findViewById(R.id.relativeLayout_setting)).getChildAt(0)).getText().toString());
        assertEquals("通話設定", Jobs.text(Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get(), R.id.setting_call_setting_text));
    }

    @Test
    public void aMetaSwitchUserHasNoLanguageRow() throws Exception {
        Jobs.loggedIn(StandIns.MS_LOGIN, StandIns.MS_PASSWORD, StandIns.MS_DEVICE_PIN);
        Activity settings = open(Robolectric.buildActivity(MoreActivity.class).setup().get(), R.id.relativeLayout_setting, SettingActivity.class);
        // For the MS login, Settings hides the language row with GONE.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_language).getVisibility());
    }

    @Test
    public void callRecordingIsShownOnlyForRecordingAccounts() throws Exception {
        synchronized (StandIns.model()) {
            // recording is set in the model before login, so the value fetched at login makes More
            // show the call-recording row and the status reads on.
            Jobs.account().profile.put("recording", "TRUE");
        }
        Jobs.loggedIn();
        Activity recording = open(Robolectric.buildActivity(MoreActivity.class).setup().get(), R.id.relativeLayout_call_recording, CallRecordingActivity.class);
        assertEquals(app.getString(R.string.common_on), Jobs.text(recording, R.id.txt_call_recording_status));

        // Clearing the local flag is enough to make a newly built More hide the row.
        dm.setRecording("FALSE");
        Activity plain = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.relativeLayout_call_recording).getVisibility());
    }
}
