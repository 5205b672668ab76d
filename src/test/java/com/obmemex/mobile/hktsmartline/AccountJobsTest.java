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
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.ChangePasswordActivity;
import com.obmemex.mobile.hktsmartline.activity.DevicePinActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.LogoActivity;
import com.obmemex.mobile.hktsmartline.activity.SettingActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.activity.TutorialActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubs.servers.Model;
import stubs.servers.StandIns;

/** Device PIN, forgotten password, change password, logo screen, setup wizard, version check. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Application context used to look up expected strings and to read what the app stored through
     * DataManipulate.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        Jobs.host();
    }

    /**
     * Tests that change this account do so while holding the model's lock, the same object they
     * synchronize on.
     */
    private static Model.Account testUser() {
        return StandIns.model().byLogin(StandIns.TEST_LOGIN);
    }

    private String text(int id) {
        return app.getString(id);
    }

    /** Waits for the alert the app shows, checks its message and taps its OK. */
    private static void answer(String message) throws InterruptedException {
        // The message is awaited, not read at once, because the app raises some of these alerts
        // only after background work finishes.
        assertEquals(message, Jobs.await(Jobs::dialogMessage));
        // Pressing OK and then idling the main looper runs whatever the dialog's click posts, such
        // as starting the next screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Logs in without a PIN; returns the intent with which login asks for it. */
    private Intent pinAsked(Activity login) throws InterruptedException {
        // Logging in without a stored PIN first shows the PIN-sent alert; only after its OK does
        // login start the PIN screen. The returned intent serves twice: to build the PIN screen
        // with the same extras, and as the key when its result is handed back to login.
        answer(text(R.string.device_pin_sent_okay));
        return Jobs.await(() -> Jobs.started(login, DevicePinActivity.class));
    }

    /**
     * Builds a new PIN screen on every call and passes its result code and intent to login,
     * whether or not the screen finished. The screen is returned so that callers can check it
     * stayed open, as it does for an empty PIN.
     */
    private static Activity typePin(Activity login, Intent pinScreen, String pin) {
        Activity screen = Robolectric.buildActivity(DevicePinActivity.class, pinScreen).setup().get();
        ((TextView) screen.findViewById(R.id.ifmc_device_pin_input)).setText(pin);
        screen.findViewById(R.id.ifmc_device_pin_login_btn).performClick();
        shadowOf(login).receiveResult(pinScreen, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }


    @Test
    public void aNewDevicePinCanBeAskedForOnceAMinuteAndTheEnteredPinLogsIn() throws Exception {
        // The login starts with no stored device PIN, so the PIN screen is asked for.
        Activity login = Jobs.login(StandIns.TEST_LOGIN, StandIns.TEST_PASSWORD);
        Intent pinScreen = pinAsked(login);
        DevicePinActivity pin = Robolectric.buildActivity(DevicePinActivity.class, pinScreen).setup().get();
        assertEquals("test.xxxx@company.example", ((TextView) pin.findViewById(R.id.ifmc_device_pin_send_email)).getText().toString());
        // The regenerate button is locked for about a minute after use: it is still disabled after
        // 59 s and enabled after 61 s, so the cooldown ends between those two marks.
        View regenerate = pin.findViewById(R.id.ifmc_device_pin_regen_btn);
        regenerate.performClick();
        answer(text(R.string.device_pin_regen_success));
        assertFalse(regenerate.isEnabled());
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(regenerate.isEnabled());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(regenerate.isEnabled());

        ((TextView) pin.findViewById(R.id.ifmc_device_pin_input)).setText(StandIns.TEST_DEVICE_PIN);
        pin.findViewById(R.id.ifmc_device_pin_login_btn).performClick();
        // Result code 1 is the PIN screen's accept result; login acts on it once it is passed back
        // with receiveResult.
        assertEquals(1, shadowOf(pin).getResultCode());
        shadowOf(login).receiveResult(pinScreen, 1, shadowOf(pin).getResultIntent());
        assertNotNull(Jobs.await(() -> Jobs.started(login, LogoActivity.class)));
        // A PIN that is accepted is also kept in local storage.
        assertEquals(StandIns.TEST_DEVICE_PIN, new DataManipulate(app).getDevicePin());
    }

    @Test
    public void aWrongOrEmptyPinAWrongPasswordCancelAndTrialAccounts() throws Exception {
        Activity login = Jobs.login(StandIns.TEST_LOGIN, StandIns.TEST_PASSWORD);
        Intent pinScreen = pinAsked(login);
        // An empty PIN raises an alert and leaves the screen open; no result is acted on.
        Activity empty = typePin(login, pinScreen, "");
        answer("Device pin cannot be empty. Please enter again.");
        assertFalse(empty.isFinishing());

        // A wrong PIN raises an alert, and login then opens the PIN screen again, which the next
        // line waits for.
        typePin(login, pinScreen, "999999");
        answer(text(R.string.device_pin_wrong));
        Intent again = Jobs.await(() -> Jobs.started(login, DevicePinActivity.class));

        // Same extras as the reopened PIN screen, but with a different password under "pwdStr".
        // Regenerating then fails authentication, and the button is enabled again, so no cooldown
        // starts after a refusal.
        Intent stale = new Intent(again).putExtra("pwdStr", "wrong");
        DevicePinActivity wrongPassword = Robolectric.buildActivity(DevicePinActivity.class, stale).setup().get();
        wrongPassword.findViewById(R.id.ifmc_device_pin_regen_btn).performClick();
        answer(text(R.string.account_auth_fail_pwd));
        assertTrue(wrongPassword.findViewById(R.id.ifmc_device_pin_regen_btn).isEnabled());

        DevicePinActivity cancel = Robolectric.buildActivity(DevicePinActivity.class, again).setup().get();
        cancel.findViewById(R.id.ifmc_device_pin_cancel_btn).performClick();
        // Cancel ends the PIN screen with result code 2. Once login receives that code, it clears
        // the ID field and does not mark the user logged in.
        assertEquals(2, shadowOf(cancel).getResultCode());
        shadowOf(login).receiveResult(again, 2, null);
        assertEquals("", ((TextView) login.findViewById(R.id.login_id)).getText().toString());
        assertFalse("YES".equals(new DataManipulate(app).getIsLogin()));

        // A login ID from the trial domain shows the trial notice and hides regeneration, with no
        // click needed.
        Intent trial = new Intent(again).putExtra("idStr", "demo@trial-accounts.example");
        DevicePinActivity trialPin = Robolectric.buildActivity(DevicePinActivity.class, trial).setup().get();
        assertEquals(View.VISIBLE, trialPin.findViewById(R.id.ifmc_device_pin_trial_notice).getVisibility());
        assertEquals(View.INVISIBLE, trialPin.findViewById(R.id.ifmc_device_pin_regen_btn).getVisibility());
    }


    @Test
    public void aForgottenPasswordIsRequestedForTheTypedLoginId() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView id = login.findViewById(R.id.login_id);
        id.setText(StandIns.TEST_LOGIN);
        // Every request first shows the email prompt; the second alert depends on the ID. A known
        // ID succeeds, an unknown one fails, and an ID with nothing after "@" gets the
        // invalid-email alert.
        login.findViewById(R.id.login_forget_pwd).performClick();
        answer(text(R.string.forget_pwd_email_prompt));
        answer(text(R.string.forget_pwd_success));

        id.setText("nobody@company.example");
        login.findViewById(R.id.login_forget_pwd).performClick();
        answer(text(R.string.forget_pwd_email_prompt));
        answer(text(R.string.forget_pwd_fail));

        id.setText("nobody@");
        login.findViewById(R.id.login_forget_pwd).performClick();
        answer(text(R.string.forget_pwd_email_prompt));
        answer(text(R.string.forget_pwd_invalid_email_prompt));
    }


    @Test
    public void aPasswordThatMustChangeIsChangedAfterLoginAndLeadsOn() throws Exception {
        synchronized (StandIns.model()) {
            // The server flags the account so that a password change is required after login.
            testUser().mustChangePassword = true;
        }
        Activity login = Jobs.login(StandIns.TEST_LOGIN, StandIns.TEST_PASSWORD);
        typePin(login, pinAsked(login), StandIns.TEST_DEVICE_PIN);
        // Once the correct PIN is given, login goes to the change-password screen, not to the logo
        // screen.
        Intent change = Jobs.await(() -> Jobs.started(login, ChangePasswordActivity.class));

        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        // Cancel is hidden, so a required change cannot be skipped.
        assertEquals(View.GONE, screen.findViewById(R.id.change_password_cancel).getVisibility());
        ((TextView) screen.findViewById(R.id.change_password_newpwd)).setText("newpass1");
        ((TextView) screen.findViewById(R.id.change_password_newpwd_re_enter)).setText("newpass1");
        screen.findViewById(R.id.change_password_ok).performClick();
        // A successful forced change continues to the logo screen. The server password, the
        // cleared flag, the stored password and the logged-in flag are checked after that.
        assertNotNull(Jobs.await(() -> Jobs.started(screen, LogoActivity.class)));
        assertEquals("newpass1", testUser().password);
        assertFalse(testUser().mustChangePassword);
        DataManipulate dm = new DataManipulate(app);
        assertEquals("newpass1", dm.getPwd());
        assertEquals("YES", dm.getIsLogin());
    }

    @Test
    public void aPasswordChangedFromSettingsIsCheckedFirstAndRefusedWhenTheStoredOneIsStale() throws Exception {
        Jobs.loggedIn();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_change_pwd).performClick();
        // Read right after the click, with no wait, because the settings screen starts the
        // change-password screen from the click itself.
        Intent change = Jobs.started(settings, ChangePasswordActivity.class);
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        TextView newPwd = screen.findViewById(R.id.change_password_newpwd);
        TextView again = screen.findViewById(R.id.change_password_newpwd_re_enter);
        // Each row gives the new password, the re-entered password and the alert that is expected.
        // The rows cover a mismatch, five characters (too short) and an underscore (a character
        // that is not allowed).
        String[][] refused = { { "abc123", "abc124", text(R.string.change_password_newpwd_or_newpwd_re_enter_not_match) },
                { "abc12", "abc12", text(R.string.change_password_incorrect_pwd_length) },
                { "abc_123", "abc_123", text(R.string.change_password_incorrect_pwd_character) } };
        for (String[] r : refused) {
            newPwd.setText(r[0]);
            again.setText(r[1]);
            screen.findViewById(R.id.change_password_ok).performClick();
            answer(r[2]);
        }
        // None of the refused attempts reached the server.
        assertEquals(StandIns.TEST_PASSWORD, testUser().password);

        newPwd.setText("changed22");
        again.setText("changed22");
        screen.findViewById(R.id.change_password_ok).performClick();
        answer(text(R.string.change_password_success2));
        // A change made from settings shows a success alert and closes the screen, instead of
        // moving on to another screen.
        assertTrue(screen.isFinishing());
        assertEquals("changed22", testUser().password);
        assertEquals("changed22", new DataManipulate(app).getPwd());

        synchronized (StandIns.model()) {
            // The server password is changed behind the app's back, so the password the app stored
            // is now stale.
            testUser().password = "setElsewhere1";
        }
        ChangePasswordActivity stale = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        ((TextView) stale.findViewById(R.id.change_password_newpwd)).setText("another33");
        ((TextView) stale.findViewById(R.id.change_password_newpwd_re_enter)).setText("another33");
        stale.findViewById(R.id.change_password_ok).performClick();
        // The app checks the stored password before changing it; the stale one fails, the screen
        // closes, and the server keeps the password set elsewhere.
        answer(text(R.string.account_auth_fail_pwd));
        assertTrue(stale.isFinishing());
        assertEquals("setElsewhere1", testUser().password);
    }


    @Test
    public void theLogoScreenFetchesTheCompanyLogoShowsItNextTimeAndMovesOn() throws Exception {
        // Jobs.loggedIn() returns the intent that opens the logo screen, and the logo screen is
        // built from it.
        Intent logo = Jobs.loggedIn();
        DataManipulate dm = new DataManipulate(app);
        assertEquals("TRUE", dm.getNeedDownloadLogo());
        LogoActivity first = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadLogoService.class.getName(), download.getComponent().getClassName());
        // The flag is cleared as soon as the download service is started, before any download has
        // finished.
        assertEquals("FALSE", dm.getNeedDownloadLogo());

        // Robolectric does not run a started service by itself, so the test builds the service
        // from the captured intent. Destroying it in finally stops it even when an assertion
        // fails.
        ServiceController<DownloadLogoService> service = Robolectric.buildService(DownloadLogoService.class, download).create();
        try {
            // The stored file name appears only once the download has completed; the next lines
            // check that the file is not empty and that the source URL was saved.
            Jobs.await(() -> "companyLogo.png".equals(dm.getCompanyLogoFileName()));
            assertTrue(new File(app.getFilesDir(), "companyLogo.png").length() > 0);
            assertEquals("http://static.example/logo/company_logo.png", dm.getSavedCompanyLogoUrl());
        } finally {
            service.destroy();
        }

        // Advancing the main looper by 1.5 s lets the logo screen's delay run out, after which the
        // screen moves on and finishes.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNotNull(Jobs.started(first, TutorialActivity.class));  // the ID's first login here
        assertTrue(first.isFinishing());

        LogoActivity next = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
        // With the flag now FALSE, the second logo screen starts no download and shows the saved
        // file as a bitmap.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(((ImageView) next.findViewById(R.id.img_logo_company)).getDrawable() instanceof BitmapDrawable);
    }


    @Test
    public void theSetupWizardChecksAndStoresTheMobileNumber() throws Exception {
        Activity login = Jobs.login(StandIns.MS_LOGIN, StandIns.MS_PASSWORD);
        typePin(login, pinAsked(login), StandIns.MS_DEVICE_PIN);
        Jobs.await(() -> Jobs.started(login, LogoActivity.class));
        SetupActivity wizard = Jobs.setupWizard();
        TextView step = wizard.findViewById(R.id.setup_footer_navi_step);
        assertEquals(text(R.string.setup_text_step) + " 1 " + text(R.string.setup_text_of) + " 1", step.getText().toString());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.setup_footer_navi_logout).getVisibility());

        View next = wizard.findViewById(R.id.setup_footer_navi_right);
        TextView mobile = wizard.findViewById(R.id.setup_call_thru_number);
        // A four-digit mobile number is refused with a field error on the input, not with an
        // alert.
        mobile.setText("1234");
        next.performClick();
        assertNotNull(mobile.getError());
        mobile.setText("91234567");
        ((TextView) wizard.findViewById(R.id.setup_first_name_edittext)).setText("Tess");
        ((TextView) wizard.findViewById(R.id.setup_last_name_edittext)).setText("Chan");
        // With an eight-digit number and names filled in, the wizard finishes. The number is
        // written into the server's find-me rules with the feature enabled, and it is stored
        // locally as the call-through number.
        next.performClick();
        Jobs.await(wizard::isFinishing);
        Model.Account ms = StandIns.model().byLogin(StandIns.MS_LOGIN);
        assertTrue(ms.msData.get("SubscriberFMFMRules").contains("\"NumberToRing\":\"91234567\""));
        assertTrue(ms.msData.get("Meta_Subscriber_Find-me-follow-me").contains("\"Enabled\":true"));
        assertEquals("91234567", new DataManipulate(app).getCallThroughMobileNumber());
    }

    @Test
    public void theSetupWizardPutsANewMobileNumberOnBroadWorksAnywhere() throws Exception {
        Jobs.loggedIn();
        // For the default test account, the wizard adds the number as an active location with no
        // criteria.
        Jobs.mobileSetUp("95551234");
        Model.Location mobile = testUser().anywhere.get("95551234");
        assertTrue(mobile.active);
        assertTrue(mobile.criteria.get(testUser().bw()).isEmpty());
        assertEquals("95551234", new DataManipulate(app).getCallThroughMobileNumber());
    }

    @Test
    public void aOneCommUsersWizardFirstSetsTheNumericPortalPassword() throws Exception {
        synchronized (StandIns.model()) {
            // With this role list, the wizard's first step asks for a numeric portal password.
            testUser().profile.put("Role", "cs_user,sl_user,nw_user");
        }
        Jobs.loggedIn();
        SetupActivity wizard = Jobs.setupWizard();
        TextView step = wizard.findViewById(R.id.setup_footer_navi_step);
        ((TextView) wizard.findViewById(R.id.setup_onecomm_portal_pwd_input)).setText("135790");
        wizard.findViewById(R.id.setup_footer_navi_right).performClick();
        // Moving to step 2 is awaited because the password is saved on the server before the step
        // changes.
        Jobs.await(() -> step.getText().toString().contains(" 2 "));
        assertEquals("135790", testUser().p("BW_Password"));
    }


    @Test
    public void anExpiredVersionBlocksBothTabHostsUntilTheUserGoesToTheStore() throws Exception {
        synchronized (StandIns.model()) {
            // Sets a required version above the installed one, so the app is treated as expired.
            testUser().profile.put("SL_AppVer_Andriod", "4.0");
        }
        Jobs.loggedIn();
        Activity tabs = Robolectric.buildActivity(IFMCInternetCallTabActivity.class).setup().get();
        assertEquals(text(R.string.version_expired), Jobs.dialogMessage());
        // The expired alert cannot be cancelled. Its positive button opens the store page with
        // ACTION_VIEW and finishes the tab host.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obmemex.mobile.onecomm", store.getDataString());
        assertTrue(tabs.isFinishing());

        Activity main = Robolectric.buildActivity(IFMCMainTabActivity.class).setup().get();
        assertEquals(text(R.string.version_expired), Jobs.dialogMessage());
        // The main tab host shows the same alert, and its negative button also finishes the
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewerMinorVersionIsOfferedAtMostOnceADayAndAnOlderOneNotAtAll() throws Exception {
        synchronized (StandIns.model()) {
            // A version above the installed one leads to an offer, not a block.
            testUser().profile.put("SL_AppVer_Andriod", "3.5.0");
        }
        Jobs.loggedIn();
        ActivityController<IFMCInternetCallTabActivity> tabs = Robolectric.buildActivity(IFMCInternetCallTabActivity.class).setup();
        answer(text(R.string.version_available));
        DataManipulate dm = new DataManipulate(app);
        assertNotNull(dm.getUpdatePromptDate());
        // Pausing and resuming re-runs the check, but an offer already made that day is not shown
        // again.
        tabs.pause().resume();
        assertNull(Jobs.dialogMessage());

        // Replacing the stamp with an earlier one means a day has passed, so the offer returns on
        // the next resume.
        dm.setUpdatePromptDate("20000101000000");
        tabs.pause().resume();
        answer(text(R.string.version_available));

        // A version below the installed one is never offered, even with no stamp stored.
        dm.setSLAppVerAndroid("3.4.99");
        dm.setUpdatePromptDate(null);
        tabs.pause().resume();
        assertNull(Jobs.dialogMessage());
    }
}
