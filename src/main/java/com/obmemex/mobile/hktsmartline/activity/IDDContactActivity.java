package com.obmemex.mobile.hktsmartline.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorTreeAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.CompanyPhoneBookXmlResult;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallHistoryUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactCallLogModifier;
import com.obmemex.mobile.hktsmartline.util.HttpBroadworkAnywhere;
import com.obmemex.mobile.hktsmartline.util.HttpSimRingUtil;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import com.obmemex.mobile.hktsmartline.xml.CompanyPhoneBookXMLContentHandler;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Activity that also handles the tab buttons as their click listener; each list change goes
 * through displayClickedSelection so the highlighted tab and currentDisplayContact stay in step.
 */
public class IDDContactActivity extends Activity  implements View.OnClickListener 
{
	/**
	 * Result and dialog codes. The AsyncTasks return them from doInBackground and onPostExecute
	 * passes them to showDialog, so one number serves as both task outcome and dialog id;
	 * onCreateDialog also uses the literal ids 1 to 13 next to these.
	 */
	private final int NO_INTERNET_CONNECTION = 2001;
	private final int CALL_THROUGH_SUCCESS = 2002;
	private final int CALL_THROUGH_FAIL = 2003;
	private final int CALL_THROUGH_NO_SIM = 2004;
	private final int CALL_THROUGH_EMPTY_TARGET = 2005;
	private final int CALL_THROUGH_NATIVE_INCALL = 2006;
	private final int CALL_THROUGH_CALL_BLOCK = 2007;
	private final int CALL_THROUGH_WHITE_LIST_BLOCK = 2008;
	private final int CALL_THROUGH_MOBILE_NOT_SET = 2009;
	private final int CALL_THROUGH_ROAMING_WARNING = 2010;	
	private final int MOBILE_NUMBER_NO_VALID = 2011;
	private final int MOBILE_NUMBER_SET_FAIL = 2012;
	private final int MOBILE_NUMBER_SET_SUCCESS = 2013;	
	private final int NOT_ALLOW_CALL_THRU = 2014;
	private final int NEED_SETUP_NUMBER = 2015;
	private final int CALL_BACK_SUCCESS = 2016;
	private final int CALL_BACK_FAIL = 2017;
	private final int CALL_BACK_NUMBER_INVALID = 2018;
	private final int IDD_MANAGEMENT_GET_FAIL = 2019;
	private final int IDD_MANAGEMENT_EXCEED_LIMIT = 2020;
	private final int IDD_STATUS_CALL_NOT_ALLOW = 2021;	
	private final int CALL_NOT_ALLOW_IDD_PREFIX = 2022;
	/**
	 * Intent extra keys. CONTACT_DETAILS_RESULT_NUMBER carries the chosen number back to the
	 * caller, and the mere presence of the FIXED_LINE_FORWARD extra makes selectedNumberForCall
	 * also echo the FORWARD_MODE extra.
	 */
	public static final String CONTACT_DETAILS_INTENT_LOOKUP_KEY = "CONTACT_LOOKUP_KEY";
	public static final String CONTACT_DETAILS_INTENT_CONTACT_ID = "CONTACT_CONTACT_ID";
	public static final String CONTACT_DETAILS_RESULT_NUMBER 	= "CONTACT_RESULT_NUMBER";
	public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD 	= "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD";
	public static final String CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE 	= "CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE";
	/**
	 * Tokens that tell QueryHandler.onQueryComplete whether a finished query holds contacts
	 * (groups) or one contact's phone rows (children); for child queries the cookie is the group
	 * position.
	 */
	private static final int TOKEN_GROUP = 0;
    private static final int TOKEN_CHILD = 1;
    /**
     * Column 0 of CONTACTS_PROJECTION is Contacts._ID; getChildrenCursor reads it to build each
     * contact's data URI, so that projection must keep _ID first.
     */
    private static final int GROUP_ID_COLUMN_INDEX = 0;
    /**
     * Both are replaced each time a personal or favourite list is rebuilt; the child click handler
     * reads the adapter through mQueryHandler, so the two must be created together.
     */
    private QueryHandler mQueryHandler;
    private CursorTreeAdapter mAdapter;
    
    /**
     * Static, so it survives between instances and can be set by other screens before launch;
     * "contactlist", "favorites" and "FavoritesDetail" select what a child click does. It must be
     * non-null by the time onResume or a click reads it.
     */
    public static String IDDContactMode = null;
    /**
     * Static, so the last tab shown is restored on the next onResume; holds one of
     * DISPLAY_CONTACT_PERSONAL, DISPLAY_CONTACT_COMPANY or DISPLAY_CONTACT_FAVORITE and is checked
     * by the text watcher, touch listener and adapter setters.
     */
    public static String currentDisplayContact = "DISPLAY_CONTACT_COMPANY";	// default display tab
    private TextView displayNameView;
    private TextView orgInfoView;
    private Button goAddrBook;
	private EditText mSearchEdit;
	// The projection to use when querying the Contacts Provider for filter
    //   results.
    private static final String[] CONTACTS_PROJECTION = new String[] {
                Contacts._ID,
                Contacts.DISPLAY_NAME
    };
    
    // Projection for the phone numbers of a contact
    private static final String[] PHONE_NUMBER_PROJECTION = new String[] {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL
    };
    
	// Additional OneComm Call Through Processing
    public static String usingMobileNumber = "";
    /**
     * While false, each onResume that lands on the company list starts changeToBWAnywhere.
     */
    public static boolean isSetupMode = false;
    
    /**
     * One list view shared by all three tabs; only its adapter is swapped when the tab changes.
     */
    private ExpandableListView expandListView = null;

    /**
     * Shared by checkStatusTask and ChangeToBWAnywhereAsyncTask; showProgressDialog reuses a
     * visible one, so overlapping tasks show a single spinner.
     */
    private ProgressDialog mProgressDialog;
    private ProgressDialog mChangeToBWAnywhere;
    
	/**
	 * Spinner for CallThroughAsyncTask and CallBackAsyncTask, kept apart from mProgressDialog so a
	 * call task started from checkStatusTask does not close the status spinner's field.
	 */
	private ProgressDialog mCallBackDialog;

    /**
     * Tab Bar
     */
    private Button textBtnHeaderPersonalPb = null;
    private Button textBtnHeaderCompanyPb = null;
    private Button textBtnHeaderFavorites = null;
    private TextView FavBar = null;
    /**
     * Source of stored account settings read throughout: IDD prefixes, platform, IDD status and
     * plan, private-call flag and stored numbers.
     */
    private DataManipulate dm = null;
    
    /** For Company Phone Book */
    private ExpandableListAdapter companyPbAdapter;
    private String[] groupProjection = new String[] {
	    Contacts._ID,
	    Contacts.DISPLAY_NAME,
	    Contacts.LOOKUP_KEY
    };
    /**
     * Closed in onDestroy under its own lock.
     */
    private Cursor groupCursor = null;
    /**
     * Id of the phone data row last clicked; iddPrefixAlertAgree writes the "+" form of the number
     * into that row.
     */
    private long select_temp_id;
    /**
     * companyPbGroupData and companyPbChildData back companyPbAdapter: entry i of the child list
     * holds the detail lines of group i, so both must grow together.
     */
    private List<Map<String, String>> companyPbGroupData = new ArrayList<Map<String, String>>();
    private List<List<Map<String, String>>> companyPbChildData = new ArrayList<List<Map<String, String>>>();
    /**
     * Parsed company entries from the stored XML; null means the file has not been parsed yet, so
     * the search path parses it first.
     */
    private List<Map<String, Object>> companyPbList = null;
    /**
     * Cached JSON subscriber array, filtered locally on each search keystroke once loaded.
     */
    private JSONArray metaCompanyPbList = null;

	/** Pull to Refresh Related Parameters */
    private int lastTouchDownY = 0;
    /**
     * Raw vertical travel in pixels, from touch down, needed to trigger a company refresh on
     * release; movement past 150 pixels first starts showing the bar.
     */
    private final int pullDownLimit = 300;
    private RelativeLayout refreshIndiLayout = null;
    private TextView refreshIndiText = null;
    private boolean isScrollingToRefresh = false;
    /**
     * Set by the worker thread during a company fetch and read by the touch listener to avoid
     * starting a second fetch.
     */
    private boolean isRefreshing = false;
    private final String STATE_PULL_TO_REFRESH = "STATE_PULL_TO_REFRESH";
    private final String STATE_RELEASE_TO_REFRESH = "STATE_RELEASE_TO_REFRESH";
    private final String STATE_REFRESHING = "STATE_REFRESHING";
    private final String ACTION_PULLING = "PULLING";
    private final String ACTION_HIDING = "HIDING";
    private final String ACTION_REFRESHING = "REFRESHING";
    
    /** Save Number and ID temporary */
    private int numOfPhoneNum = 0;
    /**
     * temp_num and temp_id are parallel lists; the click handlers scan the first numOfPhoneNum
     * entries and, on an exact number match, take the id at the same index as select_temp_id.
     */
    private ArrayList<String> temp_num = new ArrayList<String>();
    private ArrayList<Long> temp_id = new ArrayList<Long>();
    /**
     * Filled in onCreate from the comma-separated prefix setting; the click handlers test each
     * entry with startsWith.
     */
    private ArrayList<String> iddPrefixes = null;
    /**
     * Kept as fields so resetSearchBoxText can remove and re-add the same watcher instance.
     */
    private TextWatcher textWatcher = null;
    private View.OnTouchListener expandListViewOnTouchListener = null;
    private List<Map<String, Object>> msCompanyPbList = null;
    private Map<String, Object> entry = null;
    private final int CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS = 2024;
    private final int MOBILE_NUMBER_NOT_HK_NUM = 2025;
    private final int MOBILE_NUMBER_BLOCKED = 2026;
    private final int MOBILE_NUMBER_GET_FROM_SIMRING_FAIL = 2027;
    private final int DISABLE_SIM_RING_FAIL = 2028;
    private final int SET_BW_ANYWHERE_FAIL = 2029;
    private final int ENABLE_BROADWORKS_ANYWHERE_FAIL = 2030;
    private final int DISABLE_BROADWORKS_ANYWHERE_FAIL = 2031;
    
	/**
	 * Contact id set by fetchContactInformation when a phone number matches exactly, and starred
	 * by selectedFavoriteNumber; it keeps its previous value when nothing matches.
	 */
	public String FavID = null; 
	/**
	 * MainLine collects the directory XML across paged requests until the last page writes it out;
	 * TotalRecord and IntTotalRecord hold the record total parsed from the first page.
	 */
	String MainLine = "";
    String TotalRecord = null;
    int IntTotalRecord = 0;
    public String FGNAME_OUT_OF_TOWN = "3";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idd_contacts_list);
		// Created before the prefix setting is read below, which needs it.
		dm = new DataManipulate(this);
		
        ImageButton textBtnHeaderPersonalPbImage = (ImageButton) findViewById(R.id.contact_list_personal_pb_ibtn);
        ImageButton textBtnHeaderCompanyPbImage = (ImageButton) findViewById(R.id.contact_list_company_pb_ibtn);
        ImageButton textBtnHeaderFavoritesImage = (ImageButton) findViewById(R.id.contact_list_favorites_ibtn);
        
        // The image and text variants of each tab share one handler; onClick lists both ids in the
        // same case.
        textBtnHeaderPersonalPbImage.setOnClickListener(this);
        textBtnHeaderCompanyPbImage.setOnClickListener(this);
        textBtnHeaderFavoritesImage.setOnClickListener(this);
        
        textBtnHeaderPersonalPb = (Button) findViewById(R.id.contact_list_personal_pb_btn);
        textBtnHeaderCompanyPb = (Button) findViewById(R.id.contact_list_company_pb_btn);
        textBtnHeaderFavorites = (Button) findViewById(R.id.contact_list_favorites_btn);
		goAddrBook = (Button) findViewById(R.id.favorite_go_addrbook);
		
		textBtnHeaderPersonalPb.setOnClickListener(this);
		textBtnHeaderCompanyPb.setOnClickListener(this);
		textBtnHeaderFavorites.setOnClickListener(this);
		
		FavBar = (TextView) findViewById(R.id.FavoriteText);
		
		iddPrefixes = new ArrayList<String>();
		// The setting is split on commas, so a value "12,34" gives two prefixes "12" and "34"; a
		// null or empty setting leaves the list empty and only the fixed "0060" check in the click
		// handlers applies.
		String iddPrefixString = dm.getIddPrefix();
		if( iddPrefixString != null && !"".equals(iddPrefixString) )
		{
			if (!Constants.release) Log.d("OneComm","iddPrefixString = " + iddPrefixString);
			Collections.addAll(iddPrefixes, iddPrefixString.split(","));
		}
		
		refreshIndiLayout = (RelativeLayout) findViewById(R.id.idd_contact_refresh_indi_layout);
        refreshIndiText = (TextView) findViewById(R.id.idd_contact_refresh_indi_text);
    
        // Open the address book to pick a favorite
        goAddrBook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
        		IDDContactMode = "FavoritesDetail";
        		Intent intent = new Intent(IDDContactActivity.this, ContactActivity.class);
        		startActivityForResult(intent, 1001);      		
			}
		});       
       
        displayNameView = (TextView) findViewById(R.id.display_name);
        expandListView = (ExpandableListView)findViewById(R.id.idd_contact_expand_list);
        
        // Child clicks read the number from the provider cursor for personal and favourite lists,
        // or parse it out of the detail text for the company list.
        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id)
			{
				if (!Constants.release) Log.d("OneComm", "Child Clicked: " + groupPosition + " " + childPosition + " " + id);
				
	        	if (currentDisplayContact.equals("DISPLAY_CONTACT_PERSONAL") || currentDisplayContact.equals("DISPLAY_CONTACT_FAVORITE"))
	        	{
	        		// The child cursor comes from PHONE_NUMBER_PROJECTION, whose _ID is the phone
	        		// data row id, so select_temp_id names the Data row that iddPrefixAlertAgree
	        		// may later update.
	        		Cursor childCursor = mQueryHandler.mAdapter.getChild(groupPosition, childPosition);
	        		int indexNum = childCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	        		int indexID = childCursor.getColumnIndex(ContactsContract.Contacts._ID);
	        		String selectedNum = childCursor.getString(indexNum);
	        		String selectedID = childCursor.getString(indexID);
	        		select_temp_id = childCursor.getLong(indexID);
	        		boolean iddAlertShown = false;
	        		if (!Constants.release) Log.d("OneComm", "Child Clicked: " + selectedNum);
	        		if (!Constants.release) Log.d("OneComm", "Child Clicked ID: " + selectedID);
	        		
	        		// Find the selected Number & ID
	        		for(int x = 0 ; x < numOfPhoneNum ; x++ )
	    			{	
	        			if (temp_num.get(x).equals(selectedNum))
		    			{
							select_temp_id = temp_id.get(x);		        		
			        		if (!Constants.release) Log.d("OneComm", "User Select ID = " + select_temp_id);
		    				break;
		    			}
	    			}
	        		
	        		// Numbers starting with "001" skip every prefix prompt and go straight to the
	        		// mode checks below.
	        		if (!selectedNum.startsWith("001"))
					{
		        		// Check for IDD Prefix - Special Processing 0060				
						if ( selectedNum.startsWith("0060") )
						{
							if (!Constants.release) Log.d("OneComm","Checked and Found IDD Prefix = 0060");
							iddAlertShown = true;
							iddPrefixAlertOne("0060", selectedNum);					
						}
						else
						{
							for(String tempStr : iddPrefixes)
							{
								if ( selectedNum.startsWith(tempStr) )
								{
									if (!Constants.release) Log.d("OneComm","Checked and Found IDD Prefix = " + tempStr);
									iddAlertShown = true;
									iddPrefixAlertOne(tempStr, selectedNum);
								}
							}
						}
					}
	        			
					// Returns the number at once only when no prompt opened and the mode is a
					// picking mode; when a prompt opened, its buttons call selectedNumberForCall
					// later.
					if(!iddAlertShown && (IDDContactMode.equals("contactlist") || IDDContactMode.equals("favorites")))
					{
	        			selectedNumberForCall(selectedNum);
					}
					// Runs whether or not a prompt was shown: finds the contact that owns this
					// exact number and stars it.
					if(IDDContactMode.equals("FavoritesDetail"))
					{
						fetchContactInformation(selectedNum);		//selectedNum  Phone Number
						selectedFavoriteNumber(FavID, selectedNum);
					}
	        		
	        		return false;
	        	}
	        	else if (currentDisplayContact.equals("DISPLAY_CONTACT_COMPANY"))
	        	{
            		// Each company child entry is one display string such as a label, a space and
            		// a value, built by the two company list updaters; the label prefix decides
            		// whether it is dialled or mailed.
            		String selectedContent = companyPbChildData.get(groupPosition).get(childPosition).get("xmlTagChildContent");
            		if (!Constants.release) Log.d("OneComm", "Select Content: " + selectedContent);
            		
            		if (selectedContent.startsWith(getString(R.string.xmlPreTextMobileNum)) || selectedContent.startsWith(getString(R.string.xmlPreTextOfficeNum)))
            		{
            			// The value is the piece after the first ": "; entries without that
            			// separator are ignored, and efax lines match neither branch so clicking
            			// them does nothing.
            			if (selectedContent.contains(": "))
            			{
            				String targetNumber = selectedContent.split(": ")[1];
            				boolean iddAlertShown = false;
            				if (!Constants.release) Log.d("OneComm", "Child Clicked: " + targetNumber);
            				
        		    		// Find the selected Number & ID
    		    			for(int x = 0 ; x < numOfPhoneNum ; x++ )
    		    			{
    		    				if (temp_num.get(x).equals(targetNumber))
    			    			{
    								select_temp_id = temp_id.get(x);
    				        		if (!Constants.release) Log.d("OneComm", "User Select ID = " + select_temp_id);
    			    				break;
    			    			}
    		    			}
            				
            				// Same prefix handling as the personal branch, except that without a
            				// prompt the number is always returned, whatever IDDContactMode is.
            				if (!targetNumber.startsWith("001"))
        					{
	        					// Check for IDD Prefix - Special Processing 0060				
	        					if ( targetNumber.startsWith("0060") )
	        					{
									if (!Constants.release) Log.d("OneComm","Checked and Found IDD Prefix = 0060");
									iddAlertShown = true;
	        							iddPrefixAlertOne("0060", targetNumber);					
	        					}
	        					else
	        					{
        							for(String tempStr : iddPrefixes)
        							{
        								if ( targetNumber.startsWith(tempStr) ) 
        								{
        									if (!Constants.release) Log.d("OneComm","Checked and Found IDD Prefix = " + tempStr);
        									iddAlertShown = true;
        									iddPrefixAlertOne(tempStr, targetNumber);	
        								}
        							}
	        					}
        					}
            				if (!iddAlertShown) selectedNumberForCall(targetNumber);
            			}
            		}
            		else if (selectedContent.startsWith(getString(R.string.xmlPreTextEmail)))
            		{
            			if (selectedContent.contains(": "))
            			{
            				String targetEmail = selectedContent.split(": ")[1];
            				if (!Constants.release) Log.d("OneComm", "Child Clicked: " + targetEmail);
            				
            				selectSendEmailApp(targetEmail);
            			}
            		}
            		
					return false;
	        	}
				
				return false;
			}
		});
        
        expandListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
        	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Long presses act only in favourites mode, where they offer to unstar a contact.
				if (IDDContactMode.equals("favorites")) {
			        
			        if (!(parent instanceof android.widget.ExpandableListView)) {
			            throw new IllegalStateException(
			                    "This listener can only be used with ExpandableListViews.");
			        }

			        final android.widget.ExpandableListView listView = (android.widget.ExpandableListView) parent;

			        
			        // The id passed to this listener is used as a packed position; its type tells
			        // whether a group row or a child row was pressed.
			        switch (android.widget.ExpandableListView.getPackedPositionType(id)) {
			            case android.widget.ExpandableListView.PACKED_POSITION_TYPE_CHILD:
			            	int childPosition = android.widget.ExpandableListView.getPackedPositionChild(id);
		                    final int groupPosition = android.widget.ExpandableListView.getPackedPositionGroup(id);
		                    return onChildLongClick(listView, view, groupPosition, childPosition, id);
			            case android.widget.ExpandableListView.PACKED_POSITION_TYPE_GROUP:
		                    final int groupPosition2 = android.widget.ExpandableListView.getPackedPositionGroup(id);
		                    return onGroupLongClick(listView, view, groupPosition2, id);
			            default:
			                return false;
			            }
					
				}
				return false;
				
			}
			
			public boolean onChildLongClick(ExpandableListView listView, View view, final int groupPosition,
	                int childPosition, long id) {
				if (!Constants.release) Log.d("OneComm", "Checked" + groupPosition + " " + childPosition);
				
				// Both a child row and its group unstar the same contact, because
				// delFavoriteNumber is given only the group position.
				AlertDialog.Builder alert_delFavorite = new AlertDialog.Builder(IDDContactActivity.this);
				alert_delFavorite.setMessage(R.string.favorite_delete_prompt);
				alert_delFavorite.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{

								delFavoriteNumber(groupPosition);
							}
						});
				alert_delFavorite.setNegativeButton(R.string.common_no, null);
				alert_delFavorite.create().show();
				
	            return false;
			}
			
	        public boolean onGroupLongClick(ExpandableListView listView, View view, final int groupPosition, long id) {
				if (!Constants.release) Log.d("OneComm", "Checked" + groupPosition);
				
				AlertDialog.Builder alert_delFavorite = new AlertDialog.Builder(IDDContactActivity.this);
				alert_delFavorite.setMessage(R.string.favorite_delete_prompt);
				alert_delFavorite.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{

								delFavoriteNumber(groupPosition);
							}
						});
				alert_delFavorite.setNegativeButton(R.string.common_no, null);
				alert_delFavorite.create().show();

	            return false;
	        }

		});
        
        // Keeps one group open at a time: expanding a group collapses every other group, then
        // scrolls the opened group to the top.
        expandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(final int groupPosition) {
				if (currentDisplayContact.equals("DISPLAY_CONTACT_COMPANY")) {
					// The group count comes from whichever adapter the current tab uses,
					// companyPbAdapter or mAdapter.
					int groupCount = companyPbAdapter.getGroupCount();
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
				
				// Posted so the scroll runs after the collapse and expand have changed the layout;
				// smooth scrolling needs API 11, older devices jump.
				expandListView.post(new Runnable() {
				    @SuppressLint("NewApi")
					public void run() {
				    	if (Build.VERSION.SDK_INT >= 11)
				    		expandListView.smoothScrollToPositionFromTop(groupPosition, 0);
				    	else
				    		expandListView.setSelectionFromTop(groupPosition, 0);
				    }
				});
			}
		});

		expandListView.setOnTouchListener(expandListViewOnTouchListenerSetup());

		mSearchEdit = (EditText) findViewById(R.id.SearchEdit);
		// The text is cleared before the watcher is attached, so this first change does not start
		// a list reload.
		mSearchEdit.setText("");
        mSearchEdit.addTextChangedListener(textWatcherSetup());
	}
    
    
    /**
     * Upon finish, release the group cursor and the adapter
     */
    @Override
    protected void onDestroy()
    {
    	// Closes the cursor only if it is still open, holding its lock so another user of the same
    	// cursor does not see it half closed.
    	super.onDestroy();
    	if (groupCursor != null)
        {
    		synchronized (groupCursor)
			{
	            if(!groupCursor.isClosed()) 
	            {
	                    groupCursor.close();
	            }
			}
        }
        groupCursor = null;
        if (mAdapter != null) 
        {
        	// changeCursor(null) makes the adapter close its current group cursor.
        	mAdapter.changeCursor(null); 
        	mAdapter = null;
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if (!Constants.release) Log.d("OneComm", "IDDContactActivity onResume");
    	
		// The search box is cleared without firing the watcher, and the saved tab is highlighted
		// again, before any list is reloaded.
		resetSearchBoxText();
		displayClickedSelection(currentDisplayContact);
		
		// Every resume on the company tab refreshes the directory from the server; the XML path
		// runs on its own thread because it does network and file work and posts its UI changes
		// back.
		if (currentDisplayContact.equals("DISPLAY_CONTACT_COMPANY")) {
			if ("metaswitch".equals(dm.getPlatform())) {
				callApiMsCorporatePhonebook(true);
			} else {
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Requests records 1 to 50; callAPIGetNewCompanyBook recurses in steps of
						// 50 until it reaches the total.
						callAPIGetNewCompanyBook(1, 50);    // First 50
					}
				});
				thread.start();
			}
			
			if (!Constants.release) Log.d("OneComm","isSetupMode:" + isSetupMode);
	    	// Both mode blocks below are inside the company branch, so they apply only when the
	    	// company list was current at resume.
	    	if (!isSetupMode) {
	    		changeToBWAnywhere();
	    	}
		
			// Favourites mode hides all tabs and shows the address-book button; performClick runs
			// onClick, which switches to the favourite list.
			if (IDDContactMode.equals("favorites")) {
				if (!Constants.release) Log.d("OneComm","favoritesView ");
				textBtnHeaderCompanyPb.setVisibility(View.GONE);
				textBtnHeaderPersonalPb.setVisibility(View.GONE);
				textBtnHeaderFavorites.setVisibility(View.GONE);
				goAddrBook.setVisibility(View.VISIBLE);
				FavBar.setVisibility(View.VISIBLE);
				textBtnHeaderFavorites.performClick();
				textBtnHeaderFavorites.setPressed(true);
				textBtnHeaderFavorites.invalidate();
				
				// Releases the pressed look 800 ms later, after the simulated click has been
				// drawn.
				textBtnHeaderFavorites.postDelayed(new Runnable() {
					public void run() {
						textBtnHeaderFavorites.setPressed(false);
						textBtnHeaderFavorites.invalidate();
					}
				}, 800);
				
				if (!currentDisplayContact.equals("DISPLAY_CONTACT_FAVORITE")) {
					displayClickedSelection("DISPLAY_CONTACT_FAVORITE");
		       		updateDisplayPersonalFavoriteList(null);
					resetSearchBoxText();
				}
			}
			
			// Picking from the company list: only the company tab stays visible.
			if (IDDContactMode.equals("contactlist")) {
				if (!Constants.release) Log.d("OneComm","Contactlist ");
				
				textBtnHeaderCompanyPb.setVisibility(View.VISIBLE);
				textBtnHeaderPersonalPb.setVisibility(View.GONE);
				textBtnHeaderFavorites.setVisibility(View.GONE);
				goAddrBook.setVisibility(View.GONE);
				FavBar.setVisibility(View.GONE);
				
				textBtnHeaderCompanyPb.performClick();
				textBtnHeaderCompanyPb.setPressed(true);
				textBtnHeaderCompanyPb.invalidate();
				
				if (!currentDisplayContact.equals("DISPLAY_CONTACT_COMPANY")) {
		       		displayClickedSelection("DISPLAY_CONTACT_COMPANY");
		       		updateDisplayCompanyContactList(companyPbList, null);
					resetSearchBoxText();
				}
			}
		}
    }
	
	/**
	 * Posts to the UI thread so worker threads may call it; a value other than the three states
	 * sets an empty text.
	 */
	private void changeRefreshStateBarText(final String typeOfAction) {
		runOnUiThread(new Runnable() {
			public void run() { 
				String stateBarText = "";
				
				if (typeOfAction.equals("STATE_PULL_TO_REFRESH")) {
					stateBarText = getString(R.string.companypb_pull_to_refresh);
				} else if (typeOfAction.equals("STATE_RELEASE_TO_REFRESH")) {
					stateBarText = getString(R.string.companypb_release_to_refresh);
				} else if (typeOfAction.equals("STATE_REFRESHING")) {
					stateBarText = getString(R.string.companypb_refreshing);
				}
				refreshIndiText.setText(stateBarText);
			}
		});
	}
	
	/**
	 * Bar height follows the pull: for ACTION_PULLING the height is the drag distance minus 150,
	 * so a 250 px drag gives a 100 px bar and any drag of 150 px or less gives 0.
	 */
	private void changeRefreshingStateBarHeight(final String currentAction, final int pullingDiff) {
		runOnUiThread(new Runnable() {
			public void run() { 
				if (currentAction.equals(ACTION_HIDING)) {
					refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
				} else if (currentAction.equals(ACTION_PULLING)) {
					int height = pullingDiff - 150;
					
					if (height > 0) {
						refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height));
					} else {
						refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 0));
					}
				} else if (currentAction.equals(ACTION_REFRESHING)) {
					// While refreshing, the bar is a fixed 49 dp converted to pixels, for example
					// 98 px at a density of 2.0.
					int convertedPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, getResources().getDisplayMetrics());
					
					refreshIndiLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, convertedPx));
				}
			}
		});
	}
	
	/**
	 * Expand ListView on Touch Listener setup
	 */
	private View.OnTouchListener expandListViewOnTouchListenerSetup() {
		// Pull-to-refresh for the company list. Any touch first hides the keyboard; pulling is
		// handled only on the company tab and when the first row is at the top of the list.
		expandListViewOnTouchListener = new View.OnTouchListener() {
			@RequiresApi(api = 19)
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard(IDDContactActivity.this);

				if (!currentDisplayContact.equals("DISPLAY_CONTACT_COMPANY"))
					return false;

				if (expandListView.getFirstVisiblePosition() > 0)
					return false;

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						// Raw screen Y is used so the distance is not affected by the list
						// scrolling under the finger.
						lastTouchDownY = (int) event.getRawY();
						isScrollingToRefresh = false;
						break;
	
					case MotionEvent.ACTION_UP :
						// On release, a pull of at least 300 px starts a refresh, for example down
						// at 400 and up at 750 gives 350; a shorter pull hides the bar unless a
						// refresh is already running.
						int diff2 = ((int) event.getRawY() - lastTouchDownY);
	
						if (diff2 >= pullDownLimit) {
							changeRefreshStateBarText(STATE_REFRESHING);
							changeRefreshingStateBarHeight(ACTION_REFRESHING, diff2);
	
							// isRefreshing prevents a second fetch while one is running; the
							// worker sets it at the start and clears it when the fetch returns.
							if (!isRefreshing) {
	
								Thread thread = new Thread(new Runnable() {
									public void run() {
										isRefreshing = true;
	
										if (!Constants.release) Log.d("OneComm", " isRefreshing set true");
										
										if ("metaswitch".equals(dm.getPlatform())) {
											callApiMsCorporatePhonebook(true);
										} else {
											callAPIGetNewCompanyBook(1, 50);  // First 50
										}
										
										isRefreshing = false;
	
										if (!Constants.release) Log.d("OneComm", " isRefreshing set false");
									}
								});
								thread.start();
	
							}
						} else if (diff2 < pullDownLimit) {
							if (!Constants.release) Log.d("OneComm", " isRefreshing? " + isRefreshing);
	
							if (isRefreshing) {
								changeRefreshStateBarText(STATE_REFRESHING);
								changeRefreshingStateBarHeight(ACTION_REFRESHING, diff2);
							} else {
								changeRefreshStateBarText(STATE_PULL_TO_REFRESH);
								changeRefreshingStateBarHeight(ACTION_HIDING, diff2);
							}
						}
	
						isScrollingToRefresh = false;
						break;
					case MotionEvent.ACTION_MOVE :
						// While moving, nothing happens during a refresh. Past 150 px the gesture
						// counts as a pull, and from then on this listener returns true so the
						// list itself does not scroll.
						int diff = ((int) event.getRawY() - lastTouchDownY);
	
						if (isRefreshing) {
							return false;
						}
	
						if (diff > 150) {
							isScrollingToRefresh = true;
						}
	
						// Below 300 px the bar shows the pull text, at 300 px or more the release
						// text; for example a 200 px drag shows the pull text with a 50 px bar.
						if (diff < pullDownLimit) {
							if (isScrollingToRefresh) {
								changeRefreshStateBarText(STATE_PULL_TO_REFRESH);
								changeRefreshingStateBarHeight(ACTION_PULLING, diff);
	
								return true;
							}
						} else {
							if (isScrollingToRefresh) {
								changeRefreshStateBarText(STATE_RELEASE_TO_REFRESH);
								changeRefreshingStateBarHeight(ACTION_PULLING, diff);
	
								return true;
							}
						}
						break;
				}
				return false;
			}
		};
	
		return expandListViewOnTouchListener;
	}

	/**
	 * TextWatcher Setup (setup for search function)
	 */
	private TextWatcher textWatcherSetup() {
		// Only onTextChanged acts. It reads the whole box on each keystroke and rebuilds the list
		// of the current tab with that word, or unfiltered when the box is empty.
		textWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Do not write anything here
				// all code run on the text changed
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do not write anything here
				// all code run on the text changed
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String filterWord = mSearchEdit.getText().toString();
				
				switch (currentDisplayContact) {
					case "DISPLAY_CONTACT_PERSONAL" :
						if (filterWord != null && !filterWord.equals("")) {
							updateDisplayPersonalContactList(filterWord);
						} else {
							updateDisplayPersonalContactList(null);
						}
						break;
					case "DISPLAY_CONTACT_COMPANY" :
						// On the JSON platform the cached array is filtered locally; if nothing is
						// cached yet a fetch starts, and its result is shown unfiltered.
						if ("metaswitch".equals(dm.getPlatform())) {
							if (filterWord != null && !filterWord.equals("")) {
								if (metaCompanyPbList == null) {
									callApiMsCorporatePhonebook(true);
								} else {
									updateMsDisplayCompanyContactList(metaCompanyPbList, filterWord);
								}
							} else {
								if (metaCompanyPbList == null) {
									callApiMsCorporatePhonebook(true);
								} else {
									updateMsDisplayCompanyContactList(metaCompanyPbList, null);
								}
							}
						} else {
							// On the XML path a null companyPbList means the stored file has not
							// been parsed yet, so it is parsed on a worker thread and then
							// filtered.
							if (filterWord != null && !filterWord.equals("")) {
								if (companyPbList == null) {
									decodeCompanyPhoneBook(filterWord);
								} else {
									updateDisplayCompanyContactList(companyPbList, filterWord);
								}
							} else {
								if (companyPbList == null) {
									decodeCompanyPhoneBook(null);
								} else {
									updateDisplayCompanyContactList(companyPbList, null);
								}
							}
						}
						break;
					case "DISPLAY_CONTACT_FAVORITE" :
						if (filterWord != null && !filterWord.equals("")) {
							updateDisplayPersonalFavoriteList(filterWord);
						} else {
							updateDisplayPersonalFavoriteList(null);
						}
						break;
				}
			}
		};
		
		return textWatcher;
	}
	
	/**
	 * Reset the search box text
	 */
	private void resetSearchBoxText() {
		// Removing the watcher around setText keeps a tab switch from triggering a second reload;
		// the same watcher instance is added back.
		mSearchEdit.removeTextChangedListener(textWatcher);
		mSearchEdit.setText("");
        mSearchEdit.addTextChangedListener(textWatcher);
	}
    
    /**
     * Scans every contact and queries its phone rows and emails, two queries per contact, on the
     * calling thread. FavID becomes the id of the last contact whose number equals FavPhoneNum
     * exactly, so a differently formatted copy of the same number does not match.
     */
    public void fetchContactInformation(String FavPhoneNum ) {
		  ContentResolver cr = getContentResolver();
		  Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		  while (cur.moveToNext()) {
			   String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
			   String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			   Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
	
			   while (pCur.moveToNext()) {
				   String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				   System.out.println("id=" + id + " name=" + name + " phoneNumber=" + phoneNo);
				   if( FavPhoneNum.equals(phoneNo) )
				   {
					   FavID = id;
				   } 
			   }
			   pCur.close();
			  
			   Cursor eCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, null, null);
			   while (eCur.moveToNext()) {
				   String emid = eCur.getString(eCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				   System.out.println("id=" + id + " name=" + name + " email=" + emid);
			   }
			 eCur.close();
		  }
		  cur.close();
	}
    
	/**
     * To search update personal contact list
     */
	private void updateDisplayPersonalContactList(String filterWord) {
        // Builds a cursor-less adapter, attaches it, then starts the group query; QueryHandler
        // supplies the cursor when the query completes, and each contact's numbers load only when
        // its group expands.
        mAdapter = new MyExpandableListAdapter(
                this,
                R.layout.idd_contacts_list_parent,
                R.layout.idd_contacts_list_child,
                new String[] { ContactsContract.Contacts.DISPLAY_NAME },
                new int[] { R.id.parent_label },
                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                new int[] { R.id.child_label });

        expandListView.setAdapter(mAdapter);
        // Prepare the AsyncQueryHandler
        mQueryHandler = new QueryHandler(this, mAdapter);
        
        // Only contacts with at least one number are listed, sorted by lower-cased name. A search
        // word is passed as a selection argument inside "%...%", so quotes in it are harmless,
        // while % and _ in it act as wildcards.
        if (filterWord == null)		// Default display
        	mQueryHandler.startQuery(TOKEN_GROUP, null, Contacts.CONTENT_URI, CONTACTS_PROJECTION, Contacts.HAS_PHONE_NUMBER+"=1", null, "lower("+Contacts.DISPLAY_NAME+")");
        else						// For search purpose
        	mQueryHandler.startQuery(TOKEN_GROUP, null, Contacts.CONTENT_URI, CONTACTS_PROJECTION, Contacts.DISPLAY_NAME + " LIKE ? AND " + Contacts.HAS_PHONE_NUMBER + " = 1", new String[]{"%" + filterWord + "%"}, "lower("+Contacts.DISPLAY_NAME+")");
	}
	
	/**
	 * Same as the personal list with STARRED=1 added to both the default and the search query.
	 */
	private void updateDisplayPersonalFavoriteList(String filterWord) {
        mAdapter = new MyExpandableListAdapter(
                this,
                R.layout.idd_contacts_list_parent,
                R.layout.idd_contacts_list_child,
                new String[] { ContactsContract.Contacts.DISPLAY_NAME },
                new int[] { R.id.parent_label },
                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                new int[] { R.id.child_label });
        
        expandListView.setAdapter(mAdapter);
        // Prepare the AsyncQueryHandler
        mQueryHandler = new QueryHandler(this, mAdapter);
        
        if (filterWord == null)		// Default display
        	mQueryHandler.startQuery(TOKEN_GROUP, null, Contacts.CONTENT_URI, CONTACTS_PROJECTION, Contacts.HAS_PHONE_NUMBER+"=1 AND "+Contacts.STARRED+"=1", null, "lower("+Contacts.DISPLAY_NAME+")");
        else						// For search purpose
        	mQueryHandler.startQuery(TOKEN_GROUP, null, Contacts.CONTENT_URI, CONTACTS_PROJECTION, Contacts.DISPLAY_NAME + " LIKE ? AND " + Contacts.HAS_PHONE_NUMBER + "=1 AND "+Contacts.STARRED+"=1", new String[]{"%" + filterWord + "%"}, "lower("+Contacts.DISPLAY_NAME+")");
	}
	
	public void selectSendEmailApp(String address) {
		// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		Uri data = Uri.parse("mailto:" + address); 
		emailIntent.setData(data);
		Intent openInChooser = Intent.createChooser(emailIntent, "Choose Email Client");
		startActivity(openInChooser);
	}

    
    private void showProgressDialog()
    {
    	// A new dialog is shown only when none is visible, so a second caller does not stack
    	// another spinner on top.
    	if (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing()))
		{
    		mProgressDialog = ProgressDialog.show(IDDContactActivity.this, null, "Loading...");
		}
    }
    
    private void dismissProgressDialog()
    {
    	// The field is cleared on dismiss, so the next show creates a fresh dialog.
    	if (mProgressDialog != null && mProgressDialog.isShowing())
    	{
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	}
    }
    
    /**
     * Make Direct Native Call (Mobile Only Mode)
     */
    public void makeDirectNativeCall(String formatted_targetNumber)
    {    
    	// Check target number with blocking number
    	if( CallNumberProcess.isCallNumberBlocked(formatted_targetNumber, this) == true )
    	{
			if (!Constants.release) Log.d("OneComm", "Native Call - target number with Blocking number");
    		showDialog(CALL_THROUGH_CALL_BLOCK);
    		return;
    	}
    	
    	// Check if there is a native incall
    	if( NetWorkCheckingService.isNativeIncall == true )
    	{
			if (!Constants.release) Log.d("OneComm", "Native Call - Native call in Offhook");
    		showDialog(CALL_THROUGH_NATIVE_INCALL);
    		return;
    	}
    	
    	// Check the Phone Sim State for Native Call (Simcard - Airtime)
		if ( ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimState() != TelephonyManager.SIM_STATE_READY )
		{				
			showDialog(CALL_THROUGH_NO_SIM);
			return;
		}
    	    	
		// White List Checking for Mobile
		String mappedNumber = null;
		String callNumber2 = null;
		boolean rtnIddPrefixFound = false;
			
		mappedNumber = CallNumberProcess.callNumberMapping(formatted_targetNumber);
		if (!Constants.release) Log.d("OneComm", "Native Call - White List Target: " + mappedNumber);
			
		// Removes the international prefix before the whitelist test: "0060" drops the first four
		// characters, otherwise the prefix length reported by targetFoundIddPrefix; for example
		// "0060" followed by "1234" leaves "1234".
		if ( mappedNumber.startsWith("0060") )
		{
			rtnIddPrefixFound = true;
			callNumber2 = mappedNumber.substring(4);
		}
		else
		{
			String RtnIddPrefix = CallNumberProcess.targetFoundIddPrefix(mappedNumber, this);
			
			if( RtnIddPrefix != null )
			{
				rtnIddPrefixFound = true;
				callNumber2 = mappedNumber.substring(RtnIddPrefix.length());
			}
		}
		if (!Constants.release) Log.d("OneComm", "Native Call - White List without iddprefix: " + callNumber2);
			
		// Check White List
		if( Constants.useWhiteList == true && rtnIddPrefixFound == true )
		{
			boolean isCountryCodeInside = CallNumberProcess.isWithinWhitelist(callNumber2, this);
							
			if( isCountryCodeInside == false )
			{
				if (!Constants.release) Log.d("OneComm", "Native Call - Blocked due to White List");
					
				showDialog(CALL_THROUGH_WHITE_LIST_BLOCK);
				return;
			}
		}
		
		// Check for IDD Prefix Check
		if ( rtnIddPrefixFound == true )
		{
			if( !CallNumberProcess.isIDDPrefixAbleToMakeCall(mappedNumber) )
			{
				showDialog(CALL_NOT_ALLOW_IDD_PREFIX);
				return;
			}
			
			// IDD status strings map to dialog ids 9 to 12; the comparison ignores case.
			String tmp_iddStatus = dm.getIddStatus();
			
			if( tmp_iddStatus.equalsIgnoreCase("tidd") )
			{
				if (!Constants.release) Log.d("OneComm", "Native Call - Call Blocked due to iddStatus: " + tmp_iddStatus);
				showDialog(9);
				return;
			}
			else if( tmp_iddStatus.equalsIgnoreCase("suspend-tidd"  ))
			{
				if (!Constants.release) Log.d("OneComm", "Native Call - Call Blocked due to iddStatus: " + tmp_iddStatus);
				showDialog(10);
				return;					
			}
			else if( tmp_iddStatus.equalsIgnoreCase("inactive-tidd"  ))
			{
				if (!Constants.release) Log.d("OneComm", "Native Call - Call Blocked due to iddStatus: " + tmp_iddStatus);
				showDialog(11);
				return;
			}
			else if( tmp_iddStatus.equalsIgnoreCase("inactive"  ))
			{
				if (!Constants.release) Log.d("OneComm", "Native Call - Call Blocked due to iddStatus: " + tmp_iddStatus);
				showDialog(12);
				return;
			}
			
			String tmp_iddCallBackPlan = dm.getIddCallBackPlan();
			
			// The plan must parse as an integer, otherwise NumberFormatException is thrown here; a
			// plan of 3 or less blocks international calls on this path.
			if ( Integer.parseInt(tmp_iddCallBackPlan) <= 3 || tmp_iddStatus.equalsIgnoreCase("tidd") || tmp_iddStatus.equalsIgnoreCase("suspend") )
			{
				showDialog(IDD_STATUS_CALL_NOT_ALLOW);
				return;
			}
		}
		
    	String callNumber = null;
    	String privateCall = dm.getPrivateCall();
    	String SendNumber=null;
    	
    	// With private calling on, "133" is put before the mapped number, and that prefixed number
    	// is what is dialled and stored below.
    	if( privateCall.equals("YES"))
    	{    		
			if (!Constants.release) Log.d("OneComm", "Native Call - Current target is - "+mappedNumber);
    		SendNumber="133"+mappedNumber;
    	}
    	else
    	{
    		SendNumber=mappedNumber;
    	}
    	
		if (!Constants.release) Log.d("OneComm", "Native Call - Final Calling Number is "+SendNumber);
    	callNumber = "tel:"+SendNumber;
		
		// ACTION_CALL dials at once, with no confirmation screen.
		Intent callNumberIntent = new Intent(Intent.ACTION_CALL);
		callNumberIntent.setData(Uri.parse(callNumber));
		startActivity( callNumberIntent );
		
		// Save the Main Line Number to Session
		dm.setLastOutgoingNumber(SendNumber);
		
		// Save the Last Outgoing Number for assigning contact icon in the call log Accurately
		dm.setLastOutgoingCallBySL(SendNumber, SendNumber);
    }
    
    /**
     * Show Call Back Process Dialog
     */
    private void showCallBackDialog()
	{
		// Same single-instance rule as showProgressDialog, with the processing message.
		if (mCallBackDialog == null || (mCallBackDialog != null && !mCallBackDialog.isShowing()))
		{
			mCallBackDialog = ProgressDialog.show(IDDContactActivity.this, null, getString(R.string.common_processing_msg));
		}
	}

    /**
     * Dismiss Call Back Process Dialog
     */
	private void dismissCallBackDialog()
	{
		if (mCallBackDialog != null && mCallBackDialog.isShowing())
		{
			mCallBackDialog.dismiss();
			mCallBackDialog = null;
		}
	}

	/**
     * Make Call Through Native Call (Mobile Only Mode)
     * @param   targetNumber               Original Target for Contact Smart Line
     * @param   imrn                       Call Through Number
     */
	public void makeCallThruNativeCall( String targetNumber, String imrn )
	{
		// Check if contact exists or not to determine whether add contact or not
		// If not, add TargetNumber and IMRN as a contact to prepare to get the contact and ID when checking call log
		if ( DialPadActivity.isEmergencyNumber(targetNumber) == null)
		{
			ContactCallLogModifier addContact = new ContactCallLogModifier (this, imrn);
			if ( addContact.setContactForSmartLine() != true )
			{
				if (!Constants.release) Log.d("OneComm", "addContact Fail");
			}
		}
		
		String callNumber = "tel:"+imrn;
		
		Intent callNumberIntent = new Intent(Intent.ACTION_CALL);
		callNumberIntent.setData(Uri.parse(callNumber));
		startActivity( callNumberIntent );
		
		// Save the Last Outgoing Number for assigning contact icon in the call log Accurately
		dm.setLastOutgoingCallBySL(targetNumber, imrn);
	}
	
    /**
     * Shows the success notice and dismisses it after 3000 ms from a Timer; cancel then ends the
     * timer thread after its single run.
     */
    private void showCallbackSuccessMessage(  )
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.callback_success_message);
        builder.setCancelable(true);
        final AlertDialog dlg = builder.create();
        dlg.show();
        final Timer dialogTimer = new Timer();
        dialogTimer.schedule(new TimerTask() {
        	public void run()
        	{
        		if(dlg != null && dlg.isShowing()) {
        			dlg.dismiss();
        		}
        		dialogTimer.cancel(); //terminates timer thread
        	}
		}, 3000);
	}    
    
    /**
     * Managed dialogs: the framework calls this once per id and reuses the dialog on later
     * showDialog calls. An id without a case here yields null.
     */
    @Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case 1:	// account suspended
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.account_suspended)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
						.create();
				break;
			
			case 2:	// terms of service
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.account_tos)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
						.create();
				break;

			case 3:	// account terminated
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.account_terminated)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Authentication failures (ids 3, 6 and 7) clear the stored login
								// through AppUtil, then open LoginActivity and close this screen.
								AppUtil.AccountAuthenIncorrectLogout(IDDContactActivity.this, dm, "AUTH_FAIL_PASSWORD");
								forceLogOut();
							}
						})
						.create();					
				break;
			
			case 5:	// unknown problem
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.account_unknown_problem)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
						.create();
				break;
				
			case 6:	// device pin authentication failed
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.account_auth_fail_dpin)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								AppUtil.AccountAuthenIncorrectLogout(IDDContactActivity.this,dm, "AUTH_FAIL_DEVICE_PIN");	  									
								forceLogOut();
								
							}
						})
						.create();
				break;

			case 7:	// password authentication failed
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.account_auth_fail_pwd)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								AppUtil.AccountAuthenIncorrectLogout(IDDContactActivity.this,dm,"AUTH_FAIL_PASSWORD");
								forceLogOut();									
							}
						})
						.create();
				break;
				
			case 9:	// idd status tidd
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.account_iddstatus_tidd)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
						.create();
				break;
				
			case 10:	// idd status suspend-tidd
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.account_iddstatus_suspend_tidd)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
						.create();
				break;
				
			case 11:	// idd status inactive-tidd
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.account_iddstatus_inactive_tidd)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
						.create();
				break;
			case 12:	// idd status inactive
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.account_iddstatus_inactive)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
						.create();
				
				break;
		    	
		 	case NOT_ALLOW_CALL_THRU:
		    	dialog = new AlertDialog.Builder(this) 
		    	.setMessage(R.string.keypad_call_thru_enter_mobile_not_allow)
		    	.setCancelable(false)
		    	.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface di, int i) 
					{
						 
					}
				})
		    	.create();
		    	break;		    									
		    	
		 	// This activity must be hosted inside a TabActivity, since OK casts getParent() and
		 	// switches to the "more" tab after flagging SetupActivity.
		 	case NEED_SETUP_NUMBER:
		    	dialog = new AlertDialog.Builder(this) 
		    	.setMessage(R.string.setup_warning)
		    	.setCancelable(false)
		    	.setPositiveButton(R.string.common_go, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						SetupActivity.needSwitchToSetup = true;
						((TabActivity) getParent()).getTabHost().setCurrentTabByTag("more");
					}
				})
		    	.create();
		    	break;
		    	
		  	// Id 13 comes back from the account status check and from the call tasks.
		  	case 13:	// no connection
		    	dialog = new AlertDialog.Builder(this) 
		    	.setMessage(R.string.keypad_call_thru_no_connection)
		    	.setCancelable(false)
		    	.setPositiveButton(R.string.common_ok, null)
		    	.create();
		    	break;
		    	
		  	case CALL_THROUGH_FAIL:
		    	dialog = new AlertDialog.Builder(this) 
		    	.setMessage(R.string.keypad_call_thru_fail)
		    	.setCancelable(false)
		    	.setPositiveButton(R.string.common_ok, null)
		    	.create();
		    	break;		    	
		    	
		  	case CALL_THROUGH_NO_SIM:
		    	dialog = new AlertDialog.Builder(this) 
		    	.setMessage(R.string.keypad_call_thru_no_sim)
		    	.setPositiveButton(R.string.common_ok, null)
		    	.create();
		    	break;		    	
		    	
		  	case CALL_THROUGH_NATIVE_INCALL:
		    	dialog = new AlertDialog.Builder(this) 
		    	.setMessage(R.string.keypad_call_thru_native_incall)
		    	.setPositiveButton(R.string.common_ok, null)
		    	.create();
		    	break;			    	
		    	
		  	case CALL_THROUGH_CALL_BLOCK:
		    	dialog = new AlertDialog.Builder(this) 
		    	.setMessage(R.string.keypad_call_blocking_message)
		    	.setPositiveButton(R.string.common_ok, null)
		    	.create();
		    	break;			    	
		    	
		  	case CALL_THROUGH_WHITE_LIST_BLOCK:
		    	dialog = new AlertDialog.Builder(this) 
		    	.setMessage(R.string.idd_prefix_blocking_countrycode_message)
		    	.setPositiveButton(R.string.common_ok, null)
		    	.create();
		    	break;			    	
		    	
		  	case CALL_BACK_NUMBER_INVALID:
		    	dialog = new AlertDialog.Builder(this) 
		    	.setMessage(R.string.keypad_call_back_number_invalid)
		    	.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface di, int i) 
					{
						 
					}
				})
		    	.create();
		    	break;			    	
		    	
		  	case IDD_MANAGEMENT_GET_FAIL:
		    	dialog = new AlertDialog.Builder(this) 
		    	.setMessage(R.string.idd_mgnt_unknown_limit)
		    	.setCancelable(false)
		    	.setPositiveButton(R.string.common_ok, null)
		    	.create();
		    	break;	
		    	
		  	case IDD_MANAGEMENT_EXCEED_LIMIT:
		    	dialog = new AlertDialog.Builder(this) 
		    	.setMessage(R.string.idd_mgnt_exceed_limit)
		    	.setCancelable(false)
		    	.setPositiveButton(R.string.common_ok, null)
		    	.create();
		    	break;	
		    	
		  	case IDD_STATUS_CALL_NOT_ALLOW:
		    	dialog = new AlertDialog.Builder(this) 
		    	.setMessage(R.string.account_idd_status_call_not_allow)
		    	.setCancelable(false)
		    	.setPositiveButton(R.string.common_ok, null)
		    	.create();
		    	break;	
		    	
		  	case CALL_NOT_ALLOW_IDD_PREFIX:
		    	dialog = new AlertDialog.Builder(this) 
		    	.setMessage(R.string.keypad_call_not_allow_idd_prefix)
		    	.setPositiveButton(R.string.common_ok, null)
		    	.create();
		    	break;	
		}
		return dialog;
	}

	private void forceLogOut()
	{
		Intent intent = new Intent(IDDContactActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
     * Get the string of action type.
     */
	private String getPhoneTypeString(int type) {
		// Turns a Phone.TYPE value into the platform's label resource and then into a localized
		// string, which bindChildView puts before each number.
		int typeLabelResource = android.provider.ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type);
		if (!Constants.release) Log.d("OneComm", "typeInt= " + type + " resolved ResInt= " + typeLabelResource);
        String label = getString(typeLabelResource);
        
        return label;
    }
	
	
	//**************************************************** Company Phone Book (START) ****************************************************
	
	private CompanyPhoneBookXmlResult callAPIGetNewCompanyBook(int iii, int eee) {
		// Fetches one page of the company directory and recurses until the last page. iii is the
		// start index and eee the results value in the query; each step adds 50 to both, giving
		// (1,50), (51,100), (101,150). Returns null when there is no response or an exception
		// occurs, and a result with code "0" after the last page is saved and parsed.
		String HTTP_URL_SCHEME = "https://";
        String serverURL = "xsp.telco.example";
		String URI_PATH = "/com.broadsoft.xsi-actions/v2.0/user/"+dm.getXSIUserName()+"/directories/Group?start="+iii+"&results="+eee;
		Log.d("OneComm","Company Phonebook url= "+HTTP_URL_SCHEME+serverURL+URI_PATH);
		String strEncodedAuthXSP = dm.getEncodedAuthXSP();
		InputStream inputStreamResult = null;
		CompanyPhoneBookXmlResult result = new CompanyPhoneBookXmlResult();			
		HttpXSPUtil httpUtil = new HttpXSPUtil(HTTP_URL_SCHEME+serverURL, URI_PATH, strEncodedAuthXSP);
		// A null stream, no connection or a failed request, hides the refresh bar and returns
		// null; the stored phone book is not touched.
		inputStreamResult = httpUtil.runGet(getApplicationContext());
		if (inputStreamResult != null)
		{
			if( !Constants.release ) Log.d("OneComm", "inputStreamResult not null");
			
			result.setConnectServerFailedFlag(false);
			
			OutputStreamWriter osw = null;
			try {
				BufferedReader rdr = new BufferedReader(new InputStreamReader(inputStreamResult));
				String s = null;
				// The temp file is recreated on every page, but nothing is written until the last
				// page, because earlier pages only add to MainLine.
				boolean tempFileDeleted = deleteFile("CompanyPhoneBookTemp.xml");
				if( !Constants.release ) Log.d("OneComm", "deleteok:"+tempFileDeleted);
				FileOutputStream fos = this.openFileOutput("CompanyPhoneBookTemp.xml", Context.MODE_APPEND);
				osw = new OutputStreamWriter(fos);
				while((s = rdr.readLine()) != null){
					if(s.equals("")) continue;
					if( !Constants.release ) Log.d("OneComm", "line: "+s);
					
					// Only lines that contain the totalAvailableRecords tag past index 0 are used.
					if(s.indexOf("totalAvailableRecords")>0){
						if(TotalRecord==null || iii==1){
							// +22 skips the tag name (21 characters) and its ">", and -1 stops
							// before the "<" of the closing tag, so
							// "<totalAvailableRecords>120</totalAvailableRecords>" yields "120".
							// It is parsed only on the first page or when not yet known.
							TotalRecord = s.substring(s.indexOf("totalAvailableRecords")+22, s.lastIndexOf("/totalAvailableRecords")-1 );
							if( !Constants.release ) Log.d("OneComm", "DegreeTotalRecord: "+ TotalRecord);
							IntTotalRecord = Integer.parseInt(TotalRecord);
						}
						// eee above the total marks the last page. On a single page, for example
						// 30 records with eee 50, the whole line is kept and written after the
						// loop.
						if(iii==1 && IntTotalRecord!=0 && eee>IntTotalRecord){
							MainLine = s;
						}else if(iii==1){
							// First of several pages: keeps text up to and including
							// "</directoryDetails>" (19 characters) and drops the closing tags, so
							// later pages can be joined on.
							MainLine = s.substring(0, s.lastIndexOf("</directoryDetails>")+19);
							if( !Constants.release ) Log.d("OneComm", "Show first Line: "+ MainLine);
							continue;
						}else if((IntTotalRecord!=0)&&(eee>IntTotalRecord)){
							// Last of several pages: appends from just after "<groupDirectory>"
							// (16 characters) to the end of the line, so this page's closing tags
							// complete the document, which is then written.
							String subLine = s.substring(s.indexOf("<groupDirectory>")+16);
							if( !Constants.release ) Log.d("OneComm", "subline: "+subLine+"//End of SubLine");
							MainLine =MainLine + subLine;
							if( !Constants.release ) Log.d("OneComm", "MainLine: "+MainLine+"//End of MainLine");	
							osw.append(MainLine);
							osw.append("\r\n");
						}else {
							// Middle page: appends only the entries between "<groupDirectory>" and
							// the end of "</directoryDetails>". With 120 records the calls are
							// (1,50) first, (51,100) middle and (101,150) last.
							String subLine = s.substring(s.indexOf("<groupDirectory>")+16, s.lastIndexOf("</directoryDetails>")+19);
							if( !Constants.release ) Log.d("OneComm", "subline: "+subLine+"//End of SubLine");
							MainLine =MainLine + subLine;
							if( !Constants.release ) Log.d("OneComm", "MainLine: "+MainLine+"//End of MainLine");	
						}
					}
				}
				
				// A total of 0 returns the result without a result code and writes nothing,
				// leaving the stored phone book as it was.
				if(IntTotalRecord==0){
					return result;
				}else if((IntTotalRecord!=0)&&(eee>IntTotalRecord)){
					if(iii==1){
						osw.append(MainLine);
						osw.append("\r\n");
					}
					result.setResultCode("0");
					osw.flush();
					osw.close();
					fos.flush();
					fos.close();
					// After the last page the temp file is copied to the updated file, parsed into
					// the list and the refresh bar is hidden.
					updateCompanyPhoneBookStorage();
					decodeCompanyPhoneBook(null);
					changeRefreshingStateBarHeight(ACTION_HIDING, 0);
					return result;
				}else{
					// Not the last page yet: recurse for the next 50. The inner call's result is
					// dropped, and this call returns the result object without a result code.
					callAPIGetNewCompanyBook(iii+50, eee+50);
				} 
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Closes the writer and the response stream on every exit, including after a
				// recursive call returns.
				try { if (osw != null) osw.close(); } catch (IOException e) { e.printStackTrace(); }
				try { inputStreamResult.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			
			return result;
		}else{
			if( !Constants.release ) Log.d("OneComm", "callAPIGetNewCompanyBook inputStream is null");
			changeRefreshingStateBarHeight(ACTION_HIDING, 0);
			return null;
		}
	}

	/**
	 * Copies the freshly written temp file into the file decodeCompanyPhoneBook reads. Because the
	 * temp file is recreated on every fetch, this copy keeps the last complete phone book if a
	 * later fetch fails.
	 */
	private void updateCompanyPhoneBookStorage()
	{
		try {
			InputStream m_InPut = this.openFileInput("CompanyPhoneBookTemp.xml");
			boolean tempFileDeleted = deleteFile("CompanyPhoneBookUpdated.xml");
			if( !Constants.release ) Log.d("OneComm", "deleteok:"+tempFileDeleted);
			FileOutputStream m_OutPut = this.openFileOutput("CompanyPhoneBookUpdated.xml", Context.MODE_APPEND);
			OutputStreamWriter osw = new OutputStreamWriter(m_OutPut);
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1024-byte chunks, decoding each chunk into a String before appending it.
			while((len = m_InPut.read(buffer)) != -1 ){
				String s = new String(buffer,0,len);
				if( !Constants.release ) Log.d("OneComm", "len: "+s);
				osw.append(s);	
			}
			osw.flush();
			osw.close();
			m_OutPut.flush();
			m_OutPut.close();
			m_InPut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the stored phone book on a worker thread, then on the UI thread saves the parsed list
	 * in companyPbList and shows it filtered by searchStr. A parse error is only printed, so
	 * whatever the handler collected is still shown.
	 */
	private void decodeCompanyPhoneBook(final String searchStr) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				try {
					InputStream fis = openFileInput("CompanyPhoneBookUpdated.xml");		
		        	final CompanyPhoneBookXmlResult suResult = new CompanyPhoneBookXmlResult();
		    	    CompanyPhoneBookXMLContentHandler cmXmlContentHandler = new  CompanyPhoneBookXMLContentHandler(suResult);
		    	    
		    		XMLReader xr;
		    		try {
		    			xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		    			xr.setContentHandler( cmXmlContentHandler );
		    			
						// The SAX handler fills suResult while parsing; getCompanyPbList is read
						// only after the parse ends.
						xr.parse( new InputSource( new BufferedReader( new InputStreamReader( fis ) ) ) );
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							fis.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				    
		    	    runOnUiThread( new Runnable(){
						public void run() {
							companyPbList = suResult.getCompanyPbList();
				    	    updateDisplayCompanyContactList(companyPbList, searchStr);
						} 
			    	});
				} catch (FileNotFoundException e) {
					changeRefreshStateBarText(STATE_REFRESHING);
					changeRefreshingStateBarHeight(ACTION_REFRESHING, 0);
					if (!isRefreshing) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								isRefreshing = true;
								if (!Constants.release) Log.d("OneComm", " isRefreshing set true");
								currentDisplayContact = "DISPLAY_CONTACT_COMPANY";
								runOnUiThread(new Runnable() {
									public void run() {
										expandListView.setAdapter((ExpandableListAdapter) null);
									}
								}); 
								if ("metaswitch".equals(dm.getPlatform())) {
									callApiMsCorporatePhonebook(true);
								} else {
									callAPIGetNewCompanyBook(1, 50); // First 50
								}
								
								isRefreshing = false;

								if (!Constants.release) Log.d("OneComm", " isRefreshing set false");
							}
						});
						thread.start();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
		thread.start();
	}
	
	/**
	 * Rebuilds the company group and child data from the JSON subscriber array, keeping all
	 * entries or only those whose Name contains searchWord, then shows the new adapter if the
	 * company tab is still current.
	 */
	private void updateMsDisplayCompanyContactList(JSONArray resultData, String searchWord) {
		if (companyPbGroupData != null) {
			companyPbGroupData.clear();
			companyPbGroupData = null;
			companyPbGroupData = new ArrayList<Map<String, String>>();
		}

		if (companyPbChildData != null) {
			companyPbChildData.clear();
			companyPbChildData = null;
			companyPbChildData = new ArrayList<List<Map<String, String>>>();
		}
		
		// resultData must be non-null here, since its length is read before the null check below.
		int len = resultData.length();
		
		if (!Constants.release) Log.d("OneComm", "length: " + len);
		
		if (resultData != null) {
			JSONObject data = null;
			
			String name = null;
			String intercomCode = null;
			String directoryNumber = null;

			if (searchWord == null && len != 0) {
				for (int i=0;i<len;i++) {					
					Map<String, String> groupMap = new HashMap<String, String>();
					List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
					Map<String, String> childMap = new HashMap<String, String>();
					name = null; intercomCode = null; directoryNumber = null;
					try {
						data = resultData.getJSONObject(i);
						
						if (!Constants.release) Log.d("OneComm", "data: " + data);
						
						// The three fields are read in order and getString throws on a missing
						// key, so a missing Name leaves the entry out, while a missing
						// IntercomDialingCode keeps the name and DirectoryNumber.
						directoryNumber = data.getString("DirectoryNumber");
						name = data.getString("Name");
						intercomCode = data.getString("IntercomDialingCode");
					
						if (!Constants.release) Log.d("OneComm", "DirectoryNumber: " + directoryNumber + name + intercomCode);
						
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					
					if (name != null) {
						groupMap.put("userFullName", name);
						companyPbGroupData.add(groupMap);
					
						if (directoryNumber != null) {
							childMap = new HashMap<String, String>();
							// Each entry gets up to two children, the DirectoryNumber under the
							// mobile label and the intercom code under the office label; the click
							// handler dials either one.
							childMap.put("xmlTagChildContent", getString(R.string.xmlPreTextMobileNum) + " " + directoryNumber);
							childList.add(childMap);
						}
						if (intercomCode != null) {
							childMap = new HashMap<String, String>();
							childMap.put("xmlTagChildContent", getString(R.string.xmlPreTextOfficeNum) + " " + intercomCode);
							childList.add(childMap);
						}
						companyPbChildData.add(childList);
					}
				}
			} else {
				for (int i = 0; i < len; i++) {
					Map<String, String> groupMap = new HashMap<String, String>();
					name = null; intercomCode = null; directoryNumber = null;

					try {
						data = resultData.getJSONObject(i);
						
						if (!Constants.release) Log.d("OneComm", "data: " + data);
						
						directoryNumber = data.getString("DirectoryNumber");
						name = data.getString("Name");
						intercomCode = data.getString("IntercomDialingCode");
					
						if (!Constants.release) Log.d("OneComm", "DirectoryNumber: " + directoryNumber + name + intercomCode);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (name != null) {
						// Pattern.quote makes the word a literal, so regex characters in it are
						// not special, and CASE_INSENSITIVE lets "li" find "Alice".
						Pattern pattern = Pattern.compile(Pattern.quote(searchWord), Pattern.CASE_INSENSITIVE);
						Matcher matcher = pattern.matcher(name);

						if (matcher.find()) {
							groupMap.put("userFullName", name);
							companyPbGroupData.add(groupMap);

							List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
							Map<String, String> childMap = new HashMap<String, String>();
							
							if (directoryNumber != null) {
								childMap = new HashMap<String, String>();
								childMap.put("xmlTagChildContent", getString(R.string.xmlPreTextMobileNum) + " " + directoryNumber);
								childList.add(childMap);
							}
							
							if (intercomCode != null) {
								childMap = new HashMap<String, String>();
								childMap.put("xmlTagChildContent", getString(R.string.xmlPreTextOfficeNum) + " " + intercomCode);
								childList.add(childMap);
							}

							companyPbChildData.add(childList);
						}
					}
				}
			}

			companyPbAdapter = new SimpleExpandableListAdapter(this, companyPbGroupData,
								R.layout.idd_contacts_list_parent, new String[] {"userFullName"}, new int[] {R.id.parent_label},
								companyPbChildData, R.layout.idd_contacts_list_child, new String[] {"xmlTagChildContent"}, new int[] {R.id.child_label});

			// The adapter is attached on the UI thread and only if the user has not moved to
			// another tab meanwhile; the refresh bar is hidden in every case.
			if (currentDisplayContact.equals("DISPLAY_CONTACT_COMPANY")) {
				runOnUiThread(new Runnable() {
							public void run() {
								if (!Constants.release) Log.d("OneComm","updateDisplayCompanyContactList runOnUiThread setAdapter");
								expandListView.setAdapter(companyPbAdapter);
							}
						});

			}
		}
		
		changeRefreshingStateBarHeight(ACTION_HIDING, 0);
	}
	
	/**
	 * Rebuilds the company group and child data from the parsed XML entries. The full list drops
	 * entries without a usable userId and tidies placeholder names; the search branch matches
	 * searchWord against the full name.
	 */
	private void updateDisplayCompanyContactList(List<Map<String, Object>> companyPbList, String searchWord) {
		if (companyPbGroupData != null) {
			companyPbGroupData.clear();
			companyPbGroupData = null;
			companyPbGroupData = new ArrayList<Map<String, String>>();
		}

		if (companyPbChildData != null) {
			companyPbChildData.clear();
			companyPbChildData = null;
			companyPbChildData = new ArrayList<List<Map<String, String>>>();
		}

		if (companyPbList != null) {
			if (!Constants.release) Log.d("OneComm", "companyPbList: " + companyPbList);
			
			if (searchWord == null) {
				for (int i = 0; i < companyPbList.size(); i++) {
					Map<String, String> groupMap = new HashMap<String, String>();
					String firstName = (String) companyPbList.get(i).get("firstName");
					String lastName = (String) companyPbList.get(i).get("lastName");
					String extension = (String) companyPbList.get(i).get("extension");
					String number = (String) companyPbList.get(i).get("number");
					String email = (String) companyPbList.get(i).get("emailAddress");
					String efaxNum = (String) companyPbList.get(i).get("efaxNumber");
					String userId = (String) companyPbList.get(i).get("userId");

					if (userId != null) {
						// substring(0, 4) requires the userId to have at least four characters;
						// ids starting with "9999" or containing non-digits are dropped from the
						// full list.
						if (userId.substring(0, 4).equals("9999") || !userId.matches("^[0-9]+$")) {
							if (!Constants.release) Log.d("OneComm"," The userId begins with 9999 or contain non numeric: " + userId);
							userId = null;
						}
					}
					if (userId != null) {
						if (firstName != null) {
							// Placeholder names equal to "First Name" or "Last Name", ignoring
							// case, count as missing.
							if (firstName.equalsIgnoreCase("First Name")) {
								firstName = null;
							}
						}

						if (lastName != null) {
							if (lastName.equalsIgnoreCase("Last Name")) {
								lastName = null;
							}
						}

						// With neither name, the title falls back to the email, then the
						// extension, then getFullName's "Unknown".
						if (firstName == null && lastName == null) {
							if (email != null) {
								groupMap.put("userFullName", email);
							} else if (extension != null) {
								groupMap.put("userFullName", extension);
							} else {
								groupMap.put("userFullName", getFullName(firstName, lastName));
							}
						} else {
							groupMap.put("userFullName", getFullName(firstName, lastName));
						}

						companyPbGroupData.add(groupMap);

						List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
						Map<String, String> childMap = new HashMap<String, String>();
						// Children are added in a fixed order, extension under the office label,
						// number under the mobile label, then email and efax; absent values add no
						// line.
						if (extension != null) {
							childMap = new HashMap<String, String>();
							childMap.put("xmlTagChildContent", getString(R.string.xmlPreTextOfficeNum) + " " + extension);
							childList.add(childMap);
						}
						if (number != null) {
							childMap = new HashMap<String, String>();
							childMap.put("xmlTagChildContent", getString(R.string.xmlPreTextMobileNum) + " " + number);
							childList.add(childMap);
						}
						if (email != null) {
							childMap = new HashMap<String, String>();
							childMap.put("xmlTagChildContent", getString(R.string.xmlPreTextEmail) + " " + email);
							childList.add(childMap);
						}
						if (efaxNum != null) {
							childMap = new HashMap<String, String>();
							childMap.put("xmlTagChildContent", getString(R.string.xmlPreTextEfaxNum) + " " + efaxNum);
							childList.add(childMap);
						}

						companyPbChildData.add(childList);
					}
				}
			} else {
				for (int i = 0; i < companyPbList.size(); i++) {
					Map<String, String> groupMap = new HashMap<String, String>();

					String firstName = (String) companyPbList.get(i).get("firstName");
					String lastName = (String) companyPbList.get(i).get("lastName");

					// This branch applies neither the userId filter nor the placeholder
					// replacement and matches on getFullName, so an entry with no names is matched
					// as "Unknown".
					Pattern pattern = Pattern.compile(Pattern.quote(searchWord), Pattern.CASE_INSENSITIVE);
					Matcher matcher = pattern.matcher(getFullName(firstName, lastName));

					if (matcher.find()) {
						groupMap.put("userFullName", getFullName(firstName, lastName));
						companyPbGroupData.add(groupMap);

						List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
						Map<String, String> childMap = new HashMap<String, String>();
						
						String extension = (String) companyPbList.get(i).get("extension");
						
						if (extension != null) {
							childMap = new HashMap<String, String>();
							childMap.put("xmlTagChildContent", getString(R.string.xmlPreTextOfficeNum) + " " + extension);
							childList.add(childMap);
						}
						
						String number = (String) companyPbList.get(i).get("number");
						
						if (number != null) {
							childMap = new HashMap<String, String>();
							childMap.put("xmlTagChildContent", getString(R.string.xmlPreTextMobileNum) + " " + number);
							childList.add(childMap);
						}
						
						String email = (String) companyPbList.get(i).get("emailAddress");
						
						if (email != null) {
							childMap = new HashMap<String, String>();
							childMap.put("xmlTagChildContent", getString(R.string.xmlPreTextEmail) + " " + email);
							childList.add(childMap);
						}
						
						String efaxNum = (String) companyPbList.get(i).get("efaxNumber");
						
						if (efaxNum != null) {
							childMap = new HashMap<String, String>();
							childMap.put("xmlTagChildContent", getString(R.string.xmlPreTextEfaxNum) + " " + efaxNum);
							childList.add(childMap);
						}

						companyPbChildData.add(childList);
					}
				}
			}
		}

		// An adapter is built even when companyPbList is null, which shows an empty list.
		companyPbAdapter = new SimpleExpandableListAdapter(this, companyPbGroupData, R.layout.idd_contacts_list_parent,
						new String[] {"userFullName"}, new int[] {R.id.parent_label}, companyPbChildData, 
						R.layout.idd_contacts_list_child, new String[] {"xmlTagChildContent"}, new int[] {R.id.child_label});
		
		if (currentDisplayContact.equals("DISPLAY_CONTACT_COMPANY")) {
			runOnUiThread(new Runnable() { 
						public void run() {
							if (!Constants.release) Log.d("OneComm","updateDisplayCompanyContactList runOnUiThread setAdapter");
							expandListView.setAdapter(companyPbAdapter);
						}
					});

		}
	}
	
	//**************************************************** Company Phone Book (END) ****************************************************
	
	
	
	

    private static final class QueryHandler extends AsyncQueryHandler 
    {
        private CursorTreeAdapter mAdapter;
		
		public QueryHandler(Context context, CursorTreeAdapter adapter) {
            super(context.getContentResolver());
            mAdapter = adapter;
        }

        /**
         * Runs on the thread that created the handler, here the main thread, so it may set cursors
         * directly. Group results set the contact cursor; child results attach phone rows to the
         * group whose position came as the cookie.
         */
        @Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) 
        {
            switch (token) {
                case TOKEN_GROUP:
                    mAdapter.setGroupCursor(cursor);
                    break;

                case TOKEN_CHILD:
                    int groupPosition = (Integer) cookie;
                    if(cursor == null)
                    {
                        if (!Constants.release) Log.d("OneComm", "onQueryComplete, TOKEN_CHILD");
                    }
                    try
                    {
                    	// Any exception while attaching children, for example a group position no
                    	// longer present, is caught and only logged.
                    	mAdapter.setChildrenCursor(groupPosition, cursor);
                    }
                    catch(Exception e)
                    {
                        if (!Constants.release) Log.d("OneComm", "error occurs");
                    }
                    break;
            }
        }
    }
    
    /**
     * Starts with no cursor so nothing is queried on the main thread at construction; the group
     * cursor arrives later through QueryHandler.
     */
    public class MyExpandableListAdapter extends SimpleCursorTreeAdapter
    {

        // Note that the constructor does not take a Cursor. This is done to avoid querying the 
        // database on the main thread.
    
        public MyExpandableListAdapter(Context context, int groupLayout,
                int childLayout, String[] groupFrom, int[] groupTo, String[] childrenFrom,
                int[] childrenTo)
        {
            super(context, null, groupLayout, groupFrom, groupTo, childLayout, childrenFrom,
                    childrenTo);
        }
    
        
    	@Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            // Given the group, we return a cursor for all the children within that group
        	Uri.Builder builder = Contacts.CONTENT_URI.buildUpon();
        	// Builds Contacts.CONTENT_URI plus the contact id plus the data directory, for example
        	// id 42 gives .../contacts/42/data, and asks only for rows of the phone MIME type.
        	ContentUris.appendId(builder, groupCursor.getLong(GROUP_ID_COLUMN_INDEX));
        	builder.appendEncodedPath(Contacts.Data.CONTENT_DIRECTORY);
            
            // Children load asynchronously: returning null leaves the group empty until
            // QueryHandler calls setChildrenCursor with this group's position.
            mQueryHandler.startQuery(TOKEN_CHILD, groupCursor.getPosition(),
            			builder.build(),
                        PHONE_NUMBER_PROJECTION, ContactsContract.Data.MIMETYPE + "=?",
                        new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
            return null;
        }
        
    	@Override
    	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
    		// super binds the NUMBER column into child_label first; the type label is then put in
    		// front, a custom label when the type is custom and has one, otherwise the localized
    		// type name, for example "Mobile: " plus the number.
    		super.bindChildView(view, context, cursor, isLastChild);
    		
    		TextView tv = null;
    		if (cursor != null) {
	    		synchronized (cursor) {
		            tv = (TextView) view.findViewById(R.id.child_label);
		    		int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		    		String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
		    		String typeString = (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM && label != null)
		                ? label + ": "
		                : getPhoneTypeString(type) + ": ";
		    		
		    		if (!Constants.release) Log.d("OneComm","Child Type: "+typeString+" label: "+label);
				    tv.setText(typeString+tv.getText().toString());
	    		}
    		}
    	}
    	
    	
    }
    
    /**
     * Checks account status before a call and, when the status allows, starts the call path given
     * by an action code. Params are the action code, the number, and for actions 9303, 9305 and
     * 9306 the leg A number.
     */
    private class checkStatusTask extends AsyncTask<Object, Void, Integer>
	{
    	int checkStatusTargetAction = -1;
    	String callingNumber = "";
    	String legANumber = "";
    	
   	 	@Override
   	    protected void onPreExecute()
	    {	
	    	super.onPreExecute();
	    	showProgressDialog();
	    }
   	 
    	@Override
    	protected Integer doInBackground(Object... params)
    	{
			checkStatusTargetAction = (Integer) params[0];
			callingNumber = (String) params[1];
			
			if (!Constants.release) Log.d("OneComm", "Pre-callingNumber = " + callingNumber);
			
			// Separators are stripped before any call path sees the number, so "9123 4567" becomes
			// "91234567".
			callingNumber = PhoneNumberUtils.stripSeparators(callingNumber);
			
			if (!Constants.release) Log.d("OneComm", "Post-callingNumber = " + callingNumber);
			
			if( checkStatusTargetAction == 9303 || checkStatusTargetAction == 9305 || checkStatusTargetAction == 9306 )
			{
				legANumber = (String) params[2];
			}
	    	
			return DialPadActivity.callAPICheckAccountStatus(IDDContactActivity.this, dm);
		}
    	
    	@Override
    	protected void onPostExecute(Integer result)
    	{
    		if (!Constants.release) Log.d("OneComm", "userProfile.getResultCode = " + result);
    		
    		dismissProgressDialog();
    		
    		// Status codes map to dialogs: null and 5 to the unknown-problem dialog, 1, 2, 3, 6, 7
    		// and 13 to their own dialogs.
    		if (result == null)
    		{
    			showDialog(5);
    		}
    		else if (result.intValue() == 13)
    		{
    			showDialog(13);
    		}
			else if (result.intValue() == 7)
			{
				showDialog(7);
			}
			else if (result.intValue() == 6)
			{
				showDialog(6);
			}
			else if (result.intValue() == 3)
			{
				showDialog(3);
			}
			else if (result.intValue() == 2)
			{
				showDialog(2);
			}
			else if (result.intValue() == 1)
			{
				showDialog(1);
			}
			else if (result.intValue() == 5)
			{
				showDialog(5);
			}
    		else if (result != null && ( result.equals(0) || result.equals(8) || result.equals(9) ||
    				result.equals(10) || result.equals(11) || result.equals(12)))
    		{	
    			if (!Constants.release) Log.d("OneComm", "First Async Task Success - Start Call Thru Async Task");

    			// 9301 calls back from the stored fixed number, 9302 dials directly, 9303, 9305
    			// and 9306 call back from the given leg A, and 9304 uses call-through; any other
    			// code does nothing.
    			if( checkStatusTargetAction == 9301 )
				{
					// FixedCallBack
					if (!Constants.release) Log.d("OneComm", "Call Selection 1: FixedCallBack - A: " + dm.getFixedNumber() + " B: " + callingNumber);
					CallBackAsyncTask task = new CallBackAsyncTask();
					task.execute(new Object[] { dm.getFixedNumber(), callingNumber });
				}
				else if (checkStatusTargetAction == 9302)
				{
					// MobileNativeCall
					if (!Constants.release) Log.d("OneComm", "Call Selection 2: MobileNativeCall- Num: " + callingNumber);
					makeDirectNativeCall(callingNumber);
				}
				else if (checkStatusTargetAction == 9303)
				{
					// FixedCallBack
					if (!Constants.release) Log.d("OneComm", "Call Selection 3: FixedCallBack - A: " + legANumber + " B: " + callingNumber);
					CallBackAsyncTask task = new CallBackAsyncTask();
					task.execute(new Object[] { legANumber, callingNumber });
				}
				else if (checkStatusTargetAction == 9304)
				{
					// MobileCallThrough
					if (!Constants.release) Log.d("OneComm", "Call Selection 4: MobileCallThrough- Num: " + callingNumber);
					CallThroughAsyncTask task = new CallThroughAsyncTask();
					task.execute(new Object[] { callingNumber });
				}
				else if (checkStatusTargetAction == 9305)
				{
					// FixedLineCallBack
					if (!Constants.release) Log.d("OneComm", "Call Selection 5: FixedCallBack - A: " + legANumber + " B: " + callingNumber);
					CallBackAsyncTask task = new CallBackAsyncTask();
					task.execute(new Object[] { legANumber, callingNumber });
				}
				else if (checkStatusTargetAction == 9306)
				{	
					// MobileCallBack		
					if (!Constants.release) Log.d("OneComm", "Call Selection 6: MobileCallBack - A: " + legANumber + " B: " + callingNumber);
					CallBackAsyncTask task = new CallBackAsyncTask();
					task.execute(new Object[] { legANumber, callingNumber });
				}
    			super.onPostExecute(result);
    		}
    		else
    		{
    			// Show Unknown Error (Error Not Yet Defined)
    			showDialog(5);
    		}
    	}
	}    
    
    /**
     * Gets an IMRN from the server for the target and then dials it. Fields keep the original
     * address for the call log, the mapped and possibly "133"-prefixed address, and the IMRN for
     * onPostExecute.
     */
    private class CallThroughAsyncTask extends AsyncTask<Object, Void, Integer>
   	{
    	String calledPartyAddress = null;
    	String callThroughImrn = null;
    	String oriCalledPartyAddress = null;
    	
   	 	@Override
   	    protected void onPreExecute()
	    {	
	    	super.onPreExecute();
	    	
	    	showCallBackDialog();
	    }
   	 
    	@Override
    	protected Integer doInBackground(Object... params)
    	{
    		calledPartyAddress = (String) params[0];
       		// The unmapped address is kept because the last outgoing number is stored in its
       		// original form.
       		oriCalledPartyAddress = calledPartyAddress;
    		
    		// Checks run in order and the first failure returns its code: number format, block
    		// list, an active native call, SIM state.
    		if ( CallNumberProcess.checkDestinationIsNumber(calledPartyAddress) == false) // Calling Number Checking: *75
        	{
        		return CALL_BACK_NUMBER_INVALID;
        	}
    		
    		// Check target number with blocking number (For ALL Mode: Only Checking the calledPartyAddress)
    		if( CallNumberProcess.isCallNumberBlockedOfficelineSpecialIDDPrefix(calledPartyAddress, IDDContactActivity.this) == true)
    		{
    			if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask - target number with Blocking number calledPartyAddress");
    			return CALL_THROUGH_CALL_BLOCK;
    		}
    		
	    	// Check if there is a native incall
    		if (NetWorkCheckingService.isNativeIncall)
    		{
    			if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask - Native call in Offhook");
    			return CALL_THROUGH_NATIVE_INCALL;
    		}
    		
    		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    		
    		if (telManager.getSimState() != TelephonyManager.SIM_STATE_READY)
    		{
    			return CALL_THROUGH_NO_SIM;
    		}
    		
			// White List Checking for Fixed Line (Source Only)
			String callNumber1 = null;
			boolean fl_rtnIddPrefixFound_src = false;
				
			if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask - White List Source A: " + calledPartyAddress);
			calledPartyAddress = CallNumberProcess.callNumberMappingOfficelineSpecialIDDPrefix(calledPartyAddress, IDDContactActivity.this);
			if (!Constants.release) Log.d("OneComm", "Mapped CalledPartyAddress = "+calledPartyAddress);
								
			// After mapping, a leading "19033" or "19034" counts as an international prefix and
			// its five characters are dropped before the whitelist test; otherwise the prefix
			// comes from targetFoundIddPrefix.
			if ( calledPartyAddress.startsWith("19033") == true || calledPartyAddress.startsWith("19034") == true )
			{
				fl_rtnIddPrefixFound_src = true;
				callNumber1 = calledPartyAddress.substring(5);
			}
			else
			{					
				String RtnIddPrefix1 = CallNumberProcess.targetFoundIddPrefix(calledPartyAddress, IDDContactActivity.this);
					
				if( RtnIddPrefix1 != null )
				{
					fl_rtnIddPrefixFound_src = true;
					callNumber1 = calledPartyAddress.substring(RtnIddPrefix1.length());									
				}						
			}
					
			if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask - White List Source without iddprefix: " + callNumber1);
							
			// Check White List
			if( Constants.useWhiteList == true )
			{						
				// Check Source
				if( fl_rtnIddPrefixFound_src == true)
				{
					boolean isCountryCodeInsideSrc = CallNumberProcess.isWithinWhitelist(callNumber1, IDDContactActivity.this);
					if( isCountryCodeInsideSrc == false )
					{
						if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask - calledPartyAddress Blocked due to White List");
						return CALL_THROUGH_WHITE_LIST_BLOCK;					
					}
				}
			}
				
			// Check IDD Prefix (OK) for the source
			if( fl_rtnIddPrefixFound_src == true )
			{
				// check for Source
				if( !CallNumberProcess.isIDDPrefixAbleToMakeCallOfficelineSpecialIDDPrefix(calledPartyAddress) && fl_rtnIddPrefixFound_src == true )
				{
					if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask - calledPartyAddress Blocked due to IDD Prefix");
					return CALL_NOT_ALLOW_IDD_PREFIX;
				}						
			}
			
			String tmp_iddStatus = null;
				
			// Add IDDStatus Checking only if fl_rtnIddPrefixFound_src == true
			if( fl_rtnIddPrefixFound_src == true )
			{			
				tmp_iddStatus = dm.getIddStatus();
				
				if( tmp_iddStatus.equalsIgnoreCase("tidd") )
	    		{
	    			if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask - Call Blocked due to iddStatus: " + tmp_iddStatus);
					return 9;
	    		}
	    		else if( tmp_iddStatus.equalsIgnoreCase("suspend-tidd"  ))
	    		{
	    			if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask - Call Blocked due to iddStatus: " + tmp_iddStatus);
					return 10;
	    		}
	    		else if( tmp_iddStatus.equalsIgnoreCase("inactive-tidd"  ))
	    		{
	    			if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask - Call Blocked due to iddStatus: " + tmp_iddStatus);
					return 11;
	    		}
	    		else if( tmp_iddStatus.equalsIgnoreCase("inactive"  ))
	    		{
	    			if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask - Call Blocked due to iddStatus: " + tmp_iddStatus);
					return 12;
	    		}
				
				String tmp_iddCallBackPlan = dm.getIddCallBackPlan();
				
				if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask, checking IDDCallBackPlan = " + tmp_iddCallBackPlan);
				
				if( tmp_iddCallBackPlan.equalsIgnoreCase("0")  || tmp_iddCallBackPlan.equalsIgnoreCase("1") )			
				{
		    		if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask, not allow due to IDDCallBackPlan = " + tmp_iddCallBackPlan);
		    		return IDD_STATUS_CALL_NOT_ALLOW;
				}
				
	    		// Check IDD Management Limit
		    	if (Constants.useIddCallMinsCounter)
				{
					String resultCode = IDDManagementActivity.callAPIGetCallMins(dm.getBwUsername(),dm);
					if (resultCode.equals("0"))
					{
						if (!Constants.release) Log.d("OneComm", "Successfully get call mins");
						int remainIDDcallMins = CallNumberProcess.remainingIDDMins(dm);
						if( remainIDDcallMins <= 0 )
			    		{
							return IDD_MANAGEMENT_EXCEED_LIMIT;
			    		}
						if (!Constants.release) Log.d("OneComm", "IDD Call Minutes remain is " + remainIDDcallMins + " mins , return profileResult");
					}
					else
					{
						if (!Constants.release) Log.d("OneComm", "Fail get call mins, result = " + resultCode);
						return IDD_MANAGEMENT_GET_FAIL;
					}
				}
			}
	    	// Allow Call then continue - callWithDirectMode
			if( dm.getPrivateCall().equals("YES") )
			{
				if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask - Current target is - " + calledPartyAddress);
				calledPartyAddress = "133" + calledPartyAddress;				
			}
    		if (!Constants.release) Log.d("OneComm", "CallThroughAsyncTask - Final Calling Number is - calledPartyAddress: " + calledPartyAddress);
    		
    		// Get IMRN
    		if (!Constants.release) Log.d("OneComm","Call Thru - Get IMRN");
    		// POSTs the called address and the stored call-through mobile number; an exception,
    		// null or empty reply counts as failure.
    		String HTTP_URL = "http://xsp.telco.example/com.broadsoft.xsi-actions/v2.0/user/"+dm.getBwUsername()+"/calls/imrn";
    		Map<String, String> postData = new HashMap<String, String>();
        	postData.put("calledPartyAddress", calledPartyAddress);
        	postData.put("callingPartyAddress", dm.getCallThroughMobileNumber());
        	
        	if (!Constants.release) Log.d("OneComm","CALL THROUGH calledPartyAddress: "+calledPartyAddress);
        	if (!Constants.release) Log.d("OneComm","CALL THROUGH callingPartyAddress: "+dm.getCallThroughMobileNumber());
        	
			try {
				callThroughImrn = DialPadActivity.post(HTTP_URL, postData, dm, calledPartyAddress, dm.getCallThroughMobileNumber(), IDDContactActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
				return CALL_THROUGH_FAIL;
			}
			
			if ( callThroughImrn == null || callThroughImrn.equals("") )
    		{
    			return CALL_THROUGH_FAIL;
    		}
    		
			if (!Constants.release) Log.d("OneComm", "CALL THROUGH IMRN: " + callThroughImrn);
			
			return CALL_THROUGH_SUCCESS;
    	}
    	
    	/**
    	 * Maps the result code to its dialog; only success stores the original address and dials
    	 * the IMRN.
    	 */
    	protected void onPostExecute(Integer result)
    	{    		
    		dismissCallBackDialog();
    		
    		if (result == null)
    		{
    			showDialog(CALL_THROUGH_FAIL);
    		}
    		
    		else if (result.equals(13))
    		{
    			showDialog(13);
    		}
    		else if (result.equals(CALL_BACK_NUMBER_INVALID))
			{
				showDialog(CALL_BACK_NUMBER_INVALID);
			}
			else if ( result.equals(CALL_NOT_ALLOW_IDD_PREFIX))
			{
				showDialog(CALL_NOT_ALLOW_IDD_PREFIX);
			}
			else if ( result.equals(CALL_THROUGH_NATIVE_INCALL))
    		{
				showDialog(CALL_THROUGH_NATIVE_INCALL);
    		}
    		else if (result.equals(CALL_THROUGH_NO_SIM))
    		{
    			showDialog(CALL_THROUGH_NO_SIM);
    		}
    		else if (result.equals(CALL_THROUGH_CALL_BLOCK))
			{
				showDialog(CALL_THROUGH_CALL_BLOCK);
			}
    		else if ( result.equals(CALL_THROUGH_WHITE_LIST_BLOCK))
			{
				showDialog(CALL_THROUGH_WHITE_LIST_BLOCK);
			}
    		else if (result != null && result.intValue() == IDD_MANAGEMENT_GET_FAIL)
			{
				showDialog(IDD_MANAGEMENT_GET_FAIL);
			}
			else if (result != null && result.intValue() == IDD_MANAGEMENT_EXCEED_LIMIT)
			{
				showDialog(IDD_MANAGEMENT_EXCEED_LIMIT);
			}
			else if (result.equals(IDD_STATUS_CALL_NOT_ALLOW))
    		{
				showDialog(IDD_STATUS_CALL_NOT_ALLOW);
    		}
			else if (result.equals(9))
			{
				showDialog(9);
			}
			else if (result.equals(10))
			{
				showDialog(10);
			}
			else if (result.equals(11))
			{
				showDialog(11);
			}
			else if (result.equals(12))
			{
				showDialog(12);
			}
    		else if (result.equals(CALL_THROUGH_FAIL))
    		{
    			showDialog(CALL_THROUGH_FAIL);
    		}
    		else if (result.equals(CALL_THROUGH_SUCCESS))
    		{  		
    			dm.setLastOutgoingNumber(oriCalledPartyAddress);
    			// Save the Main Line Number to Session for assigning contact icon in the call log Accurately
				makeCallThruNativeCall(calledPartyAddress, callThroughImrn);
    		}
    		
    		super.onPostExecute(result);    	
    	}
   	}
    
    /**
     * Asks the server to connect leg A and leg B. Both legs must be numbers, and each is checked
     * against the block list, mapped, prefix-tested and whitelisted on its own before clickToCall
     * is sent with the stored credentials.
     */
    private class CallBackAsyncTask extends AsyncTask<Object, Void, Integer>
   	{
    	String legASource = null;
    	String legBTarget = null;
    	
   	 	@Override
   	    protected void onPreExecute()
	    {	
	    	super.onPreExecute();
	    	
	    	showCallBackDialog();
	    }
   	   	 
    	@Override
    	protected Integer doInBackground(Object... params)
    	{    		
    		legASource = (String) params[0]; 
    		legBTarget = (String) params[1];
    		boolean isLegASourceANumber = CallNumberProcess.checkDestinationIsNumber(legASource);
    		boolean isLegBTargetANumber = CallNumberProcess.checkDestinationIsNumber(legBTarget);
    		
    		// Either leg failing the number check returns CALL_BACK_NUMBER_INVALID before anything
    		// else is tested.
    		if ( isLegASourceANumber == true && isLegBTargetANumber == true )
    		{
    			// Check target number with blocking number
        		if( CallNumberProcess.isCallNumberBlockedOfficelineSpecialIDDPrefix(legASource, IDDContactActivity.this) == true)
        		{
        			if (!Constants.release) Log.d("OneComm", "Call Back - target number with Blocking number A");
        			return CALL_THROUGH_CALL_BLOCK;
        		}
        		
        		// Check target number with blocking number
            	if( CallNumberProcess.isCallNumberBlockedOfficelineSpecialIDDPrefix(legBTarget, IDDContactActivity.this) == true )
            	{
            		if (!Constants.release) Log.d("OneComm", "Call Back - target number with Blocking number B");
            		return CALL_THROUGH_CALL_BLOCK;
            	}
            	
            	// White List Checking for Fixed Line
        		String callNumber1 = null;
        		String callNumber2 = null;
        		boolean fl_rtnIddPrefixFound_src = false;
        		boolean fl_rtnIddPrefixFound_tgt = false;
        		
        		legASource = CallNumberProcess.callNumberMappingOfficelineSpecialIDDPrefix(legASource, IDDContactActivity.this);
        		legBTarget = CallNumberProcess.callNumberMappingOfficelineSpecialIDDPrefix(legBTarget, IDDContactActivity.this);
        		if (!Constants.release) Log.d("OneComm", "Call Back - White List Source A: " + legASource + " White List Target: " + legBTarget);
        						
        		if ( legASource.startsWith("19033") == true || legASource.startsWith("19034") == true )
        		{
        			fl_rtnIddPrefixFound_src = true;
        			callNumber1 = legASource.substring(5);
        		}
        		else
        		{					
        			String RtnIddPrefix1 = CallNumberProcess.targetFoundIddPrefix(legASource, IDDContactActivity.this);
        			
        			if( RtnIddPrefix1 != null )
        			{
        				fl_rtnIddPrefixFound_src = true;
        				callNumber1 = legASource.substring(RtnIddPrefix1.length());
        			}
        		}
        			
        		if ( legBTarget.startsWith("19033") == true || legBTarget.startsWith("19034") == true )
				{						
        			fl_rtnIddPrefixFound_tgt = true;
					callNumber2 = legBTarget.substring(5);
				}
				else
				{					
					String RtnIddPrefix2 = CallNumberProcess.targetFoundIddPrefix(legBTarget, IDDContactActivity.this);
					
					if( RtnIddPrefix2 != null )
					{
						fl_rtnIddPrefixFound_tgt = true;
						callNumber2 = legBTarget.substring(RtnIddPrefix2.length());
					}
				}        		
        		if (!Constants.release) Log.d("OneComm", "Call Back - White List Source without iddprefix: " + callNumber1);
        		if (!Constants.release) Log.d("OneComm", "Call Back - White List Target without iddprefix: " + callNumber2);
        		
        		// Check White List
				if( Constants.useWhiteList == true )
				{
					// Check Source
					if( fl_rtnIddPrefixFound_src == true)
					{
						boolean isCountryCodeInsideSrc = CallNumberProcess.isWithinWhitelist(callNumber1, IDDContactActivity.this);
						if( isCountryCodeInsideSrc == false )
						{
							if (!Constants.release) Log.d("OneComm", "Call Back - Leg A Blocked due to White List");
							return CALL_THROUGH_WHITE_LIST_BLOCK;
						}
					}
					// Check Target
					if( fl_rtnIddPrefixFound_tgt == true )
					{
						boolean isCountryCodeInsideTgt = CallNumberProcess.isWithinWhitelist(callNumber2, IDDContactActivity.this);
						if( isCountryCodeInsideTgt == false )
						{
							if (!Constants.release) Log.d("OneComm", "Call Back - Leg B Blocked due to White List");
							return CALL_THROUGH_WHITE_LIST_BLOCK;
						}						
					}
				}
				
				// Check IDD Prefix (OK) For EITHER ONE of SOURCE or TARGET
				if( fl_rtnIddPrefixFound_src == true || fl_rtnIddPrefixFound_tgt == true )
				{
					// check for Source
					if( !CallNumberProcess.isIDDPrefixAbleToMakeCallOfficelineSpecialIDDPrefix(legASource) && fl_rtnIddPrefixFound_src == true )
					{
						if (!Constants.release) Log.d("OneComm", "Call Back - Leg A Blocked due to IDD Prefix");
						return CALL_NOT_ALLOW_IDD_PREFIX;
					}
					
					// check for Target
					if( !CallNumberProcess.isIDDPrefixAbleToMakeCallOfficelineSpecialIDDPrefix(legBTarget) && fl_rtnIddPrefixFound_tgt == true )
					{
						if (!Constants.release) Log.d("OneComm", "Call Back - Leg B Blocked due to IDD Prefix");
						return CALL_NOT_ALLOW_IDD_PREFIX;
					}
					
					String tmp_iddStatus = dm.getIddStatus();
					
					if( tmp_iddStatus.equalsIgnoreCase("tidd") )
		    		{
		    			if (!Constants.release) Log.d("OneComm", "IDD Call - Call Blocked due to iddStatus: " + tmp_iddStatus);
						return 9;
					}
		    		else if( tmp_iddStatus.equalsIgnoreCase("suspend-tidd"  ))
		    		{
		    			if (!Constants.release) Log.d("OneComm", "IDD Call - Call Blocked due to iddStatus: " + tmp_iddStatus);
						return 10;
					}
		    		else if( tmp_iddStatus.equalsIgnoreCase("inactive-tidd"  ))
		    		{
		    			if (!Constants.release) Log.d("OneComm", "IDD Call - Call Blocked due to iddStatus: " + tmp_iddStatus);
						return 11;
		    		}
		    		else if( tmp_iddStatus.equalsIgnoreCase("inactive"  ))
		    		{
		    			if (!Constants.release) Log.d("OneComm", "IDD Call - Call Blocked due to iddStatus: " + tmp_iddStatus);
						return 12;
		    		}
					
					String tmp_iddCallBackPlan = dm.getIddCallBackPlan();
					
					if (!Constants.release) Log.d("OneComm", "IDD Call, checking IDDCallBackPlan = " + tmp_iddCallBackPlan);
					
					if( tmp_iddCallBackPlan.equalsIgnoreCase("0")  || tmp_iddCallBackPlan.equalsIgnoreCase("1") )			
					{
						if (!Constants.release) Log.d("OneComm", "IDD Call, not allow due to IDDCallBackPlan = " + tmp_iddCallBackPlan);
			    		return IDD_STATUS_CALL_NOT_ALLOW;
					}    			        					
    			}
    			
	        	// Only leg B gets the "133" prefix when private calling is on.
	        	if( dm.getPrivateCall().equals("YES"))
	        	{
	    			if (!Constants.release) Log.d("OneComm", "Native Call - Current target is - "+legBTarget);
	        		legBTarget="133"+legBTarget;
	        	}
    			
    			if (!Constants.release) Log.d("OneComm", "Native Call - Final Calling Number is - LegA: "+legASource+" legB: "+legBTarget);
    			
    			CommonXmlResult commonXmlResult = PlatformAPI.clickToCall(dm.getPID(),dm.getUID(), dm.getPwd(), legASource, legBTarget, dm.getDevicePin());
				
				if (!Constants.release && commonXmlResult != null) Log.d("OneComm", "clickToCall Result: " + commonXmlResult.getResultCode() + " - " + commonXmlResult.getMessage());
				
				// Only result code "0" counts as success; a null result or any other code is a
				// callback failure.
				if (commonXmlResult != null && ("0".equals(commonXmlResult.getResultCode())))
				{
					return CALL_BACK_SUCCESS;
				}
				else
				{
					return CALL_BACK_FAIL;
				}
    		}
    		else
    		{
    			return CALL_BACK_NUMBER_INVALID;
    		}    		
    	}
    	
    	/**
    	 * All doInBackground paths return a code, so result is never null here. CALL_BACK_FAIL is
    	 * shown with the call-through failure dialog.
    	 */
    	protected void onPostExecute(Integer result)
    	{    		
    		dismissCallBackDialog();
    		
    		if (result.equals(13))
    		{
    			showDialog(13);
    		}
    		else if ( result.equals(CALL_THROUGH_NATIVE_INCALL))
    		{
				showDialog(CALL_THROUGH_NATIVE_INCALL);
    		}
    		else if (result.equals(CALL_THROUGH_NO_SIM))
    		{
    			showDialog(CALL_THROUGH_NO_SIM);
    		}
    		else if (result.equals(CALL_THROUGH_CALL_BLOCK))
    		{
    			showDialog(CALL_THROUGH_CALL_BLOCK);
    		}
    		else if ( result.equals(CALL_THROUGH_WHITE_LIST_BLOCK))
			{
				showDialog(CALL_THROUGH_WHITE_LIST_BLOCK);
			}
    		else if ( result.equals(CALL_BACK_FAIL))
    		{
    			showDialog(CALL_THROUGH_FAIL);
    		}
    		else if ( result.equals(CALL_BACK_NUMBER_INVALID))
			{
    			showDialog(CALL_BACK_NUMBER_INVALID);
			}
    		else if ( result.equals(CALL_NOT_ALLOW_IDD_PREFIX))
			{
				showDialog(CALL_NOT_ALLOW_IDD_PREFIX);
			}
			else if (result.equals(IDD_MANAGEMENT_GET_FAIL))
			{
				showDialog(IDD_MANAGEMENT_GET_FAIL);
			}
			else if (result.equals(IDD_MANAGEMENT_EXCEED_LIMIT))
			{
				showDialog(IDD_MANAGEMENT_EXCEED_LIMIT);
			}
			else if (result.equals(IDD_STATUS_CALL_NOT_ALLOW))
    		{
				showDialog(IDD_STATUS_CALL_NOT_ALLOW);
    		}
			else if (result.equals(9))
			{
				showDialog(9);
			}
			else if (result.equals(10))
			{
				showDialog(10);
			}
			else if (result.equals(11))
			{
				showDialog(11);
			}
			else if (result.equals(12))
			{
				showDialog(12);
			}
    		else if (result.equals(CALL_BACK_SUCCESS))
			{
    			// Fixed Line Callback Success
    			showCallbackSuccessMessage();
    			// On success the notice auto-closes, leg B becomes the last outgoing number and a
    			// call history row with type 1007 and the current time is written.
    			dm.setLastOutgoingNumber(legBTarget);
    			// Save the last outgoing call to call log
    			
    			CallHistoryUtil callHistoryUtil = new CallHistoryUtil(IDDContactActivity.this);
				callHistoryUtil.open();
				long calltime = Calendar.getInstance().getTimeInMillis();
				String timeStamp = Long.toString(calltime);
				callHistoryUtil.createCallHistory(1007, "", timeStamp, false, legBTarget, legBTarget);
				callHistoryUtil.close();
			}
    		
    		super.onPostExecute(result);
    	}    	
   	}
    
    /**
     * Starts the switch only when the stored flag is "FALSE", ignoring case, and the plan is "4"
     * or "6"; after a successful switch the flag becomes "TRUE", so later resumes skip it.
     */
    public void changeToBWAnywhere() 
	{	
    	if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhere - BroadworkAnywhere Status: "+dm.getBroadworkAnywhere());
    	if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhere - IddCallBackPlan: "+dm.getIddCallBackPlan());	
    	if( dm.getBroadworkAnywhere().equalsIgnoreCase("FALSE") && ( dm.getIddCallBackPlan().equals("4") || dm.getIddCallBackPlan().equals("6") ) ) //Can Change to BWAnywhere
    	{			
			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhere - Start Change To Broadwork Anywhere");
			ChangeToBWAnywhereAsyncTask task = new ChangeToBWAnywhereAsyncTask();
			task.execute();
    	}
	}
    
    /**
     * Moves call forwarding onto the user's mobile number. If SIM ring is allowed it reads that
     * number and registers it, then turns personal simultaneous ring off; if call-through is
     * allowed and nothing was registered yet, it registers the stored call-through number; last it
     * enables the setting on the server.
     */
    public class ChangeToBWAnywhereAsyncTask extends AsyncTask<Object, Void, Integer>
   	{   	 	
   	 	@Override
   	    protected void onPreExecute()
	    {	
	    	super.onPreExecute();
	    	showProgressDialog();
	    }
   	 
    	@Override
    	protected Integer doInBackground(Object... params)
    	{
            String URI_PATH = "/com.broadsoft.xsi-actions/v2.0/user/"+dm.getBwUsername()+"/services/SimultaneousRingPersonal";
            String strEncodedAuthXSP = dm.getEncodedAuthXSP();
			boolean setMobileToBW = false;
    		
			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - Check Connection");
    		if( AppUtil.hasDataConnection(IDDContactActivity.this) == false )
    		{
    			return NO_INTERNET_CONNECTION;
    		}
    		
    		// SetBroadWorksAnywhereMobileNumber ( Only For Changing to Broadwork Anywhere )
    		String xspResult;
    		String callNumber = null;
    		
			setMobileToBW = false;

			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - AllowSIMRingStatus :"+dm.getAllowSIMRing());

			// The mobile number comes from the DN lookup when recording is "TRUE", otherwise from
			// the first active and address elements of the personal simultaneous-ring XML. An
			// empty DN or address leaves callNumber null, which later returns
			// MOBILE_NUMBER_SET_FAIL.
			if( dm.getAllowSIMRing().equals("TRUE")) 
			{
				if ( dm.getRecording().equals("TRUE"))
				{
				    String dn = HttpBroadworkAnywhere.broadworksAnywhereGetDN(IDDContactActivity.this);
				    if ( dn == null )
				    {
				    	return MOBILE_NUMBER_GET_FROM_SIMRING_FAIL;
				    }
				    if (!dn.equals(""))
				    {
				    	callNumber = dn;
				    }
					
					if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SimRing Persional Number: "+callNumber);
				}
				else
				{					
					HttpSimRingUtil httpUtil = new HttpSimRingUtil("http://xsp.telco.example", URI_PATH, strEncodedAuthXSP);
					InputStream inputStreamResult = httpUtil.runGet(getApplicationContext());

					String active = null;
					String address = "";
					if ( inputStreamResult != null )
					{
						if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is not NULL");
						try
						{
							if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional - httpGetResul: " + inputStreamResult);
							DocumentBuilder DocB = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							Document doc = DocB.parse(inputStreamResult);
							doc.getDocumentElement().normalize();
							// A reply without an active element throws inside the try and is
							// reported as MOBILE_NUMBER_GET_FROM_SIMRING_FAIL.
							active = doc.getElementsByTagName("active").item(0).getTextContent();
							if ( doc.getElementsByTagName("address").item(0) != null )
							{
								address = doc.getElementsByTagName("address").item(0).getTextContent();
							}										
	
							if ( address != null && !address.equals("") )
							{
								callNumber = address;
							}
							if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SimRing Persional XML active: "+active);
							if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SimRing Persional XML address: "+address);
						} 
						catch (Exception e)
						{
							if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is not NULL, but exception "+e.getLocalizedMessage());
							e.printStackTrace();
							return MOBILE_NUMBER_GET_FROM_SIMRING_FAIL;
						}
						finally
						{
							// A failure closing the stream also returns the fetch failure, even
							// after a good parse.
							try 
							{
								inputStreamResult.close();
							} 
							catch (IOException ie) 
							{
								ie.printStackTrace();
								return MOBILE_NUMBER_GET_FROM_SIMRING_FAIL;
							}
						}
					}
					else
					{
						if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : httpGetResult is NULL");
						return MOBILE_NUMBER_GET_FROM_SIMRING_FAIL;
					}
				}

				if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - GetMobileNumberFromSimRingPersional : SUCCESS");

				if ( callNumber == null )
				{
					if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber Fail, Mobile Number is Null");
					return MOBILE_NUMBER_SET_FAIL;
				}
				
				if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - simRingNumber: "+callNumber);

				// Checking Validity for callNumber
				if ( callNumber == null || callNumber.equals("") || CallNumberProcess.checkDestinationIsNumber(callNumber) == false )
				{
					return MOBILE_NUMBER_NOT_HK_NUM;
				}
				callNumber = CallNumberProcess.remove852(callNumber);
				
				// Checking for HK mobile Number
				if( CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(callNumber) == false )
				{
					return MOBILE_NUMBER_NOT_HK_NUM;
				}
				
				// Checking the block number list and special number
				if( CallNumberProcess.isNumberBlocked(callNumber, IDDContactActivity.this) || CallNumberProcess.isCallNumberBlocked(callNumber, IDDContactActivity.this) )
				{
					return MOBILE_NUMBER_BLOCKED;
				}
				
				if( AppUtil.hasDataConnection(IDDContactActivity.this) == false )
				{
					return NO_INTERNET_CONNECTION;
				}
				
				// The checked number is saved as both the last SIM ring number and the
				// call-through number before any server change.
				dm.setLastUseSimRingNumber(callNumber);
					
				dm.setCallThroughMobileNumber(callNumber);			
    			// Get DN for broadworks anywhere (non-simringing version)
    			String broadworksAnywhereGetDNResultOldDN = HttpBroadworkAnywhere.broadworksAnywhereGetDN(IDDContactActivity.this);
    			if( broadworksAnywhereGetDNResultOldDN == null )
    			{
    				return MOBILE_NUMBER_SET_FAIL;
    			}

    			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - broadworksAnywhereGetDN result: oldDN: " + broadworksAnywhereGetDNResultOldDN);

    			// An empty current DN means none is registered, so the number is added; otherwise
    			// the old DN is replaced with the new one.
    			if ( broadworksAnywhereGetDNResultOldDN.equals("") )
    			{
    				if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to add number for broadworks anywhere.");
    				boolean broadworksAnywhereAddNewNumber = HttpBroadworkAnywhere.broadworksAnywhereAddNewNumber(IDDContactActivity.this, callNumber);
    				if( broadworksAnywhereAddNewNumber == true )
    				{
    					setMobileToBW = true;
    				}
    				else
    				{
    					return MOBILE_NUMBER_SET_FAIL;
    				}
    			}
    			else
    			{
    				if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to modify number for broadworks anywhere.");
    				boolean broadworksAnywhereModifyPhoneNumber = HttpBroadworkAnywhere.broadworksAnywhereModifyPhoneNumber(IDDContactActivity.this, broadworksAnywhereGetDNResultOldDN, callNumber);
    				if( broadworksAnywhereModifyPhoneNumber == true )
    				{
    					setMobileToBW = true;
    				}
    				else
    				{
    					return MOBILE_NUMBER_SET_FAIL;
    				}
    			}
    			
    			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber : SUCCESS");

				// Disable the personal simultaneous ring
				String AnswerConfirmationRequired = dm.getAnswerConfirmationRequired();
				dm.getlastUseSimRingNumber();
				// Sends the simultaneous-ring XML built with false to turn that service off; only
				// a put result of 1103 counts as success.
				String xmlContent = CallMgntPresenceMgntActivity.setupHttpSimRingXML(false,"",AnswerConfirmationRequired,dm);
	        	HttpSimRingUtil httpUtil = new  HttpSimRingUtil("http://xsp.telco.example", URI_PATH, strEncodedAuthXSP, xmlContent);
	        	int putResultCode = httpUtil.runPut(getApplicationContext());
	        	if (putResultCode != 1103)
	    		{
	        		return DISABLE_SIM_RING_FAIL;        		
	        	}
				if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - DisableSimRingPersonal : SUCCESS");
			}
			
			// Set Call Mobile to Broadwork Anywhere
			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - getAllowCallThrough : "+dm.getAllowCallThrough().equals("TRUE"));
			if( dm.getAllowCallThrough().equals("TRUE"))
			{
				if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - setMobileToBW : "+setMobileToBW);
				
				// If the mobile number is already set, no need to set again.
				if( setMobileToBW == false )
				{
					if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - GetCallThroughMobileNumber : "+dm.getCallThroughMobileNumber());
					if( !dm.getCallThroughMobileNumber().equals("") )
					{
						String callThroughNumber = dm.getCallThroughMobileNumber(); // Get Mobile Number From Session
		    			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - callThroughNumber: "+callThroughNumber);

						// Checking Validity for calledPartyAddress
						if ( callThroughNumber == null || callThroughNumber.equals("") || CallNumberProcess.checkDestinationIsNumber(callThroughNumber) == false )
						{
							return MOBILE_NUMBER_NOT_HK_NUM;
						}
						callThroughNumber = CallNumberProcess.remove852(callThroughNumber);
			    		
			    		// Checking for HK mobile Number
			    		if( CallMgntPresenceMgntActivity.checkDestinationIsHKMobileNumber(callThroughNumber) == false )
			    		{
			    			return MOBILE_NUMBER_NOT_HK_NUM;
			    		}
						
						// Checking the block number list and special number
						if( CallNumberProcess.isNumberBlocked(callThroughNumber, IDDContactActivity.this) || CallNumberProcess.isCallNumberBlocked(callThroughNumber, IDDContactActivity.this) )
						{
							return MOBILE_NUMBER_BLOCKED;
						}
						
						if( AppUtil.hasDataConnection(IDDContactActivity.this) == false )
						{
							return NO_INTERNET_CONNECTION;
						}
						
						dm.setLastUseSimRingNumber(callThroughNumber);
							
						dm.setCallThroughMobileNumber(callThroughNumber);
		    			// Get DN for broadworks anywhere (non-simringing version)
		    			String broadworksAnywhereGetDNResultOldDN_CallThrough = HttpBroadworkAnywhere.broadworksAnywhereGetDN(IDDContactActivity.this);
		    			if( broadworksAnywhereGetDNResultOldDN_CallThrough == null )
		    			{
		    				return MOBILE_NUMBER_SET_FAIL;
		    			}
		    			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - broadworksAnywhereGetDN result: oldDN: " + broadworksAnywhereGetDNResultOldDN_CallThrough);

		    			if ( broadworksAnywhereGetDNResultOldDN_CallThrough.equals("") )
		    			{
		    				if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to add number for broadworks anywhere.");
		    				boolean broadworksAnywhereAddNewNumber = HttpBroadworkAnywhere.broadworksAnywhereAddNewNumber(IDDContactActivity.this, callThroughNumber);
		    				if( broadworksAnywhereAddNewNumber == true )
		    				{
		    					setMobileToBW = true;
		    				}
		    				else
		    				{
		    					return MOBILE_NUMBER_SET_FAIL;
		    				}
		    			}
		    			else
		    			{
		    				if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber - going to modify number for broadworks anywhere.");
		    				boolean broadworksAnywhereModifyPhoneNumber = HttpBroadworkAnywhere.broadworksAnywhereModifyPhoneNumber(IDDContactActivity.this, broadworksAnywhereGetDNResultOldDN_CallThrough, callThroughNumber);
		    				if( broadworksAnywhereModifyPhoneNumber == true )
		    				{
		    					setMobileToBW = true;
		    				}
		    				else
		    				{
		    					return MOBILE_NUMBER_SET_FAIL;
		    				}
		    			}
		    			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - SetBroadWorksAnywhereMobileNumber : SUCCESS");
					}
				}
			}
			
    		// Reply "1008" maps to dialog id 7 and "1016" to dialog id 6; "0" saves the flag as
    		// "TRUE", then toggles SIM ring off for the last used number; null or any other reply
    		// is SET_BW_ANYWHERE_FAIL.
    		xspResult = HttpBroadworkAnywhere.callAPISetBWAnywhere("TRUE", dm);
    		if ( xspResult == null )
			{
				return SET_BW_ANYWHERE_FAIL;
			}
    		if ( xspResult.equals("1008") )
			{
				return 7;
			}
			else if ( xspResult.equals("1016") )
			{
				return 6;
			}
			else if ( xspResult.equals("0") )
			{
    			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - Set Broadwork Anywhere: SUCCESS");
    			
    			dm.setBroadworkAnywhere("TRUE");
    			
				boolean disableBroadworksAnywhereResult = HttpBroadworkAnywhere.broadworksAnywhereToggleSimRing(IDDContactActivity.this, false, dm.getlastUseSimRingNumber());
				if( disableBroadworksAnywhereResult == false )
				{
					return DISABLE_BROADWORKS_ANYWHERE_FAIL;
				}
	        	if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - Disable Broadworks Anywhere: SUCCESS");
	        	
	        	return CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS;							
			}
			else 
			{
				return SET_BW_ANYWHERE_FAIL;
			}
    	}
    	
    	/**
    	 * Closes the spinner, then shows a dialog only for the codes tested below.
    	 */
    	protected void onPostExecute(Integer result)
    	{    		
    		super.onPostExecute(result);
    		
    		dismissProgressDialog();
    		    		
    		if ( result.equals(NO_INTERNET_CONNECTION))
    		{
    			showDialog(NO_INTERNET_CONNECTION);
    		}
    		else if ( result.equals(MOBILE_NUMBER_GET_FROM_SIMRING_FAIL) )
    		{
    			showDialog(MOBILE_NUMBER_GET_FROM_SIMRING_FAIL);
    		}
    		else if ( result.equals(MOBILE_NUMBER_NOT_HK_NUM))
    		{
    			showDialog(MOBILE_NUMBER_NOT_HK_NUM);
    		}
    		else if ( result.equals(MOBILE_NUMBER_BLOCKED))
    		{
    			showDialog(MOBILE_NUMBER_BLOCKED);
    		}
    		else if ( result.equals(MOBILE_NUMBER_SET_FAIL))
    		{
    			if (!Constants.release) Log.d("OneComm","ChangeToBWAnywhereAsyncTask - MOBILE_NUMBER_SET_FAIL");
    			showDialog(MOBILE_NUMBER_SET_FAIL);
    		}
    		else if ( result.equals(DISABLE_SIM_RING_FAIL))
    		{
    			showDialog(DISABLE_SIM_RING_FAIL);
    		}
    		else if ( result.equals(CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS))
    		{
    			showDialog(CHANGE_TO_BROADWORK_ANYWHERE_SUCCESS);
    		}    		
    	}
   	}
    
    /**
     * Plain holder for a contact's detail-view fields, with no behaviour of its own.
     */
    private class DetailViewInfo
    {
    	public boolean isFav;
    	public String displayName;
    	public String orgInfo;
    	public Drawable photo;
    }
    
    /**
     * getCurrentFocus may be null when nothing has focus; the resulting exception is caught, so
     * the call then returns without doing anything.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = 
                (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // Ignore exceptions if any
        }
}
    
    /**
     * Resets all three tab backgrounds, highlights the selected one and records it as the current
     * tab; an unknown value highlights none but is still stored.
     */
    private void displayClickedSelection(String select) {
    	// Set back the normal background for tab bar buttons
    	textBtnHeaderPersonalPb.setBackgroundResource(R.drawable.btn_header_green_bg);
        textBtnHeaderCompanyPb.setBackgroundResource(R.drawable.btn_header_green_bg);
        textBtnHeaderFavorites.setBackgroundResource(R.drawable.btn_header_green_bg);
        
        // Set the clicked selection's background
        switch (select) {
			case "DISPLAY_CONTACT_PERSONAL" :
				textBtnHeaderPersonalPb.setBackgroundResource(R.drawable.btn_green_bg_click);
				break;
			case "DISPLAY_CONTACT_COMPANY" :
				textBtnHeaderCompanyPb.setBackgroundResource(R.drawable.btn_green_bg_click);
				break;
			case "DISPLAY_CONTACT_FAVORITE" :
				textBtnHeaderFavorites.setBackgroundResource(R.drawable.btn_green_bg_click);
				break;
		}
        currentDisplayContact = select;
    }
    
	//************************************************** Button Tab Bar onClick() *****************************************************
	public void onClick(View view)
	{
		switch (view.getId()) 
		{
			case R.id.contact_list_personal_pb_ibtn :
			case R.id.contact_list_personal_pb_btn :
				textBtnHeaderCompanyPb.setPressed(false);
				textBtnHeaderCompanyPb.invalidate();
				
				if (!currentDisplayContact.equals("DISPLAY_CONTACT_PERSONAL")) {
					displayClickedSelection("DISPLAY_CONTACT_PERSONAL");
					updateDisplayPersonalContactList(null);
					resetSearchBoxText();
				}
				
				break;

			case R.id.contact_list_company_pb_ibtn :
			case R.id.contact_list_company_pb_btn :
				textBtnHeaderPersonalPb.setPressed(false);
				textBtnHeaderPersonalPb.invalidate();
				
				if (!currentDisplayContact.equals("DISPLAY_CONTACT_COMPANY")) {
					// The search box is cleared before the tab changes, so the watcher cannot
					// rebuild the old list; the company list is then parsed from the stored file,
					// not fetched.
					resetSearchBoxText();
					displayClickedSelection("DISPLAY_CONTACT_COMPANY");
					decodeCompanyPhoneBook(null);
				}
				
				break;

			case R.id.contact_list_favorites_ibtn :
			case R.id.contact_list_favorites_btn :
				if (!currentDisplayContact.equals("DISPLAY_CONTACT_FAVORITE")) {
					displayClickedSelection("DISPLAY_CONTACT_FAVORITE");
		       		updateDisplayPersonalFavoriteList(null);
                    resetSearchBoxText();
				}
				break;
		}
	}

	/**
	 * firstTime allows one retry: a reply containing "sessionExpired" gets a new session, which
	 * calls this again with false, and a second expiry just stops. On success the subscriber array
	 * at data[0].data.Subscriber is cached and shown unfiltered.
	 */
	public void callApiMsCorporatePhonebook(final boolean firstTime) {
		PlatformAPI.getMetaSwitchCorporatePhonebook(this, new ApiResultCallback() {
			public void onSuccessResult(int code, String result) {
				if (result.contains("sessionExpired")) {
					if (!Constants.release) Log.d("OneComm", "sessionExpired first time");
					if (firstTime) {
						callApiGetMsSessionId(IDDContactActivity.this);
					} else {
						if (!Constants.release) Log.d("OneComm", "sessionExpired second time, end");
					}
				} else {
					if (!Constants.release) Log.d("OneComm", "getMetaSwitchCallLog success");
					JSONArray jsonArray = null;
					try {
						JSONObject object = new JSONObject(result);
						jsonArray = object.getJSONArray("data").getJSONObject(0).getJSONObject("data").getJSONArray("Subscriber");
						metaCompanyPbList = jsonArray;
						updateMsDisplayCompanyContactList(jsonArray, null);
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that does not have that shape hides the refresh bar;
						// onFailResult only logs and leaves the bar as it is.
						changeRefreshingStateBarHeight(ACTION_HIDING, 0);
					}
				}
			}

			public void onFailResult(int code, String result) {
				if (!Constants.release) Log.d("OneComm", "getMetaSwitchCallLog fail");
			}
		});
	}

	public void callApiGetMsSessionId(Context context) {
		String extension = "";
		String password = "";
		
		DataManipulate dataManipulate = new DataManipulate(context);
		// Session credentials are the stored fixed number and the stored password for this
		// platform, read through a new DataManipulate for the given context.
		extension = dataManipulate.getFixedNumber();
		password = dataManipulate.getMetaSwitchUserPw();
		
		PlatformAPI.metaSwitchGetSessionId(context, extension, password, new ApiResultCallback() {
			public void onSuccessResult(int code, String result) {
				if (!Constants.release) Log.d("OneComm", "callApiGetMsSessionId success");
				callApiMsCorporatePhonebook(false);
			}

			public void onFailResult(int code, String message) {
				if (!Constants.release) Log.d("OneComm", "callApiGetMsSessionId fail");
				showAlertDialog("callApiGetMsSessionId fail", code);
			}
		});
	}
	
	/**
	 * Appends the code in parentheses, for example ("failed", 500) shows "failed(500)".
	 */
	public void showAlertDialog(String msg, int code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		
		builder.setCancelable(false);
		builder.setMessage(msg + "(" + code + ")");
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	/**
	 * Joins the names with one space and uses whichever one exists; with neither it gives
	 * "Unknown", for example (null, "Chan") gives "Chan".
	 */
	private String getFullName(String firstName, String lastName) {
		String fullName;
		if (firstName == null && lastName == null) {
			fullName = "Unknown";
		} else if (firstName == null) {
			fullName = lastName;
		} else if (lastName == null) {
			fullName = firstName;
		} else {
			fullName = firstName + " " + lastName;
		}
		return fullName;
	}

	/**
	 * Unstars the contact whose _ID is the group id at position Fav in the current favourites
	 * adapter, then shows the favourites layout again.
	 */
	private void delFavoriteNumber(int Fav) {
		ContentValues values = new ContentValues();
		values.put(Contacts.STARRED, 0);
		getContentResolver().update(Contacts.CONTENT_URI, values, "_id= ?", new String[]{String.valueOf(mAdapter.getGroupId(Fav))});
				
		if (!Constants.release) Log.d("OneComm","favoritesView ");
		textBtnHeaderCompanyPb.setVisibility(View.GONE);
		textBtnHeaderPersonalPb.setVisibility(View.GONE);
		textBtnHeaderFavorites.setVisibility(View.GONE);
		goAddrBook.setVisibility(View.VISIBLE);
		FavBar.setVisibility(View.VISIBLE);
		textBtnHeaderFavorites.performClick();
		textBtnHeaderFavorites.setPressed(true);
		textBtnHeaderFavorites.invalidate();
		
		textBtnHeaderFavorites.postDelayed(new Runnable() {
			public void run() {
				textBtnHeaderFavorites.setPressed(false);
				textBtnHeaderFavorites.invalidate();
			}
		}, 800);
		
		if (!currentDisplayContact.equals("DISPLAY_CONTACT_FAVORITE")) {
			displayClickedSelection("DISPLAY_CONTACT_FAVORITE");
       		updateDisplayPersonalFavoriteList(null);
			resetSearchBoxText();
		}
	}

	/**
	 * Stars the contact with id FavID; String.valueOf turns a null FavID into "null", which
	 * matches no row. It then switches the mode to favourites and shows that list.
	 */
	private void selectedFavoriteNumber(String FavID, String phoneNum) {

		ContentValues values = new ContentValues();
		values.put(Contacts.STARRED, 1);
		if (!Constants.release) Log.d("OneComm", "FavID: " + FavID);
		getContentResolver().update(Contacts.CONTENT_URI, values, "_id= ?", new String[]{String.valueOf(FavID)});
		
		if (!Constants.release) Log.d("OneComm","favoritesView ");
		IDDContactMode = "favorites";
		textBtnHeaderCompanyPb.setVisibility(View.GONE);
		textBtnHeaderPersonalPb.setVisibility(View.GONE);
		textBtnHeaderFavorites.setVisibility(View.GONE);
		goAddrBook.setVisibility(View.VISIBLE);
		FavBar.setVisibility(View.VISIBLE);
		textBtnHeaderFavorites.performClick();
		textBtnHeaderFavorites.setPressed(true);
		textBtnHeaderFavorites.invalidate();

		textBtnHeaderFavorites.postDelayed(new Runnable() {
			public void run() {
				textBtnHeaderFavorites.setPressed(false);
				textBtnHeaderFavorites.invalidate();
			}
		}, 800);

		if (!currentDisplayContact.equals("DISPLAY_CONTACT_FAVORITE")) {
			displayClickedSelection("DISPLAY_CONTACT_FAVORITE");
       		updateDisplayPersonalFavoriteList(null);
			resetSearchBoxText();
		}
	}
	
    /**
     * Rounds a down to a multiple of b: (17, 5) gives floor(3.4) * 5 = 15, and (-3, 5) gives -5.
     */
    int roundDown(double a, double b)
    {
        return (int)(Math.floor(a / b) * b);
    }
	//***********************************************************************************************************************
    
    private void selectedNumberForCall(String formatedNumber)
    {
    	if (!Constants.release) Log.d("OneComm", "CONTACTDETAILS: "+ getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD));
    	if (getIntent().hasExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD)) 
    	{
    		Intent resultIntent = new Intent();	        
    		resultIntent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, formatedNumber);
    		resultIntent.putExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE, getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));
    		if (!Constants.release) Log.d("OneComm", "CALL_MGNT_FIXED_LINE_FORWARD_Formatted Number: "+" "+PhoneNumberUtils.stripSeparators(formatedNumber).toString());
    		if (!Constants.release) Log.d("OneComm", "CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE: "+" "+getIntent().getStringExtra(CONTACT_DETAILS_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE));
	        setResult(Activity.RESULT_OK, resultIntent);
	        finish();
	        return;
    	}
    	Intent resultIntent = new Intent();	        
        resultIntent.putExtra(CONTACT_DETAILS_RESULT_NUMBER, formatedNumber);
        if (!Constants.release) Log.d("OneComm", "Formatted Number: "+" "+PhoneNumberUtils.stripSeparators(formatedNumber).toString());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
    
    private void iddPrefixAlertOne(final String checkedIDDPrefix, final  String formattedNumber)
	{		
		// Replaces the matched prefix with "+", for example prefix "0060" and "00601234" gives
		// "+1234".
		final String passing2Number = "+" + formattedNumber.substring( checkedIDDPrefix.length() );		
		String str = String.format(getString(R.string.idd_prefix_alert_one), passing2Number);
		
		AlertDialog.Builder alertOne = new AlertDialog.Builder(this);
		alertOne.setMessage(str)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{				
				public void onClick(DialogInterface dialog, int which)
				{
					iddPrefixAlertAgree(passing2Number, formattedNumber);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener()
			{				
				public void onClick(DialogInterface dialog, int which)
				{
					// Refusing drops a "0060" number's prompts and returns it as dialled; any
					// other prefix asks once more.
					if( checkedIDDPrefix.equalsIgnoreCase("0060"))
					{
						selectedNumberForCall(formattedNumber);
					}
					else // Other IDD CountryCode
					{
						iddPrefixAlertTwo(passing2Number, formattedNumber);
					}	
				}				
			});		
		
		alertOne.create().show();		
	}
    
    /**
     * Second prompt: agreeing opens the save confirmation, refusing opens the third prompt.
     */
    private void iddPrefixAlertTwo(final String passing2Number, final  String formattedNumber)
	{
    	String str = String.format(getString(R.string.idd_prefix_alert_two), passing2Number);
    	
    	AlertDialog.Builder alertTwo = new AlertDialog.Builder(this);
		alertTwo.setMessage(str)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{				
				public void onClick(DialogInterface dialog, int which)
				{
					iddPrefixAlertAgree(passing2Number, formattedNumber);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener()
			{				
				public void onClick(DialogInterface dialog, int which)
				{
					iddPrefixAlertThree(passing2Number, formattedNumber);
				}				
			});
		
		alertTwo.create().show();
	}
    
    /**
     * Last prompt: agreeing opens the save confirmation, refusing returns the number as dialled.
     */
    private void iddPrefixAlertThree(final String passing2Number, final  String formattedNumber)
	{
		String str = String.format(getString(R.string.idd_prefix_alert_three), passing2Number);
		
		AlertDialog.Builder alertThree = new AlertDialog.Builder(this);
		alertThree.setMessage(str)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{				
				public void onClick(DialogInterface dialog, int which)
				{
					iddPrefixAlertAgree(passing2Number, formattedNumber);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener()
			{				
				public void onClick(DialogInterface dialog, int which)
				{
					selectedNumberForCall(formattedNumber);
				}				
			});
		
		alertThree.create().show();		
	}
    
    /**
     * Yes writes the "+" form into DATA1, the phone number column, of the Data row with id
     * select_temp_id and returns the "+" form; a failed write is only printed. No returns the
     * original number.
     */
    private void iddPrefixAlertAgree(final String passing2Number, final  String formattedNumber)
	{
    	String str = String.format(getString(R.string.idd_prefix_alert_agree), passing2Number);		
		AlertDialog.Builder alertThree = new AlertDialog.Builder(this);
		alertThree.setMessage(str)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{				
				public void onClick(DialogInterface dialog, int which)
				{
				    try {
						// Store the number in international format in the contact
						ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

						operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
								.withSelection(ContactsContract.CommonDataKinds.Phone._ID + "=?",
										new String[]{String.valueOf(select_temp_id)})
								.withValue(ContactsContract.Data.DATA1, passing2Number)
								.build());

						getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}
					selectedNumberForCall(passing2Number);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener()
			{				
				public void onClick(DialogInterface dialog, int which)
				{
					selectedNumberForCall(formattedNumber);
				}				
			});
		
		alertThree.create().show();		
	}
}
