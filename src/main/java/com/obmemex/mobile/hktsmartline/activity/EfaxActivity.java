/*
 * Shows the fax mailbox of an IMAP account as a paged list. On resume it checks the data
 * connection and the eFax profile, then logs in with a Chilkat CkImap client, trying the second
 * configured host when the first fails. It reads the headers of the "fax_in" folder newest first
 * and turns messages whose first attachment is a pdf, jpg or tif into row maps. Rows are drawn by
 * VoicemailListAdapter, fifteen per page behind a "Load More..." row, and each row is also cached
 * as a string in SharedPreferences so the list can be rebuilt offline. Tapping a row twice opens
 * its attachment, downloading it into the private files folder first if needed; menu actions move
 * a fax to Trash, forward it by SMTP, open the sender's contact or start sending a fax. AsyncTasks
 * and one plain thread do the network work and share the static imap client and the list,
 * listData, unseen_number and efaxUsage fields.
 */
package com.obmemex.mobile.hktsmartline.activity;

import static com.obmemex.mobile.hktsmartline.util.Constants.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chilkatsoft.CkEmail;
import com.chilkatsoft.CkEmailBundle;
import com.chilkatsoft.CkImap;
import com.chilkatsoft.CkMailMan;
import com.chilkatsoft.CkMessageSet;
import com.chilkatsoft.SYSTEMTIME;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.RecentsPersonalActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;
import com.obmemex.mobile.hktsmartline.util.HttpEfaxAPIUtil;
import com.sun.mail.imap.IMAPStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;

import javax.mail.MessagingException;
import javax.mail.Quota;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.commons.lang.StringUtils;

/**
 * Rows live in two lists: list is filled by updateListData or loadListOffline, and listData is
 * what the adapter draws and what row positions index. After each load the UI thread points
 * listData back at list.
 */
public class EfaxActivity extends CustomActivity{

	/**
	 * Absolute path of the app's private files directory, set first in onCreate; attachments are
	 * saved under filesDir + VOICEMAIL_PATH.
	 */
	public String filesDir;
	
	/**
	 * Every cached attachment path is built as filesDir + VOICEMAIL_PATH from the value read in
	 * onCreate (the activity has no context before that).
	 */
	public EfaxActivity(){
	}
	
	/**
	 * Subfolder of filesDir for fax attachments. Each file is named by attachmentFileName, so the
	 * same name is found again when viewing, forwarding or deleting.
	 */
	public static final String VOICEMAIL_PATH = "/OneComm/Faxmail";
	/**
	 * Heading text built by getPanelText from unseen_number and efaxUsage.
	 */
	private TextView panel_text = null;
	private Button trashBoxBtn = null;
	/**
	 * Number of unseen faxes. It is reset to 0 when loading starts again at page 0, incremented
	 * for each fax whose SEEN flag is 0, and decremented after an unseen fax is downloaded. Being
	 * static, it outlives the activity instance, and onResume shows it without reloading.
	 */
	public static int unseen_number = 0;
	static{ System.loadLibrary("chilkat"); }
	/**
	 * Raw server setting from preferences, "NA" when unset; onResume checks it for "NA" or empty
	 * before any connection.
	 */
	private String host = null;
	/**
	 * First host tried on every connect; equal to host_2 when the setting has no ';', in which
	 * case no second attempt is made.
	 */
	private String host_1 = null;
	private String host_2 = null;	
	private String username = null;
	private String password = null;
	/**
	 * Error text accumulator: each failed step appends lastErrorText and a newline. It is only
	 * reset in onCreate, so it grows across attempts and is used only in log lines.
	 */
	private String outStr = null;
	/**
	 * Single IMAP client shared by all tasks; it is replaced in onCreate and disconnected on pause
	 * and destroy. Delete, download and forward always connect and log in again, while
	 * updateListData reuses an existing login.
	 */
	public static CkImap imap = null;
	/**
	 * Results of the last search and header fetch. email is also overwritten by each download,
	 * delete and forward task.
	 */
	public static CkMessageSet messageSet = null;
	public static CkEmail email = null;
	public static CkEmailBundle bundle = null;
	/**
	 * Rows built by the last load; updateListData clears it only on page 0 and appends otherwise.
	 */
	public List<Map<String, Object>> list = null;
	/**
	 * Rows the adapter draws. It is swapped for a copy while a background load changes list, then
	 * pointed back at list.
	 */
	public List<Map<String, Object>> listData = null;	
	/**
	 * Selected row position, or -1 for none. The first tap sets it, a second tap on the same row
	 * opens the file, and the menu actions read it.
	 */
	private int currentSelect = -1;
	private ListView listView = null;
	private VoicemailListAdapter mAdapter = null;
	private DataManipulate dataStorage = null;
	/**
	 * Scratch values written by getView for the row being drawn.
	 */
	String number = null;
	String fromField = null;
	/**
	 * Mailbox usage percentage with one decimal, or -1 when unknown; getPanelText appends it only
	 * when it is 0 or more.
	 */
	public static double efaxUsage = -1;
	/**
	 * Month abbreviations, index 0 for January; the SYSTEMTIME month (1 to 12) minus one picks the
	 * entry.
	 */
	private List<String> monthWord = null;
	/**
	 * Contact identifiers passed to VoicemailContactDetailsActivity by the View contact menu item.
	 */
	private String currentLookupKey = null;
	private long currentContactId = -1;
	
	
	 /**
	  * Request code for EfaxTrashBoxActivity; a RESULT_OK reply sets needRefresh.
	  */
	 public static int TO_TRASHBOX = 1501;
	 /**
	  * When true, the next onResume reloads from the server even without the MSGOPT extra; it is
	  * cleared as that reload starts.
	  */
	 private boolean needRefresh = false;
	
	/**
	 * Result codes from the background work, also used as showDialog ids. A task returns one of
	 * them, and onPostExecute either shows the dialog with the same id or maps it to another.
	 * IMAP_FAIL_TRIAL has no dialog case, so it is always shown as IMAP_FAIL_CONNECT_SERVER.
	 */
	private final int IMAP_FAIL_TRIAL = 0;
	private final int IMAP_FAIL_CONNECT_SERVER = 1;
	private final int IMAP_FAIL_LOGIN = 2;
	private final int IMAP_FAIL_SELECT_INBOX = 3;
	private final int IMAP_ZERO_MESSAGE = 4;
	private final int IMAP_ZERO_BUNDLE = 5;
	private final int IMAP_LOAD_LIST_SUCCESS = 6;		
	private final int DOWNLOAD_COMPLETED = 7;
	private final int NO_INTERNET_CONNECTION = 8;
	private final int NOT_ALLOW_3G_DATA = 9;	
	private final int DOWNLOAD_FAIL = 10;
	private final int NO_INTERNET_CONNECTION_DOWNLOAD = 11;
	private final int NOT_ALLOW_3G_DATA_DOWNLOAD = 12;
	private final int DOWNLAOD_FAIL = 13;
	private final int IMAP_DELETE = 14;
	private final int IMAP_DELETE_FAIL = 15;
	private final int IMAP_DELETE_SUCCESS = 16;
	private final int NO_INTERNET_CONNECTION_DELETE = 17;
	private final int NOT_ALLOW_3G_DATA_DELETE = 18;
	private final int CALL_NOT_IN_MODE = 19;
	private final int VM_NOT_AVAILABLE = 20;
	private final int FILE_TYPE_NOT_SUPPORTED = 21;
	
	
	/**
	 * Forward results; IMAP_FORWARD_NO_CONNECTION shows the same text as IMAP_FORWARD_FAIL.
	 */
	private final int IMAP_FORWARD_EMAIL = 22;
	private final int IMAP_FORWARD_SUCCESS = 23;
	private final int IMAP_FORWARD_FAIL = 24;
	private final int IMAP_FORWARD_NO_CONNECTION = 25;
	private final int IMAP_FORWARD_INVALID_EMAIL = 26;
	
	private Menu menu = null;
	private boolean toastNotShown = false;
	
	Timer autoConnectTimer = null;
	
	/**
	 * sp holds the offline cache: VM_COUNT, one VM<index> string per fax and the unseen count.
	 * sp_base is the shared settings file that supplies efaxServerAddress.
	 */
	SharedPreferences sp = null;
	SharedPreferences sp_base = null;
	/**
	 * Key of the cache entry being written or updated, "VM" plus the message index in the sorted
	 * bundle.
	 */
	private String putStringName = null;
	private String putStringFull = null;
	private String putStringVMCount = null;
	/**
	 * Key under which the unseen count is cached; loadListOffline callers read it back when the
	 * server cannot be reached.
	 */
	private String putStringUnseen = null;
	
	/**
	 * Page size counted in accepted faxes, not in messages scanned; skipped messages do not use up
	 * a page.
	 */
	private final int eachLoadingAmount = 15;
	/**
	 * True while loadMoreListData's worker runs; it stops the repeated getView calls for the Load
	 * More row from starting more loads.
	 */
	private boolean isAddingListData = false;
	/**
	 * True once no message is left to scan; getCount then drops the Load More row and getView
	 * stops triggering loads.
	 */
	private boolean isCheckedAll = false;
	/**
	 * Count of full pages loaded. updateListData only tests it against 0, so any page after the
	 * first appends.
	 */
	private int loadingPartialIndex = 0;
	/**
	 * Index in the sorted bundle of the last message scanned; the next page starts at this value
	 * plus one. -1 means start from the top, and totalVoicemailCount means the end was reached.
	 */
	private int checkedEfaxNumber = -1;
	
	
	/**
	 * Connect timeout passed to CkImap before every Connect call.
	 */
	private int connectServerTimeout = 15;
	
	/**
	 * First six characters of SmartLineService.getDeviceName(), only logged. substring(0,6) throws
	 * if the name is shorter than six characters.
	 */
	public String DeviceName = null;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// filesDir is read right away because every attachment path depends on it and it cannot be
		// read before the activity has a context.
		super.onCreate(savedInstanceState);		
		filesDir = getFilesDir().getAbsolutePath();
		
		if(!release) Log.d("OneComm", "Starting eFax");
		
		this.setContentView(R.layout.efax_main);
		dataStorage = new DataManipulate(this);
		sp = this.getSharedPreferences("com.obmemex.mobile.onecomm.efax", 0);
		sp_base = this.getSharedPreferences("com.obmemex.mobile.onecomm", 0);	
		// The server setting may hold two hosts, e.g. "a; b" gives host_1 "a" and host_2 "b". Only
		// host_2 is trimmed and parts after a second ';' are ignored. A single host fills both
		// fields, and the equality check in the connect code then skips the retry.
		host = sp_base.getString("efaxServerAddress", "NA");
		if(!release) Log.d("OneComm", "Original Host = " + host);
		if(host.contains(";")){ 
			host_1 = host.split(";")[0];
			host_2 = host.split(";")[1].trim();
			if(!release) Log.d("OneComm", "Host 1 = "+ host_1 );
			if(!release) Log.d("OneComm", "Host 2 = " + host_2 );
		}else{
			host_1 = host;
			host_2 = host;
			if(!release) Log.d("OneComm", "Host 1 = "+ host_1 );
			if(!release) Log.d("OneComm", "Host 2 = " + host_2 );
		}
		
		// Credentials used for the IMAP login, the SMTP forward and, read again in
		// mailBoxPercentage, the quota lookup.
		username = dataStorage.getEfaxEmail();
		password = dataStorage.getEfaxEmailPw();
		
		if(!release) Log.d("OneComm", "username = "+ username );
		
		panel_text = (TextView) findViewById(R.id.efax_select_panel_text);
		trashBoxBtn = (Button) findViewById(R.id.efax_select_panel_trash_btn);
		
		// Opens the trash box for a result; onActivityResult turns RESULT_OK into a reload on the
		// next resume.
		trashBoxBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EfaxActivity.this, EfaxTrashBoxActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("from", "EFAX_FAXIN");
		        startActivityForResult(intent,TO_TRASHBOX);
			}
		});
		
		outStr = "";
		// A fresh client is created for each activity instance and replaces the static one.
		imap = new CkImap();
		list = new ArrayList<Map<String, Object>>();
		
	    if(listData == null){
	    	listData = new ArrayList<Map<String, Object>>();
	    }
		listView = (ListView) findViewById(R.id.efax_list);
		
		monthWord = new ArrayList<String>();		
		// The adapter is created here but attached to the list view only in updateList, after the
		// first load.
		mAdapter = new VoicemailListAdapter(this);
		setupMonthWord();
		
		// Clears the stored new-fax flag and cancels notification 1011, since opening this screen
		// counts as seeing the faxes.
		dataStorage.setHaveFaxNoti("FALSE");
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1011);
		
		// Key name must be set before any load, because both updateListData and the offline
		// fallback read and write the cached unseen count under it.
		putStringUnseen = "VM_UNSEEN"; //init
		
	}
	
	private void setupMonthWord() {
		monthWord.add("Jan");
		monthWord.add("Feb");
		monthWord.add("Mar");
		monthWord.add("Apr");
		monthWord.add("May");
		monthWord.add("Jun");
		monthWord.add("Jul");
		monthWord.add("Aug");
		monthWord.add("Sep");
		monthWord.add("Oct");
		monthWord.add("Nov");
		monthWord.add("Dec");
	}



	/**
	 * Managed dialogs: Android calls this once per id and reuses the dialog on later showDialog
	 * calls, so these builders run at most once per activity. Ids without a case return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Pressing OK disconnects, so IsLoggedIn is false on the next load and updateListData runs
		// the full unlock, connect and login sequence again.
		case IMAP_FAIL_CONNECT_SERVER:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.imap_connection_server_fail)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imap.Disconnect();
					}
				}).create();
			break;
		case IMAP_FAIL_LOGIN:
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.imap_login_fail)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imap.Disconnect();
					}
				}).create();
			break;
		case IMAP_ZERO_MESSAGE:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_zero_message)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
		case NO_INTERNET_CONNECTION:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_without_connection)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
		case NOT_ALLOW_3G_DATA:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_not_allow_3g_data)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
		case DOWNLOAD_FAIL:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_download_fail)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
		case NO_INTERNET_CONNECTION_DOWNLOAD:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_without_connection_downlaod)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
		case NOT_ALLOW_3G_DATA_DOWNLOAD:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_not_allow_3g_data_downlaod)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
		// Asks for confirmation before moving the selected fax to Trash.
		case IMAP_DELETE:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.imap_delete_confirm)
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// listData becomes a separate copy before the task starts. The task calls
					// updateListData(0), which clears and refills list on the worker thread, and
					// the adapter keeps drawing the copy until onPostExecute points listData at
					// list again.
					listData = new ArrayList<Map<String, Object>>(listData);
					new MoveEfaxToTrashAsyncTask().execute(currentSelect);
				}
			}).setNegativeButton(R.string.common_no, null).create();
			break;
		case IMAP_DELETE_FAIL:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_delete_fail)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
		case NO_INTERNET_CONNECTION_DELETE:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_without_connection_delete)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
		case NOT_ALLOW_3G_DATA_DELETE:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_not_allow_3g_data_delete)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
		case CALL_NOT_IN_MODE:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.imap_call_not_in_mode)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
		// Shown when no server or account is configured. It cannot be cancelled, and OK closes the
		// screen.
		case VM_NOT_AVAILABLE:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_not_available)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setCancelable(false).create();
			break;
		// Code returned by the eFax profile call in voicemailLoginAsyncTask; OK disconnects like
		// the other server failures.
		case 6012:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_get_profile_fail)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					imap.Disconnect();
				}
			}).create();
			break;
		case FILE_TYPE_NOT_SUPPORTED:			
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.efax_file_type_not_supported_title)
			.setMessage(R.string.efax_file_type_not_supported)
			.setPositiveButton(R.string.common_ok, null).create();
			break;			
		case IMAP_FORWARD_SUCCESS:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_forward_email_success)
			.setPositiveButton(R.string.common_ok, null).create();
			break;	
		case IMAP_FORWARD_FAIL:			
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_forward_email_fail)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
		case IMAP_FORWARD_NO_CONNECTION:			
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_forward_email_fail)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
		// OK reopens the address prompt for the fax at currentSelect, which must still point at a
		// row in listData.
		case IMAP_FORWARD_INVALID_EMAIL:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.efax_forward_email_invalid_address)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int emailUid = (Integer)listData.get(currentSelect).get("voicemailUid");
					showEnterEmailAlert(emailUid).show();
				}
			}).create();
			break;		
		}
		return dialog;
	}
	

	/**
	 * Creates a new spinner only when none is showing, so repeated calls do not stack dialogs; the
	 * dismiss method nulls the field so the next call builds a fresh one.
	 */
	private void showLoadListDialog() {		
		if ((mLoadListDialog == null)
				|| (mLoadListDialog != null && !mLoadListDialog.isShowing())) {
			mLoadListDialog = ProgressDialog.show(EfaxActivity.this, null,
					"Loading...");
		}
	}

	private void dismissLoadListDialog() {		
		if (mLoadListDialog != null && mLoadListDialog.isShowing()) {
			mLoadListDialog.dismiss();
			mLoadListDialog = null;
		}
	}	
	
	private void showDeleteDialog() {		
		if ((mDeleteDialog == null)
				|| (mDeleteDialog != null && !mDeleteDialog.isShowing())) {
			mDeleteDialog = ProgressDialog.show(EfaxActivity.this, null,
					"Deleting...");
		}
	}

	private void dismissDeleteDialog() {		
		if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
			mDeleteDialog.dismiss();
			mDeleteDialog = null;
		}
	}	
	
	private void showForwardDialog() {		
		if ((mForwardDialog == null)
				|| (mForwardDialog != null && !mForwardDialog.isShowing())) {
			mForwardDialog = ProgressDialog.show(EfaxActivity.this, null,
					"Forwarding faxmail...");
		}
	}

	private void dismissForwardDialog() {		
		if (mForwardDialog != null && mForwardDialog.isShowing()) {
			mForwardDialog.dismiss();
			mForwardDialog = null;
		}
	}	
	
	
	/**
	 * Progress dialogs, each null when not showing. mDownloadDialog is built by
	 * voicemailDownloadAsyncTask's constructor instead of a show method.
	 */
	private ProgressDialog mDeleteDialog = null;	
	private ProgressDialog mDownloadDialog = null;
	private ProgressDialog mLoadListDialog = null;
	private ProgressDialog mForwardDialog = null;
	
	private void dismissDownloadDialog() {		
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
			mDownloadDialog = null;
		}
	}	

	/**
	 * Runs on a worker thread and loads one page of faxes into list, returning one of the IMAP_*
	 * result codes. It logs in only if needed, selects "fax_in", sorts all headers newest first
	 * and scans from checkedEfaxNumber + 1. Each accepted fax becomes a row and a cache entry, and
	 * the scan stops after eachLoadingAmount accepted rows. partialIndex 0 restarts from scratch:
	 * it clears list, the cache and the counters.
	 */
	private int updateListData(int partialIndex) {		
		
		if(!release) Log.d("OneComm", "Is IMAP Logged in? " + imap.IsLoggedIn());
		// A login left over from the previous page is reused; pausing or a failure dialog
		// disconnects and forces this full sequence.
		if(!imap.IsLoggedIn()){	
			DeviceName = SmartLineService.getDeviceName().substring(0,6);
			if(!release) Log.d("OneComm", "Device Name: " + DeviceName);
			
			// Unlock failure returns IMAP_FAIL_TRIAL before any network traffic.
			if(!imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE")){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_TRIAL = " + outStr);
				return IMAP_FAIL_TRIAL;
			}		
			
			imap.put_ConnectTimeout(connectServerTimeout);
			// host_2 is tried only when host_1 fails and differs from it; if both fail the result
			// is IMAP_FAIL_CONNECT_SERVER.
			if(!imap.Connect(host_1)){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_CONNECT_SERVER at host_1 = " + outStr);
				if(host_1.equals(host_2)){
					return IMAP_FAIL_CONNECT_SERVER;
				}else{
					if(!imap.Connect(host_2)){
						outStr = outStr + imap.lastErrorText() + "\n";
						if(!release) Log.d("OneComm", "IMAP_FAIL_CONNECT_SERVER at host_2 = " + outStr);
						return IMAP_FAIL_CONNECT_SERVER;
					}
				}
			}	
			
			boolean success = imap.Login(username,password);
			if(!success){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_LOGIN = " + outStr );
				return IMAP_FAIL_LOGIN;
			}	
		}
				
		//select a mailbox
		boolean success = imap.SelectMailbox("fax_in");
		if(!success){
			outStr = outStr + imap.lastErrorText() + "\n";
			if(!release) Log.d("OneComm", "IMAP_FAIL_SELECT_INBOX = " + outStr);
			return IMAP_FAIL_SELECT_INBOX;
		}		
		
		// Later pages append to list; only page 0 empties it first. new Integer(partialIndex) == 0
		// unboxes, so it is a plain int comparison.
		if(this.list == null){
			this.list = new ArrayList<Map<String, Object>>();
		}else if(new Integer(partialIndex) == 0){
			this.list.clear();
		}
		
		//get all messages of a mailbox 1:*
		messageSet = imap.Search("ALL",true);
		
		// A null search result counts as an empty mailbox: unseen is reset and isCheckedAll hides
		// the Load More row.
		if(messageSet == null){
			outStr = outStr + imap.lastErrorText() + "\n";
			if(!release) Log.d("OneComm", "IMAP_ZERO_MESSAGE = " + outStr);
			unseen_number = 0;
			if(!release) Log.d("OneComm", "updateListData -- Zero messageSet Reset Unseen number to " + unseen_number);
			isCheckedAll = true;
			return IMAP_ZERO_MESSAGE;			
		}
		
		//retrieve headers in a bundle
		bundle = imap.FetchHeaders(messageSet);
		if(bundle == null){
			outStr = outStr + imap.lastErrorText() + "\n";
			if(!release) Log.d("OneComm", "IMAP_ZERO_BUNDLE = " + outStr);
			isCheckedAll = true;
			return IMAP_ZERO_BUNDLE;
		}	
		
		// Newest first. The loop index i follows this order and is what the VM<i> cache keys and
		// checkedEfaxNumber refer to.
		bundle.SortByDate(false); // false for descending order
		
		int totalVoicemailCount = bundle.get_MessageCount();		
		if(!release) Log.d("OneComm", "totalVoicemailCount = " + totalVoicemailCount );
			
		// A bundle with no messages is reported like a null search.
		if(totalVoicemailCount == 0){
			if(!release) Log.d("OneComm", "totalVoicemailCount = 0, prompt");
			unseen_number = 0;
			if(!release) Log.d("OneComm", "updateListData -- Zero voicemail Reset Unseen number to " + unseen_number);
			isCheckedAll = true;
			return IMAP_ZERO_MESSAGE;			
		}
		
		// Page 0 starts counting unseen faxes and scanning again from the top.
		if(new Integer(partialIndex) == 0){
			unseen_number = 0;	
			checkedEfaxNumber = -1;
			isCheckedAll = false;
			if(!release) Log.d("OneComm", "updateListData -- Reset Unseen number to " + unseen_number);
		}
		
		// Page 0 wipes the whole efax preferences file, including the cached unseen count, before
		// the new total is written. VM_COUNT is the number of messages, not accepted faxes, so VM
		// keys can have gaps that loadListOffline skips.
		putStringVMCount = "VM_COUNT";
		SharedPreferences.Editor editor = sp.edit();
		if(new Integer(partialIndex) == 0){
			editor.clear();
			editor.commit();
		}		
		editor.putInt(putStringVMCount, totalVoicemailCount);
		editor.commit();		
		
		int reachEfaxTimes = 0;

		//loop through all messages
		int i = checkedEfaxNumber + 1;
		int reachBy = totalVoicemailCount - 1; 
		
		for(; i < totalVoicemailCount; i++){
			if(!release) Log.d("OneComm", "Saving Voicemail Index = " + i);
		
			email = bundle.GetEmail(i);		
			
			SYSTEMTIME systemTime = new SYSTEMTIME();
								
			//date and time of email
			email.get_LocalDate(systemTime);
			
			// Reaching the last index marks the mailbox as fully checked even if this message is
			// then skipped, so the Load More row goes away.
			if(i >= reachBy){
				checkedEfaxNumber = totalVoicemailCount;
				isCheckedAll = true;
				if(!release) Log.d("OneComm", "--------Adding eFax reach the END!");
			}
			
			
			// Only the first attachment counts; messages without attachments are skipped silently.
			int attachCount = imap.GetMailNumAttach(email);
			if(!release) Log.d("OneComm", "id: " + i + " attach: " + String.valueOf(attachCount));
			if (attachCount != 0){
				if(!release) Log.d("OneComm", "id: " + i + " attachname: " + imap.getMailAttachFilename(email,0));
					// The check is "contains", not "ends with", and is case-sensitive; "a.tiff"
					// passes through both the .tif and .tiff tests, while "A.PDF" is skipped.
					if(imap.getMailAttachFilename(email,0).contains(".pdf") || imap.getMailAttachFilename(email,0).contains(".jpg") || imap.getMailAttachFilename(email,0).contains(".jpeg")  ||  imap.getMailAttachFilename(email,0).contains(".tif") || imap.getMailAttachFilename(email,0).contains(".tiff")){				
					double size = imap.GetMailAttachSize(email, 0);
					
					// Bytes to kilobytes by dividing by 1000 and rounding, e.g. 153600 bytes gives
					// 153.6, rounded to 154, shown as "154kB".
					size = size/1000;
					long gSize = Math.round(size);
					// Local part of the sender address, the text before the first '@'.
					String extractNumber = email.fromAddress().split("@")[0];
					
					int seenFlag = 0;					
					// Counted before the subject check below, so unseen_number includes faxes
					// whose subject format makes them skipped.
					seenFlag = imap.GetMailFlag(email, "SEEN");
					
					if(seenFlag == 0){
						
						unseen_number++;
						if(!release) Log.d("OneComm","updateListData -- Unseen mail found - " + unseen_number);						
						
					}
					
					// getWMonth is 1-based, so March (3) picks index 2, "Mar".
					String monthName = monthWord.get(systemTime.getWMonth()-1);
					
					String yearExpr = "";
					Calendar calendar = Calendar.getInstance();
					// Faxes from the current year show no year and the date string ends with a
					// space; older ones show the last two digits of the year.
					if(calendar.get(Calendar.YEAR) == systemTime.getWYear()){
						yearExpr = "";
					}else{
						yearExpr = Integer.toString(systemTime.getWYear()).substring(2, 4);
					}
					
					// Zero-pads single digits so 9:05 shows as "09:05".
					String minute = Integer.toString(systemTime.getWMinute());
					if(systemTime.getWMinute() < 10){
						minute = "0" + minute;
					}
					
					String hour = Integer.toString(systemTime.getWHour());
					if(systemTime.getWHour() < 10){
						hour = "0" + hour;
					}
					
					
					// The sender is taken from the subject text after "from", e.g. "Fax from
					// 12345" splits into "Fax " and " 12345", giving "12345". A subject without
					// "from" leaves one part and the message is skipped. A second "from" cuts the
					// sender at that point.
					String[] titleParts = email.subject().split("from");
					
					if(titleParts.length <= 1){
						if(!release) Log.d("OneComm", "Extracted Title not match the correct format, skip this mail");
					}else{
					String extractTitle = titleParts[1].trim();
					
					if(!release){
						Log.d("OneComm", "extractTitle = " + extractTitle);
					}
					
					// Counts rows accepted in this call only; it is compared with the page size
					// and with 0 after the loop.
					reachEfaxTimes++;
					
					Map<String, Object> map = new HashMap<String, Object>();
					// getView looks this value up as a phone number in the local contacts.
					map.put("voicemailSender", extractTitle);
					
					// "---" means no sender name is known; getView then falls back to the sender
					// value.
					map.put("voicemailFromField", "---");
					map.put("voicemailAddress", extractNumber);
					map.put("voicemailSize", gSize + "kB");
					map.put("voicemailDate",  systemTime.getWDay() + " " + monthName + " " + yearExpr);
					map.put("voicemailTime",  hour + ":" + minute);
					// Stored as the Integer flag (0 means unseen); offline rows store a String
					// instead, so readers compare via toString.
					map.put("voicemailUnseen", imap.GetMailFlag(email, "SEEN"));
					map.put("voicemailFileName", imap.getMailAttachFilename(email,0));
					// IMAP UID that the download, delete, forward and View contact paths use to
					// find the message again.
					map.put("voicemailUid", email.GetImapUid());

					/******saving offline data*******/
					putStringName = "VM" + i;
					/***putting fullEntry***/
					putStringFull = map.toString();
					if(!release) Log.d("OneComm", "Entry Full = " + putStringFull);
					SharedPreferences.Editor editor2 = sp.edit();					
					editor2.putString(putStringName, putStringFull);
					// The unseen count is rewritten with each row, so the cache holds the count up
					// to the last row saved.
					editor2.putInt(putStringUnseen, unseen_number);
					editor2.commit();
					this.list.add(map);
					/*********************************/				
					
					
					if(!release) Log.d("OneComm", "--------checking: i=" + i + "  reachBy:" + reachBy);
					
					// Page full: the current index is remembered so the next call resumes after
					// it. If this was also the last message, the mailbox is marked fully checked.
					if(reachEfaxTimes >= eachLoadingAmount){
						loadingPartialIndex++;
						checkedEfaxNumber = i;
						if(!release) Log.d("OneComm", "--------Adding eFax not yet reach the end" );
						if(i >= reachBy){
							checkedEfaxNumber = totalVoicemailCount;
							isCheckedAll = true;
							if(!release) Log.d("OneComm", "--------Adding eFax reach the END!");
						}
						break;					
					}
					}
				}else{
					if(!release) Log.d("OneComm", "id: " + i + " attachname not match return");
				}
			}
		}
		
		// A pass that accepts no fax returns IMAP_ZERO_MESSAGE and ends paging, even when earlier
		// pages did load rows.
		if(reachEfaxTimes == 0){
			isCheckedAll = true;
			return IMAP_ZERO_MESSAGE;
		}
		
		// The usage figure is refreshed on every page, each time through a separate JavaMail
		// connection.
		efaxUsage = mailBoxPercentage(host_1, host_2, dataStorage);
		
		return IMAP_LOAD_LIST_SUCCESS;
	}	
	
	
	/**
	 * Rebuilds list from the cache when the server cannot be used. Paging is turned off because
	 * every cached entry is read at once, and a missing VM_COUNT (-1) reads nothing.
	 */
	private void loadListOffline(){
		int totalVM = sp.getInt("VM_COUNT", -1);
		if(!release){
			Log.d("OneComm", "Total VM = " + totalVM);
		}
		
		isCheckedAll = true; 
		
		for(int j = 0; j < totalVM; j++){
			putStringName = "VM" + j;
			String fullVMString = sp.getString(putStringName, null);
			if(fullVMString != null){
				if(!release){
					Log.d("OneComm", fullVMString);
				}	
				// Splitting the saved "{voicemailSender=..., voicemailAddress=..., ...}" on ",
				// voice" leaves one piece per key, and the text after the first '=' is the value.
				// Positions 0 to 8 are taken as Sender, Address, Uid, Date, FileName, Time,
				// FromField, Size and Unseen, the order in which HashMap.toString wrote these
				// keys. Adding or renaming a key changes that order. A value containing '=' or ",
				// voice" would be cut short or shift the positions.
				String offlineSender = fullVMString.split(", voice")[0].split("=")[1];	
				if(!release){
					Log.d("OneComm", "Current VM Sender = " + offlineSender);
				}	
				String offlineAddress = fullVMString.split(", voice")[1].split("=")[1];
				if(!release){
					Log.d("OneComm", "Current VM address = " + offlineAddress);
				}	
				String offlineUID = fullVMString.split(", voice")[2].split("=")[1];
				if(!release){
					Log.d("OneComm", "Current VM UID = " + offlineUID);
				}
				String offlineDate = fullVMString.split(", voice")[3].split("=")[1];
				if(!release){
					Log.d("OneComm", "Current VM Date = " + offlineDate);
				}
				String offlineFileName = fullVMString.split(", voice")[4].split("=")[1];
				if(!release){
					Log.d("OneComm", "Current VM filename = " + offlineFileName);
				}
				String offlineTime = fullVMString.split(", voice")[5].split("=")[1];
				if(!release){
					Log.d("OneComm", "Current VM time = " + offlineTime);
				}
				String offlineFromField = fullVMString.split(", voice")[6].split("=")[1];
				if(!release){
					Log.d("OneComm", "Current VM fromField = " + offlineFromField);
				}
				String offlineSize = fullVMString.split(", voice")[7].split("=")[1];
				if(!release){
					Log.d("OneComm", "Current VM size = " + offlineSize);
				}
				// Keeps only the first character of the flag, which drops a trailing '}' when this
				// piece is the last one in the string.
				String offlineSeen = fullVMString.split(", voice")[8].split("=")[1].substring(0, 1);
				
				if(!release){
					Log.d("OneComm", "Current VM unseen = " + offlineSeen);
				}				
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("voicemailSender", offlineSender);
				map.put("voicemailFromField", offlineFromField);
				map.put("voicemailAddress", offlineAddress);
				map.put("voicemailSize", offlineSize);
				map.put("voicemailDate", offlineDate);
				map.put("voicemailTime", offlineTime);
				map.put("voicemailUnseen",  offlineSeen);
				map.put("voicemailFileName", offlineFileName);
				// The UID goes back to an Integer because the tasks cast voicemailUid to Integer.
				map.put("voicemailUid", Integer.parseInt(offlineUID));
				list.add(map);			
			}
		}		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the shared IMAP session along with the activity.
		imap.Disconnect();
	}


	@Override
	protected void onPause() {
		// Disconnects so the next load logs in again, and clears the selection so the highlight
		// and menu start fresh on return.
		imap.Disconnect();
		currentSelect = -1;
		mAdapter.notifyDataSetChanged();
		super.onPause();
	}

	
	/**
	 * Reloads from the server only when opened with the "from" extra MSGOPT or after the trash box
	 * reported a change; otherwise it just redraws the panel from the static unseen count and
	 * usage.
	 */
	@Override
	protected void onResume() {
		super.onResume();		
	

		String from = this.getIntent().getStringExtra("from");			
        if ((from != null && from.equalsIgnoreCase("MSGOPT")) || needRefresh == true){
        if(!release) Log.d("OneComm", "Enter this page from: " + from);
        // Clearing the extra limits the reload to the first resume after launch.
        this.getIntent().putExtra("from", "");
        needRefresh = false;
	    // The "NA" default or an empty host or username ends the screen through the
	    // VM_NOT_AVAILABLE dialog.
	    if(host.equals("NA") || host.equals("")||username.equals("NA")||username.equals("")){
	    	if(!release) Log.d("OneComm", "Host or Username is Not Available");                        	
			showDialog(VM_NOT_AVAILABLE);
	    }else{
	    	if(!release) Log.d("OneComm", "Start voicemailLoginAsyncTask()");
	    	new voicemailLoginAsyncTask().execute();
	    }
        }else{			
        panel_text.setText(getPanelText(unseen_number));
		}
    }
	
	/**
	 * Attaches the adapter and the row click handler. It runs after every load, and resetting the
	 * adapter redraws the rows from the current listData.
	 */
	private void updateList(){
		if(!release) Log.d("OneComm", "Running UpdateList");
		listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {			
				if(!release) Log.d("OneComm", "Selected position = " + position);
				if(!release) Log.d("OneComm", "Every time clicked Current unseen number = " + unseen_number);
				// The position one past the last row is the Load More row.
				if(position == listData.size()){
					loadMoreListData();
					return;
				}
				// First tap on a row only selects and highlights it; a second tap on the selected
				// row opens its file.
				if(currentSelect != position){
					if(!release) Log.d("OneComm", "First click on position : " + position);
				
					currentSelect = position;				
				
					mAdapter.notifyDataSetChanged();
				}else{
					if(!release) Log.d("OneComm", "Clicked twice on same position on " + currentSelect);
					String selectedItemFileName = (String)listData.get(currentSelect).get("voicemailFileName");
					if(!release) Log.d("OneComm", "selectedItemFileName = " + selectedItemFileName);
				
					// "null" is checked because offline rows are rebuilt from text, where a null
					// value was saved as the word null.
					if(selectedItemFileName != null && !selectedItemFileName.equals("") && !selectedItemFileName.equals("null")){
						File efaxFileDir = new File(filesDir + VOICEMAIL_PATH);
						// attachmentFileName keeps only the last path segment, the same name the
						// download saved the file under.
						File file = new File(efaxFileDir, attachmentFileName(selectedItemFileName));
						
						if(file.exists()){
							if(!release) Log.d("OneComm", "File Already Exist");
							
							if(!release) Log.d("OneComm", "----------Start to View Image");
							displayFile(file);	
						}else{
							if(!release) Log.d("OneComm", "File is not Exist");
							// Without a cached file the download task fetches it and opens it when
							// done.
							new voicemailDownloadAsyncTask().execute(currentSelect);
						}
					}
				}				
			}
		});
	}
	
	
	/**
	 * Starts loading the next page on a worker thread. It returns early while a load is running,
	 * without a data connection, or when the connection status is 2 and the allow-3G setting is
	 * "NO".
	 */
	public void loadMoreListData(){
		if(isAddingListData){
			if(!release) Log.d("OneComm", "Pressing the last item - but I am updating...");
			return;
		}
		if(!AppUtil.hasDataConnection(this)){
			showDialog(NO_INTERNET_CONNECTION);
			return;
		}	
		if(AppUtil.getDataConnectionStatus(this) == 2) {				
			if (dataStorage.getAllow3GClient().equals("NO")){
				showDialog(NOT_ALLOW_3G_DATA);					
				return;						
			}
		}
		if(!release) Log.d("OneComm", "Pressing the last item - update! Partial Index" + loadingPartialIndex);
		
		
		final Toast waitToast = Toast.makeText(this, "Please wait...", 500);
		waitToast.show();
		isAddingListData = true;
		// The adapter draws a copy of list while the worker appends to list, so the rows do not
		// change under it until the UI thread swaps back.
		listData = new ArrayList<Map<String, Object>>(list);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The flag is set before the worker starts and cleared on the UI thread after the
				// adapter refresh. getView calls this method while drawing the Load More row, and
				// the flag keeps those redraws from starting further loads.
				updateListData(loadingPartialIndex);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The result code of updateListData is not checked; whatever list now
						// holds is shown.
						listData = list;
						mAdapter.notifyDataSetChanged();
						panel_text.setText(getPanelText(unseen_number));
						waitToast.setText("New items loaded");
						waitToast.show();
						isAddingListData = false;
					}
				});
			}
		}).start();
	}
	
	/**
	 * Opens the file in an outside viewer chosen by the extension after the last '.', compared
	 * ignoring case, so "fax.scan.PDF" is shown as application/pdf. A path with no dot yields the
	 * whole path as the type and is reported as unsupported.
	 */
	public void displayFile(File file){
		if(!release) Log.d("OneComm", "Opening file: " + file.getAbsolutePath());
		String [] stringArray = file.getAbsolutePath().split("\\.");
		String fileType = stringArray[stringArray.length-1];
		if(!release) Log.d("OneComm", "File Type: " + fileType);
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// The file lies in the app's private files, so the viewer gets a content URI and a read grant.
		Uri efaxFile = FileProvider.getUriForFile(this, "com.obmemex.mobile.onecomm.fileProvider", file);
		// The read grant covers only the content URI in this intent. The authority string must
		// match a FileProvider declared for the app, or getUriForFile throws.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		if(fileType.equalsIgnoreCase("pdf")){
			intent.setDataAndType(efaxFile, "application/pdf");
		}else if(fileType.equalsIgnoreCase("jpeg") || fileType.equalsIgnoreCase("jpg")){
			intent.setDataAndType(efaxFile, "image/jpeg");		
		}else if(fileType.equalsIgnoreCase("tiff") || fileType.equalsIgnoreCase("tif")){
			intent.setDataAndType(efaxFile, "image/tiff");
		}else{
			showDialog(FILE_TYPE_NOT_SUPPORTED);
			return;
		}
		
		// Having no app for the type shows the same unsupported-file dialog as an unknown
		// extension.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (!release) Log.i("OneComm", "ActivityNotFoundException");
			showDialog(FILE_TYPE_NOT_SUPPORTED);
		}
	}
	
	
	/**
	 * E.g. 3 unseen with efaxUsage 12.5 gives "Fax mail (3) - 12.5%"; with efaxUsage -1 it gives
	 * "Fax mail (3)".
	 */
	private String getPanelText(int unseenCount){
		String efaxPanel_Text = "Fax mail (" + unseenCount + ")";
		if(efaxUsage >= 0){
			efaxPanel_Text = efaxPanel_Text + " - " + efaxUsage + "%";
		}
		return efaxPanel_Text;
	}
	
	
	/**
	 * Draws listData rows with contact names and an unseen or selected indicator, plus a trailing
	 * Load More row while isCheckedAll is false.
	 */
	public class VoicemailListAdapter extends BaseAdapter {

	    private LayoutInflater mInflater;

	    public VoicemailListAdapter(Context context){
	        mInflater = LayoutInflater.from(context);
	    }

	    @Override
	    public int getCount() {
	    	// one extra row for "Load More..." until every fax has been checked
	    	if(isCheckedAll){
	    		return listData.size();
	    	}else{
	    		return listData.size()+1;
	    	}
	    }

	    @Override
	    public Object getItem(int position) {
	        return listData.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // Rows have no stable ids; positions are used instead.
	        return 0;
	    }

	    /**
	     * Reuses row views through ViewHolder. The Load More position hides the detail views and
	     * triggers the next page load; other positions show the contact-resolved sender, size,
	     * date, time and indicator.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        ViewHolder holder;

	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.ifmc_voicemail_row, null);
	            holder.voicemail_unseen_indi = (ImageView) convertView.findViewById(R.id.voicemail_row_unread_indi);
	            holder.voicemail_sender = (TextView) convertView.findViewById(R.id.voicemail_row_name);
	            holder.voicemail_address = (TextView) convertView.findViewById(R.id.voicemail_row_number);
	            holder.voicemail_size = (TextView) convertView.findViewById(R.id.voicemail_row_file_size);
	            holder.voicemail_date = (TextView) convertView.findViewById(R.id.voicemail_row_date);
	            holder.voicemail_time = (TextView) convertView.findViewById(R.id.voicemail_row_time);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
        
	        // Drawing this row starts loadMoreListData, so scrolling to the end loads the next
	        // page without a tap; the Load More text is set only while isCheckedAll is false.
	        if(position == listData.size()){
	        	if(!isCheckedAll){
	        		holder.voicemail_sender.setText("Load More...");
	        		holder.voicemail_address.setVisibility(View.GONE);
	        		holder.voicemail_size.setVisibility(View.GONE);	
	        		holder.voicemail_date.setVisibility(View.INVISIBLE);
	        		holder.voicemail_time.setVisibility(View.INVISIBLE);
	        		holder.voicemail_unseen_indi.setVisibility(View.GONE);
	        		if(!release) Log.d("OneComm", "I SEE LOAD MORE!!!");
	        		loadMoreListData();
	        	}       	
	        	
	        }else{
	        	// A recycled view may come from the Load More row, which hid these views, so every
	        	// one is made visible again here.
	        	holder.voicemail_address.setVisibility(View.VISIBLE);
        		holder.voicemail_size.setVisibility(View.VISIBLE);	
        		holder.voicemail_date.setVisibility(View.VISIBLE);
        		holder.voicemail_time.setVisibility(View.VISIBLE);
        		holder.voicemail_unseen_indi.setVisibility(View.VISIBLE);
        		
        		// Name lookup: a local contact's display name wins; otherwise the sender name from
        		// the mail is used unless it is "---", else the raw sender. With no contact the
        		// description line is hidden.
        		number = (String)listData.get(position).get("voicemailSender");
    			fromField = (String)listData.get(position).get("voicemailFromField");
    			String displayName = null;
    			String displayDescription = null;
    			displayName = ContactUtilBridge.getInstance().getLocalDisplayName(EfaxActivity.this, number);
    			if(displayName == null){
    				if(fromField != null && !fromField.equals("---")){
    					displayName = fromField;    					
    				}else{
    					displayName = number;    					
    				}
    				holder.voicemail_address.setVisibility(View.GONE);
    			}else{
    				// For a known contact, the first organization row supplies a description
    				// joined from title, department and company with ", ", skipping blank parts,
    				// e.g. title "Manager" and department "Sales" give "Manager, Sales".
    				String contactID = ContactUtilBridge.getInstance().getLocalContactID(EfaxActivity.this, number);
    				Cursor cursor = EfaxActivity.this.getContentResolver().query(
    					     ContactsContract.Data.CONTENT_URI,
    					     new String[] { ContactsContract.Data._ID, ContactsContract.Data.IS_PRIMARY, ContactsContract.CommonDataKinds.Organization.COMPANY, ContactsContract.CommonDataKinds.Organization.TITLE, ContactsContract.CommonDataKinds.Organization.DEPARTMENT },
    					       "contact_id=? AND mimetype='vnd.android.cursor.item/organization'",
    					       new String[] { String.valueOf(contactID) }, null);
    				
    				String company = null;
    				String jobTitle = null;
    				String department = null;
    				
    				if(cursor!= null && cursor.moveToFirst()){
    					company = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Organization.COMPANY));
    					jobTitle = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Organization.TITLE));
    					department = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Organization.DEPARTMENT));
    					if(jobTitle != null && !StringUtils.isBlank(jobTitle.trim())){
    						displayDescription = jobTitle.trim();
    					}
    					if(department != null && !StringUtils.isBlank(department.trim())){
    						if(displayDescription == null){
    							displayDescription = department.trim();
    						}else{
    							displayDescription = displayDescription + ", " + department.trim();
    						}
    					}
    					if(company != null && !StringUtils.isBlank(company.trim())){
    						if(displayDescription == null){
    							displayDescription = company.trim();
    						}else{
    							displayDescription = displayDescription + ", " + company.trim();
    						}
    					}
    				}else{
    					// A contact without organization data shows no description line.
    					holder.voicemail_address.setVisibility(View.GONE);
    				}
    				
    				if(cursor != null){
    					cursor.close();
    				}
    			}
    			
    			holder.voicemail_sender.setText(displayName);
    			// displayDescription may be null here; the line is then empty or already hidden.
    			holder.voicemail_address.setText(displayDescription);
    			holder.voicemail_size.setText(listData.get(position).get("voicemailSize").toString());
    			holder.voicemail_date.setText((String)listData.get(position).get("voicemailDate"));
    			holder.voicemail_time.setText((String)listData.get(position).get("voicemailTime"));
	            
	            // Online rows hold an Integer and offline rows a String, so the flag is compared
	            // as text.
	            String seen = listData.get(position).get("voicemailUnseen").toString();
	            // The selected row gets a dark blue background and the play icon whatever its seen
	            // state; other rows show the unseen icon only when the flag is "0".
	            if(position == currentSelect){
                    convertView.setBackgroundColor(Color.parseColor("#000099"));
                    holder.voicemail_unseen_indi.setVisibility(View.VISIBLE);
                    holder.voicemail_unseen_indi.setImageResource(R.drawable.indi_efax_play);
	            }else{
	            	convertView.setBackgroundColor(Color.TRANSPARENT);
	                if(seen.equals("0")){
	                    holder.voicemail_unseen_indi.setVisibility(holder.voicemail_unseen_indi.VISIBLE);
	                    holder.voicemail_unseen_indi.setImageResource(R.drawable.indi_unseen);
	                }else{
	                    holder.voicemail_unseen_indi.setVisibility(holder.voicemail_unseen_indi.INVISIBLE);
	                }
	            }
	    
	        }
	        return convertView;
	    }

	    class ViewHolder {
	        ImageView voicemail_unseen_indi;
	        TextView voicemail_sender;
	        TextView voicemail_address;
	        TextView voicemail_size;
	        TextView voicemail_date;
	        TextView voicemail_time;
	    }
	}
	
	
	/**
	 * Loads the first page behind a spinner. Any failure falls back to the offline cache, and
	 * success shows the online rows.
	 */
	public class voicemailLoginAsyncTask extends AsyncTask<Void, Void, Integer> {
		protected void onPreExecute(){ 
			super.onPreExecute();
			showLoadListDialog();
		}
		
		@Override
		protected Integer doInBackground(Void... arg0) {			
			
			// Network, mobile-data and profile checks come before any IMAP work, and each returns
			// its own code for onPostExecute.
			if(!AppUtil.hasDataConnection(EfaxActivity.this)){
				return NO_INTERNET_CONNECTION;
			}	
			if(AppUtil.getDataConnectionStatus(EfaxActivity.this) == 2) {				
				if (dataStorage.getAllow3GClient().equals("NO")){
					return NOT_ALLOW_3G_DATA;					
				}
			}
			
			// The profile call runs first; a 6012 result skips the IMAP load entirely.
			if(HttpEfaxAPIUtil.callAPIGetEfaxUserProfile(dataStorage,  EfaxActivity.this) == 6012){
				return 6012;
			}
			
			return updateListData(0);
		}
		protected void onPostExecute(Integer result) {
			if(!release) Log.d("OneComm", "Result = " + result);
			super.onPostExecute(result);
			switch (result) {
			// Unlock, connect and folder-select failures all show the connect-server dialog, then
			// fall back to the cache.
			case IMAP_FAIL_TRIAL:
			case IMAP_FAIL_CONNECT_SERVER:
			case IMAP_FAIL_SELECT_INBOX:
				dismissLoadListDialog();
				showDialog(IMAP_FAIL_CONNECT_SERVER);
				// list is emptied first so cached rows are not appended to rows an earlier online
				// pass left behind.
				if(list != null){
					list.clear();
				}
				loadListOffline();
				listData = list;
				updateList();
				// The unseen count comes from the cache, matching the cached rows rather than the
				// static count.
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
				break;
			case IMAP_FAIL_LOGIN:
				dismissLoadListDialog();
				showDialog(IMAP_FAIL_LOGIN);
				if(list != null){
					list.clear();
				}
				
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
				break;
			// An empty mailbox shows whatever list holds after updateListData, normally nothing,
			// with no offline fallback.
			case IMAP_ZERO_MESSAGE:
			case IMAP_ZERO_BUNDLE:
				dismissLoadListDialog();
				showDialog(IMAP_ZERO_MESSAGE);
				listData = list;
				updateList();
				panel_text.setText(getPanelText(unseen_number));
				dismissLoadListDialog();
				break;
			case NO_INTERNET_CONNECTION:				
				dismissLoadListDialog();
				showDialog(NO_INTERNET_CONNECTION);
				if(list != null){
					list.clear();
				}
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
				break;
			case NOT_ALLOW_3G_DATA:				
				dismissLoadListDialog();
				showDialog(NOT_ALLOW_3G_DATA);
				if(list != null){
					list.clear();
				}
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));					
				break;	
			// Sending is switched off; onPrepareOptionsMenu reads this setting to hide Send Fax.
			case 6012:
				dataStorage.setEfaxAllowToSendFax("false");
				dismissLoadListDialog();
				showDialog(6012);
				if(list != null){
					list.clear();
				}
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
				break;
			// Success, and any code not listed above, shows the online rows.
			default:
				listData = list;
				updateList();
				panel_text.setText(getPanelText(unseen_number));
				dismissLoadListDialog();
				break;
			}	
			
		}
		
	}
	
	/**
	 * Moves one fax to the server's Trash folder. It copies the message there, flags the original
	 * Deleted, expunges it, removes the cached attachment and reloads page 0, connecting and
	 * logging in again each time.
	 */
	public class MoveEfaxToTrashAsyncTask extends AsyncTask<Integer, Void, Integer>{
		String deleteFileName = null;		
		
		protected void onPreExecute(){ 
			super.onPreExecute();
			showDeleteDialog();			
		}

		
		@Override
		protected Integer doInBackground(Integer... params) {	
			if(!AppUtil.hasDataConnection(EfaxActivity.this)){
				return NO_INTERNET_CONNECTION;
			}	
			if(AppUtil.getDataConnectionStatus(EfaxActivity.this)  == 2) {				
				if (dataStorage.getAllow3GClient().equals("NO")){
					return NOT_ALLOW_3G_DATA;					
				}					
			}
			// Position passed from currentSelect when the delete was confirmed, read from the
			// listData copy made in the dialog handler.
			int eFaxIndex = params[0];
			
			if(!release) Log.d("OneComm", "MoveEfaxToTrashAsyncTask - eFax Index = "+ eFaxIndex);
			if(!release) Log.d("OneComm", "MoveEfaxToTrashAsyncTask - Is IMAP Logged in? " + imap.IsLoggedIn());
			if(!imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE")){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "MoveEfaxToTrashAsyncTask - IMAP_FAIL_TRIAL = " + outStr);
				return IMAP_FAIL_TRIAL;
			}		
			
			imap.put_ConnectTimeout(connectServerTimeout);
			if(!imap.Connect(host_1)){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "MoveEfaxToTrashAsyncTask - IMAP_FAIL_CONNECT_SERVER at host_1 = " + outStr);
				if(host_1.equals(host_2)){
					return IMAP_FAIL_CONNECT_SERVER;
				}else{
					if(!imap.Connect(host_2)){
						outStr = outStr + imap.lastErrorText() + "\n";
						if(!release) Log.d("OneComm", "MoveEfaxToTrashAsyncTask - IMAP_FAIL_CONNECT_SERVER at host_2 = " + outStr);
						return IMAP_FAIL_CONNECT_SERVER;
					}
				}
			}	
			
			boolean success = imap.Login(username,password);
			if(!success){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "MoveEfaxToTrashAsyncTask - IMAP_FAIL_LOGIN = " + outStr );
				return IMAP_FAIL_LOGIN;
			}	
					
			success = imap.SelectMailbox("fax_in");
			if(!success){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "MoveEfaxToTrashAsyncTask - IMAP_FAIL_SELECT_INBOX = " + outStr);
				return IMAP_FAIL_SELECT_INBOX;
			}			
			
			// The UID is read before updateListData(0) below refills list, while the snapshot
			// still matches the screen.
			int deleteFaxUid = ((Integer)listData.get(eFaxIndex).get("voicemailUid"));

			
			// The copy to Trash comes first, so a failed copy returns before the original is
			// flagged or expunged.
			success = imap.Copy(deleteFaxUid, true, "Trash");
			if(!success){
				if(!release) Log.d("OneComm", "MoveEfaxToTrashAsyncTask - Copy email fail = " + outStr);
				return IMAP_DELETE_FAIL;
			}
			
			
			if(!release) Log.d("OneComm", "MoveEfaxToTrashAsyncTask - Copy email success, continue delete mail");
			
			// The full message is fetched to learn the attachment name of the cached file to
			// remove.
			email = imap.FetchSingle(deleteFaxUid,true);
			deleteFileName = attachmentFileName(imap.getMailAttachFilename(email,0));
			
			success = imap.SetMailFlag(email, "Deleted", 1);
			
			if(!release) Log.d("OneComm", "IMAP_SET_FLAG = " + success);
			
			if(!success){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_SET_FLAG = " + outStr);
				return IMAP_DELETE_FAIL;
			}
			
			// Expunge removes every message flagged Deleted in the selected folder.
			success = imap.Expunge();
			
			if(!release) Log.d("OneComm", "IMAP_EXPUNGE = " + success);
			
			if(!success){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_EXPUNGE = " + outStr);
				return IMAP_DELETE_FAIL;
			}			
			
			
			if(!release) Log.d("OneComm", "DELETE = " + deleteFileName);
			if(deleteFileName != null && !deleteFileName.equals("")){
				File efaxFileDir = new File(filesDir + VOICEMAIL_PATH);
				File file = new File(efaxFileDir, deleteFileName);
				if(file.exists()){
					file.delete();
				}				
			}
			// Refills list with page 0 on this worker thread; its result code is not used, and
			// onPostExecute shows list.
			updateListData(0);
			return IMAP_DELETE_SUCCESS;				
		}
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDeleteDialog();		
			
			// Network failures redraw the current rows; server and delete failures only show their
			// dialog.
			if(result.equals(NO_INTERNET_CONNECTION)){
				showDialog(NO_INTERNET_CONNECTION_DELETE);				
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}else if(result.equals(NOT_ALLOW_3G_DATA)){
				showDialog(NOT_ALLOW_3G_DATA_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}else if(result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) || result.equals(IMAP_FAIL_SELECT_INBOX)){
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			}else if(result.equals(IMAP_FAIL_LOGIN)){
				showDialog(IMAP_FAIL_LOGIN);
			}else if(result.equals(IMAP_DELETE_FAIL)){
				showDialog(IMAP_DELETE_FAIL);
			}else{
				// Shows the reloaded rows and clears the selection, since the old position may now
				// point at a different fax.
				listData = list;
				updateList();
				if(!release) Log.d("OneComm", "DeleteVoicemail Post -- current unseen mail is " + unseen_number);
				panel_text.setText(getPanelText(unseen_number));
				currentSelect = -1;
				mAdapter.notifyDataSetChanged();				
			}
		}
	}
	
	
	/**
	 * Deletes one fax without copying it to Trash: flag Deleted, expunge, remove the cached file,
	 * then refresh usage. The same position, network and login rules as MoveEfaxToTrashAsyncTask
	 * apply.
	 */
	public class deleteVoicemailAsyncTask extends AsyncTask<Integer, Void, Integer> {
		String deleteFileName = null;		
		
		protected void onPreExecute(){ 
			super.onPreExecute();
			showDeleteDialog();			
		}
		@Override
		protected Integer doInBackground(Integer... params) {	
			if(!AppUtil.hasDataConnection(EfaxActivity.this)){
				return NO_INTERNET_CONNECTION;
			}	
			if(AppUtil.getDataConnectionStatus(EfaxActivity.this)  == 2) {				
				if (dataStorage.getAllow3GClient().equals("NO")){
					return NOT_ALLOW_3G_DATA;					
				}					
			}
			
			int eFaxIndex = params[0];			
			if(!release) Log.d("OneComm", "Deleting Voicemail Index = "+ eFaxIndex);
			
			if(!release) Log.d("OneComm", "Is IMAP Logged in? " + imap.IsLoggedIn());
			
DeviceName = SmartLineService.getDeviceName().substring(0,6);
			
			if(!release) Log.d("OneComm", "Device Name: " + DeviceName);
			
			if(!imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE")){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_TRIAL = " + outStr);
				return IMAP_FAIL_TRIAL;
			}		
			
			imap.put_ConnectTimeout(connectServerTimeout);
			if(!imap.Connect(host_1)){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_CONNECT_SERVER at host_1 = " + outStr);
				if(host_1.equals(host_2)){
					return IMAP_FAIL_CONNECT_SERVER;
				}else{
					if(!imap.Connect(host_2)){
						outStr = outStr + imap.lastErrorText() + "\n";
						if(!release) Log.d("OneComm", "IMAP_FAIL_CONNECT_SERVER at host_2 = " + outStr);
						return IMAP_FAIL_CONNECT_SERVER;
					}
				}
			}	
			
			boolean success = imap.Login(username,password);
			if(!success){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_LOGIN = " + outStr );
				return IMAP_FAIL_LOGIN;
			}	
					
			success = imap.SelectMailbox("fax_in");
			if(!success){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_SELECT_INBOX = " + outStr);
				return IMAP_FAIL_SELECT_INBOX;
			}			
			
			// The position must still match listData, because the UID is read from it.
			int deleteFaxUid = ((Integer)listData.get(eFaxIndex).get("voicemailUid")).intValue();
			email = imap.FetchSingle(deleteFaxUid,true);
			deleteFileName = attachmentFileName(imap.getMailAttachFilename(email,0));
			
			success = imap.SetMailFlag(email, "Deleted", 1);
			
			if(!release) Log.d("OneComm", "IMAP_SET_FLAG = " + success);
			
			if(!success){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_SET_FLAG = " + outStr);
				return IMAP_DELETE_FAIL;
			}
			
			success = imap.Expunge();
			
			if(!release) Log.d("OneComm", "IMAP_EXPUNGE = " + success);
			
			if(!success){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_EXPUNGE = " + outStr);
				return IMAP_DELETE_FAIL;
			}			
			
			
			if(!release) Log.d("OneComm", "DELETE = " + deleteFileName);
			if(deleteFileName != null && !deleteFileName.equals("")){
				File efaxFileDir = new File(filesDir + VOICEMAIL_PATH);
				File file = new File(efaxFileDir, deleteFileName);
				if(file.exists()){
					file.delete();
				}				
			}
			
			// Usage is refreshed here on the worker thread; the list itself is reloaded in
			// onPostExecute.
			efaxUsage = mailBoxPercentage(host_1, host_2, dataStorage);
			return IMAP_DELETE_SUCCESS;				
		}
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDeleteDialog();		
			if(result.equals(NO_INTERNET_CONNECTION)){
				showDialog(NO_INTERNET_CONNECTION_DELETE);
				
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}else if(result.equals(NOT_ALLOW_3G_DATA)){
				showDialog(NOT_ALLOW_3G_DATA_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}else if(result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) || result.equals(IMAP_FAIL_SELECT_INBOX)){
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			}else if(result.equals(IMAP_FAIL_LOGIN)){
				showDialog(IMAP_FAIL_LOGIN);
			}else if(result.equals(IMAP_DELETE_FAIL)){
				showDialog(IMAP_DELETE_FAIL);
			}else{				
				// Reloads page 0 before pointing listData at list, so the removed fax no longer
				// appears.
				updateListData(0);
				listData = list;
				updateList();
				if(!release) Log.d("OneComm", "DeleteVoicemail Post -- current unseen mail is " + unseen_number);
				panel_text.setText(getPanelText(unseen_number));
				currentSelect = -1;
				mAdapter.notifyDataSetChanged();				
			}
		}
	}
	
	/**
	 * Forwards a fax by SMTP. It takes an Integer UID and a String address, fetches the message
	 * over IMAP, makes sure its attachment is saved locally, then sends a new message with the
	 * original subject, body and attachment.
	 */
	public class ForwardEmailAsyncTask extends AsyncTask<Object, Void, Integer>{
		
		protected void onPreExecute(){ 
			super.onPreExecute();
			showForwardDialog();			
		}
		
		@Override
		protected Integer doInBackground(Object... params) {			

			if(!AppUtil.hasDataConnection(EfaxActivity.this)){
				return NO_INTERNET_CONNECTION;
			}	
			if(AppUtil.getDataConnectionStatus(EfaxActivity.this) == 2) {				
				if (dataStorage.getAllow3GClient().equals("NO")){
					return NOT_ALLOW_3G_DATA;					
				}
			}
			
			// Parameters are read by position: index 0 is the UID, index 1 the address.
			int params_count = 0; 
			
			int emailUid = ((Integer)params[params_count]).intValue();
			
			params_count++;
			
			String forwardAddress = (String)params[params_count];
			
			params_count++;
			
			String fileName = null;
			File faxFile = null;
			String subject = "";
			String body = "";
			boolean testHTML = false;
			
			if(!release) Log.d("OneComm", "==============Param Length: " + params.length);
			if(!release) Log.d("OneComm", "==============Forwarding email uid: " + emailUid);			
			if(!release) Log.d("OneComm", "==============Forwarding email address: " + forwardAddress);
			
			boolean IMAP_TRIAL = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
			
			
			if(!release) Log.d("OneComm", "IMAP_TRIAL = " + IMAP_TRIAL);
			
			if(!IMAP_TRIAL){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_TRIAL = " + outStr);
				return IMAP_FAIL_TRIAL;
			}	
			
			imap.put_ConnectTimeout(connectServerTimeout);
			if(!imap.Connect(host_1)){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_CONNECT_SERVER at host_1 = " + outStr);
				if(host_1.equals(host_2)){
					return IMAP_FAIL_CONNECT_SERVER;
				}else{
					if(!imap.Connect(host_2)){
						outStr = outStr + imap.lastErrorText() + "\n";
						if(!release) Log.d("OneComm", "IMAP_FAIL_CONNECT_SERVER at host_2 = " + outStr);
						return IMAP_FAIL_CONNECT_SERVER;
					}
				}
			}
			
			boolean IMAP_LOGIN = imap.Login(username,password);
			
			if(!release) Log.d("OneComm", "IMAP_LOGIN = " + IMAP_LOGIN);
			
			if(!IMAP_LOGIN){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_LOGIN = " + outStr);
				return IMAP_FAIL_LOGIN;
			}
					
			boolean IMAP_SELECT_INBOX = imap.SelectMailbox("fax_in");
			
			if(!IMAP_SELECT_INBOX){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_SELECT_INBOX = " + outStr);
				return IMAP_FAIL_SELECT_INBOX;
			}
			
			if(!release) Log.d("OneComm", "Ready to fetch email");
			
			// A null fetch leaves faxFile null, and the send is refused further down.
			email = imap.FetchSingle(emailUid, true);
			
			if(!release) Log.d("OneComm", "Fetching email");
			
			if(email != null){
				File efaxFileDir = new File(filesDir + VOICEMAIL_PATH);
				faxFile = new File(efaxFileDir, attachmentFileName(imap.getMailAttachFilename(email,0)));	
				
				if(!release) Log.d("OneComm", "Downloading FileName = " + imap.getMailAttachFilename(email,0));
				if(!release) Log.d("OneComm", "Downloading file = " + faxFile.getAbsolutePath());
				
				// A cached attachment is reused; otherwise it is saved under the same cleaned name
				// the viewer expects.
				if(!faxFile.exists()){
					if(!release) Log.d("OneComm", "File NOT Exist, download");
					fileName = attachmentFileName(imap.getMailAttachFilename(email,0));
					email.SetAttachmentFilename(0, fileName);					
					email.SaveAttachedFile(0,efaxFileDir.getAbsolutePath());
				}
				if(!release) Log.d("OneComm", "File Exist, skip download");
				
				subject = email.subject();				
				testHTML = email.HasHtmlBody();
				// The forwarded body keeps the original format, HTML or plain text.
				if(testHTML){
					body = email.getHtmlBody();
				}else{
					body = email.getPlainTextBody();
				}
				
	            if(!release) Log.d("OneComm", "Email Subject = " + subject);
				if(!release) Log.d("OneComm", "Email Body is HTML? = " + testHTML);
				if(!release) Log.d("OneComm", "Email Body = " + body);
			}	

			CkMailMan mailer = new CkMailMan();  
			if(!imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE")){
				outStr = outStr + mailer.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_TRIAL = " + outStr);
				return IMAP_FAIL_TRIAL;
			}
			// Outgoing SMTP Server
			mailer.put_SmtpHost(host_1);
			  
			// Set the SMTP login/password (if required)
			mailer.put_SmtpUsername(username);
			mailer.put_SmtpPassword(password);
			  
			// Create the email object.  Set the from and subject.
			CkEmail email = new CkEmail();
			email.put_Subject("Fwd: " + subject);
			email.put_Body(body);
			email.put_From(username);
			
			// Recipient added with an empty display name.
			email.AddTo("",forwardAddress);
			
			if(testHTML){
				email.SetHtmlBody(body);
			}else{
				email.SetTextBody(body, "text/plain");
			}
			
			// Checked after the message is built: without a fetched fax there is nothing to
			// attach, so the forward fails.
			if(faxFile == null){
				return IMAP_FORWARD_FAIL;
			}
			// Returns a string, not a boolean; it is only logged.
			String success = email.addFileAttachment(faxFile.getAbsolutePath());
			
			if(!release) Log.d("OneComm", "Attach file success?: " + success);		
			
			// Send the email.
			boolean success2 = mailer.SendEmail(email);
			if (success2 == false) {  
			    outStr = outStr + mailer.lastErrorText() + "\n";  
			    if(!release) Log.d("OneComm", "IMAP_FORWARD_FAIL = " + outStr);
			    return IMAP_FORWARD_FAIL;
			}  
			  
			// Disconnect from the SMTP server.  
			boolean success3 = mailer.CloseSmtpConnection();  
			if (success3 == false) {  
			    outStr = outStr + "Connection to SMTP server not closed cleanly.\n";  
			    if(!release) Log.d("OneComm", "CloseSmtpConnection Fail = " + outStr);
			}  
			  
			outStr = outStr + "Mail Sent!\n";  
			if(!release) Log.d("OneComm", "IMAP_FORWARD_SUCCESS = " + outStr);
			
			// Saved so showEnterEmailAlert can prefill this address next time.
			dataStorage.setEfaxLastUseForwardEmail(forwardAddress);
			return IMAP_FORWARD_SUCCESS;				
		}
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissForwardDialog();		
			
			// A missing connection shows the forward-specific dialog, while the mobile-data
			// refusal reuses the general dialog.
			if(result.equals(NO_INTERNET_CONNECTION)){
				showDialog(IMAP_FORWARD_NO_CONNECTION);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}else if(result.equals(NOT_ALLOW_3G_DATA)){
				showDialog(NOT_ALLOW_3G_DATA);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}else if(result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) || result.equals(IMAP_FAIL_SELECT_INBOX)){
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			}else if(result.equals(IMAP_FAIL_LOGIN)){
				showDialog(IMAP_FAIL_LOGIN);
			}else if(result.equals(IMAP_FORWARD_FAIL)){
				showDialog(IMAP_FORWARD_FAIL);
			}else if(result.equals(IMAP_FORWARD_SUCCESS)){
				showDialog(IMAP_FORWARD_SUCCESS);
			}			
		}	
	}
	
	/**
	 * Downloads the selected fax's first attachment into the files folder and opens it, and on
	 * success marks the row read locally and in the cache. The Cancel button and running flag stop
	 * it before the save step.
	 */
	public class voicemailDownloadAsyncTask extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Written on the UI thread by Cancel and read by the worker, hence volatile.
		 */
		private volatile boolean running = true;
		/**
		 * Row position the download started with; onPostExecute uses it even if the selection
		 * changed meanwhile.
		 */
		private int downloadIndex = -1;
		
		String downloadFileName = null;
		String downloadFileName_temp = null;
		
		
		
		/**
		 * The dialog is built in the constructor and stored in the activity's mDownloadDialog, so
		 * dismissDownloadDialog can close it.
		 */
		public voicemailDownloadAsyncTask(){
			mDownloadDialog = new ProgressDialog(EfaxActivity.this);
			mDownloadDialog.setCancelable(false);
			mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDownloadDialog.setMessage(getString(R.string.efax_download_inprogress));
			// Cancel stops the task and disconnects the shared client, which can end a blocking
			// IMAP call on the worker; clearing running makes the worker skip the save.
			mDownloadDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    cancel(true);
                    imap.Disconnect();	                    
                    running = false;
                    // Called directly, this only logs and clears running again.
                    onCancelled();                    
                }
			});
		}		
		
		protected void onPreExecute(){ 
			super.onPreExecute();
			mDownloadDialog.show();
		}
		
		@Override
	    protected void onCancelled() {
			super.onCancelled();
			if(!release) Log.d("OneComm", "======Download cancel======");
			running = false;
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			if(!AppUtil.hasDataConnection(EfaxActivity.this)){
				return NO_INTERNET_CONNECTION;
			}	
			if(AppUtil.getDataConnectionStatus(EfaxActivity.this) == 2) {				
				if (dataStorage.getAllow3GClient().equals("NO")){
					return NOT_ALLOW_3G_DATA;					
				}
			}
			
			int eFaxIndex = params[0];
			downloadIndex = eFaxIndex;
			if(!release) Log.d("OneComm", "Downloading Voicemail Index = "+ eFaxIndex);
			
			if(!release) Log.d("OneComm", "Is IMAP Logged in? " + imap.IsLoggedIn());
DeviceName = SmartLineService.getDeviceName().substring(0,6);
			
			if(!release) Log.d("OneComm", "Device Name: " + DeviceName);
			
			boolean IMAP_TRIAL = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
			
			if(!release) Log.d("OneComm", "IMAP_TRIAL = " + IMAP_TRIAL);
			
			if(!IMAP_TRIAL){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_TRIAL = " + outStr);
				return IMAP_FAIL_TRIAL;
			}	
			
			imap.put_ConnectTimeout(connectServerTimeout);
			if(!imap.Connect(host_1)){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_CONNECT_SERVER at host_1 = " + outStr);
				if(host_1.equals(host_2)){
					return IMAP_FAIL_CONNECT_SERVER;
				}else{
					if(!imap.Connect(host_2)){
						outStr = outStr + imap.lastErrorText() + "\n";
						if(!release) Log.d("OneComm", "IMAP_FAIL_CONNECT_SERVER at host_2 = " + outStr);
						return IMAP_FAIL_CONNECT_SERVER;
					}
				}
			}
			
			boolean IMAP_LOGIN = imap.Login(username,password);
			
			if(!release) Log.d("OneComm", "IMAP_LOGIN = " + IMAP_LOGIN);
			
			if(!IMAP_LOGIN){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_LOGIN = " + outStr);
				return IMAP_FAIL_LOGIN;
			}
					
			boolean IMAP_SELECT_INBOX = imap.SelectMailbox("fax_in");
			
			if(!IMAP_SELECT_INBOX){
				outStr = outStr + imap.lastErrorText() + "\n";
				if(!release) Log.d("OneComm", "IMAP_FAIL_SELECT_INBOX = " + outStr);
				return IMAP_FAIL_SELECT_INBOX;
			}
			
			// Reads the UID from listData at the given position, which must still match the tapped
			// row.
			int downloadFaxUid = ((Integer)listData.get(eFaxIndex).get("voicemailUid"));
			
			if(!release) Log.d("OneComm", "Ready to fetch email");
			
			email = imap.FetchSingle(downloadFaxUid,true);
			
			if(!release) Log.d("OneComm", "Fetching email");
			
			
			// Once the message is fetched and the task is not cancelled, the dialog switches to
			// its done text and Cancel is disabled before the save, so the save is not
			// interrupted.
			if(email != null && running){
				runOnUiThread(changeMessage);				
				
				File efaxFileDir = new File(filesDir + VOICEMAIL_PATH);			
				
				if(!release) Log.d("OneComm", "Downloading FileName = " + imap.getMailAttachFilename(email,0));
				if(!release) Log.d("OneComm", "Downloading Directory = " + efaxFileDir.getAbsolutePath());
				
				downloadFileName = attachmentFileName(imap.getMailAttachFilename(email,0));				
				
				email.SetAttachmentFilename(0, downloadFileName);		
				
				// Saves under the cleaned name so the viewer, the delete tasks and the next tap
				// find the same file.
				email.SaveAttachedFile(0, efaxFileDir.getAbsolutePath()); 
			}
			// Success is returned even when the fetch gave nothing or the task was cancelled;
			// onPostExecute checks running and whether the file exists.
			return IMAP_LOAD_LIST_SUCCESS;				
		}
		
		/**
		 * Runs on the UI thread because the dialog's views may only be changed there.
		 */
		private Runnable changeMessage = new Runnable()
	    { 
	        @Override
	        public void run() 
	        { 
	        	mDownloadDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setClickable(false);
	        	mDownloadDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
	        	mDownloadDialog.setMessage(getString(R.string.efax_download_complete));
	        } 
	    };
		
		
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			dismissDownloadDialog();
			// Any failure disconnects so the next attempt starts a new session.
			if(!result.equals(IMAP_LOAD_LIST_SUCCESS)){
				imap.Disconnect();
			}
			
			if(result.equals(NO_INTERNET_CONNECTION)){
				showDialog(NO_INTERNET_CONNECTION_DOWNLOAD);
				
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}else if(result.equals(NOT_ALLOW_3G_DATA)){
				showDialog(NOT_ALLOW_3G_DATA_DOWNLOAD);							
				updateList();
				if(!release) Log.d("OneComm", "Current unseen number = " + unseen_number);
				panel_text.setText(getPanelText(unseen_number));
				
			}else if(result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) || result.equals(IMAP_FAIL_SELECT_INBOX)){
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			}else if(result.equals(IMAP_FAIL_LOGIN)){
				showDialog(IMAP_FAIL_LOGIN);
			}else{
				// Cancelled downloads show nothing further.
				if(running){
				if(!release) Log.d("OneComm", "Is Running");				
					listData = list;
					panel_text.setText(getPanelText(unseen_number));
					
					// Uses the position this task was started with.
					String currentVMUnseen = listData.get(downloadIndex).get("voicemailUnseen").toString();
					
					if(!release) Log.d("OneComm","Current Select mail is "+currentVMUnseen);
					
					// An unseen row becomes "1", the count drops by one, and the cached entry has
					// its flag text replaced so an offline rebuild shows it as read too.
					if(currentVMUnseen.equalsIgnoreCase("0")){
						if(!release) Log.d("OneComm","Current Select mail is unseen");
						listData.get(downloadIndex).put("voicemailUnseen", "1");						
						unseen_number = unseen_number - 1;		
						panel_text.setText(getPanelText(unseen_number));							
						mAdapter.notifyDataSetChanged();
						// The cache is keyed by mailbox index, not row position, so the entry is
						// found by UID.
						putStringName = offlineEntryKey(listData.get(downloadIndex).get("voicemailUid"));
						String fullVMString = putStringName == null ? null : sp.getString(putStringName, null);
						
						if(fullVMString != null){	
							if(!release){
								Log.d("OneComm", "fullVMString = " + fullVMString);
							}
						
							if(fullVMString.contains("voicemailUnseen=0")){	
								if(!release){
									Log.d("OneComm", "fullVMString has VoicemailUnseen = 0");
								}
							
								String updatedVMString = fullVMString.replace("voicemailUnseen=0", "voicemailUnseen=1");
								if(!release){
									Log.d("OneComm", "Modified fullVMString = " + updatedVMString);
								}
								SharedPreferences.Editor editor = sp.edit();
								editor.putString(putStringName, updatedVMString);
								editor.putInt(putStringUnseen, unseen_number);
								editor.commit();
							}
						}
					}
					
					File efaxFileDir = new File(filesDir + VOICEMAIL_PATH);
					File faxFile = downloadFileName == null ? null : new File(efaxFileDir, downloadFileName);
					
					// A missing file after the download shows DOWNLOAD_FAIL instead of opening the
					// viewer.
					if(faxFile == null || !faxFile.exists()){	
						showDialog(DOWNLOAD_FAIL);
						return;
					}
					
					if(!release) Log.d("OneComm", "----------Start to View Image");
					displayFile(faxFile);
					
					
				}
			}
		
		}
	}

	
	
	
	/**
	 * Returns the offline cache key ("VM" plus mailbox index) of the entry with this UID, or null
	 * if none is cached.
	 */
	private String offlineEntryKey(Object uid){
		// Requiring ',' or '}' after the UID keeps UID 12 from matching an entry for UID 123.
		String uidText = "voicemailUid=" + uid;
		int totalVM = sp.getInt("VM_COUNT", -1);
		for(int j = 0; j < totalVM; j++){
			String entry = sp.getString("VM" + j, null);
			if(entry != null && (entry.contains(uidText + ",") || entry.contains(uidText + "}"))){
				return "VM" + j;
			}
		}
		return null;
	}
	
	/**
	 * Keeps the part after the last '/' or '\', e.g. "dir\sub/fax.pdf" gives "fax.pdf". A result
	 * of "." or ".." becomes "_" or "__", null stays null, and a name ending in a separator gives
	 * an empty string.
	 */
	private static String attachmentFileName(String name){
		if(name == null){
			return null;
		}
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if(base.equals(".") || base.equals("..")){
			return base.replace('.', '_');
		}
		return base;
	}
	
	/**
	 * Turns milliseconds into "mm:ss", e.g. 125500 gives 125 seconds, that is 2 minutes and 5
	 * seconds, "02:05". Division truncates, so the rounding calls change nothing, and 100 minutes
	 * or more gives three minute digits.
	 */
	private String modifySecToMinSec(int millionSec){
		int timesecond = millionSec/1000;
		int minute = Math.round(timesecond/60);
		double secondTemp = timesecond % 60;
		long second = Math.round(secondTemp);
		String minuteStr = Integer.toString(minute);
		String secondStr = Long.toString(second);
		if(minuteStr.length()<2){
			minuteStr = "0" + minuteStr;
		}
		if(secondStr.length()<2){
			secondStr = "0" + secondStr;
		}		
		return minuteStr + ":" + secondStr;
	}



	/**
	 * Adds View, Delete, Forward, View contact and Send Fax in that order. onPrepareOptionsMenu
	 * shows and hides them by index 0 to 4, so the order must not change.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    menu.add("View").setOnMenuItemClickListener(
	    	      new MenuItem.OnMenuItemClickListener() {
	    	        public boolean onMenuItemClick(MenuItem item) {
	    				// Same logic as the second tap on a row. It relies on currentSelect being
	    				// a valid row, which holds because this item is hidden when nothing is
	    				// selected.
	    				String selectedItemFileName = (String)listData.get(currentSelect).get("voicemailFileName");
	    				if(!release) Log.d("OneComm", "selectedItemFileName = " + selectedItemFileName);
	    				
	    			
	    				if(selectedItemFileName != null && !selectedItemFileName.equals("") && !selectedItemFileName.equals("null")){
	    					File efaxFileDir = new File(filesDir + VOICEMAIL_PATH);
	    					File file = new File(efaxFileDir, attachmentFileName(selectedItemFileName));
	    			
	    					if(file.exists()){
	    						if(!release) Log.d("OneComm", "File Already Exist");
	    				
	    						if(!release) Log.d("OneComm", "----------Start to View Image");
	    						displayFile(file);	
	    					}else{
	    						if(!release) Log.d("OneComm", "File is not Exist");
	    						new voicemailDownloadAsyncTask().execute(currentSelect);
	    					}
	    				}
	    	          return false;
	    	        }
	    	      });   
	    
	    menu.add("Delete").setOnMenuItemClickListener(
	    	      new MenuItem.OnMenuItemClickListener() {
	    	        public boolean onMenuItemClick(MenuItem item) {
	    	        	showDialog(IMAP_DELETE);
	    	          return false;
	    	        }
	    	      });
	    menu.add("Forward").setOnMenuItemClickListener(
		    	      new MenuItem.OnMenuItemClickListener() {
		    	        public boolean onMenuItemClick(MenuItem item) {
		    	        	// -1 means no UID, and no prompt is shown.
		    	        	int emailUid = ((Integer)listData.get(currentSelect).get("voicemailUid"));
		    	        	if(emailUid != -1){
		    	        		showEnterEmailAlert(emailUid).show();
		    	        	}
		    	        	return false;
		    	        }
		    	      });
	    menu.add("View contact").setOnMenuItemClickListener(
	    	      new MenuItem.OnMenuItemClickListener() {
	    	        public boolean onMenuItemClick(MenuItem item) {
	    	        	String number = (String)listData.get(currentSelect).get("voicemailSender");
	    	        	// A sender containing "Private" has no number to look up, so nothing
	    	        	// opens.
	    	        	if(number.contains("Private")){
	    	        		return false;
	    	        	}
	    	        	
		    			String contactId = ContactUtilBridge.getInstance().getLocalContactID(EfaxActivity.this, number);
		    			if(!release) Log.d("OneComm", "Voicemail view contact---contactId is "+contactId);
		    			// Unknown numbers open RecentsPersonalActivity and known contacts open the
		    			// contact details; both use request code 1001, which onActivityResult
		    			// handles.
		    			if(contactId == null){
		    				Intent intent = new Intent(EfaxActivity.this, RecentsPersonalActivity.class);
		    				intent.putExtra("number", number);
		    				intent.putExtra("from", "VM");
		    				startActivityForResult(intent, 1001);
	                        return false;
		    			}
		    			String lookupKey = ContactUtilBridge.getInstance().getLocalContactLookupkey(EfaxActivity.this, number);
		    			if(!release) Log.d("OneComm", "Voicemail view contact---lookupKey is "+lookupKey);
		    			currentContactId = Long.parseLong(contactId);
		    			currentLookupKey = lookupKey;
		    			Intent intent = new Intent(EfaxActivity.this, VoicemailContactDetailsActivity.class);
		    			intent.putExtra("CONTACT_CONTACT_ID", currentContactId);
		    			intent.putExtra("CONTACT_LOOKUP_KEY", currentLookupKey);
		    			startActivityForResult(intent, 1001);
	    				
	    	        	return false;
	    	        }
	    	      });
	    
	    menu.add("Send Fax").setOnMenuItemClickListener(
	    	      new MenuItem.OnMenuItemClickListener() {
	    	        public boolean onMenuItemClick(MenuItem item) {
	    	        	Intent intent = new Intent(EfaxActivity.this, EfaxSendActivity.class);
	    				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);        
	    		        startActivity(intent);
	    	        	return false;
	    	        }
	    	      });
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * With no selection only Send Fax can show, and only when the send-fax setting is "true";
	 * otherwise returning false keeps the menu from opening. With a selection the four row actions
	 * show, with View contact hidden for senders containing "Private".
	 */
	public boolean onPrepareOptionsMenu (Menu menu){
		if(!release) Log.d("OneComm", "PrepareMenu: "+currentSelect);
		if(currentSelect == -1){
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
			String efaxAllowSendFax = dataStorage.getEfaxAllowToSendFax();
			if(efaxAllowSendFax.equalsIgnoreCase("true")){
				menu.getItem(4).setVisible(true);
			}else{
				menu.getItem(4).setVisible(false);
				return false;
			}
		}else{		
			String currentNumber = (String)listData.get(currentSelect).get("voicemailSender");
			if(currentNumber!= null && currentNumber.contains("Private")){
				menu.getItem(0).setVisible(true);
				menu.getItem(1).setVisible(true);
				menu.getItem(2).setVisible(true);
				menu.getItem(3).setVisible(false);
			}else{
						menu.getItem(0).setVisible(true);
						menu.getItem(1).setVisible(true);
						menu.getItem(2).setVisible(true);
						menu.getItem(3).setVisible(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * A 1001 result hands the chosen number to this screen's caller with VM_CALL and closes; OK
	 * without data just closes. A trash box OK triggers the reload on the next resume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if(requestCode == 1001 && resultCode == Activity.RESULT_OK){    
	    	if(data == null){
	    		finish();
	    		return;
	    	}
	    	String callNumber = data.getStringExtra("CONTACT_RESULT_NUMBER");
    		if(!release){
    			Log.d("OneComm", "result data String = " + callNumber);
    		}
    		Intent intent = new Intent();
    		intent.putExtra("number", callNumber);
    		setResult(MessagingOptionActivity.VM_CALL, intent);
    		finish();
	    }else if(requestCode == TO_TRASHBOX && resultCode == Activity.RESULT_OK){
	    	needRefresh = true;
	    }
	}
	
	
	@Override
	public void openOptionsMenu() {	
		super.openOptionsMenu();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and Menu opens the options menu; other keys return false without
		// reaching the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			openOptionsMenu();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the builder unshown, prefilled with the last forward address. OK hides the keyboard
	 * and treats any text containing '@' as valid; anything else shows IMAP_FORWARD_INVALID_EMAIL,
	 * whose OK reopens this prompt.
	 */
	public AlertDialog.Builder showEnterEmailAlert(int emailUid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.efax_input_forward_email_title));
		builder.setMessage(getString(R.string.efax_input_forward_email));
		final EditText input = new EditText(this);
		input.setPadding(20, 0, 20, 0);
		input.setSingleLine();
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		builder.setView(input);
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Get Text and close keyboard
				String editTextStr = input.getText().toString();				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				if(!editTextStr.contains("@")){
					showDialog(IMAP_FORWARD_INVALID_EMAIL);
				}else{
					// emailUid is boxed so ForwardEmailAsyncTask can read it back from its Object
					// parameters.
					new ForwardEmailAsyncTask().execute((Integer)emailUid, editTextStr);
				}
			}});
		builder.setNegativeButton(R.string.common_cancel, null);
		String lastUseEmailAddress = dataStorage.getEfaxLastUseForwardEmail();
		input.setText(lastUseEmailAddress);
		return builder;
	}
	
	
	
	/**
	 * Opens its own JavaMail IMAP session to read the INBOX quota and returns usage as a
	 * percentage with one decimal, e.g. usage 2345 of limit 10000 gives 23.45, round(234.5) = 235,
	 * so 23.5. Any exception, or no fitting quota resource, returns -1, and the store is closed in
	 * the finally block in every case.
	 */
	public static double mailBoxPercentage(String host1, String host2, DataManipulate dataStorage){
		Properties props = System.getProperties();
		String username = dataStorage.getEfaxEmail();
		String pw = dataStorage.getEfaxEmailPw();
		
		Store store = null;
		try {

			Session sessionArgus = Session.getInstance(props, null);
			store = sessionArgus.getStore("imap");
			try {
				// When host1 refuses, host2 is tried; if that also throws, the outer catch returns
				// -1.
				store.connect(host1, username, pw);
			} catch (MessagingException e) {
				store.connect(host2, username, pw);
			}
			
			// The quota call needs an IMAPStore; a store of another type gets one more connect to
			// host2 and then returns -1.
			if (IMAPStore.class.isInstance(store) == false) {
				store.connect(host2, username, pw);
				if (IMAPStore.class.isInstance(store) == false) {
					return -1;
				}
			}

			IMAPStore imapStore = (IMAPStore) store;

			Quota[] rcs = imapStore.getQuota("INBOX");
			long usage = 0;
			long limit = 0;
			boolean found = false;
			// use the first resource whose usage is within its limit
			quotaLoop:
			for (Quota rc : rcs) {
				if(!release) Log.d("OneComm", String.format("quotaRoot:'%s'",
						rc.quotaRoot));
				for (Quota.Resource r : rc.resources) {
					if(!release) Log.d("OneComm", String.format("name:'%s', limit:'%s', usage:'%s'", r.name, r.limit, r.usage));
					if (r.limit >= r.usage) {
						usage = r.usage;
						limit = r.limit;
						found = true;
						break quotaLoop;
					}
				}
			}
			if (!found) {
				return -1;
			}

			// A resource with limit 0 and usage 0 passes the limit check, gives 0/0 = NaN, and
			// Math.round(NaN) is 0, so the result is 0.0.
			double percent = ((((double)usage * 100) / (double)limit));
			try {
				if(!release) Log.d("OneComm", "percent: " + percent);
				long roundPercent = Math.round((percent * 10));
				double lastPercent = ((double)roundPercent / 10);
				if(!release) Log.d("OneComm", "percent: " + lastPercent);
				return lastPercent;
			} catch (Exception e) {
				return -1;
			}

		} catch (Exception e) {
			return -1;
		} finally {
			// Closing is attempted even after a failure, and a close error is ignored so it cannot
			// replace the return value.
			if (store != null) {
				try {
					store.close();
				} catch (MessagingException e) {
				}
			}
		}

	}
	

}
