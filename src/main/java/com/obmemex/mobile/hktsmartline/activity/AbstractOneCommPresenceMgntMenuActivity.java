/*
 * Drives a menu screen that shows and changes the user's call forwarding and mobile
 * simultaneous-ring settings. It reads cached values from DataManipulate and refreshes them from
 * the server on each resume. On the metaswitch platform the refresh is a JSON callback through
 * PlatformAPI that retries once after renewing the session. Elsewhere
 * QueryCallForwardStateAsyncTask checks connectivity and account status, then queries forwarding
 * and simultaneous-ring state over XSI HTTP calls. Both paths end in displayStatus, which repaints
 * labels and enables or disables controls from the cached strings. Toggle changes and the QR code
 * row run their own async tasks, whose integer results double as dialog ids for onCreateDialog.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.orhanobut.logger.Logger;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.base.MetaSwitchSessionId;
import com.obmemex.mobile.hktsmartline.model.QrcodeInfo;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import com.obmemex.mobile.hktsmartline.xml.QrCodeInfoXMLContentHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Dialogs keyed by id are shown with showDialog(int) and built in onCreateDialog. The framework
 * builds each id once and reuses it, so a dialog keeps the listeners and text it was created with.
 */
public class AbstractOneCommPresenceMgntMenuActivity extends CustomActivity {
	/**
	 * Shared with the inner tasks and dialog listeners. It is set in onCreate, so none of them may
	 * run before onCreate.
	 */
	protected DataManipulate dm;


	/**
	 * Result codes and dialog ids live in one int space, because task results flow into
	 * showDialog. These values must stay distinct from each other and from the account status
	 * codes 1, 2, 3, 5, 6 and 7 that the tasks pass through unchanged.
	 */
	protected final int NO_INTERNET_CONNECTION = 2002;

	/**
	 * The three FAIL_ variants let onPostExecute say which query failed: call forwarding,
	 * simultaneous ring, or both.
	 */
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF = 3998;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_SR = 3999;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF_SR = 4000;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL = 4001;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS = 4002;
	protected final int ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL = 4009;

	/**
	 * Dialog ids for the confirm prompts shown when the mobile forwarding toggle is switched on or
	 * off.
	 */
	private final int MOBILE_FWD_ON = 4003;
	private final int MOBILE_FWD_OFF = 4004;

	private final int ONECOMM_CALL_FORWARD_FAIL = 4005;
	private final int ONECOMM_CALL_FORWARD_SUCCESS = 4006;

	/**
	 * QR code task results; FAIL and LOGOUT also serve as dialog ids in onCreateDialog.
	 */
	private final int ONECOMM_QRCODE_STATUS_SUCESS = 5001;
	private final int ONECOMM_QRCODE_STATUS_FAIL = 5002;
	private final int ONECOMM_QRCODE_LOGOUT = 5003;

	protected final int DOCTOR_PHONE_DISA_MODE = 4050;
	protected final int DOCTOR_PHONE_OFFLINE_LOGINED = 4060;


	protected TextView simultaneousRingStatus = null;
	protected TextView menuHeader = null;
	protected Button statusBtn = null;
    protected Button qrcodeBtn = null;

	protected LinearLayout mobileFwdGroup = null;
	protected TextView mobileFwdTitle = null;
	/**
	 * Its checked state is set from cache in displayStatus and flipped by the user. The confirm
	 * dialog's cancel button or a failed update puts it back.
	 */
	private ToggleButton mobileFwdToogle = null;

	private LinearLayout callFwdingGroup = null;
	private LinearLayout qrCodeBtn = null;
	private LinearLayout qrCodeView = null;
	protected TextView callFwdTitle = null;
	protected TextView callFwdingCfa = null;
	protected TextView callFwdingCfb = null;
	protected TextView callFwdingCfna = null;
    public static Timer timer;

	/**
	 * Kept in a field so show and dismiss can pair up across the async tasks and the metaswitch
	 * callbacks.
	 */
	private ProgressDialog mCallForwardDialog;
    private ProgressDialog QrcodeDialog;


	protected final String CF_TYPE_CFA = "CFA"; // Call Forward All
	protected final String CF_TYPE_CFB = "CFB"; // Call Forward Busy
	protected final String CF_TYPE_CFNA = "CFNA"; // Call Forward No Answer

	protected final String CF_ACTION_VM = "vm"; // voicemail
	protected final String CF_ACTION_ACTIVE = "active"; // active
	protected final String CF_ACTION_DISACTIVE = "disactive"; // disactive

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onecomm_presence_mgnt_menu);
		// Cached settings store used by displayStatus and by every task and dialog listener below.
		dm = new DataManipulate(this);

		simultaneousRingStatus = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_mobile_fwd_status);
		statusBtn = (Button) findViewById(R.id.onecomm_presence_mgnt_menu_status_btn);
		menuHeader = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_header);
		mobileFwdGroup = (LinearLayout) findViewById(R.id.onecomm_presence_mgnt_menu_mobile_fwd_group);
		mobileFwdToogle = (ToggleButton) findViewById(R.id.onecomm_presence_mgnt_menu_mobile_fwd_toggleButton);
		mobileFwdTitle = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_mobile_fwd_title);
		callFwdingGroup = (LinearLayout) findViewById(R.id.onecomm_presence_mgnt_menu_call_fwding_group);
        qrCodeBtn = (LinearLayout) findViewById(R.id.onecomm_presence_mgnt_menu_qrcode_btn);
		callFwdTitle = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_call_fwding_title);
		callFwdingCfa = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_call_fwding_cfa);
		callFwdingCfb = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_call_fwding_cfb);
		callFwdingCfna = (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_call_fwding_cfna);

		// Hidden on creation, so its click listener only fires if something later makes the row
		// visible.
		qrCodeBtn.setVisibility(View.GONE);
		setupOnclickListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh DataManipulate is used for these reads; the field dm from onCreate serves
		// displayStatus and the tasks.
		DataManipulate dm = new DataManipulate(AbstractOneCommPresenceMgntMenuActivity.this);
		String platform = dm.getPlatform();

		// Compared against the exact literal "FALSE"; any other stored value enables the presence
		// button.
		if (dm.getAllowPresenceMgt().equals("FALSE")) {
			statusBtn.setEnabled(false);
			statusBtn.setTextColor(Color.GRAY);
		} else {
			statusBtn.setEnabled(true);
			statusBtn.setTextColor(Color.WHITE);
		}
		if (platform.equals("metaswitch")) {
			// Shown here because this path has no onPreExecute; every success, failure and
			// parse-error branch of the callbacks dismisses it.
			showCallForwardDialog();
			getMetaSwitchCF(this, true);
		} else {
			// On other platforms the cached values are painted at once and repainted when the
			// query succeeds.
			new QueryCallForwardStateAsyncTask().execute();
			displayStatus();
		}
	}

	/**
	 * Runs the parent class's onResume without this class's server refresh, for subclasses that
	 * override onResume and want to skip it.
	 */
	protected void superOnResume() {
		super.onResume();
	}

	/**
	 * Each row opens its own screen; only the toggle and the QR code row start work in this class.
	 */
	private void setupOnclickListener() {

		mobileFwdGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						AbstractOneCommPresenceMgntMenuActivity.this,
						OneCommSimultaneousActivity.class);
				startActivity(intent);
			}
		});

		statusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						AbstractOneCommPresenceMgntMenuActivity.this,
						CallMgntPresenceMgntActivity.class);
				startActivity(intent);
			}
		});

		callFwdingGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						AbstractOneCommPresenceMgntMenuActivity.this,
						OneCommCallForwardingActivity.class);
				startActivity(intent);
			}
		});


        qrCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Each tap starts a new task; the show-once check in showQrcodeDialog keeps a
				// single progress dialog on screen.
				new QrcodeStatusAsyncTask().execute();
            }
        });

		// mobile forward toggle
		mobileFwdToogle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Constants.release)
					Log.d("OneComm", "Toggle Button Changing to State: "
							+ mobileFwdToogle.isChecked());

				// isChecked already holds the new state when the click fires. A tap from off to on
				// asks through MOBILE_FWD_ON, and that dialog's cancel button unchecks the toggle
				// again.
				if (mobileFwdToogle.isChecked()) {
					showDialog(MOBILE_FWD_ON);
				} else {
					showDialog(MOBILE_FWD_OFF);
				}
			}
		});

	}

	/**
	 * Reads every value from DataManipulate, so it only reflects what the last successful query or
	 * update cached. It makes no network calls and touches views, so it must run on the UI thread.
	 */
	protected void displayStatus() {

		// Reset first because the CFA and meeting branches below may disable it; without this a
		// disable from an earlier call would stick.
		mobileFwdToogle.setEnabled(true);
		mobileFwdTitle.setTextColor(Color.WHITE);

		String oneCommMobileFwdActive = dm.getOneCommMobileFwdActive();
		String selectedPresMgntMode = dm.getSelectedPresMgntMode();

		// equalsIgnoreCase here means a stored "mode_meeting" also checks the toggle, even when
		// mobile forwarding itself is not active.
		if (oneCommMobileFwdActive.equals("TRUE")
				|| selectedPresMgntMode
						.equalsIgnoreCase("MODE_MEETING")) {
			mobileFwdToogle.setChecked(true);
		} else {
			mobileFwdToogle.setChecked(false);
		}

		String oneCommCallFwdCfaActive = dm.getOneCommCallFwdCfaActive();
		String oneCommCallFwdCfaNumber = dm.getOneCommCallFwdCfaNumber();
		String oneCommCallFwdCfaVoicemail = dm.getOneCommCallFwdCfaVoicemail();

		String oneCommCallFwdCfbActive = dm.getOneCommCallFwdCfbActive();
		String oneCommCallFwdCfbNumber = dm.getOneCommCallFwdCfbNumber();
		String oneCommCallFwdCfbVoicemail = dm.getOneCommCallFwdCfbVoicemail();

		String oneCommCallFwdCfnaActive = dm.getOneCommCallFwdCfnaActive();
		String oneCommCallFwdCfnaNumber = dm.getOneCommCallFwdCfnaNumber();
		String oneCommCallFwdCfnaVoicemail = dm.getOneCommCallFwdCfnaVoicemail();

		String selectedPresMgntMenuMode = dm.getSelectedPresMgntMode();

		if (!Constants.release) {
			Log.d("OneComm", "CFA: " + oneCommCallFwdCfaActive + " "
					+ oneCommCallFwdCfaNumber);
			Log.d("OneComm", "CFB: " + oneCommCallFwdCfbActive + " "
					+ oneCommCallFwdCfbNumber);
			Log.d("OneComm", "CFNA: " + oneCommCallFwdCfnaActive + " "
					+ oneCommCallFwdCfnaNumber);
			Log.d("OneComm", "cfaVoicemail: " + oneCommCallFwdCfaVoicemail);
		}

		// CFB and CFNA labels are set first and may be overwritten by the CFA branch below, so an
		// active or voicemail CFA takes precedence.
		if (oneCommCallFwdCfbActive.equals("TRUE")) {
			callFwdingCfb.setText(getString(
					R.string.onecomm_presence_mgnt_menu_cfb,
					oneCommCallFwdCfbNumber));
		} else {
			// On metaswitch an inactive busy forward shows voicemail rather than disabled,
			// whatever the voicemail flag holds.
			if (oneCommCallFwdCfbVoicemail.equals("TRUE")
					|| "metaswitch".equals(dm.getPlatform())) {
				callFwdingCfb.setText(getString(
						R.string.onecomm_presence_mgnt_menu_cfb,
						getString(R.string.onecomm_presence_mgnt_menu_cf_vm)));
			} else {
				callFwdingCfb
						.setText(getString(
								R.string.onecomm_presence_mgnt_menu_cfb,
								getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));
			}
		}

		if (oneCommCallFwdCfnaActive.equals("TRUE")) {
			callFwdingCfna.setText(getString(
					R.string.onecomm_presence_mgnt_menu_cfna,
					oneCommCallFwdCfnaNumber));
		} else {
			if (oneCommCallFwdCfnaVoicemail.equals("TRUE") || "metaswitch".equals(dm.getPlatform())) {
				callFwdingCfna.setText(getString(
						R.string.onecomm_presence_mgnt_menu_cfna,
						getString(R.string.onecomm_presence_mgnt_menu_cf_vm)));
			} else {
				callFwdingCfna
						.setText(getString(
								R.string.onecomm_presence_mgnt_menu_cfna,
								getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));
			}
		}

		// Example: CFA active with number 12345 and CFB active too. CFB was just labelled with its
		// own number, but here it is relabelled as disabled, and mobile forwarding is locked.
		if (oneCommCallFwdCfaActive.equals("TRUE")) {
			callFwdingCfa.setText(getString(
					R.string.onecomm_presence_mgnt_menu_cfa,
					oneCommCallFwdCfaNumber));

			callFwdingCfb
					.setText(getString(
							R.string.onecomm_presence_mgnt_menu_cfb,
							getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));
			callFwdingCfna
					.setText(getString(
							R.string.onecomm_presence_mgnt_menu_cfna,
							getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));

			// Disabling the toggle stops taps reaching its listener; the grey title and the
			// unclickable row complete the lock.
			mobileFwdToogle.setEnabled(false);
			mobileFwdTitle.setTextColor(Color.DKGRAY);
			mobileFwdGroup.setClickable(false);

		} else {
			// Voicemail-all also relabels CFB and CFNA as disabled and locks the mobile forwarding
			// row. The toggle keeps the enabled state it got at the top of this method.
			if (oneCommCallFwdCfaVoicemail.equals("TRUE")) {
				callFwdingCfa.setText(getString(
						R.string.onecomm_presence_mgnt_menu_cfa,
						getString(R.string.onecomm_presence_mgnt_menu_cf_vm)));

				callFwdingCfb
						.setText(getString(
								R.string.onecomm_presence_mgnt_menu_cfb,
								getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));
				callFwdingCfna
						.setText(getString(
								R.string.onecomm_presence_mgnt_menu_cfna,
								getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));

				mobileFwdTitle.setTextColor(Color.DKGRAY);
				mobileFwdGroup.setClickable(false);

			} else {
				callFwdingCfa
						.setText(getString(
								R.string.onecomm_presence_mgnt_menu_cfa,
								getString(R.string.onecomm_presence_mgnt_menu_cf_disable)));

				// This branch is the only one that makes the row clickable again, undoing an
				// earlier lock once CFA and CFA voicemail are both off.
				mobileFwdGroup.setClickable(true);
			}
		}

		// Meeting mode locks mobile forwarding on non-metaswitch platforms even when no CFA is
		// set.
		if (selectedPresMgntMenuMode
				.equals("MODE_MEETING") && !"metaswitch".equals(dm.getPlatform())) {
			mobileFwdToogle.setEnabled(false);
			mobileFwdTitle.setTextColor(Color.DKGRAY);
			mobileFwdGroup.setClickable(false);
		}

		// Greys out and disables the whole forwarding block when presence management is not
		// allowed. A disabled view does not deliver clicks, so the group's listener stays idle.
		if (dm.getAllowPresenceMgt().equals("FALSE")) {
			callFwdingGroup.setEnabled(false);
			callFwdTitle.setEnabled(false);
			callFwdTitle.setTextColor(Color.DKGRAY);
			callFwdingCfa.setEnabled(false);
			callFwdingCfa.setTextColor(Color.DKGRAY);
			callFwdingCfb.setEnabled(false);
			callFwdingCfb.setTextColor(Color.DKGRAY);
			callFwdingCfna.setEnabled(false);
			callFwdingCfna.setTextColor(Color.DKGRAY);
		} else {
			callFwdingGroup.setEnabled(true);
			callFwdTitle.setEnabled(true);
			callFwdTitle.setTextColor(Color.WHITE);
			callFwdingCfa.setEnabled(true);
			callFwdingCfa.setTextColor(Color.LTGRAY);
			callFwdingCfb.setEnabled(true);
			callFwdingCfb.setTextColor(Color.LTGRAY);
			callFwdingCfna.setEnabled(true);
			callFwdingCfna.setTextColor(Color.LTGRAY);
		}

		// 0 shows mobile, 1 shows internet, and any other value shows off.
		switch (dm.getSimultaneousRingStatus()) {
		case 0:
			simultaneousRingStatus
					.setText(getString(R.string.onecomm_presence_mgnt_simultaneous_mobile));
			break;
		case 1:
			simultaneousRingStatus
					.setText(getString(R.string.onecomm_presence_mgnt_simultaneous_internet));
			break;
		default:
			simultaneousRingStatus
					.setText(getString(R.string.onecomm_presence_mgnt_simultaneous_off));
			break;
		}
	}

	// Call forward query loading progress dialog
	protected void showCallForwardDialog() {
		// Repeated calls while a dialog is showing do nothing, which stops progress dialogs
		// stacking when the resume query and a toggle update overlap.
		if (mCallForwardDialog == null
				|| (mCallForwardDialog != null && !mCallForwardDialog
						.isShowing())) {
			mCallForwardDialog = new ProgressDialog(this,
					R.style.SmartlineProgressDialogStyle);
			mCallForwardDialog
					.setTitle(
							getString(R.string.call_mgnt_fixed_line_load_title));
			mCallForwardDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
			mCallForwardDialog.setCancelable(false);
			mCallForwardDialog.show();
		}
	}

	protected void dismissCallForwardDialog() {
		// The field is cleared only when a dialog was showing; a created but hidden dialog stays
		// referenced until the next show replaces it.
		if (mCallForwardDialog != null) {
			if (mCallForwardDialog.isShowing()) {
				mCallForwardDialog.dismiss();
				mCallForwardDialog = null;
			}
		}
	}

    protected void showQrcodeDialog() {
        // Same show-once pattern as the call forward dialog, but with a loading message and no
        // title.
        if (QrcodeDialog == null
                || (QrcodeDialog != null && !QrcodeDialog
                .isShowing())) {
            QrcodeDialog = new ProgressDialog(this,
                    R.style.SmartlineProgressDialogStyle);
            QrcodeDialog.setMessage(getString(R.string.dialpad_keypad_loading));
            QrcodeDialog.setCancelable(false);
            QrcodeDialog.show();
        }
    }

    protected void dismissQrcodeDialog() {
        if (QrcodeDialog != null) {
            if (QrcodeDialog.isShowing()) {
                QrcodeDialog.dismiss();
                QrcodeDialog = null;
            }
        }
    }

	//
	// inner class for AsyncTask (query call forward and SIM ring status)
	//
	private class QueryCallForwardStateAsyncTask extends
			AsyncTask<Object, Void, Integer> {
		/**
		 * Set in doInBackground and read in onPostExecute to choose the failure dialog. AsyncTask
		 * runs onPostExecute after doInBackground returns, so the flags are settled by then.
		 */
		boolean retrvCallForwardFail = false;
		boolean retrvSimRingFail = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown on the UI thread before the background work; every return path reaches
			// onPostExecute, which dismisses it.
			showCallForwardDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if (!Constants.release)
				Log.d("OneComm",
						"QueryCallForwardStateAsyncTask - Check Connection");
			// Returns before any network work; the value goes straight to the no-connection
			// dialog.
			if (!AppUtil.hasDataConnection(AbstractOneCommPresenceMgntMenuActivity.this)) {
				return NO_INTERNET_CONNECTION;
			}

			// Statuses 1, 2, 3, 5, 6 and 7 stop the query and are returned as is. onPostExecute
			// shows the matching account dialog for 1, 2, 3, 6 and 7 and treats 5 like a query
			// failure.
			int accStatus = DialPadActivity.callAPICheckAccountStatus(
					AbstractOneCommPresenceMgntMenuActivity.this, dm);

			switch (accStatus) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
				return accStatus;
			default:
				break;
			}

			if (!Constants.release)
				Log.d("OneComm",
						"QueryCallForwardStateAsyncTask - All pre-check is done");

			// E401 ends the task at once with the unauthorized result. FALSE only sets a flag, so
			// the voice management and simultaneous ring queries still run.
			AbstractConstants.XSPStatusEnum qbcRsp = AbstractOneCommCallForwardingActivity
					.enquiryOneCommCallForwardStatus(dm,
							getApplicationContext());

			if (qbcRsp == AbstractConstants.XSPStatusEnum.E401) {
				return ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL;
			} else {
				if (qbcRsp == AbstractConstants.XSPStatusEnum.FALSE) {
					retrvCallForwardFail = true;
				}
			}

			// A failed voice management request sets the same call forwarding flag, so both
			// failures produce the same dialog.
			if (!AbstractOneCommCallForwardingActivity
					.callAPIGetUserVoiceManagementRequest(dm)) {
				retrvCallForwardFail = true;
			}

			// SIM ring status is only queried when SIM ring is allowed
			if (dm.getAllowSIMRing().equals("TRUE")) {

				// With recording or anywhere enabled, only the number is fetched and cached. A
				// null number ends the task with the generic failure and leaves the sim ring flag
				// unset.
				if (dm.getRecording().equalsIgnoreCase("TRUE")
						|| dm.getBroadworkAnywhere()
								.equalsIgnoreCase("TRUE")) {
					String phoneNumber = HttpXSPUtil
							.broadworksAnywhereGetDN(AbstractOneCommPresenceMgntMenuActivity.this);
					if (phoneNumber == null) {
						return ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL;
					}
					dm.setLastUseSimRingNumber(phoneNumber);
				} else {
					// Otherwise getSimRingStatus parses and caches the full state, and only a
					// FALSE result counts as a failure.
					AbstractConstants.XSPStatusEnum smRingRsp = getSimRingStatus(
							dm, AbstractOneCommPresenceMgntMenuActivity.this);

					if (smRingRsp == AbstractConstants.XSPStatusEnum.FALSE) {
						retrvSimRingFail = true;
					}
				}
			}

			// Example: call forward FALSE and sim ring TRUE. retrvCallForwardFail is true, this
			// returns QUERY_FAIL, and onPostExecute shows the FAIL_CF dialog.
			if (retrvCallForwardFail == true || retrvSimRingFail == true) {
				return ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL;
			}

			return ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			dismissCallForwardDialog();

			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);
			} else if (result.equals(ONECOMM_CALL_FORWARD_STATUS_QUERY_SUCCESS)) {
				displayStatus();
			} else if (result
					.equals(ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL)) {
				showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL);
			} else if (result.equals(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL)
					|| result.equals(5)) {
				if (retrvCallForwardFail == true && retrvSimRingFail == true) {
					showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF_SR);
				} else if (retrvCallForwardFail == true) {
					showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF);
				} else if (retrvSimRingFail == true) {
					showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_SR);
				} else {
					showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL);
				}
				
			} else {
				// The remaining results are account statuses 1, 2, 3, 6 and 7, each of which has a
				// case in onCreateDialog.
				showDialog(result);
			}
		}
	}

	/**
	 * Makes a blocking HTTP GET, so callers must be off the UI thread, as both tasks here are. On
	 * 200 it parses the XML and caches the result through setOneCommMobileFwdStatus. It returns
	 * E401 on 401, and FALSE on any other code, a null response or a parse error.
	 */
	public static AbstractConstants.XSPStatusEnum getSimRingStatus(
			DataManipulate dm, Context c) {

		String encodedAuthXSP = dm.getEncodedAuthXSP();
		// Same resource path that updateSimRingStatus writes with PUT.
		String queryURL = "/com.broadsoft.xsi-actions/v2.0/user/"
				+ dm.getXSIUserName()
				+ "/services/SimultaneousRingPersonal";

		HttpXSPUtil qUtil = new HttpXSPUtil("https://xsp.provider.example", queryURL,
				encodedAuthXSP);

		HttpResponse httpResult = qUtil.runGetResponse(c);

		if (httpResult != null) {
			int responseCode = httpResult.getStatusLine().getStatusCode();

			if (responseCode == 200) {
				if (!Constants.release)
					Log.d("OneComm", "Call OK, with 200 responseCode, "
							+ httpResult.getStatusLine().getReasonPhrase());

				InputStream is = null;
				try {
					is = httpResult.getEntity().getContent();

					if (!Constants.release)
						Log.d("OneComm",
								"getSimRingActiveStatus - httpGetResult is not NULL");

					DocumentBuilderFactory dbFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					Document doc = dBuilder.parse(is);
					doc.getDocumentElement().normalize();

					// If the response has no active element, item(0) is null. The resulting
					// exception is caught below and gives FALSE.
					String active = doc.getElementsByTagName("active").item(0)
							.getTextContent();

					String address = null;
					// A missing address element is cached as an empty string, so this method never
					// stores null for the address.
					if (doc.getElementsByTagName("address").item(0) == null) {
						// if <address xsi:nil="true"/>
						address = "";
					} else {
						address = doc.getElementsByTagName("address").item(0)
								.getTextContent();
					}

					String ansConfReq = null;
					if (doc.getElementsByTagName("answerConfirmationRequired")
							.item(0) == null) {
						// Use default setting "false", prevent if failed to get
						// back the property.
						ansConfReq = "false";
					} else {
						ansConfReq = doc
								.getElementsByTagName(
										"answerConfirmationRequired").item(0)
								.getTextContent();
					}

					// Cached before returning TRUE, so displayStatus and a later
					// updateSimRingStatus see the server's address and confirmation flag.
					dm.setOneCommMobileFwdStatus(active, address, ansConfReq);

					if (!Constants.release)
						Log.d("OneComm", "XML active: " + active);
					if (!Constants.release)
						Log.d("OneComm", "XML address: " + address);
					if (!Constants.release)
						Log.d("OneComm", "XML answerConfirmationRequired: "
								+ ansConfReq);

					return AbstractConstants.XSPStatusEnum.TRUE;

				} catch (Exception e) {
					// Any parse or I/O error, including a missing active element, becomes FALSE.
					if (!Constants.release)
						Log.d("OneComm",
								"EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception  "
										+ e.getLocalizedMessage() );
					return AbstractConstants.XSPStatusEnum.FALSE;
				} finally {
					// A return in this finally block replaces whatever the try or catch returned,
					// so a failed close reports FALSE even after a good parse.
					try {
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
						return AbstractConstants.XSPStatusEnum.FALSE;
					}
				}

			} else {
				// 401 is reported separately so callers can show the unauthorized alert instead of
				// a generic failure.
				if (responseCode == 401) {
					if (!Constants.release)
						Log.d("OneComm", "Call Fail, with code "
								+ httpResult.getStatusLine().getStatusCode()
								+ " Reason: "
								+ httpResult.getStatusLine().getReasonPhrase()
								+ " Entity: "
								+ String.valueOf(httpResult.getEntity()));

					return AbstractConstants.XSPStatusEnum.E401;
				} else {
                    if (!Constants.release)
                        Log.d("OneComm", "Call Fail, with code "
                                + httpResult.getStatusLine().getStatusCode()
                                + " Reason: "
                                + httpResult.getStatusLine().getReasonPhrase() + " Entity: "
                                + String.valueOf(httpResult.getEntity()));

					return AbstractConstants.XSPStatusEnum.FALSE;
				}
			}
		} else {
			if (!Constants.release)
				Log.d("OneComm",
						"getSimRingActiveStatus - HttpResponse is  NULL");

			return AbstractConstants.XSPStatusEnum.FALSE;
		}
	}

	//
	// inner class for AsyncTask (update mobile forward / SIM ring state)
	//
	private class UpdateMobileForwardStateAsyncTask extends
			AsyncTask<Object, Void, Integer> {
		/**
		 * The requested state is read from params[0] in the background. onPostExecute uses it to
		 * put the toggle back on failure.
		 */
		boolean active = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showCallForwardDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Both confirm dialogs pass a single Boolean through execute(true) or execute(false);
			// any other argument would fail this cast.
			active = (Boolean) params[0];

			if (!Constants.release)
				Log.d("OneComm",
						"UpdateMobileForwardStateAsyncTask - Check Connection");
			if (!AppUtil.hasDataConnection(AbstractOneCommPresenceMgntMenuActivity.this)) {
				return NO_INTERNET_CONNECTION;
			}

			int accStatus = DialPadActivity.callAPICheckAccountStatus(
					AbstractOneCommPresenceMgntMenuActivity.this, dm);
			switch (accStatus) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
				return accStatus;
			default:
				break;
			}

			if (!Constants.release)
				Log.d("OneComm",
						"UpdateMobileForwardStateAsyncTask - All pre-check is done");

			// Order: write simultaneous ring, set feature group "0", then reread the number or
			// status so the cache matches what the server now holds.
			AbstractConstants.XSPStatusEnum updateSimResult = updateSimRingStatus(
					active, dm, AbstractOneCommPresenceMgntMenuActivity.this);

			if (updateSimResult == AbstractConstants.XSPStatusEnum.FALSE) {
				return ONECOMM_CALL_FORWARD_FAIL;
			} else if (updateSimResult == AbstractConstants.XSPStatusEnum.E401) {
				return ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL;
			}

			// A failure here is reported as the same generic forward failure as a failed PUT.
			if (!CallMgntPresenceMgntActivity.callAPISetFeatureGroup("0", dm)) {
				return ONECOMM_CALL_FORWARD_FAIL;
			}

			// get user's mobile number
			if (dm.getRecording().equalsIgnoreCase("TRUE")
					|| dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
				String phoneNumber = HttpXSPUtil
						.broadworksAnywhereGetDN(AbstractOneCommPresenceMgntMenuActivity.this);
				if (phoneNumber == null) {
					return ONECOMM_CALL_FORWARD_FAIL;
				}
				dm.setLastUseSimRingNumber(phoneNumber);
			} else {
				AbstractConstants.XSPStatusEnum smRingRsp = getSimRingStatus(
						dm, AbstractOneCommPresenceMgntMenuActivity.this);
				if (smRingRsp == AbstractConstants.XSPStatusEnum.FALSE) {
					return ONECOMM_CALL_FORWARD_FAIL;
				}
			}

			return ONECOMM_CALL_FORWARD_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissCallForwardDialog();

			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);
			} else if (result.equals(ONECOMM_CALL_FORWARD_SUCCESS)) {
				displayStatus();
			} else if (result
					.equals(ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL)) {
				showDialog(ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL);
			} else if (result.equals(ONECOMM_CALL_FORWARD_FAIL)
					|| result.equals(5)) {
				mobileFwdToogle.setChecked(!active);
				showDialog(ONECOMM_CALL_FORWARD_FAIL);
			} else {
				showDialog(result);
			}
		}
	}

	/**
	 * Builds the XML body from the cached address and confirmation flag, which an earlier
	 * getSimRingStatus supplies. The PUT blocks, so call this off the UI thread.
	 */
	public static AbstractConstants.XSPStatusEnum updateSimRingStatus(
			boolean active, DataManipulate dm, Context c) {

		String encodedAuthXSP = dm.getEncodedAuthXSP();
		String actionURL = "/com.broadsoft.xsi-actions/v2.0/user/"
				+ dm.getXSIUserName()
				+ "/services/SimultaneousRingPersonal";

		String body = CallMgntPresenceMgntActivity.setupHttpSimRingXML(active,
				dm.getOneCommMobileFwdAddress(),
				dm.getOneCommMobileFwdAnswerConfReq(), dm);

		if (!Constants.release)
			Log.d("OneComm", "XML: " + body);

		HttpXSPUtil qUtil = new HttpXSPUtil("https://xsp.provider.example", actionURL,
				encodedAuthXSP, body);

		int result = qUtil.runPut(c);

		// 1104 is a failure, 1105 is unauthorized, anything else is success
		if (result == 1104) { // false
			return AbstractConstants.XSPStatusEnum.FALSE;
		} else if (result == 1105) { // 401
			return AbstractConstants.XSPStatusEnum.E401;
		} else { // true
			return AbstractConstants.XSPStatusEnum.TRUE;
		}

	}

	//
	// inner class for AsyncTask (Qrcode Status Check)
	//
	private class QrcodeStatusAsyncTask extends
			AsyncTask<Object, Void, Integer> {

		/**
		 * Set only when the status request fails; onPostExecute checks it before it looks at the
		 * result.
		 */
		boolean retrvQrcodeStatusFail = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showQrcodeDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if (!Constants.release)
				Log.d("OneComm",
						"QrcodeStatusAsyncTask - Check Connection");
			if (!AppUtil.hasDataConnection(AbstractOneCommPresenceMgntMenuActivity.this)) {
				return NO_INTERNET_CONNECTION;
			}

			// Opened in the background before the request; nothing is written if the request
			// fails.
			SharedPreferences.Editor editor = getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE).edit();
			QrcodeInfo qrcodeInfo = new QrcodeInfo();

			// The content handler is given qrcodeInfo, whose host user id is stored below; a false
			// return ends the task with the failure code.
			if (!QrcodeActivity.HttpGetQrcodeStatus(new QrCodeInfoXMLContentHandler(qrcodeInfo), getApplicationContext())) {
                retrvQrcodeStatusFail = true;
                return ONECOMM_QRCODE_STATUS_FAIL;
            }

			editor.putString("hostUserId", qrcodeInfo.getHostUserId());
			// apply updates the in-memory preferences at once and writes to disk later.
			editor.apply();

			return ONECOMM_QRCODE_STATUS_SUCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissQrcodeDialog();

			if (result.equals(NO_INTERNET_CONNECTION)) {
				showDialog(NO_INTERNET_CONNECTION);
			} else if (retrvQrcodeStatusFail) {
				showDialog(ONECOMM_QRCODE_STATUS_FAIL);
			} else if (result.equals(ONECOMM_QRCODE_STATUS_SUCESS)) {
                QrcodeInfo qrcodeInfo = new QrcodeInfo();
                DataManipulate dataManipulate = new DataManipulate(AbstractOneCommPresenceMgntMenuActivity.this);

                if (!Constants.release)
                    Log.d("OneComm",
                            "QrcodeStatusAsyncTask - getHostUserId: " + dataManipulate.getHostUserId());

                // Compares the stored host user id with the literal "hostUserId". A match opens
                // QrcodeActivity, and any other value shows the logout prompt.
                if (dataManipulate.getHostUserId().equals("hostUserId")) {
                    Intent intent = new Intent(AbstractOneCommPresenceMgntMenuActivity.this,
                            QrcodeActivity.class);
                    startActivity(intent);
                } else {
                    showDialog(ONECOMM_QRCODE_LOGOUT);
                }
			}
		}
	}

	// render dialog
	protected Dialog onCreateDialog(int id) {
		// Called the first time showDialog uses an id. The returned dialog is cached and reused,
		// so text and listeners built here stay fixed for later shows of that id.
		Dialog dialog = null;

		switch (id) {
		// Returns null because the handler shows its own unauthorized alert. No dialog is cached
		// for this id, so the handler runs again on every showDialog with it.
		case ONECOMM_CALL_FORWARD_STATUS_QUERY_UNAUTHORIZED_FAIL:
			if (!Constants.release)
				Log.d("OneComm",
						"XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");

			HttpStatusCodeHandler xspHandler = new HttpStatusCodeHandler(
					AbstractOneCommPresenceMgntMenuActivity.this);
			xspHandler.showUnauthorizedAlert();
			break;
		case NO_INTERNET_CONNECTION:
			dialog = new AlertDialog.Builder(
					AbstractOneCommPresenceMgntMenuActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.onecomm_presence_mgnt_menu_no_connection)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			break;
		case ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF:
			String displayCallForwardingFail = getString(R.string.onecomm_presence_mgnt_menu_enquiry_known_fail,
					(getString(R.string.onecomm_presence_mgnt_menu_call_fwding)));
			dialog = new AlertDialog.Builder(
					AbstractOneCommPresenceMgntMenuActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(displayCallForwardingFail)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			break;
		case ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_SR:
			String displaySimultaneousRingFail = getString(R.string.onecomm_presence_mgnt_menu_enquiry_known_fail,
					(getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd)));
			dialog = new AlertDialog.Builder(
					AbstractOneCommPresenceMgntMenuActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(displaySimultaneousRingFail)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			break;
		case ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL_CF_SR:
			// Joins the two feature names with a literal " and " inside the known-failure message.
			String displayCallForwardingAndSimultaneousRingFail = getString(R.string.onecomm_presence_mgnt_menu_enquiry_known_fail,
					(getString(R.string.onecomm_presence_mgnt_menu_call_fwding)
							+ " and " + getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd)));
			dialog = new AlertDialog.Builder(
					AbstractOneCommPresenceMgntMenuActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(displayCallForwardingAndSimultaneousRingFail)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			break;
		case ONECOMM_CALL_FORWARD_STATUS_QUERY_FAIL:
			dialog = new AlertDialog.Builder(
					AbstractOneCommPresenceMgntMenuActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(
							R.string.onecomm_presence_mgnt_menu_enquiry_unknown_fail)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();
			break;
		// OK starts the update with true. Cancel unchecks the toggle the user just checked, so the
		// screen keeps matching the server.
		case MOBILE_FWD_ON:
			dialog = new AlertDialog.Builder(
					AbstractOneCommPresenceMgntMenuActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(
							R.string.onecomm_presence_mgnt_menu_mobile_fwd_on_msg)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									new UpdateMobileForwardStateAsyncTask()
											.execute(true);
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									mobileFwdToogle.setChecked(false);
								}
							}).create();
			break;
		// Mirror of the switch-on prompt: OK starts the update with false, and Cancel checks the
		// toggle again.
		case MOBILE_FWD_OFF:
			dialog = new AlertDialog.Builder(
					AbstractOneCommPresenceMgntMenuActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(
							R.string.onecomm_presence_mgnt_menu_mobile_fwd_off_msg)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									new UpdateMobileForwardStateAsyncTask()
											.execute(false);
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									mobileFwdToogle.setChecked(true);
								}
							}).create();
			break;
		case ONECOMM_CALL_FORWARD_FAIL:
			dialog = new AlertDialog.Builder(
					AbstractOneCommPresenceMgntMenuActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(
							R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg)
					.setPositiveButton(R.string.common_ok, null)
					.setCancelable(false).create();

			break;
            case ONECOMM_QRCODE_STATUS_FAIL:
                dialog = new AlertDialog.Builder(
                        AbstractOneCommPresenceMgntMenuActivity.this,
                        R.style.SmartlineAlertDialogStyle)
                        .setMessage(
                                R.string.onecomm_qrcode_status_fail)
                        .setPositiveButton(R.string.common_ok, null)
                        .setCancelable(false).create();

                break;
            case ONECOMM_QRCODE_LOGOUT:
                dialog = new AlertDialog.Builder(
                        AbstractOneCommPresenceMgntMenuActivity.this,
                        R.style.SmartlineAlertDialogStyle)
                        .setMessage(
                                R.string.onecomm_qrcode_logout)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialoginterface, int i) {
                                        // The logout call runs on a worker thread to keep network
                                        // work off the UI thread. Toast needs a Looper on the
                                        // thread that shows it, so this thread prepares one and
                                        // then runs its loop.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (QrcodeActivity.APIQrcodeLogout(AbstractOneCommPresenceMgntMenuActivity.this))
                                                {
                                                    Looper.prepare();
                                                    Toast.makeText(getApplicationContext(), "QRCode logout success", Toast.LENGTH_LONG).show();
                                                    Looper.loop();
                                                }
                                                else {
                                                    Looper.prepare();
                                                    Toast.makeText(getApplicationContext(), "QRCode logout failed", Toast.LENGTH_LONG).show();
                                                    Looper.loop();
                                                }
                                            }
                                        }).start();
                                    }
                                })
                        .setNegativeButton(R.string.common_cancel, null)
                        .create();

                break;
		// Cases 1, 2, 3, 6 and 7 are account statuses passed straight through from the tasks. 1
		// and 2 only inform, while 3, 6 and 7 log the account out and return to login.
		case 1:
			dialog = new AlertDialog.Builder(
					AbstractOneCommPresenceMgntMenuActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_suspended)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
								}
							}).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(
					AbstractOneCommPresenceMgntMenuActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_tos)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
								}
							}).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(
					AbstractOneCommPresenceMgntMenuActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_terminated).setCancelable(false)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									// The reason string tags why the account is logged out; case 6
									// passes the device pin reason instead.
									AppUtil.AccountAuthenIncorrectLogout(
											AbstractOneCommPresenceMgntMenuActivity.this,
											dm,
											"AUTH_FAIL_PASSWORD");
									forceLogOut();
								}
							}).create();
			break;
		case 7:
			dialog = new AlertDialog.Builder(
					AbstractOneCommPresenceMgntMenuActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_auth_fail_pwd)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									AppUtil.AccountAuthenIncorrectLogout(
											AbstractOneCommPresenceMgntMenuActivity.this,
											dm,
											"AUTH_FAIL_PASSWORD");
									forceLogOut();
								}
							}).create();

			break;
		case 6:
			dialog = new AlertDialog.Builder(
					AbstractOneCommPresenceMgntMenuActivity.this,
					R.style.SmartlineAlertDialogStyle)
					.setMessage(R.string.account_auth_fail_dpin)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									AppUtil.AccountAuthenIncorrectLogout(
											AbstractOneCommPresenceMgntMenuActivity.this,
											dm,
											"AUTH_FAIL_DEVICE_PIN");
									forceLogOut();
								}
							}).create();
			break;
		// Any other id, including account status 5, gets null, and nothing is shown.
		default:
			break;
		}

		return dialog;
	}

	// handle hardware click
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Assumes the activity is hosted in a TabActivity, and the cast fails otherwise. Back from
		// a non-home tab switches to the home tab, and back on the home tab finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			TabActivity parentActivity = (TabActivity) this.getParent();
			TabHost tabs = parentActivity.getTabHost();
			String currentPage = tabs.getCurrentTabTag();

			String homeTabPage = dm.getHomeTabPage();

			if (currentPage.equals(homeTabPage)) {
				finish();
			} else {
				tabs.setCurrentTabByTag(homeTabPage);
			}

			// Consumes the back key in both cases, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// force logout
	private void forceLogOut() {
		// Starts login before finishing, so the user lands on the login screen rather than leaving
		// the app.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * firstTime allows one session renewal. On sessionExpired the session id is fetched and the
	 * query reruns with firstTime false, so a second expiry ends with an alert instead of looping.
	 */
	public void getMetaSwitchCF(final Context context, final boolean firstTime) {
		PlatformAPI.getMetaSwitchCallForwarding(context,
				new ApiResultCallback() {
					@Override
					public void onFailResult(int responseCode,
							String responseBody) {
						if (!Constants.release) Log.d("OneComm", "MetaSwitch response code = " + responseCode);
						dismissCallForwardDialog();
						showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_enquiry_unknown_fail), String.valueOf(responseCode));
					}

					@Override
					public void onSuccessResult(int responseCode,
							String responseBody) {
						try {
							int immediateForwardingLength = 0;
							// data[0] is parsed before the session check, so a body with no data
							// array throws and shows the generic failure without retrying.
							JSONObject jObject = new JSONObject(responseBody);
							JSONArray responseArray = jObject.getJSONArray("data");
							JSONObject immediateForwardingJsonObject = responseArray.getJSONObject(0);
							immediateForwardingLength = immediateForwardingJsonObject.length();
							if (!Constants.release) Log.d("OneComm", "Immediate Forwarding data length: " + immediateForwardingLength);


							// Matched as a substring anywhere in the raw body, not as a parsed
							// field.
							if (responseBody.contains("sessionExpired")) {
								if (firstTime) {
										if (!Constants.release) Log.d("OneComm", "sessionExpired first time");
										new MetaSwitchSessionId().getMetaSwitchSessionId(context, new ApiResultCallback() {
											@Override
											public void onFailResult(int responseCode, String responseBody) {
												showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_enquiry_unknown_fail), String.valueOf(responseCode));
												dismissCallForwardDialog();
											}

											@Override
											public void onSuccessResult(int responseCode, String responseBody) {
												// The progress dialog stays up across the retry; the
												// recursive call dismisses it.
												if (responseCode == 200) {
													getMetaSwitchCF(context,false);
												} else {
													dismissCallForwardDialog();
													showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_enquiry_unknown_fail), String.valueOf(responseCode));
												}
											}
										});

								} else {
									dismissCallForwardDialog();
									showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_enquiry_unknown_fail), String.valueOf(responseCode));
									if (!Constants.release) Log.d("OneComm", "sessionExpired second time,end");
								}
							} else {
								if (!Constants.release) Log.d("OneComm", "Get MetaSwitchSessionId success");
								// Post-handling runs before dismissal and repaints through
								// displayStatus when its parsing succeeds.
								metaSwitchCFPostResultHandling(responseArray, immediateForwardingJsonObject, dm);
								dismissCallForwardDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dismissCallForwardDialog();
							// A null code leaves the alert as the bare message, with no
							// parenthesised code.
							showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_enquiry_unknown_fail), null);
						}
					}
				});
	}

	/**
	 * Expects data[0], data[1] and data[2] to hold immediate, busy and no-answer forwarding. Each
	 * holds a data object carrying Number and Enabled. Every read happens before the first setter,
	 * so a missing key throws and leaves the cache and screen unchanged.
	 */
	public void metaSwitchCFPostResultHandling(JSONArray responseArray, JSONObject immediateForwardingJsonObject, DataManipulate dm) {
		String immediateForwardingNumber;
		String immediateForwardingCfAction;
		String busyForwardingNumber;
		String busyForwardingCfAction;
		String noAnswerForwardingNumber;
		String noAnswerForwardingCfAction;
		try {
			// This getString only feeds a log line, but it still throws if data is absent, before
			// any value is cached.
			if (!Constants.release) Log.d("OneComm", "Immediate Forwarding data result: " + immediateForwardingJsonObject.getString("data"));
			JSONObject immediateForwardingDataObject = immediateForwardingJsonObject.getJSONObject("data");
			immediateForwardingNumber = immediateForwardingDataObject.getString("Number");
			immediateForwardingCfAction = immediateForwardingDataObject.getString("Enabled");
			JSONObject busyForwardingJsonObject = responseArray.getJSONObject(1);
			if (!Constants.release) Log.d("OneComm", "Busy Forwarding data result: " + busyForwardingJsonObject.getString("data"));
			JSONObject busyForwardingDataObject = busyForwardingJsonObject.getJSONObject("data");
			busyForwardingNumber = busyForwardingDataObject.getString("Number");
			busyForwardingCfAction = busyForwardingDataObject.getString("Enabled");
			JSONObject noAnswerForwardingJsonObject = responseArray.getJSONObject(2);
			if (!Constants.release) Log.d("OneComm", "No Answer Forwarding data result: " + noAnswerForwardingJsonObject.getString("data"));
			JSONObject noAnswerForwardingDataObject = noAnswerForwardingJsonObject.getJSONObject("data");
			noAnswerForwardingNumber = noAnswerForwardingDataObject.getString("Number");
			noAnswerForwardingCfAction = noAnswerForwardingDataObject.getString("Enabled");
			if (!Constants.release)
				Logger.d("Immediate Forwarding Number: " + immediateForwardingNumber
						+ "\nImmediate Forwarding cfAction: " + immediateForwardingCfAction
						+ "\nBusy Forwarding Number: " + busyForwardingNumber
						+ "\nBusy Forwarding cfAction: " + busyForwardingCfAction
						+ "\nNo Answer Forwarding Number: " + noAnswerForwardingNumber
						+ "\nNo Answer Forwarding cfAction: " + noAnswerForwardingCfAction);
			// Only the exact string "true" counts as enabled. For example, "Enabled":"TRUE" is
			// stored as "false". The setters store the values upper-cased, so they match the "TRUE"
			// literals that displayStatus compares against.
			dm.setOneCommCallFwdCfaActive(immediateForwardingCfAction.equals("true") ? "true" : "false");
			dm.setOneCommCallFwdCfaNumber(immediateForwardingNumber);
			dm.setOneCommCallFwdCfbActive(busyForwardingCfAction.equals("true") ? "true" : "false");
			dm.setOneCommCallFwdCfbNumber(busyForwardingNumber);
			dm.setOneCommCallFwdCfnaActive(noAnswerForwardingCfAction.equals("true") ? "true" : "false");
			dm.setOneCommCallFwdCfnaNumber(noAnswerForwardingNumber);
			// Repaints only after all three number and state pairs are cached.
			displayStatus();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a code the message becomes, for example, "text(500)"; a null code leaves it as is. The
	 * alert is shown directly, so onCreateDialog never caches or rebuilds it.
	 */
	public void showAlertDialog(String showMsg, String respCode) {
		String displayMsg = showMsg;
		if (respCode != null) {
			displayMsg = displayMsg + "(" + respCode + ")";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		builder.setCancelable(false);
		builder.setMessage(displayMsg);
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Same alert as showAlertDialog, with no code suffix.
	 */
	public void showAlertDialogWithNoStatusCode(String showMsg) {
		String displayMsg = showMsg;

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
		builder.setCancelable(false);
		builder.setMessage(displayMsg);
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
