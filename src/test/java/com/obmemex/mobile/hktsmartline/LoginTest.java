package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.DevicePinActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.LogoActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import stubs.servers.StandIns;

/** J03 log in through the login screen against the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void host() throws Exception {
        Host.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
    }

    /** Lets the app's threads and the main looper run until the answer is there. */
    private static <T> T await(Supplier<T> answer) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            T value = answer.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("no answer in 15 s");
    }

    private static Activity login(String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_id)).setText(StandIns.TEST_LOGIN);
        ((TextView) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_login_btn).performClick();
        return login;
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private static Intent started(Activity from, Class<?> type) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null)
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName()))
                return next.intent;
        return null;
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        login("wrong");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error_login_incorrect), await(LoginTest::dialogMessage));
        assertNotEquals("YES", new DataManipulate(RuntimeEnvironment.getApplication()).getIsLogin());
    }

    @Test
    public void theDevicePinThenTheProfileLeadToTheMainTabs() throws Exception {
        Activity login = login(StandIns.TEST_PASSWORD);
        await(LoginTest::dialogMessage);  // the device PIN was sent
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pinScreen = await(() -> started(login, DevicePinActivity.class));

        Activity pin = Robolectric.buildActivity(DevicePinActivity.class, pinScreen).setup().get();
        ((TextView) pin.findViewById(R.id.ifmc_device_pin_input)).setText(StandIns.TEST_DEVICE_PIN);
        pin.findViewById(R.id.ifmc_device_pin_login_btn).performClick();
        assertTrue(pin.isFinishing());
        shadowOf(login).receiveResult(pinScreen, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

        Intent logo = await(() -> started(login, LogoActivity.class));
        assertEquals("YES", new DataManipulate(RuntimeEnvironment.getApplication()).getIsLogin());
        Activity logoScreen = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
        assertNotNull(await(() -> started(logoScreen, IFMCInternetCallTabActivity.class)));
    }
}
