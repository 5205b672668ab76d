/*
 * Shows one contact's name, photo, organization text, favorite state and phone numbers, and
 * returns a number the user picks to the caller. On each resume a SetupViewTask runs
 * setupViewHelper in the background, which queries the contacts provider and the favorites table
 * and stores the contact id, lookup key, favorite flag and phone cursor in fields. onPostExecute
 * then fills the views and binds the cursor through PhoneAdapter. Tapping a number runs prefix
 * checks that may open a chain of dialogs, and may rewrite the stored number, before
 * selectedNumberForCall sets the result; onPause releases the cursor and task.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.sqlite.FavoritesDBAdapter;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

/**
 * Needs CONTACT_DETAILS_INTENT_LOOKUP_KEY in the launching intent; without it the setup task
 * yields null and the phone list is left empty.
 */
public class VoicemailContactDetailsActivity extends CustomActivity {

    /**
     * Carries everything the background lookup gathers to onPostExecute, so views are touched only
     * on the UI thread; phoneCursor is the same object as mPhoneCursor.
     */
    private class DetailViewInfo {
        public String displayName;
        public String orgInfo;
        public Drawable photo;
        public boolean isFav;
        public Cursor phoneCursor;
    }

    // intent data
    public static final String CONTACT_DETAILS_INTENT_LOOKUP_KEY = "CONTACT_LOOKUP_KEY";

    /**
     * Optional companion to the lookup key; when absent the id starts as -1 and is replaced by the
     * provider's _ID once the contact is found.
     */
    public static final String CONTACT_DETAILS_INTENT_CONTACT_ID = "CONTACT_CONTACT_ID";

    /**
     * Extra key under which the chosen number is returned with RESULT_OK.
     */
    public static final String CONTACT_DETAILS_RESULT_NUMBER = "CONTACT_RESULT_NUMBER";

    // button level for fav
    public static final int FAV_LEVEL_SET = 0;

    /**
     * Used as drawable levels on favButton, so the level-list drawable shows 0 for a favorite and
     * 1 for not a favorite.
     */
    public static final int FAV_LEVEL_NOTSET = 1;

    //--> Determined service number 
    private long select_temp_id;

    private int label;

    private TextView displayNameView;

    private TextView orgInfoView;

    private ImageView photoView;

    private ListView phoneList;

    private ImageButton favButton;

    // db stuff

    private Cursor mPhoneCursor = null;

    /**
     * Created on the first successful load and reused afterwards by swapping its cursor.
     */
    private PhoneAdapter mPhoneAdapter = null;

    /**
     * Replaced on every onResume and set to null in onPause; its onCancelled closes the cursor it
     * loaded.
     */
    private SetupViewTask setupViewTask = null;

    // cache
    private long currentContactId = -1;

    /**
     * Written by setupViewHelper on the background thread and read by the favorite toggle and the
     * edit and delete menu items.
     */
    private String currentLookupKey = null;

    /**
     * Mirrors whether a favorites row exists for currentLookupKey; the click listener flips it
     * only after a database write succeeds.
     */
    private boolean currentIsFav = false;

    /**
     * Opened in onCreate and closed in onDestroy, so it is usable for the whole activity lifetime,
     * including by the background task.
     */
    private FavoritesDBAdapter mFavoritesDBAdapter = null;

    // idd Prefix
    private ArrayList<String> iddPrefixes = null;

    /**
     * Supplies both the comma-separated prefix list and the call-through flag read in
     * selectedNumberForCall.
     */
    private DataManipulate dataStorage = null;

    // SharedPreference, use for getting number of favorite
    SharedPreferences sp = null;
    /**
     * Loaded from preferences in onCreate, changed in memory on each successful add or remove, and
     * written back only in onDestroy.
     */
    int numOfFavContact = 0;

    // Compare and select service number that meets with user desired.
    private ArrayList<Long> temp_id = new ArrayList<Long>();
    /**
     * Parallel to temp_id: the entry at each index is the formatted number for the phone row id at
     * the same index.
     */
    private ArrayList<String> temp_num = new ArrayList<String>();
    /**
     * The phone cursor's row count as seen by the latest bindView call; it bounds both the
     * recording step and the click search.
     */
    private int numOfPhoneNum = 0;
    /**
     * Counts distinct ids recorded so far; once it equals numOfPhoneNum no more rows are recorded,
     * even if rows are bound again.
     */
    private int ii = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_detail_view);
        phoneList = (ListView) findViewById(R.id.phone_list);
        photoView = (ImageView) findViewById(R.id.photo);
        favButton = (ImageButton) findViewById(R.id.fav_icon);
        displayNameView = (TextView) findViewById(R.id.display_name);
        orgInfoView = (TextView) findViewById(R.id.org_info);
        // init
        favButton.setImageLevel(FAV_LEVEL_NOTSET);

        // db adapter
        mFavoritesDBAdapter = new FavoritesDBAdapter(getApplicationContext());
        // Must be opened before the task or the favorite button touch it, since both query through
        // this adapter.
        mFavoritesDBAdapter.open();

        // sp
        sp = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
        // Defaults to 0 when the key has never been saved.
        numOfFavContact = sp.getInt("numOfFavContact", 0);

        // idd
        dataStorage = new DataManipulate(VoicemailContactDetailsActivity.this);
        iddPrefixes = new ArrayList<String>();
        String iddPrefixString = dataStorage.getIddPrefix();
        // A null or empty string leaves iddPrefixes empty, so the literal 0060 check is the only
        // prefix test left in the click handler.
        if (iddPrefixString != null && !"".equals(iddPrefixString)) {
            if (!Constants.release) {
                Log.d("OneComm", "iddPrefixString = " + iddPrefixString);
            }
            // Entries are used exactly as split, with no trimming; for example "0011,0012" yields
            // the two prefixes "0011" and "0012".
            Collections.addAll(iddPrefixes, iddPrefixString.split(","));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // set up the view info
        if (setupViewTask != null && !setupViewTask.isCancelled()) {
            // cancel(false) does not interrupt a query already running; it makes onPostExecute
            // skip the view update and triggers onCancelled, which closes that task's cursor.
            setupViewTask.cancel(false);
        }
        // A new task is needed each time because an AsyncTask instance can be executed only once.
        setupViewTask = new SetupViewTask();
        setupViewTask.execute();

        // set onclicklistener for fav
        favButton.setVisibility(View.GONE);
        // The button is hidden just above; when clicked, the listener toggles the favorite row for
        // the current lookup key and keeps the in-memory count in step.
        favButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // currentIsFav comes from the background lookup, so before it finishes this reads
                // the initial false.
                if (currentIsFav) {
                    // get fav id
                    long favId = -1;
                    // Only the first matching row's _id is taken; -1 remains when no row matches.
                    Cursor favCursor = mFavoritesDBAdapter.fetchByLookupKey(currentLookupKey);
                    if (favCursor != null && favCursor.moveToFirst()) {
                        favId = favCursor.getLong(favCursor.getColumnIndex("_id"));
                    }
                    favCursor.close();
                    // remove
                    if (favId != -1) {
                        // Locks on the adapter object so this delete and the insert below never
                        // run at the same time.
                        synchronized (mFavoritesDBAdapter) {
                            // The flag, button level and favorite count change only when the
                            // delete reports success; a failed delete leaves everything as it was.
                            if (mFavoritesDBAdapter.deleteData(favId)) {
                                currentIsFav = false;
                                favButton.setImageLevel(FAV_LEVEL_NOTSET);

                                /*
                                 * @SharedPreferencs: Deduct a favourite
                                 * contact
                                 */
                                numOfFavContact = numOfFavContact - 1;
                                if (!Constants.release) {
                                    Log.d("OneComm", "Num of Favourite = "
                                            + numOfFavContact);
                                }
                            }
                        }
                    }
                } else {
                    // check is there maximum fav
                    if (numOfFavContact >= FavoritesActivity.maxNumOfFav) {
                        // The cap comes from FavoritesActivity.maxNumOfFav; at or above it a
                        // dialog is shown and no row is inserted.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                VoicemailContactDetailsActivity.this);
                        alertDialog.setMessage(R.string.favorite_reach_maximum);
                        alertDialog.setPositiveButton(R.string.common_ok, null);
                        alertDialog.create().show();
                    } else {
                        // add
                        long insertReturn = -1;
                        synchronized (mFavoritesDBAdapter) {
                            try {
                                // Stores the name as currently shown in the view, so when the
                                // contact had no display name the stored text is the "unknown"
                                // string resource.
                                insertReturn = mFavoritesDBAdapter.insertData(
                                        currentContactId, currentLookupKey,
                                        displayNameView.getText().toString());
                            } catch (SQLException e) {
                                if (!Constants.release) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // -1 means the insert failed or threw; the flag and count then stay
                        // unchanged.
                        if (insertReturn != -1) {
                            currentIsFav = true;
                            favButton.setImageLevel(FAV_LEVEL_SET);

                            /*
                             * @SharedPreferencs: Adding a favourite contact
                             */
                            numOfFavContact = numOfFavContact + 1;
                            if (!Constants.release) {
                                Log.d("OneComm", "Num of Favourite = "
                                        + numOfFavContact);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // close phone cursor
        if (mPhoneCursor != null) {
            // Locks on the cursor, the same lock bindView holds, so the close cannot happen in the
            // middle of binding a row.
            synchronized (mPhoneCursor) {
                if (!mPhoneCursor.isClosed()) {
                    mPhoneCursor.close();
                }
            }
        }
        // Cleared so a later onPostExecute or onCancelled does not treat the closed cursor as
        // current.
        mPhoneCursor = null;

        // cancel the task
        if (setupViewTask != null && !setupViewTask.isCancelled()) {
            // Cancelling here stops a late onPostExecute from binding a cursor this method has
            // already closed.
            setupViewTask.cancel(false);
        }
        setupViewTask = null;
    }

    @Override
    protected void onDestroy() {
        // close db adapter
        super.onDestroy();
        if (!Constants.release) {
            Log.d("OneComm", "ContactsDetailActivity: close the database adapter");
        }

        /*
         * @SharedPreferencs: 1.Get a sharePreference editor
         * 2.Put/Save the final number of favourite contacts
         * 3.Commit the sharePreference
         */
        SharedPreferences.Editor editor_string = sp.edit();
        // Persists the in-memory count so the next onCreate, here or in another screen reading the
        // same preferences, starts from it.
        editor_string.putInt("numOfFavContact", numOfFavContact);
        // commit writes synchronously, so the value is saved before the adapter is closed and the
        // activity goes away.
        editor_string.commit();

        // After this the favorites adapter cannot be used; the favorite listener and task must not
        // run past onDestroy.
        mFavoritesDBAdapter.close();
    }

    /**
     * First of the prefix dialogs; it replaces the matched prefix with "+", e.g. prefix "0011" and
     * number "00115550100" give "+5550100", and asks whether to use that form.
     */
    private void iddPrefixAlertOne(String prefix, String number) {
        final String passing2Number = "+" + number.substring(prefix.length());
        final String tempNumber = number;
        new AlertDialog.Builder(this)
                .setMessage(
                        String.format(getString(R.string.idd_prefix_alert_one),
                                passing2Number))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes in any of the three question dialogs leads to the same final
                        // confirmation.
                        iddPrefixAlertAgree(passing2Number, tempNumber);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For the literal 0060 prefix a No dials the unchanged number at once; any
                        // other prefix goes on to the second and third questions.
                        if (prefix.equalsIgnoreCase("0060")) {
                            selectedNumberForCall(tempNumber);
                        } else {
                            iddPrefixAlertTwo(passing2Number, tempNumber);
                        }
                    }
                }).create().show();
    }

    /**
     * Second question for non-0060 prefixes; Yes goes to the final confirmation and No to the
     * third question.
     */
    private void iddPrefixAlertTwo(String passing2Number, String tempNumber) {
        new AlertDialog.Builder(this)
                .setMessage(
                        String.format(getString(R.string.idd_prefix_alert_two),
                                passing2Number))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iddPrefixAlertAgree(passing2Number, tempNumber);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iddPrefixAlertThree(passing2Number, tempNumber);
                    }
                }).create().show();
    }

    /**
     * Last question in the chain; No here dials the number exactly as stored.
     */
    private void iddPrefixAlertThree(String passing2Number, String tempNumber) {
        new AlertDialog.Builder(this)
                .setMessage(
                        String.format(getString(R.string.idd_prefix_alert_three),
                                passing2Number))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iddPrefixAlertAgree(passing2Number, tempNumber);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedNumberForCall(tempNumber);
                    }
                }).create().show();
    }

    /**
     * Final confirmation: Yes rewrites the stored phone row to the "+" form and dials it, No dials
     * the original number unchanged.
     */
    private void iddPrefixAlertAgree(final String number, final String tempNumber) {
        new AlertDialog.Builder(this)
                .setMessage(
                        String.format(getString(R.string.idd_prefix_alert_agree),
                                number))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // get user select number
                        String selection = ContactsContract.Data._ID + "=?";

                        // select_temp_id was set by the row click that started this chain, so the
                        // update targets that single phone data row by its _ID.
                        String[] selectionArgs = new String[]{String.valueOf(select_temp_id)};
                        try {
                            ArrayList<ContentProviderOperation> ops =
                                    new ArrayList<ContentProviderOperation>();
                            // Changes the NUMBER column of that row in the contacts provider, so
                            // the contact keeps the "+" form after this screen closes.
                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                    .withSelection(selection, selectionArgs)
                                    .withValue(Phone.NUMBER, number)
                                    .build());
                            // Failures are only printed; the call below goes ahead with the new
                            // number whether or not the update succeeded.
                            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                        selectedNumberForCall(number);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedNumberForCall(tempNumber);
                    }
                }).create().show();
    }

    /**
     * Runs on the background thread from doInBackground; returns null when the intent has no
     * lookup key or no contact matches, otherwise gathers the detail data and sets the shared
     * fields as a side effect.
     */
    private DetailViewInfo setupViewHelper() {
        String[] mContactsProjection = new String[]{
                Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME,};
        String[] mPhoneProjection = new String[]{
                Phone._ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL,};
        Intent intent = getIntent();
        if (intent.hasExtra(CONTACT_DETAILS_INTENT_LOOKUP_KEY)) {
            String lookupKey = intent.getStringExtra(CONTACT_DETAILS_INTENT_LOOKUP_KEY);
            long contactId = -1;
            if (intent.hasExtra(CONTACT_DETAILS_INTENT_CONTACT_ID)) {
                // Defaults to -1 when the extra is present but not a long.
                contactId = intent.getLongExtra(CONTACT_DETAILS_INTENT_CONTACT_ID, -1);
            }
            // Builds the contact URI from both the id and the lookup key, so a -1 id still lets
            // the provider resolve the contact by its key.
            Uri uri = Contacts.getLookupUri(contactId, lookupKey);
            Cursor contactCursor = getContentResolver().query(uri, mContactsProjection,
                    null, null, null);
            String displayName = null;
            // On a match the intent's id is replaced with the provider's _ID, so a -1 from the
            // intent becomes the real id used by every later query.
            if (contactCursor != null && contactCursor.moveToFirst()) {
                // update cache
                contactId = contactCursor.getLong(contactCursor
                        .getColumnIndex(Contacts._ID));
                displayName = contactCursor.getString(contactCursor
                        .getColumnIndex(Contacts.DISPLAY_NAME));
            } else {
                if (contactCursor != null) {
                    contactCursor.close();
                }
                // No match: the cursor is closed and null is returned, which onPostExecute treats
                // as nothing to show.
                return null;
            }
            if (contactCursor != null) {
                contactCursor.close();
            }
            // These fields are written here on the background thread and read later by UI-thread
            // click and menu handlers.
            currentContactId = contactId;
            currentLookupKey = lookupKey;
            // photo drawable
            Uri mUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
            InputStream photo_stream = Contacts.openContactPhotoInputStream(
                    getContentResolver(), mUri);
            Drawable photo = null;
            if (photo_stream != null) {
                // A null stream leaves photo null, which makes onPostExecute fall back to the
                // default contact image.
                photo = Drawable.createFromStream(photo_stream, "");
                try {
                    photo_stream.close();
                } catch (IOException e) {
                    if (!Constants.release) {
                        e.printStackTrace();
                    }
                }
            }
            // organization info
            Cursor orgCursor = getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Organization._ID,
                            ContactsContract.CommonDataKinds.Organization.IS_PRIMARY,
                            ContactsContract.CommonDataKinds.Organization.COMPANY,
                            ContactsContract.CommonDataKinds.Organization.TITLE,
                            ContactsContract.CommonDataKinds.Organization.DEPARTMENT,},
                    ContactsContract.CommonDataKinds.Organization.CONTACT_ID + "=? AND "
                            + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'",
                    new String[]{String.valueOf(contactId)}, null);
            // Stays null when the contact has no organization rows or every title, department and
            // company is blank, which hides the organization line.
            String orgInfo = null;
            if (orgCursor != null && orgCursor.moveToFirst()) {
                boolean isPrimary = false;
                boolean hasPrimary = false;
                while (!orgCursor.isAfterLast()) {
                    isPrimary = orgCursor.getInt(orgCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Organization.IS_PRIMARY)) != 0;
                    // The first row is used whatever its primary flag; later rows are used only if
                    // marked primary.
                    if (!hasPrimary || isPrimary) {
                        // get organization info
                        String company = orgCursor
                                .getString(orgCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                        String dept = orgCursor
                                .getString(orgCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
                        String jobTitle = orgCursor
                                .getString(orgCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                        // check null
                        if (jobTitle != null && !StringUtils.isBlank(jobTitle.trim())) {
                            // A non-blank title replaces any text built so far; department and
                            // company are then appended after commas, e.g. "Engineer", "Support",
                            // "Widgets" give "Engineer, Support, Widgets", and a blank title gives
                            // "Support, Widgets".
                            orgInfo = jobTitle.trim();
                        }
                        // Without a title the department starts the text; otherwise it is appended
                        // after a comma.
                        if (dept != null && !StringUtils.isBlank(dept.trim())) {
                            if (orgInfo == null) {
                                orgInfo = dept.trim();
                            } else {
                                orgInfo += (", " + dept.trim());
                            }
                        }
                        if (company != null && !StringUtils.isBlank(company.trim())) {
                            if (orgInfo == null) {
                                orgInfo = company.trim();
                            } else {
                                orgInfo += (", " + company.trim());
                            }
                        }
                        // Marks that a row has been used, so later non-primary rows are skipped.
                        if (!hasPrimary) {
                            hasPrimary = true;
                        }
                    }
                    orgCursor.moveToNext();
                }
            }
            if (orgCursor != null) {
                orgCursor.close();
            }
            // check fav
            boolean isFav = false;
            // The contact counts as a favorite when at least one favorites row has this lookup
            // key.
            Cursor favCursor = mFavoritesDBAdapter.fetchByLookupKey(lookupKey);
            if (favCursor != null && favCursor.moveToFirst()) {
                isFav = true;
            }
            if (favCursor != null) {
                favCursor.close();
            }
            currentIsFav = isFav;
            // close previous cursor
            if (mPhoneCursor != null && !mPhoneCursor.isClosed()) {
                // The previous cursor is closed before the field is replaced, so each load leaves
                // only one open phone cursor.
                mPhoneCursor.close();
            }
            // Selects every phone row of the resolved contact; the projection supplies the _ID,
            // NUMBER, TYPE and LABEL columns read in bindView.
            mPhoneCursor = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, mPhoneProjection,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{String.valueOf(contactId)}, null);
            DetailViewInfo result = new DetailViewInfo();
            result.displayName = displayName;
            result.orgInfo = orgInfo;
            result.photo = photo;
            result.isFav = currentIsFav;
            result.phoneCursor = mPhoneCursor;
            return result;
        } else {
            return null;
        }
    }

    /**
     * Moves the provider and database queries off the UI thread and applies the result back on it.
     */
    private class SetupViewTask extends AsyncTask<Void, Void, DetailViewInfo> {

        /**
         * The cursor this task produced, kept so onCancelled can close it even if mPhoneCursor has
         * since moved on.
         */
        private Cursor loadedCursor = null;

        @Override
        protected DetailViewInfo doInBackground(Void... params) {
            DetailViewInfo info = setupViewHelper();
            if (info != null) {
                loadedCursor = info.phoneCursor;
            }
            return info;
        }

        @Override
        protected void onCancelled() {
            // Closes this task's cursor, and clears mPhoneCursor only if it still points at that
            // cursor, so a newer task's cursor is left alone.
            if (loadedCursor != null && !loadedCursor.isClosed()) {
                loadedCursor.close();
            }
            if (mPhoneCursor == loadedCursor) {
                mPhoneCursor = null;
            }
        }

        @Override
        protected void onPostExecute(DetailViewInfo result) {
            // A cancelled task changes no views even if it produced a result.
            if (!isCancelled() && result != null) {
                if (result.isFav) {
                    favButton.setImageLevel(FAV_LEVEL_SET);
                } else {
                    favButton.setImageLevel(FAV_LEVEL_NOTSET);
                }

                // set up view
                if (result.displayName != null) {
                    // A contact without a display name shows the "unknown" string.
                    displayNameView.setText(result.displayName);
                } else {
                    displayNameView.setText(R.string.unknown);
                }
                // The organization line is shown only when setupViewHelper built non-null text.
                if (result.orgInfo != null) {
                    orgInfoView.setVisibility(View.VISIBLE);
                    orgInfoView.setText(result.orgInfo);
                } else {
                    orgInfoView.setVisibility(View.GONE);
                }
                if (result.photo != null) {
                    photoView.setImageDrawable(result.photo);
                } else {
                    photoView.setImageDrawable(getResources().getDrawable(
                            R.drawable.contacts_unknown));
                }
                // notice the adapter phone cursor changed
                if (mPhoneCursor != null) {
                    // changeCursor swaps in the new cursor and closes the one the adapter held
                    // before.
                    if (mPhoneAdapter != null) {
                        mPhoneAdapter.changeCursor(mPhoneCursor);
                    } else {
                        // Empty from and to arrays because bindView fills the row views itself.
                        mPhoneAdapter = new PhoneAdapter(
                                VoicemailContactDetailsActivity.this,
                                R.layout.contacts_list_item, mPhoneCursor,
                                new String[]{}, new int[]{});
                        phoneList.setAdapter(mPhoneAdapter);
                    }
                } else {
                    // No phone cursor: the adapter is dropped so the list shows nothing.
                    mPhoneAdapter = null;
                    phoneList.setAdapter(null);
                }
            } else if (result == null) {
                // A null result means a missing lookup key or an unknown contact; the list is
                // cleared and the other views keep their previous contents.
                mPhoneAdapter = null;
                phoneList.setAdapter(null);
            }
        }

    }

    /**
     * Hands the number back to the caller and closes the screen, but only when call-through is
     * allowed.
     */
    private void selectedNumberForCall(String number) {

        getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
        String allowCallThrough = dataStorage.getAllowCallThrough();
        // The flag must equal "TRUE" exactly, case included; any other value returns with no
        // result set and the screen left open.
        if (!allowCallThrough.equals("TRUE")) {
            return;
        } else {
            Intent intent = new Intent();
            intent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, number);
            if (!Constants.release) {
                Log.d("OneComm", "Formatted Number:  "
                        + PhoneNumberUtils.stripSeparators(number).toString());
            }
            // The caller receives RESULT_OK with the number under CONTACT_DETAILS_RESULT_NUMBER.
            setResult(Activity.RESULT_OK, intent);
            // finish this activity
            finish();
        }
    }

    /**
     * Binds each phone row to its number and type label, records its row id for the later update,
     * and handles the row click.
     */
    private class PhoneAdapter extends SimpleCursorAdapter {

        public PhoneAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
            super(context, layout, cursor, from, to);
        }

        @Override
        public void bindView(View view, Context context, final Cursor cursor) {
            if (cursor == null) {
                return;
            }
            // Same lock as onPause uses, so the cursor cannot be closed while this row is being
            // read.
            synchronized (cursor) {
                // set values
                TextView number = (TextView) view.findViewById(R.id.number);
                // Letters become keypad digits (e.g. "ABC" becomes "222"), only the network part
                // of the number is kept, and the result is formatted and then stripped of
                // separators, leaving a plain dialable string.
                final String formattedNumber = PhoneNumberUtils.stripSeparators(
                        PhoneNumberUtils.formatNumber(PhoneNumberUtils.extractNetworkPortion(
                                PhoneNumberUtils.convertKeypadLettersToDigits(cursor
                                        .getString(cursor.getColumnIndex(Phone.NUMBER)))))).toString();
                number.setText(formattedNumber);

                if (!Constants.release) {
                    Log.d("OneComm", "Formatted number = " + formattedNumber);
                }
                // Refreshed on every bind, so it follows the row count of whichever cursor is
                // bound.
                numOfPhoneNum = cursor.getCount();

                // remember each distinct phone row id with its formatted number, up to the cursor's count
                if (numOfPhoneNum > 0 && ii < numOfPhoneNum) {

                    long id = cursor.getLong(cursor.getColumnIndex(Phone._ID));
                    Boolean flag = true;

                    // Linear scan that skips ids already recorded, since list rows are bound again
                    // when they scroll back into view.
                    for (int index = 0; index < temp_id.size(); index++) {
                        if (temp_id.get(index) == id) {
                            flag = false;
                        }
                    }
                    if (flag) {
                        temp_id.add(id);
                        temp_num.add(formattedNumber);
                        ii++;
                        if (ii == numOfPhoneNum) {
                            if (!Constants.release) {
                                Log.d("OneComm", "----------REACH THE MAX. OF PHONE NUMBER");
                            }
                        }
                    }
                }

                // phone type label
                TextView label = (TextView) view.findViewById(R.id.line1);
                // TYPE selects a built-in label unless it is custom.
                int lType = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
                // Custom types show their own LABEL text; a custom type with a null label falls
                // back to the built-in label resource.
                if (lType == Phone.TYPE_CUSTOM
                        && cursor.getString(cursor.getColumnIndex(Phone.LABEL)) != null) {
                    label.setText(cursor.getString(cursor.getColumnIndex(Phone.LABEL)));
                } else {
                    int lLabelId = Phone.getTypeLabelResource(lType);
                    label.setText(getString(lLabelId));
                }

                // Each bound view gets a fresh listener capturing this row's formatted number.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Compare selected phone number with temp_num array, and return the corresponding temp_id
                        for (int i = 0; i < numOfPhoneNum; i++) {
                            // The first recorded row whose formatted number matches wins, so two
                            // rows that format the same both map to the earlier id.
                            if (temp_num.get(i).equals(formattedNumber)) {
                                select_temp_id = temp_id.get(i);
                                if (!Constants.release) {
                                    Log.d("OneComm", "User Select ID = " + select_temp_id);
                                }
                                break;
                            }
                        }

                        // Special idd handle for like 0060
                        if (!formattedNumber.startsWith("001")) {
                            // Numbers starting with 001 skip all prefix checks and are dialed as
                            // they are; the literal 0060 is checked before the configured list.
                            if (formattedNumber.startsWith("0060")) {
                                if (!Constants.release) {
                                    Log.d("OneComm", "Checked and Found IDD Prefix = 0060");
                                }
                                iddPrefixAlertOne("0060", formattedNumber);
                                return;
                            } else {
                                // The first configured prefix that matches wins, in the order
                                // given by the comma-separated string.
                                for (String iddPrefix : iddPrefixes) {
                                    if (formattedNumber.startsWith(iddPrefix)) {
                                        if (!Constants.release) {
                                            Log.d("OneComm",
                                                    "Checked and Found IDD Prefix = " + iddPrefix);
                                        }
                                        iddPrefixAlertOne(iddPrefix, formattedNumber);
                                        return;
                                    }
                                }
                            }
                        }

                        // other number direct dial
                        selectedNumberForCall(formattedNumber);
                    }
                });
            }
        }

    }

    /**
     * Adds edit and delete items that both act on the contact named by currentLookupKey.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // On platform versions below 8 returning false means no menu is shown.
        if (Build.VERSION.SDK_INT < 8) {
            return false;
        }

        // Add edit menu
        int id_0 = R.string.contact_edit;
        final MenuItem item_0 = menu.add(id_0);
        item_0.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI,
                        currentLookupKey);
                // Resolves the lookup URI to the current contact URI; when nothing matches, the
                // item does nothing.
                Uri contactUri = Contacts.lookupContact(getContentResolver(), uri);
                if (contactUri == null) {
                    return false;
                }
                intent.setData(contactUri);
                startActivity(intent);
                // The screen closes after launching the editor, so returning here runs onCreate
                // again and reloads.
                finish();
                return false;
            }
        });

        // add delete menu
        int id_1 = R.string.contact_delete;
        final MenuItem item_1 = menu.add(id_1);
        item_1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(
                        VoicemailContactDetailsActivity.this);
                deleteDialog.setMessage(R.string.common_delete_prompt);
                deleteDialog.setPositiveButton(R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI,
                                        currentLookupKey);
                                // Deleting by lookup URI removes the whole contact from the
                                // provider once the user confirms.
                                getContentResolver().delete(uri, null, null);
                                finish();
                            }
                        }
                );
                deleteDialog.setNegativeButton(R.string.common_no, null);
                deleteDialog.create().show();
                return false;
            }
        });
        // Returns the superclass result, which decides whether the menu with the two added items
        // is displayed.
        return super.onCreateOptionsMenu(menu);
    }

}
