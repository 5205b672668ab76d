/*
 * Lets the user pick how office calls are indicated (push, voice, both or off) and whether answer
 * confirmation is required, keeping the choice in the DataManipulate preferences. Each tap either
 * starts ToggleAnswerConfirmAsyncTask directly or after a confirmation dialog. The task either
 * resends the simultaneous-ring settings through reEnableSimRing or toggles answer confirmation
 * through the broadworksAnywhere calls. Its onPostExecute saves the outcome and calls
 * displayStatus to redraw the checkmarks. When Constants.debugMultiDevicesLabel is set, the label
 * checkbox runs the push register or unregister task, which writes the indicator before the
 * network call and restores it on failure. Task results double as the dialog ids that
 * onCreateDialog builds.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.util.ArrayList;

public class OfficeCallIndicatorActivity extends CustomActivity {
	/**
	 * Preference store shared by the UI, the dialogs and all three tasks, including their
	 * background threads. It stays null until onCreate assigns it, so no listener or task may run
	 * before onCreate.
	 */
	DataManipulate dm = null;

	ImageView imgPushNotification = null;
	ImageView imgVoiceNotification = null;
	ImageView imgPushAndVoiceNotification = null;
	ImageView imgNotificationOff = null;
	ImageView imgLableNotification = null;
	ImageView imgAnswerConf = null;

	/**
	 * Each of these codes is both a task result and an id passed to showDialog, so onCreateDialog
	 * switches on the same values. They must stay distinct from one another and from the
	 * account-status ids 1, 2 and 3 that pushNotificationRegisterAsyncTask returns.
	 */
	private final int NO_INTERNET_CONNECTION = 2002;
	private final int SET_ANSWER_CONF_FAIL = 2006;
	/**
	 * 4000 has no case in onCreateDialog; onPostExecute handles it with HttpStatusCodeHandler
	 * instead of showDialog.
	 */
	private final int SET_ANSWER_CONF_UNAUTHORIZED_FAIL = 4000;
	/**
	 * SET_ANSWER_CONF_SUCCESS is the only success dialog. The ON and OFF codes below exist so
	 * onPostExecute knows which answer-confirmation value to store before showing it.
	 */
	private final int SET_ANSWER_CONF_SUCCESS = 2007;
	private final int SET_ANSWER_CONF_ON_SUCCESS = 2008;
	private final int SET_ANSWER_CONF_OFF_SUCCESS = 2009;

	private final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
	private final int ACCOUNT_INVALID_PASSWORD = 5017;

	/**
	 * Only PUSH_NOTIFICATION_FAIL has a dialog case. XSP_ERROR_UNAUTHORIZED_FAIL is shown with
	 * that same fail dialog, and PUSH_NOTIFICATION_SUCCESS only redraws.
	 */
	private final int PUSH_NOTIFICATION_FAIL = 6000;
	private final int XSP_ERROR_UNAUTHORIZED_FAIL = 6001;
	private final int PUSH_NOTIFICATION_SUCCESS = 6002;

	/**
	 * Used as a case label in reEnableSimRing, which Java allows only because it is final with a
	 * literal initializer.
	 */
	public final String FGNAME_OUT_OF_TOWN = "3";

	/**
	 * A single progress dialog shared by all three tasks. It is set back to null after each
	 * dismiss.
	 */
	private ProgressDialog mUpdateSIMRingSettingDialog;

	/**
	 * Binds the layout, wires each row to a fixed (enable, mode) pair for
	 * ToggleAnswerConfirmAsyncTask, and ends with displayStatus so the first draw reflects the
	 * stored preferences. The dm assignment must come before any listener can fire, since every
	 * listener reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.hideTitle(this);

		setContentView(R.layout.offlice_call_indicator_setting);

		if (!Constants.release) {
			Log.d("OneComm", "OfficeCallIndicatorActivity onCreate");
		}

		dm = new DataManipulate(this);

		LinearLayout group_office_call_indicator_setting_push_notification = (LinearLayout) findViewById(R.id.group_office_call_indicator_setting_push_notification);
		LinearLayout group_office_call_indicator_setting_voice_notification = (LinearLayout) findViewById(R.id.group_office_call_indicator_setting_voice_notification);
		LinearLayout group_office_call_indicator_push_and_voice_notification = (LinearLayout) findViewById(R.id.group_office_call_indicator_push_and_voice_notification);
		LinearLayout group_office_call_indicator_off = (LinearLayout) findViewById(R.id.group_office_call_indicator_off);
		LinearLayout group_office_call_indicator_notification_label = (LinearLayout) findViewById(R.id.group_office_call_indicator_notification_label);
		LinearLayout group_office_call_indicator_answer_conf = (LinearLayout) findViewById(R.id.group_office_call_indicator_answer_conf);
		imgPushNotification = (ImageView) findViewById(R.id.img_setting_office_call_indicator_push_notification);
		imgVoiceNotification = (ImageView) findViewById(R.id.img_setting_office_call_indicator_Voice_notification);
		imgPushAndVoiceNotification = (ImageView) findViewById(R.id.img_setting_office_call_indicator_push_and_voice_notification);
		imgNotificationOff = (ImageView) findViewById(R.id.img_office_call_indicator_off);
		imgLableNotification = (ImageView) findViewById(R.id.img_office_call_indicator_notification_label_box);
		imgAnswerConf = (ImageView) findViewById(R.id.img_office_call_indicator_answer_conf);
		TextView txt_call_mgnt_presence_mgnt_detail_private_remark = (TextView) findViewById(R.id.txt_call_mgnt_presence_mgnt_detail_private_remark);

		// A mode row starts the task with no confirmation dialog. The first argument is the
		// answer-confirmation flag, and the second is the indicator value, which is saved only on
		// success. Push alone and off send FALSE; the two voice modes send TRUE.
		group_office_call_indicator_setting_push_notification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					new ToggleAnswerConfirmAsyncTask().execute("FALSE", "PUSH_NOTIFICATION");
			}
		});

		group_office_call_indicator_setting_voice_notification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					new ToggleAnswerConfirmAsyncTask().execute("TRUE", "VOICE_NOTIFICATION");
			}
		});

		group_office_call_indicator_push_and_voice_notification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					new ToggleAnswerConfirmAsyncTask().execute("TRUE", "PUSH_AND_VOICE_NOTIFICATION");
			}
		});

		group_office_call_indicator_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					new ToggleAnswerConfirmAsyncTask().execute("FALSE", "OFFICE_CALL_INDICATOR_OFF");
			}
		});

		// The label box is drawn checked exactly when the stored indicator is PUSH_NOTIFICATION. A
		// tap therefore offers to disable in that case and to enable in every other case.
		imgLableNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dm.getOfficeCallIndicator().equalsIgnoreCase("PUSH_NOTIFICATION")) {
					OfficeCallIndicatorActivity.this.showDisableLableNotificationConfirmDlg();
				}
				else {
					OfficeCallIndicatorActivity.this.showEnableLableNotificationConfirmDlg();
				}
			}
		});

		// When answer confirmation is stored as TRUE, a tap offers to turn the indicator off.
		// Otherwise it offers VOICE_NOTIFICATION with confirmation on, which is the same pair the
		// voice row sends.
		imgAnswerConf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dm.getAnswerConfirmationRequired().equalsIgnoreCase("TRUE")) {
					if (!Constants.release) {
						Log.d("OneComm", "Answer Confirmation FALSE");
					}
					OfficeCallIndicatorActivity.this.showDisableAnswerConfirmationConfirmDlg();
				}
				else {
					if (!Constants.release) {
						Log.d("OneComm", "Answer Confirmation TRUE");
					}
					if (!Constants.release) {
						Log.d("OneComm", "Answer Confirmation Confirm?");
					}
					OfficeCallIndicatorActivity.this.showEnableAnswerConfirmationConfirmDlg("TRUE", "VOICE_NOTIFICATION");
				}
			}
		});

		displayStatus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Redraws from stored preferences only and never asks the server. All four mode images are
	 * reset first, so at most one is on; an indicator that matches no case, such as an empty
	 * string, leaves all four off. The stored indicator must be non-null, because a switch on a
	 * null String throws NullPointerException.
	 */
	private void displayStatus() {
		String indicator = dm.getOfficeCallIndicator();

		imgPushNotification.setImageResource(R.drawable.btn_check_buttonless_off);
		imgVoiceNotification.setImageResource(R.drawable.btn_check_buttonless_off);
		imgPushAndVoiceNotification.setImageResource(R.drawable.btn_check_buttonless_off);
		imgNotificationOff.setImageResource(R.drawable.btn_check_buttonless_off);

		switch(indicator) {
			case "PUSH_NOTIFICATION":
				imgPushNotification.setImageResource(R.drawable.btn_check_buttonless_on);
				break;
			case "VOICE_NOTIFICATION":
				imgVoiceNotification.setImageResource(R.drawable.btn_check_buttonless_on);
				break;
			case "PUSH_AND_VOICE_NOTIFICATION":
				imgPushAndVoiceNotification.setImageResource(R.drawable.btn_check_buttonless_on);
				break;
			case "OFFICE_CALL_INDICATOR_OFF":
				imgNotificationOff.setImageResource(R.drawable.btn_check_buttonless_on);
				break;
		}

		if (dm.getOfficeCallIndicator().equalsIgnoreCase("PUSH_NOTIFICATION")) {
			imgLableNotification.setImageResource(R.drawable.white_checkbox_select);
		}
		else {
			imgLableNotification.setImageResource(R.drawable.white_checkbox);
		}

		if (dm.getAnswerConfirmationRequired().equalsIgnoreCase("TRUE")) {
			imgAnswerConf.setImageResource(R.drawable.white_checkbox_select);
		}
		else {
			imgAnswerConf.setImageResource(R.drawable.white_checkbox);
		}
	}

	/**
	 * Picks the prompt text from mode; a mode matching none of the three leaves the message empty.
	 * Yes starts ToggleAnswerConfirmAsyncTask with the same pair, and No only closes the dialog.
	 * In this file it is only called with TRUE and VOICE_NOTIFICATION.
	 */
	public void showEnableAnswerConfirmationConfirmDlg(final String enable, final String mode) {

		String strSettingupBW = "";
		if (mode.equalsIgnoreCase("PUSH_NOTIFICATION")) {
			strSettingupBW = getString(R.string.setting_office_call_indicator_enable_push_noti_prompt);
		}
		else if (mode.equalsIgnoreCase("VOICE_NOTIFICATION")) {
			strSettingupBW = getString(R.string.setting_office_call_indicator_enable_voice_noti_prompt);
		}
		else if (mode.equalsIgnoreCase("PUSH_AND_VOICE_NOTIFICATION")) {
			strSettingupBW = getString(R.string.setting_office_call_indicator_enable_push_and_voice_noti_prompt);
		}

		new AlertDialog.Builder(this).setMessage(strSettingupBW)
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (!Constants.release) {
						Log.d("OneComm", "Answer Confirmation ON");
					}
					new ToggleAnswerConfirmAsyncTask().execute(enable, mode);
				}
			})
			.setNegativeButton(R.string.common_no,null).show();
	}

	/**
	 * Yes always sends FALSE with OFFICE_CALL_INDICATOR_OFF, so disabling answer confirmation also
	 * switches the indicator off once the task succeeds.
	 */
	public void showDisableAnswerConfirmationConfirmDlg() {
		new AlertDialog.Builder(this).setMessage(R.string.setting_office_call_indicator_disable_prompt)
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (!Constants.release) {
						Log.d("OneComm", "Answer Confirmation OFF");
					}
					new ToggleAnswerConfirmAsyncTask().execute("FALSE", "OFFICE_CALL_INDICATOR_OFF");
				}
			})
			.setNegativeButton(R.string.common_no,null).show();
	}

	/**
	 * With Constants.debugMultiDevicesLabel set, enabling goes through the register task, which
	 * checks the account and registers the push token. Without it, the indicator is only written
	 * locally and redrawn, with no network call.
	 */
	public void showEnableLableNotificationConfirmDlg() {
		new AlertDialog.Builder(this).setMessage(R.string.setting_office_call_indicator_enable_label_noti_prompt)
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (Constants.debugMultiDevicesLabel) {
						new pushNotificationRegisterAsyncTask().execute();
					}
					else {
						dm.setOfficeCallIndicator("PUSH_NOTIFICATION");
						displayStatus();
					}
				}
			})
			.setNegativeButton(R.string.common_no,null).show();
	}

	/**
	 * Mirrors the enable dialog: with the debug flag the unregister task runs, otherwise only the
	 * local preference changes to OFFICE_CALL_INDICATOR_OFF.
	 */
	public void showDisableLableNotificationConfirmDlg() {
		new AlertDialog.Builder(this).setMessage(R.string.setting_office_call_indicator_disable_label_noti_prompt)
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (Constants.debugMultiDevicesLabel) {
						new pushNotificationUnregisterAsyncTask().execute();
					}
					else {
						dm.setOfficeCallIndicator("OFFICE_CALL_INDICATOR_OFF");
						displayStatus();
					}
				}
			})
			.setNegativeButton(R.string.common_no,null).show();
	}

	/**
	 * Builds a new progress dialog only when none is showing, so a task started while one is
	 * visible reuses it instead of stacking another. The dialog cannot be cancelled, so the user
	 * waits until a task's onPostExecute dismisses it.
	 */
	private void showUpdateSIMRingSettingDialog() {
		if (this.mUpdateSIMRingSettingDialog == null || !this.mUpdateSIMRingSettingDialog.isShowing()) {
			this.mUpdateSIMRingSettingDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
			this.mUpdateSIMRingSettingDialog.setTitle(getString(R.string.setting_answer_conf_required));
			this.mUpdateSIMRingSettingDialog.setMessage(getString(R.string.setting_answer_conf_required_loading));
			this.mUpdateSIMRingSettingDialog.setCancelable(false);
			mUpdateSIMRingSettingDialog.show();
		}
	}

	/**
	 * Clearing the reference after dismissing makes the next show build a fresh dialog. If the
	 * dialog is not showing, nothing happens and the reference is kept.
	 */
	private void dismissUpdateSIMRingSettingDialog() {
		if (this.mUpdateSIMRingSettingDialog != null && this.mUpdateSIMRingSettingDialog.isShowing()) {
			this.mUpdateSIMRingSettingDialog.dismiss();
			this.mUpdateSIMRingSettingDialog = null;
		}
	}

	/**
	 * Runs on the task's background thread. It fetches the user profile, maps the feature group to
	 * a presence mode stored in dm, and, for the EVERYWHERE and PRIVATE modes only, sends the
	 * simultaneous-ring settings with an HTTP PUT. Paths that reach the end return ON or OFF
	 * success according to enable, and the caller saves the indicator only on those two results.
	 */
	public int reEnableSimRing(String enable) {
		if (!Constants.release) {
			Log.d("OneComm", "reEnableSimRing - Check Account Status");
		}
		UserProfile up = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(OfficeCallIndicatorActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());

		// Only result code 0 counts as a successful fetch. The feature group is stored first, so
		// the reads of dm that follow see the new value.
		if (up != null && "0".equals(up.getResultCode())) {
			if (!Constants.release) {
				Log.d("OneComm", "reEnableSimRing - Retrieve profile Succeed");
			}
			dm.setFeatureGroup(up.getFeatureGroup());
			// Check FGNAME status and map it to a presence management mode
			String fgname = dm.getFeatureGroup();
			if (!Constants.release) {
				Log.d("OneComm", "reEnableSimRing - FGNAME: " + fgname);
			}
			// A null or empty feature group skips the mapping, and the outer else returns
			// SET_ANSWER_CONF_FAIL.
			if (fgname != null && !fgname.equals("")) {
				switch (fgname) {
					case "1":
						if (!Constants.release) {
							Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_REACH_ME_EVERYWHERE");
						}
						dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
						break;
					case "2":
						if (!Constants.release) {
							Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_IN_A_MEETING");
						}
						dm.setSelectedPresMgntMode("MODE_MEETING");
						break;
					case FGNAME_OUT_OF_TOWN:
						if (!Constants.release) {
							Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_OUT_OF_TOWN");
						}
						dm.setSelectedPresMgntMode("MODE_FOREIGN");
						break;
					case "4":
						if (!Constants.release) {
							Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_PRIVATE_LIFE");
						}
						dm.setSelectedPresMgntMode("MODE_PRIVATE");
						break;
					case "0":
					case "NA":
						if (!Constants.release) {
							Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_NONE");
						}
						dm.setSelectedPresMgntMode("MODE_NONE");
						break;
					// An unlisted group, for example 5, returns failure before any PUT, but the
					// feature group stored above stays saved.
					default:
						return SET_ANSWER_CONF_FAIL;
				}

				String selectedPresMgntMode = dm.getSelectedPresMgntMode();
				// Only these two modes contact the server. MEETING, FOREIGN and NONE fall through
				// to the ON or OFF success result with no PUT.
				if(selectedPresMgntMode.equals("MODE_EVERYWHERE") || selectedPresMgntMode.equals("MODE_PRIVATE")) {
					// With no stored simultaneous-ring number there is nothing to send, so the
					// result depends on enable alone.
					if (dm.getlastUseSimRingNumber().equals("")) {
						if (enable.equalsIgnoreCase("TRUE")) {
							return SET_ANSWER_CONF_ON_SUCCESS;
						} else {
							return SET_ANSWER_CONF_OFF_SUCCESS;
						}
					}

					String simNumber = dm.getlastUseSimRingNumber();
					String uri = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
					String basicAuth = dm.getEncodedAuthXSP();
					// enable is lowercased before it goes into the XML, so TRUE is sent as true.
					String finalEnable = enable.toLowerCase();

					// selectedBool is true only when the stored simultaneous-ring status is 0; any
					// other value, such as 1, leaves it false.
					boolean selectedBool = false;
					int simultaneousRingStatus = dm.getSimultaneousRingStatus();
					switch (simultaneousRingStatus) {
						case 0:
							selectedBool = true;
							break;
					}

					String replaceXml = CallMgntPresenceMgntActivity.setupHttpSimRingXML(selectedBool, simNumber, finalEnable, dm);
					HttpXSPUtil httpPut = new HttpXSPUtil("https://xsp.operator.example", uri, basicAuth, replaceXml);

					// Only statuses 1105 and 1104 count as failures, mapped to unauthorized and
					// general failure respectively. Any other status continues to the success
					// result.
					int xspStatus = httpPut.runPut(this);
					if (xspStatus == 1105) {
						return SET_ANSWER_CONF_UNAUTHORIZED_FAIL;
					}
					else if (xspStatus == 1104) {
						return SET_ANSWER_CONF_FAIL;
					}
				}

				if (enable.equalsIgnoreCase("TRUE")) {
					return SET_ANSWER_CONF_ON_SUCCESS;
				}
				else {
					return SET_ANSWER_CONF_OFF_SUCCESS;
				}
			}
			else {
				return SET_ANSWER_CONF_FAIL;
			}
		}
		else if (up != null && up.getResultCode() != null && up.getResultCode().equals("1008") && up.getMessage().contains("Matched")) {
			if (!Constants.release) {
				Log.d("OneComm", "auto retrieve profile fail - 1008 - Password incorrect");
			}
			return ACCOUNT_INVALID_PASSWORD;
		}
		else if (up != null && up.getResultCode() != null && up.getResultCode().equals("1016") && up.getMessage().contains("devicePIN")) {
			if (!Constants.release) {
				Log.d("OneComm", "auto retrieve profile fail - 1016 - Device Pin Invalid");
			}
			return ACCOUNT_INVALID_DEVICE_PIN;
		}
		else {
			return SET_ANSWER_CONF_FAIL;
		}
	}

	/**
	 * Expects two String parameters: the answer-confirmation flag (TRUE or FALSE) and the
	 * indicator value. The indicator is held in officeCallIndicatorSel and written to dm only in
	 * onPostExecute on ON or OFF success, so a failed call leaves the stored choice unchanged.
	 */
	private class ToggleAnswerConfirmAsyncTask extends AsyncTask<Object, Void, Integer> {
		String officeCallIndicatorSel;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showUpdateSIMRingSettingDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if (!Constants.release) {
				Log.d("OneComm", "Check Connection");
			}

			// Without a data connection the task returns before reading its parameters, so
			// officeCallIndicatorSel stays null. onPostExecute does not read it for that result.
			if (!AppUtil.hasDataConnection(OfficeCallIndicatorActivity.this))
				return NO_INTERNET_CONNECTION;

			String enable = (String) params[0];
			officeCallIndicatorSel = (String) params[1];
			int result = SET_ANSWER_CONF_FAIL;

			// Neither recording nor BroadWorks Anywhere: check account status and update simultaneous ring
			if (!dm.getRecording().equals("TRUE") && !dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
				// The recording check is case-sensitive while the broadworkAnywhere check ignores
				// case. For example, recording stored as true in lowercase still takes this path
				// when the other flag is not TRUE.
				result = reEnableSimRing(enable);
			} // Otherwise toggle answer confirmation through BroadWorks Anywhere
			else {
				// A null number means failure and the string E401 means unauthorized. Only a
				// usable number is saved as the last simultaneous-ring number, which
				// reEnableSimRing later reads.
				String simRingNumber = HttpXSPUtil.broadworksAnywhereGetDN(OfficeCallIndicatorActivity.this);

				if(simRingNumber == null) {
					result =  SET_ANSWER_CONF_FAIL;
				}
				else if (simRingNumber.equalsIgnoreCase("E401")) {
					result =  SET_ANSWER_CONF_UNAUTHORIZED_FAIL;
				}
				else {
					dm.setLastUseSimRingNumber(simRingNumber);

					boolean enableBoolean = enable.equalsIgnoreCase("TRUE");

					AbstractConstants.XSPStatusEnum functionResult = HttpXSPUtil.broadworksAnywhereToggleAnswerConfirmationRequired(
							OfficeCallIndicatorActivity.this, enableBoolean);

					// Anything other than FALSE or E401 counts as success here.
					if(functionResult.equals(AbstractConstants.XSPStatusEnum.FALSE)) {
						result = SET_ANSWER_CONF_FAIL;
					}
					else if (functionResult.equals(AbstractConstants.XSPStatusEnum.E401)) {
						result = SET_ANSWER_CONF_UNAUTHORIZED_FAIL;
					}
					else {
						// The success code follows the requested flag rather than anything in the
						// reply, so enable FALSE yields OFF success.
						result = (enableBoolean) ? SET_ANSWER_CONF_ON_SUCCESS : SET_ANSWER_CONF_OFF_SUCCESS;
					}
				}
			}
			return result;
		}

		/**
		 * Runs on the UI thread. It always dismisses the progress dialog first and then maps the
		 * result to a dialog or alert. ON and OFF success write both the answer-confirmation flag
		 * and the selected indicator before displayStatus, so the redraw shows the new state.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissUpdateSIMRingSettingDialog();

			if (result.equals(NO_INTERNET_CONNECTION)) {
				if (!Constants.release) {
					Log.d("OneComm", "NO_INTERNET_CONNECTION");
				}
				showDialog(NO_INTERNET_CONNECTION);
			}
			else if (result.equals(SET_ANSWER_CONF_UNAUTHORIZED_FAIL)) {
				if (!Constants.release) {
					Log.d("OneComm", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
				}
				HttpStatusCodeHandler hsc = new HttpStatusCodeHandler(OfficeCallIndicatorActivity.this);
				hsc.showUnauthorizedAlert();
			}
			else if (result.equals(SET_ANSWER_CONF_FAIL)) {
				showDialog(SET_ANSWER_CONF_FAIL);
			}
			else if (result.equals(SET_ANSWER_CONF_SUCCESS)) {
				showDialog(SET_ANSWER_CONF_SUCCESS);
			}
			else if (result.equals(SET_ANSWER_CONF_ON_SUCCESS)) {
				dm.setAnswerConfirmationRequired("TRUE");
				dm.setOfficeCallIndicator(officeCallIndicatorSel);
				showDialog(SET_ANSWER_CONF_SUCCESS);
				displayStatus();
			}
			else if (result.equals(SET_ANSWER_CONF_OFF_SUCCESS)) {
				dm.setAnswerConfirmationRequired("FALSE");
				dm.setOfficeCallIndicator(officeCallIndicatorSel);
				showDialog(SET_ANSWER_CONF_SUCCESS);
				displayStatus();
			}
			else if (result == ACCOUNT_INVALID_PASSWORD) {
				showDialog(ACCOUNT_INVALID_PASSWORD);
			}
			else if (result == ACCOUNT_INVALID_DEVICE_PIN) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			}
		}
	}

	/**
	 * Android's managed-dialog mechanism calls this the first time showDialog is used with an id
	 * and reuses that dialog for later calls with the same id. Ids 1, 2 and 3 are the suspended,
	 * tos and terminated states returned by pushNotificationRegisterAsyncTask. An id with no case
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
			case NO_INTERNET_CONNECTION:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						// With no connection, pressing OK closes the whole screen.
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					}).create();

				break;
			case 1:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.account_suspended)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					}).create();

				break;
			case 3:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.account_terminated)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// A terminated account is logged out with the password reason and sent
							// to the login screen, whereas suspension only closes this screen.
							AppUtil.AccountAuthenIncorrectLogout(OfficeCallIndicatorActivity.this, dm, "AUTH_FAIL_PASSWORD");
							forceLogOut();
						}
					}).create();

				break;
			case 2:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.account_tos)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).create();

				break;
			case ACCOUNT_INVALID_DEVICE_PIN:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.account_auth_fail_dpin)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Both credential failures call AccountAuthenIncorrectLogout with
							// their own reason string and then finish this screen rather than
							// opening login.
							AppUtil.AccountAuthenIncorrectLogout(OfficeCallIndicatorActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
							finish();
						}
					}).create();

				break;
			case ACCOUNT_INVALID_PASSWORD:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.account_auth_fail_pwd)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							AppUtil.AccountAuthenIncorrectLogout(OfficeCallIndicatorActivity.this, dm, "AUTH_FAIL_PASSWORD");
							finish();
						}
					}).create();

				break;
			case SET_ANSWER_CONF_FAIL:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.setting_answer_conf_required_update_fail)
					.setPositiveButton(R.string.common_ok, null).create();

				break;
			case SET_ANSWER_CONF_SUCCESS:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.setting_answer_conf_required_update_success)
					.setPositiveButton(R.string.common_ok, null).create();

				break;
			case PUSH_NOTIFICATION_FAIL:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.setting_office_call_indicator_reg_or_dereg_fail)
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					}).create();

				break;
		}
		return dialog;
	}

	/**
	 * Decides from the stored indicator and the feature group whether the push token is registered
	 * or unregistered, and returns the status of that single call. A non-empty fgname argument
	 * overrides the stored group; this file passes null, so the stored group is used. With
	 * debugMultiDevicesLabel off, it returns TRUE without making any call.
	 */
	public static AbstractConstants.XSPStatusEnum regOrDeRegBroadsoftNotification(Context context, DataManipulate dm, String regId, String fgname) {
		ArrayList<String> vipList = CallMgntPresenceMgntActivity.getVIPListArrayListForBroadworksAnywhere(dm);
		String mode = dm.getOfficeCallIndicator();
		String fgnameInSharedPref = dm.getFeatureGroup();

		int simultaneousRingSharedPref = dm.getSimultaneousRingStatus();

		if (!Constants.debugMultiDevicesLabel) {
			return AbstractConstants.XSPStatusEnum.TRUE;
		}
		else if (fgname != null && !fgname.equalsIgnoreCase(""))
			fgnameInSharedPref = fgname;

		// Register or unregister push notification according to the feature group
		if (mode.equalsIgnoreCase("PUSH_NOTIFICATION") || fgnameInSharedPref.equalsIgnoreCase("3")) {
			// Group 3 enters this branch even when the indicator is not PUSH_NOTIFICATION; every
			// other group needs that indicator, or the final else unregisters. Inside the branch,
			// groups 1, 3 and 6 register and groups 2 and 7 unregister. Group 4 registers only
			// with a non-empty VIP list, group 0 registers only when the simultaneous-ring status
			// is 0, and any other group unregisters.
			if (fgnameInSharedPref.equalsIgnoreCase("1")) {
				if (!Constants.release) {
					Log.d("BroadsoftRegId :", regId);
				}
				return new GCMServerUtilities().pushNotificationRegister(context, regId);
			} else if (fgnameInSharedPref.equalsIgnoreCase("2")) {
				return new GCMServerUtilities().pushNotificationUnregister(context, regId);
			} else if (fgnameInSharedPref.equalsIgnoreCase("3")) {
				return new GCMServerUtilities().pushNotificationRegister(context, regId);
			} else if (fgnameInSharedPref.equalsIgnoreCase("4")) {
				if (vipList == null || vipList.size() == 0) {
					return new GCMServerUtilities().pushNotificationUnregister(context, regId);
				}
				else {
					return new GCMServerUtilities().pushNotificationRegister(context, regId);
				}
			} else if (fgnameInSharedPref.equalsIgnoreCase("6")) {
				return new GCMServerUtilities().pushNotificationRegister(context, regId);
			} else if (fgnameInSharedPref.equalsIgnoreCase("7")) {
				return new GCMServerUtilities().pushNotificationUnregister(context, regId);
			} else if (fgnameInSharedPref.equalsIgnoreCase("0")) {
				if (simultaneousRingSharedPref == 0) {
					return new GCMServerUtilities().pushNotificationRegister(context, regId);
				}
				else {
					return new GCMServerUtilities().pushNotificationUnregister(context, regId);
				}
			}
			else {
				return new GCMServerUtilities().pushNotificationUnregister(context, regId);
			}
		}
		else {
			return new GCMServerUtilities().pushNotificationUnregister(context, regId);
		}
	}

	/**
	 * Writes OFFICE_CALL_INDICATOR_OFF before the network call, and onPostExecute restores
	 * PUSH_NOTIFICATION if unregistering fails. A missing connection returns before that write, so
	 * the stored value is left untouched.
	 */
	private class pushNotificationUnregisterAsyncTask extends AsyncTask<Object, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showUpdateSIMRingSettingDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if (!Constants.release) {
				Log.d("OneComm", "pushNotificationUnregisterAsyncTask, Check Connection");
			}

			if (!AppUtil.hasDataConnection(OfficeCallIndicatorActivity.this))
				return NO_INTERNET_CONNECTION;

			dm.setOfficeCallIndicator("OFFICE_CALL_INDICATOR_OFF");

			// An empty token fails immediately, and onPostExecute then performs the rollback
			// described above.
			String regId = MyInstanceIDListenerService.getToken();

			if (regId.equals("")) {
				// Without a token from Google the push notification cannot be unregistered
				if (!Constants.release) {
					Log.d("OneComm", "pushNotificationUnregisterAsyncTask, regId is empty");
				}
				return PUSH_NOTIFICATION_FAIL;
			}
			else {
				AbstractConstants.XSPStatusEnum getStatus = new GCMServerUtilities().pushNotificationUnregister(OfficeCallIndicatorActivity.this, regId);
				if (getStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
					return PUSH_NOTIFICATION_FAIL;
				else if (getStatus.equals(AbstractConstants.XSPStatusEnum.E401))
					return XSP_ERROR_UNAUTHORIZED_FAIL;
				else {
					if (!Constants.release) {
						Log.d("Show me regId", regId);
					}
					return PUSH_NOTIFICATION_SUCCESS;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissUpdateSIMRingSettingDialog();

			if (result.equals(NO_INTERNET_CONNECTION)) {
				if (!Constants.release) {
					Log.d("OneComm", "pushNotificationUnregisterAsyncTask, NO_INTERNET_CONNECTION");
				}
				showDialog(NO_INTERNET_CONNECTION);
			}
			else if (result.equals(PUSH_NOTIFICATION_FAIL)) {
				if (!Constants.release) {
					Log.d("OneComm", "pushNotificationUnregisterAsyncTask, UNREG_PUSH_NOTIFICATION_FAIL");
				}
				// Restoring PUSH_NOTIFICATION undoes the early write. No redraw is needed, since
				// the screen still shows the state drawn before the tap.
				dm.setOfficeCallIndicator("PUSH_NOTIFICATION");
				showDialog(PUSH_NOTIFICATION_FAIL);
			}
			else if (result.equals(XSP_ERROR_UNAUTHORIZED_FAIL)) {
				if (!Constants.release) {
					Log.d("OneComm", "pushNotificationUnregisterAsyncTask, XSP_ERROR_UNAUTHORIZED_FAIL");
				}
				dm.setOfficeCallIndicator("PUSH_NOTIFICATION");
				showDialog(PUSH_NOTIFICATION_FAIL);
			}
			else if (result.equals(PUSH_NOTIFICATION_SUCCESS)) {
				if (!Constants.release) {
					Log.d("OneComm", "pushNotificationUnregisterAsyncTask, UNREG_PUSH_NOTIFICATION_SUCCESS");
				}
				// Success only redraws, because doInBackground already wrote the indicator.
				displayStatus();
			}
		}
	}

	/**
	 * Checks the account with a profile fetch before registering. Suspended, tos and terminated
	 * states return 1, 2 and 3, and credential failures return their own codes, all before the
	 * indicator is touched. Any other fetch outcome, including a failed fetch, continues to
	 * registration. The indicator is set to PUSH_NOTIFICATION before registering, and
	 * onPostExecute resets it to OFFICE_CALL_INDICATOR_OFF on failure.
	 */
	private class pushNotificationRegisterAsyncTask extends AsyncTask<Object, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showUpdateSIMRingSettingDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			if (!Constants.release) {
				Log.d("OneComm", "pushNotificationRegisterAsyncTask, Check Connection");
			}

			if (!AppUtil.hasDataConnection(OfficeCallIndicatorActivity.this))
				return NO_INTERNET_CONNECTION;

			if (!Constants.release) {
				Log.d("OneComm", "pushNotificationRegisterAsyncTask - Check Account Status");
			}
			UserProfile up = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(OfficeCallIndicatorActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
			if (!Constants.release && up != null) {
				Log.d("OneComm", "pushNotificationRegisterAsyncTask - ResultCode:" + up.getResultCode() + up.getMessage());
			}
			if (up != null && "0".equals(up.getResultCode())) {
				if (!Constants.release) {
					Log.d("OneComm", "pushNotificationRegisterAsyncTask - Retrieve profile Succeed");
				}
				dm.setStatus(up.getStatus());

				String accountStatus = dm.getStatus();

				// Status comparison ignores case, and suspended-tos counts as suspended. An
				// unlisted status continues to registration.
				if (accountStatus.equalsIgnoreCase("terminated")) {
					return 3;
				}
				else if (accountStatus.equalsIgnoreCase("tos")) {
					return 2;
				}
				else if (accountStatus.equalsIgnoreCase("suspended") || accountStatus.equalsIgnoreCase("suspended-tos")) {
					return 1;
				}
			}
			else if (up != null && "1008".equals(up.getResultCode()) && up.getMessage().contains("Matched")) {
				return ACCOUNT_INVALID_PASSWORD;
			}
			else if (up != null && "1016".equals(up.getResultCode()) && up.getMessage().contains("devicePIN")) {
				return ACCOUNT_INVALID_DEVICE_PIN;
			}

			dm.setOfficeCallIndicator("PUSH_NOTIFICATION");

			String regId = MyInstanceIDListenerService.getToken();

			if (regId.equals("")) {
				// If Google does not provide a regId, the app cannot be registered in GCM
				if (!Constants.release) {
					Log.d("OneComm", "pushNotificationRegisterAsyncTask, regId is empty");
				}
				return PUSH_NOTIFICATION_FAIL;
			}
			else {
				// Registration runs only when callAPIGetMobileNumber returns the string 0. Null or
				// any other value fails, and onPostExecute then resets the indicator.
				String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(OfficeCallIndicatorActivity.this, dm, "OfficeCallIndicatorActivity");

				if (!Constants.release) {
					Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);
				}

				if (getMobileNumberResult != null && getMobileNumberResult.equals("0")) {
					// Passing null makes regOrDeRegBroadsoftNotification use the stored feature
					// group. Because the indicator was just set to PUSH_NOTIFICATION, the group
					// alone decides the call; for group 2 or 7 this unregisters and still reports
					// success.
					AbstractConstants.XSPStatusEnum getStatus =  regOrDeRegBroadsoftNotification(OfficeCallIndicatorActivity.this, dm, regId, null);

					if (getStatus.equals(AbstractConstants.XSPStatusEnum.FALSE))
						return PUSH_NOTIFICATION_FAIL;
					else if (getStatus.equals(AbstractConstants.XSPStatusEnum.E401))
						return XSP_ERROR_UNAUTHORIZED_FAIL;
					else
						return PUSH_NOTIFICATION_SUCCESS;

				}
				else {
					if (!Constants.release) {
						Log.d("OneComm", "Get mobile number failed.");
					}
					return PUSH_NOTIFICATION_FAIL;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dismissUpdateSIMRingSettingDialog();

			if (result.equals(NO_INTERNET_CONNECTION)) {
				if (!Constants.release) {
					Log.d("OneComm", "pushNotificationRegisterAsyncTask, NO_INTERNET_CONNECTION");
				}
				showDialog(NO_INTERNET_CONNECTION);
			}
			else if (result.equals(PUSH_NOTIFICATION_FAIL)) {
				if (!Constants.release) {
					Log.d("OneComm", "pushNotificationRegisterAsyncTask, REG_PUSH_NOTIFICATION_FAIL");
				}
				// Resetting to OFFICE_CALL_INDICATOR_OFF undoes the write made before
				// registration, so the stored value matches the checkbox, which was never redrawn
				// as checked.
				dm.setOfficeCallIndicator("OFFICE_CALL_INDICATOR_OFF");
				showDialog(PUSH_NOTIFICATION_FAIL);
			}
			else if (result.equals(XSP_ERROR_UNAUTHORIZED_FAIL)) {
				if (!Constants.release) {
					Log.d("OneComm", "pushNotificationRegisterAsyncTask, XSP_ERROR_UNAUTHORIZED_FAIL");
				}
				dm.setOfficeCallIndicator("OFFICE_CALL_INDICATOR_OFF");
				showDialog(PUSH_NOTIFICATION_FAIL);
			}
			else if (result.equals(PUSH_NOTIFICATION_SUCCESS)) {
				if (!Constants.release) {
					Log.d("OneComm", "pushNotificationRegisterAsyncTask, REG_PUSH_NOTIFICATION_SUCCESS");
				}
				displayStatus();
			}
			else if (result == 1 || result == 2 || result == 3 || result == ACCOUNT_INVALID_PASSWORD || result == ACCOUNT_INVALID_DEVICE_PIN) {
				// Account-state and credential results open their onCreateDialog dialogs.
				// Depending on the case, those dialogs close the screen, log out, or, for tos, do
				// nothing on OK.
				showDialog(result);
			}
		}
	}

	/**
	 * Opens the login screen first and then finishes this activity, so back navigation from login
	 * does not return here.
	 */
	private void forceLogOut() {
		startActivity(new Intent(this, LoginActivity.class));

		this.finish();
	}
}
