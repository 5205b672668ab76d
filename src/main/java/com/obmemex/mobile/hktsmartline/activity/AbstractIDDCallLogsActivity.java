/*
 * Shows the user's call history in a list with four filter tabs (all, placed, received, missed)
 * and a pull-to-refresh bar, taking data from one of two back ends chosen by dm.getPlatform(). On
 * the XSI path, callAPIXsiCallLogs downloads an XML document to XsiCallLogsTemp.xml.
 * updateXsiCallLogsStorage then copies it to XsiCallLogsUpdated.xml, and decodeXsiCallLogs parses
 * that copy on a worker thread into XsiCallLogs lists, which updateDisplayXsiCallLogsList binds on
 * the UI thread. On the Ms path (the other platform value tested throughout), callApiMsCallLog
 * fetches JSON through PlatformAPI, arrayConverter splits it into three string lists, and
 * updateMsDisplayXsiCallLogsList binds them with msXsiCallLogsAdapter. The isRefreshing flag is
 * shared by the resume logic, the touch listener, the button handlers and the worker threads, and
 * the static currentDisplayCallLogs decides which list every redraw shows.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.base.MetaSwitchSessionId;
import com.obmemex.mobile.hktsmartline.model.XsiCallLogsXmlResult;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXsiCallLogsUtil;
import com.obmemex.mobile.hktsmartline.util.XsiCallLogs;
import com.obmemex.mobile.hktsmartline.xml.XsiCallLogsXMLContentHandler;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class AbstractIDDCallLogsActivity extends CustomActivity implements OnClickListener {
	
	/**
	 * Account status codes; ACCOUNT_SUSPENDED through ACCOUNT_INVALID_PASSWORD double as dialog
	 * ids in onCreateDialog, while ACCOUNT_NORMAL has no case there, so onCreateDialog returns
	 * null for it.
	 */
	private static final int ACCOUNT_NORMAL = 0;
	private static final int ACCOUNT_SUSPENDED = 1;
	private static final int ACCOUNT_TOS = 2;
	private static final int ACCOUNT_TERMINATED = 3;
	private static final int ACCOUNT_IDD_TIDD = 4;
	private static final int ACCOUNT_NOT_CHECK = 5;
	private static final int ACCOUNT_INVALID_DEVICE_PIN = 6;
	private static final int ACCOUNT_INVALID_PASSWORD = 7;
	
	/**
	 * Further dialog ids for onCreateDialog; they share one switch with the account codes above,
	 * so two equal values would not compile. CALL_BACK_SUCCESS, CALL_BACK_FAIL and
	 * IDD_STATUS_CALL_NOT_ALLOW have no case there and also yield null.
	 */
	final private int NO_INTERNET_CONNECTION = 1658;
	final private int IDD_MANAGEMENT_GET_FAIL = 1659;
	final private int IDD_MANAGEMENT_EXCEED_LIMIT = 1660;
	final private int MAKE_CALL_NUMBER_BLOCK = 1661;
	final private int MAKE_CALL_NO_SIM = 1662;
	final private int MAKE_CALL_NATIVE_INCALL = 1663;
	final private int MAKE_CALL_WHITE_LIST_BLOCK = 1664;
	final private int MAKE_CALL_NOT_ALLOW_IDD_PREFIX = 1665;
	final private int MAKE_CALL_NUMBER_INVALID = 1666;
	final private int CALL_BACK_SUCCESS = 1667;
	final private int CALL_BACK_FAIL = 1668;
	final private int IDD_STATUS_CALL_NOT_ALLOW = 1669;
	
	/**
	 * Static counter of decode redraws, read only by the log lines in decodeXsiCallLogs; being
	 * static it keeps counting across activity instances.
	 */
	private static int times = 0;
	private DataManipulate dm;
	private RelativeLayout wholeLayout;
	private ProgressDialog mCallBackDialog;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Set in onCreate and onResume and cleared in onPause; static and public, so it is readable
	 * without an instance.
	 */
	public static boolean isFromCallLog = false;
	/**
	 * Static, so the chosen tab survives the activity being recreated in the same process; its
	 * values are the four XSI_CALL_LOGS_* strings matched by onResumeContent, decodeXsiCallLogs
	 * and displayClickedSelection.
	 */
	public static String currentDisplayCallLogs = "XSI_CALL_LOGS_PLACED";
	/**
	 * Holds the fetch thread started from decodeXsiCallLogs when no decoded file exists yet; it is
	 * assigned and started there and nowhere joined.
	 */
	private Thread getCallLogsThread;
	
	protected ListView callLogsListView = null;
	private Button allBtn = null;
	private Button placedBtn = null;
	protected Button receivedBtn = null;
	protected Button missedBtn = null;
	protected LayoutInflater inflater;
	private XsiCallLogsAdapter xsiCallLogsAdaptor;
	private msXsiCallLogsAdapter msXsiCallLogsAdaptor;
	
	private RelativeLayout refreshIndiLayout = null;
	private TextView refreshIndiText = null;
	private OnTouchListener expandListViewOnTouchListener = null;
	
	// PULL TO REFRESH (start)
	private boolean isScrollingToRefresh = false;
	/**
	 * Set while a fetch or re-decode runs. onResumeContent and the file-not-found branch of
	 * decodeXsiCallLogs check and set it under the activity lock, the touch listener and tab
	 * handlers read it before starting another load, and each worker clears it when its load call
	 * returns.
	 */
	protected boolean isRefreshing = false;
	/**
	 * Raw screen Y of the last ACTION_DOWN; every pull distance is measured from it.
	 */
	private int lastTouchDownY = 0;
	private int lastNewTouchY = 0;
	/**
	 * Pull distance in raw pixels at which the bar text switches to release-to-refresh and at
	 * which lifting the finger starts a refresh; since the bar only grows past 150 pixels, it is
	 * 150 pixels tall at this point.
	 */
	private final int pullDownLimit = 300;
	
	// Different state of pull to refresh (dragging down to a limit)
	private final String STATE_PULL_TO_REFRESH = "STATE_PULL_TO_REFRESH";
	/**
	 * These state strings and the action strings below are case labels in
	 * changeRefreshStateBarText and changeRefreshingStateBarHeight, which compiles only because
	 * they are final fields initialised with literals and so are compile-time constants.
	 */
	private final String STATE_RELEASE_TO_REFRESH = "STATE_RELEASE_TO_REFRESH";
	private final String STATE_REFRESHING = "STATE_REFRESHING";
	
	// Different page movement, there are scroll down, scroll up and releasing from highest point
	private final String ACTION_PULLING = "PULLING";
	/**
	 * Protected, so subclasses can collapse the bar with
	 * changeRefreshingStateBarHeight(ACTION_HIDING, 0); the other two actions are private.
	 */
	protected final String ACTION_HIDING = "HIDING";
	private final String ACTION_REFRESHING = "REFRESHING";
	// PULL TO REFRESH (end)
	
	// CALL LOG TYPE
	public int callType = 0;
	/**
	 * Type codes passed to arrayConverter to pick the DialedCalls, AnsweredCalls or MissedCalls
	 * key; msXsiCallLogsAdapter writes the same numbers (3, 2, 1) into callType as literals, so
	 * the two must stay in step.
	 */
	private final int CALL_LOG_MISSED = 1;
	private final int CALL_LOG_ANSWERED = 2;
	private final int CALL_LOG_DIALED = 3;
	/**
	 * XSI lists filled by decodeXsiCallLogs; null means nothing has been decoded yet, which is
	 * what makes onResumeContent and the tab handlers fall back to decodeXsiCallLogs.
	 */
	protected List<XsiCallLogs> callLogsPlacedList = null;
	protected List<XsiCallLogs> callLogsReceivedList = null;
	protected List<XsiCallLogs> callLogsMissedList = null;
	protected List<XsiCallLogs> callLogsAllList = null;
	/**
	 * Ms lists of raw JSON object strings set by callLogResultHandling; they stay null until the
	 * first successful fetch, and updateMsDisplayXsiCallLogsList only logs for a null list.
	 */
	protected List<String> callLogMissed = null;
	protected List<String> callLogAnswered = null;
	protected List<String> callLogDialed = null;
	/**
	 * Filled lazily by haveCallThru(); null means the setting has not been read yet.
	 */
	private Boolean haveCallThru = null;
	
	// sorting time for displaying
	static final Comparator<XsiCallLogs> byDate = new Comparator<XsiCallLogs>() {
		// One SimpleDateFormat is shared by every comparison; SimpleDateFormat keeps mutable parse
		// state, and compare is synchronized on the comparator around its use.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm");
		// Rebuilds each entry's day and minute as text, parses them back into one Date and returns
		// dt2.compareTo(dt1), so newer calls sort first: an entry at 10:05 compared with one at
		// 09:30 on the same day gives a negative result and stays ahead. Seconds are dropped, so
		// two calls in the same minute compare equal and keep their input order under the stable
		// Collections.sort. If either part is absent the joined text fails to parse, the Date is
		// null, and that entry sorts after all dated ones.
		public synchronized int compare(XsiCallLogs time1, XsiCallLogs time2) {
			String hour1 = "";
			Date date1Format = time1.getCallFormatedTime();
			if (date1Format != null) {
				hour1 = AppUtil.formatDateToString(date1Format, "HH:mm");
			}
			String day1 = "";
			Date date2Format = time1.getCallFormatedDate();
			if (date2Format != null) {
				day1 = AppUtil.formatDateToString(date2Format, "yyyy-MM-dd");
			}
			
			String hour2 = "";
			Date date3Format = time2.getCallFormatedTime();
			if (date3Format != null) {
				hour2 = AppUtil.formatDateToString(date3Format, "HH:mm");
			}
			String day2 = "";
			Date date4Format = time2.getCallFormatedDate();
			if (date4Format != null) {
				day2 = AppUtil.formatDateToString(date4Format, "yyyy-MM-dd");
			}
			
			Date dt1 = null;
			Date dt2 = null;
			try {
				dt1 = sdf.parse(day1 + hour1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				dt2 = sdf.parse(day2 + hour2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (dt1 == null || dt2 == null) {
				return dt1 == dt2 ? 0 : (dt1 == null ? 1 : -1);
			}
			return dt2.compareTo(dt1);
		}
	};
	
	private TimerTask task = null;
	private static boolean enterResume = true;
	private String action = "";
	
	/**
	 * Wires the list, the four filter buttons and the pull-to-refresh bar; it loads no data, which
	 * happens in onResume right after. Row taps are enabled only when haveCallThru() is true or
	 * the platform is the Ms one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.xsi_call_logs);
		if (!Constants.release)	Log.d("OneComm", "IDDCallLogsActivity onCreate");
		isFromCallLog = true;
		
		// dm must exist before haveCallThru() and the row click listener below read it.
		dm = new DataManipulate(this);
		
		// get interface components
		wholeLayout = (RelativeLayout)findViewById(R.id.xsi_call_logs_layout);
		callLogsListView = (ListView)findViewById(R.id.xsi_call_logs_listview);
		// The touch listener drives pull-to-refresh; it reads the refresh bar views only when a
		// gesture arrives, so assigning them a few lines later is enough.
		callLogsListView.setOnTouchListener(expandListViewOnTouchListenerSetup());
		inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allBtn = (Button)findViewById(R.id.xsi_call_logs_all_btn);
		placedBtn = (Button)findViewById(R.id.xsi_call_logs_placed_btn);
		receivedBtn = (Button)findViewById(R.id.xsi_call_logs_received_btn);
		missedBtn = (Button)findViewById(R.id.xsi_call_logs_missed_btn);
		allBtn.setOnClickListener(this);
		placedBtn.setOnClickListener(this);
		receivedBtn.setOnClickListener(this);
		missedBtn.setOnClickListener(this);
		
		// Pull to refresh - prepare status of refreshing
		refreshIndiLayout = (RelativeLayout)findViewById(R.id.xsi_call_logs_refresh_indi_layout);
		refreshIndiText = (TextView)findViewById(R.id.xsi_call_logs_refresh_indi_text);
		title = (RelativeLayout)findViewById(R.id.call_log_title);
				
		// The platform is checked once here, so a platform value that changes later neither adds
		// nor removes the row click handler.
		if (haveCallThru() || "metaswitch".equals(dm.getPlatform())) {
			// IDD call thru
			callLogsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view, int position,
						long id) {
					// The Ms adapter holds JSON strings; a row without DirectoryNumber makes
					// getString throw, which is caught, so tapping such a row pastes nothing.
					if("metaswitch".equals(dm.getPlatform())){
						String item = msXsiCallLogsAdaptor.getItem(position);
						String number = "";
						try {
							JSONObject callEntry = new JSONObject(item);
							number =  callEntry.getString("DirectoryNumber");
							if (!Constants.release) {
								Log.d("OneComm", "Selected Number: " + number);
							}
							if (number != null && !number.equals("")) {
								pasteCallNumberToKeypad(number);
							}
						} catch(JSONException e) {
							e.printStackTrace();
						}
					}else{
						// On the XSI path only getCallNumber() is pasted, without the country code
						// the row may display; null or empty numbers are ignored.
						XsiCallLogs selectedItem = xsiCallLogsAdaptor.getItem(position);
						String phoneNumber = selectedItem.getCallNumber();
						if (!Constants.release) {
							Log.d("OneComm", "Selected Number: " + phoneNumber);
						}
						
						if (phoneNumber != null && !phoneNumber.equals("")) {
							pasteCallNumberToKeypad(phoneNumber);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Clearing the flag here and setting it in onResume keeps isFromCallLog true only while this
	 * screen is in the foreground or just created.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isFromCallLog = false;
	}
	
	/**
	 * Marks this as a resume so decodeXsiCallLogs takes its "resume" branch on API 23, while the
	 * touch listener sets "move" for a pull. onResumeContent is protected, so subclasses may
	 * override the content step apart from the lifecycle call.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		
        new DataManipulate(this);
        action = "resume";
		isFromCallLog = true;
		onResumeContent();
	}
	
	/**
	 * Redraws the current tab at once from whatever is cached, then starts a background reload and
	 * shows the refreshing bar meanwhile. On the Ms path the cached string lists are used even
	 * when null, in which case nothing is drawn until the fetch returns; the ALL tab has no Ms
	 * branch and uses callLogsAllList. On the XSI path a null list falls back to
	 * decodeXsiCallLogs, which reads the last saved file.
	 */
	protected void onResumeContent() {

        new DataManipulate(this);
		// Highlights the tab button and stores the same value again; it runs before the branches
		// below, which read currentDisplayCallLogs.
		displayClickedSelection(currentDisplayCallLogs);
		
		if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_PLACED")) {
			if (dm.getPlatform().equals("metaswitch")) {
				updateMsDisplayXsiCallLogsList(callLogDialed);
			} else if (callLogsPlacedList != null) {
				updateDisplayXsiCallLogsList(callLogsPlacedList);
			} else {
				decodeXsiCallLogs();
			}
		} else if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_RECEIVED")) {
			if (dm.getPlatform().equals("metaswitch")) {
				updateMsDisplayXsiCallLogsList(callLogAnswered);
			} else if (callLogsReceivedList != null) {
				updateDisplayXsiCallLogsList(callLogsReceivedList);
			} else {
				decodeXsiCallLogs();
			}
		
		} else if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_MISSED")) {
			if (dm.getPlatform().equals("metaswitch")) {
				updateMsDisplayXsiCallLogsList(callLogMissed);
			} else if (callLogsMissedList != null) {
				updateDisplayXsiCallLogsList(callLogsMissedList);
			} else {
				decodeXsiCallLogs();
			}
		
		} else if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_ALL")) {
			if (callLogsAllList != null) {
				updateDisplayXsiCallLogsList(callLogsAllList);
			} else {
				decodeXsiCallLogs();
			}
		} else {
			decodeXsiCallLogs();
		}
		
		changeRefreshStateBarText(STATE_REFRESHING);
		changeRefreshingStateBarHeight(ACTION_REFRESHING, 0);
		
		// Check-and-set under the activity lock, so a resume that arrives while a load is marked
		// running does not start a second one; the worker clears the flag when its load call
		// returns.
		boolean startRefresh;
		synchronized (this) {
			startRefresh = !isRefreshing;
			isRefreshing = true;
		}
		if (startRefresh) {
			new Thread(new Runnable() {
				public void run() {
					
					isRefreshing = true;
					if (!Constants.release)	Log.d("OneComm", " isRefreshing set true");
					
					// On the Ms path the refresh is a network fetch allowed one session retry
					// (firstTime true); otherwise the XSI document is downloaded, stored and
					// decoded by callAPIXsiCallLogs.
					if (dm.getPlatform().equals("metaswitch")) {
						callApiMsCallLog(currentDisplayCallLogs, true);
					} else {
						callAPIXsiCallLogs();
					}
					
					isRefreshing = false;
					if (!Constants.release)	Log.d("OneComm", " isRefreshing set false");
				}
			}).start();
		}
	}

	/**
	 * Returns true only when dm.getIsOneCommUser() equals "TRUE" in any letter case; null or any
	 * other value gives false.
	 */
	private boolean isOneCommUser() {
		boolean aiplusUserRet = false;
		String fixedLineNumber = dm.getIsOneCommUser();
		if(fixedLineNumber != null && fixedLineNumber.equalsIgnoreCase("TRUE")){
			aiplusUserRet = true;
		} else {
			aiplusUserRet = false;
		}
		return aiplusUserRet;
	}
	
	/**
	 * Reads the call-through setting once per activity instance and caches it, so later changes to
	 * the stored value are not seen until the activity is recreated. The comparison is
	 * case-sensitive: only the exact text "TRUE" enables it.
	 */
	protected boolean haveCallThru() {
		if (haveCallThru == null) {
			// call thru
			if (dm.getAllowCallThrough().equals("TRUE")) {
				if (!Constants.release)	Log.d("OneComm", "haveCallThru: true");
				haveCallThru = true;
			}
			else {
				if (!Constants.release)	Log.d("OneComm", "haveCallThru: false");
				haveCallThru = false;
			}
		}
		return haveCallThru;
	}
	
	/**
	 * Runs on a worker thread: downloads the call log document with the stored XSP credentials,
	 * writes it to XsiCallLogsTemp.xml, copies it to XsiCallLogsUpdated.xml and calls
	 * decodeXsiCallLogs to redisplay. Returns true when that sequence completes and false when the
	 * request gave no stream or a step threw an Exception; the refresh bar is collapsed on each of
	 * these outcomes.
	 */
	private boolean callAPIXsiCallLogs() {
		
		String oneCommIpPartUrl = "https://xsp.carrier.example";
		
		String userName = dm.getXSIUserName();
		// The path embeds dm.getXSIUserName() as it is, without URL encoding.
		String xactionUrl = new StringBuilder()
				.append("/com.broadsoft.xsi-actions/v2.0/user/")
				.append(userName)
				.append("/directories/CallLogs")
				.toString();
		Log.d("OneComm", "Call Log url= " + oneCommIpPartUrl + xactionUrl);
		
		String oneCommHttpBasicUser = dm.getEncodedAuthXSP();
		HttpXsiCallLogsUtil hxcu = new HttpXsiCallLogsUtil(oneCommIpPartUrl, xactionUrl, oneCommHttpBasicUser);
		InputStream inputStream = hxcu.runGet(this);
		if (inputStream != null) {
			try {
				
				// The temp file is deleted first because openFileOutput below uses MODE_APPEND,
				// which would otherwise append each download to the previous one; deleteFile
				// returns false when there was no file.
				boolean isDeleteTempOK = deleteFile("XsiCallLogsTemp.xml");
				if (!Constants.release) {
					Log.d("OneComm", "delete Temp File ok?:" + isDeleteTempOK);
				}
			
			    FileOutputStream fos = openFileOutput("XsiCallLogsTemp.xml", Context.MODE_APPEND);
			    final OutputStreamWriter osw = new OutputStreamWriter(fos);
			    try {
			    // Bytes go straight to fos in 1024-byte chunks; osw wraps the same stream but is
			    // never written to, so flushing and closing it only flushes and closes fos.
			    byte[] buffer = new byte[1024];
			    int bufferLength = 0;
			    while ((bufferLength = inputStream.read(buffer))!=-1) {
			    	fos.write(buffer, 0, bufferLength);
			    }
			    osw.flush();
			    osw.close();
			    fos.flush();
			    fos.close();
			    } finally {
			    	osw.close();
			    }
			    // The copy and the decode start only after the temp file is closed, so
			    // decodeXsiCallLogs reads the complete new download.
			    updateXsiCallLogsStorage();
			    
			    decodeXsiCallLogs();
			    changeRefreshingStateBarHeight(ACTION_HIDING, 0);
			    return true;
			} catch (Exception e) {
				if (!Constants.release) {
					Log.d("OneComm", "Exception: " + e.getMessage());
				}
				
				changeRefreshingStateBarHeight(ACTION_HIDING, 0);
				e.printStackTrace();
				return false;
			} finally {
				// The response stream is closed on success and on failure.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			if (!Constants.release)
				Log.d("OneComm", "callAPIXsiCallLogs inputStream is null");
			changeRefreshingStateBarHeight(ACTION_HIDING, 0);
			return false;
		}
	}
	
	/**
	 * Copies XsiCallLogsTemp.xml over XsiCallLogsUpdated.xml, deleting the target first because
	 * MODE_APPEND would otherwise append. It is synchronized on the activity, the lock that
	 * decodeXsiCallLogs and the two display methods also take, though the parse itself runs on a
	 * thread outside that lock. When the temp file is absent it collapses the bar and decodes the
	 * previous copy; other I/O errors only collapse the bar.
	 */
	synchronized private void updateXsiCallLogsStorage() {
	    
		try
		{
		    InputStream inputStream = this.openFileInput("XsiCallLogsTemp.xml");
		    boolean isDeleteOK = deleteFile("XsiCallLogsUpdated.xml");
			if (!Constants.release) {
				Log.d("OneComm", "delete updated ok?:" + isDeleteOK);
			}
		    FileOutputStream fos = openFileOutput("XsiCallLogsUpdated.xml", Context.MODE_APPEND);
		    OutputStreamWriter osw = new OutputStreamWriter(fos);
		    int bufferLength = 0;
		    byte[] buffer = new byte[1024]; 
		    while ((bufferLength = inputStream.read(buffer))!=-1) {
		    	fos.write(buffer, 0, bufferLength);
		    }
		    osw.flush();
		    osw.close();
		    fos.flush();
		    fos.close();
		    inputStream.close();
		    
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			changeRefreshingStateBarHeight(ACTION_HIDING, 0);
			decodeXsiCallLogs();
			
		} catch (IOException e) {
			e.printStackTrace();
			changeRefreshingStateBarHeight(ACTION_HIDING, 0);
		}
		
    }
	
	/**
	 * Parses XsiCallLogsUpdated.xml on a new thread, so it returns at once and can be called from
	 * the UI thread. The parsed lists replace the fields, an ALL list is built from the three and
	 * sorted newest first, and the current tab is redrawn on the UI thread. If the file does not
	 * exist yet it starts a network fetch instead, and that fetch calls this method again once the
	 * file is written.
	 */
	synchronized protected void decodeXsiCallLogs() {
		
		if (!Constants.release)	Log.d("OneComm", "Time: decodeXsiCallLogs Start: " + (new Date()).getTime());
		
		new Thread(new Runnable() {
			public void run() {

				try {
					
					// refresh PLACED/RECEIVED/Missed List
					InputStream is = openFileInput("XsiCallLogsUpdated.xml");
					XsiCallLogsXmlResult result = new XsiCallLogsXmlResult(AbstractIDDCallLogsActivity.this);
					XsiCallLogsXMLContentHandler xccxCH = new XsiCallLogsXMLContentHandler(result);
					
					if (is != null) {
						try {
							SAXParserFactory xcxFactory = SAXParserFactory.newInstance();
							SAXParser xcxSaxParser = xcxFactory.newSAXParser();
							XMLReader xcxXmlReader = xcxSaxParser.getXMLReader();
							// do not resolve external entities of the downloaded XML
							try {
								xcxXmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xcxXmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (SAXException featureException) {
								featureException.printStackTrace();
							}
							xcxXmlReader.setContentHandler(xccxCH);
							InputSource xscxInputSource = new InputSource(new BufferedReader(new InputStreamReader(is)));
							xcxXmlReader.parse(xscxInputSource);
							
							// The fields are assigned only after a full parse; if parsing throws,
							// the previous lists stay and the redraw below shows them.
							callLogsPlacedList = result.getCallLogsPlacedList();
							callLogsReceivedList = result.getCallLogsReceivedList();
							callLogsMissedList = result.getCallLogsMissedList();
							// Example: 3 placed, 2 received and 4 missed entries give a 9-entry
							// ALL list, ordered by byDate with undated entries last.
							List<XsiCallLogs> all = new ArrayList<XsiCallLogs>();
							all.addAll(callLogsPlacedList);
							all.addAll(callLogsReceivedList);
							all.addAll(callLogsMissedList);
							Collections.sort(all, byDate);
							callLogsAllList = all;
							if (!Constants.release) {
								Log.d("OneComm", "callLogsAllList Size: " + callLogsAllList.size());
								Log.d("OneComm", "callLogsPlaced List value=" + callLogsPlacedList);
								Log.d("OneComm", "callLogsReceived List value=" + callLogsReceivedList);
								Log.d("OneComm", "callLogsMissed List value=" + callLogsMissedList);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					is.close();
					
					runOnUiThread(new Runnable() {
						public void run() {

							// The tab is read when this UI runnable runs, not when the decode
							// started, so a tab switch during parsing shows the newly chosen tab.
							if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_PLACED")) {
								// On API 23 only, the redraw depends on action. After a pull
								// (action "move") the task runs at once on the UI thread: it
								// redraws, sets enterResume and calls onResume(), which sets
								// action back to "resume" and reloads. After a resume the list is
								// redrawn only while enterResume is set, and the flag is then
								// cleared, so later resume decodes leave the list as it is until a
								// pull sets it again. On other versions the list is redrawn every
								// time.
								if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && is != null) {
									
									// The TimerTask only serves as a Runnable: run() is called
									// directly below and it is never handed to a Timer, so
									// cancel() has no scheduled run to stop.
									task = new TimerTask() {
										public void run() {
											callLogsListView.setVisibility(View.INVISIBLE);
											updateDisplayXsiCallLogsList(callLogsPlacedList);
											callLogsListView.setVisibility(View.VISIBLE);
											enterResume = true;
											onResume();
										}
									};
									if (action.equals("move")) {
										task.run();
										task.cancel();
										task = null;
									} else if (action.equals("resume")) {
										if (task != null) {
											task.cancel();
											task = null;
										}
										if (enterResume) {
											enterResume = false;
											callLogsListView.setVisibility(View.INVISIBLE);
											updateDisplayXsiCallLogsList(callLogsPlacedList);
											callLogsListView.setVisibility(View.VISIBLE);
										}
									}
								} else {
									updateDisplayXsiCallLogsList(callLogsPlacedList);
								}
								
							} else if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_RECEIVED")) {
								// Same API 23 handling as the placed branch, applied to the
								// received list.
								if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && is != null) {
									
									task = new TimerTask() {
										public void run() {
											callLogsListView.setVisibility(View.INVISIBLE);
											updateDisplayXsiCallLogsList(callLogsReceivedList);
											callLogsListView.setVisibility(View.VISIBLE);
											enterResume = true;
											onResume();
										}
									};
									if (action.equals("move")) {
										task.run();
										task.cancel();
										task = null;
									} else if (action.equals("resume")) {
										if (task != null) {
											task.cancel();
											task = null;
										}
										if (enterResume) {
											enterResume = false;
											callLogsListView.setVisibility(View.INVISIBLE);
											updateDisplayXsiCallLogsList(callLogsReceivedList);
											callLogsListView.setVisibility(View.VISIBLE);
										}
									}
								} else {
									updateDisplayXsiCallLogsList(callLogsReceivedList);
								}
								
							} else if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_MISSED")) {
								// Same API 23 handling, applied to the missed list.
								if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && is != null) {
									
									task = new TimerTask() {
										public void run() {
											callLogsListView.setVisibility(View.INVISIBLE);
											updateDisplayXsiCallLogsList(callLogsMissedList);
											callLogsListView.setVisibility(View.VISIBLE);
											enterResume = true;
											onResume();
										}
									};
									if (action.equals("move")) {
										task.run();
										task.cancel();
										task = null;
									} else if (action.equals("resume")) {
										if (task != null) {
											task.cancel();
											task = null;
										}
										if (enterResume) {
											enterResume = false;
											callLogsListView.setVisibility(View.INVISIBLE);
											updateDisplayXsiCallLogsList(callLogsMissedList);
											callLogsListView.setVisibility(View.VISIBLE);
										}
									}
								} else {
									updateDisplayXsiCallLogsList(callLogsMissedList);
								}
								
							} else if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_ALL")) {
								// Same API 23 handling, applied to the sorted ALL list.
								if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && is != null) {
									
									task = new TimerTask() {
										public void run() {
											callLogsListView.setVisibility(View.INVISIBLE);
											updateDisplayXsiCallLogsList(callLogsAllList);
											callLogsListView.setVisibility(View.VISIBLE);
											enterResume = true;
											onResume();
										}
									};
									if (action.equals("move")) {
										task.run();
										task.cancel();
										task = null;
									} else if (action.equals("resume")) {
										if (task != null) {
											task.cancel();
											task = null;
										}
										if (enterResume) {
											enterResume = false;
											callLogsListView.setVisibility(View.INVISIBLE);
											updateDisplayXsiCallLogsList(callLogsAllList);
											callLogsListView.setVisibility(View.VISIBLE);
										}
									}
								} else {
									updateDisplayXsiCallLogsList(callLogsAllList);
								}
							}

							// Counts each decode that opened the file, whether or not parsing
							// succeeded; the two log lines below are not behind the release check.
							times++;
							Log.d("OneComm", "currentDisplayCallLOgs value=" + currentDisplayCallLogs);
							Log.d("OneComm", "update info times=" + times);
							
							if (!Constants.release)	Log.d("OneComm", "Time: decodeXsiCallLogs End: " + (new Date()).getTime());
						}
					});
					
				} catch (FileNotFoundException e) {
					// No saved file yet: show the refreshing bar and, if no load is marked
					// running, download the document; callAPIXsiCallLogs then writes the file and
					// calls decodeXsiCallLogs again, which this time finds it.
					e.printStackTrace();
					changeRefreshStateBarText(STATE_REFRESHING);
					changeRefreshingStateBarHeight(ACTION_REFRESHING, 0);
					boolean startRefresh;
					synchronized (AbstractIDDCallLogsActivity.this) {
						startRefresh = !isRefreshing;
						isRefreshing = true;
					}
					if (startRefresh) {

						// On API 23 the list keeps its old rows during the download; on other
						// versions the adapter is removed on the UI thread first, so the list is
						// empty until new data arrives.
						if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
							getCallLogsThread = new Thread(new Runnable() {
								public void run() {
									isRefreshing = true;
									if (!Constants.release)	Log.d("OneComm", " isRefreshing set true");
									
									callAPIXsiCallLogs();

									isRefreshing = false;
									if (!Constants.release)	Log.d("OneComm", " isRefreshing set false");
								}
							});
						} else {
							getCallLogsThread = new Thread(new Runnable() {
								public void run() {

									isRefreshing = true;
									if (!Constants.release)	Log.d("OneComm", " isRefreshing set true");
									
									runOnUiThread(new Runnable() {
										public void run() {
											// clear the list while reloading
											callLogsListView.setAdapter(null);
										}
									});
									callAPIXsiCallLogs();
									
									isRefreshing = false;
									if (!Constants.release)	Log.d("OneComm", " isRefreshing set false");
								}
							});
						}
						getCallLogsThread.start();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Binds a new msXsiCallLogsAdapter over the given JSON string list, hiding the list view while
	 * the adapter is swapped. The refresh bar is collapsed only when no load is marked running, so
	 * a redraw from cache during a refresh keeps the bar showing. A null list only logs and leaves
	 * the previous adapter in place.
	 */
	synchronized protected void updateMsDisplayXsiCallLogsList(List<String> displayList) {
		if (!Constants.release)	Log.d("OneComm", "Time: updateMsDisplayXsiCallLogsList Start: " + (new Date()).getTime());
		if (displayList != null) {
            try {
                msXsiCallLogsAdaptor = new msXsiCallLogsAdapter(AbstractIDDCallLogsActivity.this, R.id.xsi_call_logs_listview, displayList);
                callLogsListView.setVisibility(View.INVISIBLE);
                callLogsListView.setAdapter(msXsiCallLogsAdaptor);
                msXsiCallLogsAdaptor.notifyDataSetChanged();
                callLogsListView.setVisibility(View.VISIBLE);
                if (!Constants.release) {
                    Log.d("OneComm", "updateMsDisplayXsiCallLogsList msXsiCallLogsAdaptor: " + msXsiCallLogsAdaptor + "size=" + msXsiCallLogsAdaptor.getCount());
                    Log.d("OneComm", "updateMsDisplayXsiCallLogsList displayList: " + displayList);
                    Log.d("OneComm", "adapter value count=" + callLogsListView.getCount());
                }
                if (!isRefreshing) {
                    changeRefreshingStateBarHeight(ACTION_HIDING, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

		} else {
			if (!Constants.release)	Log.d("OneComm", "Time: updateMsDisplayXsiCallLogsList displayList is null");
		}
		if (!Constants.release)	Log.d("OneComm", "Time: updateMsDisplayXsiCallLogsList End: " + (new Date()).getTime());
	}
	/**
	 * Same binding for XsiCallLogs entries; it changes the ListView directly, and
	 * decodeXsiCallLogs reaches it through runOnUiThread. An exception while binding is printed
	 * and the rest of the method, including the end log, is skipped.
	 */
	synchronized protected void updateDisplayXsiCallLogsList(List<XsiCallLogs> displayList) {
		if (!Constants.release)	Log.d("OneComm", "Time: updateDisplayXsiCallLogsList Start: " + (new Date()).getTime());
		
		if (!Constants.release)	Log.d("OneComm", "displayList: " + displayList);
		if (displayList != null) {
            try {
                xsiCallLogsAdaptor = new XsiCallLogsAdapter(AbstractIDDCallLogsActivity.this, R.id.xsi_call_logs_listview, displayList);
                callLogsListView.setVisibility(View.INVISIBLE);
                callLogsListView.setAdapter(xsiCallLogsAdaptor);
                if (!Constants.release) {
                    Log.d("OneComm", "updateDisplayXsiCallLogsList xsiCallLogsAdaptor: " + xsiCallLogsAdaptor + "size =" + xsiCallLogsAdaptor.getCount());
                    Log.d("OneComm", "updateDisplayXsiCallLogsList displayList: " + displayList);
                    Log.d("OneComm", "adapter value count=" + callLogsListView.getCount());
                }

                xsiCallLogsAdaptor.notifyDataSetChanged();
                callLogsListView.setVisibility(View.VISIBLE);
                if (!isRefreshing) {
                    changeRefreshingStateBarHeight(ACTION_HIDING, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
			
		} else {
			if (!Constants.release)	Log.d("OneComm", "Time: updateDisplayXsiCallLogsList displayList is null");
		}
		if (!Constants.release)	Log.d("OneComm", "Time: updateDisplayXsiCallLogsList End: " + (new Date()).getTime());
	}
	
	/**
	 * Renders XsiCallLogs rows into xsi_call_logs_entry views, inflating a view only when the list
	 * supplies no convertView to reuse.
	 */
	protected class XsiCallLogsAdapter extends ArrayAdapter<XsiCallLogs> {
		
        public XsiCallLogsAdapter(Context context, int textViewResourceId, List<XsiCallLogs> objects) {
			super(context, textViewResourceId, objects);
		}
        
		/**
		 * The four text views are set on every call, empty text included, so a recycled row shows
		 * none of its earlier text; the icon is left as it was for an unknown type, so a recycled
		 * row keeps its previous icon then.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (convertView == null) {
				v = inflater.inflate(R.layout.xsi_call_logs_entry, null);
			}
			
			XsiCallLogs xsiCallLogsEntry = this.getItem(position);
			if (xsiCallLogsEntry != null) {
				
				String typeStr = xsiCallLogsEntry.getCallType();
				
				ImageView typeImg = (ImageView)v.findViewById(R.id.xsi_call_logs_type_img);
				TextView phoneName = (TextView)v.findViewById(R.id.xsi_call_logs_phone_name);
				TextView phoneNumber = (TextView)v.findViewById(R.id.xsi_call_logs_phone_number);
				TextView dateTime = (TextView)v.findViewById(R.id.xsi_call_logs_date_time);
				TextView dateDate = (TextView)v.findViewById(R.id.xsi_call_logs_date_date);
				
				// getCallType() must not be null: a switch on a null String throws
				// NullPointerException.
				switch (typeStr) {
				case "XSI_CALL_LOGS_PLACED":
					typeImg.setImageResource(R.drawable.sym_call_outgoing);
					break;
				case "XSI_CALL_LOGS_RECEIVED":
					typeImg.setImageResource(R.drawable.sym_call_incoming);
					break;
				case "XSI_CALL_LOGS_MISSED":
					typeImg.setImageResource(R.drawable.sym_call_missed);
					break;
				default:
					break;
				}
				
				String countryCode = xsiCallLogsEntry.getCallCountryCode();
				String number = xsiCallLogsEntry.getCallNumber();
				// local numbers are shown without the country code
				phoneNumber.setText(!countryCode.equals("852") ? countryCode + number : number);
				
				String name = "";
				// The name line is hidden for "Unavailable", "Private" and empty names, leaving
				// the number as the row's only identifying text.
				if (!xsiCallLogsEntry.getCallName().equals("Unavailable") && !xsiCallLogsEntry.getCallName().equals("Private")
						&& !xsiCallLogsEntry.getCallName().equals("")) {
					phoneName.setVisibility(View.VISIBLE);
					name = xsiCallLogsEntry.getCallName();
				} else {
					phoneName.setVisibility(View.GONE);
				}
				phoneName.setText(name);
				
				String timeStr = "";
				Date date = xsiCallLogsEntry.getCallFormatedTime();
				if(date != null) {
					timeStr = AppUtil.formatDateToString(date, "HH:mm");
				}
				dateTime.setText(timeStr);
				
				String dateStr = "";
				Date date2 = xsiCallLogsEntry.getCallFormatedDate();
				if(date2 != null) {
					dateStr = AppUtil.formatDateToString(date2, "yyyy-MM-dd");
				}
				dateDate.setText(dateStr);
				
			}
			return v;
		}
	}

	/**
	 * Renders Ms rows, each item being one call as a JSON object string produced by
	 * arrayConverter.
	 */
	protected class msXsiCallLogsAdapter extends ArrayAdapter<String> {

        public msXsiCallLogsAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (convertView == null) {
                v = inflater.inflate(R.layout.xsi_call_logs_entry, null);
            }
            if (!Constants.release) {
                Log.d("OneComm", "msXsiCallLogsAdapter position: " + position);
            }

            String callLogEntry = this.getItem(position);
            try {
                JSONObject callEntry = new JSONObject(callLogEntry);
                if (!Constants.release) {
                    Log.d("OneComm", "msXsiCallLogsAdapter callLogEntry: " + callLogEntry);
                }
                if (callLogEntry != null) {

                    ImageView typeImg = (ImageView) v.findViewById(R.id.xsi_call_logs_type_img);
                    TextView phoneName = (TextView) v.findViewById(R.id.xsi_call_logs_phone_name);
                    TextView phoneNumber = (TextView) v.findViewById(R.id.xsi_call_logs_phone_number);
                    TextView dateTime = (TextView) v.findViewById(R.id.xsi_call_logs_date_time);
                    TextView dateDate = (TextView) v.findViewById(R.id.xsi_call_logs_date_date);

                    // The type is found by searching the raw text, not a parsed field.
                    // arrayConverter inserts a Type key only into the first object of each list,
                    // so later rows match a marker only if their own text contains one. callType
                    // is an activity field, so a row matching none keeps the value the previously
                    // rendered row left, and its icon follows that value.
                    if (callLogEntry.contains("DialedCalls")) {
                        callType = 3;
                    } else if (callLogEntry.contains("MissedCalls")) {
                        callType = 1;
                    } else if (callLogEntry.contains("AnsweredCalls")) {
                        callType = 2;
                    }

                    if (callType == 3) {
                        typeImg.setImageResource(R.drawable.sym_call_outgoing);
                    } else if (callType == 2) {
                        typeImg.setImageResource(R.drawable.sym_call_incoming);
                    } else if (callType == 1) {
                        typeImg.setImageResource(R.drawable.sym_call_missed);
                    }

                    // No name is shown on the Ms path; the row is built from DateTime and
                    // DirectoryNumber only.
                    phoneName.setVisibility(View.GONE);

                    String dateTimeVal = callEntry.getString("DateTime");
                    if (!Constants.release) {
                        Log.d("OneComm", "DateTime: " + dateTimeVal);
                    }
                    // The date text is the first nine characters of DateTime and the time text
                    // everything from index 10 on, so the character at index 9 appears in neither.
                    String date = dateTimeVal.substring(0, 9);
                    String time = dateTimeVal.substring(10);
                    if (!Constants.release) {
                        Log.d("OneComm", "Date: " + date);
                    }
                    if (!Constants.release) {
                        Log.d("OneComm", "Time: " + time);
                    }
                    dateDate.setText(date);
                    dateTime.setText(time);

                    phoneNumber.setText(callEntry.getString("DirectoryNumber"));

                }
            } catch (JSONException e) {
                // org.json reports an absent key with the message "No value for <key>", so this
                // match picks out rows without DirectoryNumber and shows "Private"; the date
                // fields are already filled because DateTime is read first. Any other JSON error
                // leaves the row as inflated or recycled.
                String exceptionMsg = e.getMessage();
                if (!Constants.release) {
                    Log.d("OneComm", "message: " + exceptionMsg);
                }
                if ("No value for DirectoryNumber".equals(exceptionMsg)) {
                    if (!Constants.release) {
                        Log.d("OneComm", "private caller");
                    }
                    TextView phoneNumber = (TextView) v.findViewById(R.id.xsi_call_logs_phone_number);
                    String privateNumber = "Private";
                    phoneNumber.setText(privateNumber);
                }

            }
            return v;
        }
    }
	
	/**
	 * Posts the text change to the UI thread, so it can be called from worker threads; a state
	 * string with no case sets empty text.
	 */
	private void changeRefreshStateBarText(final String typeOfAction){
		runOnUiThread(new Runnable() {
			public void run() {
				String refreshState = "";
				switch (typeOfAction) {
				case STATE_PULL_TO_REFRESH:
					refreshState = getString(R.string.common_pull_to_refresh);
					break;
				case STATE_REFRESHING:
					refreshState = getString(R.string.common_refreshing);
					break;
				case STATE_RELEASE_TO_REFRESH:
					refreshState = getString(R.string.common_release_to_refresh);
					break;
				}
				refreshIndiText.setText(refreshState);
			}
		});
	}
	
	/**
	 * Resizes the refresh bar below the title row through runOnUiThread. HIDING sets height 0.
	 * PULLING uses the pull distance minus 150 pixels, so a 220-pixel pull gives a 70-pixel bar
	 * and anything up to 150 gives 0. REFRESHING uses a fixed 49 dp, which is 98 pixels at display
	 * density 2.0. An action string with no case changes nothing.
	 */
	protected void changeRefreshingStateBarHeight(final String currentAction, final int currentPullingDistance){
		runOnUiThread(new Runnable() {
			public void run() {
				switch(currentAction){
				case ACTION_HIDING:
					RelativeLayout.LayoutParams lytParaHiding = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				    lytParaHiding.addRule(RelativeLayout.BELOW, R.id.xsi_call_logs_title);
				    refreshIndiLayout.setLayoutParams(lytParaHiding);
					break;
				case ACTION_PULLING:
					int height = (currentPullingDistance - 150);
					if (!Constants.release)	Log.d("OneComm", "latsTouch=" + lastTouchDownY + " , copylastTouchDownY=" + lastNewTouchY);
					if (height > 0) {
						RelativeLayout.LayoutParams lytParaPulling = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
						lytParaPulling.addRule(RelativeLayout.BELOW, R.id.xsi_call_logs_title);
						refreshIndiLayout.setLayoutParams(lytParaPulling);
					} else {
						RelativeLayout.LayoutParams lytParaPullHidden = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
					    lytParaPullHidden.addRule(RelativeLayout.BELOW, R.id.xsi_call_logs_title);
					    refreshIndiLayout.setLayoutParams(lytParaPullHidden);
					}
					break;
				case ACTION_REFRESHING:
					float fdp = 49;
					int dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fdp, getResources().getDisplayMetrics());
					RelativeLayout.LayoutParams lytParaRefreshing = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp);
					lytParaRefreshing.addRule(RelativeLayout.BELOW, R.id.xsi_call_logs_title);
					refreshIndiLayout.setLayoutParams(lytParaRefreshing);
					break;
				}
				if (!Constants.release)	Log.d("OneComm", "changeRefresh method running :" + currentAction);
			}
		});
	}
	
	/**
	 * Stores the dial action and number in the static DialPadActivity.resumeBundle and switches
	 * the parent tab host to the "keypad" tab; a null number does nothing. The parent must be a
	 * TabActivity, or the cast throws ClassCastException.
	 */
	public void pasteCallNumberToKeypad(String number) {
		if (number != null) {
			if (!Constants.release)	Log.d("OneComm", "calling Number: " + number);
			DialPadActivity.resumeBundle = new Bundle();
			DialPadActivity.resumeBundle.putString("action", "dial");
			DialPadActivity.resumeBundle.putString("number", number);
			((TabActivity)getParent()).getTabHost().setCurrentTabByTag("keypad");
		}
	}
	
	// Define the moving and releasing behaviour
	private OnTouchListener expandListViewOnTouchListenerSetup() {
		
		// Implements pull-to-refresh on the list. It acts only while the first row is at the top;
		// once the list is scrolled it returns false at once, leaving normal scrolling to the
		// list. Example in raw pixels: down at y=400, move to 620 gives 220, which is over 150 so
		// the pull is armed and under 300 so the bar reads pull-to-refresh at 70 pixels. Moving on
		// to 750 gives 350 and release-to-refresh, and lifting there starts a refresh.
		expandListViewOnTouchListener = new OnTouchListener() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onTouch(View v, MotionEvent event) {

				Log.d("OneComm", "Enter onTouchListener");

				if (callLogsListView.getFirstVisiblePosition() > 0) {
					return false;
				}
				switch (event.getAction()) {
					
				case MotionEvent.ACTION_MOVE:
					
					lastNewTouchY = (int)event.getRawY();
					int distanceMove = (int)event.getRawY() - lastTouchDownY;
					
					// While a load is marked running, moves are passed on to the list untouched.
					if (isRefreshing) {
						return false;
					}
					
					// Arming needs more than 150 pixels; once armed it stays armed until ACTION_UP
					// or the next ACTION_DOWN, so moving back up keeps resizing the bar down to
					// zero height.
					if (distanceMove > 150) {
						isScrollingToRefresh = true;
					}
					
					if (distanceMove < pullDownLimit) {
						if (isScrollingToRefresh) {
                            // On API 23 the bar stops updating, and the move goes to the list,
                            // whenever the finger is less than 100 pixels below its starting
                            // point.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                                if (lastNewTouchY < lastTouchDownY + 100) {
                                    break;
                                }
                            }
							changeRefreshStateBarText(STATE_PULL_TO_REFRESH);
							changeRefreshingStateBarHeight(ACTION_PULLING, distanceMove);
							if (!Constants.release)	Log.d("OneComm", "Move 1");
							// Returning true consumes the move, so the list does not scroll while
							// the bar is being pulled.
							return true;
							
						} 
						
					} else {
						if (isScrollingToRefresh) {
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                                if (lastNewTouchY < lastTouchDownY + 100) {
                                    break;
                                }
                            }
							changeRefreshStateBarText(STATE_RELEASE_TO_REFRESH);
							changeRefreshingStateBarHeight(ACTION_PULLING, distanceMove);
							if (!Constants.release)	Log.d("OneComm", "Move 2");
							return true;
							
						}
					}
					if (!Constants.release)	Log.d("OneComm", "Appear move");
					break;
					
				// Makes the bar container visible and starts a new gesture: the start point is
				// recorded and arming is reset.
				case MotionEvent.ACTION_DOWN:
					refreshIndiLayout.setVisibility(View.VISIBLE);
					lastTouchDownY = (int)event.getRawY();
					isScrollingToRefresh = false;
                    break;
					
				case MotionEvent.ACTION_UP:
					
					// A release at or beyond the limit starts a refresh unless one is marked
					// running; the up event is returned unconsumed in every branch, so the list
					// still receives it.
					int distanceUp = (int)event.getRawY() - lastTouchDownY;
					if (distanceUp >= pullDownLimit) {
						
						if (!isRefreshing) {
							
							// Marks the load as pull-triggered, so decodeXsiCallLogs on API 23
							// redraws at once and calls onResume.
							action = "move";
							changeRefreshStateBarText(STATE_REFRESHING);
							changeRefreshingStateBarHeight(ACTION_REFRESHING, distanceUp);
							
							new Thread(new Runnable() {
								public void run() {
									
									isRefreshing = true;
									if (!Constants.release)	Log.d("OneComm", " isRefreshing set true");
									
									// On API 23 a pull does not download; it collapses the bar and
									// re-decodes the saved file. firstLoad only decides whether
									// inside is set: from the second pull on, inside makes the
									// next touch event that reaches the end of this listener call
									// onResume(), which starts a network reload. On other versions
									// the pull fetches from the network for the current platform.
									if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
										if (firstLoad) {
											firstLoad = false;
											changeRefreshingStateBarHeight(ACTION_HIDING, 0);
											decodeXsiCallLogs();
										} else {
											changeRefreshingStateBarHeight(ACTION_HIDING, 0);
											decodeXsiCallLogs();
											inside = true;
										}
									} else {
										if (dm.getPlatform().equals("metaswitch")) {
											callApiMsCallLog(currentDisplayCallLogs, true);
										} else {
											callAPIXsiCallLogs();
										}
									}
									
									if (!Constants.release)	Log.d("OneComm", " isRefreshing set false");
									isRefreshing = false;
								}
							}).start();
						}
						
						if (!Constants.release)	Log.d("OneComm", "Up 2");
						
					} else {
						// A short release while a load is running keeps the bar at refreshing
						// height; otherwise the bar collapses.
						if (isRefreshing) {
							changeRefreshStateBarText(STATE_REFRESHING);
							changeRefreshingStateBarHeight(ACTION_REFRESHING, distanceUp);
						} else {
							changeRefreshStateBarText(STATE_PULL_TO_REFRESH);
							changeRefreshingStateBarHeight(ACTION_HIDING, distanceUp);
						}
						if (!Constants.release)	Log.d("OneComm", "Up 1");
					}
					isScrollingToRefresh = false;
					if (!Constants.release)	Log.d("OneComm", "Appear");
					return false;
					
				// Any other action, such as ACTION_CANCEL, collapses the bar but leaves
				// isScrollingToRefresh as it was.
				default:
					changeRefreshingStateBarHeight(ACTION_HIDING, 0);
					break;
				}
                // Consumes the inside flag set by a second or later pull on API 23; the resulting
                // onResume sets action to "resume" and starts a network reload through
                // onResumeContent.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && inside) {
                    inside = false;
                    onResume();
                }

				return false;
			}
		};
		
		return expandListViewOnTouchListener;
	}
	
    private RelativeLayout title = null;
	/**
	 * Set by each pull on API 23 after the first, and cleared together with a call to onResume()
	 * at the end of the next touch event that reaches that check.
	 */
	private boolean inside = false;
	/**
	 * True until the first pull on API 23; later pulls set inside.
	 */
	private boolean firstLoad = true;
    
	/**
	 * Opens LoginActivity and finishes this activity; called when a device PIN or password failure
	 * dialog is acknowledged.
	 */
	private void forceLogOut() {
		Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
	}
	
	/**
	 * Resets all four buttons to the plain background, highlights the one matching value and makes
	 * value the current tab. Any other value leaves every button plain but is still stored;
	 * onResumeContent then decodes, and the decode's redraw matches no tab.
	 */
	protected void displayClickedSelection(String value) {
		allBtn.setBackgroundResource(R.drawable.btn_green_bg);
		placedBtn.setBackgroundResource(R.drawable.btn_green_bg);
		receivedBtn.setBackgroundResource(R.drawable.btn_green_bg);
		missedBtn.setBackgroundResource(R.drawable.btn_green_bg);
		if (value.equals("XSI_CALL_LOGS_ALL")) {
			allBtn.setBackgroundResource(R.drawable.btn_green_bg_click);
		} else if (value.equals("XSI_CALL_LOGS_PLACED")) {
			placedBtn.setBackgroundResource(R.drawable.btn_green_bg_click);
		} else if (value.equals("XSI_CALL_LOGS_RECEIVED")) {
			receivedBtn.setBackgroundResource(R.drawable.btn_green_bg_click);
		} else if (value.equals("XSI_CALL_LOGS_MISSED")) {
			missedBtn.setBackgroundResource(R.drawable.btn_green_bg_click);
		}
		currentDisplayCallLogs = value;
	}
	
	/**
	 * Returns the dialog for an id. A terminated account logs out through AppUtil with the
	 * password reason and finishes this activity; device PIN and password failures log out with
	 * their own reason and open LoginActivity; the other cases only close. Ids without a case
	 * return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		AlertDialog dialog = null;

		switch(id) {
		case ACCOUNT_SUSPENDED:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.account_suspended)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
			break;
		case ACCOUNT_TOS:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.account_tos)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
			break;
		case ACCOUNT_TERMINATED:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.account_terminated)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppUtil.AccountAuthenIncorrectLogout(AbstractIDDCallLogsActivity.this, dm, "AUTH_FAIL_PASSWORD");
						finish();
					}
				})
				.create();
			break;
		case ACCOUNT_IDD_TIDD:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.account_iddstatus_not_active)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
			break;
			
		// The account dialogs and this one cannot be cancelled with back; the call-related dialogs
		// below set no cancelable flag and so close on back as well as on OK.
		case NO_INTERNET_CONNECTION:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.keypad_call_thru_no_connection)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok, null)
				.create();
			break;
			
		case ACCOUNT_NOT_CHECK:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.account_unknown_problem)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
			break;
		case ACCOUNT_INVALID_DEVICE_PIN:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.account_auth_fail_dpin)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								AppUtil.AccountAuthenIncorrectLogout(
										AbstractIDDCallLogsActivity.this, dm,
										"AUTH_FAIL_DEVICE_PIN");
								forceLogOut();
							}
						}).create();
			break;
		case ACCOUNT_INVALID_PASSWORD:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.account_auth_fail_pwd)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								AppUtil.AccountAuthenIncorrectLogout(
										AbstractIDDCallLogsActivity.this, dm,
										"AUTH_FAIL_PASSWORD");
								forceLogOut();
							}
						}).create();
			break;
			
		case MAKE_CALL_NUMBER_BLOCK:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.keypad_call_blocking_message)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			break;
		case MAKE_CALL_NO_SIM:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.keypad_call_thru_no_sim)
				.setPositiveButton(R.string.common_ok, null)
				.create();
			break;

		case MAKE_CALL_NATIVE_INCALL:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.keypad_call_thru_native_incall)
				.setPositiveButton(R.string.common_ok, null)
				.create();
			break;
		case MAKE_CALL_WHITE_LIST_BLOCK:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.idd_prefix_blocking_countrycode_message)
				.setPositiveButton(R.string.common_ok, null)
				.create();
			break;
		case MAKE_CALL_NOT_ALLOW_IDD_PREFIX:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.keypad_call_not_allow_idd_prefix)
				.setPositiveButton(R.string.common_ok, null)
				.create();
			break;
		case MAKE_CALL_NUMBER_INVALID:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.keypad_call_back_number_invalid)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
			break;			
		default:
			break;
		}
		
		return dialog;		
	}
	
	/**
	 * Pressing the tab already shown does nothing. Otherwise the tab is highlighted and its list
	 * drawn from cache; with no cache a decode starts unless a load is marked running, in which
	 * case the list waits for that load's redraw.
	 */
	public void onClick(View v) {
		
		switch (v.getId()) {
		// ALL btn
		case R.id.xsi_call_logs_all_btn:
			if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_ALL"))
				break;
			else
				displayClickedSelection("XSI_CALL_LOGS_ALL");
			if (callLogsAllList != null) {
				updateDisplayXsiCallLogsList(callLogsAllList);
			} else if (!isRefreshing){
				decodeXsiCallLogs();
			}
			break;
			// PLACED btn
		case R.id.xsi_call_logs_placed_btn:
			if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_PLACED"))
				break;
			else
				displayClickedSelection("XSI_CALL_LOGS_PLACED");
			placed_btn_content();
			break;
		// RECEIVED btn
		case R.id.xsi_call_logs_received_btn:
			if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_RECEIVED"))
				break;
			else
				displayClickedSelection("XSI_CALL_LOGS_RECEIVED");
			received_btn_content();
			break;
		// MISSED btn
		case R.id.xsi_call_logs_missed_btn:
			if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_MISSED"))
				break;
			else
				displayClickedSelection("XSI_CALL_LOGS_MISSED");
			missed_btn_content();
			break;
		}

	}
	
	/**
	 * Chooses the Ms or XSI list for the placed tab using a new DataManipulate, which shadows the
	 * dm field; protected, so subclasses may override what a tab press shows.
	 */
	protected void placed_btn_content() {
		DataManipulate dm = new DataManipulate(this);
		if (dm.getPlatform().equals("metaswitch")) {
			updateMsDisplayXsiCallLogsList(callLogDialed);
		} else if (callLogsPlacedList != null) {
			updateDisplayXsiCallLogsList(callLogsPlacedList);
		} else if (!isRefreshing) {
			decodeXsiCallLogs();
		}
	}
	
	/**
	 * Same choice for the received tab, using the answered-call list on the Ms path.
	 */
	protected void received_btn_content() {
		DataManipulate dm = new DataManipulate(this);
		if (dm.getPlatform().equals("metaswitch")) {
			updateMsDisplayXsiCallLogsList(callLogAnswered);
		} else if (callLogsReceivedList != null) {
			updateDisplayXsiCallLogsList(callLogsReceivedList);
		} else if (!isRefreshing) {
			decodeXsiCallLogs();
		}
	}
	
	/**
	 * Same choice for the missed tab.
	 */
	protected void missed_btn_content() {
		DataManipulate dm = new DataManipulate(this);
		if (dm.getPlatform().equals("metaswitch")) {
			updateMsDisplayXsiCallLogsList(callLogMissed);
		} else if (callLogsMissedList != null) {
			updateDisplayXsiCallLogsList(callLogsMissedList);
		} else if (!isRefreshing) {
			decodeXsiCallLogs();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the activity on the home tab and otherwise switches to the home tab. Other
		// keys get the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The parent must be a TabActivity; the back key is always consumed by this handler.
			TabHost tabGroup = ((TabActivity) getParent()).getTabHost();
			String currentTab = tabGroup.getCurrentTabTag();
			String homePage = dm.getHomeTabPage();
			if (currentTab.equals(homePage)) {
				finish();
			} else {
				tabGroup.setCurrentTabByTag(homePage);
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
    /**
     * Returns true when every listed permission is granted, and true on any version below API 23
     * without checking; an empty list also gives true.
     */
    public boolean isHasPermissions(@NonNull String... perms) {
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (!isHasPermission(perm)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks a single permission; the version guard here repeats the caller's, so the method also
     * works when called on its own.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isHasPermission(@NonNull String perm) {
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ActivityCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param pObject       Activity or Fragment
     * @param requestCode
     * @param permissions
     */
    public void requestPermissions(Object pObject, int requestCode, @NonNull String... permissions) {
        // Requests only the permissions not yet granted, so nothing happens when all are held. An
        // activity hosted in a TabActivity asks through its parent, and a child fragment through
        // its parent fragment, so the result callback goes there. Any other object throws
        // RuntimeException, but only when something still needs requesting.
        ArrayList<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (!isHasPermissions(permission)) {
                list.add(permission);
            }
        }
        if (list.size() > 0) {
            if (pObject instanceof Activity) {
                Activity activity = (Activity) pObject;
                if (activity.getParent() != null && activity.getParent() instanceof TabActivity) {
                    activity = activity.getParent();
                }
                ActivityCompat.requestPermissions(activity, list.toArray(new String[0]), requestCode);
            } else if (pObject instanceof Fragment) {
                Fragment fragment = (Fragment) pObject;
                if (fragment.getParentFragment() != null) {
                    fragment = fragment.getParentFragment();
                }
                fragment.requestPermissions(list.toArray(new String[0]), requestCode);
            } else {
                throw new RuntimeException("the object must be Activity or Fragment");
            }
        }

    }

    /**
     * Fetches the Ms call log and passes the JSON to callLogResultHandling for the given tab. A
     * session id is requested first when checkSessionId reports none. If the reply contains
     * "sessionExpired", the first attempt (firstTime true) gets a new session id through
     * callApiGetMsSessionId, which retries with firstTime false; a second expiry only logs, so at
     * most two fetches happen per refresh. Failures only log.
     */
    public void callApiMsCallLog(final String currentDisplayCallLogs, final boolean firstTime) {
        MetaSwitchSessionId m = new MetaSwitchSessionId();
        if (!m.checkSessionId(this)) {
            m.getMetaSwitchSessionId(this);
        }

        PlatformAPI.getMetaSwitchCallLog(this, new ApiResultCallback() {
            @Override
            public void onSuccessResult(int errorCode, String result) {
                if (result.contains("sessionExpired")) {
                    if (!Constants.release) {
                        Log.d("OneComm", "sessionExpired first time");
                    }
                    if (firstTime) {
                        callApiGetMsSessionId();
                    } else {
                        if (!Constants.release)
                            Log.d("OneComm", "sessionExpired second time, end");
                    }
                } else {
                    if (!Constants.release) {
                        Log.d("OneComm", "getMetaSwitchCallLog success");
                    }
                    callLogResultHandling(result, currentDisplayCallLogs);
                }
            }

            @Override
            public void onFailResult(int errorCode, String errorMessage) {
                if (!Constants.release) {
                    Log.d("OneComm", "getMetaSwitchCallLog fail");
                }
            }
        });
    }

    /**
     * Expects result.data[0].data to be a JSON object encoded as a string, holding DialedCalls,
     * AnsweredCalls and MissedCalls. All three lists are replaced before the current tab is
     * redrawn, and the ALL tab has no branch here, so it is not redrawn. An error in the outer
     * document keeps the old lists; an error inside one list makes arrayConverter return an empty
     * or partial list for it.
     */
    public void callLogResultHandling(String result, String currentDisplayCallLogs) {

        try {

            JSONObject returnJson = new JSONObject(result);

            JSONArray dataJsonArray = returnJson.getJSONArray("data");

            // Only the first element of data is read; an empty array makes getJSONObject throw,
            // which the catch below logs.
            JSONObject jsonObject = dataJsonArray.getJSONObject(0);

            String callLogJsonTemp = jsonObject.getString("data");

            JSONObject temp = new JSONObject(callLogJsonTemp);

            callLogDialed = arrayConverter(temp, CALL_LOG_DIALED);
            callLogAnswered = arrayConverter(temp, CALL_LOG_ANSWERED);
            callLogMissed = arrayConverter(temp, CALL_LOG_MISSED);

            if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_PLACED")) {
                updateMsDisplayXsiCallLogsList(callLogDialed);

            } else if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_RECEIVED")) {
                updateMsDisplayXsiCallLogsList(callLogAnswered);
            } else if (currentDisplayCallLogs.equals("XSI_CALL_LOGS_MISSED")) {
                updateMsDisplayXsiCallLogsList(callLogMissed);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns the named list's Call value into one string per call. The first two characters of the
     * Call text are cut and the object is reopened with a Type field, so [{"N":"1"},{"N":"2"}]
     * becomes [{'Type': 'DialedCalls',"N":"1"},{"N":"2"}] and only the first object carries the
     * type; org.json accepts the single quotes. On a JSON error the list built so far is returned,
     * which is empty when the error comes before the loop.
     */
    public List<String> arrayConverter(JSONObject list, int type) {

        List<String> mList = new ArrayList<String>();
        String temp = null;
        String jArray = null;
        JSONArray jsonArr;
        try {

            if (type == CALL_LOG_DIALED) {
                temp = list.getString("DialedCalls");
                JSONObject a = new JSONObject(temp);
                temp = a.getString("Call");
                temp = temp.substring(2);
                jArray = "[{'Type': 'DialedCalls'," + temp;
            } else if (type == CALL_LOG_ANSWERED) {
                temp = list.getString("AnsweredCalls");
                JSONObject a = new JSONObject(temp);
                temp = a.getString("Call");
                temp = temp.substring(2);
                jArray = "[{'Type': 'AnsweredCalls'," + temp;
            } else if (type == CALL_LOG_MISSED) {
                temp = list.getString("MissedCalls");
                JSONObject a = new JSONObject(temp);
                temp = a.getString("Call");
                temp = temp.substring(2);
                jArray = "[{'Type': 'MissedCalls'," + temp;
            }

            jsonArr = new JSONArray(jArray);

            int len = jsonArr.length();

            for (int i = 0; i < len; i++) {
                Object obj = jsonArr.get(i);
                mList.add(obj.toString());
            }

            if (!Constants.release) {
                Log.d("OneComm", " CallList: " + mList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mList;
    }

    /**
     * Logs in again with the stored fixed number and Ms password, then repeats the call log fetch
     * once with firstTime false, so a second expiry ends the retries. A failure shows the error
     * code in a dialog. The retry reads the static currentDisplayCallLogs, so it targets the tab
     * current at that moment.
     */
    public void callApiGetMsSessionId() {
        final DataManipulate dm = new DataManipulate(this);
        PlatformAPI.metaSwitchGetSessionId(this, dm.getFixedNumber(), dm.getMetaSwitchUserPw(), new ApiResultCallback() {
            @Override
            public void onSuccessResult(int errorCode, String result) {

                if (!Constants.release) {
                    Log.d("OneComm", "callApiGetMsSessionId success");
                }

                callApiMsCallLog(currentDisplayCallLogs, false);
            }

            @Override
            public void onFailResult(int errorCode, String errorMessage) {
                if (!Constants.release) {
                    Log.d("OneComm", "callApiGetMsSessionId fail");
                }
                showAlertDialog("callApiGetMsSessionId fail", errorCode);
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled with back; its text is msg followed by the code in
     * brackets, for example "callApiGetMsSessionId fail(404)", and OK only closes it. It creates
     * and shows a dialog, so it must run on the UI thread.
     */
    public void showAlertDialog(String msg, int errorCode) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
        builder.setCancelable(false);
        builder.setMessage(
                msg + "(" + errorCode + ")");
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
