/*
 * Shows a searchable, expandable phone book of named entries, each with a department, up to three
 * mobile numbers and an extension, and returns the number the user taps to the calling activity as
 * its result. The entries live in the SQLite table "kwhphonebook": onResume clears the search box
 * and rebuilds the list from every row, and each change to the search text rebuilds it again from
 * the table, keeping only rows that match. When the phone book API call succeeds,
 * updateDisplayDoctorPbList replaces the whole table with the returned JSON records and shows
 * them. Every refresh rebuilds the shared group and child lists, and the child-click handler reads
 * those lists by position, so they must be the lists the current adapter was built from. Mobile
 * numbers lose a leading "852" or "+852" and gain a leading 9 before being returned; extensions
 * are returned as stored.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CursorTreeAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.gson.DoctorPhoneBook;
import com.obmemex.mobile.hktsmartline.service.MySQLiteKWHOpenHelper;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DoctorPhoneBookActivity extends Activity {

    public static final String CONTACT_DETAILS_INTENT_CONTACT_ID = "CONTACT_CONTACT_ID";
    public static final String CONTACT_DETAILS_INTENT_LOOKUP_KEY = "CONTACT_LOOKUP_KEY";
    public static final String CONTACT_DETAILS_RESULT_NUMBER = "CONTACT_RESULT_NUMBER";

    public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD = "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD";
    public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE = "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE";

    /**
     * Mode switch checked by the click, expand and search code. Only the value "DISPLAY_DOCTOR"
     * makes a search reload the list and lets a rebuilt adapter be installed on the list view. Any
     * other value makes the group-expand handler count groups through mAdapter instead.
     */
    public static String currentDisplayContact = "DISPLAY_DOCTOR";

    private MySQLiteKWHOpenHelper mySQLiteKWHOpenHelper;

    private ExpandableListView expandListView = null;

    /**
     * One map per shown entry, holding its name under "userFullName". Group i's rows are at index
     * i of doctorPbChildData, so the two lists are always built and cleared together.
     */
    private List<Map<String, String>> doctorPbGroupData = new ArrayList<Map<String, String>>();//group data list
    /**
     * Each inner list holds the rows of one group, each a map with a single "xmlTagChildContent"
     * value of the form label, space, value. Null fields get no row, so a row's index does not
     * tell which field it is.
     */
    private List<List<Map<String, String>>> doctorPbChildData = new ArrayList<List<Map<String, String>>>();//children data list
    private List<Map<String, Object>> doctorPbList = null;

    private ExpandableListAdapter doctorPbAdapter;

    private EditText mSearchEdit;

    private TextWatcher textWatcher = null;

    private CursorTreeAdapter mAdapter;

    /**
     * Holds the JSON "data" array from the most recent successful phone book API response.
     */
    private JsonArray storeData = null;

    /**
     * The order of these columns is part of the contract: getDataFromDb reads the cursor by index
     * 0 to 5 in exactly this order.
     */
    private String kwhGroupProjection[] = {"name", "department", "mobile1", "mobile2", "mobile3", "ext1"};//projection for group
    private Cursor cursor = null;

    /**
     * Error code handed to showAlertDialog. It is the only code that produces a message there.
     */
    int CALL_PHONEBOOK_FAIL = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_phonebook);

        // Built from the application context, so the helper holds no reference to this activity.
        mySQLiteKWHOpenHelper = new MySQLiteKWHOpenHelper(this.getApplicationContext());


        // Click event handler for the children
        expandListView = (ExpandableListView) findViewById(R.id.phonebook_expand_list);

        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition,
                                        final int childPosition, final long id) {
                if (!Constants.release) {
                    Log.d("OneComm", "Child Clicked: " + groupPosition + " " + childPosition + " " + id);
                }
                // Looks the row up by group and child position in the current child list. This
                // only gives the tapped row while these lists are the ones behind the adapter on
                // the list view.
                String childContent = doctorPbChildData.get(groupPosition).get(childPosition).get("xmlTagChildContent");
                if (!Constants.release) {
                    Log.d("OneComm", "Child Clicked: " + childContent);
                }
                // Decides by label prefix rather than by row index, because rows for null fields
                // are omitted and indexes shift. Department rows match no prefix and are ignored.
                // Rows are built as label plus a space plus value, so splitting on ": " finds the
                // value only when the label resource ends with a colon.
                if ((childContent.startsWith(DoctorPhoneBookActivity.this.getString(R.string.jsonTextMobile1)) || childContent.startsWith(DoctorPhoneBookActivity.this.getString(R.string.jsonTextMobile2))
                        || childContent.startsWith(DoctorPhoneBookActivity.this.getString(R.string.jsonTextMobile3)) || childContent.startsWith(DoctorPhoneBookActivity.this.getString(R.string.jsonTextExt1)))
                        && childContent.contains(": ")) {
                    // Index 1 is the text after the first ": ". If the value itself contained ":
                    // ", anything after that second separator would be dropped.
                    String arrayChildContent[] = childContent.split(": ");
                    String selectedPhoneNumber = arrayChildContent[1];
                    if (!Constants.release) {
                        Log.d("OneComm", "Child Clicked: " + selectedPhoneNumber);
                    }
                    // Only mobile rows are rewritten; an extension is returned exactly as stored.
                    if (childContent.startsWith(DoctorPhoneBookActivity.this.getString(R.string.jsonTextMobile1)) || childContent.startsWith(DoctorPhoneBookActivity.this.getString(R.string.jsonTextMobile2))
                            || childContent.startsWith(DoctorPhoneBookActivity.this.getString(R.string.jsonTextMobile3))) {
                        // The "852" test runs first, but a "+852" number does not start with
                        // "852", so each form reaches the right branch. Example: "85261234567"
                        // becomes "61234567" and then "961234567", and "+85261234567" ends the
                        // same way. "61234567" with no prefix just becomes "961234567".
                        if (selectedPhoneNumber.startsWith("852")) {
                            selectedPhoneNumber = selectedPhoneNumber.substring(3);
                        } else if (selectedPhoneNumber.startsWith("+852")) {
                            selectedPhoneNumber = selectedPhoneNumber.substring(4);
                        }
                        // mobile numbers are dialled with a leading 9
                        selectedPhoneNumber = "9" + selectedPhoneNumber;
                    }
                    selectedNumberForCall(selectedPhoneNumber);
                }
                // Returning false leaves the click unconsumed. When a number row was tapped,
                // selectedNumberForCall has already finished the activity.
                return false;
            }
        });

        // Keeps at most one group open: expanding a group collapses every other one.
        expandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(final int groupPosition) {
                if (currentDisplayContact.equals("DISPLAY_DOCTOR")) {
                    int groupCount = doctorPbAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        if (i != groupPosition) {
                            expandListView.collapseGroup(i);
                        }
                    }
                } else {
                    int groupCount = mAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        if (i != groupPosition) {
                            expandListView.collapseGroup(i);
                        }
                    }
                }

                // Posted so the scroll runs after the list has laid out the collapse and expand.
                // Once every other group is collapsed, the group's flat list position equals
                // groupPosition, which is why groupPosition can be passed as the scroll target.
                expandListView.post(new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        // Select the item to make it visible
                        expandListView.smoothScrollToPositionFromTop(groupPosition, 0);
                    }
                });
            }
        });

        mSearchEdit = (EditText) findViewById(R.id.DoctorSearchEdit);
        // Cleared before the watcher is attached, so this setText cannot trigger a database
        // reload.
        mSearchEdit.setText("");

        mSearchEdit.addTextChangedListener(textWatcherSetup());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears any leftover query without firing the watcher, then loads the full, unfiltered
        // list from the local table.
        resetSearchBoxText();
        getDataFromDb(null);
    }

    private void checkDb() {
        MySQLiteKWHOpenHelper openHelper = new MySQLiteKWHOpenHelper(this);
        SQLiteDatabase db = openHelper.getReadableDatabase();

        //select
        String[] project2 = {"name", "mobile1", "mobile2", "mobile3"};
        String selection = "mobile1 LIKE ? or  mobile2 LIKE ? or  mobile3 LIKE ?";
        String[] selectionArgs = {"%55501234", "%55501234", "%55501234"};

        Cursor cursor = db.query(true, "kwhphonebook", project2, selection, selectionArgs, null, null, null, null);
        if (!Constants.release) {
            Log.d("OneComm", "cursor: " + cursor);
        }

        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            if (!Constants.release) {
                Log.d("OneComm", "name: " + name);
            }
        }
    }

    /**
     * Deletes every row of the phone book table. It runs before a fresh API result is written, so
     * stale entries do not survive a refresh.
     */
    private void clearPhoneBook() {
        if (!Constants.release) {
            Log.d("OneComm", "clearPhoneBook");
        }
        SQLiteDatabase db = mySQLiteKWHOpenHelper.getWritableDatabase();
        db.execSQL("delete from kwhphonebook");
        db.close();
    }

    /**
     * Inserts one row and closes the database in the finally block, even if the insert throws.
     * Each call opens and closes its own handle, once per record. Null arguments are stored as SQL
     * NULL, and getDataFromDb later skips them.
     */
    private void insertPhoneBook(String name, String department, String mobile1, String mobile2, String mobile3, String ext1) {
        if (!Constants.release) {
            Log.d("OneComm", "insertPhoneBook");
        }
        SQLiteDatabase db = mySQLiteKWHOpenHelper.getWritableDatabase();
        //insert
        try {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("department", department);
            values.put("mobile1", mobile1);
            values.put("mobile2", mobile2);
            values.put("mobile3", mobile3);
            values.put("ext1", ext1);
            db.insert("kwhphonebook", null, values);
        } finally {
            db.close();
        }
    }

    private boolean isPhoneBookEmpty() {
        SQLiteDatabase db = mySQLiteKWHOpenHelper.getWritableDatabase();
        //select
        Cursor mCount = db.rawQuery("SELECT COUNT(*) FROM kwhphonebook", null);
        if (mCount != null) {
            try {
                mCount.moveToFirst();
                int count = mCount.getInt(0);
                return !(count > 0);
            } finally {
                if (mCount != null) {
                    mCount.close();
                }
                db.close();
            }
        } else {
            if (mCount != null) {
                mCount.close();
            }
            db.close();
            return true;
        }
    }


    /**
     * Starts the phone book request. PlatformAPI reports the outcome through the callback: a
     * success with usable data replaces the table and the list, and anything else shows the
     * failure dialog.
     */
    public void callKWHospitalPhoneBookAPI() throws NoSuchPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, InvalidKeyException {

        PlatformAPI.callKWHospitalPhoneBook(this, new ApiResultCallback() {

            @Override
            public void onSuccessResult(int statusCode, String result) {
                if (!Constants.release) {
                    Log.d("OneComm", "statusCode: " + statusCode + " result: " + result);
                }
                // The body must be a JSON object with "status" and "code" members. If it is not,
                // parsing or the get calls throw inside this callback before any data is stored.
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(result);
                JsonObject obj = element.getAsJsonObject();

                JsonArray data = obj.getAsJsonArray("data");
                String status = obj.get("status").getAsString();
                int code = obj.get("code").getAsInt();
                if (!Constants.release) {
                    Log.d("OneComm", "status: " + status + " code: " + code + " data: " + data);
                }

                // Both checks must pass. For example, a body with status "Success" but code 500
                // still shows the error dialog and leaves the table untouched.
                if (status.equals("Success") && code == 200) {
                    storeData = data;
                    // A null search string makes updateDisplayDoctorPbList clear the table and
                    // store every record before showing them.
                    updateDisplayDoctorPbList(storeData, null);
                } else {
                    showAlertDialog(CALL_PHONEBOOK_FAIL);
                }
            }

            @Override
            public void onFailResult(int statusCode, String response) {
                showAlertDialog(CALL_PHONEBOOK_FAIL);
            }
        });
    }

    /**
     * Builds the watcher and keeps it in the textWatcher field so resetSearchBoxText can detach
     * and reattach the same instance.
     */
    private TextWatcher textWatcherSetup() {
        textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole box rather than the changed span, so each keystroke filters from
                // the full table again instead of narrowing the previous result.
                String searchText = mSearchEdit.getText().toString();

                switch (currentDisplayContact) {
                    case "DISPLAY_DOCTOR":
                        if (true) {
                            // An empty box is turned into null, which means "no filter" to
                            // getDataFromDb and putDataToPbList.
                            if (searchText.equals("")) {
                                searchText = null;
                            }

                            getDataFromDb(searchText);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return textWatcher;
    }

    /**
     * Rebuilds the display from the local table. It reads every row, lets putDataToPbList apply
     * the optional search filter, and then wraps the resulting lists in a new adapter.
     */
    public void getDataFromDb(String searchStr) {

        // Fresh lists are allocated on each refresh. putDataToPbList appends to whatever lists
        // these fields point to.
        if (doctorPbGroupData != null) {
            doctorPbGroupData.clear();
            doctorPbGroupData = null;
            doctorPbGroupData = new ArrayList<Map<String, String>>();
        }
        if (doctorPbChildData != null) {
            doctorPbChildData.clear();
            doctorPbChildData = null;
            doctorPbChildData = new ArrayList<List<Map<String, String>>>();
        }

        String name = null, department = null, mobile1 = null, mobile2 = null, mobile3 = null, ext1 = null;

        SQLiteDatabase db = mySQLiteKWHOpenHelper.getReadableDatabase();
        cursor = db.query("kwhphonebook", kwhGroupProjection, null, null, null, null, null);

        // A new adapter is built only when the table has rows. With an empty table or a null
        // cursor, the list view keeps the adapter it already had.
        if (cursor != null && cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                // Read by position, so these indexes must follow the order of kwhGroupProjection.
                name = cursor.getString(0);
                department = cursor.getString(1);
                mobile1 = cursor.getString(2);
                mobile2 = cursor.getString(3);
                mobile3 = cursor.getString(4);
                ext1 = cursor.getString(5);
                putDataToPbList(name, department, mobile1, mobile2, mobile3, ext1, searchStr);
            }
            // Binds the group name to parent_label and each child's text to child_label. The
            // adapter keeps references to the two lists just filled, not copies of their contents.
            doctorPbAdapter = new SimpleExpandableListAdapter(
                    this,
                    doctorPbGroupData,
                    R.layout.idd_contacts_list_parent,
                    new String[]{"userFullName"},
                    new int[]{R.id.parent_label},
                    doctorPbChildData,
                    R.layout.idd_contacts_list_child,
                    new String[]{"xmlTagChildContent"},
                    new int[]{R.id.child_label}

            );

            if (currentDisplayContact.equals("DISPLAY_DOCTOR")) {
                // runOnUiThread runs at once when called on the UI thread and posts otherwise, so
                // the adapter is always set on the UI thread whichever thread refreshed the data.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!Constants.release) {
                            Log.d("OneComm", "updateDisplayGroupCommonContactList runOnUiThread setAdapter");
                        }
                        expandListView.setAdapter(doctorPbAdapter);
                    }
                });
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Appends one entry to the shared group and child lists, or nothing when it is filtered out.
     * With no search string, every entry with a non-null name is added and unnamed entries are
     * skipped. With a search string, an entry is added when that text appears in its name, any
     * mobile number or its extension, ignoring case. Department is shown but never searched.
     */
    public void putDataToPbList(String name, String department, String mobile1, String mobile2, String mobile3, String ext1, String searchStr) {
        if (searchStr == null) {
            if (name != null) {
                //Building group data list
                Map<String, String> newGroup = new HashMap<String, String>();
                newGroup.put("userFullName", name);//name
                doctorPbGroupData.add(newGroup);

                //Building children data list
                List<Map<String, String>> childDataItemList = new ArrayList<Map<String, String>>();
                // Rows are added in a fixed order: department, mobile 1, mobile 2, mobile 3,
                // extension. Null fields are skipped, so an entry with only mobile2 set has a
                // single row at index 0.
                if (department != null) {
                    Map<String, String> child = new HashMap<String, String>();
                    child.put("xmlTagChildContent", getString(R.string.jsonTextDepartment) + " " + department);//Department
                    childDataItemList.add(child);
                }
                if (mobile1 != null) {
                    Map<String, String> child = new HashMap<String, String>();
                    child.put("xmlTagChildContent", getString(R.string.jsonTextMobile1) + " " + mobile1);//mobile1
                    childDataItemList.add(child);
                }
                if (mobile2 != null) {
                    Map<String, String> child = new HashMap<String, String>();
                    child.put("xmlTagChildContent", getString(R.string.jsonTextMobile2) + " " + mobile2);//mobile2
                    childDataItemList.add(child);
                }
                if (mobile3 != null) {
                    Map<String, String> child = new HashMap<String, String>();
                    child.put("xmlTagChildContent", getString(R.string.jsonTextMobile3) + " " + mobile3);//mobile3
                    childDataItemList.add(child);
                }
                if (ext1 != null) {
                    Map<String, String> child = new HashMap<String, String>();
                    child.put("xmlTagChildContent", getString(R.string.jsonTextExt1) + " " + ext1);//ext1
                    childDataItemList.add(child);
                }
                doctorPbChildData.add(childDataItemList);

            }

        } else {
            Pattern pattern_name = null, pattern_mobile1 = null, pattern_mobile2 = null, pattern_mobile3 = null, pattern_ext1 = null;
            boolean name_result = false, mobile1_result = false, mobile2_result = false, mobile3_result = false, ext1_result = false;
            if (name != null) {
                // Pattern.quote makes the search text literal, so characters such as "+" or "("
                // match themselves. Example: searching "+852" matches the number "+85261234567",
                // and "lee" matches a name containing "LEE".
                pattern_name = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
            }
            if (mobile1 != null) {
                pattern_mobile1 = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
            }
            if (mobile2 != null) {
                pattern_mobile2 = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
            }
            if (mobile3 != null) {
                pattern_mobile3 = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
            }
            if (ext1 != null) {
                pattern_ext1 = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
            }

            if (pattern_name != null) {
                Matcher matcher = pattern_name.matcher(name);
                name_result = matcher.find();
            }
            if (pattern_mobile1 != null) {
                Matcher matcher = pattern_mobile1.matcher(mobile1);
                mobile1_result = matcher.find();
            }
            if (pattern_mobile2 != null) {
                Matcher matcher = pattern_mobile2.matcher(mobile2);
                mobile2_result = matcher.find();
            }
            if (pattern_mobile3 != null) {
                Matcher matcher = pattern_mobile3.matcher(mobile3);
                mobile3_result = matcher.find();
            }
            if (pattern_ext1 != null) {
                Matcher matcher = pattern_ext1.matcher(ext1);
                ext1_result = matcher.find();
            }

            // The name is not required to be non-null in this branch. An unnamed entry whose
            // number matches is still added, with a null group label.
            if (name_result || mobile1_result || mobile2_result || mobile3_result || ext1_result) {
                //Building group data list
                Map<String, String> newGroup = new HashMap<String, String>();
                newGroup.put("userFullName", name);//name
                doctorPbGroupData.add(newGroup);

                //Building children data list
                List<Map<String, String>> childDataItemList = new ArrayList<Map<String, String>>();
                if (department != null) {
                    Map<String, String> child = new HashMap<String, String>();
                    child.put("xmlTagChildContent", getString(R.string.jsonTextDepartment) + " " + department);//Department
                    childDataItemList.add(child);
                }
                if (mobile1 != null) {
                    Map<String, String> child = new HashMap<String, String>();
                    child.put("xmlTagChildContent", getString(R.string.jsonTextMobile1) + " " + mobile1);//mobile1
                    childDataItemList.add(child);
                }
                if (mobile2 != null) {
                    Map<String, String> child = new HashMap<String, String>();
                    child.put("xmlTagChildContent", getString(R.string.jsonTextMobile2) + " " + mobile2);//mobile2
                    childDataItemList.add(child);
                }
                if (mobile3 != null) {
                    Map<String, String> child = new HashMap<String, String>();
                    child.put("xmlTagChildContent", getString(R.string.jsonTextMobile3) + " " + mobile3);//mobile3
                    childDataItemList.add(child);
                }
                if (ext1 != null) {
                    Map<String, String> child = new HashMap<String, String>();
                    child.put("xmlTagChildContent", getString(R.string.jsonTextExt1) + " " + ext1);//ext1
                    childDataItemList.add(child);
                }
                doctorPbChildData.add(childDataItemList);

            }
        }
    }


    /**
     * Replaces the shown list with records from a JSON array. A null search string also rewrites
     * the local table with every record. A non-null one only filters for display and leaves the
     * table alone. Unlike getDataFromDb, it always installs a new adapter, even when the lists are
     * empty.
     */
    private void updateDisplayDoctorPbList(JsonArray data, String searchStr) {

        // Starts from empty lists, so a null data array results in an empty list being shown.
        if (doctorPbGroupData != null) {
            doctorPbGroupData.clear();
            doctorPbGroupData = null;
            doctorPbGroupData = new ArrayList<Map<String, String>>();
        }
        if (doctorPbChildData != null) {
            doctorPbChildData.clear();
            doctorPbChildData = null;
            doctorPbChildData = new ArrayList<List<Map<String, String>>>();
        }
        if (data != null) {
            if (!Constants.release) {
                Log.d("OneComm", "data: " + data);
            }
            Gson gson = new Gson();

            // Gson maps each array element onto a DoctorPhoneBook, and its Name, Department,
            // Mobile1, Mobile2, Mobile3 and Ext1 values are read below.
            DoctorPhoneBook[] userArray = gson.fromJson(data, DoctorPhoneBook[].class);
            if (!Constants.release) {
                Log.d("OneComm", "userArray.length: " + userArray.length);
            }

            String name = null, department = null, mobile1 = null, mobile2 = null, mobile3 = null, ext1 = null;

            if (searchStr == null) {
                // The table is emptied once, before the loop. The table then ends up holding
                // exactly this response's records, in array order.
                clearPhoneBook();
                for (int i = 0; i < userArray.length; i++) {
                    Map<String, String> newGroup = new HashMap<String, String>();

                    name = userArray[i].Name;
                    department = userArray[i].Department;
                    mobile1 = userArray[i].Mobile1;
                    mobile2 = userArray[i].Mobile2;
                    mobile3 = userArray[i].Mobile3;
                    ext1 = userArray[i].Ext1;

                    // Every record is stored, including unnamed ones. Only named records are added
                    // to the display just below, but all of them are kept for later searches.
                    insertPhoneBook(name, department, mobile1, mobile2, mobile3, ext1);

                    if (name != null) {
                        //Building group data list
                        newGroup.put("userFullName", name);//name
                        doctorPbGroupData.add(newGroup);
                        //Building children data list
                        List<Map<String, String>> childDataItemList = new ArrayList<Map<String, String>>();
                        if (department != null) {
                            Map<String, String> child = new HashMap<String, String>();
                            child.put("xmlTagChildContent", getString(R.string.jsonTextDepartment) + " " + department);//Department
                            childDataItemList.add(child);
                        }
                        if (mobile1 != null) {
                            Map<String, String> child = new HashMap<String, String>();
                            child.put("xmlTagChildContent", getString(R.string.jsonTextMobile1) + " " + mobile1);//mobile1
                            childDataItemList.add(child);
                        }
                        if (mobile2 != null) {
                            Map<String, String> child = new HashMap<String, String>();
                            child.put("xmlTagChildContent", getString(R.string.jsonTextMobile2) + " " + mobile2);//mobile2
                            childDataItemList.add(child);
                        }
                        if (mobile3 != null) {
                            Map<String, String> child = new HashMap<String, String>();
                            child.put("xmlTagChildContent", getString(R.string.jsonTextMobile3) + " " + mobile3);//mobile3
                            childDataItemList.add(child);
                        }
                        if (ext1 != null) {
                            Map<String, String> child = new HashMap<String, String>();
                            child.put("xmlTagChildContent", getString(R.string.jsonTextExt1) + " " + ext1);//ext1
                            childDataItemList.add(child);
                        }
                        doctorPbChildData.add(childDataItemList);
                    }
                }
            } else {
                if (!Constants.release) {
                    Log.d("OneComm", "searchStr: " + searchStr);
                }
                // Uses the same matching rule as putDataToPbList: a literal, case-insensitive
                // substring of the name, any mobile number or the extension.
                for (int i = 0; i < userArray.length; i++) {
                    Map<String, String> newGroup = new HashMap<String, String>();

                    name = userArray[i].Name;
                    department = userArray[i].Department;
                    mobile1 = userArray[i].Mobile1;
                    mobile2 = userArray[i].Mobile2;
                    mobile3 = userArray[i].Mobile3;
                    ext1 = userArray[i].Ext1;

                    Pattern pattern_name = null, pattern_mobile1 = null, pattern_mobile2 = null, pattern_mobile3 = null, pattern_ext1 = null;
                    boolean name_result = false, mobile1_result = false, mobile2_result = false, mobile3_result = false, ext1_result = false;
                    if (name != null) {
                        pattern_name = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
                    }
                    if (mobile1 != null) {
                        pattern_mobile1 = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
                    }
                    if (mobile2 != null) {
                        pattern_mobile2 = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
                    }
                    if (mobile3 != null) {
                        pattern_mobile3 = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
                    }
                    if (ext1 != null) {
                        pattern_ext1 = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
                    }

                    if (pattern_name != null) {
                        Matcher matcher = pattern_name.matcher(name);
                        name_result = matcher.find();
                    }
                    if (pattern_mobile1 != null) {
                        Matcher matcher = pattern_mobile1.matcher(mobile1);
                        mobile1_result = matcher.find();
                    }
                    if (pattern_mobile2 != null) {
                        Matcher matcher = pattern_mobile2.matcher(mobile2);
                        mobile2_result = matcher.find();
                    }
                    if (pattern_mobile3 != null) {
                        Matcher matcher = pattern_mobile3.matcher(mobile3);
                        mobile3_result = matcher.find();
                    }
                    if (pattern_ext1 != null) {
                        Matcher matcher = pattern_ext1.matcher(ext1);
                        ext1_result = matcher.find();
                    }

                    if (name_result || mobile1_result || mobile2_result || mobile3_result || ext1_result) {
                        //Building group data list
                        newGroup.put("userFullName", name);//name
                        doctorPbGroupData.add(newGroup);

                        //Building children data list
                        List<Map<String, String>> childDataItemList = new ArrayList<Map<String, String>>();
                        if (department != null) {
                            Map<String, String> child = new HashMap<String, String>();
                            child.put("xmlTagChildContent", getString(R.string.jsonTextDepartment) + " " + department);//Department
                            childDataItemList.add(child);
                        }
                        if (mobile1 != null) {
                            Map<String, String> child = new HashMap<String, String>();
                            child.put("xmlTagChildContent", getString(R.string.jsonTextMobile1) + " " + mobile1);//mobile1
                            childDataItemList.add(child);
                        }
                        if (mobile2 != null) {
                            Map<String, String> child = new HashMap<String, String>();
                            child.put("xmlTagChildContent", getString(R.string.jsonTextMobile2) + " " + mobile2);//mobile2
                            childDataItemList.add(child);
                        }
                        if (mobile3 != null) {
                            Map<String, String> child = new HashMap<String, String>();
                            child.put("xmlTagChildContent", getString(R.string.jsonTextMobile3) + " " + mobile3);//mobile3
                            childDataItemList.add(child);
                        }
                        if (ext1 != null) {
                            Map<String, String> child = new HashMap<String, String>();
                            child.put("xmlTagChildContent", getString(R.string.jsonTextExt1) + " " + ext1);//ext1
                            childDataItemList.add(child);
                        }
                        doctorPbChildData.add(childDataItemList);

                    }
                }
            }
        }

        // Built even when nothing matched. An empty result then clears the visible list instead of
        // leaving the previous entries on screen.
        doctorPbAdapter = new SimpleExpandableListAdapter(
                this,
                doctorPbGroupData,
                R.layout.idd_contacts_list_parent,
                new String[]{"userFullName"},
                new int[]{R.id.parent_label},
                doctorPbChildData,
                R.layout.idd_contacts_list_child,
                new String[]{"xmlTagChildContent"},
                new int[]{R.id.child_label}

        );

        if (currentDisplayContact.equals("DISPLAY_DOCTOR")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!Constants.release) {
                        Log.d("OneComm", "updateDisplayGroupCommonContactList runOnUiThread setAdapter");
                    }
                    expandListView.setAdapter(doctorPbAdapter);
                }
            });
        }
    }

    /**
     * Hands the chosen number back to the caller with RESULT_OK and closes this screen. The number
     * is returned as built by the click handler; separators are stripped only in the log output.
     */
    private void selectedNumberForCall(String selectedNumber) {
        if (!Constants.release) {
            Log.d("OneComm", "CONTACTDETAILS: " + getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD));
        }

        // When the caller set the fixed-line-forward extra, the result also carries the forward
        // mode copied from the starting intent, so the caller can tell which setting the number is
        // for.
        if (getIntent().hasExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD)) {
            Intent intent = new Intent();
            intent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, selectedNumber);
            intent.putExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE, getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));

            if (!Constants.release) {
                Log.d("OneComm", "CALL_MGNT_FIXED_LINE_FORWARD_Formatted Number:  " + PhoneNumberUtils.stripSeparators(selectedNumber));
            }
            if (!Constants.release) {
                Log.d("OneComm", "CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE:  " + getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));
            }
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // Any other caller gets only the number.
        Intent intent = new Intent();
        intent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, selectedNumber);
        if (!Constants.release) {
            Log.d("OneComm", "Formatted Number:  " + PhoneNumberUtils.stripSeparators(selectedNumber));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Clears the search box without triggering a reload. onResume runs this and then loads the
     * full list itself. This relies on onCreate having already created textWatcher.
     */
    private void resetSearchBoxText() {
        mSearchEdit.removeTextChangedListener(textWatcher);
        mSearchEdit.setText("");
        mSearchEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Shows a non-cancelable dialog that only its OK button dismisses. Codes other than
     * CALL_PHONEBOOK_FAIL leave the message null, and then no dialog is shown.
     */
    public void showAlertDialog(int errorCode) {

        String message = null;
        if (errorCode == CALL_PHONEBOOK_FAIL) {
            message = "phonebook cannot update, please try again later.";
        }
        if (message != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
