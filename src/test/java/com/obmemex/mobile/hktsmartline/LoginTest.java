/*
 * Drives the login flow under Robolectric, checking the dialogs shown, the login flag stored in
 * DataManipulate and the activities each screen starts. Each test begins with Jobs.host and then
 * logs in through Jobs.login or Jobs.loggedIn. The second test follows one account from its first
 * login, through the tutorial's skip button and the add-number screen, to a second login that
 * reaches the main tabs. Its steps depend on one another through the stored login state, so they
 * must run in that order.
 */
package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.LogoActivity;
import com.obmemex.mobile.hktsmartline.activity.PhoneNoAddActivity;
import com.obmemex.mobile.hktsmartline.activity.TutorialActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.servers.StandIns;

/** Log in through the login screen against the stand-in platform; an ID's first login opens the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void host() throws Exception {
        Jobs.host();
    }

    /**
     * Presses the positive button of the newest platform alert dialog, then idles the main looper
     * so the work the click posts has run before the next assertion.
     */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aWrongPasswordOrEmptyFieldsAreRefused() throws Exception {
        Jobs.login(StandIns.TEST_LOGIN, "wrong");
        // The refusal must show exactly the app's wrong-password string, and afterwards the stored
        // login flag must not read YES.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.account_auth_fail_pwd), Jobs.await(Jobs::dialogMessage));
        assertNotEquals("YES", new DataManipulate(RuntimeEnvironment.getApplication()).getIsLogin());
        // With both fields empty the dialog is read at once, without Jobs.await, and the test
        // checks only that its message mentions the login name.
        Jobs.login("", "");
        assertTrue(Jobs.dialogMessage().contains("login name"));
    }

    @Test
    public void aFirstLoginLeadsToTheTutorialWhoseSkipAddsANumberThenTheNextLoginToTheMainTabs() throws Exception {
        Intent logo = Jobs.loggedIn();
        assertEquals("YES", new DataManipulate(RuntimeEnvironment.getApplication()).getIsLogin());
        // The intent returned by Jobs.loggedIn starts the logo screen, which for this ID's first
        // login must start the tutorial.
        Activity logoScreen = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
        Intent first = Jobs.await(() -> Jobs.started(logoScreen, TutorialActivity.class));
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, first).setup().get();
        tutorial.findViewById(R.id.tutorial_skip).performClick();
        assertEquals(tutorial.getString(R.string.add_oversea_phone_no_confirm_msg), Jobs.dialogMessage());
        // Confirming the add-number prompt must close the tutorial and start PhoneNoAddActivity
        // from it.
        ok();
        assertTrue(tutorial.isFinishing());
        Activity add = Robolectric.buildActivity(PhoneNoAddActivity.class, Jobs.started(tutorial, PhoneNoAddActivity.class)).setup().get();
        ((TextView) add.findViewById(R.id.phone_no_add_phone_number)).setText("+441234567890");
        add.findViewById(R.id.phone_no_add_save_btn).performClick();
        assertEquals(add.getString(R.string.phone_no_add_succeeded_msg), Jobs.dialogMessage());
        ok();
        assertNotNull(Jobs.started(add, IFMCInternetCallTabActivity.class));

        // Logging in a second time with the same credentials must go from the logo screen straight
        // to the main tabs, skipping the tutorial.
        Activity login = Jobs.login(StandIns.TEST_LOGIN, StandIns.TEST_PASSWORD);  // the same ID again
        Activity next = Robolectric.buildActivity(LogoActivity.class, Jobs.await(() -> Jobs.started(login, LogoActivity.class))).setup().get();
        assertNotNull(Jobs.await(() -> Jobs.started(next, IFMCInternetCallTabActivity.class)));
    }
}
