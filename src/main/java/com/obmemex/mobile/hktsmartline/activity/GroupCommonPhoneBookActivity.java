/*
 * Shows a searchable, expandable list of the group common phone book and returns a chosen number
 * to the activity that started it. On resume and on a pull-down gesture, a background thread pages
 * through an XML directory over HTTP 50 entries at a time. It stitches the pages into one document
 * in MainLine, writes it to a temp file and copies it to the file that decodeGroupCommonPhoneBook
 * parses with SAX. The parsed list of maps feeds updateDisplayGroupCommonContactList, which
 * rebuilds parallel group and child lists for a SimpleExpandableListAdapter, optionally filtered
 * by the search box. Tapping a number may pass through a chain of prefix dialogs before
 * selectedNumberForCall sets the result and finishes; email rows open a mail chooser.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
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
import android.view.ViewGroup;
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
import com.obmemex.mobile.hktsmartline.model.GroupCommonPhoneBookXmlResult;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import com.obmemex.mobile.hktsmartline.xml.GroupCommonPhoneBookXMLContentHandler;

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
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import static com.obmemex.mobile.hktsmartline.util.Constants.release;

/**
 * Registers itself as titleBtn's click listener, so the performClick in onResume lands in this
 * class's onClick.
 */
public class GroupCommonPhoneBookActivity extends Activity implements View.OnClickListener

{

    /**
     * Raw-pixel distance a finger must travel down from ACTION_DOWN for a release to start a
     * refresh; the touch listener compares getRawY differences against it, so it is in screen
     * pixels, not dp.
     */
    private final int pullDownLimit = 300;
    /**
     * Static, so every instance shares it; the shown code only writes it to the log during
     * onResume.
     */
    public static boolean isSetupMode;

    public static final String CONTACT_DETAILS_INTENT_CONTACT_ID = "CONTACT_CONTACT_ID";
    public static final String CONTACT_DETAILS_INTENT_LOOKUP_KEY = "CONTACT_LOOKUP_KEY";

    /**
     * Extra key under which selectedNumberForCall returns the chosen number in the result intent.
     */
    public static final String CONTACT_DETAILS_RESULT_NUMBER = "CONTACT_RESULT_NUMBER";
    /**
     * The presence of this extra on the launching intent switches selectedNumberForCall into the
     * forwarding branch; only hasExtra is checked, so its value does not matter.
     */
    public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD = "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD";
    /**
     * Copied unchanged from the launching intent into the result in the forwarding branch; it is
     * null there when the caller did not supply it.
     */
    public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE = "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE";

    private Button titleBtn = null;

    /**
     * Section marker read by the touch listener, text watcher, expand listener and display code.
     * Being static, it outlives the activity and is shared by all instances; GROUPCOMMON is the
     * only value any shown code assigns.
     */
    public static String currentDisplayContact = "DISPLAY_CONTACT_GROUP_COMMON";

    /**
     * Pull-to-refresh indicator whose height changeRefreshingStateBarHeight sets, from 0 (hidden)
     * up to the pull distance.
     */
    private RelativeLayout refreshIndiLayout = null;
    private TextView refreshIndiText = null;

    private ExpandableListView expandListView = null;
    private CursorTreeAdapter mAdapter;

    /**
     * Child rows per group, indexed in step with groupCommonPbGroupData. The child-click handler
     * reads groupPosition and then childPosition from here, so both lists must always be built
     * together. Each row map has the single key "xmlTagChildContent".
     */
    private List<List<Map<String, String>>> groupCommonPbChildData = new ArrayList<List<Map<String, String>>>();

    /**
     * Parallel lists: temp_num.get(i) and temp_id.get(i) describe the same phone entry, and the
     * child-click handler scans only the first numOfPhoneNum positions.
     */
    private ArrayList<String> temp_num = new ArrayList<String>();
    private ArrayList<Long> temp_id = new ArrayList<Long>();
    /**
     * Data row id that iddPrefixAlertAgree updates; the child-click lookup sets it, and it keeps
     * the previous value when no number matches.
     */
    private long select_temp_id;
    /**
     * IDD prefixes from DataManipulate, split on commas; the list stays empty when none are
     * stored, leaving only the "0060" check active.
     */
    private ArrayList<String> iddPrefixes = null;

    private int numOfPhoneNum = 0;


    private View.OnTouchListener expandListViewOnTouchListener = null;
    /**
     * Raw Y of the last ACTION_DOWN; each MOVE and UP measures the pull as the current raw Y minus
     * this value.
     */
    private int lastTouchDownY = 0;
    /**
     * Turns true once a move passes 150 px so the bar starts following the finger; it is reset on
     * both DOWN and UP.
     */
    private boolean isScrollingToRefresh = false;
    /**
     * Set by whichever background thread runs a fetch and cleared when that fetch returns. The
     * touch listener and the decode fallback check it before starting another fetch thread, and
     * the UP handler uses it to keep the refreshing bar shown.
     */
    private boolean isRefreshing = false;
    private EditText mSearchEdit;


    /**
     * Wires the views and listeners only; loading the data and showing it happen in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_common_phonebook);

        DataManipulate manipulate = new DataManipulate(this);
        titleBtn = (Button) findViewById(R.id.common_phonebook_title_btn);
        titleBtn.setOnClickListener(this);

        refreshIndiLayout = (RelativeLayout) findViewById(R.id.group_common_refresh_indi_layout);
        refreshIndiText = (TextView) findViewById(R.id.group_common_refresh_indi_text);

        // The prefix string is split on commas without trimming, e.g. "00,001" gives ["00",
        // "001"]; a null or empty string leaves the list empty.
        iddPrefixes = new ArrayList<String>();
        String iddPrefixString = manipulate.getIddPrefix();
        if (iddPrefixString != null && !"".equals(iddPrefixString)) {
            if (!release)
                Log.d("OneComm", "iddPrefixString = " + iddPrefixString );
            Collections.addAll(iddPrefixes, iddPrefixString.split(","));
        }


        expandListView = (ExpandableListView) findViewById(
                R.id.group_common_phonebook_expand_list);

        // Builds the watcher now and also stores it in textWatcher, so resetSearchBoxText later
        // removes and re-adds this same object.
        TextWatcher tw = textWatcherSetup();
        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override

            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                if (!release)
                    Log.d("OneComm", "Child Clicked: " + groupPosition + " " + childPosition + " " + id);
                // groupPosition and childPosition index the lists built by
                // updateDisplayGroupCommonContactList for the current adapter, so this is the
                // exact row label, e.g. "<mobile prefix> 91234567".
                String text = groupCommonPbChildData.get(groupPosition).get(childPosition).
                        get("xmlTagChildContent");

                if (!release)
                    Log.d("OneComm", "Select Content: " + text);

                // Only office and mobile rows are dialable here. E-fax rows match neither branch,
                // so tapping them only returns false.
                if (text.startsWith(getString(R.string.xmlPreTextMobileNum)) ||
                        text.startsWith(getString(R.string.xmlPreTextOfficeNum))) {
                    if (text.contains(": ")) {
                        // split(": ")[1] takes the text between the first and second ": ". Rows
                        // are built as prefix + " " + value, so a number is found only when the
                        // prefix resource ends with a colon.
                        String number = text.split(": ")[1];
                        if (!release)
                            Log.d("OneComm", "Child Clicked: " + number);
                        // Finds the first temp_num entry equal to the tapped number and records
                        // its id in select_temp_id, for the contact update in iddPrefixAlertAgree.
                        for(int i = 0; i < numOfPhoneNum; i++) {
                            if (temp_num.get(i).equals(number)) {
                                select_temp_id = temp_id.get(i);
                                if (!release)
                                    Log.d("OneComm", "User Select ID = " + select_temp_id);
                                break;
                            }
                        }
                        boolean prefixShown = false;
                        // "0060" is checked before the configured list and gets a shorter dialog
                        // chain: a No in iddPrefixAlertOne returns the original number at once.
                        if (number.startsWith("0060")) {
                            if (!release)
                                Log.d("OneComm", "Checked and Found IDD Prefix = 0060");
                            iddPrefixAlertOne("0060", number);
                            prefixShown = true;
                        } else {
                            // A number that starts with a configured prefix enters the dialog
                            // chain, which itself ends in selectedNumberForCall, so prefixShown
                            // suppresses the direct return below.
                            for (String prefixValue : iddPrefixes) {
                                if (number.startsWith(prefixValue)) {
                                    if (!release)
                                        Log.d("OneComm", "Checked and Found IDD Prefix = " +
                                                prefixValue);
                                    iddPrefixAlertOne(prefixValue, number);
                                    prefixShown = true;
                                }
                            }
                        }

                        // With no matching prefix, the number is returned as shown and the
                        // activity finishes.
                        if (!prefixShown) {
                            selectedNumberForCall(number);
                        }

                    }

                } else if (text.startsWith(getString(R.string.xmlPreTextEmail))) {
                    if (text.contains(": ")) {
                        // Same split as for numbers: the text after the first ": " is the address
                        // handed to the mail chooser.
                        String contactAddress = text.split(": ")[1];
                        if (!release)
                            Log.d("OneComm", "Child Clicked: " + contactAddress);
                        selectSendEmailApp(contactAddress);
                    }
                }
                // Returning false leaves the click unconsumed, so the list still applies its own
                // default child-click handling.
                return false;
            }
        });


        expandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every group except the one just opened, so at most one group stays
                // expanded. The group count comes from groupCommonPbAdapter in this section and
                // from mAdapter in any other.
                if (currentDisplayContact.equals(GROUPCOMMON)) {
                    int groupCount = groupCommonPbAdapter.getGroupCount();
                    for (int i=0; i<groupCount; i++) {
                        if (i != groupPosition) { // expand 自己不collapse
                            expandListView.collapseGroup(i);
                        }
                    }
                } else {
                    int groupCount = mAdapter.getGroupCount();
                    for (int i=0; i<groupCount; i++) {
                        if (i != groupPosition) { // expand 自己不collapse
                            expandListView.collapseGroup(i);
                        }
                    }
                }


                // scroll the expanded group to the top after the expansion has been laid out
                expandListView.post(new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        expandListView.smoothScrollToPositionFromTop(groupPosition, 0);
                    }
                });

            }
        });

        // Besides driving pull-to-refresh, this listener hides the soft keyboard on every touch of
        // the list.
        expandListView.setOnTouchListener(expandListViewOnTouchListenerSetup());
        mSearchEdit = (EditText) this.findViewById(R.id.SearchEdit);
        // The text is cleared before the watcher is attached, so this setText does not trigger a
        // filter pass.
        mSearchEdit.setText("");
        mSearchEdit.addTextChangedListener(tw);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // changeCursor(null) on a CursorTreeAdapter closes its current cursor; clearing the field
        // makes a repeated call skip this block.
        if (this.mAdapter != null) {
            this.mAdapter.changeCursor(null);
            this.mAdapter = null;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (!release)
            Log.d("OneComm", "GroupCommonPhoneBookActivity onResume");

        // Clears leftover search text with the watcher detached, so returning to the screen shows
        // the full list without a decode pass.
        resetSearchBoxText();
        displayClickedSelection(currentDisplayContact);
        //get group common contact
        if (currentDisplayContact.equals(GROUPCOMMON)){
            // The network fetch runs off the UI thread. Because callAPIGetGroupCommonBook is
            // synchronized, this fetch waits while a pull-to-refresh fetch holds the lock. Once
            // all pages arrive, it decodes and redisplays by itself.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callAPIGetGroupCommonBook(1,50);
                }
            }).start();

            if (!release)
            Log.d("OneComm", "isSetupMode:" + isSetupMode);
            if(!release)
            Log.d("OneComm", "Contactlist ");
            titleBtn.setVisibility(View.VISIBLE);
            // performClick runs this activity's onClick, and setPressed with invalidate redraws
            // the button in its pressed state.
            titleBtn.performClick();
            titleBtn.setPressed(true);
            titleBtn.invalidate();
            displayClickedSelection(GROUPCOMMON);
            // Shows the previously decoded list right away, before the background fetch finishes;
            // while groupCommonPbList is still null, this installs an adapter with no groups.
            updateDisplayGroupCommonContactList(groupCommonPbList, null);
            resetSearchBoxText();
        }

    }

    /**
     * Same object that textWatcherSetup returns; kept in a field so resetSearchBoxText can detach
     * it.
     */
    private TextWatcher textWatcher = null;
    /**
     * Last decoded directory, one map per entry, keyed by field names such as "name" and "number".
     * It is null until the first decode finishes, and while null the text watcher decodes from the
     * file instead of filtering.
     */
    private List<Map<String, Object>> groupCommonPbList = null;
    /**
     * Group rows, each a map with the single key "userFullName", index-aligned with
     * groupCommonPbChildData.
     */
    private List<Map<String, String>> groupCommonPbGroupData = new ArrayList<Map<String, String>>();
    private ExpandableListAdapter groupCommonPbAdapter;

    /**
     * With textWatcher still attached, clearing the box would call onTextChanged and rebuild or
     * re-decode the list.
     */
    private void resetSearchBoxText() {
        mSearchEdit.removeTextChangedListener(textWatcher);
        mSearchEdit.setText("");
        mSearchEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Resets the title button to its normal background, then highlights it only when the selection
     * is GROUPCOMMON. Any other value leaves no button highlighted but is still stored as the
     * current section.
     */
    private void displayClickedSelection(String selected) {
        titleBtn.setBackgroundResource(R.drawable.btn_header_green_bg);
        Button clickedBtn = null;
        if (selected.equals(GROUPCOMMON)) {
            clickedBtn = titleBtn;
        }

        if (clickedBtn != null) {
            clickedBtn.setBackgroundResource(R.drawable.btn_green_bg_click);
        }

        currentDisplayContact = selected;
    }

    /**
     * Static, so any activity can pass itself in. It does nothing below API 19 or when no view has
     * focus, and it swallows any exception from the input method service.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (activity.getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            activity.getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the pull-to-refresh listener, stores it in expandListViewOnTouchListener and also
     * returns it.
     */
    private View.OnTouchListener expandListViewOnTouchListenerSetup() {
        expandListViewOnTouchListener = new View.OnTouchListener() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                hideSoftKeyboard(GroupCommonPhoneBookActivity.this);

                //expand list view onTouch listener only handle on group common section
                //on other section will return false immediately
                if (!currentDisplayContact.equals(GROUPCOMMON)) {
                    return false;
                }

                //list is not scrolled to the top,
                //therefore return false to bypass pull to refresh
                if (expandListView.getFirstVisiblePosition() > 0) {
                    return false;
                }

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the raw start point of the gesture; the bar does not follow the
                        // finger until a move passes the 150 px threshold.
                        lastTouchDownY = (int) ev.getRawY();
                        isScrollingToRefresh = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // The release decides the outcome, with pullDownLimit at 300. A 180 px
                        // pull hides the bar, or keeps the refreshing height while a fetch runs. A
                        // 320 px pull shows the refreshing bar and starts a fetch unless one is
                        // already running.
                        int pullingDiff = (int) ev.getRawY() - lastTouchDownY;
                        if (pullingDiff < pullDownLimit) {
                            if (!release)
                                Log.d("OneComm", " isRefreshing? " + isRefreshing);
                            if (isRefreshing ) {
                                changeRefreshStateBarText("STATE_REFRESHING");
                                changeRefreshingStateBarHeight("REFRESHING", pullingDiff);
                            } else {
                                changeRefreshStateBarText("STATE_PULL_TO_REFRESH");
                                changeRefreshingStateBarHeight("HIDING", pullingDiff);
                            }
                        } else {
                            changeRefreshStateBarText("STATE_REFRESHING");
                            changeRefreshingStateBarHeight("REFRESHING", pullingDiff);

                            if (!isRefreshing) {
                                // The fetch gets its own thread because callAPIGetGroupCommonBook
                                // blocks on the network. isRefreshing is set inside that thread
                                // and cleared only after the whole recursive page fetch returns.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isRefreshing = true;
                                        if (!release)
                                            Log.d("OneComm", " isRefreshing set true");

                                        callAPIGetGroupCommonBook(1, 50);

                                        isRefreshing = false;
                                        if (!release)
                                            Log.d("OneComm", " isRefreshing set false");
                                    }
                                }).start();
                            }
                        }
                        isScrollingToRefresh = false;

                        break;

                    case MotionEvent.ACTION_MOVE:

                        pullingDiff = (int) ev.getRawY() - lastTouchDownY;
                        //do nothing on refreshing state
                        if (isRefreshing) {
                            // While a fetch runs, moves pass through unconsumed, so the list
                            // scrolls normally and the bar keeps its refreshing height.
                            return false;
                        }

                        // Worked thresholds: at 120 px nothing changes. Past 150 px the flag is
                        // set, the pull text shows, and the bar grows to pullingDiff - 150 (220
                        // gives 70 px). From 300 px up, the release text shows. Returning true in
                        // those cases consumes the move, so the list does not also scroll.
                        if (pullingDiff > 50 + 100) {
                            isScrollingToRefresh = true;
                        }
                        if (pullingDiff < pullDownLimit) {

                            if (isScrollingToRefresh) {
                                changeRefreshStateBarText("STATE_PULL_TO_REFRESH");
                                changeRefreshingStateBarHeight("PULLING", pullingDiff);
                                return true;
                            }

                        } else {
                            changeRefreshStateBarText("STATE_RELEASE_TO_REFRESH");
                            changeRefreshingStateBarHeight("PULLING", pullingDiff);
                            return true;
                        }
                        break;

                    default:
                        break;

                }
                // DOWN, UP and unconsumed moves return false, so the list still receives them for
                // scrolling and child clicks.
                return false;
            }
        };

        return expandListViewOnTouchListener;
    }

    /**
     * Fetches one page, adds it to MainLine, and recurses for the next page until results exceeds
     * the reported total. The last level writes the stitched XML to the temp file, copies it to
     * the decoded file and redisplays. Being synchronized on the activity makes fetches from
     * onResume and from refresh run one at a time, and the recursive calls re-enter the same lock.
     * A null stream or an exception returns null; otherwise each level returns its own result
     * object.
     */
    private synchronized GroupCommonPhoneBookXmlResult callAPIGetGroupCommonBook(int start,int results) {
        DataManipulate manipulate = new DataManipulate(this);
        String xspTail = "/com.broadsoft.xsi-actions/v2.0/user/";
        // start and results both grow by 50 per call, giving (1,50), (51,100), (101,150) and so
        // on. results is the value every last-page test compares with the total.
        String xspEndTail = xspTail + manipulate.getXSIUserName() + "/directories/groupcommon?start="
                + start + "&results=" + results;
        Log.d("OneComm","Group Common Phonebook url= " + XSP_URL_PREFIX + xspEndTail);
        String encodeStr = manipulate.getEncodedAuthXSP();
        GroupCommonPhoneBookXmlResult result = new GroupCommonPhoneBookXmlResult();
        HttpXSPUtil httpXspUtil = new HttpXSPUtil(XSP_URL_PREFIX,xspEndTail,encodeStr);
        // A null stream hides the bar and returns null, leaving both XML files as they were.
        InputStream inputStreamResult = httpXspUtil.runGet(getApplicationContext());
        if (inputStreamResult != null) {
            if (!release)
                Log.d("OneComm", "inputStreamResult not null");
            result.setConnectServerFailedFlag(false);
            BufferedReader in = null;
            FileOutputStream writeStream = null;
            try {
                in = new BufferedReader(new InputStreamReader(inputStreamResult));

                // delete and store current group common contact list in to storage
                boolean deleteok = deleteFile("GroupCommonPhoneBookTemp.xml");
                if (!release)
                    Log.d("OneComm", "deleteok:" + deleteok);

                // Each level of the recursion deletes and reopens the temp file, so MODE_APPEND
                // starts from an empty file. Only the level handling the last page writes, so the
                // file ends up holding MainLine exactly once.
                writeStream = this.openFileOutput("GroupCommonPhoneBookTemp.xml",
                        Context.MODE_APPEND);
                OutputStreamWriter out = new OutputStreamWriter(writeStream);
                String receiveString = null;
                String subLine = null;
                while((receiveString = in.readLine()) != null) {
                    if (receiveString.equals("")) {
                        continue;
                    }
                    if (!release)
                        Log.d("OneComm", "line: " + receiveString);


                    // Only a line containing the total tag is parsed; other non-blank lines are
                    // logged and dropped. The response must therefore carry the total and all its
                    // entries on that one line.
                    if (receiveString.indexOf("totalAvailableRecords") > 0) {

                        if (TotalRecord == null || start == 1) {
                            // Offset 22 is the 21-character tag name plus the closing '>', and the
                            // end index drops the '<' before "/totalAvailableRecords". For example
                            // "<totalAvailableRecords>120</totalAvailableRecords>" yields "120".
                            // This is parsed on the first page of each fetch, so later pages
                            // reuse the count seen there.
                            TotalRecord = receiveString.substring
                                    (receiveString.indexOf("totalAvailableRecords") + 22, receiveString.lastIndexOf("/totalAvailableRecords") - 1);
                            if (!release) {
                                Log.d("OneComm", "DegreeTotalRecord: " + TotalRecord);
                            }
                            IntTotalRecord = Integer.parseInt(TotalRecord);
                        }


                        // Pages are stitched into one XML document in MainLine. The first page
                        // keeps its header and every entry, up to and including the last
                        // "</commonPhoneEntry>" (19 characters), and drops the closing tags unless
                        // it is the only page.
                        if (start == 1 && IntTotalRecord != 0 && results > IntTotalRecord) {
                            // Single page, e.g. a total of 40 with results 50: the whole line,
                            // closing tags included, becomes MainLine, and it is written after the
                            // loop.
                            MainLine = receiveString;
                        } else if (start == 1) {
                            MainLine = receiveString.substring(0,receiveString.lastIndexOf("</commonPhoneEntry>") + 19);
                            if (!release)
                                Log.d("OneComm", "Show first Line: " + MainLine);
                        } else if (IntTotalRecord != 0 && (results > IntTotalRecord)) {
                            //reach last response set
                            subLine = receiveString.substring(receiveString.indexOf("<groupDirectory>") + 16);
                            if (!release)
                                Log.d("OneComm", "subline: " + subLine + "//End of SubLine");
                            // Last of several pages, e.g. a total of 120 on the call with results
                            // 150. Everything after "<groupDirectory>" (16 characters) is
                            // appended, so this page supplies the document's closing tags.
                            // MainLine is written to the temp file right here.
                            MainLine = MainLine + subLine;
                            if (!release)
                                Log.d("OneComm", "MainLine: " + MainLine + "//End of MainLine");
                            //Write MainLine to Temp XML
                            out.append(MainLine);
                            out.append("\r\n");
                        } else {
                            // Middle page, e.g. results 100 for a total of 120: only the entries
                            // between "<groupDirectory>" and the last "</commonPhoneEntry>" are
                            // added, dropping this page's header and closing tags.
                            subLine = receiveString.substring(receiveString.indexOf
                                    ("<groupDirectory>") + 16,receiveString.lastIndexOf("</commonPhoneEntry>") + 19);
                            if (!release)
                                Log.d("OneComm", "subline: " + subLine + "//End of SubLine");
                            MainLine = MainLine + subLine;
                            if (!release)
                                Log.d("OneComm", "MainLine: " + MainLine + "//End of MainLine");
                        }


                    }
                }

                // A total of 0 returns before any write, so the stored XML and the list on screen
                // stay as they were.
                if (IntTotalRecord == 0) {
                    return result;
                }

                // Last page reached. In the single-page case MainLine is still unwritten, hence
                // the append when start is 1. The writers are closed before
                // updateGroupCommonPhoneBookStorage reads the temp file, so the copy sees every
                // buffered character.
                if (IntTotalRecord != 0 && results > IntTotalRecord) {
                    //Temp File Write finish, flush buffered content
                    if (start == 1) {
                        out.append(MainLine);
                        out.append("\r\n");
                    }
                    //update group common contact list if finish callAPI for reach totalAvailableRecords
                    result.setResultCode("0");
                    out.flush();
                    out.close();
                    writeStream.flush();
                    writeStream.close();

                    updateGroupCommonPhoneBookStorage();

                    decodeGroupCommonPhoneBook(null);
                    changeRefreshingStateBarHeight("HIDING", 0);
                } else {
                    //fetch the next set of records
                    callAPIGetGroupCommonBook(start + 50, results + 50);
                }

                // Also reached after a deeper recursive call returns. Only a level that handled
                // the last page has set result code "0"; the others return their result unchanged.
                return result;

            } catch (Exception e) {
                // Any exception here, including a malformed total in parseInt or a missing tag in
                // substring, is logged and hides the bar; the method then returns null.
                e.printStackTrace();
                changeRefreshingStateBarHeight("HIDING", 0);
            } finally {
                // Closing the BufferedReader also closes the wrapped network stream; the else
                // branch covers a failure before the reader was built.
                try {
                    if (in != null) {
                        in.close();
                    } else {
                        inputStreamResult.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (writeStream != null) {
                    try {
                        writeStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            if (!release)
                Log.d("OneComm", "callAPIGetGroupCommonPhonebook inputStream is null");
            changeRefreshingStateBarHeight("HIDING", 0);
        }
        return null;
    }

    /**
     * XML accumulated across the pages of one fetch; it is reassigned on every first page, so a
     * new fetch never appends to an old one.
     */
    private String MainLine = "";
    /**
     * Text of the total taken from the response; it is re-read on every first page and reused by
     * the later pages of that fetch.
     */
    private String TotalRecord = null;
    /**
     * Parsed total. A value of 0 ends the fetch early, and every last-page test compares results
     * against it.
     */
    private int IntTotalRecord = 0;
    /**
     * Filters on each text change. Empty text becomes a null filter, which shows the full list.
     * Before any list is decoded, the stored file is parsed with the filter applied instead.
     */
    private TextWatcher textWatcherSetup() {
        textWatcher =  new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String filterString = mSearchEdit.getText().toString();
                // A switch on a String compares with equals. Only the group common section reacts;
                // typing is ignored in any other section.
                switch (currentDisplayContact) {
                    case GROUPCOMMON:
                        if (filterString.equals("")) {
                            filterString = null;
                        }

                        if (groupCommonPbList == null) {
                            decodeGroupCommonPhoneBook(filterString);
                        } else {
                            updateDisplayGroupCommonContactList(groupCommonPbList, filterString);
                        }
                        break;

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        return textWatcher;
    }

    /**
     * Parses GroupCommonPhoneBookUpdated.xml on a background thread and shows the result filtered
     * by searchStr. If that file does not exist yet, it starts a fetch instead, which decodes
     * again with no filter when it completes.
     */
    private void decodeGroupCommonPhoneBook(final String searchStr) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                    InputStream inputStream;
                try {
                    inputStream = openFileInput("GroupCommonPhoneBookUpdated.xml");

                    final GroupCommonPhoneBookXmlResult groupCommonPhoneBookXmlResult =
                            new GroupCommonPhoneBookXmlResult();
                    GroupCommonPhoneBookXMLContentHandler handler = new
                            GroupCommonPhoneBookXMLContentHandler(
                            groupCommonPhoneBookXmlResult);
                    try {
                        //use the factory to create a parser and parse the response
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser parser = factory.newSAXParser();
                        XMLReader xmlReader = parser.getXMLReader();
                        // External general and parameter entities are disabled, so the parser does
                        // not load outside resources referenced in the stored XML.
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                        xmlReader.setContentHandler(handler);
                        InputSource inputSource = new InputSource(new BufferedReader(
                                new InputStreamReader(inputStream)));

                        // A parse error is only logged; the list below is still published with
                        // whatever the result object holds after the failed parse.
                        xmlReader.parse(inputSource);
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    } finally {
                        if(inputStream != null){
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The list field and the adapter are set on the UI thread, the same thread on
                    // which the text watcher reads groupCommonPbList.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                groupCommonPbList =
                                        groupCommonPhoneBookXmlResult.getGroupCommonPbList();
                                updateDisplayGroupCommonContactList(groupCommonPbList, searchStr);
                        }
                    });
                } catch (FileNotFoundException e) {
                    // A missing file means no completed fetch has been stored yet. The refreshing
                    // bar is shown, the list is cleared, and a fetch thread starts unless
                    // isRefreshing shows one already running.
                    changeRefreshStateBarText("STATE_REFRESHING");
                    changeRefreshingStateBarHeight("REFRESHING", 0);
                    if (!isRefreshing) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isRefreshing = true;
                                if (!release)
                                    Log.d("OneComm", " isRefreshing set true");

                                // Forces the group common section, so
                                // updateDisplayGroupCommonContactList installs the fetched list
                                // when the fetch completes.
                                currentDisplayContact = GROUPCOMMON;
                                runOnUiThread(new Runnable(){

                                    @Override
                                    public void run() {
                                        expandListView.setAdapter((ExpandableListAdapter) null);
                                    }

                                });

                                callAPIGetGroupCommonBook(1, 50);

                                isRefreshing = false;
                                if (!release)
                                    Log.d("OneComm", " isRefreshing set false");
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
     * Rebuilds the group and child lists from scratch and installs a new
     * SimpleExpandableListAdapter. Each entry with a non-null "name" becomes a group. Its children
     * are, in order and only when present, office ("extension"), mobile ("number"), email
     * ("emailAddress") and e-fax ("efaxNumber") rows, each labelled as a prefix string, a space,
     * then the value. Skipping unnamed entries in both modes keeps group and child indices
     * aligned.
     */
    private void updateDisplayGroupCommonContactList(List<Map<String, Object>> groupCommonPbList, String profileNameFilter) {
        String nameKey;
        String empPhoneNumKey;
        String mobilePhoneNumKey;
        String emailKey;
        String faxKey;
        Map<String, String> groupMap;
        // Fresh lists replace the old ones, so the new adapter does not share list objects with
        // adapters built earlier.
        if (groupCommonPbGroupData != null) {
            groupCommonPbGroupData.clear();
            groupCommonPbGroupData = null;
            groupCommonPbGroupData = new ArrayList<Map<String, String>>();
        }

        if (groupCommonPbChildData != null) {
            groupCommonPbChildData.clear();
            groupCommonPbChildData = null;
            groupCommonPbChildData = new ArrayList<List<Map<String, String>>>();
        }

        if (groupCommonPbList != null) {
            if (!release)
                Log.d("OneComm", "groupCommonPbList: " + groupCommonPbList);
            // A null filter shows every named entry; otherwise only entries whose names contain
            // the filter are shown.
            if (profileNameFilter == null) {
                for (int i = 0; i < groupCommonPbList.size(); i++) {
                    groupMap = new HashMap<String, String>();

                    //set group
                    nameKey = (String) groupCommonPbList.get(i).get("name");
                    empPhoneNumKey = (String) groupCommonPbList.get(i).get("extension") ;
                    mobilePhoneNumKey = (String) groupCommonPbList.get(i).get("number");
                    emailKey = (String) groupCommonPbList.get(i).get("emailAddress");
                    faxKey = (String) groupCommonPbList.get(i).get("efaxNumber");

                    if(nameKey != null ) {
                        groupMap.put("userFullName", nameKey);
                        groupCommonPbGroupData.add(groupMap);

                        //start use adding children
                        List<Map<String, String>> children = new ArrayList<Map<String, String>>();

                        if(empPhoneNumKey != null ){
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent"
                                    , getString(R.string.xmlPreTextOfficeNum) + " " + empPhoneNumKey);
                            children.add(curChildMap);
                        }

                        if(mobilePhoneNumKey != null ){
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent"
                                    , getString(R.string.xmlPreTextMobileNum) + " " + mobilePhoneNumKey);
                            children.add(curChildMap);
                        }

                        if(emailKey != null ){
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent"
                                    , getString(R.string.xmlPreTextEmail) + " " + emailKey);
                            children.add(curChildMap);
                        }

                        if(faxKey != null ){
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent"
                                    , getString(R.string.xmlPreTextEfaxNum) + " " + faxKey);
                            children.add(curChildMap);
                        }

                        groupCommonPbChildData.add(children);
                    }
                }
            } else {
                for (int i=0; i<groupCommonPbList.size(); i++) {
                    groupMap = new HashMap<String, String>();

                    nameKey = (String) groupCommonPbList.get(i).get("name");

                    //check does name contain profileNameFilter
                    String patternStr = Pattern.quote(profileNameFilter);
                    // Pattern.quote makes the filter literal, CASE_INSENSITIVE ignores letter
                    // case, and find() accepts a match anywhere in the name. Filter "an" keeps
                    // "Joan Lee" and "Andy" but drops "Bob", and characters such as "." or "("
                    // match only themselves.
                    Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
                    if (nameKey != null && pattern.matcher(nameKey).find()) {
                        groupMap.put("userFullName", nameKey);
                        groupCommonPbGroupData.add(groupMap);

                        //start use adding children
                        List<Map<String, String>> children = new ArrayList<Map<String, String>>();

                        empPhoneNumKey = (String) groupCommonPbList.get(i).get("extension") ;
                        if(empPhoneNumKey != null ){
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent"
                                    , getString(R.string.xmlPreTextOfficeNum) + " " + empPhoneNumKey);
                            children.add(curChildMap);
                        }

                        mobilePhoneNumKey = (String) groupCommonPbList.get(i).get("number");
                        if(mobilePhoneNumKey != null ){
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent"
                                    , getString(R.string.xmlPreTextMobileNum) + " " + mobilePhoneNumKey);
                            children.add(curChildMap);
                        }

                        emailKey = (String) groupCommonPbList.get(i).get("emailAddress");
                        if(emailKey != null ){
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent"
                                    , getString(R.string.xmlPreTextEmail) + " " + emailKey);
                            children.add(curChildMap);
                        }

                        faxKey = (String) groupCommonPbList.get(i).get("efaxNumber");
                        if(faxKey != null ){
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("xmlTagChildContent"
                                    , getString(R.string.xmlPreTextEfaxNum) + " " + faxKey);
                            children.add(curChildMap);
                        }


                        groupCommonPbChildData.add(children);
                    }

                }
            }
        }


        // Group rows bind "userFullName" to parent_label, and child rows bind "xmlTagChildContent"
        // to child_label, the same key the child-click handler reads back.
        groupCommonPbAdapter = new SimpleExpandableListAdapter(this, groupCommonPbGroupData,
                R.layout.idd_contacts_list_parent, new String[] { "userFullName" },
                new int[] { R.id.parent_label }, groupCommonPbChildData,
                R.layout.idd_contacts_list_child, new String[] { "xmlTagChildContent" },
                new int[] { R.id.child_label });

        // The adapter is built on the calling thread, which may be a background one. It is
        // installed on the UI thread, and only while group common is the section on screen.
        if (currentDisplayContact.equals(GROUPCOMMON)) {
            runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    if (!release)
                        Log.d("OneComm", "updateDisplayGroupCommonContactList runOnUiThread setAdapter");
                    expandListView.setAdapter(groupCommonPbAdapter);
                }

            });

        }
    }

    /**
     * Copies the finished temp file into GroupCommonPhoneBookUpdated.xml, the only file
     * decodeGroupCommonPhoneBook reads. The list shown therefore changes only after a fetch has
     * written its full MainLine, and a fetch that stops earlier leaves the previous stored file in
     * place.
     */
    private void updateGroupCommonPhoneBookStorage() {

        InputStream is = null;
        OutputStream wo = null;
        try {
            is = openFileInput("GroupCommonPhoneBookTemp.xml");

            // The old file is deleted first, because MODE_APPEND would otherwise add this copy
            // after its contents.
            boolean deleteok = deleteFile("GroupCommonPhoneBookUpdated.xml");
            if (!release)
                Log.d("OneComm", "deleteok:" + deleteok);
            wo = openFileOutput("GroupCommonPhoneBookUpdated.xml", MODE_APPEND);

            OutputStreamWriter out = new OutputStreamWriter(wo);
            InputStreamReader reader = new InputStreamReader(is);
            // Copies in chunks of up to 1024 characters; only the first read characters of each
            // buffer are used, so a short final chunk carries no leftover data.
            char[] buff = new char[1024];
            int read;
            while((read = reader.read(buff)) != -1) {
                String len = new String(buff,0,read);
                if (!release)
                    Log.d("OneComm", "len: " + len);
                out.append(len);
            }
            out.flush();
            out.close();
            wo.flush();
            wo.close();
            is.close();

        } catch (FileNotFoundException e) {
            // I/O failures are logged, not rethrown, so the caller goes on to decode whatever the
            // target file holds.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread, so the fetch thread can call it too. The actions are the literal
     * strings "HIDING", "PULLING" and "REFRESHING"; any other string changes nothing.
     */
    private void changeRefreshingStateBarHeight(final String currentAction,
                                                final int pullingDiff) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int refreshingBarHeight;
                switch (currentAction) {
                    case "HIDING":
                        refreshingBarHeight = 0;

                        refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, refreshingBarHeight));

                        break;
                    case "PULLING":
                        //the first 150 px of pulling are not shown
                        int inSize = 150;
                        // Worked numbers: a 220 px pull gives a 70 px bar, while a 120 px pull
                        // gives -30, which is clamped to 0.
                        refreshingBarHeight = pullingDiff - inSize;
                        if (refreshingBarHeight > 0) {
                            refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, refreshingBarHeight));
                        } else {
                            refreshingBarHeight = 0;

                            refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, refreshingBarHeight));
                        }

                        break;

                    case "REFRESHING":
                        //take 49 dp for display
                        refreshingBarHeight = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 49,
                                getResources().getDisplayMetrics());

                        // applyDimension converts 49 dp to pixels for the screen density, e.g. 98
                        // px at density 2.0; the int cast drops any fraction.
                        refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, refreshingBarHeight));

                        break;

                    default:
                        break;

                }
            }

        });

    }

    /**
     * Posts to the UI thread like the height method; an unknown state string sets the indicator
     * text to empty.
     */
    private void changeRefreshStateBarText(final String typeOfAction) {
        runOnUiThread(new Runnable(){


            @Override
            public void run() {
                String actionString = "";

                switch (typeOfAction) {
                    case "STATE_PULL_TO_REFRESH":
                        actionString = getString(R.string.companypb_pull_to_refresh);

                        break;

                    case "STATE_RELEASE_TO_REFRESH":
                        actionString = getString(R.string.companypb_release_to_refresh);

                        break;

                    case "STATE_REFRESHING":
                        actionString = getString(R.string.companypb_refreshing);

                        break;

                    default:
                        break;

                }

                refreshIndiText.setText(actionString);

            }

        });

    }


    private static final String STATE_PULL_TO_REFRESH = "STATE_PULL_TO_REFRESH";
    private static final String STATE_RELEASE_TO_REFRESH = "STATE_RELEASE_TO_REFRESH";
    private static final String STATE_REFRESHING = "STATE_REFRESHING";

    private static final String PULLING = "PULLING";
    private static final String HIDING = "HIDING";
    private static final String REFRESHING = "REFRESHING";

    /**
     * The value currentDisplayContact holds while the group common section is shown; it must be a
     * compile-time constant to serve as a switch case label in the text watcher.
     */
    private static final String GROUPCOMMON = "DISPLAY_CONTACT_GROUP_COMMON";

    /**
     * Host part joined with the path built in callAPIGetGroupCommonBook for every page request.
     */
    private static final String XSP_URL_PREFIX = "https://xsp.telco.example";

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds an ACTION_SENDTO intent with a "mailto:" URI, which apps registered for that scheme
     * handle. createChooser asks the user to pick an app each time instead of using a default.
     */
    public void selectSendEmailApp(String email) {
        Uri uri = Uri.parse("mailto:" +email);
        Intent it = new Intent(Intent.ACTION_SENDTO,uri);
        startActivity(Intent.createChooser(it, "Choose Email Client"));
    }

    /**
     * Drops the prefix and adds "+", so prefix "0060" on "00601234" gives "+1234", then asks
     * whether to use that form. Yes goes to the update prompt. No returns the original number for
     * "0060", or moves on to iddPrefixAlertTwo for a configured prefix.
     */
    public void iddPrefixAlertOne (String IddPrefix, String phoneNumber) {
        final String passing2Number = "+" + phoneNumber.substring(IddPrefix.length());
        new AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.idd_prefix_alert_one), passing2Number))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iddPrefixAlertAgree(passing2Number, phoneNumber);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (IddPrefix.equalsIgnoreCase("0060")) {
                            selectedNumberForCall(phoneNumber);
                        } else {
                            iddPrefixAlertTwo(passing2Number, phoneNumber);
                        }
                    }
                })
                .create().show();
    }

    /**
     * Second prompt for a configured prefix: Yes goes to the update prompt, and No goes to the
     * third prompt.
     */
    private void iddPrefixAlertTwo(final String passing2Number, final String phoneNumber) {
        new AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.idd_prefix_alert_two), passing2Number))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iddPrefixAlertAgree(passing2Number, phoneNumber);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iddPrefixAlertThree(passing2Number, phoneNumber);
                    }
                })
                .create().show();
    }

    /**
     * Final prompt of the chain: Yes goes to the update prompt, and No returns the original number
     * unchanged.
     */
    private void iddPrefixAlertThree(final String passing2Number, final String phoneNumber) {
        new AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.idd_prefix_alert_three), passing2Number))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iddPrefixAlertAgree(passing2Number, phoneNumber);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedNumberForCall(phoneNumber);
                    }
                })
                .create().show();
    }

    /**
     * Every Yes in the chain ends here. Yes writes the "+" form into the device contacts and
     * returns it, No returns the original number, and either way selectedNumberForCall ends the
     * activity.
     */
    private void iddPrefixAlertAgree(final String passing2Number, final String phoneNumber) {
        new AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.idd_prefix_alert_agree), passing2Number))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            ArrayList<ContentProviderOperation> updateOperations =
                                    new ArrayList<ContentProviderOperation>();

                            // Updates the NUMBER column of the Data row whose _ID is
                            // select_temp_id; a selection that matches no row changes nothing.
                            updateOperations.add(
                                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                            .withSelection(
                                                    ContactsContract.CommonDataKinds.Phone._ID + "=?",
                                                    new String[]{String.valueOf(select_temp_id)})
                                            .withValue(
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER, passing2Number).build());
                            // The two caught exception types are logged, and the rewritten number
                            // is still returned below.
                            getContentResolver().applyBatch(ContactsContract.AUTHORITY, updateOperations);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                        selectedNumberForCall(passing2Number);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedNumberForCall(phoneNumber);
                    }
                })
                .create().show();
    }

    /**
     * Finishes with RESULT_OK and the number under CONTACT_RESULT_NUMBER. The number is returned
     * as given, since stripSeparators only feeds the log.
     */
    private void selectedNumberForCall(String number) {

        if (!release) Log.d("OneComm", "CONTACTDETAILS: " + getIntent().getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD"));

        // In forwarding mode, the mode extra from the launching intent is copied into the result,
        // so the caller receives back the mode value it sent.
        if (getIntent().hasExtra(
                CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD)) {


            Intent selectCallMgntFixedLineForwardIntent = new Intent();
            selectCallMgntFixedLineForwardIntent
                    .putExtra(CONTACT_DETAILS_RESULT_NUMBER, number);
            selectCallMgntFixedLineForwardIntent.putExtra(
                    CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE,
                    getIntent().getStringExtra(
                            CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));
            if (!release)
                Log.d("OneComm", "CALL_MGNT_FIXED_LINE_FORWARD_Formatted Number:  "
                        + PhoneNumberUtils.stripSeparators(number));
            if (!release)
                Log.d("OneComm","CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE:  "
                     + getIntent().getStringExtra(
                        CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));
            setResult(RESULT_OK, selectCallMgntFixedLineForwardIntent);
            finish();
            return;

        }

        // Default path: the result carries only the number.
        Intent selectNumberIntent = new Intent();
        selectNumberIntent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, number);
        if (!release)
            Log.d("OneComm", "Formatted Number:  " + PhoneNumberUtils.stripSeparators(number));
        setResult(RESULT_OK, selectNumberIntent);
        finish();
    }



}
