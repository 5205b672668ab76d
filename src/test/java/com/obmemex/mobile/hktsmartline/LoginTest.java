package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obmemex.mobile.hktsmartline.activity.LogoActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.StandIns;

/** J03 log in through the login screen against the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void host() throws Exception {
        Jobs.host();
    }

    @Test
    public void aWrongPasswordOrEmptyFieldsAreRefused() throws Exception {
        Jobs.login(StandIns.TEST_LOGIN, "wrong");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error_login_incorrect), Jobs.await(Jobs::dialogMessage));
        assertNotEquals("YES", new DataManipulate(RuntimeEnvironment.getApplication()).getIsLogin());
        Jobs.login("", "");
        assertTrue(Jobs.dialogMessage().contains("login name"));
    }

    @Test
    public void theDevicePinThenTheProfileLeadToTheMainTabs() throws Exception {
        Intent logo = Jobs.loggedIn();
        assertEquals("YES", new DataManipulate(RuntimeEnvironment.getApplication()).getIsLogin());
        Activity logoScreen = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
        assertNotNull(Jobs.await(() -> Jobs.started(logoScreen, IFMCInternetCallTabActivity.class)));
    }
}
