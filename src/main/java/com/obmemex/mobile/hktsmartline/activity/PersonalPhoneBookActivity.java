/*
 * Shows the user's personal directory, downloaded from a server as XML, in an expandable list with
 * one group per contact name and one child row for each of the office number, mobile number, email
 * address and e-fax number that the contact has. onResume shows the cached list at once and starts
 * callAPIGetPersonalBook on a worker thread. That method fetches pages recursively, joins them in
 * MainLine, writes a temp file and copies it to the file that decodePersonalPhoneBook parses; the
 * parsed list reaches the screen through updateDisplayPersonalContactList on the UI thread. A
 * pull-down gesture on the list and typing in the search box feed the same path, and the shared
 * isRefreshing flag is checked before a new download is started. Tapping an office or mobile
 * number returns it to the calling activity, possibly after dialogs offering to replace a matching
 * IDD prefix with "+"; tapping an email row opens a mail chooser.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CursorTreeAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.model.PersonalPhoneBookXmlResult;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import com.obmemex.mobile.hktsmartline.xml.PersonalPhoneBookXMLContentHandler;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PersonalPhoneBookActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so the selected display mode is shared by every instance and survives recreation;
     * the checks in this file compare it with the literal "DISPLAY_CONTACT_PERSONAL2".
     */
    public static String currentDisplayContact = "DISPLAY_CONTACT_PERSONAL2";
    public static boolean isSetupMode = false;
    private Button titleBtn = null;
    private RelativeLayout refreshIndiLayout = null;
    private TextView refreshIndiText = null;

    private ExpandableListView expandListView = null;
    private ExpandableListAdapter personalPbAdapter;
    private CursorTreeAdapter mAdapter;
    /**
     * Holds one child list per group, in the same order as personalPbGroupData; the child click
     * handler indexes it by group and child position, so both lists must be rebuilt together.
     */
    private List<List<Map<String, String>>> personalPbChildData = new ArrayList<>();
    private EditText mSearchEdit;
    public static final String CONTACT_DETAILS_INTENT_CONTACT_ID = "CONTACT_CONTACT_ID";
    public static final String CONTACT_DETAILS_INTENT_LOOKUP_KEY = "CONTACT_LOOKUP_KEY";
    public static final String CONTACT_DETAILS_RESULT_NUMBER = "CONTACT_RESULT_NUMBER";

    public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD =
            "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD";
    public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE =
            "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE";
    /**
     * Contacts Data row id found by matching the tapped number in temp_num; iddPrefixAlertAgree
     * updates that row. temp_num and temp_id are parallel lists read at the same index, and the
     * search covers the first numOfPhoneNum entries.
     */
    private long select_temp_id;
    private ArrayList<String> temp_num = new ArrayList<>();
    private ArrayList<Long> temp_id = new ArrayList<>();
    private ArrayList<String> iddPrefixes = null;
    private int numOfPhoneNum = 0;
    private View.OnTouchListener expandListViewOnTouchListener = null;
    /**
     * Raw screen Y at ACTION_DOWN; every drag distance in the pull-to-refresh handler is measured
     * from it.
     */
    private int lastTouchDownY = 0;
    private boolean isScrollingToRefresh = false;
    /**
     * Set by worker threads for the length of a download and read by the touch handler and
     * decodePersonalPhoneBook before they start another one.
     */
    private boolean isRefreshing = false;
    /**
     * Drag distance in pixels at which the bar switches to "release" and a release starts a
     * download.
     */
    private final int pullDownLimit = 300;

    /**
     * MainLine collects the XML text of all pages of one download; TotalRecord is the raw record
     * count text and IntTotalRecord its parsed value. All three are fields so the recursive page
     * calls share them.
     */
    String MainLine = "";
    String TotalRecord = null;
    int IntTotalRecord = 0;

    /**
     * Parsed entries, each a map with the keys name, extension, number, emailAddress and
     * efaxNumber. It stays null until the first decode, and the text watcher uses that to choose
     * between parsing the file and filtering in memory.
     */
    private List<Map<String, Object>> personalPbList = null;

    private List<Map<String, String>> personalPbGroupData = new ArrayList<>();

    private TextWatcher textWatcher = null;

    /**
     * These are final Strings initialised with literals, which makes them constant expressions;
     * that lets them serve as case labels in changeRefreshStateBarText and
     * changeRefreshingStateBarHeight.
     */
    private final String STATE_PULL_TO_REFRESH = "STATE_PULL_TO_REFRESH";
    private final String STATE_RELEASE_TO_REFRESH = "STATE_RELEASE_TO_REFRESH";
    private final String STATE_REFRESHING = "STATE_REFRESHING";

    private final String ACTION_PULLING = "PULLING";
    private final String ACTION_HIDING = "HIDING";
    private final String ACTION_REFRESHING = "REFRESHING";

    /**
     * Wires up the views and listeners only; loading the directory starts in onResume.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_phonebook);

        DataManipulate dm = new DataManipulate(this);

        this.titleBtn = (Button) findViewById(R.id.personal_phonebook_title_btn);
        this.titleBtn.setOnClickListener(this);

        this.refreshIndiLayout = (RelativeLayout) findViewById(R.id.personal_refresh_indi_layout);
        this.refreshIndiText = (TextView) findViewById(R.id.personal_refresh_indi_text);

        // Init IDD prefixes list
        iddPrefixes = new ArrayList<>();
        // Comma-separated list from DataManipulate, so "00,001" would give two prefixes. A null or
        // empty value leaves the list empty, and only the built-in "0060" check then applies.
        String iddPrefixString = dm.getIddPrefix();
        if (null != iddPrefixString && !"".equals(iddPrefixString)) {
            if (!Constants.release) Log.d("OneComm", "iddPrefixString = " + iddPrefixString);
            Collections.addAll(iddPrefixes, iddPrefixString.split(","));
        }

        this.expandListView = (ExpandableListView) findViewById(R.id.personal_phonebook_expand_list);

        this.expandListView.setOnChildClickListener(
                new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        if (!Constants.release) Log.d("OneComm", "Child Clicked: "
                                + groupPosition + " " + childPosition + " " + id);

                        // The positions index the data behind the adapter now on screen, which may
                        // be a filtered subset; updateDisplayPersonalContactList builds this data
                        // and that adapter together.
                        String selectContent = PersonalPhoneBookActivity.this.personalPbChildData
                                .get(groupPosition).get(childPosition)
                                .get("xmlTagChildContent");

                        if (!Constants.release) Log.d("OneComm", "Select Content: " + selectContent);

                        // Only office and mobile rows are dialled and email rows open a mail app.
                        // E-fax and any other rows fall through and do nothing.
                        if (selectContent.startsWith(
                                getString(R.string.xmlPreTextMobileNum)) ||
                                selectContent.startsWith(getString(R.string.xmlPreTextOfficeNum))) {
                            if (selectContent.contains(": ")) {
                                // The number is the text after the first ": ", up to a second ": "
                                // if one exists.
                                String selectNum = selectContent.split(": ")[1];
                                if (!Constants.release) Log.d("OneComm", "Child Clicked: " + selectNum);
                                // Searches for the number's contacts Data row id, which is kept in
                                // case the user later agrees to rewrite the number with "+".
                                for (int i = 0; i < numOfPhoneNum; i++) {
                                    String temp_s = temp_num.get(i);
                                    if (temp_s.equals(selectNum)) {
                                        select_temp_id = temp_id.get(i);
                                        if (!Constants.release) Log.d("OneComm",
                                                "User Select ID = " + select_temp_id);
                                        break;
                                    }
                                }

                                // Only checking IDD Prefix for Mobile and Office Numbers
                                boolean iddPrefixFound = false;
                                // "0060" is tested before the configured prefixes and takes its
                                // own path in iddPrefixAlertOne: answering No there returns the
                                // number unchanged instead of leading to two further dialogs.
                                if (selectNum.startsWith("0060")) {
                                    if (!Constants.release) Log.d("OneComm",
                                            "Checked and Found IDD Prefix = 0060");
                                    iddPrefixAlertOne("0060", selectNum);
                                    iddPrefixFound = true;
                                } else {
                                    for (String prefix : iddPrefixes) {
                                        if (selectNum.startsWith(prefix)) {
                                            if (!Constants.release) Log.d("OneComm",
                                                    "Checked and Found IDD Prefix = " + prefix);
                                            iddPrefixAlertOne(prefix, selectNum);
                                            iddPrefixFound = true;
                                        }
                                    }
                                }

                                // A number with no matching prefix is returned immediately; with a
                                // match, the dialog chain decides which form is returned.
                                if (!iddPrefixFound) {
                                    selectedNumberForCall(selectNum);
                                }
                            }
                        } else if (selectContent.startsWith(
                                getString(R.string.xmlPreTextEmail))) {
                            if (selectContent.contains(": ")) {
                                String emailAddr = selectContent.split(": ")[1];
                                if (!Constants.release) Log.d("OneComm", "Child Clicked: " + emailAddr);
                                selectSendEmailApp(emailAddr);
                            }
                        }
                        // Returning false leaves the click unconsumed, so ExpandableListView still
                        // applies its default child-click handling.
                        return false;
                    }
                });


        expandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(final int groupPosition) {
                // Keeps only one group open by collapsing every other group. The count comes from
                // the adapter of the active mode: personalPbAdapter in personal mode, mAdapter
                // otherwise.
                if (currentDisplayContact.equals("DISPLAY_CONTACT_PERSONAL2")) {
                    int i;
                    int count = PersonalPhoneBookActivity.this.personalPbAdapter.getGroupCount();
                    for (i = 0; i < count; i++) {
                        if (i != groupPosition) {
                            expandListView.collapseGroup(i);
                        }
                    }
                } else {
                    int j;
                    int count = PersonalPhoneBookActivity.this.mAdapter.getGroupCount();
                    for (j = 0; j < count; j++) {
                        if (j != groupPosition) {
                            expandListView.collapseGroup(j);
                        }
                    }
                }
                // Posted so the scroll runs after the list has laid out the newly expanded
                // children; it brings the expanded group's header to the top.
                expandListView.post(new Runnable() {
                    @SuppressLint("NewApi")
                    public void run() {
                        expandListView.smoothScrollToPositionFromTop(groupPosition, 0);
                    }
                });
            }
        });
        this.expandListView.setOnTouchListener(this.expandListViewOnTouchListenerSetup());

        this.mSearchEdit = (EditText) findViewById(R.id.SearchEdit);
        this.mSearchEdit.setText("");
        this.mSearchEdit.addTextChangedListener(this.textWatcherSetup());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // For a CursorTreeAdapter, changeCursor(null) closes the current cursor; clearing the
        // field drops the adapter as well.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter = null;
        }
    }


    /**
     * Each resume clears the search box and shows the cached list straight away, which is empty
     * while personalPbList is still null. It then starts a fresh download whose result replaces
     * the list when it completes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!Constants.release) Log.d("OneComm", "PersonalPhoneBookActivity onResume");

        this.resetSearchBoxText();

        this.displayClickedSelection(currentDisplayContact);

        if (currentDisplayContact.equals("DISPLAY_CONTACT_PERSONAL2")) {
            // The download does blocking network and file I/O, so it runs on its own thread; its
            // UI changes go through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callAPIGetPersonalBook(1, 50);
                }
            }).start();
            if (!Constants.release) Log.d("OneComm", "isSetupMode:" + PersonalPhoneBookActivity.isSetupMode);
            if (!Constants.release) Log.d("OneComm", "Contactlist ");
            this.titleBtn.setVisibility(View.VISIBLE);
            // performClick, setPressed and invalidate together leave the title button drawn in its
            // pressed state as the selected tab.
            this.titleBtn.performClick();
            this.titleBtn.setPressed(true);
            this.titleBtn.invalidate();
            this.displayClickedSelection("DISPLAY_CONTACT_PERSONAL2");
            this.updateDisplayPersonalContactList(personalPbList, null);
            this.resetSearchBoxText();
        }
    }


    /**
     * Detaches the watcher while the text is cleared, so the reset does not fire onTextChanged and
     * trigger a decode or refilter, then attaches it again.
     */
    private void resetSearchBoxText() {
        this.mSearchEdit.removeTextChangedListener(textWatcher);
        this.mSearchEdit.setText("");
        this.mSearchEdit.addTextChangedListener(textWatcher);
    }


    /**
     * First resets the title button to its default background, then gives it the clicked
     * background only for the personal selection; any other value leaves it at the default. The
     * choice is stored in the static field.
     */
    private void displayClickedSelection(String displaySelection) {
        Button selectBtn;

        this.titleBtn.setBackgroundResource(R.drawable.btn_header_green_bg);
        if (displaySelection.equals("DISPLAY_CONTACT_PERSONAL2")) {
            selectBtn = this.titleBtn;
        } else {
            selectBtn = null;
        }

        if (selectBtn != null) {
            selectBtn.setBackgroundResource(R.drawable.btn_green_bg_click);
        }

        currentDisplayContact = displaySelection;
    }


    /**
     * Acts only on KitKat and newer. When no view has focus, getCurrentFocus returns null and the
     * resulting exception is swallowed, so the call does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().
                        getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Pull-to-refresh over the list. It works only in personal mode and only while the first row
     * is at the top. Past 150 px of drag the bar grows by the distance minus 150 and shows "pull";
     * at 300 px or more it shows "release". Releasing at 300 px or more starts a download unless
     * one is running. Example: a 250 px drag gives a 100 px bar, and releasing there hides it.
     */
    private View.OnTouchListener expandListViewOnTouchListenerSetup() {
        this.expandListViewOnTouchListener = new View.OnTouchListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard is hidden on every touch, including touches that play no part in
                // refreshing.
                PersonalPhoneBookActivity.hideSoftKeyboard(PersonalPhoneBookActivity.this);
                if (!currentDisplayContact.equals("DISPLAY_CONTACT_PERSONAL2")) {
                    return false;
                }
                if (expandListView.getFirstVisiblePosition() > 0) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchDownY = (int) event.getRawY();
                        isScrollingToRefresh = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveDy = (int) event.getRawY() - lastTouchDownY;
                        // While a download runs, moves are not consumed and the bar keeps its
                        // refreshing height.
                        if (!isRefreshing) {
                            if (moveDy > 150) {
                                // Once set, the flag stays on for the rest of the gesture.
                                // Dragging back under 150 px therefore still consumes moves, and
                                // the bar shrinks to 0 instead of the list scrolling.
                                isScrollingToRefresh = true;
                            }
                            if (moveDy < pullDownLimit) {
                                if (isScrollingToRefresh) {
                                    changeRefreshStateBarText(STATE_PULL_TO_REFRESH);
                                    changeRefreshingStateBarHeight(ACTION_PULLING, moveDy);
                                    // Consuming the move keeps the list from scrolling while the
                                    // bar is being pulled.
                                    return true;
                                }
                            } else {
                                changeRefreshStateBarText(STATE_RELEASE_TO_REFRESH);
                                changeRefreshingStateBarHeight(ACTION_PULLING, moveDy);
                                return true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        int upDy = (int) event.getRawY() - lastTouchDownY;

                        // A short release hides the bar, unless a download is running, in which
                        // case the bar is held at its refreshing height.
                        if (upDy < pullDownLimit) {
                            if (!Constants.release) Log.d("OneComm", " isRefreshing? " + isRefreshing);

                            if (isRefreshing) {
                                changeRefreshStateBarText(STATE_REFRESHING);
                                changeRefreshingStateBarHeight(ACTION_REFRESHING, upDy);
                            } else {
                                changeRefreshStateBarText(STATE_PULL_TO_REFRESH);
                                changeRefreshingStateBarHeight(ACTION_HIDING, upDy);
                            }
                        } else {
                            changeRefreshStateBarText(STATE_REFRESHING);
                            changeRefreshingStateBarHeight(ACTION_REFRESHING, upDy);

                            // The worker marks isRefreshing for the whole download, so later pulls
                            // and decodes see it while the download runs.
                            if (!isRefreshing) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isRefreshing = true;
                                        if (!Constants.release) Log.d("OneComm", " isRefreshing set true");

                                        callAPIGetPersonalBook(1, 50);

                                        isRefreshing = false;
                                        if (!Constants.release) Log.d("OneComm", " isRefreshing set false");
                                    }
                                }).start();
                            }
                        }
                        // Resets the flag so the next gesture must pass 150 px again before moves
                        // are consumed.
                        isScrollingToRefresh = false;
                        break;
                }

                return false;
            }
        };
        return expandListViewOnTouchListener;
    }


    /**
     * Fetches one page of the directory and recurses for the next, joining the pages in MainLine.
     * Because the method is synchronized, downloads from onResume, the pull gesture and decode run
     * one at a time; the recursive call re-enters the monitor it already holds. It returns the
     * result object once a page has been read, and null when no stream arrives or an exception is
     * thrown.
     */
    private synchronized PersonalPhoneBookXmlResult callAPIGetPersonalBook(int start, int results) {
        DataManipulate dm = new DataManipulate(this);

        String hostName = "https://xsp.telecom.example";
        String path;
        // The XSI user name and the start and results values become the path and query of the GET
        // request.
        path = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName()
                + "/directories/personal?start=" + start
                + "&results=" + results;
        Log.d("OneComm", "Personal Phonebook url= " + hostName + path);
        String encodedAuth = dm.getEncodedAuthXSP();

        PersonalPhoneBookXmlResult personalPbXmlResult = new PersonalPhoneBookXmlResult();

        HttpXSPUtil httpXSPUtil = new HttpXSPUtil(hostName, path, encodedAuth);
        InputStream inputStreamResult = httpXSPUtil.runGet(getApplicationContext());

        // A null stream from runGet means no response to read: the bar is hidden and null is
        // returned.
        if (inputStreamResult != null) {
            if (!Constants.release) Log.d("OneComm", "inputStreamResult not null");
            personalPbXmlResult.setConnectServerFailedFlag(false);

            BufferedReader in = null;
            OutputStreamWriter outputStreamWriter = null;
            try {
                String line;
                in = new BufferedReader(new InputStreamReader(inputStreamResult));

                // The file is opened in MODE_APPEND, so the old copy is deleted first; otherwise a
                // previous download's content would stay at the front.
                boolean deleteok = deleteFile("PersonalPhoneBookTemp.xml");
                if (!Constants.release) Log.d("OneComm", "deleteok:" + deleteok);

                FileOutputStream outputStream = openFileOutput("PersonalPhoneBookTemp.xml",
                        MODE_APPEND);
                outputStreamWriter = new OutputStreamWriter(outputStream);

                while ((line = in.readLine()) != null) {
                    if (line.equals(""))
                        continue;
                    if (!Constants.release) Log.d("OneComm", "line: " + line);
                    // Only a line with this tag after its first character is handled, so the whole
                    // response is expected on one line that carries the count; other lines are
                    // skipped.
                    if (line.indexOf("totalAvailableRecords") > 0) {
                        // The total is parsed on the first page, or while TotalRecord is null. The
                        // value read is kept for every later page of the same download.
                        if (start == 1 || TotalRecord == null) {
                            // "totalAvailableRecords" is 21 characters, so +21+1 also skips the
                            // ">" and -1 stops before the "<" of the closing tag. For
                            // "<totalAvailableRecords>3</totalAvailableRecords>" this is
                            // substring(23, 24), which gives "3".
                            TotalRecord = line.substring(
                                    line.indexOf("totalAvailableRecords") + 21 + 1,
                                    line.lastIndexOf("/totalAvailableRecords") - 1);
                            if (!Constants.release) Log.d("OneComm", "DegreeTotalRecord: " + TotalRecord);
                            IntTotalRecord = Integer.parseInt(TotalRecord);
                        }

                        // Example: with 30 records, the first request for 50 has results > total,
                        // so the line is kept whole.
                        if (start == 1 && results > IntTotalRecord) {
                            // The only page is kept whole, closing directory tags included.
                            MainLine = line;
                        } else if (start == 1) {
                            // "</entry>" is 8 characters, so the cut keeps everything through the
                            // last entry and drops the closing tags, leaving room for later pages
                            // to be appended.
                            MainLine = line.substring(0, line.lastIndexOf("</entry>") + 8);
                            if (!Constants.release) Log.d("OneComm", "Show first Line: " + MainLine);
                        } else {
                            // "<groupDirectory>" is 16 characters (15+1), so each later page loses
                            // its opening wrapper. On the last page, where results has passed the
                            // total, the rest of the line is kept with its closing tags; on other
                            // pages it is cut after the last entry again.
                            if (IntTotalRecord != 0 && results > IntTotalRecord) {
                                String TempLine = line.substring(
                                        line.indexOf("<groupDirectory>") + 15 + 1);
                                if (!Constants.release) Log.d("OneComm", "subline: " + TempLine + "//End of SubLine");

                                MainLine += TempLine;
                                if (!Constants.release) Log.d("OneComm", "MainLine: " + MainLine + "//End of MainLine");
                            } else {
                                String TempLine = line.substring(
                                        line.indexOf("<groupDirectory>") + 15 + 1,
                                        line.lastIndexOf("</entry>") + 8 // Ended with </entry>
                                );
                                if (!Constants.release) Log.d("OneComm", "subline: " + TempLine + "//End of SubLine");

                                MainLine += TempLine;
                                if (!Constants.release) Log.d("OneComm", "MainLine: " + MainLine + "//End of MainLine");
                            }
                        }
                    }
                }

                // Example with 120 records: (1,50) is cut, then (51,100) is cut, then (101,150) is
                // kept to the end. At 150 > 120 that innermost call writes the file and decodes
                // it, and the outer calls return after it.
                if (IntTotalRecord == 0) {
                    // Handle the case for no results
                    this.changeRefreshingStateBarHeight(ACTION_HIDING, 0);
                    // With no records, nothing is written, the Updated file and the list are left
                    // as they were, and only the bar is hidden.
                    return personalPbXmlResult;
                } else if (IntTotalRecord != 0 && results > IntTotalRecord) {
                    outputStreamWriter.append(MainLine);
                    outputStreamWriter.append("\r\n");

                    personalPbXmlResult.setResultCode("0");

                    outputStreamWriter.flush();
                    outputStreamWriter.close();

                    outputStream.flush();
                    outputStream.close();

                    // Copies the temp file into the file that decodePersonalPhoneBook reads, then
                    // decodes it with no filter, which refreshes the list on the UI thread.
                    this.updatePersonalPhoneBookStorage();
                    this.decodePersonalPhoneBook(null);
                    this.changeRefreshingStateBarHeight(ACTION_HIDING, 0);
                    return personalPbXmlResult;
                } else {
                    // Fetch the next page of records
                    this.callAPIGetPersonalBook(start + 50, results + 50);
                }

                return personalPbXmlResult;
            } catch (Exception e) {
                e.printStackTrace();
                this.changeRefreshingStateBarHeight(ACTION_HIDING, 0);
            } finally {
                // The finally block closes the writer and reader on every exit from the try,
                // including the early returns above.
                try {
                    if (outputStreamWriter != null) {
                        outputStreamWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!Constants.release) Log.d("OneComm", "callAPIGetPersonalPhonebook inputStream is null");
            this.changeRefreshingStateBarHeight(ACTION_HIDING, 0);
        }

        return null;
    }


    /**
     * Filters on every change using the whole field text, not the change arguments; empty text
     * means no filter (null). Before any list has been parsed, the file is parsed with the query;
     * after that, the cached list is filtered in memory.
     */
    private TextWatcher textWatcherSetup() {
        this.textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchStr = PersonalPhoneBookActivity.this.mSearchEdit.getText().toString();
                switch (currentDisplayContact) {
                    case "DISPLAY_CONTACT_PERSONAL2":
                        if (searchStr.equals("")) {
                            searchStr = null;
                        }
                        if (personalPbList == null) {
                            decodePersonalPhoneBook(searchStr);
                        } else {
                            updateDisplayPersonalContactList(personalPbList, searchStr);
                        }
                        break;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        return this.textWatcher;
    }


    /**
     * Parses the Updated file on a new thread and posts the list to the UI thread, where it
     * becomes personalPbList and is shown filtered by searchStr. Parse errors are only printed,
     * and whatever the handler collected is still posted. If the file does not exist yet, a
     * download is started, which on success calls this method again.
     */
    private void decodePersonalPhoneBook(final String searchStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream inputStream = openFileInput("PersonalPhoneBookUpdated.xml");
                    final PersonalPhoneBookXmlResult personalPbXmlResult = new PersonalPhoneBookXmlResult();
                    PersonalPhoneBookXMLContentHandler personalPbParser = new PersonalPhoneBookXMLContentHandler(
                            personalPbXmlResult);

                    try {
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        try {
                            // Turning off external entities stops the parse from loading outside
                            // resources; parsers that lack these features carry on without them.
                            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (SAXException ignored) {
                            // Parser does not support these features
                        }
                        xr.setContentHandler(personalPbParser);

                        // Create a xml resource and parse it
                        xr.parse(new InputSource(new BufferedReader(new InputStreamReader(inputStream))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    PersonalPhoneBookActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            personalPbList = personalPbXmlResult.getPersonalPbList();

                            updateDisplayPersonalContactList(personalPbList, searchStr);
                        }
                    });
                } catch (FileNotFoundException e) {
                    changeRefreshStateBarText(STATE_REFRESHING);
                    changeRefreshingStateBarHeight(ACTION_REFRESHING, 0);
                    // Skipped while a download is already running; the bar still shows the
                    // refreshing state.
                    if (!isRefreshing) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isRefreshing = true;
                                if (!Constants.release) Log.d("OneComm", " isRefreshing set true");

                                // Forces personal mode so the later update attaches its adapter,
                                // and empties the list on the UI thread while the download runs.
                                currentDisplayContact = "DISPLAY_CONTACT_PERSONAL2";
                                PersonalPhoneBookActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        expandListView.setAdapter((ExpandableListAdapter) null);
                                    }
                                });

                                callAPIGetPersonalBook(1, 50);

                                isRefreshing = false;
                                if (!Constants.release) Log.d("OneComm", " isRefreshing set false");
                            }
                        }).start();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Builds one group for each entry with a non-null name. Each group gets child rows for the
     * fields that are present, in the order office (extension), mobile (number), email, then
     * e-fax. Row text is the label string, a space and the value, which the child click handler
     * splits again. A group and its child list are appended in the same step, keeping their
     * indices aligned.
     */
    private void updateDisplayPersonalContactList(List<Map<String, Object>> personalPbList,
                                                  String searchStr) {
        String userContactName, userContactExtNum, userContactCellNum,
                userContactEmailAddr, userContactEFaxNum;
        Map<String, String> userPersonalPbGroupItem;
        List<Map<String, String>> userPersonalPbChildItemList;
        Map<String, String> userPersonalPbChildItem;

        // Fresh lists are created on each call, and the old ones are emptied first.
        if (this.personalPbGroupData != null) {
            this.personalPbGroupData.clear();
            this.personalPbGroupData = null;
            this.personalPbGroupData = new ArrayList<>();
        }
        if (this.personalPbChildData != null) {
            this.personalPbChildData.clear();
            this.personalPbChildData = null;
            this.personalPbChildData = new ArrayList<>();
        }

        if (personalPbList != null) {
            if (!Constants.release) Log.d("OneComm", "personalPbList: " + personalPbList);

            // A null searchStr shows every entry that has a name.
            if (searchStr == null) {
                for (int i = 0; i < personalPbList.size(); i++) {
                    userPersonalPbGroupItem = new HashMap<>();

                    userContactName = (String) (personalPbList.get(i).get("name"));
                    userContactExtNum = (String) (personalPbList.get(i).get("extension"));
                    userContactCellNum = (String) (personalPbList.get(i).get("number"));
                    userContactEmailAddr = (String) (personalPbList.get(i).get("emailAddress"));
                    userContactEFaxNum = (String) (personalPbList.get(i).get("efaxNumber"));

                    if (userContactName != null) {
                        userPersonalPbGroupItem.put("userFullName", userContactName);
                        this.personalPbGroupData.add(userPersonalPbGroupItem);

                        userPersonalPbChildItemList = new ArrayList<>();

                        if (userContactExtNum != null) {
                            userPersonalPbChildItem = new HashMap<>();
                            userPersonalPbChildItem.put("xmlTagChildContent", getString(R.string.xmlPreTextOfficeNum) + " " + userContactExtNum);
                            userPersonalPbChildItemList.add(userPersonalPbChildItem);
                        }

                        if (userContactCellNum != null) {
                            userPersonalPbChildItem = new HashMap<>();
                            userPersonalPbChildItem.put("xmlTagChildContent", getString(R.string.xmlPreTextMobileNum) + " " + userContactCellNum);
                            userPersonalPbChildItemList.add(userPersonalPbChildItem);
                        }
                        if (userContactEmailAddr != null) {
                            userPersonalPbChildItem = new HashMap<>();
                            userPersonalPbChildItem.put("xmlTagChildContent", getString(R.string.xmlPreTextEmail) + " " + userContactEmailAddr);
                            userPersonalPbChildItemList.add(userPersonalPbChildItem);
                        }
                        if (userContactEFaxNum != null) {
                            userPersonalPbChildItem = new HashMap<>();
                            userPersonalPbChildItem.put("xmlTagChildContent", getString(R.string.xmlPreTextEfaxNum) + " " + userContactEFaxNum);
                            userPersonalPbChildItemList.add(userPersonalPbChildItem);
                        }

                        this.personalPbChildData.add(userPersonalPbChildItemList);
                    }
                }
            } else {
                for (int i = 0; i < personalPbList.size(); i++) {
                    userPersonalPbGroupItem = new HashMap<>();

                    userContactName = (String) (personalPbList.get(i).get("name"));
                    if (userContactName == null)
                        continue;

                    // Pattern.quote makes the query literal and CASE_INSENSITIVE ignores case, so
                    // "an" matches "Dan" and "a.b" matches only that exact text, anywhere in the
                    // name.
                    Pattern p = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(userContactName);
                    if (m.find()) {
                        userPersonalPbGroupItem.put("userFullName", userContactName);
                        this.personalPbGroupData.add(userPersonalPbGroupItem);

                        userPersonalPbChildItemList = new ArrayList<>();

                        userContactExtNum = (String) (personalPbList.get(i).get("extension"));
                        if (userContactExtNum != null) {
                            userPersonalPbChildItem = new HashMap<>();
                            userPersonalPbChildItem.put("xmlTagChildContent", getString(R.string.xmlPreTextOfficeNum) + " " + userContactExtNum);
                            userPersonalPbChildItemList.add(userPersonalPbChildItem);
                        }

                        userContactCellNum = (String) (personalPbList.get(i).get("number"));
                        if (userContactCellNum != null) {
                            userPersonalPbChildItem = new HashMap<>();
                            userPersonalPbChildItem.put("xmlTagChildContent", getString(R.string.xmlPreTextMobileNum) + " " + userContactCellNum);
                            userPersonalPbChildItemList.add(userPersonalPbChildItem);
                        }
                        userContactEmailAddr = (String) (personalPbList.get(i).get("emailAddress"));
                        if (userContactEmailAddr != null) {
                            userPersonalPbChildItem = new HashMap<>();
                            userPersonalPbChildItem.put("xmlTagChildContent", getString(R.string.xmlPreTextEmail) + " " + userContactEmailAddr);
                            userPersonalPbChildItemList.add(userPersonalPbChildItem);
                        }
                        userContactEFaxNum = (String) (personalPbList.get(i).get("efaxNumber"));
                        if (userContactEFaxNum != null) {
                            userPersonalPbChildItem = new HashMap<>();
                            userPersonalPbChildItem.put("xmlTagChildContent", getString(R.string.xmlPreTextEfaxNum) + " " + userContactEFaxNum);
                            userPersonalPbChildItemList.add(userPersonalPbChildItem);
                        }

                        this.personalPbChildData.add(userPersonalPbChildItemList);
                    }
                }
            }
        }

        // The adapter may be built on a worker thread, but setAdapter is posted to the UI thread;
        // it is attached only in personal mode.
        this.personalPbAdapter = new SimpleExpandableListAdapter(
                this,
                this.personalPbGroupData,
                R.layout.idd_contacts_list_parent,
                new String[]{"userFullName"},
                new int[]{R.id.parent_label},
                this.personalPbChildData,
                R.layout.idd_contacts_list_child,
                new String[]{"xmlTagChildContent"},
                new int[]{R.id.child_label});

        if (currentDisplayContact.equals("DISPLAY_CONTACT_PERSONAL2")) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!Constants.release) Log.d("OneComm", "updateDisplayPersonalContactList runOnUiThread setAdapter");
                    expandListView.setAdapter(personalPbAdapter);
                }
            });
        }
    }


    /**
     * Copies the finished download (Temp) into the file that decodePersonalPhoneBook reads
     * (Updated), in chunks of 1024 characters. If the temp file is missing, the exception is only
     * printed and Updated is left as it was.
     */
    private void updatePersonalPhoneBookStorage() {
        // Delete-then-append at the same time means the copy never lands after an older copy.
        // Updated is replaced only here, after a complete download, so a failed download leaves
        // the previous copy readable.
        try {
            InputStream inputStream = openFileInput("PersonalPhoneBookTemp.xml");

            boolean deleteok = deleteFile("PersonalPhoneBookUpdated.xml");
            if (!Constants.release) Log.d("OneComm", "deleteok:" + deleteok);

            OutputStream output = openFileOutput("PersonalPhoneBookUpdated.xml",
                    MODE_APPEND);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(output);

            InputStreamReader reader = new InputStreamReader(inputStream);
            char[] buffer = new char[1024];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                String lenString = new String(buffer, 0, len);
                if (!Constants.release) Log.d("OneComm", "len: " + lenString);
                outputStreamWriter.append(lenString);
            }

            outputStreamWriter.flush();
            outputStreamWriter.close();

            output.flush();
            output.close();

            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Resizes the bar on the UI thread, so worker threads can call it. PULLING sets the height to
     * the drag minus 150 px, floored at 0 (a 200 px drag gives 50). REFRESHING sets a fixed 49 dp
     * converted to pixels for the screen density, and HIDING sets 0. Any other action leaves the
     * height unchanged.
     */
    private void changeRefreshingStateBarHeight(final String currentAction, final int pullingDy) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (currentAction) {
                    case ACTION_PULLING:
                        int pullingHeight = pullingDy - 150;
                        if (pullingHeight > 0) {
                            refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, pullingHeight));
                        } else {
                            refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, 0));
                        }
                        break;
                    case ACTION_REFRESHING:
                        int refreshingHeight = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 49,
                                PersonalPhoneBookActivity.this.getResources().getDisplayMetrics());

                        refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, refreshingHeight));
                        break;
                    case ACTION_HIDING:
                        refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, 0));
                        break;
                }
            }
        });
    }


    /**
     * Maps a state constant to its string on the UI thread; an unknown state leaves the text
     * empty.
     */
    private void changeRefreshStateBarText(final String typeOfAction) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String string = "";
                switch (typeOfAction) {
                    case STATE_PULL_TO_REFRESH:
                        string = getString(R.string.companypb_pull_to_refresh);
                        break;
                    case STATE_RELEASE_TO_REFRESH:
                        string = getString(R.string.companypb_release_to_refresh);
                        break;
                    case STATE_REFRESHING:
                        string = getString(R.string.companypb_refreshing);
                        break;
                }
                refreshIndiText.setText(string);
            }
        });
    }


    // For Email Address
    public void selectSendEmailApp(String emailAddress) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that scheme.
        String escapeEmailAddress = "mailto:" + emailAddress;
        Uri uri = Uri.parse(escapeEmailAddress);

        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(Intent.createChooser(it, "Choose Email Client"));
    }


    // IDD Prefix detection related
    private void iddPrefixAlertOne(final String IDDPrefix, final String formattedNumber) {
        // Strip out the IDD prefix, prepend '+'
        final String passing2Number = "+" + formattedNumber.substring(IDDPrefix.length());
        // Strips the matched prefix and prepends "+", so "00601234" with prefix "0060" becomes
        // "+1234". Yes goes to iddPrefixAlertAgree. No returns the original number for "0060"; for
        // any other prefix it moves on to iddPrefixAlertTwo.
        new AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.idd_prefix_alert_one), passing2Number))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        iddPrefixAlertAgree(passing2Number, formattedNumber);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(IDDPrefix.equalsIgnoreCase("0060")) {
                    selectedNumberForCall(formattedNumber);
                } else {
                    iddPrefixAlertTwo(passing2Number, formattedNumber);
                }
            }
        }).create().show();
    }


    /**
     * Second question in the chain: Yes goes to iddPrefixAlertAgree and No goes on to
     * iddPrefixAlertThree.
     */
    private void iddPrefixAlertTwo(final String passing2Number, final String formattedNumber) {
        new AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.idd_prefix_alert_two), passing2Number))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        iddPrefixAlertAgree(passing2Number, formattedNumber);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                iddPrefixAlertThree(passing2Number, formattedNumber);
            }
        }).create().show();
    }


    /**
     * Last question: Yes goes to iddPrefixAlertAgree and No returns the number unchanged.
     */
    private void iddPrefixAlertThree(final String passing2Number, final String formattedNumber) {
        new AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.idd_prefix_alert_three), passing2Number))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        iddPrefixAlertAgree(passing2Number, formattedNumber);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                selectedNumberForCall(formattedNumber);
            }
        }).create().show();
    }


    /**
     * Yes updates the contacts Data row whose _ID is select_temp_id, setting DATA1 to the "+"
     * form, and then returns that form. It does so even if the update fails, since those
     * exceptions are only printed. No returns the original number.
     */
    private void iddPrefixAlertAgree(final String passing2Number, final String formattedNumber) {
        new AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.idd_prefix_alert_agree), passing2Number))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                    .withSelection(ContactsContract.Data._ID + "=?", new String[]{String.valueOf(select_temp_id)})
                                    .withValue(ContactsContract.Data.DATA1, passing2Number)
                                    .build());
                            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }

                        selectedNumberForCall(passing2Number);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                selectedNumberForCall(formattedNumber);
            }
        }).create().show();
    }


    /**
     * Hands the number back to the caller as RESULT_OK and closes the activity. When started with
     * the fixed-line-forward extra, it also passes the caller's mode extra back. The stripped form
     * is only logged; the returned number is unchanged.
     */
    private void selectedNumberForCall(String selectedNum) {
        if (!Constants.release) Log.d("OneComm", "CONTACTDETAILS: " + getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD));
        if (getIntent().hasExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD)) {
            Intent data = new Intent();
            data.putExtra(CONTACT_DETAILS_RESULT_NUMBER, selectedNum);
            data.putExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE, getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));
            if (!Constants.release) Log.d("OneComm", "CALL_MGNT_FIXED_LINE_FORWARD_Formatted Number:  " + PhoneNumberUtils.stripSeparators(selectedNum));
            if (!Constants.release) Log.d("OneComm", "CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE:  " + getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra(CONTACT_DETAILS_RESULT_NUMBER, selectedNum);
        if (!Constants.release) Log.d("OneComm", "Formatted Number:  " + PhoneNumberUtils.stripSeparators(selectedNum));

        setResult(Activity.RESULT_OK, data);
        finish();
    }


    /**
     * Required by View.OnClickListener; the title button's clicks, including performClick in
     * onResume, arrive here.
     */
    @Override
    public void onClick(View v) {

    }


}
