/*
 * Exercises the messaging screens under Robolectric: the messaging option hub, the fax inbox and
 * trash, fax sending, the eFax and voicemail settings, the fax blacklist and the sender's contact
 * card. Each test starts from Jobs.host, logs in through hub or settings, and moves between
 * screens with open, which clicks a row and builds the activity from the intent that click
 * started. Dialog text is read with shown, often polled through Jobs.await, and dialogs are
 * dismissed with ok. Account data is changed through Jobs.account() while holding the
 * StandIns.model() lock, and what the screens send is checked in that account's fields.
 * PhoneContacts answers the contact queries of the sender card.
 */
package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.activity.EfaxBlacklistActivity;
import com.obmemex.mobile.hktsmartline.activity.EfaxSendActivity;
import com.obmemex.mobile.hktsmartline.activity.EfaxSettingActivity;
import com.obmemex.mobile.hktsmartline.activity.EfaxTrashBoxActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDEfaxActivity;
import com.obmemex.mobile.hktsmartline.activity.IDDVoicemailActivity;
import com.obmemex.mobile.hktsmartline.activity.MessagingOptionActivity;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.activity.SettingActivity;
import com.obmemex.mobile.hktsmartline.activity.VoicemailContactDetailsActivity;
import com.obmemex.mobile.hktsmartline.activity.VoicemailSettingActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import stubs.servers.Model;
import stubs.servers.StandIns;

/** The eFax inbox, trash, send, settings, blacklist; messaging options, voicemail, sender details, voicemail setting. */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    /**
     * Both are reset before every test; dm reads and writes the stored values that the screens
     * also use, so tests can seed a flag before opening a screen and check it afterwards.
     */
    private Application app;
    private DataManipulate dm;

    @Before
    public void host() throws Exception {
        Jobs.host();
        app = RuntimeEnvironment.getApplication();
        dm = new DataManipulate(app);
    }

    /** The message of the dialog showing now (the app's own or a support one, not a progress dialog), or null. */
    private static String shown() {
        // Only the newest dialog is looked at; an older dialog still open behind it is not seen.
        Dialog d = ShadowDialog.getLatestDialog();
        // A progress dialog or a closed dialog reads as no message, so a poll on shown waits past
        // a loading spinner.
        if (d == null || !d.isShowing() || d instanceof ProgressDialog) return null;
        // Both platform and support alert dialogs put their message in android.R.id.message; a
        // dialog without that view yields null.
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void ok() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The newest dialog may be a platform or a support-library AlertDialog; these are
        // unrelated classes, so each needs its own cast, and any other dialog type throws
        // ClassCastException here.
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's handlers, such as finishing the activity or
        // starting the next request, run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails the test if the click did not start the expected screen. Otherwise the started intent
     * is built into a live activity through setup, which takes it through create, start and
     * resume.
     */
    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        Intent next = Jobs.started(from, screen);
        assertNotNull(next);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The voicemail tab of the main tabs, once logged in. */
    private Activity hub() throws Exception {
        // The login must come first so the hub built next sees the logged-in account and its
        // profile.
        Jobs.loggedIn();
        return Robolectric.buildActivity(MessagingOptionActivity.class).setup().get();
    }

    /** More → Settings, once logged in. */
    private Activity settings() throws Exception {
        Jobs.loggedIn();
        // Settings is reached by clicking its row on the More screen, so the same click handler
        // the app uses is tested.
        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        return open(more, R.id.relativeLayout_setting, SettingActivity.class);
    }

    @Test
    public void theHubOpensVoicemailTheFaxInboxAndSendFaxAndShowsNewBadges() throws Exception {
        Activity hub = hub();
        // With the default account both services are active: the voicemail label is white and the
        // eFax label gains a suffix after its string.
        assertEquals(Color.WHITE, ((TextView) hub.findViewById(R.id.msg_opt_vm)).getCurrentTextColor());
        assertEquals(app.getString(R.string.msg_opt_efax) + " - 31234567", Jobs.text(hub, R.id.msg_opt_efax));

        hub.findViewById(R.id.rLayout_msg_opt_vm).performClick();
        // Each row is checked right after its own click, so Jobs.started sees the intent of that
        // click and not an earlier one.
        assertEquals("MSGOPT", Jobs.started(hub, IDDVoicemailActivity.class).getStringExtra("from"));
        hub.findViewById(R.id.rLayout_msg_opt_efax).performClick();
        assertEquals("MSGOPT", Jobs.started(hub, IDDEfaxActivity.class).getStringExtra("from"));
        hub.findViewById(R.id.rLayout_msg_opt_efax_send).performClick();
        assertNotNull(Jobs.started(hub, EfaxSendActivity.class));

        assertEquals(View.INVISIBLE, hub.findViewById(R.id.badge_voicemail).getVisibility());
        // Setting the flag is not enough on its own; the badge shows only after the update
        // broadcast is delivered, which happens when the main looper idles.
        dm.setHaveVMNoti("TRUE");
        app.sendBroadcast(new Intent("com.obmemex.mobile.hktsmartline.intent.updatenotibadge"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.badge_voicemail).getVisibility());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.badge_efax).getVisibility());

        // A second hub is created and destroyed; afterwards exactly one receiver must remain for
        // the badge action, the first hub's, which shows that destroying a hub unregisters its own
        // receiver.
        Robolectric.buildActivity(MessagingOptionActivity.class).setup().destroy();
        Intent badge = new Intent("com.obmemex.mobile.hktsmartline.intent.updatenotibadge");
        assertEquals(1, shadowOf(app).getReceiversForIntent(badge).size());
    }

    @Test
    public void withoutVoicemailOrEfaxTheRowsAreGreyedOut() throws Exception {
        // The profile is changed under the model lock and before hub(), so the login inside hub
        // already sees eFax inactive and voicemail off.
        synchronized (StandIns.model()) {
            Jobs.account().profile.put("Voicemail", "FALSE");
            Jobs.account().profile.put("EfaxStatus", "inactive");
        }
        Activity hub = hub();
        assertFalse(hub.findViewById(R.id.rLayout_msg_opt_vm).isClickable());
        assertFalse(hub.findViewById(R.id.rLayout_msg_opt_efax).isClickable());
        assertEquals(Color.DKGRAY, ((TextView) hub.findViewById(R.id.msg_opt_efax)).getCurrentTextColor());
        assertEquals(app.getString(R.string.msg_opt_efax), Jobs.text(hub, R.id.msg_opt_efax));
        // Sending a fax stays available even when eFax itself is inactive.
        assertTrue(hub.findViewById(R.id.rLayout_msg_opt_efax_send).isClickable());
    }

    @Test
    public void theFaxInboxLoadsTheProfileThenEndsAtTheLicenceCheck() throws Exception {
        Activity hub = hub();
        // The flag is seeded so the test can see that opening the inbox clears it.
        dm.setHaveFaxNoti("TRUE");
        Activity inbox = open(hub, R.id.rLayout_msg_opt_efax, IDDEfaxActivity.class);
        assertEquals(app.getString(R.string.imap_connection_server_fail), Jobs.await(MessagingJobsTest::shown));
        // Before it fails, the inbox has already loaded the eFax profile and stored the user ID
        // and the send permission, and has cleared the new-fax flag.
        assertEquals("efax31234567", dm.getEfaxUserId());
        assertEquals("true", dm.getEfaxAllowToSendFax());
        assertEquals("FALSE", dm.getHaveFaxNoti());
        // The count in the panel title is zero because the failure leaves the list empty.
        assertEquals("Fax mail (0)", Jobs.text(inbox, R.id.efax_select_panel_text));
        assertEquals(0, ((ListView) inbox.findViewById(R.id.efax_list)).getAdapter().getCount());
    }

    @Test
    public void theFaxInboxStopsWithoutAMailboxOrWhenTheProfileIsRefused() throws Exception {
        Activity hub = hub();
        // The real address is saved so the second half of the test can restore it.
        String server = dm.getEfaxServerAddress();
        // With the address set to NA the inbox refuses at once, without waiting, and closes once
        // the dialog is confirmed.
        dm.setEfaxServerAddress("NA");
        Activity inbox = open(hub, R.id.rLayout_msg_opt_efax, IDDEfaxActivity.class);
        assertEquals(app.getString(R.string.efax_not_available), shown());
        ok();
        assertTrue(inbox.isFinishing());

        dm.setEfaxServerAddress(server);
        synchronized (StandIns.model()) {
            // A suspended eFax makes the profile request fail. The send permission is preset to
            // true just before, so the test can see the failure reset it to false.
            Jobs.account().profile.put("EfaxStatus", "suspended");
        }
        dm.setEfaxAllowToSendFax("true");
        open(hub, R.id.rLayout_msg_opt_efax, IDDEfaxActivity.class);
        assertEquals(app.getString(R.string.efax_get_profile_fail), Jobs.await(MessagingJobsTest::shown));
        assertEquals("false", dm.getEfaxAllowToSendFax());
    }

    @Test
    public void theTrashBoxOpensFromTheInboxAndEndsAtTheLicenceCheck() throws Exception {
        Activity inbox = open(hub(), R.id.rLayout_msg_opt_efax, IDDEfaxActivity.class);
        // The inbox's own failure dialog must be dismissed first, or shown would keep reading it
        // instead of the trash screen's dialog.
        Jobs.await(MessagingJobsTest::shown);
        ok();
        Activity trash = open(inbox, R.id.efax_select_panel_trash_btn, EfaxTrashBoxActivity.class);
        assertEquals(app.getString(R.string.imap_connection_server_fail), Jobs.await(MessagingJobsTest::shown));
        assertEquals(app.getString(R.string.efax_trash_title) + " (0)", Jobs.text(trash, R.id.efax_select_panel_text));
        // The trash button is hidden on the trash screen itself, which reuses the inbox's select
        // panel.
        assertEquals(View.INVISIBLE, trash.findViewById(R.id.efax_select_panel_trash_btn).getVisibility());
    }

    /** Picks the file in the chooser the send screen opens. */
    private File pick(Activity send) throws Exception {
        // The browse button must start an ACTION_GET_CONTENT chooser for a result. Its reply is
        // then faked with a small file written to the app's files directory.
        send.findViewById(R.id.efax_send_option_file_source_browse).performClick();
        Intent chooser = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        File pdf = new File(app.getFilesDir(), "quote.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 quote".getBytes(StandardCharsets.ISO_8859_1));
        shadowOf(send).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // The send screen shows the absolute path of the chosen file.
        assertEquals(pdf.getAbsolutePath(), Jobs.text(send, R.id.efax_send_selected_file_path));
        return pdf;
    }

    /**
     * Types the recipients, presses send and returns the message of the dialog that follows,
     * waiting for it because the send goes to the server.
     */
    private static String send(Activity send, String recipient) throws InterruptedException {
        ((TextView) send.findViewById(R.id.efax_send_recipient)).setText(recipient);
        send.findViewById(R.id.efax_send_btn_send).performClick();
        return Jobs.await(Jobs::dialogMessage);
    }

    @Test
    public void aChosenPdfIsUploadedAndFaxedToTheRecipients() throws Exception {
        Activity send = open(hub(), R.id.rLayout_msg_opt_efax_send, EfaxSendActivity.class);
        File pdf = pick(send);
        // Recipients are typed with a space after the comma. The server receives them joined by a
        // bare comma, as the next assertion checks.
        assertEquals(app.getString(R.string.efax_send_success), send(send, "23456789, 28765432"));
        String[] sent = Jobs.account().efaxSent.get(0);
        assertEquals("23456789,28765432", sent[0]);
        // The second field of the send record is the key of the uploaded file, whose bytes must
        // match the picked file exactly.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Jobs.account().efaxFiles.get(sent[1]));
        assertEquals("000021234567", sent[2]);
    }

    @Test
    public void aFaxNeedsAValidRecipientAFileAndTheServersConsent() throws Exception {
        Activity send = open(hub(), R.id.rLayout_msg_opt_efax_send, EfaxSendActivity.class);
        // The checks run in order: a bad recipient is refused first, then a missing file, and only
        // then is the server called.
        assertEquals(app.getString(R.string.efax_send_invalid_recipient), send(send, "2345 678x"));
        ok();
        assertEquals(app.getString(R.string.efax_send_empty_file_select), send(send, "23456789"));
        ok();
        pick(send);
        // With six recipients the upload still goes through, leaving one stored file, but no fax
        // is recorded and the message starts with the send-failure string.
        assertTrue(send(send, "21110001,21110002,21110003,21110004,21110005,21110006").startsWith(app.getString(R.string.efax_send_fail)));
        assertEquals(1, Jobs.account().efaxFiles.size());
        assertTrue(Jobs.account().efaxSent.isEmpty());
    }

    @Test
    public void theCameraAsksForItsPermissionFirst() throws Exception {
        Activity send = open(hub(), R.id.rLayout_msg_opt_efax_send, EfaxSendActivity.class);
        // Choosing the camera first asks for the CAMERA permission rather than opening the camera.
        send.findViewById(R.id.efax_send_option_file_source_camera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(send).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.CAMERA }, asked.requestedPermissions);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(send).getNextStartedActivityForResult().intent.getAction());
        // After the permission is denied, no activity may be started for a result.
        send.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadowOf(send).getNextStartedActivityForResult());
    }

    /** The eFax setting screen from Settings, once it has loaded the eFax profile. */
    private Activity efaxSetting() throws Exception {
        Activity efax = open(settings(), R.id.setting_efax_setting_group, EfaxSettingActivity.class);
        // Opening the screen shows a loading dialog; the helper waits until the newest dialog has
        // closed, and the stored user ID then shows that the profile has loaded.
        Jobs.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("efax31234567", dm.getEfaxUserId());
        return efax;
    }

    /**
     * Types into the EditText set as the newest prompt's view, presses its positive button and
     * idles the looper so the validation or save runs.
     */
    private static void answer(String input) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(input);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoForwardAndAutoDeleteAreSavedOnTheEfaxServerAndForwardingTurnsOff() throws Exception {
        Activity efax = efaxSetting();
        efax.findViewById(R.id.efax_setting_auto_fwd_update_btn).performClick();
        // An address without an @ is refused locally, so its message is read at once, without
        // waiting.
        answer("boss.company.example");
        assertEquals(app.getString(R.string.efax_forward_email_invalid_address), shown());
        ok();
        answer("boss@company.example");
        assertEquals(app.getString(R.string.setting_efax_personal_update_success), Jobs.await(MessagingJobsTest::shown));
        ok();
        // The saved address must reach the account's eFax profile and also appear on the screen.
        assertEquals("boss@company.example", Jobs.account().efaxProfile.get("autoForwardEmailList"));
        assertEquals("boss@company.example", Jobs.text(efax, R.id.efax_setting_auto_fwd_email));

        // Tapping auto-delete asks for confirmation first. Once confirmed, the save sets
        // autoDelete to true and leaves the forward address unchanged.
        efax.findViewById(R.id.efax_setting_auto_delete_checkbox_image).performClick();
        assertEquals(app.getString(R.string.setting_efax_setting_auto_delete_prompt_on), shown());
        ok();
        assertEquals(app.getString(R.string.setting_efax_personal_update_success), Jobs.await(MessagingJobsTest::shown));
        assertEquals("true", Jobs.account().efaxProfile.get("autoDelete"));
        assertEquals("boss@company.example", Jobs.account().efaxProfile.get("autoForwardEmailList"));
        ok();

        // Pressing update while forwarding is on now asks whether to turn it off, rather than
        // asking for an address.
        efax.findViewById(R.id.efax_setting_auto_fwd_update_btn).performClick();
        assertEquals(app.getString(R.string.setting_efax_auto_fwd_prompt_off), shown());
        ok();
        assertEquals(app.getString(R.string.setting_efax_personal_update_success), Jobs.await(MessagingJobsTest::shown));
        // A freshly built setting screen reloads the profile and shows the not-available text,
        // which proves that the cleared address was saved.
        Activity reopened = Robolectric.buildActivity(EfaxSettingActivity.class).setup().get();
        Jobs.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.common_na), Jobs.text(reopened, R.id.efax_setting_auto_fwd_email));
    }

    @Test
    public void theEfaxSettingClosesWhenTheProfileCannotBeLoaded() throws Exception {
        // Settings is opened before the status changes, so the login sees an active eFax and only
        // the eFax profile load fails.
        Activity settings = settings();
        synchronized (StandIns.model()) {
            Jobs.account().profile.put("EfaxStatus", "suspended");
        }
        Activity efax = open(settings, R.id.setting_efax_setting_group, EfaxSettingActivity.class);
        assertEquals(app.getString(R.string.setting_efax_profile_fail), Jobs.await(MessagingJobsTest::shown));
        ok();
        assertTrue(efax.isFinishing());
    }

    @Test
    public void withoutTheServicesTheirSettingRowsStayShut() throws Exception {
        // Both services are made inactive before logging in, so the settings screen builds with
        // their rows shut.
        synchronized (StandIns.model()) {
            Jobs.account().profile.put("EfaxStatus", "inactive");
            Jobs.account().profile.put("VMStatus", "inactive");
        }
        Activity settings = settings();
        assertFalse(settings.findViewById(R.id.setting_efax_setting_group).isClickable());
        assertFalse(settings.findViewById(R.id.setting_voicemail_setting_group).isClickable());
        assertEquals(Color.DKGRAY, ((TextView) settings.findViewById(R.id.setting_voicemail_setting_text)).getCurrentTextColor());
    }

    @Test
    public void aBlacklistedNumberIsFoundAndRemoved() throws Exception {
        Activity blacklist = open(efaxSetting(), R.id.setting_efax_blacklist_group, EfaxBlacklistActivity.class);
        EditText number = blacklist.findViewById(R.id.phone_number_editText);
        // A number with a dash is refused locally, before any request.
        number.setText("2999-8888");
        blacklist.findViewById(R.id.efax_blacklist_search_btn).performClick();
        assertEquals(app.getString(R.string.efax_blacklist_input_invalid), shown());
        ok();

        // The default account's blacklist already holds this number, so the search succeeds;
        // delete then removes it, and searching again reports that it is not listed.
        number.setText("29998888");
        blacklist.findViewById(R.id.efax_blacklist_search_btn).performClick();
        assertEquals(app.getString(R.string.efax_search_black_list_success), Jobs.await(MessagingJobsTest::shown));
        ok();
        blacklist.findViewById(R.id.efax_blacklist_delete_btn).performClick();
        assertEquals(app.getString(R.string.efax_delete_black_list_success), Jobs.await(MessagingJobsTest::shown));
        ok();
        assertFalse(Jobs.account().efaxBlacklist.contains("29998888"));
        blacklist.findViewById(R.id.efax_blacklist_search_btn).performClick();
        assertEquals(app.getString(R.string.efax_search_black_list_not_in_list), Jobs.await(MessagingJobsTest::shown));
    }

    @Test
    public void theVoicemailListEndsAtTheLicenceCheck() throws Exception {
        Activity hub = hub();
        // The flag is seeded so the test can see that opening the voicemail list clears it.
        dm.setHaveVMNoti("TRUE");
        Activity voicemail = open(hub, R.id.rLayout_msg_opt_vm, IDDVoicemailActivity.class);
        assertEquals(app.getString(R.string.imap_connection_server_fail), Jobs.await(MessagingJobsTest::shown));
        assertEquals("FALSE", dm.getHaveVMNoti());
        assertEquals("Voicemail (0)", Jobs.text(voicemail, R.id.voicemail_select_panel_text));
        assertEquals(0, ((ListView) voicemail.findViewById(R.id.voicemail_list)).getAdapter().getCount());
        // With no messages the audio control stays disabled.
        assertFalse(voicemail.findViewById(R.id.audio_control).isEnabled());
        ok();

        // With the network server address set to NA the list refuses at once and closes once the
        // dialog is confirmed.
        dm.setNetServerAddr("NA");
        voicemail = open(hub, R.id.rLayout_msg_opt_vm, IDDVoicemailActivity.class);
        assertEquals(app.getString(R.string.imap_vm_not_available), shown());
        ok();
        assertTrue(voicemail.isFinishing());
    }

    /** The phone's contacts: Alice Chan (id 7, lookup key "alice") with an office and an overseas number. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has exactly the caller's projection columns; row fills those it names and
            // leaves the rest null.
            MatrixCursor c = new MatrixCursor(projection);
            String path = uri.getPath();
            if (path.equals("/contacts/lookup/alice/7")) {
                row(c, "_id", 7L, "lookup", "alice", "display_name", "Alice Chan");
            } else if (path.equals("/data/phones") && "7".equals(args[0])) {
                // data2 is the phone type column; 3 and 2 are the ContactsContract work and mobile
                // types.
                row(c, "_id", 71L, "data1", "23456789", "data2", 3, "data3", null);
                row(c, "_id", 72L, "data1", "0060123456", "data2", 2, "data3", null);
            } else if (path.equals("/data") && "7".equals(args[0])) {
                // For an organization row data1 is the company, data4 the title and data5 the
                // department; the card shows these as title then company.
                row(c, "_id", 73L, "is_primary", 1, "data1", "Example Co", "data4", "Manager", "data5", "");
            }
            return c;
        }

        /**
         * Pairs alternate column name and value. For example ("_id", 7L, "lookup", "alice") fills
         * those two columns if projected; names outside the projection are dropped, and an
         * odd-length list throws ArrayIndexOutOfBoundsException.
         */
        private static void row(MatrixCursor c, Object... pairs) {
            Map<String, Object> values = new HashMap<>();
            for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], pairs[i + 1]);
            Object[] row = new Object[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) row[i] = values.get(c.getColumnName(i));
            c.addRow(row);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The sender's card as the fax and voicemail lists open it (View contact), with its phone rows laid out. */
    private VoicemailContactDetailsActivity senderCard() throws Exception {
        Jobs.loggedIn();
        // Registering under the contacts authority sends the card's ContentResolver queries to
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        Intent intent = new Intent(app, VoicemailContactDetailsActivity.class)
                .putExtra("CONTACT_CONTACT_ID", 7L).putExtra("CONTACT_LOOKUP_KEY", "alice");
        VoicemailContactDetailsActivity card = Robolectric.buildActivity(VoicemailContactDetailsActivity.class, intent).setup().get();
        ListView phones = card.findViewById(R.id.phone_list);
        // The phone list is filled after setup, so the helper waits for its adapter.
        Jobs.await(() -> phones.getAdapter() != null);
        // A ListView creates child rows only when it is measured and laid out; without this,
        // phoneRow would find no children.
        phones.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        phones.layout(0, 0, 480, 800);
        return card;
    }

    /**
     * Searches only the laid-out children, and throws AssertionError when no row shows the number.
     */
    private static View phoneRow(Activity card, String number) {
        ListView phones = card.findViewById(R.id.phone_list);
        for (int i = 0; i < phones.getChildCount(); i++)
            if (number.equals(((TextView) phones.getChildAt(i).findViewById(R.id.number)).getText().toString()))
                return phones.getChildAt(i);
        throw new AssertionError("no row " + number);
    }

    @Test
    public void theSenderCardShowsTheContactAndHandsBackTheChosenNumber() throws Exception {
        VoicemailContactDetailsActivity card = senderCard();
        assertEquals("Alice Chan", Jobs.text(card, R.id.display_name));
        // The organization line joins title and company with a comma.
        assertEquals("Manager, Example Co", Jobs.text(card, R.id.org_info));
        // A local number is handed back at once as the result, and the card finishes.
        phoneRow(card, "23456789").performClick();
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertEquals("23456789", shadowOf(card).getResultIntent().getStringExtra("CONTACT_RESULT_NUMBER"));
    }

    @Test
    public void anOverseasNumberIsOfferedInItsPlusFormFirst() throws Exception {
        VoicemailContactDetailsActivity card = senderCard();
        // The overseas number does not finish the card right away; a prompt first offers its plus
        // form.
        phoneRow(card, "0060123456").performClick();
        assertEquals(String.format(app.getString(R.string.idd_prefix_alert_one), "+123456"), Jobs.dialogMessage());
        assertFalse(card.isFinishing());
        // The negative button keeps the number as it was, and the card returns it unchanged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(card.isFinishing());
        assertEquals("0060123456", shadowOf(card).getResultIntent().getStringExtra("CONTACT_RESULT_NUMBER"));
    }

    @Test
    public void theVoicemailSettingTogglesDownloadsOverMobileData() throws Exception {
        Activity setting = open(settings(), R.id.setting_voicemail_setting_group, VoicemailSettingActivity.class);
        ImageView box = setting.findViewById(R.id.voicemail_setting_download_voicemail_mobile_checkbox_image);
        // Downloading over mobile data starts allowed, shown by the selected checkbox drawable.
        assertEquals(R.drawable.white_checkbox_select, shadowOf(box.getDrawable()).getCreatedFromResId());
        // Each click flips both the stored flag and the drawable, so two clicks return to the
        // starting state.
        box.performClick();
        assertEquals("FALSE", dm.getAllow3GDownloadVoicemail());
        assertEquals(R.drawable.white_checkbox, shadowOf(box.getDrawable()).getCreatedFromResId());
        box.performClick();
        assertEquals("TRUE", dm.getAllow3GDownloadVoicemail());
        assertEquals(R.drawable.white_checkbox_select, shadowOf(box.getDrawable()).getCreatedFromResId());
    }
}
