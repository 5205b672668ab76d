/*
 * Shows a searchable, name-sorted list of device contacts that have at least one phone number,
 * with each row showing the contact's photo. A contact chosen in a details screen is handed back
 * to whoever started this activity. One cursor field backs the list: onResume and searchContacts
 * both close it and replace it, then switch the single adapter onto the new cursor with
 * changeCursor. Typing in the search box re-queries on every change, and onResume restores the
 * full list only when the box is blank. Row taps open the details screen for a result, and
 * onActivityResult forwards a successful result through setResult and finishes.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

/**
 * Lists contacts that have a phone number. A contact picked in the details screen
 * is passed back to the caller through setResult().
 */
public class AbstractContactActivity extends ListActivity {

    /**
     * Request code used by both details launches and by the check in onActivityResult, so these
     * must stay equal.
     */
    private static int PICK_CONTACT_REQUEST = 0;
    protected Button addContactButton = null;
    private EditText mSearchEdit;
    private Button mSearchBtn;
    private ContactAdapter mcontactAdapter = null;
    /**
     * Current query result, replaced and closed by onResume and searchContacts, and closed and
     * cleared in onDestroy.
     */
    private Cursor groupCursor = null;
    private ListView list;
    /**
     * Rows read _ID for the photo and the details extra, LOOKUP_KEY for edit and delete, and
     * DISPLAY_NAME for the row text.
     */
    private String[] groupProjection = {
            Contacts._ID,
            Contacts.DISPLAY_NAME,
            Contacts.LOOKUP_KEY
    };

    private boolean firstRequestPermission = true;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list);

        // Hide the keyboard first
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
   
        list = this.getListView();

        // Searching
        mSearchEdit = findViewById(R.id.SearchEdit);
        // Starting with an empty box makes the first onResume load the full list instead of
        // running a search.
        mSearchEdit.setText("");
 
        // Add contact button
        addContactButton = findViewById(R.id.contact_list_add);
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system editor for a new contact; the new entry appears because
                // onResume re-queries when this activity returns to the front.
                Intent addContactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                addContactIntent.setType(Contacts.CONTENT_TYPE);
                startActivity(addContactIntent);
            }
        });

        // Enable key-search
        mSearchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Reads the whole box text and runs a new query on each keystroke. Emptying the
                // box runs the LIKE search with "%%", which matches every named contact with a
                // phone number but sorts by raw DISPLAY_NAME instead of lower().
                searchContacts(mSearchEdit.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        // A non-blank box, such as "an" left from before leaving, makes onResume re-run the
        // search. Returning from the editor or a delete therefore keeps the filter.
        if (StringUtils.isBlank(mSearchEdit.getText().toString())) {

            // List all contacts
            if (groupCursor != null) {
                synchronized (groupCursor) {
                    if (!groupCursor.isClosed()) {
                        // Closed before the field is reassigned; the adapter still holds this
                        // cursor until changeCursor below swaps it out.
                        groupCursor.close();
                    }
                }
            }

            // Sorting on lower(DISPLAY_NAME) orders "alice" before "Bob"; SQLite's default
            // ordering would put uppercase "B" ahead of lowercase "a".
            groupCursor = this.getContentResolver().query(Contacts.CONTENT_URI, groupProjection, Contacts.HAS_PHONE_NUMBER + " = 1", null, "lower(" + Contacts.DISPLAY_NAME + ")");

            if (groupCursor != null) {
                // The adapter is created and attached to the list once, on the first non-null
                // query; later queries only swap its cursor.
                if (mcontactAdapter == null) {
                    mcontactAdapter = new ContactAdapter(this, R.layout.contacts_list_row, groupCursor, new String[] { Contacts.DISPLAY_NAME }, new int[] { R.id.contact_name });

                    list.setAdapter(mcontactAdapter);

                } else {

                    // Rebinds the visible rows to the new result, so bindView runs again for each
                    // of them.
                    mcontactAdapter.changeCursor(groupCursor);

                    synchronized (mcontactAdapter) {
                        mcontactAdapter.notifyAll();
                    }
                }
            }

        } else {

            // Search existing contacts only
            searchContacts(mSearchEdit.getText().toString());
        }
    }

    @Override
    protected void onDestroy() {
	    super.onDestroy();
 
        // Closes whatever cursor the last query left open, then clears the field.
        if (groupCursor != null) {
            synchronized(groupCursor) {
                if ( !groupCursor.isClosed() ) { groupCursor.close(); }    // Close the cursor
            }
        }

        groupCursor=null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the details screen are handled; a cancelled or non-OK result leaves
        // this list open.
        if(requestCode == PICK_CONTACT_REQUEST){
            if(resultCode == RESULT_OK){
                // An OK result without data still ends this activity, but without setting a
                // result, so the caller receives RESULT_CANCELED.
                if (data == null) {
                    finish();
                    return;
                }

                // Passes the details screen's Intent through to the caller as this activity's
                // result.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Runs a substring search on display names: "an" becomes the bound argument "%an%", matching
     * "Ann" or "Dan", since SQLite LIKE ignores case for ASCII. A null string does nothing;
     * otherwise it follows the same close, query and adapter steps as onResume.
     */
    private void searchContacts(String str)
    {

        if (str != null)
        {

            if (groupCursor != null) {
                synchronized (groupCursor) {
                    if (!groupCursor.isClosed()) {
                        groupCursor.close();
                    }
                }
            }

            groupCursor = this.getContentResolver().query(Contacts.CONTENT_URI, groupProjection,
                    Contacts.DISPLAY_NAME + " LIKE ? AND "+ Contacts.HAS_PHONE_NUMBER + " = 1",
                    new String[] {"%" + str + "%"},
                    Contacts.DISPLAY_NAME);

            if (groupCursor != null) {
                if (mcontactAdapter == null) {
                    mcontactAdapter = new ContactAdapter(this, R.layout.contacts_list_row, groupCursor, new String[] { Contacts.DISPLAY_NAME }, new int[] { R.id.contact_name });
                    list.setAdapter(mcontactAdapter);
                } else {

                    mcontactAdapter.changeCursor(groupCursor);

                    synchronized (mcontactAdapter) {
                        mcontactAdapter.notifyAll();
                    }
                }
            }

        }

    }

    /**
     * Builds the contact URI from the _ID and opens its photo stream. It returns null when the
     * contact has no photo; otherwise it returns the decoded bitmap, which decodeStream itself
     * leaves null if the bytes cannot be decoded.
     */
    public static Bitmap loadContactPhoto(ContentResolver cr, long id) {

        Uri uri =
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);

        InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);

        if (is == null) return null;

        Bitmap bmp = BitmapFactory.decodeStream(is);

        return bmp;
    }

    /**
     * Adapter binding each contact row with its photo and click handlers
     */
    private class ContactAdapter extends SimpleCursorAdapter {

        public ContactAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {

            super(context, layout, c, from, to);

        }


        /**
         * Runs for every visible row, including recycled views, so the photo and both listeners
         * are set again each time for the row's current contact.
         */
        @Override
        public void bindView(View row, Context context, Cursor cursor) {

            super.bindView(row, context, cursor);

            // Locks the same cursor object that onResume, searchContacts and onDestroy lock before
            // closing it.
            synchronized (cursor) {

                // The photo is loaded by contact _ID on each bind; a contact without a photo gets
                // the stock unknown image.
                Bitmap bm = loadContactPhoto(context.getContentResolver(), cursor.getLong(cursor.getColumnIndexOrThrow(Contacts._ID)));
                ImageButton ig = (ImageButton) row.findViewById(R.id.contact_icon);
                ig.setBackgroundResource(android.R.color.transparent);

                if (bm ==null) {
                    ig.setImageResource(R.drawable.contacts_unknown);
                } else {
                    ig.setImageBitmap(bm);
                }

                cursor.getInt(0);

                // The id and lookup key are copied into finals at bind time, so the listeners act
                // on this row's contact even after the cursor moves to other rows.
                final long contactId = cursor.getLong(cursor.getColumnIndexOrThrow(Contacts._ID));

                final String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.LOOKUP_KEY));

                final String[] CONTACT_PROJECTION = new String[] {

                        Data._ID,
                        Phone.NUMBER,
                        Phone.TYPE
                };


                // Long click option dialog
                row.setOnLongClickListener(new View.OnLongClickListener(){

                    @Override
                    public boolean onLongClick(View v) {

                        // On platforms older than FROYO the long press is left unhandled, so no
                        // menu appears.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
                            return  false;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(AbstractContactActivity.this);
                        // Item positions 0, 1 and 2 map to details, edit and delete in the
                        // branches below; reordering the labels requires changing the which checks
                        // to match.
                        builder.setItems(new String[] {getString(R.string.common_view_details), getString(R.string.contact_edit), getString(R.string.contact_delete)}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (which == 0) {

                                    // The caller's SELECT and CF_MODE extras reach the details
                                    // screen only when SELECT is non-empty; CF_MODE is copied
                                    // along with it even if it is null.
                                    final String SMARTLINE_SELECT = AbstractContactActivity.this.getIntent().getStringExtra("SELECT");

                                    if (!Constants.release) {
                                        Log.d("OneComm", "select for: " + SMARTLINE_SELECT);
                                    }

                                    final String SMARTLINE_CF_MODE = AbstractContactActivity.this.getIntent().getStringExtra("CF_MODE");

                                    if (!Constants.release) {
                                        Log.d("OneComm", "select mode for: " + SMARTLINE_CF_MODE);
                                    }

                                    Intent myIntent = new Intent(AbstractContactActivity.this, ContactDetailsActivity.class);

                                    myIntent.putExtra("CONTACT_CONTACT_ID", contactId);

                                    myIntent.putExtra("CONTACT_LOOKUP_KEY", lookupKey);

                                    if (SMARTLINE_SELECT != null && !SMARTLINE_SELECT.equals("")) {

                                        myIntent.putExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD", SMARTLINE_SELECT);

                                        myIntent.putExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE", SMARTLINE_CF_MODE);

                                    }

                                    // Started for a result so that onActivityResult can pass a
                                    // chosen contact back.
                                    startActivityForResult(myIntent, PICK_CONTACT_REQUEST);

                                } else if (which == 1) {

                                    if (!Constants.release) {
                                        Log.d("OneComm", "lookupKey:" + lookupKey);
                                    }

                                    Intent i = new Intent(Intent.ACTION_EDIT);
                                    // Resolves the stored lookup key to a current contact URI; if
                                    // the contact can no longer be found, the edit is skipped
                                    // without any message.
                                    Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                                    Uri contactUri = Contacts.lookupContact(AbstractContactActivity.this.getContentResolver(), lookupUri);
                                    if (contactUri == null) {
                                        return;
                                    }
                                    i.setData(contactUri);

                                    startActivity(i);
                                } else if (which == 2) {

                                    new AlertDialog.Builder(AbstractContactActivity.this)
                                            .setMessage(R.string.common_delete_prompt)
                                            .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    ContentResolver resolver = AbstractContactActivity.this.getContentResolver();

                                                    Uri uri = null;

                                                    // The deletion targets the contact through its
                                                    // lookup-key URI, with no extra selection.
                                                    uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);

                                                    if (!Constants.release) {
                                                        Log.d("OneComm", "The delete uri is " + uri.toString());
                                                    }

                                                    resolver.delete(uri, null, null);

                                                    // Calls onResume directly to re-query, so the
                                                    // deleted row disappears while any active search
                                                    // filter is kept.
                                                    onResume();
                                                }
                                            }
                                                    ).setNegativeButton(R.string.common_no, null).create().show();

                                }
                            }
                        });
                        builder.show();
                        return true;
                    }

                });

                // A plain tap does the same as the details item of the long-press menu, including
                // forwarding SELECT and CF_MODE.
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        final String SMARTLINE_SELECT = AbstractContactActivity.this.getIntent().getStringExtra("SELECT");

                        if (!Constants.release) {
                            Log.d("OneComm", "select for: " + SMARTLINE_SELECT);
                        }

                        final String SMARTLINE_CF_MODE = AbstractContactActivity.this.getIntent().getStringExtra("CF_MODE");

                        if (!Constants.release) {
                            Log.d("OneComm", "select mode for: " + SMARTLINE_CF_MODE);
                        }

                        Intent myIntent = new Intent(AbstractContactActivity.this, ContactDetailsActivity.class);

                        myIntent.putExtra("CONTACT_CONTACT_ID", contactId);

                        myIntent.putExtra("CONTACT_LOOKUP_KEY", lookupKey);

                        if (SMARTLINE_SELECT != null && !SMARTLINE_SELECT.equals("")) {

                            myIntent.putExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD", SMARTLINE_SELECT);

                            myIntent.putExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE", SMARTLINE_CF_MODE);

                        }

                        // Same request code as the menu path, so either route ends in
                        // onActivityResult's forwarding.
                        startActivityForResult(myIntent, PICK_CONTACT_REQUEST);
                    }
                });

            }
        }
    }

}
