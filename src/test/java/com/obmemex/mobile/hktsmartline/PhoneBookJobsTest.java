/*
 * Robolectric tests that drive the phone-book screens and the IDD management screens against the
 * StandIns model. Most tests follow one path: log in through Jobs, build a book activity, wait
 * with group() until a named group is in the expandable list, then tap() a child row whose label
 * starts with a given prefix. picked() then reads the number the book finished with. Changes to
 * the StandIns model are made while holding its monitor, and tests that wrap their run in try undo
 * those changes in finally. Other tests cover the doctor-book download that joining a Wi-Fi
 * network triggers, and the minute counters that IDD management stores through DataManipulate.
 */
package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.DoctorPhoneBookActivity;
import com.obmemex.mobile.hktsmartline.activity.GroupCommonPhoneBookActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDContactActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDCountryWhitelistActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDManagementActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDManagementInOutUsageActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDManagementMinuteCounterActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.PersonalPhoneBookActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MySQLiteOpenHelper;
import com.obmemex.mobile.hktsmartline.service.WiFiConnectionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import stubs.servers.Model;
import stubs.servers.StandIns;

/** Phone-book chooser; corporate, personal, group common and doctor phone books; Wi-Fi sync; IDD management. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookJobsTest {

    /**
     * Extra key under which a book's result intent carries the chosen number; picked() reads it,
     * and the dial pad is later fed the same intent.
     */
    private static final String NUMBER = "CONTACT_RESULT_NUMBER";

    @Before
    public void host() throws Exception {
        Jobs.host();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static DataManipulate dm() {
        // A new DataManipulate is built on the application context at each call, so the tests
        // never hold an instance across steps.
        return new DataManipulate(app());
    }

    /** Logs the MetaSwitch user in as Jobs.loggedIn() does the test user. */
    private static String label(Object row, String key) {
        // Adapter rows are maps; a key missing from the row makes the toString call throw
        // NullPointerException instead of returning null.
        return ((Map<?, ?>) row).get(key).toString();
    }

    /** Waits for the list to show the named group and returns its position. */
    private static int group(ExpandableListView list, String name) throws InterruptedException {
        // The lambda returns the group index, or null while the adapter is absent or lacks a group
        // with that userFullName; the value Jobs.await hands back is unboxed to int.
        return Jobs.await(() -> {
            // The adapter is read again on every poll, because the list may get a new adapter
            // after loading or filtering.
            ExpandableListAdapter a = list.getExpandableListAdapter();
            for (int g = 0; a != null && g < a.getGroupCount(); g++)
                if (label(a.getGroup(g), "userFullName").equals(name)) return g;
            return null;
        });
    }

    private static int groups(ExpandableListView list) {
        // Counts only the groups shown now, so after a search filter this drops, e.g. from 4 to 1
        // in the company-directory test.
        return list.getExpandableListAdapter().getGroupCount();
    }

    /** Taps the child row of the group whose text starts with the given label (other groups closed). */
    private static void tap(ExpandableListView list, int g, String prefix) {
        // Scans the children of group g in order, and the first child whose xmlTagChildContent
        // starts with prefix is the one clicked.
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int c = 0; c < a.getChildrenCount(g); c++) {
            if (label(a.getChild(g, c), "xmlTagChildContent").startsWith(prefix)) {
                list.expandGroup(g);
                // Flat position g + 1 + c assumes that groups 0 to g-1 are collapsed, so group g
                // sits at position g with its children right after it; e.g. g = 0, c = 2 gives
                // position 3.
                list.performItemClick(null, g + 1 + c, 0);
                return;
            }
        }
        // Fails the test when no child of the group carries the label, rather than clicking a
        // wrong row.
        throw new AssertionError("no row " + prefix);
    }

    private static String picked(Activity book) {
        // A book that hands a number back must be finishing with RESULT_OK before its result extra
        // is read.
        assertTrue(book.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        return shadowOf(book).getResultIntent().getStringExtra(NUMBER);
    }

    // The dial pad's contacts button offers the phone books; the corporate one (MetaSwitch) hands a number back
    @Test
    public void theChooserOpensTheCorporateBookWhoseNumberLandsOnTheDialPad() throws Exception {
        // Logging in with the MS credentials is what makes the contacts button show a chooser; the
        // next test logs in as the default user and gets device contacts instead.
        Jobs.loggedIn(StandIns.MS_LOGIN, StandIns.MS_PASSWORD, StandIns.MS_DEVICE_PIN);
        // Both dial-pad tests store a call-through number and grant READ_CONTACTS before the pad
        // is built.
        dm().setCallThroughMobileNumber("91234567");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        DialPadActivity pad = Robolectric.buildActivity(DialPadActivity.class).setup().get();
        pad.findViewById(R.id.dial_btn_contact_list).performClick();

        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The chooser has four entries, and index 1 is checked to be the corporate phonebook label
        // before it is tapped.
        assertEquals(4, choices.getAdapter().getCount());
        assertEquals(app().getString(R.string.corporate_phonebook), choices.getAdapter().getItem(1));
        shadowOf(choices).performItemClick(1);
        // The intent the pad started is kept, because it is used both to build the book and to
        // route the result back to the pad.
        Intent corporate = Jobs.started(pad, IDDContactActivity.class);
        assertNotNull(corporate);

        IDDContactActivity book = Robolectric.buildActivity(IDDContactActivity.class, corporate).setup().get();
        ExpandableListView list = book.findViewById(R.id.idd_contact_expand_list);
        tap(list, group(list, "Ben Cheung"), app().getString(R.string.xmlPreTextMobileNum));
        String number = picked(book);
        assertEquals("21230002", number);

        // Delivering the book's result intent to the pad as the answer to that same intent puts
        // the picked number into the dial field.
        shadowOf(pad).receiveResult(corporate, Activity.RESULT_OK, shadowOf(book).getResultIntent());
        assertEquals(number, ((TextView) pad.findViewById(R.id.number_pad_edittext)).getText().toString());
    }

    // Without the OneComm role or MetaSwitch, the contacts button opens the device contacts directly
    @Test
    public void otherUsersGoStraightToTheDeviceContacts() throws Exception {
        Jobs.loggedIn();
        dm().setCallThroughMobileNumber("91234567");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        DialPadActivity pad = Robolectric.buildActivity(DialPadActivity.class).setup().get();
        pad.findViewById(R.id.dial_btn_contact_list).performClick();
        assertNotNull(Jobs.started(pad, ContactActivity.class));
    }

    // The BroadSoft company directory (XSI), its search, and the rule that hides non-user entries
    @Test
    public void theCompanyDirectoryListsUsersOnlyAndItsSearchNarrowsIt() throws Exception {
        synchronized (StandIns.model()) {
            // Extra directory entry with a userId; the list must still show exactly 4 groups once
            // loaded, so this entry is not among the shown groups.
            Model.Entry virtual = new Model.Entry("Auto", "Attendant", "21238888", "8888");
            virtual.userId = "99991234";
            StandIns.model().groupDirectory.add(virtual);
        }
        try {
            Jobs.loggedIn();
            // IDDContactMode is a static field, so it has to be set before the activity is built
            // for the book to open in contact-list mode.
            IDDContactActivity.IDDContactMode = "contactlist";
            IDDContactActivity book = Robolectric.buildActivity(IDDContactActivity.class).setup().get();
            ExpandableListView list = book.findViewById(R.id.idd_contact_expand_list);
            // Waiting for Dan Ng first makes sure the list has loaded before the group count is
            // asserted.
            group(list, "Dan Ng");
            assertEquals(4, groups(list));

            ((TextView) book.findViewById(R.id.SearchEdit)).setText("cath");
            // After "cath" is typed into the search field, Cathy Lam must be the only group, at
            // index 0.
            assertEquals(0, group(list, "Cathy Lam"));
            assertEquals(1, groups(list));
            tap(list, 0, app().getString(R.string.xmlPreTextOfficeNum));
            assertEquals("0003", picked(book));
        } finally {
            synchronized (StandIns.model()) {
                // Removes only entries with the userId added above, leaving the default directory
                // as it was.
                StandIns.model().groupDirectory.removeIf(e -> "99991234".equals(e.userId));
            }
        }
    }

    // The personal server phone book (XSI) hands a number back
    @Test
    public void thePersonalServerBookListsItsEntriesAndHandsANumberBack() throws Exception {
        Jobs.loggedIn();
        PersonalPhoneBookActivity book = Robolectric.buildActivity(PersonalPhoneBookActivity.class).setup().get();
        ExpandableListView list = book.findViewById(R.id.personal_phonebook_expand_list);
        int david = group(list, "David Ho");
        // The personal book holds two entries for the default account.
        assertEquals(2, groups(list));
        tap(list, david, app().getString(R.string.xmlPreTextMobileNum));
        assertEquals("92345678", picked(book));
    }

    // a name with an ampersand, which the parser hands over in pieces, stays one entry with its own number
    @Test
    public void aPersonalEntryNamedWithAnAmpersandKeepsItsNumber() throws Exception {
        // First name "Marks &" and last name "Spencer" must come out as the single group "Marks &
        // Spencer", joined by one space.
        Model.Entry shop = new Model.Entry("Marks &", "Spencer", "93456789", "");
        synchronized (StandIns.model()) {
            Jobs.account().personalBook.add(shop);
        }
        try {
            Jobs.loggedIn();
            PersonalPhoneBookActivity book = Robolectric.buildActivity(PersonalPhoneBookActivity.class).setup().get();
            ExpandableListView list = book.findViewById(R.id.personal_phonebook_expand_list);
            tap(list, group(list, "Marks & Spencer"), app().getString(R.string.xmlPreTextMobileNum));
            assertEquals("93456789", picked(book));
        } finally {
            synchronized (StandIns.model()) {
                // Removed by reference, so only the entry this test added goes away.
                Jobs.account().personalBook.remove(shop);
            }
        }
    }

    // a personal number with an IDD prefix is handed back only after the prefix dialog is answered
    @Test
    public void aPersonalNumberWithAnIddPrefixWaitsForThePrefixDialog() throws Exception {
        synchronized (StandIns.model()) {
            Jobs.account().personalBook.add(new Model.Entry("Eva", "Tan", "0060312345678", ""));
        }
        Jobs.loggedIn();
        PersonalPhoneBookActivity book = Robolectric.buildActivity(PersonalPhoneBookActivity.class).setup().get();
        ExpandableListView list = book.findViewById(R.id.personal_phonebook_expand_list);
        tap(list, group(list, "Eva Tan"), app().getString(R.string.xmlPreTextMobileNum));
        // The tap alone must not finish the book, because a prefix dialog is shown first.
        assertFalse(book.isFinishing());
        // The dialog message is built with "+312345678" as its argument, while the number handed
        // back stays "0060312345678".
        assertEquals(app().getString(R.string.idd_prefix_alert_one, "+312345678"), Jobs.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets work queued by the button click run before the result is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("0060312345678", picked(book));
    }

    // the group common phone book (XSI) hands a number back
    @Test
    public void theGroupCommonBookListsItsEntriesAndHandsANumberBack() throws Exception {
        Jobs.loggedIn();
        GroupCommonPhoneBookActivity book = Robolectric.buildActivity(GroupCommonPhoneBookActivity.class).setup().get();
        ExpandableListView list = book.findViewById(R.id.group_common_phonebook_expand_list);
        int helpdesk = group(list, "IT Helpdesk");
        assertEquals(2, groups(list));
        tap(list, helpdesk, app().getString(R.string.xmlPreTextMobileNum));
        assertEquals("21239999", picked(book));
    }

    // The hospital book is downloaded into the local table, searched, and a mobile number is dialled with a 9
    @Test
    public void theDoctorBookIsStoredSearchedAndItsMobilesGetTheNinePrefix() throws Exception {
        Jobs.loggedIn();
        DoctorPhoneBookActivity book = Robolectric.buildActivity(DoctorPhoneBookActivity.class).setup().get();
        // The hospital download is started explicitly after setup; the list is then polled until
        // the first doctor appears.
        book.callKWHospitalPhoneBookAPI();
        ExpandableListView list = book.findViewById(R.id.phonebook_expand_list);
        group(list, "Dr Ben Cheung");
        assertEquals(2, groups(list));

        ((TextView) book.findViewById(R.id.DoctorSearchEdit)).setText("ann");
        // After "ann" is typed, Dr Ann Lee is the only group, at index 0.
        assertEquals(0, group(list, "Dr Ann Lee"));
        assertEquals(1, groups(list));
        tap(list, 0, app().getString(R.string.jsonTextMobile1));
        // The mobile number comes back as "961230001", with a 9 ahead of the stored eight digits.
        assertEquals("961230001", picked(book));
    }

    private static int phoneBookRows() {
        // Counts rows in the local phonebook table through the app's own helper, so it reads the
        // same database the download writes to.
        SQLiteDatabase db = new MySQLiteOpenHelper(app()).getReadableDatabase();
        try {
            return (int) android.database.DatabaseUtils.queryNumEntries(db, "phonebook");
        } finally {
            // Closed in finally, so the handle is released even when the count query throws.
            db.close();
        }
    }

    /**
     * Simulates joining a network: the SSID is written into the shadow WifiInfo and installed on
     * the WifiManager, then onAvailable is called on every network callback registered at that
     * moment.
     */
    private static void joinWiFi(String ssid) throws InterruptedException {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only callbacks already registered are invoked, so WiFiConnectionCallback has to be
        // registered before this runs.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks())
            callback.onAvailable(cm.getActiveNetwork());
    }

    // Joining the selected Wi-Fi downloads the doctor phone book into the table, once per server version
    @Test
    public void joiningTheSelectedWiFiLoadsTheDoctorBookOncePerVersion() throws Exception {
        Jobs.loggedIn();
        dm().setSelectedWifiSsid("Clinic");
        // Registered before any join and unregistered in finally, so later tests do not get this
        // callback.
        WiFiConnectionCallback.regWiFiConnectionCallback(app());
        try {
            // "Guest" differs from the selected SSID, so after half a second no modified date is
            // recorded.
            joinWiFi("Guest");
            Thread.sleep(500);
            assertEquals("", dm().getPhonebookModifiedDate());

            joinWiFi("Clinic");
            // Joining the selected SSID starts the download; the test waits until a modified date
            // is stored, then expects 2 rows.
            Jobs.await(() -> !dm().getPhonebookModifiedDate().isEmpty());
            assertEquals(2, phoneBookRows());

            SQLiteDatabase db = new MySQLiteOpenHelper(app()).getWritableDatabase();
            // The table is emptied while the stored modified date is kept, so a second join must
            // not fill it again; after a second it still has 0 rows.
            db.execSQL("delete from phonebook");
            db.close();
            joinWiFi("Clinic");
            Thread.sleep(1000);
            assertEquals(0, phoneBookRows());
        } finally {
            WiFiConnectionCallback.unregWiFiConnectionCallback(app());
        }
    }

    // IDD management, opened from More, fetches this month's outgoing and incoming minutes; the usage, quota and whitelist screens show them
    @Test
    public void iddManagementFetchesTheMinutesItsScreensShow() throws Exception {
        synchronized (StandIns.model()) {
            Model.Account a = StandIns.model().byLogin(StandIns.TEST_LOGIN);
            // Adds icfs2_user to the account's roles and sets the index-1 slots of the two minute
            // arrays, which the screens later show as 42 outgoing and 7 incoming minutes.
            a.profile.put("Role", a.p("Role") + ",icfs2_user");
            a.iddMinutes("1", "O")[1] = 42;
            a.iddMinutes("1", "T")[1] = 7;
        }
        Jobs.loggedIn();
        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.relativeLayout_idd_mgnt).performClick();
        IDDManagementActivity idd = Robolectric.buildActivity(IDDManagementActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        // The fetch runs after the activity opens, so the test waits for the limit "300" to be
        // stored before it reads the counter "42".
        Jobs.await(() -> "300".equals(dm().getIcfs2MinCounterMonthLimit()));
        assertEquals("42", dm().getMinCounterMonthCounter());

        idd.findViewById(R.id.llayout_idd_mgnt_inout_usage_bar).performClick();
        Intent usage = shadowOf(idd).getNextStartedActivity();
        Activity usageScreen = Robolectric.buildActivity(IDDManagementInOutUsageActivity.class, usage).setup().get();
        assertEquals(app().getString(R.string.idd_mgnt_display_mins, "42"), Jobs.text(usageScreen, R.id.idd_mgnt_out_usage_details_txt));
        assertEquals(app().getString(R.string.idd_mgnt_display_mins, "7"), Jobs.text(usageScreen, R.id.idd_mgnt_in_usage_details_txt));

        idd.findViewById(R.id.llayout_idd_mgnt_monthly_quota_bar).performClick();
        Intent quota = shadowOf(idd).getNextStartedActivity();
        // Checks that the quota intent resolves to an activity declared for the app before that
        // activity is built from it.
        assertNotNull(app().getPackageManager().resolveActivity(quota, 0));
        Activity counter = Robolectric.buildActivity(IDDManagementMinuteCounterActivity.class, quota).setup().get();
        assertEquals(app().getString(R.string.idd_mgnt_display_mins_of_limit, "42", "300"), Jobs.text(counter, R.id.idd_mgnt_minute_counter_txt));

        idd.findViewById(R.id.llayout_idd_mgnt_whitelist_country_bar).performClick();
        Intent whitelist = shadowOf(idd).getNextStartedActivity();
        IDDCountryWhitelistActivity countries = Robolectric.buildActivity(IDDCountryWhitelistActivity.class, whitelist).setup().get();
        // The country whitelist screen lists 7 countries.
        assertEquals(7, countries.getListView().getAdapter().getCount());
    }

    // A suspended account gets its dialog instead of the minutes
    @Test
    public void iddManagementStopsOnASuspendedAccount() throws Exception {
        Jobs.loggedIn();
        synchronized (StandIns.model()) {
            // The status is changed in the model only after login, so "suspended" reaches
            // DataManipulate only through the fetch made by IDDManagementActivity.
            StandIns.model().byLogin(StandIns.TEST_LOGIN).profile.put("Status", "suspended");
        }
        try {
            Robolectric.buildActivity(IDDManagementActivity.class,
                    new Intent(app(), IDDManagementActivity.class).putExtra("from", "IDDMORE")).setup();
            assertEquals(app().getString(R.string.account_suspended), Jobs.await(Jobs::dialogMessage));
            assertEquals("suspended", dm().getStatus());
        } finally {
            synchronized (StandIns.model()) {
                // Restores the status in finally so later tests find an active account.
                StandIns.model().byLogin(StandIns.TEST_LOGIN).profile.put("Status", "active");
            }
        }
    }
}
