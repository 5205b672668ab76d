package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.DevicePinActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.LogoActivity;
import com.obmemex.mobile.hktsmartline.activity.SettingActivity;
import com.obmemex.mobile.hktsmartline.activity.SetupActivity;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;

import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import stubs.servers.Model;
import stubs.servers.StandIns;

/** What the job tests share: the host, waiting for the app, and a user logged in through the login screen. */
public final class Jobs {

    private Jobs() {
    }

    /**
     * The host and its servers as seeded, the app as a new process finds itself; the user has
     * allowed the permission login asks for.
     */
    public static void host() throws Exception {
        Host.start();
        StandIns.reset();
        SmartLineService.alertStatusPrompt = 0;
        MobileSipService.directFromSipRegFail = false;
        if (LinphoneService.instance() != null) LinphoneService.instance().onDestroy();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
    }

    /** The stand-in's account of the test user. */
    public static Model.Account account() {
        return StandIns.model().byLogin(StandIns.TEST_LOGIN);
    }

    /** The text a view of the screen shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lets the app's threads and the main looper run until the answer is there. */
    public static <T> T await(Supplier<T> answer) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            T value = answer.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("no answer in 15 s");
    }

    /** The message of the alert showing now (not a progress dialog), or null. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** The intent with which the activity started the given screen, or null. */
    public static Intent started(Activity from, Class<?> type) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null)
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName()))
                return next.intent;
        return null;
    }

    /** Types the login ID and password into the login screen and taps Login. */
    public static Activity login(String loginId, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_id)).setText(loginId);
        ((TextView) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_login_btn).performClick();
        return login;
    }

    /**
     * Logs the stand-in's test user in through the login and device PIN screens; returns the intent
     * with which login opens the logo screen (the app has then stored the profile).
     */
    public static Intent loggedIn() throws Exception {
        return loggedIn(StandIns.TEST_LOGIN, StandIns.TEST_PASSWORD, StandIns.TEST_DEVICE_PIN);
    }

    /** The same for another of the stand-in's accounts. */
    public static Intent loggedIn(String loginId, String password, String devicePin) throws Exception {
        Activity login = login(loginId, password);
        await(Jobs::dialogMessage);  // the device PIN was sent
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pinScreen = await(() -> started(login, DevicePinActivity.class));

        Activity pin = Robolectric.buildActivity(DevicePinActivity.class, pinScreen).setup().get();
        ((TextView) pin.findViewById(R.id.ifmc_device_pin_input)).setText(devicePin);
        pin.findViewById(R.id.ifmc_device_pin_login_btn).performClick();
        assertTrue(pin.isFinishing());
        shadowOf(login).receiveResult(pinScreen, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        return await(() -> started(login, LogoActivity.class));
    }

    /** The setup wizard as the logged-in user opens it from Settings, showing its first step. */
    public static SetupActivity setupWizard() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_setup_btn).performClick();
        SetupActivity wizard = Robolectric.buildActivity(SetupActivity.class, started(settings, SetupActivity.class)).setup().get();
        TextView step = wizard.findViewById(R.id.setup_footer_navi_step);
        await(() -> step.getText().toString().contains(" 1 "));
        return wizard;
    }

    /**
     * The logged-in BroadSoft user runs the setup wizard from Settings with this mobile
     * number, up to its end; returns the wizard.
     */
    public static SetupActivity mobileSetUp(String mobile) throws Exception {
        SetupActivity wizard = setupWizard();
        TextView step = wizard.findViewById(R.id.setup_footer_navi_step);
        ((TextView) wizard.findViewById(R.id.setup_call_thru_number)).setText(mobile);
        ((TextView) wizard.findViewById(R.id.setup_first_name_edittext)).setText("Tess");
        ((TextView) wizard.findViewById(R.id.setup_last_name_edittext)).setText("Chan");
        wizard.findViewById(R.id.setup_footer_navi_right).performClick();
        await(() -> step.getText().toString().contains(" 2 ") || dialogMessage() != null);
        if (dialogMessage() != null) throw new AssertionError("the wizard says: " + dialogMessage());
        if (MyInstanceIDListenerService.refreshedToken == null) MyInstanceIDListenerService.refreshedToken = "fcm-token";  // FCM's
        wizard.findViewById(R.id.setup_footer_navi_right).performClick();
        await(() -> step.getText().toString().contains(" 3 "));
        ((RadioButton) wizard.findViewById(R.id.setup_vm_lang_option1_rbtn)).setChecked(true);
        wizard.findViewById(R.id.setup_footer_navi_right).performClick();
        await(wizard::isFinishing);
        return wizard;
    }
}
