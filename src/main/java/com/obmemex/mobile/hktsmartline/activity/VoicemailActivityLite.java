/*
 * Lists, downloads, plays and deletes voicemail messages that arrive as .wav attachments in an
 * IMAP inbox. On resume with the "from" extra set to MSGOPT, a login task reads message headers
 * into maps and caches each map's string form in SharedPreferences. If the network, data policy or
 * server fails, it parses that cache back instead. A first tap on a row selects it; a second tap
 * or the play checkbox plays a local file or downloads and converts it first. A timer drives the
 * seek bar, and a proximity listener moves playback between earpiece and speaker streams.
 */
package com.obmemex.mobile.hktsmartline.activity;

import static com.obmemex.mobile.hktsmartline.util.Constants.release;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chilkatsoft.CkEmail;
import com.chilkatsoft.CkEmailBundle;
import com.chilkatsoft.CkImap;
import com.chilkatsoft.CkMessageSet;
import com.chilkatsoft.SYSTEMTIME;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.RecentsPersonalActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.ContactUtilBridge;
import com.obmemex.mobile.hktsmartline.util.ImaAdpcm2Pcm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the seek bar's own change listener, so dragging the bar can pause the MediaPlayer and
 * seek it to the chosen percentage.
 */
public class VoicemailActivityLite extends CustomActivity implements SeekBar.OnSeekBarChangeListener {
	
	private static final String TAG = "OneComm";
	
	/* IMAP object from chilkatsoft library*/
	public static CkImap imap = null;
	/**
	 * These three and imap are static, so every task shares them. The download and delete tasks
	 * overwrite email on their background threads, and each new load replaces messageSet and
	 * bundle.
	 */
	public static CkEmail email = null;
	public static CkMessageSet messageSet = null;
	public static CkEmailBundle bundle = null;
	/**
	 * Holds the count of entries whose SEEN flag was 0 during the last online load. It is restored
	 * from VM_UNSEEN on offline loads and lowered by one when an unseen entry finishes
	 * downloading.
	 */
	public static int unseen_number = 0;
	private TextView panel_text = null;
	private ListView listView = null;
	
	/**
	 * host keeps the raw netServerAddr value. host_1 and host_2 are its two halves around ';', or
	 * both equal host when there is no ';'.
	 */
	private String host = null;
	private String host_1 = null;
	private String host_2 = null;
	private String username = null;
	private String password = null;
	/**
	 * Loaders fill list, while the adapter, menu handlers and tasks index listData by position.
	 * After every load listData is pointed at the same object as list, so clearing one clears the
	 * other.
	 */
	public List<Map<String, Object>> list = null;
	public List<Map<String, Object>> listData = null;
	private VoicemailListAdapter mAdapter = null;
	private ViewHolder holder = null;
	private List<String> monthWord = null;
	/**
	 * Collects the client's last error text from every failed step, one line per failure. It only
	 * grows during the activity's life and is written to the log in non-release builds.
	 */
	private String outStr = null;
	/**
	 * -1 means no row is selected. Any other value is a position in listData, read by the play
	 * checkbox, the menu items and the delete confirmation.
	 */
	private int currentSelect = -1;
	
	private DataManipulate dataStorage = null;
	
	/**
	 * The adapter overwrites number and fromField with the values of whichever row getView is
	 * drawing.
	 */
	String number = null;
	String fromField = null;
	private String currentLookupKey = null;
	private long currentContactId = -1;
	
	int status;
	ImageButton vmCall;
	ImageButton vmDel;
	ImageButton vmEmail;
	
	/**
	 * These codes serve both as doInBackground results and as showDialog ids. onCreateDialog
	 * builds no dialog for IMAP_FAIL_TRIAL, IMAP_FAIL_SELECT_INBOX, IMAP_ZERO_BUNDLE,
	 * DOWNLOAD_COMPLETED or IMAP_DELETE_SUCCESS, so the tasks map those results to other ids
	 * before showing anything.
	 */
	private final static int IMAP_FAIL_TRIAL = 0;
	private final static int IMAP_FAIL_CONNECT_SERVER = 1;
	private final static int IMAP_FAIL_LOGIN = 2;
	private final static int IMAP_FAIL_SELECT_INBOX = 3;
	private final static int IMAP_ZERO_MESSAGE = 4;
	private final static int IMAP_ZERO_BUNDLE = 5;
	private final static int IMAP_LOAD_LIST_SUCCESS = 6;
	
	private final static int DOWNLOAD_COMPLETED = 7;
	
	private final static int NO_INTERNET_CONNECTION = 8; // onResume() and Offline load latast contact
	private final static int NOT_ALLOW_3G_DATA = 9; // onResume() and Offline load latast contact
	private final static int DOWNLOAD_FAIL = 10;
	private final static int NO_INTERNET_CONNECTION_DOWNLOAD = 11;
	private final static int NOT_ALLOW_3G_DATA_DOWNLOAD = 12;
	
	private final static int DOWNLAOD_FAIL = 13;
	
	private final static int IMAP_DELETE = 14;
	private final static int IMAP_DELETE_FAIL = 15;
	private final static int IMAP_DELETE_SUCCESS = 16;
	private final static int NO_INTERNET_CONNECTION_DELETE = 17;
	private final static int NOT_ALLOW_3G_DATA_DELETE = 18;
	
	private final static int CALL_NOT_IN_MODE = 19;
	
	private final static int VM_NOT_AVAILABLE = 20;
	
	/**
	 * The download task saves attachments into this folder, and every play, check and delete path
	 * joins a file name onto it.
	 */
	public final static String VOICEMAIL_PATH = "/sdcard/OneComm/Voicemail";
	public final static String VOICEMAIN_FLAG_PAUSE = "PAUSE";
	public final static String VOICEMAIN_FLAG_PLAYING = "PLAYING";
	
	private boolean needToReload = false;
	
	private ProgressDialog mLoadListDialog;
	private ProgressDialog mDeleteDialog;
	private ProgressDialog mDownloadDialog;
	
	private TextView currentTime = null;
	private TextView totalTime = null;
	private SeekBar mseekBar = null;
	private MediaPlayer mMediaPlayer = null;
	private CheckBox mAudioSound = null;
	private CheckBox mAudioControl = null;
	
	/**
	 * True only after pauseAudio. It tells a paused player, which can resume, apart from a stopped
	 * or missing one, which has to be reloaded from its file.
	 */
	private boolean soundOnPause = false;
	/**
	 * Holds the playback position as a percentage of the duration; the timer computes it on every
	 * tick.
	 */
	private double seekBarPosition;
	/**
	 * Holds the last percentage the bar reported while paused; onStopTrackingTouch seeks to it.
	 */
	private int seekBarProgressChange = 0;
	
	private LinearLayout voicemail_player;
	
	/**
	 * The seek-bar polling timer. null means none is running, and updateSeekBar relies on that to
	 * avoid starting a second timer.
	 */
	Timer autoConnectTimer = null;
	
	private Menu menu = null;
	
	private boolean toastNotShown = false;
	SharedPreferences sp = null;
	SharedPreferences sp_base = null;
	private String putStringName = null;
	private String putStringFull = null;
	/**
	 * putStringName holds the "VMn" key last written or read; the other two hold fixed key names
	 * in the voicemail preference file.
	 */
	private String putStringVMCount = null;
	private String putStringUnseen = null;
	/**
	 * Passed to put_ConnectTimeout before every connect attempt in the list, download and delete
	 * paths.
	 */
	private int connectServerTimeout = 15;
	
	/**
	 * Holds the file the current player was opened with, so the proximity listener can reopen the
	 * same file on another audio stream.
	 */
	private String usingFileName = "";
	
	private Dialog blockTouchDialog = null;
	private RelativeLayout wholeLayout = null;
	
	Sensor myProximitySensor;
	SensorManager mySensorManager;
	
	public String DeviceName = null;
		
	static {
		System.loadLibrary("chilkat");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ifmc_voicemail);
		
		// The ".vm" file holds only the voicemail cache (VM_COUNT, the VMn entries and VM_UNSEEN)
		// and is wiped on each successful online load. The base file supplies the server address
		// and the account.
		sp = getSharedPreferences("com.obmemex.mobile.onecomm.vm", 0);
		sp_base = getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		
		// "NA" is the marker onResume checks before it tries any connection.
		host = sp_base.getString("netServerAddr", "NA");
		if (!release) Log.d(TAG, "Original Host = " + host);
		// For example, "hostA;hostB" gives host_1 "hostA" and host_2 "hostB"; only the second half
		// is trimmed.
		if (host.contains(";")) {
			host_1 = host.split(";")[0];
			host_2 = host.split(";")[1].trim();
			if (!release) Log.d(TAG, "Host 1 = " + host_1);
			if (!release) Log.d(TAG, "Host 2 = " + host_2);
		} else {
			host_1 = host; host_2 = host;
			if (!release) Log.d(TAG, "Host 1 = " + host_1);
			if (!release) Log.d(TAG, "Host 2 = " + host_2);
		}
		username = sp_base.getString("netEmail", "NA");
		password = sp_base.getString("netEmailPwd", "NA");
		
		panel_text = (TextView) findViewById(R.id.voicemail_select_panel_text);
		outStr = "";
		
		// A new client is made on each onCreate, which replaces the static one used by any earlier
		// instance.
		imap = new CkImap();
		list = new ArrayList<Map<String, Object>>();
		if (listData == null) {
			listData = new ArrayList<Map<String, Object>>();
		}
		listView = (ListView) findViewById(R.id.voicemail_list);
		monthWord = new ArrayList<String>();
		mAdapter = new VoicemailListAdapter(this);
		setupMonthWord();
		
		dataStorage = new DataManipulate(this);
		/* Cancel Voicemail Notification */
		dataStorage.setHaveVMNoti("FALSE");
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1012);
		
		putStringUnseen = "VM_UNSEEN";
	
		voicemail_player = (LinearLayout) findViewById(R.id.player_controller_layout);

		currentTime = (TextView) findViewById(R.id.text_current_progress);
		totalTime = (TextView) findViewById(R.id.text_total_progress);
		mseekBar = (SeekBar) findViewById(R.id.audioSeekBar);
		mseekBar.setOnSeekBarChangeListener(this);
		mMediaPlayer = null;

		mAudioSound = (CheckBox) findViewById(R.id.audio_sound);
		// Checked means muted. The state is applied at once when something is playing and again by
		// playAudio on every start.
		mAudioSound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mAudioSound.isChecked()) {
					if (!release) Log.d(TAG, "Mute Sound");
					muteSound();
				} else {
					if (!release) Log.d(TAG, "Resume Sound");
					resumeSound();
				}
			}
		});
		
		mAudioControl = (CheckBox) findViewById(R.id.audio_control);
		mAudioControl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				System.out.println("test vm audio");
				// The checkbox has already toggled when onClick runs, so checked here means the
				// user asked to play.
				if (mAudioControl.isChecked()) {
					// A paused player resumes from its current position rather than reloading the
					// file.
					if (mMediaPlayer != null && soundOnPause == true) {
						if (!release) Log.d(TAG, "Continue to Play");
						playAudio();
					} else {
						if (!release) Log.d(TAG, "Clicked twice on same position on " + currentSelect);
						String selectedItemFileName = (String) listData.get(currentSelect).get("voicemailFileName"); 
						if (!release) Log.d(TAG,"selectedItemFileName = " + selectedItemFileName);
						
						if (selectedItemFileName != null && selectedItemFileName != "") {
							String fileName_temp = VOICEMAIL_PATH + "/" + selectedItemFileName;
							File checkFile = new File(fileName_temp);
							// A file already saved in the folder plays at once; otherwise a
							// download starts, and that task plays the file when it finishes.
							if (checkFile.exists() == true) {
								if (!release) Log.d(TAG, "File Already Exist");
								initMediaPlayer(selectedItemFileName);
								playAudio();
							} else {
								if (!release) Log.d(TAG, "File is not Exist");
								// Blocks further taps while downloading. The task's onPostExecute,
								// onCancelled and Cancel button make the control clickable again.
								mAudioControl.setClickable(false); // Disable 2nd touch before download
								new voicemailDownloadAsyncTask().execute(currentSelect);
							}
						} else {
							// A row with no file name cannot play, so the toggle the user just
							// made is reverted.
							mAudioControl.setChecked(false);
						}	
					}
				} else {
					pauseAudio();	
				}
			}
		});
		// Stays disabled until a row is selected in updateList, and is disabled again by onPause
		// and by a successful delete.
		mAudioControl.setEnabled(false);
		mAudioControl.setClickable(false);
		
		wholeLayout = (RelativeLayout) findViewById(R.id.voicemail_whole_layout);
		
		mySensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// getDefaultSensor returns null on devices without a proximity sensor; onResume checks for
		// null before registering.
		myProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}
	
	/**
	 * Resolves both the folder and folder+name to canonical paths and accepts the name only when
	 * the result lies strictly below the folder. For example, "a.wav" is accepted, "../a.wav"
	 * resolves one level up and fails the prefix test, and null, "" or an IOException all give
	 * false.
	 */
	private static boolean isInVoicemailFolder(String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return false;
		}
		try {
			String base = new File(VOICEMAIL_PATH).getCanonicalPath();
			String target = new File(VOICEMAIL_PATH, fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * updateListData keys entries by bundle index and skips messages without a .wav attachment, so
	 * the keys can have gaps. This counts only existing keys until it reaches the position.
	 * Example: VM_COUNT 4 with only VM0 and VM2 saved maps position 1 to "VM2", and position 2 to
	 * null.
	 */
	private String cacheKeyForPosition(int position) {
		int vmCount = sp.getInt("VM_COUNT", -1);
		int found = -1;
		for (int i = 0; i < vmCount; i++) {
			if (sp.getString("VM" + i, null) != null && ++found == position) {
				return "VM" + i;
			}
		}
		return null;
	}
	
	/**
	 * Index 0 is January; updateListData subtracts 1 from the 1-based month before looking it up.
	 */
	private void setupMonthWord() {
		monthWord.add("Jan"); monthWord.add("Feb");
		monthWord.add("Mar"); monthWord.add("Apr");
		monthWord.add("May"); monthWord.add("Jun");
		monthWord.add("Jul"); monthWord.add("Aug");
		monthWord.add("Sep"); monthWord.add("Oct");
		monthWord.add("Nov"); monthWord.add("Dec");
	}
	
	/**
	 * Changes the volume only while playing. playAudio calls this after start, so a track started
	 * while the box is checked begins silent.
	 */
	protected void muteSound() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying() == true) {
				mMediaPlayer.setVolume(0, 0);
			}
		}
	}
	
	protected void resumeSound() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying() == true) {
				mMediaPlayer.setVolume(1, 1);
			}
		}
	}

	/**
	 * Callers check mMediaPlayer first, because it is dereferenced here without a check.
	 * Cancelling the timer freezes the bar, and soundOnPause tells the next play action to resume
	 * instead of reload.
	 */
	protected void pauseAudio() {
		if (autoConnectTimer != null) {
			autoConnectTimer.cancel();
			autoConnectTimer = null;
		}
		soundOnPause = true;
		mMediaPlayer.pause();
		mAudioControl.setChecked(false);	
		mAdapter.notifyDataSetChanged();	
	}

	/**
	 * A stopped MediaPlayer cannot be started again without preparing it. Clearing soundOnPause
	 * makes the next play action go through initMediaPlayer, and the volume keys go back to the
	 * default stream.
	 */
	protected void stopAudio() {
		if (autoConnectTimer != null) {
			autoConnectTimer.cancel();
			autoConnectTimer = null;
		}
		soundOnPause = false;
		mMediaPlayer.stop();
		mAudioControl.setChecked(false);
		mAdapter.notifyDataSetChanged();
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case IMAP_FAIL_TRIAL:			
			break;
		case IMAP_FAIL_CONNECT_SERVER:
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_connection_server_fail)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Drops the shared connection after a connect or login failure is
							// acknowledged.
							imap.Disconnect();
						}
					}).create();
			break;
		case IMAP_FAIL_LOGIN:
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_login_fail)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							imap.Disconnect();
						}
					}).create();
			break;
		case IMAP_FAIL_SELECT_INBOX:
			
			break;
		case IMAP_ZERO_MESSAGE:
			
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_zero_message)
					.setPositiveButton(R.string.common_ok, null)
					.create();
			break;
		case IMAP_ZERO_BUNDLE:
			
			break;
		case NO_INTERNET_CONNECTION:
			
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_without_connection)
					.setPositiveButton(R.string.common_ok, null)
					.create();
			break;
		case NOT_ALLOW_3G_DATA:
			
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_not_allow_3g_data)
					.setPositiveButton(R.string.common_ok, null)
					.create();
			break;
		case DOWNLOAD_FAIL:
			
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_download_fail)
					.setPositiveButton(R.string.common_ok, null)
					.create();
			break;
		case NO_INTERNET_CONNECTION_DOWNLOAD:
			
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_without_connection_downlaod)
					.setPositiveButton(R.string.common_ok, null)
					.create();
			break;
		case NOT_ALLOW_3G_DATA_DOWNLOAD:
			
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_not_allow_3g_data_downlaod)
					.setPositiveButton(R.string.common_ok, null)
					.create();
			break;
		case DOWNLOAD_COMPLETED:
			break;
		// Confirms before deleting the selected row; the Delete menu item builds an equivalent
		// dialog of its own.
		case IMAP_DELETE:
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_delete_confirm)
					.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new deleteVoicemailAsyncTask().execute(currentSelect);
						}
					})
					.setNegativeButton(R.string.common_no, null).create();
			break;
		case IMAP_DELETE_FAIL:
			
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_delete_fail)
					.setPositiveButton(R.string.common_ok, null).create();
			break;
		case IMAP_DELETE_SUCCESS:
			
			break;
		case NO_INTERNET_CONNECTION_DELETE:
			
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_without_connection_delete)
					.setPositiveButton(R.string.common_ok, null).create();
			break;
		case NOT_ALLOW_3G_DATA_DELETE:
			
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_not_allow_3g_data_delete)
					.setPositiveButton(R.string.common_ok, null).create();
			break;
		case CALL_NOT_IN_MODE:
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_call_not_in_mode)
					.setPositiveButton(R.string.common_ok, null).create();
			break;
		case VM_NOT_AVAILABLE:
			// Cannot be cancelled, and its button closes the activity, because without a host or
			// account nothing here can load.
			dialog = new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.imap_vm_not_available)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setCancelable(false)
					.create();
			break;
		}
		return dialog;
	}

	/**
	 * Builds a new spinner only when none is showing, so repeated calls do not stack dialogs.
	 */
	private void showLoadListDialog() {
		if (mLoadListDialog == null
				|| (mLoadListDialog != null && !mLoadListDialog.isShowing())) {
			mLoadListDialog = ProgressDialog.show(VoicemailActivityLite.this, null, "Loading...");
		}

	}

	/**
	 * Clears the field after dismissing, so the next show builds a fresh dialog.
	 */
	private void dismissLoadListDialog() {
		if (mLoadListDialog != null && mLoadListDialog.isShowing()) {
			mLoadListDialog.dismiss();
			mLoadListDialog = null;
		}
	}
	
	private void showDeleteDialog() {
		if (mDeleteDialog == null
				|| (mDeleteDialog != null && !mDeleteDialog.isShowing())) {
			mDeleteDialog = ProgressDialog.show(VoicemailActivityLite.this, null, "Deleting...");
		}
	}
	
	private void dismissDeleteDialog() {
		if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
			mDeleteDialog.dismiss();
			mDeleteDialog = null;
		}
	}
	
	private void dismissDownloadDialog() {
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
			mDownloadDialog = null;
		}	
	}
	
	/**
	 * Releases any earlier player, then prepares the file synchronously on the calling thread and
	 * sets the total-time label. On failure the player is left null, so a following playAudio just
	 * unchecks the play box.
	 */
	private void initMediaPlayer(String mFileName) {
		String fileName = VOICEMAIL_PATH + "/" + mFileName;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(fileName);
			mMediaPlayer.prepare();
			int playerDuration = mMediaPlayer.getDuration();
			totalTime.setText(modifySecToMinSec(playerDuration));
			// Recorded only after prepare succeeds, so the proximity listener reopens a file that
			// is known to load.
			usingFileName = mFileName;
			Toast.makeText(this,
					getString(R.string.imap_vm_toast_headset_mode),
					Toast.LENGTH_LONG).show();
		}catch(Exception e){
			mMediaPlayer.release();
			mMediaPlayer = null;
			e.printStackTrace();	
			try{
				Toast.makeText(this, "This file is not supported", Toast.LENGTH_SHORT).show();
			}catch(Exception e2){
				toastNotShown=true;
			}
		}
	}
	
	/**
	 * Tears down the current player completely and reopens usingFileName on a chosen stream. No
	 * seek is made, so the following playAudio starts from the beginning of the file.
	 */
	private void initMediaPlayerWithProximity(String mFileName, int proximityState) {
		String fileName = VOICEMAIL_PATH + "/" + mFileName;
		if (mMediaPlayer != null) {
			pauseAudio();
			stopAudio();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(fileName);
			
			// 0 routes audio to the voice-call stream for the earpiece; any other value uses the
			// music stream for the speaker. The volume keys follow the same stream.
			if(proximityState == 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			} else {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
			}
			
			mMediaPlayer.prepare();
			int playerDuration = mMediaPlayer.getDuration();
			totalTime.setText(modifySecToMinSec(playerDuration));	
		}catch(Exception e){
			e.printStackTrace();	
			try{
				Toast.makeText(this, "This file is not supported", Toast.LENGTH_SHORT).show();
			}catch(Exception e2){
				toastNotShown=true;
			}
		}
	}
	
	/**
	 * A null player means the load failed, so the play box is unchecked and nothing starts.
	 */
	private void playAudio() {
		//play the audio
		if (mMediaPlayer == null) {
			mAudioControl.setChecked(false);
			return;
		}
		// The timer's first tick comes after 100 ms, by which time start() has run and isPlaying
		// is true, so the timer does not cancel itself straight away.
		updateSeekBar();
		mMediaPlayer.start();
		soundOnPause = false;
		mAudioControl.setChecked(true);	
		mAdapter.notifyDataSetChanged();
		if (mAudioSound.isChecked()) {
			if (!release) Log.d(TAG, "Mute Sound");
			muteSound();
		} else {
			if (!release) Log.d(TAG, "Resume Sound");
			resumeSound();
		}			
	}
	
	/**
	 * Polls every 100 ms after an initial 100 ms delay. Returning early when a timer exists keeps
	 * at most one running.
	 */
	protected void updateSeekBar() {
		
		if (autoConnectTimer != null) {
			return;
		}
		autoConnectTimer = new Timer();
		autoConnectTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the timer thread. Both playing and paused keep the bar alive, so a
				// paused track still shows its position.
				if (mMediaPlayer != null && (mMediaPlayer.isPlaying() == true || soundOnPause)) {
					if (!release) Log.d(TAG, "vm getCurrentPosition = " + mMediaPlayer.getCurrentPosition());
					if (!release) Log.d(TAG, "vm getDuration = " + mMediaPlayer.getDuration());
					// Example: position 30000 ms of a 120000 ms duration gives 30000 / 120000 *
					// 100 = 25.
					seekBarPosition = (double) mMediaPlayer.getCurrentPosition() / (double) mMediaPlayer.getDuration() * 100;
					if (!release) Log.d(TAG, "vm Percentage = " + seekBarPosition);
					mseekBar.setProgress((int) seekBarPosition);	
					// TextViews must be changed on the UI thread, so the elapsed-time text is
					// posted there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int progress = mMediaPlayer.getCurrentPosition();
							currentTime.setText(modifySecToMinSec(progress));
						}
					});
				} else {
					// Reached once playback has ended or stopped without a pause. The timer
					// cancels itself and resets the bar, the time label and the play box, which is
					// how the end of a track turns the play control off.
					if (!release) Log.d(TAG, "Set to zero");
					// set seek bar back to zero
					if (autoConnectTimer != null) {
						autoConnectTimer.cancel();
						autoConnectTimer = null;
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mseekBar.setProgress(0);
							currentTime.setText("00:00");
							mAudioControl.setChecked(false);
							mAdapter.notifyDataSetChanged();
						}
					});	
				}
			}
		}, 100, 100);
	}

	/**
	 * Updates only the time label, and only while paused, so the label follows the thumb. Example:
	 * progress 40 on a 90000 ms track gives 40 * 90000 / 100 = 36000 ms, shown as "00:36".
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Change text when seeking
		if (mMediaPlayer != null && soundOnPause == true) {
			seekBarProgressChange = progress;
			int time = seekBarProgressChange * mMediaPlayer.getDuration() / 100;
			currentTime.setText(modifySecToMinSec(time));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying() == true) {
			pauseAudio();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mMediaPlayer != null && soundOnPause == true) {
			int time = seekBarProgressChange * mMediaPlayer.getDuration() / 100;
			mMediaPlayer.seekTo(time);
			playAudio();
		} else {
			mseekBar.setProgress(0);
		}
	}
	
	/**
	 * Runs on the login task's background thread and returns one of the status codes. It unlocks
	 * the client, connects, logs in, selects Inbox, then rebuilds list and the preference cache
	 * from the message headers.
	 */
	private int updateListData() {
		if (!release) Log.d(TAG, "Is IMAP Logged in? " + imap.IsLoggedIn());
		boolean isSuccess = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
	    if (!isSuccess) {
	        outStr += imap.lastErrorText() + "\n";
	        if (!release) Log.d(TAG, "IMAP_FAIL_TRIAL = " + outStr);
	        return IMAP_FAIL_TRIAL;
	    }
	    
	    imap.put_ConnectTimeout(connectServerTimeout);
	    // Connect to your IMAP server.
	    isSuccess = imap.Connect(host_1);
	    if (isSuccess == false) {
	        outStr += imap.lastErrorText() + "\n";
	        if (!release) Log.d(TAG, "IMAP_FAIL_CONNECT_SERVER at host_1 = " + outStr);
	        // With a single host there is no second address to try, so the first failure is final.
	        if (host_1.equals(host_2)) return IMAP_FAIL_CONNECT_SERVER;
	        // Retries once on the second host before reporting a connection failure.
	        isSuccess = imap.Connect(host_2);
		    if (isSuccess == false) {
		        outStr += imap.lastErrorText() + "\n";
		        if (!release) Log.d(TAG, "IMAP_FAIL_CONNECT_SERVER at host_2 = " + outStr);
		        return IMAP_FAIL_CONNECT_SERVER;
		    }
	    }
	    
	    isSuccess = imap.Login(username, password);
	    if (isSuccess == false) {
	        outStr += imap.lastErrorText() + "\n";
	        if (!release) Log.d(TAG, "IMAP_FAIL_LOGIN = " + outStr);
	        return IMAP_FAIL_LOGIN;
	    }
	    
	    isSuccess = imap.SelectMailbox("Inbox");
	    if (isSuccess == false) {
	        outStr += imap.lastErrorText() + "\n";
	        if (!release) Log.d(TAG, "IMAP_FAIL_SELECT_INBOX = " + outStr);
	        return IMAP_FAIL_SELECT_INBOX;
	    }
	    
	    // Clearing list also clears listData when they share one object, so a zero-message result
	    // leaves the screen empty.
	    if (list == null) {
	    	list = new ArrayList<Map<String, Object>>();
	    } else {
	    	list.clear();
	    }
	    
	    // Searches every message, returning UIDs. A null result counts as an empty inbox and
	    // resets the unseen count.
	    messageSet = imap.Search("ALL",true);
	    if (messageSet == null) {
	        outStr += imap.lastErrorText() + "\n";
	        if (!release) Log.d(TAG, "IMAP_ZERO_MESSAGE = " + outStr);	        
        	unseen_number = 0;
        	if (!release) Log.d(TAG, "updateListData -- Zero messageSet Reset Unseen number to " + unseen_number);
	        return IMAP_ZERO_MESSAGE;
	    }
	    
	    // Fetches headers only, so the attachment names and sizes below come from header data
	    // without downloading bodies.
	    bundle = imap.FetchHeaders(messageSet);
	    if (bundle == null) {
	        outStr += imap.lastErrorText() + "\n";
	        if (!release) Log.d(TAG, "IMAP_ZERO_BUNDLE = " + outStr);
	        return IMAP_ZERO_BUNDLE;
	    }
	    // Descending order puts the newest message at position 0, and cache indexes follow that
	    // same order.
	    bundle.SortByDate(false); // the latest email will be put on top of the list
	   
	    int totalVoicemailCount = bundle.get_MessageCount();
	    if (!release) Log.d(TAG, "totalVoicemailCount = " + totalVoicemailCount);
	    if (totalVoicemailCount == 0) {
	    	if (!release) Log.d(TAG, "totalVoicemailCount = 0, prompt");
        	unseen_number = 0;
        	if (!release) Log.d(TAG, "updateListData -- Zero voicemail Reset Unseen number to " + unseen_number);
			
			return IMAP_ZERO_MESSAGE;
	    }
	    // Reset unseen number to 0 before counting new vm number
	    unseen_number = 0;
	    if (!release) Log.d(TAG, "updateListData -- Reset Unseen number to " + unseen_number);
	    // Save number of messages in the inbox
	    putStringVMCount = "VM_COUNT";
	    // Wipes the whole voicemail preference file, including VM_UNSEEN and old VMn keys, so
	    // entries from earlier loads cannot linger.
	    SharedPreferences.Editor countEditor = sp.edit();
	    countEditor.clear();
	    countEditor.commit();
	    countEditor.putInt(putStringVMCount, totalVoicemailCount);
	    countEditor.commit();
	    
	    // Save Voicemail into SharePrefence
    	int arraySize = 0;
	    // Each key uses this loop index, so skipped messages leave gaps in the VMn keys.
	    for (int voicemailCount = 0; voicemailCount < totalVoicemailCount; voicemailCount++) {
	    	if (!release) Log.d(TAG, "Saving Voicemail Index = " + voicemailCount);
			// save the latest email for listing
	    	email = bundle.GetEmail(voicemailCount);
			
			SYSTEMTIME date =  new SYSTEMTIME();        
	        email.get_LocalDate(date); 
	        
	        // Messages with no attachment, or whose first attachment name lacks ".wav", are
	        // skipped; they are neither counted, cached nor listed.
	        int getAttachmentNumber = imap.GetMailNumAttach(email);
	        if (!release) Log.d(TAG, "id: "+voicemailCount+" attach: "+getAttachmentNumber);
	        
	        // if attachment number is zero, don't add to voicemail list
	        if (getAttachmentNumber != 0) {
	        	// Get the first attachment filename
	        	String attachName = imap.getMailAttachFilename(email, 0);
	        	if (!release) Log.d(TAG, "id: "+voicemailCount+" attachname: "+attachName);
	        	// if attachment filename doesn't contain .wav, don't add to voicemail list
	        	if (!attachName.contains(".wav")){
	        		if (!release) Log.d(TAG, "id: "+voicemailCount+" attachname not match return");
	        		continue;	        		
	        	}
	        	
	        	// Counts only accepted messages; if it stays 0, the load reports
	        	// IMAP_ZERO_MESSAGE.
	        	arraySize++;
	        	// get Voicemail attachment size 
	        	double getSize = (double) imap.GetMailAttachSize(email, 0); // return in bytes, need to modify to kB
			    long getSize_kB = Math.round(getSize/1000.0);
				// Keeps the local part of the sender address. Example: "12345@host" gives "12345".
				String num = email.fromAddress().split("@")[0];
			
				// Unseen indicator
				if (imap.GetMailFlag(email, "SEEN") == 0) {
					unseen_number = unseen_number + 1;
					if (!release) Log.d(TAG, "updateListData -- Unseen mail found - " + unseen_number);
				}
					
				// map the month number to its abbreviation
				int monthInt = date.getWMonth();
				// Converts the 1-based month to a list index. Example: 3 gives index 2, "Mar".
				String month = monthWord.get(monthInt-1);
			    
				// the following code for normalize the date format
				int thisYear = Calendar.getInstance().get(Calendar.YEAR);
				int dateOfYear = date.getWYear();
				String year = "";
				// In the current year the year part is empty, so the date reads like "5 Mar " with
				// a trailing space. Any other year keeps its last two digits, for example 2019
				// gives "19".
				if (thisYear == dateOfYear) {
					year = ""; // don't show year if latest email got this year
				} else {
					year = Integer.toString(dateOfYear).substring(2, 4);
				}
				
				int minute_int = date.getWMinute();
				String minute = Integer.toString(minute_int);
				if (minute_int < 10) {
					// Adds the int 0 to a String, which concatenates. Example: 7 becomes "07".
					minute = 0 + minute;
				}
				
				int hour_int = date.getWHour();
			    String hour = Integer.toString(hour_int);
			    if (hour_int < 10) {
			    	hour = 0 + hour;
			    }
			    
			    String fromField = "---";
			    String sender = "Private Number";
			    
			    // Example: the subject "Voice message from 91234567 - Alice" splits around "from"
			    // and then "-", giving sender "91234567" and fromField "Alice". A name containing
			    // "unavailable" or a subject without "from" and "-" keeps the "---" placeholder.
			    String[] temp = email.subject().split("from");
			    if (temp.length > 1 && temp[1].contains("-")) {
			    	String temp_1 = temp[1].split("-")[1];
				    if (temp_1.contains("unavailable")) {
				    	fromField = "---";
				    } else {
				    	fromField = temp_1.trim();
				    }
				    sender = temp[1].split("-")[0].trim();	    				    		
			    } else {
			    	fromField = "---";
			    	sender = "Private Number";
			    }
				    
				Map<String, Object> hash = new HashMap<String, Object>();
				hash.put("voicemailSender", sender);
				hash.put("voicemailFromField", fromField);
				hash.put("voicemailAddress", num);
				hash.put("voicemailSize", getSize_kB + "kB");
				hash.put("voicemailDate", date.getWDay() + " " + month + " "+ year);
				hash.put("voicemailTime", hour + ":" + minute);
				// Stores the SEEN flag value itself, so 0 means unseen and 1 means seen. The
				// adapter and the download task read it that way.
				hash.put("voicemailUnseen", imap.GetMailFlag(email, "SEEN")); // without set to read
				hash.put("voicemailFileName", imap.getMailAttachFilename(email, 0)); 				
				// The download and delete tasks pass this UID to FetchSingle in UID mode to get
				// the full message.
				hash.put("voicemailUid", email.GetImapUid());
				
				// Save to shareprefence only attachment exist
				
				putStringName = "VM" + voicemailCount;
				// HashMap.toString produces "{key=value, key=value}" in the map's iteration order.
				// loadListOffline splits this exact form.
				putStringFull = hash.toString();
				if (!release) Log.d(TAG, "Entry Full = " + putStringFull);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(putStringName, putStringFull);
				// Rewritten after every accepted entry, so the final value is the total unseen
				// count.
				editor.putInt(putStringUnseen, unseen_number);
				editor.commit();

				list.add(hash);
	        }
		}
		if (arraySize == 0) {
			return IMAP_ZERO_MESSAGE;
		}
		return IMAP_LOAD_LIST_SUCCESS;
	}
	
	/**
	 * Reads VM0 to VM(VM_COUNT-1) and skips missing keys. With no cache, VM_COUNT defaults to -1
	 * and the loop does not run.
	 */
	private void loadListOffline() {
		int vmCount = sp.getInt("VM_COUNT", -1);
		if (!release) Log.d(TAG, "Total VM = " + vmCount);
		for (int i = 0; i < vmCount; i++) {
			putStringName = "VM" + i;
			String fullString = sp.getString(putStringName, null);
			if (fullString != null) {
				if (!release) Log.d(TAG, fullString);
				
				/* parse the full string*/
				String sender = fullString.split(", voice")[0].split("=")[1];
				if (!release) Log.d(TAG, "Current VM Sender = " + sender);
				String address = fullString.split(", voice")[1].split("=")[1];
				if (!release) Log.d(TAG, "Current VM address = " + address);
				String uid = fullString.split(", voice")[2].split("=")[1];
				if (!release) Log.d(TAG, "Current VM UID = " + uid);
				String date = fullString.split(", voice")[3].split("=")[1];
				if (!release) Log.d(TAG, "Current VM Date = " + date);
				String fileName = fullString.split(", voice")[4].split("=")[1];
				if (!release) Log.d(TAG, "Current VM filename = " + fileName);
				String time = fullString.split(", voice")[5].split("=")[1];
				if (!release) Log.d(TAG, "Current VM time = " + time);
				String fromField = fullString.split(", voice")[6].split("=")[1];
				if (!release) Log.d(TAG, "Current VM fromField = " + fromField);
				String size = fullString.split(", voice")[7].split("=")[1];
				if (!release) Log.d(TAG, "Current VM size = " + size);
				// The last piece ends with the map's closing brace. Example: "voicemailUnseen=1}"
				// gives "1}", and the substring keeps "1".
				String unseen = fullString.split(", voice")[8].split("=")[1];
				unseen = unseen.substring(0, 1);
				if (!release) Log.d(TAG, "Current VM unseen = " + unseen);
				
				Map<String, Object> hash = new HashMap<String, Object>();
				hash.put("voicemailSender", sender);
				hash.put("voicemailFromField", fromField);
				hash.put("voicemailAddress", address);
				hash.put("voicemailSize", size);
				hash.put("voicemailDate", date);
				hash.put("voicemailTime", time);
				// Offline this value is a String, while online it is an Integer; the adapter and
				// download task both call toString before comparing.
				hash.put("voicemailUnseen", unseen); // without set to read
				hash.put("voicemailFileName", fileName); 				
				hash.put("voicemailUid", uid);
				list.add(hash);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		imap.Disconnect();
		
		if(mMediaPlayer!=null){
			if (mMediaPlayer.isPlaying()) {
				stopAudio();
			}
			mMediaPlayer.release();
		}			
	}
	
	@Override
	protected void onPause() {
		if (mMediaPlayer != null) {
			stopAudio();
			updateSeekBar();
			mAudioSound.setChecked(false);
			resetProgressTextView();
		}
		
		mySensorManager.unregisterListener(proximitySensorEventListener);
		
		imap.Disconnect(); 
		currentSelect = -1;
		mAdapter.notifyDataSetChanged();
		mAudioControl.setEnabled(false);
		mAudioControl.setClickable(false);
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		if (myProximitySensor == null) {
			if (!release) Log.d("OneComm", "No Proximity Sensor!");
		} else {
			if (!release) Log.d("OneComm", myProximitySensor.getName());
			if (!release) Log.d("OneComm", "Maximum Range: " + String.valueOf(myProximitySensor.getMaximumRange()));
			// Registered only when a proximity sensor exists; onPause unregisters it.
			mySensorManager.registerListener(proximitySensorEventListener, myProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		String fromIntent = getIntent().getStringExtra("from");
		// Only an entry whose "from" extra is "MSGOPT", in any case, starts a load.
		if (fromIntent != null && fromIntent.equalsIgnoreCase("MSGOPT")) {
			if (!release) Log.d(TAG,"Enter this page from: " + fromIntent.toString());
			needToReload = true;
			// Clearing the extra means later resumes, such as returning from a contact screen,
			// keep the current list instead of reloading it.
			getIntent().putExtra("from","");
			// "NA" is the default from onCreate's reads, meaning the setting was never saved.
			if (host.equals("NA") || username.equals("NA")) {
				if (!release) Log.d(TAG, "Host or Username is Not Available");
				showDialog(VM_NOT_AVAILABLE);
			} else {
				if (!release) Log.d(TAG, "Start voicemailLoginAsyncTask()");
				new voicemailLoginAsyncTask().execute();
			}
			
		}
	}
	
	/**
	 * Rebinds the adapter and item listener after every load; the listener reads currentSelect and
	 * listData as they are when a tap happens.
	 */
	private void updateList() {
		if (!release) Log.d(TAG, "Running UpdateList");
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!release) Log.d(TAG, "Selected position = " + position);
				if (!release) Log.d(TAG, "Every time clicked Current unseen number = " + unseen_number);
				
				// The first tap on a row only selects it and enables the play control; audio from
				// another row is stopped and its bar reset.
				if (currentSelect != position) {
					if (!release) Log.d(TAG, "First click on position : " + position);
					mAudioControl.setEnabled(true);
					mAudioControl.setClickable(true);
					mAudioControl.setChecked(false);
					currentSelect = position;
					mAdapter.notifyDataSetChanged();
					if (mMediaPlayer != null) {
						stopAudio();
						updateSeekBar();
						mAudioSound.setChecked(false);
						resetProgressTextView();
					}
				} else {
					// A list tap does not toggle the checkbox, so its state here is the current
					// one: unchecked starts or resumes playback, and checked pauses it.
					if (mAudioControl.isChecked() == false) {
						if (mMediaPlayer != null && soundOnPause == true) {
							if (!release) Log.d(TAG, "Continue to Play");
							playAudio();
						} else {
							if (!release) Log.d(TAG, "Clicked twice on same position on " + currentSelect);
							String selectedItemFileName = (String) listData.get(currentSelect).get("voicemailFileName"); 
							if (!release) Log.d(TAG, "selectedItemFileName = " + selectedItemFileName);
							
							// Also rejects the text "null", which is what HashMap.toString writes
							// for a null file name and what the offline parser then reads back.
							if (selectedItemFileName != null && selectedItemFileName != "" && selectedItemFileName.equals("null") != true) {
								String fileName_temp = VOICEMAIL_PATH + "/" + selectedItemFileName;
								File checkFile = new File(fileName_temp);
								if (checkFile.exists() == true) {
									if (!release) Log.d(TAG, "File Already Exist");
									initMediaPlayer(selectedItemFileName);
									playAudio();
								} else {
									if (!release) Log.d(TAG, "File is not Exist");
									if (!release) Log.d(TAG, "Second Click Current unseen number = " + unseen_number);
									// Unlike the checkbox path, this does not make the play
									// control unclickable during the download.
									new voicemailDownloadAsyncTask().execute(currentSelect);
								}
							}
						}
					} else {
						pauseAudio();	
					}
				}
			}
		});
	}

	private String getPanelText(int unseen_number) {
		return "Voicemail ("+unseen_number+")";
	}
	
	/**
	 * The argument is in milliseconds. Example: 125400 becomes 125 s, 2 minutes and 5 seconds,
	 * shown as "02:05". Durations of 100 minutes or more give three minute digits.
	 */
	private String modifySecToMinSec(int totalSecond) {
		String time = "";
		String min = "";
		String sec = "";
		int totalSecond_int = totalSecond/1000;
		// Integer division already drops the remainder, so the rounding has nothing to round.
		min = Integer.toString(Math.round(totalSecond_int/60));
		double tempSec = (double) totalSecond_int % 60;
		sec = Long.toString(Math.round(tempSec));
		if ((min.length()) < 2) {
			min = "0" + min;
		}
		if ((sec.length()) < 2) {
			sec = "0" + sec;
		}
		time = min + ":" + sec;
		return time;
	}
	
	private void resetProgressTextView() {
		currentTime.setText("00:00");
		totalTime.setText("00:00");		
	}
	
	/**
	 * Hides the whole layout while the phone is near the ear, so a cheek cannot press anything;
	 * dismissBlockTouchDialog shows it again.
	 */
	private void showBlockTouchDialog() {
		if (wholeLayout != null) {
			wholeLayout.setVisibility(View.GONE);
		}
	}
	
	private void dismissBlockTouchDialog() {
		if (wholeLayout != null) {
			wholeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu addresses the items by index: 0 Call, 1 Delete, 2 View contact, 3
		// the prompt.
		MenuItem call = menu.add("Call");
		call.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Hands the number back to the calling activity as the VM_CALL result and
						// closes this screen.
						String number = (String) listData.get(currentSelect).get("voicemailSender");

						// Private senders have no number to dial, so nothing happens.
						if (number.contains("Private")) {
							return false;
						} else {
							Intent intent = new Intent();
							intent.putExtra("number", number);
							VoicemailActivityLite.this.setResult(MessagingOptionActivity.VM_CALL, intent);
							VoicemailActivityLite.this.finish();
							return false;
						}		
					}

				});

		MenuItem delete = menu.add("Delete");
		delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						new AlertDialog.Builder(VoicemailActivityLite.this, R.style.SmartlineAlertDialogStyle)
						.setMessage(R.string.imap_delete_confirm)
						.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new deleteVoicemailAsyncTask().execute(currentSelect);
							}
						})
						.setNegativeButton(R.string.common_no, null).create().show();
						return false;
					}

				});
		
		MenuItem view = menu.add("View contact");
		view.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						String number = (String) listData.get(currentSelect).get("voicemailSender");

						if (number.contains("Private")) {
							return false;
						} else {
							// A null id means the number is not a saved contact, so a screen for
							// the bare number opens instead of contact details.
							String contactId = ContactUtilBridge.getInstance().getLocalContactID(
									VoicemailActivityLite.this, number);
							if (!release)
								Log.d(TAG, "Voicemail view contact---contactId is "
										+ contactId);
							if (contactId == null) {
								// handle not a contact point
								Intent intent = new Intent(VoicemailActivityLite.this,RecentsPersonalActivity.class);
    							intent.putExtra("number", number);
    							intent.putExtra("from", "VM");
    							// Both contact screens use request code 1001, which
    							// onActivityResult handles.
    							VoicemailActivityLite.this.startActivityForResult(intent, 1001);
								return false;
							} else {
								String lookupKey = ContactUtilBridge.getInstance().getLocalContactLookupkey(
										VoicemailActivityLite.this, number);
								if (!release)
									Log.d(TAG, "Voicemail view contact---lookupKey is "
											+ lookupKey);
								currentContactId = Long.parseLong(contactId);
								currentLookupKey = lookupKey;

								Intent intent = new Intent(VoicemailActivityLite.this,VoicemailContactDetailsActivity.class);
								intent.putExtra("CONTACT_CONTACT_ID",currentContactId);
								intent.putExtra("CONTACT_LOOKUP_KEY",currentLookupKey);
								VoicemailActivityLite.this.startActivityForResult(intent, 1001);
							}
							return false;
						}
					}

				});
		
		// The prompt is hidden in every branch of onPrepareOptionsMenu.
		MenuItem noselect = menu.add("Please select an item first");
		noselect.setCheckable(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!release) Log.d(TAG, "MENU: " + currentSelect);
		// With no selection, every item is hidden and false is returned, so the menu does not
		// open.
		if (currentSelect == -1) {
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
			return false;
		}
		
		
		String viewNumber = null;
		viewNumber = (String) listData.get(currentSelect).get("voicemailSender");
		// A private sender can only be deleted.
		if (viewNumber != null && viewNumber.contains("Private")) {
			if (!release) Log.d(TAG, "MENU: viewNumber.contains(\"Private\")");
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
		} else {
			// The Call item appears only when call-through is set to "TRUE".
			if (dataStorage.getAllowCallThrough().equals("TRUE")) {
				if (!release) Log.d(TAG, "MENU: Have Call Thru");
				menu.getItem(0).setVisible(true);
				menu.getItem(1).setVisible(true);
				menu.getItem(2).setVisible(true);
				menu.getItem(3).setVisible(false);
			} else {
				if (!release) Log.d(TAG, "MENU: No Call Thru");
				menu.getItem(0).setVisible(false);
				menu.getItem(1).setVisible(true);
				menu.getItem(2).setVisible(true);
				menu.getItem(3).setVisible(false);	
			}
		}
		
		if (!release) Log.d(TAG, "Has visible items?" + menu.hasVisibleItems());
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a contact screen returns OK with data, its number is passed on as the VM_CALL
		// result; OK with no data just closes this activity.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				if (data == null) {
					VoicemailActivityLite.this.finish();
				} else {
					String result = data.getStringExtra("CONTACT_RESULT_NUMBER");
					if (!release)
						Log.d(TAG, "result data String = " + result);
					Intent intent = new Intent();
					intent.putExtra("number", result);
					VoicemailActivityLite.this.setResult(MessagingOptionActivity.VM_CALL, intent);
					VoicemailActivityLite.this.finish();
				}
			}
		}
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly, and Menu opens the options menu. Other keys return false without
		// reaching the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		/* Get into optionmemu menu */
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
			return true;
		}
		return false;
	}
	
	/**
	 * Shows a titled list dialog with one entry. Its click handler has an empty body, so choosing
	 * the entry only closes the dialog.
	 */
	private void popupMenu() {
		String[] items = new String[1];
		int i = 0;
		items[i++] = getResources().getString(R.string.recents_call_logs_delete_all);
		
		// Create a dialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		
		// Set the title of the dialog to the recents tab title
		builder.setTitle(getString(R.string.tab_title_recents));

		// Set a list of items to be displayed in the dialog as
		// the content, you will be notified of the
		// selected item via the supplied listener.
		builder.setItems(items, new DialogInterface.OnClickListener() {
			/**
			 * @param dialog
			 *            the dialog that received the click
			 * @param which
			 *            the button that was clicked; contains the position in
			 *            the list
			 */
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		final AlertDialog alert = builder.create();
		
		// Show the dialog
		alert.show();
	}
	
	public final class ViewHolder {
			public ImageView voicemail_unseen_indi;
			public TextView voicemail_sender;
		    public TextView voicemail_address;
		    public TextView voicemail_size;
		    public TextView voicemail_date;
		    public TextView voicemail_time;
	}
	
	/**
	 * Reads listData directly, so callers must point listData at the new list and notify before
	 * the rows change. getItemId returns 0 for every row.
	 */
	public class VoicemailListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public VoicemailListAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override		
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if (!release) Log.d(TAG, "ListAdaptor run while convertView is " + convertView);
			// Both branches inflate a fresh row, so a recycled convertView is replaced and every
			// call rebuilds its row.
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
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.ifmc_voicemail_row, null);
				holder.voicemail_unseen_indi = (ImageView) convertView.findViewById(R.id.voicemail_row_unread_indi);
				holder.voicemail_sender = (TextView) convertView.findViewById(R.id.voicemail_row_name);
				holder.voicemail_address = (TextView) convertView.findViewById(R.id.voicemail_row_number);
				holder.voicemail_size = (TextView) convertView.findViewById(R.id.voicemail_row_file_size);
				holder.voicemail_date = (TextView) convertView.findViewById(R.id.voicemail_row_date);
				holder.voicemail_time = (TextView) convertView.findViewById(R.id.voicemail_row_time);
				convertView.setTag(holder);
			}			
			
			number = (String) listData.get(position).get("voicemailSender");
			fromField = (String) listData.get(position).get("voicemailFromField");
			
			//matching phone number		
			String nameString = ContactUtilBridge.getInstance().getLocalDisplayName(VoicemailActivityLite.this,number);
			if (!release) Log.d(TAG, "Contact name = " + nameString);
			String type = null;
			if(nameString==null){
				if(fromField!=null&&fromField.equals("---")==false){
					nameString = fromField;					
				}
				else{
					nameString  = number;					
				}
				// The second line shows the phone-type label, so it is hidden when there is no
				// contact or the contact has no label.
				holder.voicemail_address.setVisibility(View.GONE);
			}else{
				type = ContactUtilBridge.getInstance().getPhoneLabel(VoicemailActivityLite.this, number);
				if (!release) Log.d(TAG, "Phone Type Integer = " + type);
				if(type == null || type.equals("")){
					holder.voicemail_address.setVisibility(View.GONE);
				}
			}
			
			holder.voicemail_sender.setText(nameString);
			if(type != null && type.equals("") == false){
				// The label comes back as an integer phone type, which the platform maps to a
				// localized label resource.
				int phoneType = Integer.parseInt(type);
				int resId = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phoneType);
				holder.voicemail_address.setText(getString(resId));
			}
	
			holder.voicemail_size.setText(listData.get(position).get("voicemailSize").toString());
			holder.voicemail_date.setText((String) listData.get(position).get("voicemailDate"));
			holder.voicemail_time.setText((String) listData.get(position).get("voicemailTime"));
			String unseenChecker = listData.get(position).get("voicemailUnseen").toString();
			
			// The selected row is highlighted and shows a pause icon only while audio is playing
			// unpaused; otherwise it shows a play icon.
			if (position == currentSelect) {
				convertView.setBackgroundColor(Color.parseColor("#000099"));
				holder.voicemail_unseen_indi.setVisibility(View.VISIBLE);
				holder.voicemail_unseen_indi.setImageResource(R.drawable.indi_play);
				if (mMediaPlayer != null && mMediaPlayer.isPlaying() && soundOnPause == false) {
					holder.voicemail_unseen_indi.setImageResource(R.drawable.indi_pause);
				} else {
					holder.voicemail_unseen_indi.setImageResource(R.drawable.indi_play);
				}
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
				// "0" is an unset SEEN flag, so the unseen marker appears; read rows keep the
				// view's space but hide the icon.
				if (unseenChecker.equalsIgnoreCase("0")) {
					holder.voicemail_unseen_indi.setVisibility(View.VISIBLE);
					holder.voicemail_unseen_indi.setImageResource(R.drawable.indi_unseen);
				} else {
					holder.voicemail_unseen_indi.setVisibility(View.INVISIBLE);
					holder.voicemail_unseen_indi.setImageResource(R.drawable.indi_unseen);
				}
			}
			
			return convertView;
		}	
	}
	
	/**
	 * Downloads the attachment of the message at the given position, converts it from IMA ADPCM to
	 * PCM and plays it, marking an unseen entry as seen both in memory and in the cache.
	 */
	public class voicemailDownloadAsyncTask extends AsyncTask<Integer, Void ,Integer> {
		
		/**
		 * Cleared by the Cancel button on the UI thread and read on the background thread, hence
		 * volatile. It is checked before saving the file and again before playing.
		 */
		private volatile boolean running = true;
		String downloadFileName = null;
		String downloadFileName_temp = null;
		int downloadPosition = -1;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showMPDialog();
		}
		@Override
		protected Integer doInBackground(Integer... positionID) {
			// A failed network check, or AppUtil status 2 while getAllow3GClient is "NO", ends the
			// task before touching the server.
			if (!AppUtil.hasDataConnection(VoicemailActivityLite.this)) {
				return NO_INTERNET_CONNECTION;
			}

			if (AppUtil.getDataConnectionStatus(VoicemailActivityLite.this) == 2) {
				if (dataStorage.getAllow3GClient().equals("NO")) {
					return NOT_ALLOW_3G_DATA;
				}
			}
			
			int position = positionID[0];
			// Kept so that onPostExecute marks the downloaded row even if the selection changes
			// while the download runs.
			downloadPosition = position;
			
			if (!release) Log.d(TAG, "Downloading Voicemail Index = " + position);
			
			if (!release) Log.d(TAG, "Is IMAP Logged in? " + imap.IsLoggedIn());
			// Every download unlocks, connects and logs in again, because onPause and failure
			// paths disconnect the shared client.
			boolean IMAP_TRIAL = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
			if (!release) Log.d(TAG, "IMAP_TRIAL = " + IMAP_TRIAL);
		    if (IMAP_TRIAL == false) {
		        outStr += imap.lastErrorText() + "\n";
		        if (!release) Log.d(TAG, "IMAP_FAIL_TRIAL = " + outStr);
		        return IMAP_FAIL_TRIAL;
		    }
		    
		    // Connect to your IMAP server.
		    imap.put_ConnectTimeout(connectServerTimeout);
		    boolean IMAP_CONNECT = imap.Connect(host_1);
		    if (IMAP_CONNECT == false) {
		        outStr += imap.lastErrorText() + "\n";
		        if (!release) Log.d(TAG, "IMAP_FAIL_CONNECT_SERVER at host_1 = " + outStr);
		        if (host_1.equals(host_2)) return IMAP_FAIL_CONNECT_SERVER;
		        IMAP_CONNECT = imap.Connect(host_2);
			    if (IMAP_CONNECT == false) {
			        outStr += imap.lastErrorText() + "\n";
			        if (!release) Log.d(TAG, "IMAP_FAIL_CONNECT_SERVER at host_2 = " + outStr);
			        return IMAP_FAIL_CONNECT_SERVER;
			    }
		    }
		    
		    boolean IMAP_LOGIN = imap.Login(username, password);
		    if (!release) Log.d(TAG, "IMAP_LOGIN = " + IMAP_LOGIN);
		    if (IMAP_LOGIN == false) {
		    	outStr += imap.lastErrorText() + "\n";
		    	if (!release) Log.d(TAG, "IMAP_FAIL_LOGIN = " + outStr);
		    	return IMAP_FAIL_LOGIN;
		    }
		    
		    boolean IMAP_SELECT_INBOX = imap.SelectMailbox("Inbox");
		    if (IMAP_SELECT_INBOX == false) {
		    	outStr += imap.lastErrorText() + "\n";
		        if (!release) Log.d(TAG, "IMAP_FAIL_SELECT_INBOX = " + outStr);
		        return IMAP_FAIL_SELECT_INBOX;
		    }
		    
		    int tickUid = Integer.parseInt(listData.get(position).get("voicemailUid").toString());
		     
		    if (!release) Log.d(TAG, "Ready to fetch email");
		    
		    // Fetches the full message by UID. A null result skips the save but still returns
		    // success, and onPostExecute then finds no file and shows DOWNLOAD_FAIL.
		    email = imap.FetchSingle(tickUid, true);
		    
		    if (!release) Log.d(TAG, "Fetching email");
		    
		    if (email != null) {
		    	if (running == true ) {
		    		// Once the message has arrived, the Cancel button is disabled and the dialog
		    		// text changes.
		    		runOnUiThread(changeMessage);
		    		if (!release) Log.d(TAG, "Downloading FileName = " + imap.getMailAttachFilename(email, 0));
		    		downloadFileName = imap.getMailAttachFilename(email, 0);
		    		downloadFileName_temp = downloadFileName + "_temp";
		    		// A server file name that resolves outside the folder is dropped. The null
		    		// name makes onPostExecute look for ".../null", find nothing and show
		    		// DOWNLOAD_FAIL.
		    		if (!isInVoicemailFolder(downloadFileName) || !isInVoicemailFolder(downloadFileName_temp)) {
		    			downloadFileName = null;
		    			return IMAP_LOAD_LIST_SUCCESS;
		    		}
		    		// Saves the raw attachment under a "_temp" name, converts it into the final
		    		// name, then removes the temp file. A conversion error is only printed, and
		    		// the missing final file leads to DOWNLOAD_FAIL.
		    		email.SetAttachmentFilename(0, downloadFileName_temp);
		    		email.SaveAttachedFile(0, "/sdcard/OneComm/Voicemail");
		    		
		    		try {
		    			
		    			if (!release) Log.d(TAG, "Disable Download Cancel Button");
		    			// Convert the downloaded IMA ADPCM file to PCM, then drop the temp file
		    			ImaAdpcm2Pcm
								.imaADPCM2PCM(
										VOICEMAIL_PATH + "/" + downloadFileName_temp,
										VOICEMAIL_PATH + "/" + downloadFileName);
		    			File temp = new File(VOICEMAIL_PATH + "/" + downloadFileName_temp);
		    			temp.delete();
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		
		    	} 		    	
		    }
		    
		    return IMAP_LOAD_LIST_SUCCESS;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
				mAudioControl.setClickable(true);
				dismissDownloadDialog();			
				
				// Any failure drops the connection; a success leaves it open.
				if (!result.equals(IMAP_LOAD_LIST_SUCCESS)) {
					imap.Disconnect();
				}
				
				if (result.equals(NO_INTERNET_CONNECTION)) {
					showDialog(NO_INTERNET_CONNECTION_DOWNLOAD);
									
					updateList(); /* Refresh the list to update mark */
					panel_text.setText(getPanelText(unseen_number));
					mAudioControl.setChecked(false);
					mAudioControl.setClickable(true);
				} else if (result.equals(NOT_ALLOW_3G_DATA)) {
					showDialog(NOT_ALLOW_3G_DATA_DOWNLOAD);
					
					updateList(); /* Refresh the list to update mark */
					if (!release) Log.d(TAG, "Current unseen number = " + unseen_number);
					panel_text.setText(getPanelText(unseen_number));
					mAudioControl.setChecked(false);
					mAudioControl.setClickable(true);
				} else if (result.equals(IMAP_FAIL_TRIAL)||result.equals(IMAP_FAIL_CONNECT_SERVER)||result.equals(IMAP_FAIL_SELECT_INBOX)) {
					showDialog(IMAP_FAIL_CONNECT_SERVER);		
					mAudioControl.setChecked(false);
					mAudioControl.setClickable(true);
				} else if (result.equals(IMAP_FAIL_LOGIN)) {
					showDialog(IMAP_FAIL_LOGIN);			
					mAudioControl.setChecked(false);
					mAudioControl.setClickable(true);
				} else {
					if (running == true) {
						if (!release) Log.d(TAG, "Is Running");
						listData = list;
						
						panel_text.setText(getPanelText(unseen_number));
						// Marks the entry seen only in memory and in the cache; this branch sets
						// no flag on the server.
						String unSeenMarker = listData.get(downloadPosition).get("voicemailUnseen").toString();
						if (!release) Log.d(TAG, "Current Select mail is " + unSeenMarker);
						if (unSeenMarker.equalsIgnoreCase("0")) {
							if (!release) Log.d(TAG, "Current Select mail is unseen");
							listData.get(downloadPosition).put("voicemailUnseen", "1");
							unseen_number = unseen_number - 1;
							panel_text.setText(getPanelText(unseen_number));
							mAdapter.notifyDataSetChanged();
							
							/* Updating to share prefence */
							putStringName = cacheKeyForPosition(downloadPosition);
							String fullVMString = putStringName == null ? null : sp.getString(putStringName, null);
							if (fullVMString != null) {
								if (!release) Log.d(TAG, "fullVMString = " + fullVMString);
								if (fullVMString.contains("voicemailUnseen=0")) {
									if (!release) Log.d(TAG, "fullVMString has VoicemailUnseen = 0");
									String temp_1 = fullVMString.replace("voicemailUnseen=0", "voicemailUnseen=1");
									if (!release) Log.d(TAG, "Modified fullVMString = " + temp_1);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString(putStringName, temp_1);
									editor.putInt(putStringUnseen, unseen_number);
									editor.commit();
								}
							}
						}
						// Plays only if the converted file exists; a null name gives a path ending
						// in "null", which fails this check.
						String path = VOICEMAIL_PATH + "/" + downloadFileName;
						File checkFile = new File(path);
						if ( checkFile.exists() == true) {
							initMediaPlayer(downloadFileName);
							playAudio();
						} else {
							showDialog(DOWNLOAD_FAIL);
							mAudioControl.setChecked(false);
						}
					}
					
				}
		}
		
		@Override
		protected void onCancelled() {
			// Also called directly by the Cancel button, so the play control becomes clickable
			// without waiting for the task to stop.
			super.onCancelled();
			if (!release) Log.d(TAG, "======Download cancel======");
			running = false;
			mAudioControl.setClickable(true);
		}
		
		/**
		 * Runs on the UI thread through runOnUiThread and changes the download dialog built by
		 * showMPDialog.
		 */
		private Runnable changeMessage = new Runnable() {
			@Override
			public void run() {
				//disable button
				boolean buttonEnable = false;
				mDownloadDialog.getButton(ProgressDialog.BUTTON_NEUTRAL).setClickable(buttonEnable);
				mDownloadDialog.getButton(ProgressDialog.BUTTON_NEUTRAL).setEnabled(buttonEnable);
				mDownloadDialog.setMessage(getString(R.string.imap_download_complete));
			}
		};
		
		// Create Progress Bar
		protected void showMPDialog(){
			// The dialog is stored in the activity field, so dismissDownloadDialog in
			// onPostExecute closes it.
			mDownloadDialog = new ProgressDialog(VoicemailActivityLite.this);
			
			// Disable user to cancel the dialog by back btn
			mDownloadDialog.setCancelable(false);
			// Indeterminate spinner
			mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			
			mDownloadDialog.setMessage(getString(R.string.imap_download_inprogress));
			
			// Cancel stops the task, disconnects the shared client and restores the play control
			// at once.
			mDownloadDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					voicemailDownloadAsyncTask.this.cancel(true);
					imap.Disconnect();
					running = false;
					mAudioControl.setChecked(false);
					mAudioControl.setClickable(true);
					onCancelled();
				}
			});
			mDownloadDialog.show();
		}
	}
	
	/**
	 * Runs updateListData after the network checks. Connection, login and data-policy failures
	 * fall back to the cached list and the cached unseen count.
	 */
	public class voicemailLoginAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadListDialog();
		}

		@Override
		protected Integer doInBackground(Void... param) {
			if (!AppUtil.hasDataConnection(VoicemailActivityLite.this)) {
				return NO_INTERNET_CONNECTION;
			}
			
			if (AppUtil.getDataConnectionStatus(VoicemailActivityLite.this) == 2) {
				if (dataStorage.getAllow3GClient().equals("NO")) {
					return NOT_ALLOW_3G_DATA;
				}
			}
			
			return updateListData();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (!release) Log.d(TAG, "Result = " + result);
			super.onPostExecute(result);
			
			if (result.equals(NO_INTERNET_CONNECTION)) {
				dismissLoadListDialog();
				showDialog(NO_INTERNET_CONNECTION);
				// Clears any old rows before parsing the cache, so offline entries are not added
				// after stale ones.
				if (list != null) list.clear();
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(NOT_ALLOW_3G_DATA)) {
				dismissLoadListDialog();
				showDialog(NOT_ALLOW_3G_DATA);
				if (list != null) list.clear();
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(IMAP_FAIL_TRIAL)||result.equals(IMAP_FAIL_CONNECT_SERVER)||result.equals(IMAP_FAIL_SELECT_INBOX)) {
				dismissLoadListDialog();
				showDialog(IMAP_FAIL_CONNECT_SERVER);
				if (list != null) list.clear();
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(IMAP_FAIL_LOGIN)) {
				dismissLoadListDialog();
				showDialog(IMAP_FAIL_LOGIN);
				if (list != null) list.clear();
				loadListOffline();
				listData = list;
				updateList();
				unseen_number = sp.getInt(putStringUnseen, 0);
				panel_text.setText(getPanelText(unseen_number));
			} else {
				// updateListData has already cleared list, so the screen shows an empty list with
				// the zero-message dialog.
				if (result.equals(IMAP_ZERO_MESSAGE)||result.equals(IMAP_ZERO_BUNDLE)) {
					dismissLoadListDialog();
					showDialog(IMAP_ZERO_MESSAGE);
					listData = list;
					updateList();
					panel_text.setText(getPanelText(unseen_number));
					dismissLoadListDialog();
					return;			
				} 
				
				listData = list;
					
				updateList();
				panel_text.setText(getPanelText(unseen_number));
				dismissLoadListDialog();
			}	
		}
	}
	
	/**
	 * Deletes the message at the given position on the server, removes its local file, then
	 * reloads the list.
	 */
	public class deleteVoicemailAsyncTask extends AsyncTask<Integer, Void, Integer> {
		String deleteFileName = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDeleteDialog();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			if (!AppUtil.hasDataConnection(VoicemailActivityLite.this)) {
				return NO_INTERNET_CONNECTION;
			}

			if (AppUtil.getDataConnectionStatus(VoicemailActivityLite.this) == 2) {
				if (dataStorage.getAllow3GClient().equals("NO")) {
					return NOT_ALLOW_3G_DATA;
				}
			}
			int position = params[0];
			
			if (!release) Log.d(TAG, "Deleting Voicemail Index = " + position);
			
			if (!release) Log.d(TAG, "Is IMAP Logged in? " + imap.IsLoggedIn());
			boolean IMAP_TRIAL = imap.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
		    if (IMAP_TRIAL == false) {
		        outStr += imap.lastErrorText() + "\n";
		        if (!release) Log.d(TAG, "IMAP_FAIL_TRIAL = " + outStr);
		        return IMAP_FAIL_TRIAL;
		    }
		    
		    // Connect to your IMAP server.
		    imap.put_ConnectTimeout(connectServerTimeout);
		    boolean IMAP_CONNECT = imap.Connect(host_1);
		    if (IMAP_CONNECT == false) {
		        outStr += imap.lastErrorText() + "\n";
		        if (!release) Log.d(TAG, "IMAP_FAIL_CONNECT_SERVER at host_1 = " + outStr);
		        if (host_1.equals(host_2)) return IMAP_FAIL_CONNECT_SERVER;
		        IMAP_CONNECT = imap.Connect(host_2);
			    if (IMAP_CONNECT == false) {
			        outStr += imap.lastErrorText() + "\n";
			        if (!release) Log.d(TAG, "IMAP_FAIL_CONNECT_SERVER at host_2 = " + outStr);
			        return IMAP_FAIL_CONNECT_SERVER;
			    }
		    }
		    
		    boolean IMAP_LOGIN = imap.Login(username, password);
		    if (IMAP_LOGIN == false) {
		        outStr += imap.lastErrorText() + "\n";
		        if (!release) Log.d(TAG, "IMAP_FAIL_LOGIN = " + outStr);
		        return IMAP_FAIL_LOGIN;
		    }
		    
		    boolean IMAP_SELECT_INBOX = imap.SelectMailbox("Inbox");
		    if (IMAP_SELECT_INBOX == false) {
		        outStr += imap.lastErrorText() + "\n";
		        if (!release) Log.d(TAG, "IMAP_FAIL_SELECT_INBOX = " + outStr);
		        return IMAP_FAIL_SELECT_INBOX;
		    }
		    
		    // The position comes from currentSelect when the confirmation was accepted.
		    int tickUid = Integer.parseInt(listData.get(position).get("voicemailUid").toString());
		    
		    email = imap.FetchSingle(tickUid, true);
		    deleteFileName = imap.getMailAttachFilename(email, 0);
		    
		    // Sets the Deleted flag and then expunges the mailbox to remove the message; a failure
		    // in either step returns IMAP_DELETE_FAIL.
		    boolean IMAP_SET_FLAG = imap.SetMailFlag(email, "Deleted", 1);
			if (!release) Log.d(TAG, "IMAP_SET_FLAG = " + IMAP_SET_FLAG);
		    if (IMAP_SET_FLAG == false) {
		    	outStr += imap.lastErrorText() + "\n";
		        if (!release) Log.d(TAG, "IMAP_FAIL_SET_FLAG = " + outStr);
		        return IMAP_DELETE_FAIL;
		    }
		    
		    boolean IMAP_EXPUNGE = imap.Expunge();
		    if (!release) Log.d(TAG, "IMAP_EXPUNGE = " + IMAP_EXPUNGE);
		    if (IMAP_EXPUNGE == false) {
		    	outStr += imap.lastErrorText() + "\n";
		        if (!release) Log.d(TAG, "IMAP_FAIL_EXPUNGE = " + outStr);
		        return IMAP_DELETE_FAIL;
		    }
		    
		    if (!release) Log.d(TAG, "DELETE = " + deleteFileName);
		    // The local file is removed only when its name stays inside the voicemail folder.
		    if (deleteFileName != null && deleteFileName != "" && isInVoicemailFolder(deleteFileName)) {
		    	// Delete physical file
				String fileName = VOICEMAIL_PATH + "/" + deleteFileName;
				File deleteFile = new File(fileName);
				if (deleteFile.exists() == true) {
					deleteFile.delete();
				}		    	
		    }
		    
		    return IMAP_DELETE_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDeleteDialog();
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(NOT_ALLOW_3G_DATA)) {
				showDialog(NOT_ALLOW_3G_DATA_DELETE);
				updateList();
				panel_text.setText(getPanelText(unseen_number));
			} else if (result.equals(IMAP_FAIL_TRIAL)||result.equals(IMAP_FAIL_CONNECT_SERVER)||result.equals(IMAP_FAIL_SELECT_INBOX)) {
				showDialog(IMAP_FAIL_CONNECT_SERVER);		
			} else if (result.equals(IMAP_FAIL_LOGIN)) {
				showDialog(IMAP_FAIL_LOGIN);			
			} else if (result.equals(IMAP_DELETE_FAIL)) {
				showDialog(IMAP_DELETE_FAIL);
			} else {
				// The reload runs asynchronously, so until its onPostExecute replaces listData the
				// rows shown are still the list from before the delete.
				new voicemailLoginAsyncTask().execute();
				listData = list;
				updateList();
				if (!release) Log.d(TAG, "DeleteVoicemail Post -- current unseen mail is " + unseen_number);
				panel_text.setText(getPanelText(unseen_number));
				// Clears the selection and stops any playback, because positions shift once the
				// reloaded list arrives.
				currentSelect = -1;
				mAdapter.notifyDataSetChanged();
				
				if (mMediaPlayer != null) {
					stopAudio();
					updateSeekBar();
					mAudioSound.setChecked(false);
					resetProgressTextView();
				}
				
				mAudioControl.setEnabled(false);
				mAudioControl.setClickable(false);
			}
			
			
		}
		
		
		
	}
	
	/**
	 * Switches playback between earpiece and speaker as the phone moves toward or away from the
	 * ear. It acts only while audio plays and no wired headset is plugged in.
	 */
	SensorEventListener proximitySensorEventListener = new SensorEventListener() {
	    
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	        if (!release) Log.d("OneComm", "Proximity Sensor onAccuracyChanged:" + String.valueOf(accuracy));
	    }

	    public void onSensorChanged(SensorEvent event) {
	    	 if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
	    		// Disable while handset is on
	    		 if (((AudioManager)getSystemService(AUDIO_SERVICE)).isWiredHeadsetOn()) {
	    			 if (!release) Log.d("OneComm", "Proximity Sensor Changed, Handset is ON, Ignore!");
	    			 return;
	    		 }
	            // A reading of 0 or less counts as near. Reopening the file restarts the track
	            // from its start on the voice-call stream, with the layout hidden.
	            if (event.values[0] <= 0) {
	                if (!release) Log.d("OneComm", "Proximity Sensor Reading:" + String.valueOf(event.values[0]) + " [near]");
	                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
	                	//handset mode
	                	showBlockTouchDialog();
	                	initMediaPlayerWithProximity(usingFileName, 0);
	                	playAudio();
	                }
	            }
	            else {
	            	// The layout is shown again on every far reading, even when nothing is
	            	// playing.
	            	dismissBlockTouchDialog();
	                if (!release) Log.d("OneComm", "Proximity Sensor Reading:" + String.valueOf(event.values[0]) + " [far]");
	                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
		                //speaker mode
	                	initMediaPlayerWithProximity(usingFileName, 1);
		                playAudio();
	                }
	            }
	        }
	    }
	}; 
	

}
