/*
 * Lists the faxmails in the Trash mailbox of an IMAP account and lets the user view, restore,
 * delete, delete all or forward them. Each network action runs off the UI thread after a
 * connectivity and mobile-data check. It logs in through host_1 or, failing that, host_2, selects
 * Trash, and returns a result code that onPostExecute turns into a dialog. updateListData builds
 * rows into list ten at a time, publishes them to the adapter through listData, and caches each
 * row in SharedPreferences so loadListOffline can rebuild it without a connection. The static imap
 * session, currentSelect and unseen_number are shared by every path.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;

/**
 * Holds one shared IMAP session for the screen. onPause and onDestroy disconnect it. List loading
 * reuses a session that is still logged in, while delete, restore, download and forward always
 * connect and log in again.
 */
public class EfaxTrashBoxActivity extends CustomActivity {
	private TextView panel_text=null;
	private Button trashBoxBtn=null;

	static {System.loadLibrary("chilkat");}

	// IMAP Server information
	private String host = null;
	/**
	 * host_1 and host_2 come from splitting the configured server address in onCreate. When only
	 * one address is given, both hold it, and the second connect attempt is skipped.
	 */
	private String host_1 = null;
	private String host_2 = null;
	/**
	 * Read once in onCreate from DataManipulate. Used for the IMAP login and, in
	 * ForwardEmailAsyncTask, for the SMTP login and as the From address.
	 */
	private String username = null;
	private String password = null;

	// IMAP Related attribute
	public static CkImap imap = null;
	/**
	 * Static holders overwritten by whichever call ran last. messageSet and bundle come from the
	 * newest search in updateListData and email from the newest fetch, so a value read here
	 * belongs to the last writer.
	 */
	public static CkMessageSet messageSet = null;
	public static CkEmailBundle bundle = null;
	public static CkEmail email = null;
	/**
	 * Filled by updateListData on worker threads. The adapter reads listData, which is pointed at
	 * this list only on the UI thread once a load or task ends.
	 */
	public List<Map<String, Object>> list;
	/**
	 * Unseen count gathered by updateListData. It is restored from the VM_UNSEEN cache key when
	 * offline and lowered when a download marks a mail read; getPanelText shows it in the title.
	 */
	public static int unseen_number;
	/**
	 * Accumulates lastErrorText from each failed call; within this class it is only appended to
	 * and logged.
	 */
	private String outStr = null;
	/**
	 * Adapter position of the selected row, or -1 for none. A first tap sets it and a second tap
	 * on the same row opens the fax. onPause and each successful delete or restore reset it to -1.
	 */
	private int currentSelect = -1;
	private VoicemailListAdapter mAdapter = null;
	/**
	 * Absolute app-private files directory; VOICEMAIL_PATH is appended to it for every saved
	 * attachment.
	 */
	public String filesDir;
	private ListView listView;

	//SQLite
	private DataManipulate dataStorage = null;
	
	// Voice mail related, faxmail share same folder
	public static final String VOICEMAIL_PATH = "/OneComm/Faxmail";
	
	// Month word related
	private List<String> monthWord;
	
	int status;	
	
	// Number related field
	public List<Map<String, Object>> listData;
	
	// Calling related
	String number = null;
	/**
	 * This field and number above are overwritten by getView for each row it binds, so they hold
	 * the last row drawn, not the selection.
	 */
	String fromField = null;
	
	// Contact Routine
	private String currentLookupKey = null;
	/**
	 * Set from the contact lookup, together with currentLookupKey, just before
	 * VoicemailContactDetailsActivity is opened.
	 */
	private long currentContactId = -1;

	// Message related
	private final int IMAP_FAIL_TRIAL = 0;
	/**
	 * Result codes returned by updateListData and the tasks. The same values are passed to
	 * showDialog and switched on in onCreateDialog, so each must stay distinct; onPostExecute
	 * compares them with equals.
	 */
	private final int IMAP_FAIL_CONNECT_SERVER = 1;
	private final int IMAP_FAIL_LOGIN = 2;
	private final int IMAP_FAIL_SELECT_INBOX = 3;
	private final int IMAP_ZERO_MESSAGE = 4;
	private final int IMAP_ZERO_BUNDLE = 5;
	private final int IMAP_LOAD_LIST_SUCCESS = 6;
	
	/**
	 * The tasks return NO_INTERNET_CONNECTION and NOT_ALLOW_3G_DATA. The _DOWNLOAD and _DELETE
	 * variants are the dialogs shown for those codes in the download and delete flows.
	 */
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
	 * IMAP_FORWARD_NO_CONNECTION shows the same message text as IMAP_FORWARD_FAIL.
	 */
	private final int IMAP_FORWARD_EMAIL = 22;
	private final int IMAP_FORWARD_SUCCESS = 23;
	private final int IMAP_FORWARD_FAIL = 24;
	private final int IMAP_FORWARD_NO_CONNECTION = 25;
	private final int IMAP_FORWARD_INVALID_EMAIL = 26;
	
	/**
	 * IMAP_DELETE_ALL is the confirm dialog. A failed delete-all shows the single-delete failure
	 * dialog, and success falls through to the normal refresh.
	 */
	private final int IMAP_DELETE_ALL = 27;
	private final int IMAP_DELETE_ALL_FAIL = 28;
	private final int IMAP_DELETE_ALL_SUCCESS = 29;
	
	Timer autoConnectTimer = null;
	
	// Option menu
	private Menu menu = null;
	private boolean toastNotShown = false;
	
	// Efax Shared Preferences
	SharedPreferences sp = null;
	/**
	 * sp holds the trash cache, which is VM_COUNT, VM_UNSEEN and one VMn entry per mail, and is
	 * wiped on each first-page load. sp_base is read here only for the server address.
	 */
	SharedPreferences sp_base = null;
	
	// SharedPreferences related
	private String putStringName = null;
	/**
	 * putStringName is reused as scratch for the current VMn key; putStringFull is the toString of
	 * the row map written under it.
	 */
	private String putStringFull = null;
	private String putStringVMCount = null;
	private String putStringUnseen = null;
	
	// Partial loading of the list
	private final int eachLoadingAmount = 10;
	/**
	 * Guards loadMoreListData so only one page load runs. It is set on the UI thread before the
	 * worker starts and cleared on the UI thread after the page is published.
	 */
	private boolean isAddingListData = false;
	/**
	 * True once every mail in the bundle has been walked or nothing could be loaded. It removes
	 * the Load More row from getCount and getView.
	 */
	private boolean isCheckedAll = false;
	/**
	 * updateListData only compares this with zero. It is 0 for the first load and nonzero after a
	 * full page, so later calls append instead of clearing.
	 */
	private int loadingPartialIndex = 0;
	/**
	 * Bundle index of the last mail examined, -1 before the first page. The next page's loop
	 * starts one past it, and it becomes the total count once the end is reached.
	 */
	private int checkedEfaxNumber = -1;

	/**
	 * Passed to put_ConnectTimeout before every connect, so host_1 and host_2 each get this limit.
	 */
	private int connectServerTimeout = 15;

	// Progress dialogs
	private ProgressDialog mLoadListDialog;
	/**
	 * Each progress field is null or the dialog currently showing. The show helpers skip creation
	 * while one is visible, and the dismiss helpers null the field. mDownloadDialog is built
	 * instead by voicemailDownloadAsyncTask's constructor.
	 */
	private ProgressDialog mDownloadDialog;
	private ProgressDialog mDeleteDialog;
	private ProgressDialog mForwardDialog;	
	private ProgressDialog mRestoreDialog;
	
	/**
	 * Set after a successful restore so the back key returns RESULT_OK, and cleared when that
	 * result is sent.
	 */
	private boolean restorePerformed = false;

	/**
	 * Reads settings and credentials and builds the empty lists and the adapter. Nothing is
	 * fetched here; the first load starts from onResume.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filesDir = getFilesDir().getAbsolutePath();
		if(Constants.release==false) { Log.d("OneComm","Starting eFax"); }
		setContentView(R.layout.efax_main);
		
		dataStorage = new DataManipulate(this);
		// Efax Shared Preferences
		sp = getSharedPreferences("com.obmemex.mobile.onecomm.efaxtrash",Context.MODE_PRIVATE);
		sp_base = getSharedPreferences("com.obmemex.mobile.onecomm",Context.MODE_PRIVATE);

		// IMAP server setting, two hosts may be given separated by ";"
		host = sp_base.getString("efaxServerAddress", "NA");
		if(Constants.release==false) { Log.d("OneComm","Original Host = "+host); }
		
		// Example: a stored "imapA;imapB" gives host_1 "imapA" and host_2 "imapB". Only the second
		// part is trimmed and any third part is ignored. Without a semicolon, including the
		// default "NA", both hosts get the same value.
		if (host.contains(";"))
		{
			host_1 = host.split(";")[0];
			host_2 = host.split(";")[1].trim();
			if(Constants.release==false) { Log.d("OneComm","Host 1 = "+host_1); }
			if(Constants.release==false) { Log.d("OneComm","Host 2 = "+host_2); }
		}
		else
		{
			host_1 = host;
			host_2 = host;
			if(Constants.release==false) { Log.d("OneComm","Host 1 = "+host_1); }
			if(Constants.release==false) { Log.d("OneComm","Host 2 = "+host_2); }
		}
		
		// Read only here, so a change of account settings applies once the activity is created
		// again.
		username = dataStorage.getEfaxEmail();
		password = dataStorage.getEfaxEmailPw();
		
		if(Constants.release==false) { Log.d("OneComm","username = "+username); }
		
		// Setup title panel
		panel_text=(TextView)findViewById(R.id.efax_select_panel_text);
		panel_text.setText(getString(R.string.efax_trash_title));		
    	trashBoxBtn=(Button)findViewById(R.id.efax_select_panel_trash_btn);
    	// The shared efax_main layout carries a trash button, which stays hidden on this screen.
    	trashBoxBtn.setVisibility(View.INVISIBLE);
		
		outStr = "";
		// Each new instance of this activity replaces the static session object.
		imap = new CkImap();
		list = new ArrayList<Map<String, Object>>();
		// In a new instance listData is still null here, so it starts as an empty list the adapter
		// can count.
		if(listData==null) {
			listData = new ArrayList<Map<String, Object>>();
		}
		listView = (ListView) findViewById(R.id.efax_list);
		monthWord = new ArrayList<String>();
		// The adapter is attached to listView later, in updateList, once a load or the offline
		// fallback finishes.
		mAdapter = new VoicemailListAdapter(this);
		// Must run before any row is built, since updateListData indexes monthWord by month.
		setupMonthWord();
        
        // Clears the stored new-fax notification flag each time this screen is created.
        dataStorage.setHaveFaxNoti("FALSE");
        
        // Key for the cached unseen count, shared by updateListData, the download task and the
        // offline fallback.
        putStringUnseen = "VM_UNSEEN";
	}
		
	/**
	 * Index 0 is "Jan", so a one-based month m from SYSTEMTIME is read as monthWord.get(m - 1).
	 * Twelve entries in calendar order are required.
	 */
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
	 * Managed dialogs are built once per id and reused by showDialog. Their handlers therefore
	 * read fields such as currentSelect at click time, not at build time. An id not listed returns
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case IMAP_FAIL_CONNECT_SERVER:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
				.setMessage(R.string.imap_connection_server_fail)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
        				public void onClick(
        						DialogInterface dialoginterface,
        						int i) {
    						// Drops the session after a connect or login failure, so the next
    						// action starts with a fresh connect.
    						imap.Disconnect();
        				}
        			}).create();
			break;
			
		case IMAP_FAIL_LOGIN:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
				.setMessage(R.string.imap_login_fail)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
        				public void onClick(
        						DialogInterface dialoginterface,
        						int i) {
    						imap.Disconnect();
        				}
        			}).create();
			break;
			
		case IMAP_ZERO_MESSAGE:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
				.setMessage(R.string.efax_trash_zero_message)
				.setPositiveButton(R.string.common_ok, null).create();
			
			break;

		case NO_INTERNET_CONNECTION:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
				.setMessage(R.string.efax_without_connection)
				.setPositiveButton(
					R.string.common_ok, null).create();
			break;
			
		case NOT_ALLOW_3G_DATA:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
				.setMessage(R.string.efax_not_allow_3g_data)
				.setPositiveButton(
					R.string.common_ok, null).create();
			break;
			
		case DOWNLOAD_FAIL:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
				.setMessage(R.string.efax_download_fail)
				.setPositiveButton(R.string.common_ok, null).create();
			break;

		case NO_INTERNET_CONNECTION_DOWNLOAD:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
			.setMessage(R.string.efax_without_connection_downlaod)
				.setPositiveButton(
					R.string.common_ok, null).create();
			break;
			
		case NOT_ALLOW_3G_DATA_DOWNLOAD:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
					.setMessage(R.string.efax_not_allow_3g_data_downlaod)
							.setPositiveButton(R.string.common_ok, null).create();
			break;
			
		case IMAP_DELETE:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
					.setMessage(R.string.imap_delete_confirm)
					.setPositiveButton(R.string.common_yes,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									// The delete task reads listData by index in the background
									// and then refills list through updateListData(0). Copying
									// first keeps the adapter's list unchanged while that runs.
									listData = new ArrayList<Map<String, Object>>(listData);
									// currentSelect is passed as an index, and the task resolves
									// it to the mail's UID.
									new deleteVoicemailAsyncTask().execute(currentSelect);
								}
							}).setNegativeButton(R.string.common_no, null).create();
			break;
		case IMAP_DELETE_FAIL:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
				.setMessage(R.string.efax_delete_fail)
				.setPositiveButton(R.string.common_ok, null).create();
			break;
			
		case NO_INTERNET_CONNECTION_DELETE:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
			.setMessage(R.string.efax_without_connection_delete)
				.setPositiveButton(
					R.string.common_ok, null).create();
			break;

		case NOT_ALLOW_3G_DATA_DELETE:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
				.setMessage(R.string.efax_not_allow_3g_data_delete)
				.setPositiveButton(
					R.string.common_ok, null).create();
			break;
			
		case CALL_NOT_IN_MODE:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
				.setMessage(R.string.imap_call_not_in_mode)
				.setPositiveButton(R.string.common_ok, null).create();
			break;
			
		case VM_NOT_AVAILABLE:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
				.setMessage(R.string.efax_not_available)
				.setPositiveButton(R.string.common_ok, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								// Without a host and user the screen cannot load, so OK closes it;
								// setCancelable(false) leaves no other way out.
								finish();
							}
						}).setCancelable(false).create();
			break;
			
		case FILE_TYPE_NOT_SUPPORTED:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
				.setTitle(R.string.efax_file_type_not_supported_title)
				.setMessage(R.string.efax_file_type_not_supported)
				.setPositiveButton(R.string.common_ok, null).create();
			break;
			
		case IMAP_FORWARD_SUCCESS:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
				.setMessage(R.string.efax_forward_email_success)
				.setPositiveButton(R.string.common_ok, null).create();
			break;
		
		case IMAP_FORWARD_FAIL:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
			.setMessage(R.string.efax_forward_email_fail)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
		
		case IMAP_FORWARD_NO_CONNECTION:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
			.setMessage(R.string.efax_forward_email_fail)
			.setPositiveButton(R.string.common_ok, null).create();
			break;
			
		case IMAP_FORWARD_INVALID_EMAIL:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
			.setMessage(R.string.efax_forward_email_invalid_address)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					// launch the input text box again
					int emailUid = (Integer) listData.get(currentSelect).get("voicemailUid");
					showEnterEmailAlert(emailUid).show();
				}
			}).create();
			break;
			
		case IMAP_DELETE_ALL:
			dialog = new AlertDialog.Builder(EfaxTrashBoxActivity.this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.efax_trash_title)
            .setMessage(R.string.efax_delete_confirm_all)
            .setPositiveButton(R.string.common_yes,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {
                	// The same detachment as for a single delete, because the task ends with
                	// updateListData(0), which clears and refills list.
                	listData = new ArrayList<Map<String, Object>>(listData);
                	new deleteAllMailAsyncTask().execute();
                }
            }).setNegativeButton(R.string.common_no, null).create();
			break;
		}
		return dialog;
	}
	
	/**
	 * Shows a new spinner only when none is showing, so repeated calls never stack dialogs.
	 */
	private void showLoadListDialog() {
		if(mLoadListDialog == null || (mLoadListDialog != null && mLoadListDialog.isShowing() == false)) {
			mLoadListDialog = ProgressDialog.show(this, null, "Loading...");
		}
	}
	/**
	 * Nulling the field lets the next show call create a fresh dialog; when nothing is showing the
	 * call does nothing.
	 */
	private void dismissLoadListDialog() {
		if(mLoadListDialog != null && mLoadListDialog.isShowing() == true) {
			mLoadListDialog.dismiss();
			mLoadListDialog = null;
		}
	}
	private void showDeleteDialog() {
		if(mDeleteDialog == null || (mDeleteDialog != null && mDeleteDialog.isShowing() == false)) {
			mDeleteDialog = ProgressDialog.show(this, null, "Deleting...");
		}
	}
	private void dismissDeleteDialog() {
		if(mDeleteDialog != null && mDeleteDialog.isShowing() == true) {
			mDeleteDialog.dismiss();
			mDeleteDialog = null;
		}
	}
	
	private void showForwardDialog() {
		if(mForwardDialog == null || (mForwardDialog != null && mForwardDialog.isShowing() == false)) {
			mForwardDialog = ProgressDialog.show(this, null, "Forwarding faxmail...");
		}
	}
	private void dismissForwardDialog() {
		if(mForwardDialog != null && mForwardDialog.isShowing() == true) {
			mForwardDialog.dismiss();
			mForwardDialog = null;
		}
	}
	
	private void showRestoreDialog() {
		if(mRestoreDialog == null || (mRestoreDialog != null && mRestoreDialog.isShowing() == false)) {
			mRestoreDialog = ProgressDialog.show(this, null, "Restoring faxmail...");
		}
	}
	private void dismissRestoreDialog() {
		if(mRestoreDialog != null && mRestoreDialog.isShowing() == true) {
			mRestoreDialog.dismiss();
			mRestoreDialog = null;
		}
	}
	/**
	 * Dismisses the dialog built by voicemailDownloadAsyncTask's constructor, with the same
	 * null-out rule as the other helpers.
	 */
	private void dismissDownloadDialog() {
		if(mDownloadDialog != null && mDownloadDialog.isShowing() == true) {
			mDownloadDialog.dismiss();
			mDownloadDialog = null;
		}
	}
	
	/**
	 * Loads the next page of faxmails from the Trash mailbox into the list.
	 * @param startIndex 0 reloads the list from the first mail, otherwise the next page is appended
	 * @return result code
	 */
	private int updateListData(int startIndex) {
		// Runs on a worker thread, from the login task, loadMoreListData or the delete and restore
		// tasks. It returns IMAP_LOAD_LIST_SUCCESS when at least one row was added,
		// IMAP_ZERO_MESSAGE or IMAP_ZERO_BUNDLE when none was, and otherwise the code of the step
		// that failed.
		if(Constants.release==false) { Log.d("OneComm","Is IMAP Logged in? "+imap.IsLoggedIn()); }
			
		// A live session is reused as is. Only when logged out does it unlock, connect and log in,
		// so after onPause's Disconnect the next load logs in again.
		if (imap.IsLoggedIn() != true) {

			// The unlock must succeed before connecting; a failure returns IMAP_FAIL_TRIAL.
			boolean success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_TRIAL = "+outStr); }
				return IMAP_FAIL_TRIAL;
			}

			// =============Set timeout=================//
			imap.put_ConnectTimeout(connectServerTimeout);
			
			// Connect to an IMAP server.
			// ======================================== HOST 1 ===============================================
			success = imap.Connect(host_1);
			// If host_1 fails and host_2 differs, host_2 is tried once with the same timeout. With
			// equal hosts, the single failure is final.
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_CONNECT_SERVER at host_1 = "+outStr); }
				if (host_1.equals(host_2))
				{
					// Already checked the host1 and 2, it is same, no need to check again
					return IMAP_FAIL_CONNECT_SERVER;
				}
				else
				{
					// failed at host 1, try host 2
					success = imap.Connect(host_2);
					if (success != true) {
						outStr = outStr + imap.lastErrorText() + "\n";
						if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_CONNECT_SERVER at host_2 = "+outStr); }
						return IMAP_FAIL_CONNECT_SERVER;
					}
				}
			}

			// Logs in on whichever host accepted the connection.
			success = imap.Login(username, password);
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_LOGIN = "+outStr); }
				return IMAP_FAIL_LOGIN;
			}
		}

		// After authenticating, the IMAP state changes to "Authenticated"
		// Select an IMAP mailbox. 

		boolean blnSuccess = imap.SelectMailbox("Trash");
		// Selecting on every call matters when the session is reused: deleteAllMailAsyncTask's
		// ExpungeAndClose leaves no mailbox selected before it calls this.
		if (blnSuccess != true) {
			outStr = outStr + imap.lastErrorText() + "\n";
			if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_SELECT_INBOX = "+outStr); }
			return IMAP_FAIL_SELECT_INBOX;
		}
		
		// A first-page call empties list before searching, so any zero result below leaves it
		// empty. Later pages keep the existing rows and append.
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
		} else if(startIndex == 0) {
			list.clear();
		}		

		// After selecting a mailbox, the IMAP state changes to "Selected".
		// Search for all emails in the mailbox.
		messageSet = imap.Search("ALL", true);
		// A null search result is treated as an empty mailbox: the unseen count resets and the
		// Load More row disappears.
		if (messageSet == null) {

			outStr = outStr + imap.lastErrorText() + "\n";
			if(Constants.release==false) { Log.d("OneComm","IMAP_ZERO_MESSAGE = "+outStr); }
			unseen_number = 0;
			if(Constants.release==false) { Log.d("OneComm","updateListData -- Zero messageSet Reset Unseen number to "+unseen_number); }
			isCheckedAll = true;
			return IMAP_ZERO_MESSAGE;
		}

		// Only headers are fetched. Attachment count, name, size and flags are read from them, and
		// full mails are fetched only to open, delete, restore or forward.
		bundle = imap.FetchHeaders(messageSet);
		if (bundle == null) {
			outStr = outStr + imap.lastErrorText() + "\n";
			if(Constants.release==false) { Log.d("OneComm","IMAP_ZERO_BUNDLE = "+outStr); }
			isCheckedAll = true;
			return IMAP_ZERO_BUNDLE;
		}

		// Sort by date, newest first
		boolean ascending = false;
		// Newest first, so bundle index 0 is the newest mail; the VMn cache keys and the paging
		// below follow this order.
		bundle.SortByDate(ascending);

		int totalVoicemailCount = bundle.get_MessageCount();
		if(Constants.release==false) { Log.d("OneComm","totalVoicemailCount = "+totalVoicemailCount); }
		
		// A bundle with no messages is the same empty case as a null search.
		if(totalVoicemailCount == 0)
		{
			// No eFax message at all
			if(Constants.release==false) { Log.d("OneComm","totalVoicemailCount = 0, prompt"); }
			unseen_number = 0;
			if(Constants.release==false) { Log.d("OneComm","updateListData -- Zero voicemail Reset Unseen number to "+unseen_number); }
			isCheckedAll = true;
			return IMAP_ZERO_MESSAGE;
		}
		
		// On a first page the counters restart; checkedEfaxNumber at -1 makes the loop begin at
		// index 0.
		if(startIndex == 0)
		{
			// Initiate the unseen count
			unseen_number = 0;
			checkedEfaxNumber = -1;
			isCheckedAll = false;
			if(Constants.release==false) { Log.d("OneComm","updateListData -- Reset Unseen number to "+unseen_number); }
		}
		
		putStringVMCount = "VM_COUNT";		
		
		SharedPreferences.Editor editor = sp.edit();
		
		if(startIndex == 0)
		{
			// Wipes the whole trash cache on a first page, so VMn entries left from a longer
			// earlier list cannot survive. loadListOffline then sees only what this run writes.
			editor.clear();
			editor.commit();
		}
		
		// VM_COUNT is the server total, not the number of rows cached. Skipped mails leave gaps in
		// the VMn keys, which loadListOffline and cachedEntryName step over as nulls.
		editor.putInt(putStringVMCount, totalVoicemailCount);
			
		editor.commit();

		int loadLastIndex = totalVoicemailCount-1;
		
		// Number of mails added to the list in this round
		int addedCount = 0;
		
		// Each page refetches all headers and resumes after checkedEfaxNumber. With 25 valid
		// mails, page one adds indices 0-9 and stops at checkedEfaxNumber 9, and page two adds
		// 10-19. Page three adds 20-24; at index 24, which is loadLastIndex, checkedEfaxNumber
		// becomes 25 and isCheckedAll turns true.
		for (int i = checkedEfaxNumber + 1; i < totalVoicemailCount; i++) {
			if(Constants.release==false) { Log.d("OneComm","Saving Voicemail Index = "+i); }
			email = bundle.GetEmail(i);

			SYSTEMTIME sysTime = new SYSTEMTIME();
			email.get_LocalDate(sysTime);
			
			// Reaching the last index marks the list complete before the checks below, so this
			// holds even if that mail is then skipped.
			if(i>=loadLastIndex) {
				checkedEfaxNumber = totalVoicemailCount;
				isCheckedAll = true;
				if(Constants.release==false) { Log.d("OneComm","--------Adding eFax reach the END!"); }
			}
			
			String attachname = "";
			// Only the first attachment is considered, and mails without one are not shown.
			int attach = imap.GetMailNumAttach(email);
			if(Constants.release==false) { Log.d("OneComm", "id: " + i + " attach: " + attach); }
			if (attach == 0)
				continue;
			else {
				attachname = imap.getMailAttachFilename(email, 0);
				if(Constants.release==false) { Log.d("OneComm", "id: " + i + " attachname: " + attachname); }
				// A case-sensitive substring test on the first attachment's name: "fax.pdf" passes
				// while "FAX.PDF" is skipped. Only names with PDF, JPEG or TIFF extensions pass,
				// and displayFile opens exactly those types.
				if (!(attachname.contains(".pdf") || attachname.contains(".jpg") 
						|| attachname.contains(".jpeg") || attachname.contains(".tif") 
						|| attachname.contains(".tiff"))) {
					if(Constants.release==false) { Log.d("OneComm", "id: " + i + " attachname not match return"); }
					continue;
				}
			}	

			// Attachment size in kB
			double emailSize = imap.GetMailAttachSize(email, 0);
			// Shown with 1000 bytes per kB: 152400 becomes 152.4, which rounds to 152 and is
			// stored as "152kB".
			long roundedSize = Math.round(emailSize / 1000.0);
			
			// Keeps the text before the first "@": "12345@host" gives "12345", and an address
			// without "@" is kept whole.
			String emailAddress =  email.fromAddress();
			String[] tempArr = emailAddress.split("@");
			emailAddress = tempArr[0];
			
			// A SEEN flag of 0 means unread, and each such mail reaching this check raises the
			// count.
			if (imap.GetMailFlag(email, "SEEN") == 0) {
				unseen_number++;
				if(Constants.release==false) { Log.d("OneComm","updateListData -- Unseen mail found - "+unseen_number); }
			}

			int currentMonth = sysTime.getWMonth();
			// getWMonth is one-based, so month 3 reads index 2, "Mar".
			String currentWord = monthWord.get(currentMonth-1);
			String currentYear = "";
			Calendar cal = Calendar.getInstance(); 
			int yearToday = cal.get(Calendar.YEAR);
			
			int year = sysTime.getWYear();
			// The year is shown only when it differs from today's, and a four-digit year keeps its
			// last two digits (characters 2-3). The current year gives an empty string, so the
			// date reads like "7 Mar " with a trailing space.
			if(yearToday == year){
				currentYear = "";
			}
			else {
				currentYear = Integer.toString(year);
				currentYear = currentYear.substring(2, 4);
			}
			int minute = sysTime.getWMinute();
			String minuteS = Integer.toString(minute);
			// Zero-pads to two digits: hour 9 and minute 5 give "09:05".
			if(minute<10)
			{
				minuteS = "0"+minuteS;
			}
			int hour = sysTime.getWHour();
			String hourS = Integer.toString(hour);
			if(hour<10)
			{
				hourS = "0"+hourS;
			}
			
			// The sender is the part of the subject after "from"
			String[] subjectParts = email.subject().split("from");
			// The sender is the text after "from": "Fax from 12345678" splits into "Fax " and "
			// 12345678", which trims to "12345678". Only the piece after the first "from" is kept,
			// and a subject without "from" is skipped.
			if (subjectParts.length <= 1) {
				if(Constants.release==false) { Log.d("OneComm","Extracted Title not match the correct format, skip this mail"); }
				continue;
			}
			String extractTitle = subjectParts[1].trim();
			if(Constants.release==false) { Log.d("OneComm","extractTitle = "+extractTitle); }
			
			// Counted only after every skip, so a full page holds eachLoadingAmount rows that
			// actually reach the list.
			addedCount++;
			
			// The map's toString is cached and parsed later by position after splitting on ",
			// voice". loadListOffline expects the order Sender, Address, Uid, Date, FileName,
			// Time, FromField, Size, Unseen, which comes from HashMap's internal ordering of these
			// nine keys. Adding, removing or renaming a key changes what the parser reads.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("voicemailSender", extractTitle);
			// Online rows always carry the placeholder "---", which getView treats as no from
			// address.
			map.put("voicemailFromField", "---");
			map.put("voicemailAddress", emailAddress);
			map.put("voicemailSize", roundedSize + "kB");
			map.put("voicemailDate", sysTime.getWDay() + " " + currentWord + " " + currentYear);
			map.put("voicemailTime", hourS + ":" + minuteS);
			// Stored here as the Integer flag but by loadListOffline as a one-character String.
			// Readers call toString, so both compare as "0" or "1".
			map.put("voicemailUnseen", imap.GetMailFlag(email, "SEEN"));
			map.put("voicemailFileName", imap.getMailAttachFilename(email, 0));
			// The IMAP UID as an Integer; each task casts this entry to Integer to fetch the mail.
			map.put("voicemailUid", email.GetImapUid());
	
			// Keyed by bundle index i, not list position, so a row's key is found later through
			// cachedEntryName by UID.
			putStringName = "VM" + i;
			putStringFull = map.toString();
						
			if(Constants.release==false) { Log.d("OneComm","Entry Full = "+putStringFull); }

			// Each row and the running unseen count are committed at once, so a load that stops
			// early still leaves a usable offline cache.
			editor = sp.edit();
			editor.putString(putStringName, putStringFull);
			editor.putInt(putStringUnseen, unseen_number);
			editor.commit();
			
			list.add(map);		
			
			if (Constants.release==false) { Log.d("OneComm","--------checking: i="+i+"  reachBy:"+loadLastIndex); }
			// A full page stops the loop with checkedEfaxNumber at this index, so the next call
			// resumes just after it. loadingPartialIndex is raised so that call passes a nonzero
			// startIndex.
			if(addedCount>=eachLoadingAmount)
			{
				loadingPartialIndex++;
				checkedEfaxNumber = i;
				if(Constants.release==false) { Log.d("OneComm","--------Adding eFax not yet reach the end"); }
				// A page that fills exactly on the last mail also closes the list, so no Load More
				// row is offered.
				if(i>=loadLastIndex) {
					checkedEfaxNumber = totalVoicemailCount;
					isCheckedAll = true;
					if(Constants.release==false) { Log.d("OneComm","--------Adding eFax reach the END!"); }
				}
				break;
			}
		}
		// Adding no rows ends paging, on a first or a later page; loadMoreListData ignores the
		// returned code.
		if(addedCount == 0)
		{
			isCheckedAll=true;
			return IMAP_ZERO_MESSAGE;
		}
		return IMAP_LOAD_LIST_SUCCESS;
	}
	
	/**
	 * Rebuilds list from the trash cache in bundle order when the server cannot be used. Offline
	 * rows all load at once, hence isCheckedAll is set, and a missing VM_COUNT (-1) loads nothing.
	 * Callers clear list first.
	 */
	private void loadListOffline()
	{
		int total_vm = sp.getInt("VM_COUNT", -1);

    	if(Constants.release==false) { Log.d("OneComm","Total VM = "+total_vm); }
		
		isCheckedAll = true;
	    for (int i=0; i<total_vm; i++) 	    		
	    {	
	    	putStringName = "VM" + i;
	    	String fullVMString =sp.getString(putStringName, null);  
	    	if (fullVMString != null)
	    	{
	    		if(Constants.release==false) { Log.d("OneComm",fullVMString); }

			    // Parsing example: "{voicemailSender=12345, voicemailAddress=abc, voicemailUid=42,
			    // ...}" splits on ", voice" into "{voicemailSender=12345", "Address=abc", "Uid=42"
			    // and so on. The text after the first "=" of piece 0 is "12345". A value
			    // containing "=" is cut at it, and one containing ", voice" shifts every later
			    // field.
			    String curSender = fullVMString.split(", voice")[0].split("=")[1];
			    if(Constants.release==false) { Log.d("OneComm","Current VM Sender = "+curSender); }
			    
			    String address = fullVMString.split(", voice")[1].split("=")[1];
			    if(Constants.release==false) { Log.d("OneComm","Current VM address = "+address); }
			    
			    String uid = fullVMString.split(", voice")[2].split("=")[1];
			    if(Constants.release==false) { Log.d("OneComm","Current VM UID = "+uid); }
			 
			    String date = fullVMString.split(", voice")[3].split("=")[1];
			    if(Constants.release==false) { Log.d("OneComm","Current VM Date = "+date); }
			    
			    String fileName = fullVMString.split(", voice")[4].split("=")[1];
			    if(Constants.release==false) { Log.d("OneComm","Current VM filename = "+fileName); }
			    
			    String time = fullVMString.split(", voice")[5].split("=")[1];
			    if(Constants.release==false) { Log.d("OneComm","Current VM time = "+time); }
			    
			    String fromField = fullVMString.split(", voice")[6].split("=")[1];
			    if(Constants.release==false) { Log.d("OneComm","Current VM fromField = "+fromField); }
			    
			    String size = fullVMString.split(", voice")[7].split("=")[1];
			    if(Constants.release==false) { Log.d("OneComm","Current VM size = "+size); }
			    
			    // The last piece ends with the map's closing brace, as in "Unseen=0}", so only its
			    // first character is kept.
			    String unseen = fullVMString.split(", voice")[8].split("=")[1].substring(0, 1);
			    if(Constants.release==false) { Log.d("OneComm","Current VM unseen = "+unseen); }
			    
			    Map<String, Object> map = new HashMap<String, Object>();   
			    map.put("voicemailSender", curSender);
			    map.put("voicemailFromField", fromField);
				map.put("voicemailAddress", address);
			    map.put("voicemailSize", size);
			    map.put("voicemailDate", date);
			    map.put("voicemailTime", time);
			    map.put("voicemailUnseen", unseen);
			    map.put("voicemailFileName", fileName);
			    // Restored as an Integer to match online rows, since the tasks cast voicemailUid
			    // to Integer.
			    map.put("voicemailUid", Integer.parseInt(uid));  
			    
			    list.add(map);  
	    	}	    	
        }
	}
	
	/**
	 * Releases the shared session when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imap.Disconnect();
	
	}
	
	/**
	 * After this Disconnect, any action started after resuming must log in again. The selection is
	 * cleared and the adapter redrawn so no row stays highlighted.
	 */
	protected void onPause() {
		imap.Disconnect();
		currentSelect = -1;
		mAdapter.notifyDataSetChanged();
		super.onPause();
		
	}

	protected void onResume() {
		super.onResume();
		
		// Loading runs only when the launching intent carries from=EFAX_FAXIN. The extra is
		// blanked right away, so returning from the viewer or a contact screen resumes without
		// reloading.
		String fromPage = getIntent().getStringExtra("from");

		if (fromPage!=null && fromPage.equalsIgnoreCase("EFAX_FAXIN")) {
			if(Constants.release==false) { Log.d("OneComm","Enter this page from: "+fromPage.toString()); }
        	
        	getIntent().putExtra("from", "");
			// "NA" is the default when no server address is stored. With no host or user, the
			// VM_NOT_AVAILABLE dialog closes the screen.
			if(host.equals("NA") || host.equals("") || username.equals("NA") || username.equals("")) {
				if(Constants.release==false) { Log.d("OneComm","Host or Username is Not Available"); }
				showDialog(VM_NOT_AVAILABLE);
			} else {
				if(Constants.release==false) { Log.d("OneComm","Start voicemailLoginAsyncTask()"); }
				new voicemailLoginAsyncTask().execute();
			}
        }
    }

	/**
	 * Attaches the adapter and the tap handler. It runs after each load, delete or restore result,
	 * and setAdapter each time redraws the list from listData.
	 */
	private void updateList() {
    	if(Constants.release==false) { Log.d("OneComm","Running UpdateList"); }
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	if(Constants.release==false) { Log.d("OneComm","Selected position = "+position); }
			    	
			    	if(Constants.release==false) { Log.d("OneComm","Every time clicked Current unseen number = "+unseen_number); }
			    	
			    	// The position one past the data exists only while isCheckedAll is false, and
			    	// it is the Load More row.
			    	if(position == listData.size())
			    	{
			    		// The "Load More..." row
			    		loadMoreListData();
			    	} else {
			    	    	// A tap on a new row only selects and highlights it. A tap on the row
			    	    	// already selected opens its fax, from the local copy if one exists
			    	    	// and otherwise after downloading it.
			    	    	if(currentSelect != position) {
				    	    	if(Constants.release==false) { Log.d("OneComm","First click on position : "+position); }
				    	    	currentSelect = position;
				    	    	mAdapter.notifyDataSetChanged();
			    	    	} else {
			    	    		if(Constants.release==false) { Log.d("OneComm","Clicked twice on same position on "+currentSelect); }
			    	    		String selectedItemFileName = (String) listData.get(currentSelect).get("voicemailFileName");
					    		if(Constants.release==false) { Log.d("OneComm","selectedItemFileName = "+selectedItemFileName); }
					    		
					    		// The name may be the literal text "null", so that is excluded
					    		// along with null and empty.
					    		if(selectedItemFileName!=null && selectedItemFileName.equals("") == false && selectedItemFileName.equals("null") == false) {
						    		File dir = new File(filesDir + VOICEMAIL_PATH);
						    		// localFileName strips any directory part from the server's
						    		// name, so the lookup stays inside the Faxmail folder; the
						    		// download task saves under the same stripped name.
						    		File file = new File(dir, localFileName(selectedItemFileName));
						    		if(file.exists()==true) {
						    			if(Constants.release==false) { Log.d("OneComm","File Already Exist"); }
						    		    if(Constants.release==false) { Log.d("OneComm","----------Start to View Image"); }
						    		    
						    		    displayFile(file);
						    		} else {
						    			if(Constants.release==false) { Log.d("OneComm","File is not Exist"); }
						    			new voicemailDownloadAsyncTask().execute(currentSelect);
						    		}
					    		}
			    	    	}
				    	}
				    
				}
				});
    }
	
    /**
     * Loads the next page on a plain thread. It is called from a Load More tap and from getView
     * whenever that row is drawn.
     */
    public void loadMoreListData() {
    	// Only one page load runs at a time. The flag is set before the worker thread starts and
    	// cleared on the UI thread once the adapter is refreshed.
    	if(isAddingListData) {
    		if(Constants.release==false) { Log.d("OneComm","Pressing the last item - but I am updating..."); }
    		return;
    	}
    	
    	// Connectivity is checked on the UI thread before starting; a connection status of 2 with
    	// the allow-3G setting "NO" blocks the load.
    	if (!AppUtil.hasDataConnection(this)) {
        	showDialog(NO_INTERNET_CONNECTION);
        	return;
        }
    	if (AppUtil.getDataConnectionStatus(this) == 2) {
			if (dataStorage.getAllow3GClient().equals("NO")) {
				showDialog(NOT_ALLOW_3G_DATA);
				
				return;
			}
    	}
    	
    	if(Constants.release==false) { Log.d("OneComm","Pressing the last item - update! Partial Index"+loadingPartialIndex); }
    	
    	// Kept as a final local so the worker's UI step can reuse the same toast for the
    	// completion message.
    	final Toast waitToast = Toast.makeText(this, "Please wait...", 500);
    	waitToast.show();
    	
		// The adapter reads a copy while the worker fills the shared list.
		isAddingListData = true;
		listData = new ArrayList<Map<String, Object>>(list);
		Thread myThread = new Thread(new Runnable() {
	        
			public void run() {
				// The result code is ignored. On any failure list keeps its rows, and the UI step
				// below still runs and clears the flag.
				updateListData(loadingPartialIndex);
				// update the UI on the main thread
				runOnUiThread(new Runnable(){
			        public void run() {
			        	// Points the adapter back at the shared list, which now includes the new
			        	// page.
			        	listData = list;
			        	mAdapter.notifyDataSetChanged();
			        	
			        	panel_text.setText(getPanelText(unseen_number));
			        	waitToast.setText("New items loaded");
		    			waitToast.show();
		    			
		    			isAddingListData = false;
			        }
				});
			}
		});
		myThread.start();
    }
    
    /**
     * Picks a MIME type from the text after the last dot in the path, ignoring case: "fax1.TIF"
     * gives "TIF" and image/tiff. Any other type, or no installed viewer, shows
     * FILE_TYPE_NOT_SUPPORTED.
     */
    public void displayFile(File file) {
    	if(Constants.release==false) { Log.d("OneComm","Opening file: "+file.getAbsolutePath()); }
    	
    	String[] splitFile = file.getAbsolutePath().split("\\.");
    	String type = splitFile[splitFile.length-1];
    	if(Constants.release==false) { Log.d("OneComm","File Type: "+type); }
		Intent efaxImageIntent = new Intent(Intent.ACTION_VIEW);
		// The file lies in the app's private files, so the viewer gets a content URI and a read grant.
		Uri efaxFile = FileProvider.getUriForFile(this, "com.obmemex.mobile.onecomm.fileProvider", file);
		efaxImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if(type.equalsIgnoreCase("pdf")==true)
			efaxImageIntent.setDataAndType(efaxFile, "application/pdf");
		else if(type.equalsIgnoreCase("jpeg")==true || type.equalsIgnoreCase("jpg")==true)
			efaxImageIntent.setDataAndType(efaxFile, "image/jpeg");
		else if(type.equalsIgnoreCase("tiff")==true || type.equalsIgnoreCase("tif")==true)
			efaxImageIntent.setDataAndType(efaxFile, "image/tiff");
		else {
			showDialog(FILE_TYPE_NOT_SUPPORTED);
			return;
		}
		
		try {
			startActivity(efaxImageIntent);
		} catch(ActivityNotFoundException e) {
			if(Constants.release==false) { Log.i("OneComm", "ActivityNotFoundException"); }
			showDialog(FILE_TYPE_NOT_SUPPORTED);
			return;
		}
    }
    
    /**
     * Binds listData rows to ifmc_voicemail_row views and adds a Load More row while isCheckedAll
     * is false. It reads the activity's fields directly and holds no data of its own.
     */
    public class VoicemailListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
                
        public VoicemailListAdapter(Context context) {
        	mInflater = LayoutInflater.from(context);
        }

        class ViewHolder {
        	ImageView voicemail_unseen_indi;
        	TextView voicemail_sender;
        	TextView voicemail_address;
        	TextView voicemail_size;
        	TextView voicemail_date;
        	TextView voicemail_time;	       	
        	
        }      
        
        public int getCount() {
        	// Added one for load more, depends on need to load more or not
        	if(isCheckedAll) {
        		return listData.size();
        	}
            // Example: 10 rows with more to fetch give a count of 11, and position 10 is Load
            // More.
            return (listData.size()+1);
        }

        /**
         * Valid only for data positions; the Load More position is not a listData index.
         */
        public Object getItem(int position) {
            return listData.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses the ViewHolder pattern: views are found once per inflated row and reused for
         * recycled rows, so any visibility changed for one row must be set again for the next.
         */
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
            
            // Drawing the Load More row itself starts the next page, so scrolling to the end loads
            // more without a tap. isAddingListData keeps repeated draws from starting a second
            // load.
            if(position == listData.size() && isCheckedAll == false)
            {
            	holder.voicemail_sender.setText("Load More...");        	
            	holder.voicemail_address.setVisibility(View.GONE);
            	holder.voicemail_size.setVisibility(View.GONE);
            	holder.voicemail_date.setVisibility(View.INVISIBLE);
            	holder.voicemail_time.setVisibility(View.INVISIBLE);  
            	holder.voicemail_unseen_indi.setVisibility(View.GONE);

            	if(Constants.release==false) { Log.d("OneComm","I SEE LOAD MORE!!!"); }
            	loadMoreListData();
            	return convertView;
            } else {
            	// A recycled view may come from a Load More row, so every field hidden there is
            	// made visible again.
            	holder.voicemail_address.setVisibility(View.VISIBLE);
            	holder.voicemail_size.setVisibility(View.VISIBLE);
            	holder.voicemail_date.setVisibility(View.VISIBLE);
            	holder.voicemail_time.setVisibility(View.VISIBLE);  
            	holder.voicemail_unseen_indi.setVisibility(View.VISIBLE);
            }

            number = (String) listData.get(position).get("voicemailSender");
            fromField = (String) listData.get(position).get("voicemailFromField");
			// Looks up a local contact name for the sender number through ContactUtilBridge; null
			// means no match.
			String displayName = ContactUtilBridge.getInstance().getLocalDisplayName(EfaxTrashBoxActivity.this, number);
			
			String jobTitle = null;
			// Without a contact, the row shows the stored from address unless it is "---",
			// otherwise the raw number, and the job-title line is hidden.
			if (displayName == null) {
				// If local contact is not found
				if (!(fromField==null || fromField.equals("---"))) {
					// Display the from address
					displayName = fromField;
				} else {
					// Display the number
					displayName = number;
				}
				holder.voicemail_address.setVisibility(View.GONE);
				
			} else {
				// With a contact, its organization row is queried to build a job-title line in the
				// order title, department, company, joined by ", ". Title "Manager" and department
				// "Sales" with no company give "Manager, Sales". Blank parts are skipped, and only
				// the first matching row is read.
				String contactId = ContactUtilBridge.getInstance().getLocalContactID(EfaxTrashBoxActivity.this, number);
				Cursor organizationCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
	            		new String[] {ContactsContract.CommonDataKinds.Organization._ID, 
	            		ContactsContract.CommonDataKinds.Organization.IS_PRIMARY, 
	            		ContactsContract.CommonDataKinds.Organization.COMPANY,
	            		ContactsContract.CommonDataKinds.Organization.TITLE,
	            		ContactsContract.CommonDataKinds.Organization.DEPARTMENT},
	            		ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Organization.MIMETYPE 
	              		+ "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'",
	            		new String[]{String.valueOf(contactId)}, null);
	
	    		if(organizationCursor != null && organizationCursor.moveToFirst())
	    		{
	    			int orgNameColumn = organizationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
	    			int titleColumn = organizationCursor.getColumnIndex(
	    					ContactsContract.CommonDataKinds.Organization.TITLE);
	    			int departmentColumn = organizationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT);
	    			
			  		String orgName = organizationCursor.getString(orgNameColumn);
		    		String title = organizationCursor.getString(titleColumn);
		    	    String department = organizationCursor.getString(departmentColumn);
		
		    	    if (title!=null && (!StringUtils.isBlank(title.trim())))
		    	    	jobTitle = title.trim();
		    	    
		    	    if (department!=null && (!StringUtils.isBlank(department.trim()))) {
		    	    	if (jobTitle==null) {
		    	    		jobTitle = department.trim();
		    	    	} else {
		    	    		// Join the title & department
		    	    		jobTitle += ", " + department.trim();
		    	    	}
		    	    }
		    	    
		    	    if (orgName!=null && (!StringUtils.isBlank(orgName.trim()))) {
		    	    	if (jobTitle==null) {
		    	    		jobTitle = orgName.trim();
		    	    	} else {
		    	    		// Join the organization name
		    	    		jobTitle += ", " + orgName.trim();
		    	    	}
		    	    }
	    		}
	    		else {
	    			// With no organization row, the job-title line is hidden.
	    			holder.voicemail_address.setVisibility(View.GONE);
	    		}
				// The cursor is closed on both branches.
				if(organizationCursor!=null)
					organizationCursor.close();
			} 
			holder.voicemail_sender.setText(displayName);
			holder.voicemail_address.setText(jobTitle);
            holder.voicemail_size.setText(listData.get(position).get("voicemailSize").toString());
            holder.voicemail_date.setText((String)listData.get(position).get("voicemailDate"));
            holder.voicemail_time.setText((String)listData.get(position).get("voicemailTime"));
            String read = listData.get(position).get("voicemailUnseen").toString();
            
            // The selected row gets the dark-blue highlight and the play icon, which replaces the
            // unseen icon. Other rows show the unseen icon only when the flag reads "0".
            if(position == currentSelect) {
            	convertView.setBackgroundColor(Color.parseColor("#000099"));   
            	holder.voicemail_unseen_indi.setVisibility(View.VISIBLE);
            	holder.voicemail_unseen_indi.setImageResource(R.drawable.indi_efax_play);
            } else {
            	convertView.setBackgroundColor(Color.TRANSPARENT);
            	if(read.equals("0")) {
	            	holder.voicemail_unseen_indi.setVisibility(View.VISIBLE);
	            	holder.voicemail_unseen_indi.setImageResource(R.drawable.indi_unseen);
	            } else {
	            	holder.voicemail_unseen_indi.setVisibility(View.INVISIBLE);
	            }
            }
        
            return convertView;
        }
    }
    
    /**
     * Title plus unseen count: 3 unseen gives the trash title followed by " (3)".
     */
    private String getPanelText(int unseenNumber) {
    	return getString(R.string.efax_trash_title) + " (" + unseenNumber + ")";
    }
    
    /**
     * Returns the cache key of the entry with this UID, or null if none is cached.
     */
    private String cachedEntryName(Object uid) {
    	// Finds the VMn key of a cached row by UID, since keys follow bundle index rather than
    	// list position. It walks VM0 up to VM_COUNT-1, skipping gaps, and compares the third ",
    	// voice" piece, the Uid field. It returns null when nothing matches or no count is stored.
    	int total = sp.getInt("VM_COUNT", -1);
    	for (int i = 0; i < total; i++) {
    		String entry = sp.getString("VM" + i, null);
    		if (entry != null && entry.split(", voice")[2].split("=")[1].equals(String.valueOf(uid))) {
    			return "VM" + i;
    		}
    	}
    	return null;
    }
    
    /**
     * Reduces a server-supplied attachment name to its last path segment, splitting on either
     * slash, so files stay inside the Faxmail folder. "a/b\fax.pdf" becomes "fax.pdf", "." and
     * ".." become "_", and null passes through as null.
     */
    private static String localFileName(String name) {
    	if (name == null) {
    		return null;
    	}
    	String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    	if (base.equals(".") || base.equals("..")) {
    		return "_";
    	}
    	return base;
    }
    
	/**
	 * Turns milliseconds into zero-padded minutes and seconds: 125000 gives 125 seconds, which is
	 * 2 minutes 5 seconds, "02:05". Minutes are not capped, so 6000000 gives "100:00".
	 */
	private String modifySecToMinSec(int value) {
		value = value/1000;
		int min = Math.round(value/60);
		long sec = Math.round(value%60);
		String minS = Integer.toString(min);
		String secS = Long.toString(sec);
		if(minS.length()<2) {
			minS = "0"+minS;
		}
		if(secS.length()<2) {
			secS = "0"+secS;
		}
		return (minS+":"+secS);
	}
	
	/**
	 * Adds five items at fixed positions: 0 View, 1 Restore, 2 Delete, 3 View contact, 4 Delete
	 * ALL. onPrepareOptionsMenu toggles them by these indices, so the add order must not change.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("View")
			.setOnMenuItemClickListener
			(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					// Reads listData at currentSelect; onPrepareOptionsMenu hides this item while
					// nothing is selected.
					String selectedItemFileName = (String) listData.get(currentSelect).get("voicemailFileName");
		    		if(Constants.release==false) { Log.d("OneComm","selectedItemFileName = "+selectedItemFileName); }
		    		
		    		if(selectedItemFileName!=null && selectedItemFileName.equals("") == false && selectedItemFileName.equals("null") == false) {
			    		File dir = new File(filesDir + VOICEMAIL_PATH);
			    		File file = new File(dir, localFileName(selectedItemFileName));
			    		if(file.exists()==true) {
			    			if(Constants.release==false) { Log.d("OneComm","File Already Exist"); }
			    		    if(Constants.release==false) { Log.d("OneComm","----------Start to View Image"); }
			    		    
			    		    displayFile(file);
			    		} else {
			    			if(Constants.release==false) { Log.d("OneComm","File is not Exist"); }
			    			new voicemailDownloadAsyncTask().execute(currentSelect);
			    		}
		    		}
					return false;
				}
	        });

		menu.add("Restore")
			.setOnMenuItemClickListener
			(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					// Move the mail back to fax_in, then refresh the list
					listData = new ArrayList<Map<String, Object>>(listData);
					// listData is copied just before this, so the restore task's index lookup is
					// not disturbed when updateListData refills list.
					new MoveEfaxToFaxInAsyncTask().execute(currentSelect);
					return false;
				}
	        });
		
		menu.add("Delete")
			.setOnMenuItemClickListener
			(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					// Only shows the confirm dialog; the deletion starts from its Yes button.
					showDialog(IMAP_DELETE);
					return false;
				}
	        });
		
		menu.add("View contact")
		.setOnMenuItemClickListener
		(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
			
				String thisNumber = (String) listData.get(currentSelect).get("voicemailSender");
				
				// Senders containing "Private" are not looked up, and onPrepareOptionsMenu also
				// hides this item for them.
				if (thisNumber.contains("Private")) {
					return false;
				}
				String contactID = ContactUtilBridge.getInstance().getLocalContactID(EfaxTrashBoxActivity.this, thisNumber);
				
	  	    	if (Constants.release==false) { Log.d("OneComm", "Voicemail view contact---contactId is " + contactID); }
	  	    	
	  	    	// With no local contact, RecentsPersonalActivity opens with the number; otherwise
	  	    	// the contact details screen opens with the id and lookup key. Both use request
	  	    	// code 1001, which onActivityResult handles.
	  	    	if (contactID==null) {
	  	    		Intent toRecentsPersonalIntent = new Intent(EfaxTrashBoxActivity.this, RecentsPersonalActivity.class);
	  	    		toRecentsPersonalIntent.putExtra("number", thisNumber);
	  	    		toRecentsPersonalIntent.putExtra("from", "VM");
	  	    		startActivityForResult(toRecentsPersonalIntent, 1001);
	  	    	} else {
	  	    		String lookup = ContactUtilBridge.getInstance().getLocalContactLookupkey(EfaxTrashBoxActivity.this, thisNumber);
	  	    		if (Constants.release==false) { Log.d("OneComm", "Voicemail view contact---lookupKey is " + lookup); }
	  	    		
	  	    		// Long.parseLong throws NumberFormatException if the returned id is not
	  	    		// numeric.
	  	    		currentContactId = Long.parseLong(contactID);
	  	    		currentLookupKey = lookup;
	  	    		
	  	    		Intent viewIntent = new Intent(EfaxTrashBoxActivity.this, VoicemailContactDetailsActivity.class);
					viewIntent.putExtra("CONTACT_CONTACT_ID", currentContactId);
					viewIntent.putExtra("CONTACT_LOOKUP_KEY", currentLookupKey);
					
					startActivityForResult(viewIntent, 1001);
				}
	  	    	
				return false;
			}
        });
		
		menu.add("Delete ALL")
			.setOnMenuItemClickListener
			(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					showDialog(IMAP_DELETE_ALL);
					return false;
				}
	        });
		return super.onCreateOptionsMenu(menu);
    }
    /**
     * Delete ALL is always shown. With no selection the other four items are hidden, and for a
     * "Private" sender View contact stays hidden.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
    	menu.getItem(4).setVisible(true);	    	
    	if(currentSelect == -1) {
    		menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
	    } else {
	    	String tempFromCheck = (String) listData.get(currentSelect).get("voicemailSender");
	    	if(tempFromCheck!=null && tempFromCheck.contains("Private")) {
	    		menu.getItem(0).setVisible(true);
	    		menu.getItem(1).setVisible(true);
	    		menu.getItem(2).setVisible(true);
	    		menu.getItem(3).setVisible(false);
	    	} else {
	    		menu.getItem(0).setVisible(true);
	    		menu.getItem(1).setVisible(true);
	    		menu.getItem(2).setVisible(true);
	    		menu.getItem(3).setVisible(true);
	    	}
	    }
		return super.onPrepareOptionsMenu(menu);
    }
    
	/**
	 * From either contact screen with RESULT_OK, null data just closes this screen. Otherwise the
	 * chosen number is passed up with MessagingOptionActivity.VM_CALL as the result code before
	 * closing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1001 &&  resultCode == RESULT_OK) {
			// Pass the number to call back to the caller and finish
			if (data == null) {
				finish();
			} else {
				String numberToCall = data.getStringExtra("CONTACT_RESULT_NUMBER");
				if (Constants.release==false) { Log.d("OneComm", "result data String = "+numberToCall); }
	      		
				Intent intent = new Intent();
	      		intent.putExtra("number", numberToCall);
	    		setResult(MessagingOptionActivity.VM_CALL, intent);
	    		finish();
			}
		}
	}

    public void openOptionsMenu() {
        super.openOptionsMenu(); 
    	
    }

 	/**
 	 * Back finishes the screen, first reporting RESULT_OK if a restore succeeded, and the menu key
 	 * opens the options menu. Both keys are consumed, and any other key returns false without
 	 * calling the superclass.
 	 */
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		if (keyCode == KeyEvent.KEYCODE_BACK) {

 			if (restorePerformed) {
 				setResult(RESULT_OK);
 				restorePerformed = false;
 			}
 			
 			finish();
 			return true;
 		}
 		
 		if (keyCode == KeyEvent.KEYCODE_MENU) {
 			openOptionsMenu();
 			return true;
 		}
 		return false;
 	}
 	
 	
 	/**
 	 * Deletes one mail from Trash. It connects and logs in afresh, fetches the mail by UID, flags
 	 * it Deleted, expunges, removes the local attachment copy and then reloads the first page in
 	 * the background.
 	 */
 	public class deleteVoicemailAsyncTask extends AsyncTask<Integer, Void, Integer> {
		
		/**
		 * Taken from the fetched mail's first attachment name, so its local copy can be removed
		 * after the expunge.
		 */
		String deleteFileName = null;
		protected void onPreExecute() {
			super.onPreExecute();
			showDeleteDialog();
		}
		
		protected Integer doInBackground(Integer... params) {
			// Connectivity checks run on the worker thread here, and onPostExecute maps their
			// codes to the _DELETE dialogs.
			if (!AppUtil.hasDataConnection(EfaxTrashBoxActivity.this)) {
	    		return NO_INTERNET_CONNECTION;
	    	}
			
			if (AppUtil.getDataConnectionStatus(EfaxTrashBoxActivity.this) == 2) {
				if (dataStorage.getAllow3GClient().equals("NO")) {
					return NOT_ALLOW_3G_DATA;
				}
	    	}
			
			//From index(Integer) to UID
			int i = params[0];
			if(Constants.release==false) { Log.d("OneComm","Deleting Voicemail Index = "+i); }
			
			if(Constants.release==false) { Log.d("OneComm","Is IMAP Logged in? "+imap.IsLoggedIn()); }
		
			// Unlike updateListData, this always connects and logs in, whether or not a session is
			// open.
			boolean success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_TRIAL = "+outStr); }
				return IMAP_FAIL_TRIAL;
			}
			
			imap.put_ConnectTimeout(connectServerTimeout);
			
			// Connect to an IMAP server.
			// ======================================== HOST 1 ===============================================
			success = imap.Connect(host_1);			
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_CONNECT_SERVER at host_1 = "+outStr); }
				if (host_1.equals(host_2))
				{
					// Already checked the host1 and 2, it is same, no need to check again
					return IMAP_FAIL_CONNECT_SERVER;
				}
				else
				{
					// failed at host 1, try host 2
					success = imap.Connect(host_2);
					if (success != true) {
						outStr = outStr + imap.lastErrorText() + "\n";
						
						if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_CONNECT_SERVER at host_2 = "+outStr); }
						return IMAP_FAIL_CONNECT_SERVER;
					}
				}
			}

			success = imap.Login(username, password);
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_LOGIN = "+outStr); }
				return IMAP_FAIL_LOGIN;
			}
			

			// After authenticating, the IMAP state changes to "Authenticated"
			// Select an IMAP mailbox. 

			boolean blnSuccess = imap.SelectMailbox("Trash");
			if (blnSuccess != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_SELECT_INBOX = "+outStr); }
				return IMAP_FAIL_SELECT_INBOX;
			}
			
			// The index from the confirm dialog is resolved against listData, which the dialog
			// copied just before, so it names the row the user saw.
			int uid = (Integer) listData.get(i).get("voicemailUid");
			
			// The true argument makes uid an IMAP UID rather than a sequence number.
			email = imap.FetchSingle(uid, true);
			
			deleteFileName = imap.getMailAttachFilename(email, 0); 		
			

			// Removal takes two steps: the Deleted flag marks the mail and Expunge removes it. A
			// failure in either step leaves the local file in place and returns IMAP_DELETE_FAIL.
			boolean setFlag = imap.SetMailFlag(email, "Deleted", 1);
			if(Constants.release==false) { Log.d("OneComm","IMAP_SET_FLAG = "+setFlag); }
			if(setFlag!=true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_SET_FLAG = "+outStr); }
				return IMAP_DELETE_FAIL;
			}
			
			boolean isExpunge = imap.Expunge();
			if(Constants.release==false) { Log.d("OneComm","IMAP_EXPUNGE = "+isExpunge); }
			if(isExpunge!=true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_EXPUNGE = "+outStr); }
				return IMAP_DELETE_FAIL;
			}
			
			if(Constants.release==false) { Log.d("OneComm","DELETE = "+deleteFileName); }
			if (deleteFileName
					!= null && !deleteFileName.equals(""))
			{
				// The local copy is found through localFileName, the same stripped name used when
				// saving.
				File dir = new File(filesDir + VOICEMAIL_PATH);
				File mypath = new File(dir, localFileName(deleteFileName));
				if (mypath.exists() == true) {
					mypath.delete();
				}
			}
			
			// Recomputes EfaxActivity's mailbox usage figure after the delete.
			EfaxActivity.efaxUsage = EfaxActivity.mailBoxPercentage(host_1, host_2, dataStorage);
			// Refills list from the server on this thread and ignores its result. The UI sees the
			// new list only when onPostExecute assigns it.
			updateListData(0);
			return IMAP_DELETE_SUCCESS;
		}

		/**
		 * Runs on the UI thread. Unlock, connect and mailbox-select failures share the
		 * connect-failure dialog. Success publishes list, clears the selection and refreshes the
		 * title count.
		 */
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDeleteDialog();
			if(result.equals(NO_INTERNET_CONNECTION))
			{
				showDialog(NO_INTERNET_CONNECTION_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if(result.equals(NOT_ALLOW_3G_DATA))
			{
				showDialog(NOT_ALLOW_3G_DATA_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) || result.equals(IMAP_FAIL_SELECT_INBOX)){
				showDialog(IMAP_FAIL_CONNECT_SERVER);
				
			} else if(result.equals(IMAP_FAIL_LOGIN)) {
				showDialog(IMAP_FAIL_LOGIN);
			} else if(result.equals(IMAP_DELETE_FAIL)) {
				showDialog(IMAP_DELETE_FAIL);
			} else {
	    		listData = list;
	    		updateList();
    			if(Constants.release==false) { Log.d("OneComm","DeleteVoicemail Post -- current unseen mail is "+unseen_number); }
				panel_text.setText(getPanelText(unseen_number));
				currentSelect = -1;
				mAdapter.notifyDataSetChanged();
			}
		}
	}
 	
 	/**
 	 * Fetches the selected mail by UID and saves its first attachment into the Faxmail folder. It
 	 * then marks the row read locally and in the cache and opens the file. A Cancel button on the
 	 * spinner can stop it until saving begins.
 	 */
 	public class voicemailDownloadAsyncTask extends AsyncTask<Integer, Void, Integer> {
		String downloadFileName = null;
		String downloadFileName_temp =null;
		/**
		 * Written on the UI thread by the Cancel button and onCancelled and read by the worker,
		 * hence volatile.
		 */
		private volatile boolean running = true;
		/**
		 * Remembers the row index so onPostExecute updates that same row.
		 */
		private int downloadIndex = -1;
		
		/**
		 * Builds mDownloadDialog on the thread that creates the task, which is the UI thread at
		 * every call site here.
		 */
		public voicemailDownloadAsyncTask() {
			mDownloadDialog = new ProgressDialog(EfaxTrashBoxActivity.this);
			mDownloadDialog.setCancelable(false);
			mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDownloadDialog.setMessage(getString(R.string.efax_download_inprogress));
			
			mDownloadDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Disconnect also ends the shared session, and running=false keeps
					// doInBackground from saving the file.
					cancel(true);
					imap.Disconnect();
					running = false;
					onCancelled();
				}
			});
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			mDownloadDialog.show();
		}
		
		protected void onCancelled() {
			super.onCancelled();
			if(Constants.release==false) { Log.d("OneComm","======Download cancel======"); }
			running=false;
		}
		
		protected Integer doInBackground(Integer... params) {
			if (!AppUtil.hasDataConnection(EfaxTrashBoxActivity.this)) {
	    		return NO_INTERNET_CONNECTION;
	    	}

			if (AppUtil.getDataConnectionStatus(EfaxTrashBoxActivity.this) == 2) {
				if (dataStorage.getAllow3GClient().equals("NO")) {
					return NOT_ALLOW_3G_DATA;
				}
	    	}

			int i = params[0];
			downloadIndex = i;
			if(Constants.release==false) { Log.d("OneComm","Downloading Voicemail Index = "+i); }
			if(Constants.release==false) { Log.d("OneComm","Is IMAP Logged in? "+imap.IsLoggedIn()); }
			
			boolean success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
			if(Constants.release==false) { Log.d("OneComm","IMAP_TRIAL = "+success); }
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_TRIAL = "+outStr); }
				return IMAP_FAIL_TRIAL;
			}
			
			// =============Set timeout=================//
			imap.put_ConnectTimeout(connectServerTimeout);
			
			// Connect to an IMAP server.
			// ======================================== HOST 1 ===============================================
			success = imap.Connect(host_1);
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_CONNECT_SERVER at host_1 = "+outStr); }
				if (host_1.equals(host_2))
				{
					// Already checked the host1 and 2, it is same, no need to check again
					return IMAP_FAIL_CONNECT_SERVER;
				}
				else
				{
					// failed at host 1, try host 2
					success = imap.Connect(host_2);
					if (success != true) {
						outStr = outStr + imap.lastErrorText() + "\n";
						if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_CONNECT_SERVER at host_2 = "+outStr); }
						return IMAP_FAIL_CONNECT_SERVER;
					}
				}
			}

			success = imap.Login(username, password);
			if(Constants.release==false) { Log.d("OneComm","IMAP_LOGIN = "+success); }
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_LOGIN = "+outStr); }
				return IMAP_FAIL_LOGIN;
			}
			
			boolean blnSuccess = imap.SelectMailbox("Trash");
			if (blnSuccess != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_SELECT_INBOX = "+outStr); }
				return IMAP_FAIL_SELECT_INBOX;
			}

			int uid = (Integer) listData.get(i).get("voicemailUid");
			if(Constants.release==false) { Log.d("OneComm","Ready to fetch email"); }
			email = imap.FetchSingle(uid, true);
			if(Constants.release==false) { Log.d("OneComm","Fetching email"); }
			// When the fetch returns null, downloadFileName stays null and onPostExecute shows
			// DOWNLOAD_FAIL.
			if(email != null && running)
			{
				// From here on the download cannot be cancelled: the UI step disables the Cancel
				// button and shows the completion text.
				runOnUiThread(changeMessage);
				File dir = new File(filesDir + VOICEMAIL_PATH);
				if(Constants.release==false) { Log.d("OneComm","Downloading FileName = "+imap.getMailAttachFilename(email, 0)); }
				if(Constants.release==false) { Log.d("OneComm","Downloading Directory = "+dir.getAbsolutePath()); }
				// The attachment is renamed to its stripped name before saving, so the file lands
				// directly in the Faxmail folder under the name every later lookup uses.
				downloadFileName = localFileName(imap.getMailAttachFilename(email, 0));
				email.SetAttachmentFilename(0, downloadFileName);
				email.SaveAttachedFile(0, dir.getAbsolutePath());
			}
			// Returned whether or not a file was saved; onPostExecute checks for the file itself.
			return IMAP_LOAD_LIST_SUCCESS;
		}

		private Runnable changeMessage = new Runnable() {
			public void run() {
				mDownloadDialog.getButton(ProgressDialog.BUTTON_NEUTRAL).setClickable(false);
				mDownloadDialog.getButton(ProgressDialog.BUTTON_NEUTRAL).setEnabled(false);
				mDownloadDialog.setMessage(getString(R.string.efax_download_complete));
			}
		};
		
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDownloadDialog();
			// Only a failed run drops the session; a successful one keeps it open.
			if(!result.equals(IMAP_LOAD_LIST_SUCCESS))
				imap.Disconnect();

			if(result.equals(NO_INTERNET_CONNECTION))
			{
				showDialog(NO_INTERNET_CONNECTION_DOWNLOAD);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if(result.equals(NOT_ALLOW_3G_DATA))
			{
				showDialog(NOT_ALLOW_3G_DATA_DOWNLOAD);
				updateList();
				if(Constants.release==false) { Log.d("OneComm","Current unseen number = "+unseen_number); }
				panel_text.setText(getPanelText(unseen_number));
			}else if (result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) ||  result.equals(IMAP_FAIL_SELECT_INBOX)){
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			} else if(result.equals(IMAP_FAIL_LOGIN)) {
				showDialog(IMAP_FAIL_LOGIN);
			} else if(running) {
				// running is false only after Cancel, and in that case nothing more happens here.
				if(Constants.release==false) { Log.d("OneComm","Is Running"); }
				listData = list;
				panel_text.setText(getPanelText(unseen_number));
				// A row reading "0" becomes "1" in the list and the unseen count drops by one. The
				// cached VMn entry, found by UID, gets the same change along with the new count.
				String read = listData.get(downloadIndex).get("voicemailUnseen").toString();
            	if(Constants.release==false) { Log.d("OneComm","Current Select mail is "+read); }
            	if(read.equalsIgnoreCase("0")) {
            		if(Constants.release==false) { Log.d("OneComm","Current Select mail is unseen"); }
            		listData.get(downloadIndex).put("voicemailUnseen", "1");
            		unseen_number--;
            		panel_text.setText(getPanelText(unseen_number));
            		mAdapter.notifyDataSetChanged();
            		
            		// Update the SharedPreferences
            		putStringName = cachedEntryName(listData.get(downloadIndex).get("voicemailUid"));
    	    		String fullVMString = (putStringName == null) ? null : sp.getString(putStringName, null);  
    	    		if (fullVMString != null)
    	    		{
    	    			if(Constants.release==false) { Log.d("OneComm","fullVMString = "+fullVMString); }
    	    			if(fullVMString.contains("voicemailUnseen=0")) {
    	    				if(Constants.release==false) { Log.d("OneComm","fullVMString has VoicemailUnseen = 0"); }
    	    				// A text replacement on the cached toString, so "voicemailUnseen=0}"
    	    				// becomes "voicemailUnseen=1}" and the offline rows stay in step.
    	    				fullVMString = fullVMString.replace("voicemailUnseen=0", "voicemailUnseen=1");
    	    				if(Constants.release==false) { Log.d("OneComm","Modified fullVMString = "+fullVMString); }
    	    				
    	    				SharedPreferences.Editor editor = sp.edit();
        					editor.putString(putStringName, fullVMString);
        					editor.putInt(putStringUnseen, unseen_number);
        				    editor.commit();
        				    
    	    			}
    	    		}
            	}
            	
            	File dir = new File(filesDir + VOICEMAIL_PATH);
            	// Null means the fetch produced no mail, so there is nothing to open.
            	if(downloadFileName == null) {
            		showDialog(DOWNLOAD_FAIL);
            		return;
            	}
        		File file = new File(dir, downloadFileName);
        		// This also fails when saving did not produce the file.
        		if(file.exists()==false) {
        			showDialog(DOWNLOAD_FAIL);
        		    return;
        		}
        		if(Constants.release==false) { Log.d("OneComm","----------Start to View Image"); }
        		
        		displayFile(file);
			}
		}
 	}

 	/**
 	 * The initial load, started from onResume, runs the connectivity checks and then
 	 * updateListData(0). On a connectivity, unlock, connect, select or login failure it falls back
 	 * to the cached rows and cached unseen count.
 	 */
 	public class voicemailLoginAsyncTask extends AsyncTask<Void, Void, Integer> {
		
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadListDialog();
		}
		
		protected Integer doInBackground(Void... params) {
			
			if (!AppUtil.hasDataConnection(EfaxTrashBoxActivity.this)) {
				return NO_INTERNET_CONNECTION;
			}

			if (AppUtil.getDataConnectionStatus(EfaxTrashBoxActivity.this) == 2) {
				if (dataStorage.getAllow3GClient().equals("NO")) {
					return NOT_ALLOW_3G_DATA;
				}
	    	}

			return updateListData(0);
			
	    }

		protected void onPostExecute(Integer result) {
			if(Constants.release==false) { Log.d("OneComm","Result = " + result); }
			super.onPostExecute(result);
			// The four failure branches differ only in the dialog. Each clears list, rebuilds it
			// with loadListOffline, publishes it, and restores the unseen count from VM_UNSEEN, or
			// 0 if it is absent.
			if(result.equals(NO_INTERNET_CONNECTION))
			{
				dismissLoadListDialog();
				showDialog(NO_INTERNET_CONNECTION);
				if(list != null) { list.clear(); }
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			}
			else if(result.equals(NOT_ALLOW_3G_DATA))
			{
				dismissLoadListDialog();
				showDialog(NOT_ALLOW_3G_DATA);
				if(list != null) { list.clear(); }
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			}
			else if (result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) || result.equals(IMAP_FAIL_SELECT_INBOX)) {
				dismissLoadListDialog();
				showDialog(IMAP_FAIL_CONNECT_SERVER);
				if(list != null) { list.clear(); }
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			}
			else if(result.equals(IMAP_FAIL_LOGIN)) {
				dismissLoadListDialog();
				showDialog(IMAP_FAIL_LOGIN);
				if(list != null) { list.clear(); }
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			}
			else if(result.equals(IMAP_ZERO_MESSAGE) || result.equals(IMAP_ZERO_BUNDLE)) {
				// updateListData emptied list on the way here, so publishing it shows an empty
				// screen under the zero-message dialog.
				dismissLoadListDialog();
				showDialog(IMAP_ZERO_MESSAGE);
				listData = list;
				updateList();
				panel_text.setText(getPanelText(unseen_number));
				dismissLoadListDialog();
			}
			else {
				listData = list;
				updateList();
				panel_text.setText(getPanelText(unseen_number));
				dismissLoadListDialog();
			}
			
			
	    }
 	}
 	
 	/**
 	 * Forwards one Trash mail; params[0] is the Integer UID and params[1] the String address. It
 	 * fetches the mail and saves its first attachment locally if missing. It then sends a new
 	 * message over SMTP with the same subject, body and file, and stores the address for the next
 	 * prompt.
 	 */
 	public class ForwardEmailAsyncTask extends AsyncTask<Object, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showForwardDialog();
		}
		
		@Override
		protected Integer doInBackground(Object... params) {
			if (!AppUtil.hasDataConnection(EfaxTrashBoxActivity.this)) {
				return NO_INTERNET_CONNECTION;
			}
			
			if (AppUtil.getDataConnectionStatus(EfaxTrashBoxActivity.this) == 2) {
				if (dataStorage.getAllow3GClient().equals("NO")) {
					return NOT_ALLOW_3G_DATA;
				}
	    	}
			
			String emailSubject = "";
			String emailBody = "";
			boolean isHTMLBody = false;
			int forwardEmailUid;
			String forwardEmailAddress;
			
			File myPath = null;
			
			if(Constants.release==false) { Log.d("OneComm","==============Param Length: " + params.length); }
			
			forwardEmailUid = (Integer) params[0];
			if(Constants.release==false) { Log.d("OneComm","==============Forwarding email uid: " + forwardEmailUid); }
			
			forwardEmailAddress = (String) params[1];
			if(Constants.release==false) { Log.d("OneComm","==============Forwarding email address: " + forwardEmailAddress); }
			
			boolean success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
			if(Constants.release==false) { Log.d("OneComm","IMAP_TRIAL = "+success); }
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_TRIAL = "+outStr); }
				return IMAP_FAIL_TRIAL;
			}
			
			// =============Set timeout=================//
			imap.put_ConnectTimeout(connectServerTimeout);
			
			// Connect to an IMAP server.
			// ======================================== HOST 1 ===============================================
			success = imap.Connect(host_1);
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_CONNECT_SERVER at host_1 = "+outStr); }
				if (host_1.equals(host_2))
				{
					// Already checked the host1 and 2, it is same, no need to check again
					return IMAP_FAIL_CONNECT_SERVER;
				}
				else
				{
					// failed at host 1, try host 2
					success = imap.Connect(host_2);
					if (success != true) {
						outStr = outStr + imap.lastErrorText() + "\n";
						if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_CONNECT_SERVER at host_2 = "+outStr); }
						return IMAP_FAIL_CONNECT_SERVER;
					}
				}
			}

			success = imap.Login(username, password);
			if(Constants.release==false) { Log.d("OneComm","IMAP_LOGIN = "+success); }
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_LOGIN = "+outStr); }
				return IMAP_FAIL_LOGIN;
			}
			
			boolean blnSuccess = imap.SelectMailbox("Trash");
			if (blnSuccess != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_SELECT_INBOX = "+outStr); }
				return IMAP_FAIL_SELECT_INBOX;
			}
			
			if(Constants.release==false) { Log.d("OneComm","Ready to fetch email"); }
			// Fetched by UID from Trash. A null result leaves myPath null, and the task returns
			// IMAP_FORWARD_FAIL below.
			email = imap.FetchSingle(forwardEmailUid, true);
			
			if(Constants.release==false) { Log.d("OneComm","Fetching email"); }
			if(email != null)
			{
				File dir = new File(filesDir + VOICEMAIL_PATH);
				myPath = new File(dir, localFileName(imap.getMailAttachFilename(email, 0)));
				
				if(Constants.release==false) { Log.d("OneComm","Downloading FileName = "+imap.getMailAttachFilename(email, 0)); }
				if(Constants.release==false) { Log.d("OneComm","Downloading file = " + myPath.getAbsolutePath()); }
				
				// Download the attachment if it is not stored yet
				if(myPath.exists()==false) {
					if(Constants.release==false) { Log.d("OneComm","File NOT Exist, download"); }
					// Saves under the stripped name, so the file matches myPath.
					String attachFilename = localFileName(imap.getMailAttachFilename(email, 0));
					email.SetAttachmentFilename(0, attachFilename);
					email.SaveAttachedFile(0, dir.getAbsolutePath());
				}

				if(Constants.release==false) { Log.d("OneComm","File Exist, skip download"); }
				emailSubject = email.subject();
				isHTMLBody = email.HasHtmlBody();
				// The HTML body is taken when present, otherwise the plain one, and it is reused
				// in the same form below.
				if (isHTMLBody) emailBody = email.getHtmlBody();
				else 			emailBody = email.getPlainTextBody();
				
				if(Constants.release==false) { Log.d("OneComm","Email Subject = " + emailSubject); }
				if(Constants.release==false) { Log.d("OneComm","Email Body is HTML? = " + isHTMLBody); }
				if(Constants.release==false) { Log.d("OneComm","Email Body = " + emailBody); }
			}
			
			if (myPath == null) {
				return IMAP_FORWARD_FAIL;
			}
			
			CkMailMan mailman = new CkMailMan();
			
			success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
			if (success != true) {
				outStr = outStr + mailman.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_TRIAL = "+outStr); }
				return IMAP_FAIL_TRIAL;
			}
			
			// SMTP goes to host_1 with the IMAP credentials; host_2 is not tried for sending.
			mailman.put_SmtpHost(host_1);
			mailman.put_SmtpUsername(username);
			mailman.put_SmtpPassword(password);
			
			CkEmail emailout = new CkEmail();
			// The subject gets a "Fwd: " prefix, and the From address is the login name.
			emailout.put_Subject("Fwd: " + emailSubject);
			emailout.put_Body(emailBody);
			emailout.put_From(username);
			emailout.AddTo("", forwardEmailAddress);
			if (isHTMLBody) emailout.SetHtmlBody(emailBody);
			else 			emailout.SetTextBody(emailBody, "text/plain");
			// The returned string is only logged; a failed attach does not stop the send.
			String isAttachSuccess = emailout.addFileAttachment(myPath.getAbsolutePath());
			if(Constants.release==false) { Log.d("OneComm","Attach file success?: " + isAttachSuccess); }
			
			success = mailman.SendEmail(emailout);
			if (success != true) {
				outStr = outStr + mailman.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FORWARD_FAIL = "+outStr); }
				return IMAP_FORWARD_FAIL;
			}
			
			// A failed close is logged, but the forward still counts as sent.
			success = mailman.CloseSmtpConnection();
			if (success != true) {
				outStr = outStr + "Connection to SMTP server not closed cleanly.\n";
				if(Constants.release==false) { Log.d("OneComm","CloseSmtpConnection Fail = "+outStr); }
			}
			outStr = outStr +"Mail Sent!\n";		
			if(Constants.release==false) { Log.d("OneComm","IMAP_FORWARD_SUCCESS = "+outStr); }
			
			// Saved only after a successful send; showEnterEmailAlert prefills it.
			dataStorage.setEfaxLastUseForwardEmail(forwardEmailAddress);
			
			return IMAP_FORWARD_SUCCESS;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissForwardDialog();
			// A missing connection shows the forward dialog, while the mobile-data case reuses the
			// list dialog. Result codes not listed here show nothing.
			if(result.equals(NO_INTERNET_CONNECTION))
			{
				showDialog(IMAP_FORWARD_NO_CONNECTION);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if(result.equals(NOT_ALLOW_3G_DATA))
			{
				showDialog(NOT_ALLOW_3G_DATA);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			}else if (result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) ||  result.equals(IMAP_FAIL_SELECT_INBOX)){
				showDialog(IMAP_FAIL_CONNECT_SERVER);
			} else if(result.equals(IMAP_FAIL_LOGIN)) {
				showDialog(IMAP_FAIL_LOGIN);
			} else if(result.equals(IMAP_FORWARD_FAIL)) {
				showDialog(IMAP_FORWARD_FAIL);
			} else if(result.equals(IMAP_FORWARD_SUCCESS)) {
				showDialog(IMAP_FORWARD_SUCCESS);
			}
		}
	}
 	
 	/**
 	 * Restores one mail from Trash. It copies the mail by UID into fax_in, then flags it Deleted
 	 * in Trash, expunges, deletes the local attachment copy and reloads the first page. Success
 	 * sets restorePerformed for the back key.
 	 */
 	public class MoveEfaxToFaxInAsyncTask extends AsyncTask<Integer, Void, Integer> {
		
		String deleteFileName = null;
		
		protected void onPreExecute() {
			super.onPreExecute();
			showRestoreDialog();
		}
		
		protected Integer doInBackground(Integer... params) {
			if (!AppUtil.hasDataConnection(EfaxTrashBoxActivity.this)) {
	    		return NO_INTERNET_CONNECTION;
	    	}
			if (AppUtil.getDataConnectionStatus(EfaxTrashBoxActivity.this) == 2) {
				if (dataStorage.getAllow3GClient().equals("NO")) {
					return NOT_ALLOW_3G_DATA;
				}
	    	}
			
			int i = params[0];
			if(Constants.release==false) { Log.d("OneComm","MoveEfaxToTrashAsyncTask - eFax Index = "+i); }
		
			if(Constants.release==false) { Log.d("OneComm","MoveEfaxToTrashAsyncTask - Is IMAP Logged in? "+imap.IsLoggedIn()); }
		
			boolean success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","MoveEfaxToTrashAsyncTask - IMAP_FAIL_TRIAL = "+outStr); }
				return IMAP_FAIL_TRIAL;
			}
			
			imap.put_ConnectTimeout(connectServerTimeout);
			
			// Connect to an IMAP server.
			// ======================================== HOST 1 ===============================================
			success = imap.Connect(host_1);
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","MoveEfaxToTrashAsyncTask - IMAP_FAIL_CONNECT_SERVER at host_1 = "+outStr); }
				if (host_1.equals(host_2))
				{
					// Already checked the host1 and 2, it is same, no need to check again
					return IMAP_FAIL_CONNECT_SERVER;
				}
				else
				{
					// failed at host 1, try host 2
					success = imap.Connect(host_2);
					if (success != true) {
						outStr = outStr + imap.lastErrorText() + "\n";
						if(Constants.release==false) { Log.d("OneComm","MoveEfaxToTrashAsyncTask - IMAP_FAIL_CONNECT_SERVER at host_2 = "+outStr); }
						return IMAP_FAIL_CONNECT_SERVER;
					}
				}
			}

			success = imap.Login(username, password);
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","MoveEfaxToTrashAsyncTask - IMAP_FAIL_LOGIN = "+outStr); }
				return IMAP_FAIL_LOGIN;
			}
			
			// After authenticating, the IMAP state changes to "Authenticated"
			// Select an IMAP mailbox. 

			boolean blnSuccess = imap.SelectMailbox("Trash");
			if (blnSuccess != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","MoveEfaxToTrashAsyncTask - IMAP_FAIL_SELECT_INBOX = "+outStr); }
				return IMAP_FAIL_SELECT_INBOX;
			}
			
			// The index was resolved against the listData copy taken when Restore was chosen.
			int uid = (Integer) listData.get(i).get("voicemailUid");
			
			// Copy the mail back to the fax_in folder
			success = imap.Copy(uid, true, "fax_in");
			
			// A failed copy returns before anything is flagged, so the mail stays in Trash. The
			// code reuses IMAP_DELETE_FAIL and its dialog.
			if (success == false) {
				if(Constants.release==false) { Log.d("OneComm","MoveEfaxToTrashAsyncTask - Copy email fail = "+outStr); }
				return IMAP_DELETE_FAIL;
			}
			if(Constants.release==false) { Log.d("OneComm","MoveEfaxToTrashAsyncTask - Copy email success, continue delete mail"); }
			
			// If the copy succeeded, delete the mail from the Trash
			
			email = imap.FetchSingle(uid, true);
			
			// The mail is fetched after the copy, both to read the attachment name and to get the
			// object SetMailFlag needs.
			deleteFileName = imap.getMailAttachFilename(email, 0); 		

			success = imap.SetMailFlag(email, "Deleted", 1);
			if(Constants.release==false) { Log.d("OneComm","IMAP_SET_FLAG = "+success); }
			if(!success) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_SET_FLAG = "+outStr); }
				return IMAP_DELETE_FAIL;
			}
			
			success = imap.Expunge();
			if(Constants.release==false) { Log.d("OneComm","IMAP_EXPUNGE = "+success); }
			if(!success) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_EXPUNGE = "+outStr); }
				return IMAP_DELETE_FAIL;
			}
			
			
			if(Constants.release==false) { Log.d("OneComm","DELETE = "+deleteFileName); }
			if (deleteFileName
					!= null && !deleteFileName.equals(""))
			{
				File dir = new File(filesDir + VOICEMAIL_PATH);
				File mypath = new File(dir, localFileName(deleteFileName));
				if (mypath.exists() == true) {
					mypath.delete();
				}
			}
			
			// Reloads Trash so the restored mail is gone from list before onPostExecute publishes
			// it.
			updateListData(0);
			return IMAP_DELETE_SUCCESS;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			dismissRestoreDialog();
			
			if(result.equals(NO_INTERNET_CONNECTION))
			{
				showDialog(NO_INTERNET_CONNECTION_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if(result.equals(NOT_ALLOW_3G_DATA))
			{
				showDialog(NOT_ALLOW_3G_DATA_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) || result.equals(IMAP_FAIL_SELECT_INBOX)){
				showDialog(IMAP_FAIL_CONNECT_SERVER);
				
			} else if(result.equals(IMAP_FAIL_LOGIN)) {
				showDialog(IMAP_FAIL_LOGIN);
			} else if(result.equals(IMAP_DELETE_FAIL)) {
				showDialog(IMAP_DELETE_FAIL);
			} else {
	    		listData = list;
	    		updateList();
    			if(Constants.release==false) { Log.d("OneComm","DeleteVoicemail Post -- current unseen mail is "+unseen_number); }
				panel_text.setText(getPanelText(unseen_number));
				
				// Makes the back key report RESULT_OK to the screen that opened this one.
				restorePerformed  = true;
				
				currentSelect = -1;
				mAdapter.notifyDataSetChanged();
			}
		}
	}
 	
 	/**
 	 * Empties Trash. It takes every UID, flags all of them Deleted in one call and fetches each
 	 * mail to collect attachment names. It then expunges and closes the mailbox, deletes the
 	 * matching local files, recomputes usage and reloads.
 	 */
 	public class deleteAllMailAsyncTask extends AsyncTask<Integer, Void, Integer> {
		
		String deleteFileName = null;

		protected void onPreExecute() {
			super.onPreExecute();
			showDeleteDialog();
			
		}
		
		protected Integer doInBackground(Integer... params) {
			if (!AppUtil.hasDataConnection(EfaxTrashBoxActivity.this)) {
	    		return NO_INTERNET_CONNECTION;
	    	}
		
			if (AppUtil.getDataConnectionStatus(EfaxTrashBoxActivity.this) == 2) {
				if (dataStorage.getAllow3GClient().equals("NO")) {
					return NOT_ALLOW_3G_DATA;
				}
	    	}
			
			if(Constants.release==false) { Log.d("OneComm","Deleting ALL Mail in Trash"); }
			
			if(Constants.release==false) { Log.d("OneComm","Is IMAP Logged in? "+imap.IsLoggedIn()); }
		
			boolean success = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_TRIAL = "+outStr); }
				return IMAP_FAIL_TRIAL;
			}
			
			imap.put_ConnectTimeout(connectServerTimeout);
			
			// Connect to an IMAP server.
			// ======================================== HOST 1 ===============================================
			success = imap.Connect(host_1);
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_CONNECT_SERVER at host_1 = "+outStr); }
				if (host_1.equals(host_2))
				{
					// Already checked the host1 and 2, it is same, no need to check again
					return IMAP_FAIL_CONNECT_SERVER;
				}
				else
				{
					// failed at host 1, try host 2
					success = imap.Connect(host_2);
					if (success != true) {
						outStr = outStr + imap.lastErrorText() + "\n";
						if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_CONNECT_SERVER at host_2 = "+outStr); }
						return IMAP_FAIL_CONNECT_SERVER;
					}
				}
			}

			success = imap.Login(username, password);
			if (success != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_LOGIN = "+outStr); }
				return IMAP_FAIL_LOGIN;
			}

			// After authenticating, the IMAP state changes to "Authenticated"
			// Select the Trash mailbox.

			boolean blnSuccess = imap.SelectMailbox("Trash");
			if (blnSuccess != true) {
				outStr = outStr + imap.lastErrorText() + "\n";
				if(Constants.release==false) { Log.d("OneComm","IMAP_FAIL_SELECT_INBOX = "+outStr); }
				return IMAP_FAIL_SELECT_INBOX;
			}
			
			CkMessageSet editAndExpunge = null; 
			
			// A null UID set counts as failure, and nothing has been flagged at that point.
			editAndExpunge = imap.GetAllUids(); 
			
			if (editAndExpunge == null) {
				outStr = outStr + imap.lastErrorText() + "\n";
				return IMAP_DELETE_ALL_FAIL;
			}
			
			// Flags every mail at once; a failure returns before any fetch or expunge.
			boolean bResult = imap.SetFlags(editAndExpunge, "Deleted", 1); 			

			if (bResult == false) {           
				 outStr = outStr + imap.lastErrorText() + "\n";
				return IMAP_DELETE_ALL_FAIL;
			}
			
			// Collect the attachment names so that the local copies can be removed
			List<String> fileNameList = new ArrayList<String>();
			
			int count = editAndExpunge.get_Count();
			
			// One full fetch per UID, used only to learn each first attachment name; empty names
			// are dropped.
			for(int i=0; i<=count-1; i++) {
				int uid = editAndExpunge.GetId(i);
				email = imap.FetchSingle(uid, true);
				
				deleteFileName = imap.getMailAttachFilename(email, 0); 
				
				if (deleteFileName != null && !deleteFileName.equals(""))
				{
					fileNameList.add(deleteFileName);
				}
			}
			
			// Expunges and closes Trash in one step. The later updateListData call finds the
			// session still logged in and selects Trash again.
			if (imap.ExpungeAndClose() == false)
			{	
				outStr = outStr + imap.lastErrorText() + "\n";
				return IMAP_DELETE_ALL_FAIL;
			}

			// Local files are removed only after the server expunge succeeded, each through
			// localFileName as when it was saved.
			if (fileNameList.size() != 0) {
				for (String fileName : fileNameList)
				{
					if(Constants.release==false) { Log.d("OneComm","DELETE = "+fileName); }
					
					if (fileName != null && !fileName.equals(""))
					{
						File dir = new File(filesDir + VOICEMAIL_PATH);
						File mypath = new File(dir, localFileName(fileName));
						if (mypath.exists())
						{
							mypath.delete();
						}
					}
				}
			}
			
			EfaxActivity.efaxUsage = EfaxActivity.mailBoxPercentage(host_1, host_2, dataStorage);
			
			// Refills list. An empty Trash makes it return IMAP_ZERO_MESSAGE, which is ignored,
			// leaving list empty.
			updateListData(0);
			return IMAP_DELETE_SUCCESS;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDeleteDialog();
			if(result.equals(NO_INTERNET_CONNECTION))
			{
				showDialog(NO_INTERNET_CONNECTION_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if(result.equals(NOT_ALLOW_3G_DATA))
			{
				showDialog(NOT_ALLOW_3G_DATA_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(IMAP_FAIL_TRIAL) || result.equals(IMAP_FAIL_CONNECT_SERVER) || result.equals(IMAP_FAIL_SELECT_INBOX)){
				showDialog(IMAP_FAIL_CONNECT_SERVER);
				
			} else if(result.equals(IMAP_FAIL_LOGIN)) {
				showDialog(IMAP_FAIL_LOGIN);
			} else if(result.equals(IMAP_DELETE_ALL_FAIL)) {
				// A delete-all failure shows the single-delete failure dialog, and
				// IMAP_DELETE_SUCCESS takes the final branch.
				showDialog(IMAP_DELETE_FAIL);
			} else {
	    		listData = list;
	    		updateList();
    			if(Constants.release==false) { Log.d("OneComm","DeleteVoicemail Post -- current unseen mail is "+unseen_number); }
				panel_text.setText(getPanelText(unseen_number));
				currentSelect = -1;
				mAdapter.notifyDataSetChanged();
			}
		}
	}
 	
	/**
	 * Builds the forward prompt for one UID and returns the builder without showing it, so the
	 * caller must call show(). The field is prefilled with the last address used.
	 */
	public AlertDialog.Builder showEnterEmailAlert(final int forwardEmailUid) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.efax_input_forward_email_title));
		alert.setMessage(getString(R.string.efax_input_forward_email));
		 
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setPadding(20, 0, 20, 0);
		input.setSingleLine();
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		alert.setView(input);
		
		alert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String temp = input.getText().toString();
				InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before the next dialog or task starts.
				inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
				// The only check is for an "@". "user@host" starts ForwardEmailAsyncTask, while
				// "userhost" shows IMAP_FORWARD_INVALID_EMAIL, whose OK reopens this prompt for
				// the selected row.
				if (!temp.contains("@")) {
					showDialog(IMAP_FORWARD_INVALID_EMAIL);
				} else {
					// Call the AsyncTask to forward the email
					new EfaxTrashBoxActivity.ForwardEmailAsyncTask().execute(forwardEmailUid, temp);
				}
			}
		});
		alert.setNegativeButton(R.string.common_cancel, null);
		// Set after the buttons are added, so the text is already in place when the caller shows
		// the dialog.
		String lastUseForwardEmail = dataStorage.getEfaxLastUseForwardEmail();
		input.setText(lastUseForwardEmail);
		return alert;
	}
}
