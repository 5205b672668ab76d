/*
 * Drives the launch screen through Robolectric and checks where it routes. With the first-start
 * flag unset it opens the terms screen, whose accept button clears the flag and opens login, and
 * whose decline button finishes the screen and leaves the flag set. With a stored login it opens
 * the five-tab host instead. Each test launches a fresh StartupActivity through launch() and reads
 * the flag straight from the preferences file.
 */
package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.StartupActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch and route; accept the terms. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Takes StartupActivity through its setup lifecycle and asserts that it finishes at once. It
     * returns the first activity intent it started, or null if it started none.
     */
    private static Intent launch() {
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertTrue(startup.isFinishing());
        return shadowOf(startup).getNextStartedActivity();
    }

    /**
     * Defaults to true when the key is absent, so a preferences file that was never written counts
     * as a first start.
     */
    private static boolean firstStart() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.obmemex.mobile.onecomm", 0).getBoolean("firstTimeStartCS", true);
    }

    @Test
    public void firstStartShowsTermsAndAcceptingRecordsItAndOpensLogin() {
        Intent terms = launch();
        assertEquals(TAndCActivityLite.class.getName(), terms.getComponent().getClassName());

        TAndCActivityLite tc = Robolectric.buildActivity(TAndCActivityLite.class, terms).setup().get();
        tc.findViewById(R.id.accept_button).performClick();
        assertFalse(firstStart());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(tc).getNextStartedActivity().getComponent().getClassName());

        // the next start goes straight to login
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void decliningTheTermsClosesAndKeepsTheFirstStart() {
        TAndCActivityLite tc = Robolectric.buildActivity(TAndCActivityLite.class, launch()).setup().get();
        tc.findViewById(R.id.decline_button).performClick();
        assertTrue(tc.isFinishing());
        assertTrue(firstStart());
    }

    @Test
    public void aStoredLoginOpensTheMainTabs() {
        // Storing the login before launch is what routes the launch to the tab host rather than
        // the terms screen.
        new DataManipulate(RuntimeEnvironment.getApplication()).setIsLogin("YES");
        Intent tabs = launch();
        assertEquals(IFMCInternetCallTabActivity.class.getName(), tabs.getComponent().getClassName());
        IFMCInternetCallTabActivity host = Robolectric.buildActivity(IFMCInternetCallTabActivity.class, tabs).setup().get();
        assertEquals(5, host.getTabWidget().getTabCount());
    }
}
