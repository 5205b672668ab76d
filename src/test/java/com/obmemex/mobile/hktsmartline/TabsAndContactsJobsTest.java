/*
 * Exercises the tab hosts and the screens reached from them under Robolectric. Each test builds
 * activities by hand from the intents the previous screen started, hands results back with
 * receiveResult, and answers dialogs through the latest AlertDialog. Setup before each test resets
 * two static fields, grants contact reading and installs DeviceContacts. DeviceContacts is an
 * in-memory SQLite provider registered under the contacts authority, and tests fill it with
 * DeviceContacts.add before opening screens that read contacts. Background work is waited for with
 * Jobs.await polling a condition, and started screens are found with Jobs.started.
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
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.AboutUsActivity;
import com.obmemex.mobile.hktsmartline.activity.EfaxActivity;
import com.obmemex.mobile.hktsmartline.activity.FavoritesActivity;
import com.obmemex.mobile.hktsmartline.activity.GuidancePage;
import com.obmemex.mobile.hktsmartline.activity.IDDCallLogsActivity;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.activity.LogoActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.PhoneNoAddActivity;
import com.obmemex.mobile.hktsmartline.activity.PhoneNoEditActivity;
import com.obmemex.mobile.hktsmartline.activity.PhoneNoListActivity;
import com.obmemex.mobile.hktsmartline.activity.SettingActivity;
import com.obmemex.mobile.hktsmartline.activity.StartupActivity;
import com.obmemex.mobile.hktsmartline.activity.TutorialActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.servers.StandIns;

/** The tabs and the More menu; the pickers, contacts, recents, call logs and stored numbers. */
@RunWith(RobolectricTestRunner.class)
public class TabsAndContactsJobsTest {

    /**
     * Runs before each test. StartupActivity.fromNoti and DialPadActivity.resumeBundle are static
     * and are set during tests (the tab host reads fromNoti, Favourites fills resumeBundle), so
     * they are cleared to keep one test from leaking into the next. setupContentProvider calls
     * DeviceContacts.onCreate, which replaces the database, so every test starts with no contacts.
     */
    @Before
    public void host() throws Exception {
        Jobs.host();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        StartupActivity.fromNoti = null;
        DialPadActivity.resumeBundle = null;
    }

    /**
     * Editor on the preferences file that holds the profile entitlements; callers chain puts and
     * end with commit, so the values are written before the next activity is built and reads them.
     */
    private static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE).edit();
    }

    /**
     * Inflates the adapter's view for a position without the list laying it out, so the test can
     * read or click a row directly.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicks an item in the newest dialog's list, then idles the main looper so whatever the click
     * posts has run before the test goes on.
     */
    private static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks one of the newest dialog's buttons, such as AlertDialog.BUTTON_POSITIVE or
     * BUTTON_NEGATIVE, and idles the main looper the same way.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok() {
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Returns the resource id the view's current drawable was created from, so page changes can be
     * compared with R.drawable ids.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The test user's first login on this device: the logo screen opens the tutorial. */
    private static TutorialActivity firstRunTutorial() throws Exception {
        // The logo screen is built with the logged-in intent, and Jobs.await polls until it has
        // started the tutorial; that started intent then builds the tutorial.
        Activity logo = Robolectric.buildActivity(LogoActivity.class, Jobs.loggedIn()).setup().get();
        return Robolectric.buildActivity(TutorialActivity.class, Jobs.await(() -> Jobs.started(logo, TutorialActivity.class))).setup().get();
    }

    /** The first-run tutorial skipped with No: the lite tabs. */
    private static IFMCMainTabActivity liteTabs() throws Exception {
        TutorialActivity tutorial = firstRunTutorial();
        tutorial.findViewById(R.id.tutorial_skip).performClick();
        // Skip asks for confirmation; answering No still finishes the tutorial, and the lite tab
        // host it started is built from that intent.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(tutorial.isFinishing());
        return Robolectric.buildActivity(IFMCMainTabActivity.class, Jobs.started(tutorial, IFMCMainTabActivity.class)).setup().get();
    }

    /** The TabHost's part: switches to the tab and gives the intent of its content. */
    private static Intent tab(TabActivity host, String tag) {
        // The tab is selected first because the shadow reports the spec of the current tab. A
        // tab's content is an intent, and the caller builds that intent into its activity.
        host.getTabHost().setCurrentTabByTag(tag);
        return shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
    }

    @Test
    public void theMainTabsStartTheServicesAndFollowTheProfileEntitlements() throws Exception {
        Jobs.loggedIn();
        // Services already started while logging in are cleared, so only those the tab host starts
        // are counted below.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ActivityController<IFMCInternetCallTabActivity> controller = Robolectric.buildActivity(IFMCInternetCallTabActivity.class).setup();
        IFMCInternetCallTabActivity host = controller.get();
        Set<String> services = new HashSet<>();
        Intent service;
        while ((service = shadowOf(host).getNextStartedService()) != null) services.add(service.getComponent().getClassName());
        assertTrue(services.containsAll(Arrays.asList(SmartLineService.class.getName(), NetWorkCheckingService.class.getName())));
        assertEquals(new DataManipulate(host).getHomeTabPage(), host.getTabHost().getCurrentTabTag());
        TabWidget tabs = host.getTabWidget();
        // The TabWidget holds one view per tab only because ShadowTabHostWithTabs adds a label
        // view for each spec.
        assertEquals(5, tabs.getTabCount());
        assertTrue(tabs.getChildTabViewAt(0).isEnabled());
        assertTrue(tabs.getChildTabViewAt(1).isEnabled());
        assertTrue(tabs.getChildTabViewAt(3).isEnabled());

        // With voicemail, eFax and call-through turned off, the next resume must disable tabs 1
        // and 3 and keep tab 4 enabled. The notification source "VMIN" must select the voicemail
        // tab and then be cleared to null.
        prefs().putString("voicemail", "FALSE").putString("efaxStatus", "disactive").putString("allowCallThrough", "FALSE").commit();
        StartupActivity.fromNoti = "VMIN";
        // Pausing and resuming reruns the host's resume step, which is where the changed
        // preferences and fromNoti take effect.
        controller.pause().resume();
        assertFalse(tabs.getChildTabViewAt(1).isEnabled());
        assertFalse(tabs.getChildTabViewAt(3).isEnabled());
        assertTrue(tabs.getChildTabViewAt(4).isEnabled());
        assertEquals("voicemail", host.getTabHost().getCurrentTabTag());
        assertNull(StartupActivity.fromNoti);

        // The forced-logout flag makes the next resume start login and finish the tab host.
        new DataManipulate(host).setNeedForceLogout("TRUE");
        controller.pause().resume();
        assertNotNull(Jobs.started(host, LoginActivity.class));
        assertTrue(host.isFinishing());
    }

    @Test
    public void theFirstRunTutorialsSkipOpensTheLiteTabsWhoseInternetCallRowOpensTheMainTabs() throws Exception {
        IFMCMainTabActivity tabs = liteTabs();
        assertEquals(5, tabs.getTabWidget().getTabCount());
        // The lite host opens on the keypad tab, whose content is the lite menu built below.
        assertEquals("keypad", tabs.getTabHost().getCurrentTabTag());
        assertTrue(tabs.getTabWidget().getChildTabViewAt(1).isEnabled());
        Intent keypad = tab(tabs, "keypad");
        ActivityController<LiteVersionMenu> shown = Robolectric.buildActivity(LiteVersionMenu.class, keypad).setup();
        LiteVersionMenu menu = shown.get();
        Intent location = new Intent("com.obmemex.mobile.hktsmartline.intent.outofhongkong");
        // While the menu lives, exactly one receiver is registered for the out-of-Hong-Kong
        // broadcast. After destroy the list is empty, so the menu unregisters that receiver on
        // teardown.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(location).size());
        // The internet call row starts the main tab host and finishes the menu.
        menu.findViewById(R.id.list_internet_call).performClick();
        assertNotNull(Jobs.started(menu, IFMCInternetCallTabActivity.class));
        assertTrue(menu.isFinishing());
        shown.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(location).isEmpty());

        // Turning softphone off and rebuilding from the same lite intent leaves the preference as
        // the only difference. Tabs 0 and 1 are then disabled, and the internet call row starts
        // nothing.
        prefs().putString("softphone", "FALSE").commit();
        IFMCMainTabActivity off = Robolectric.buildActivity(IFMCMainTabActivity.class, tabs.getIntent()).setup().get();
        assertFalse(off.getTabWidget().getChildTabViewAt(0).isEnabled());
        assertFalse(off.getTabWidget().getChildTabViewAt(1).isEnabled());
        LiteVersionMenu offMenu = Robolectric.buildActivity(LiteVersionMenu.class, tab(off, "keypad")).setup().get();
        offMenu.findViewById(R.id.list_internet_call).performClick();
        assertNull(Jobs.started(offMenu, IFMCInternetCallTabActivity.class));
    }

    @Test
    public void theMoreRowsOpenTheirScreensAndALogoutFromSettingsReturnsToLogin() {
        // Recording off hides the call-recording row; the end of the test turns it back on and
        // expects the row to show.
        prefs().putString("recording", "FALSE").commit();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(View.GONE, more.findViewById(R.id.relativeLayout_call_recording).getVisibility());
        // rows[i] must open screens[i], and the loop reads both arrays in step, so a row added to
        // one array needs its screen at the same index in the other.
        int[] rows = { R.id.relativeLayout_number_list, R.id.relativeLayout_tutorial, R.id.relativeLayout_aboutus,
                R.id.relativeLayout_conference, R.id.relativeLayout_efax, R.id.relativeLayout_setting };
        Class<?>[] screens = { PhoneNoListActivity.class, TutorialActivity.class, AboutUsActivity.class,
                ConferenceActivity.class, EfaxActivity.class, SettingActivity.class };
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i]).performClick();
            Intent next = shadowOf(more).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // A RESULT_OK from Settings that carries a LOGIN_ID is treated as a logout: More starts
        // login with the same id and finishes itself.
        Intent settings = new Intent(more, SettingActivity.class);
        shadowOf(more).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("LOGIN_ID", StandIns.TEST_LOGIN));
        Intent login = shadowOf(more).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(StandIns.TEST_LOGIN, login.getStringExtra("LOGIN_ID"));
        assertTrue(more.isFinishing());

        prefs().putString("recording", "TRUE").commit();
        MoreActivity entitled = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(View.VISIBLE, entitled.findViewById(R.id.relativeLayout_call_recording).getVisibility());
    }

    @Test
    public void theUserGuideIsDownloadedAndHandedToAPdfViewer() throws Exception {
        prefs().putString("LANGUAGE", "zh").commit();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.relativeLayout_user_guide).performClick();
        // The guide downloads in the background, so the test polls the started activities until an
        // ACTION_VIEW intent appears, skipping any other started screen.
        Intent view = Jobs.await(() -> {
            Intent next = shadowOf(more).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        });
        assertEquals("application/pdf", view.getType());
        // The PDF is shared through the FileProvider authority, and the saved file must begin with
        // the %PDF header. ISO-8859-1 maps each byte to one char, so the check sees the raw bytes.
        assertEquals("com.obmemex.mobile.onecomm.fileProvider", view.getData().getAuthority());
        File pdf = new File(more.getFilesDir(), MoreActivity.OpenPDFAsyncTask.PDF_PATH);
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

        // With checkActivities(true), Robolectric rejects a start for an intent no activity
        // resolves, so the second attempt finds no PDF viewer and shows the failure message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        more.findViewById(R.id.relativeLayout_user_guide).performClick();
        assertEquals(more.getString(R.string.more_open_pdf_fail_message), Jobs.await(Jobs::dialogMessage));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // With no active network the click ends at the no-connection message before anything is
        // downloaded.
        shadowOf(more.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        more.findViewById(R.id.relativeLayout_user_guide).performClick();
        assertEquals(more.getString(R.string.device_pin_no_connection), Jobs.await(Jobs::dialogMessage));
    }

    @Test
    public void aboutShowsTheAppVersion() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The expected text is built from the same format resource with the version filled in, so
        // only the version value is being tested.
        assertEquals(about.getString(R.string.aboutus_app_version, "3.4.88"),
                ((TextView) about.findViewById(R.id.aboutus_app_version_id)).getText().toString());
    }

    @Test
    public void theTutorialFromMoreHidesSkipAndPagesWithinItsImages() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.relativeLayout_tutorial).performClick();
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, Jobs.started(more, TutorialActivity.class)).setup().get();
        // Opened from More, the tutorial hides skip; only the first-run path uses it.
        assertEquals(View.GONE, tutorial.findViewById(R.id.tutorial_skip).getVisibility());
        ImageView img = tutorial.findViewById(R.id.tutorial_imgs);
        // Paging is clamped at both ends. Previous on page 1 stays on tutorial_1, twenty nexts
        // stop at tutorial_14, and one previous then gives tutorial_13.
        tutorial.findViewById(R.id.tutorial_previous).performClick();
        assertEquals(R.drawable.tutorial_1, image(img));
        for (int i = 0; i < 20; i++) tutorial.findViewById(R.id.tutorial_next).performClick();
        assertEquals(R.drawable.tutorial_14, image(img));
        tutorial.findViewById(R.id.tutorial_previous).performClick();
        assertEquals(R.drawable.tutorial_13, image(img));
    }

    @Test
    public void theDialPadGuidanceButtonOpensTheGuideWhichPagesAndCloses() {
        DialPadActivity pad = Robolectric.buildActivity(DialPadActivity.class).setup().get();
        pad.findViewById(R.id.internet_call_guidance).performClick();
        Intent guide = Jobs.started(pad, GuidancePage.class);
        assertNotNull(guide);
        // FLAG_ACTIVITY_NO_HISTORY is checked by masking, so other flags on the intent do not
        // matter.
        assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

        ActivityController<GuidancePage> controller = Robolectric.buildActivity(GuidancePage.class, guide).setup();
        GuidancePage page = controller.get();
        ImageView img = page.findViewById(R.id.imageView1);
        assertEquals(R.drawable.guidance_internet_call_720_1, image(img));
        page.findViewById(R.id.guidance_arrow_right).performClick();
        assertEquals(R.drawable.guidance_internet_call_720_2, image(img));
        // After one step right, the second page is the last: the right arrow is hidden and the
        // left one shown.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.guidance_arrow_right).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.guidance_arrow_left).getVisibility());
        page.findViewById(R.id.guidance_arrow_left).performClick();
        assertEquals(R.drawable.guidance_internet_call_720_1, image(img));
        // Pausing alone, without stop or destroy, is enough for the guide page to finish.
        controller.pause();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aCountryPickedFromTheFilteredListReplacesTheDialledNumbersPrefix() {
        DialPadActivity pad = Robolectric.buildActivity(DialPadActivity.class).setup().get();
        TextView number = pad.findViewById(R.id.number_pad_edittext);
        // The number starts with +852. Picking Japan must replace that code with +81, so
        // +85223456789 becomes +8123456789.
        number.setText("+85223456789");
        pad.findViewById(R.id.dial_btn_country_code).performClick();
        Intent pick = Jobs.started(pad, CountryCodeActivity.class);
        CountryCodeActivity picker = Robolectric.buildActivity(CountryCodeActivity.class, pick).setup().get();
        ListView list = picker.getListView();
        // The unfiltered list has 21 countries. After "Japan" is typed, the looper is idled so the
        // filter's result is published, leaving one row.
        assertEquals(21, list.getAdapter().getCount());
        ((TextView) picker.findViewById(R.id.country_code_search_box)).setText("Japan");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(row(list, 0), 0, 0);
        assertTrue(picker.isFinishing());
        // Results between separately built activities are not delivered, so the picker's result
        // code and intent are handed to the dial pad by hand.
        shadowOf(pad).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+8123456789", number.getText().toString());
    }

    @Test
    public void aNumberPickedFromContactsReachesTheDialPadAndAnIddPrefixCanBeRewritten() throws Exception {
        // Anna has two numbers, Dan one and No Number none. The picker lists two contacts, so a
        // contact without a number is left out.
        long anna = DeviceContacts.add("Anna Lam", "Acme", "0060441234567", "23456789");
        DeviceContacts.add("Dan Ho", null, "91234567");
        DeviceContacts.add("No Number", null);
        DialPadActivity pad = Robolectric.buildActivity(DialPadActivity.class).setup().get();
        pad.findViewById(R.id.dial_btn_contact_list).performClick();
        Intent contactsIntent = Jobs.started(pad, ContactActivity.class);
        ActivityController<ContactActivity> contactsController = Robolectric.buildActivity(ContactActivity.class, contactsIntent).setup();
        ContactActivity contacts = contactsController.get();
        ListView list = contacts.getListView();
        assertEquals(2, list.getAdapter().getCount());
        ((TextView) contacts.findViewById(R.id.SearchEdit)).setText("an");
        // "an" matches both Anna Lam and Dan Ho, while "Anna" below matches only Anna.
        assertEquals(2, list.getAdapter().getCount());
        ((TextView) contacts.findViewById(R.id.SearchEdit)).setText("Anna");
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).performClick();
        Intent detailsIntent = Jobs.started(contacts, ContactDetailsActivity.class);
        assertEquals(anna, detailsIntent.getLongExtra("CONTACT_CONTACT_ID", -1));

        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, detailsIntent).setup().get();
        ListView phones = details.findViewById(R.id.phone_list);
        // The phone list is filled in the background, so the test waits for its adapter before
        // reading name, company and rows.
        Jobs.await(() -> phones.getAdapter() != null);
        assertEquals("Anna Lam", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
        assertEquals("Acme", ((TextView) details.findViewById(R.id.org_info)).getText().toString());
        assertEquals(2, phones.getAdapter().getCount());
        View first = row(phones, 0);
        row(phones, 1);
        // Clicking Anna's first number, 0060441234567, raises two confirmations. Accepting both
        // returns the number with the leading 0060 replaced by +, that is +441234567.
        first.performClick();
        ok();
        ok();
        assertTrue(details.isFinishing());
        Intent picked = shadowOf(details).getResultIntent();
        assertEquals("+441234567", picked.getStringExtra("CONTACT_RESULT_NUMBER"));
        // The rewritten number must also be stored in the provider, which reaches
        // DeviceContacts.update on the data path. Sorting by _id makes the first row Anna's first
        // number.
        try (Cursor c = details.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
                Phone.CONTACT_ID + "=?", new String[] { String.valueOf(anna) }, Phone._ID)) {
            c.moveToFirst();
            assertEquals("+441234567", c.getString(0));
        }

        // Results are passed back by hand, first from details to the picker, which then finishes,
        // and then from the picker to the dial pad, which shows the number.
        shadowOf(contacts).receiveResult(detailsIntent, Activity.RESULT_OK, picked);
        assertTrue(contacts.isFinishing());
        shadowOf(pad).receiveResult(contactsIntent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("+441234567", ((TextView) pad.findViewById(R.id.number_pad_edittext)).getText().toString());
    }

    @Test
    public void aFavouriteMarkedInTheDetailsIsListedAndCanBeRemoved() throws Exception {
        long dan = DeviceContacts.add("Dan Ho", "Globex", "91234567");
        // Opens the details screen directly with the contact id and the lookup key that
        // DeviceContacts.add gives every contact, "key" followed by the id.
        Intent detailsIntent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class)
                .putExtra("CONTACT_CONTACT_ID", dan).putExtra("CONTACT_LOOKUP_KEY", "key" + dan);
        ActivityController<ContactDetailsActivity> controller = Robolectric.buildActivity(ContactDetailsActivity.class, detailsIntent).setup();
        ContactDetailsActivity details = controller.get();
        Jobs.await(() -> ((ListView) details.findViewById(R.id.phone_list)).getAdapter() != null);
        // The star marks the contact as a favourite. The details screen is then taken through
        // pause, stop and destroy before Favourites is built.
        details.findViewById(R.id.fav_icon).performClick();
        controller.pause().stop().destroy();

        ActivityController<FavoritesActivity> favController = Robolectric.buildActivity(FavoritesActivity.class).setup();
        FavoritesActivity favorites = favController.get();
        ListView list = favorites.findViewById(R.id.favorite_listview);
        Jobs.await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View fav = row(list, 0);
        assertEquals("Dan Ho", ((TextView) fav.findViewById(R.id.favorite_name)).getText().toString());
        assertEquals("Globex", ((TextView) fav.findViewById(R.id.favorite_company_name)).getText().toString());
        fav.performClick();
        Intent opened = Jobs.started(favorites, ContactDetailsActivity.class);
        // Tapping the favourite opens details by its lookup key, which must match the one stored
        // for Dan.
        assertEquals("key" + dan, opened.getStringExtra("CONTACT_LOOKUP_KEY"));

        favorites.findViewById(R.id.favorite_go_addrbook).performClick();
        Intent picker = Jobs.started(favorites, ContactActivity.class);
        // A number returned from the address book is not dialled here. Favourites stores the
        // number and the action "dial" in the static DialPadActivity.resumeBundle.
        shadowOf(favorites).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("CONTACT_RESULT_NUMBER", "91234567"));
        assertEquals("91234567", DialPadActivity.resumeBundle.getString("number"));
        assertEquals("dial", DialPadActivity.resumeBundle.getString("action"));

        // Removal is the long-press menu's second item confirmed with OK. The list empties in the
        // background, so the test waits for a count of zero.
        fav.performLongClick();
        choose(1);
        ok();
        Jobs.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);
    }

    @Test
    public void liteRecentsListTheAppsCallsAndTheHistoryOfANumberHandsItBack() throws Exception {
        IFMCMainTabActivity tabs = liteTabs();
        DeviceContacts.add("Eve Yu", null, "92345678");
        CallHistoryUtil db = new CallHistoryUtil(RuntimeEnvironment.getApplication()).open();
        long now = System.currentTimeMillis();
        // Three entries are written a minute apart, the newest 60 s ago, and the list shows the
        // newest first. Its "65" appears as 01:05 under Eve's contact name, since 92345678 is her
        // device number.
        db.createCallHistory(1007, "65", String.valueOf(now - 60000), false, "", "92345678");
        db.createCallHistory(1003, "0", String.valueOf(now - 120000), true, "28887777", "");
        db.createCallHistory(1007, "125", String.valueOf(now - 180000), true, "92345678", "");
        db.close();

        RecentsActivity recents = Robolectric.buildActivity(RecentsActivity.class, tab(tabs, "recents")).setup().get();
        ListView list = recents.findViewById(R.id.recents_call_history_list);
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Eve Yu", ((TextView) first.findViewById(R.id.recents_row_name)).getText().toString());
        assertEquals("01:05", ((TextView) first.findViewById(R.id.recents_row_duration)).getText().toString());
        recents.findViewById(R.id.recents_internet_connection).performClick();
        // The internet-connection filter leaves two of the three entries.
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(row(list, 0), 0, 0);
        Intent personalIntent = Jobs.started(recents, RecentsPersonalActivity.class);
        // The first filtered row is 92345678, and its personal screen lists the two entries for
        // that number.
        assertEquals("92345678", personalIntent.getStringExtra("number"));
        RecentsPersonalActivity personal = Robolectric.buildActivity(RecentsPersonalActivity.class, personalIntent).setup().get();
        assertEquals("Eve Yu", ((TextView) personal.findViewById(R.id.personal_display_name)).getText().toString().trim());
        // A number with a contact hides add-to-contact. The unknown 28887777 below shows it, and
        // it opens the system insert screen with the number filled in.
        assertEquals(View.GONE, personal.findViewById(R.id.recents_btn_add_to_contact).getVisibility());
        assertEquals(2, ((LinearLayout) personal.findViewById(R.id.personal_history_list)).getChildCount());
        personal.findViewById(R.id.recents_personal_call_button).performClick();
        assertEquals("92345678", shadowOf(personal).getResultIntent().getStringExtra("CONTACT_RESULT_NUMBER"));

        RecentsPersonalActivity unknown = Robolectric.buildActivity(RecentsPersonalActivity.class,
                new Intent().putExtra("number", "28887777")).setup().get();
        unknown.findViewById(R.id.recents_btn_add_to_contact).performClick();
        Intent insert = shadowOf(unknown).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("28887777", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        RecentsPersonalActivity anonymous = Robolectric.buildActivity(RecentsPersonalActivity.class,
                new Intent().putExtra("number", "anonymous")).setup().get();
        // For "anonymous" the call button is invisible, and even a forced click neither returns a
        // number nor finishes the screen.
        assertEquals(View.INVISIBLE, anonymous.findViewById(R.id.recents_personal_call_button).getVisibility());
        anonymous.findViewById(R.id.recents_personal_call_button).performClick();
        assertFalse(anonymous.isFinishing());

        recents.findViewById(R.id.recents_all_type).performClick();
        // Back on all types, the second row is deleted through its long-press menu. Two rows stay
        // in the list, and the database also holds two, with getHistory asked for up to 50.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
        choose(1);
        ok();
        assertEquals(2, list.getAdapter().getCount());
        CallHistoryUtil after = new CallHistoryUtil(recents).open();
        assertEquals(2, after.getHistory(50).size());
        after.close();
    }

    @Test
    public void theOfficeCallLogsComeFromTheXsiServerByTypeWithTheDevicesNames() throws Exception {
        DeviceContacts.add("Alice C.", null, "23456789");
        Jobs.loggedIn();
        // The static currentDisplayCallLogs selects the placed-calls list before the screen is
        // built.
        IDDCallLogsActivity.currentDisplayCallLogs = "XSI_CALL_LOGS_PLACED";
        ActivityController<IDDCallLogsActivity> controller = Robolectric.buildActivity(IDDCallLogsActivity.class).setup();
        IDDCallLogsActivity logs = controller.get();
        ListView list = logs.findViewById(R.id.xsi_call_logs_listview);
        long[] opened = { System.currentTimeMillis() };
        // Waits for rows. If none appear within 4 s of the last open, a pause and resume reopens
        // the screen and restarts the clock. opened is a one-element array so the lambda can reset
        // it.
        Jobs.await(() -> {
            boolean shown = list.getAdapter() != null && list.getAdapter().getCount() > 0;
            // the first open can race two downloads into one cache file; the user leaves the tab and comes back
            if (!shown && System.currentTimeMillis() - opened[0] > 4000) {
                controller.pause().resume();
                opened[0] = System.currentTimeMillis();
            }
            return shown;
        });
        assertEquals(1, list.getAdapter().getCount());
        View placed = row(list, 0);
        // The placed number matches Alice's device contact, so her name shows. The received number
        // below has no contact, so its name view is gone.
        assertEquals("23456789", ((TextView) placed.findViewById(R.id.xsi_call_logs_phone_number)).getText().toString());
        assertEquals("Alice C.", ((TextView) placed.findViewById(R.id.xsi_call_logs_phone_name)).getText().toString());

        logs.findViewById(R.id.xsi_call_logs_received_btn).performClick();
        View received = row(list, 0);
        assertEquals("98765432", ((TextView) received.findViewById(R.id.xsi_call_logs_phone_number)).getText().toString());
        assertEquals(View.GONE, received.findViewById(R.id.xsi_call_logs_phone_name).getVisibility());

        logs.findViewById(R.id.xsi_call_logs_all_btn).performClick();
        // All shows the three logs together, with the placed call to Alice still in row 0.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("23456789", ((TextView) row(list, 0).findViewById(R.id.xsi_call_logs_phone_number)).getText().toString());
    }

    @Test
    public void storedNumbersAreAddedEditedAndDeletedWithinThePrefixRules() throws Exception {
        // Profile rules given as comma-separated lists: prefixes 001 and 0080, and the allowed
        // country codes 44 and 86.
        prefs().putString("iddPrefix", "001,0080").putString("iddWhiteList", "44,86").commit();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.relativeLayout_number_list).performClick();
        Intent listIntent = shadowOf(more).getNextStartedActivity();
        ActivityController<PhoneNoListActivity> listController = Robolectric.buildActivity(PhoneNoListActivity.class, listIntent).setup();
        PhoneNoListActivity numbers = listController.get();
        ListView list = numbers.findViewById(R.id.phone_no_list_listview);
        numbers.findViewById(R.id.phone_no_list_add).performClick();
        Intent addIntent = Jobs.started(numbers, PhoneNoAddActivity.class);

        PhoneNoAddActivity add = Robolectric.buildActivity(PhoneNoAddActivity.class, addIntent).setup().get();
        TextView number = add.findViewById(R.id.phone_no_add_phone_number);
        // None of these numbers is saved, so the add screen stays open. The last, +61, has a
        // country code outside the list, and the dialog left showing is the country-code blocking
        // message.
        for (String refused : new String[] { "0060441234", "0080441234", "+61212345678" }) {
            number.setText(refused);
            add.findViewById(R.id.phone_no_add_save_btn).performClick();
            assertFalse(refused, add.isFinishing());
        }
        assertEquals(add.getString(R.string.idd_prefix_blocking_countrycode_message), Jobs.dialogMessage());
        // +44 is on the allowed list, so this number is saved and the success dialog must be
        // confirmed before the screen finishes.
        number.setText("+441234567890");
        ((TextView) add.findViewById(R.id.phone_no_add_description)).setText("London office");
        add.findViewById(R.id.phone_no_add_save_btn).performClick();
        assertEquals(add.getString(R.string.phone_no_add_succeeded_msg), Jobs.dialogMessage());
        ok();
        assertTrue(add.isFinishing());

        // The list reloads on resume, so pausing and resuming shows the saved row.
        listController.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        View stored = row(list, 0);
        assertEquals("London office", ((TextView) stored.findViewById(R.id.phone_no_list_item_description)).getText().toString());
        stored.performClick();
        Intent editIntent = Jobs.started(numbers, PhoneNoEditActivity.class);
        PhoneNoEditActivity edit = Robolectric.buildActivity(PhoneNoEditActivity.class, editIntent).setup().get();
        assertEquals("+441234567890", ((TextView) edit.findViewById(R.id.phone_no_edit_phone_number)).getText().toString());
        ((TextView) edit.findViewById(R.id.phone_no_edit_phone_number)).setText("+8613800138000");
        edit.findViewById(R.id.phone_no_edit_save_btn).performClick();
        ok();
        listController.pause().resume();
        assertEquals("+8613800138000", ((TextView) row(list, 0).findViewById(R.id.phone_no_list_item_phone_number)).getText().toString());

        // Deletion through the long-press menu's second item and OK empties the list without
        // another resume.
        row(list, 0).performLongClick();
        choose(1);
        ok();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** The phone's contacts provider, which Robolectric lacks. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Static so that add() and the provider instance share one in-memory database; each
         * onCreate replaces it.
         */
        private static SQLiteDatabase db;

        /**
         * Builds just the schema the app queries. Data rows carry a mimetype with data1 to data5
         * as generic columns; Phone.NUMBER and Organization.COMPANY are data1 and Phone.TYPE is
         * data2. The phones and phone_lookup views supply the tables for the phone URIs.
         */
        @Override
        public boolean onCreate() {
            // The database left by the previous test is closed before it is replaced.
            if (db != null) db.close();
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, has_phone_number INTEGER)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0,"
                    + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT)");
            db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype='" + Phone.CONTENT_ITEM_TYPE + "'");
            db.execSQL("CREATE VIEW phone_lookup AS SELECT c._id AS _id, c.display_name AS display_name, c.lookup AS lookup,"
                    + " p.data2 AS type, p.data1 AS number FROM phones p JOIN contacts c ON p.contact_id = c._id");
            return true;
        }

        /**
         * has_phone_number is 1 when any number is given. The lookup key is set after the insert
         * because it is made from the new row id, so id 3 gets key3. Each number becomes a mobile
         * phone row, and a non-null company becomes an organization row. Returns the contact id.
         */
        static long add(String name, String company, String... numbers) {
            ContentValues contact = new ContentValues();
            contact.put("display_name", name);
            contact.put("has_phone_number", numbers.length > 0 ? 1 : 0);
            long id = db.insert("contacts", null, contact);
            contact.clear();
            contact.put("lookup", "key" + id);
            db.update("contacts", contact, "_id=" + id, null);
            for (String number : numbers) {
                ContentValues phone = new ContentValues();
                phone.put("contact_id", id);
                phone.put("mimetype", Phone.CONTENT_ITEM_TYPE);
                phone.put(Phone.NUMBER, number);
                phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
                db.insert("data", null, phone);
            }
            if (company != null) {
                ContentValues org = new ContentValues();
                org.put("contact_id", id);
                org.put("mimetype", Organization.CONTENT_ITEM_TYPE);
                org.put(Organization.COMPANY, company);
                db.insert("data", null, org);
            }
            return id;
        }

        /**
         * Appends the caller's selection to the clause the URI built, joined with AND and in
         * parentheses so an OR inside it stays contained. The URI's own arguments come first to
         * match the order of ? marks. For example, lookup=? with selection x=? gives lookup=? AND
         * (x=?) and args [key, x-arg]. Args passed without a selection are dropped.
         */
        private static String[] where(List<String> own, String selection, String[] args, StringBuilder clause) {
            List<String> all = new ArrayList<>(own);
            if (selection != null) {
                clause.append(clause.length() > 0 ? " AND " : "").append('(').append(selection).append(')');
                if (args != null) all.addAll(Arrays.asList(args));
            }
            return all.toArray(new String[0]);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            StringBuilder clause = new StringBuilder();
            List<String> own = new ArrayList<>();
            String table;
            if (path.size() == 1 && path.get(0).equals("contacts")) {
                table = "contacts";
            } else if (path.size() >= 3 && path.get(0).equals("contacts") && path.get(1).equals("lookup")) {
                table = "contacts";
                clause.append("lookup=?");
                own.add(path.get(2));
            } else if (path.size() == 1 && path.get(0).equals("data")) {
                table = "data";
            } else if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
                table = "phones";
            } else if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
                table = "phone_lookup";
                clause.append("number=?");
                own.add(path.get(1));
            } else {
                return null;
            }
            String[] all = where(own, selection, args, clause);
            return db.query(table, projection, clause.length() == 0 ? null : clause.toString(), all, null, null, sort);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Only the bare data path is updated; any other URI changes nothing and reports 0
            // rows.
            return uri.getPathSegments().equals(List.of("data")) ? db.update("data", values, selection, args) : 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<String> path = uri.getPathSegments();
            // A lookup-key delete removes the data rows first, because their subquery finds them
            // through the contacts row that the second delete removes. It returns the number of
            // contacts deleted; other URIs delete nothing.
            if (path.size() >= 3 && path.get(1).equals("lookup")) {
                db.delete("data", "contact_id IN (SELECT _id FROM contacts WHERE lookup=?)", new String[] { path.get(2) });
                return db.delete("contacts", "lookup=?", new String[] { path.get(2) });
            }
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // No rows are inserted through the provider; tests add contacts with the static add
            // instead.
            return null;
        }
    }
}
