/*
 * Builds the call settings screen and wires its toggles to stored settings and remote services.
 * onCreate reads account flags from DataManipulate to decide which rows are visible and how each
 * checkbox is drawn, then attaches click handlers. Answer confirmation changes pass through a
 * confirm dialog into ToggleAnswerConfirmAsyncTask, whose background step uses either the XSP
 * toggle or reEnableSimRing. Its onPostExecute alone writes the new value back and redraws the
 * checkbox. The FMI gateway checkbox runs fmiGateWayAsyncTask, which removes or re-adds the
 * gateway line through the static PlatformAPI helpers and flips the stored allow flag only when
 * they report "0". Subclasses can swap the layout through setContentViewWrapper, as long as it
 * keeps the same view ids.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.GetFMIGatewayRequest;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import org.linphone.NetworkManager;

/**
 * Concrete activity: subclasses reuse all of onCreate and its handlers, and only the layout call
 * is meant to be overridden.
 */
public class AbstractCallSettingActivity extends CustomActivity {

	/**
	 * Assigned in onCreate with this activity as context. Every click handler and both async tasks
	 * read and write settings through this one instance, except callAPIFMIGateWay, which makes its
	 * own.
	 */
	DataManipulate dataManipulate = null;
	private LinearLayout privateCallLayout;
	private ImageView privateCallImg;
	private ImageView answerConfImg;
	private LinearLayout answerConfLayout;
	private TextView answerConfText;
	private ImageView fmiGateWayCheckBox;
	private ImageView openbizTravelerCheckBox;
	private ProgressDialog mUpdateSIMRingSettingDialog;
	private LinearLayout callMethodLayout;
	private ProgressDialog fmiGateWayDialog;
	private LinearLayout openbizTraveler;
	private LinearLayout fmiGateWay;

	/**
	 * Result and dialog ids shared across the class: the async tasks return them from
	 * doInBackground and their onPostExecute methods branch on them, so the values must stay
	 * distinct from one another.
	 */
	private final int NO_INTERNET_CONNECTION = 2001;
	private final int SET_ANSWER_CONF_FAIL = 2006;
	private final int SET_ANSWER_CONF_UNAUTHORIZED_FAIL = 4000;
	private final int SET_ANSWER_CONF_SUCCESS = 2007;
	private final int SET_ANSWER_CONF_ON_SUCCESS = 2008;
	private final int SET_ANSWER_CONF_OFF_SUCCESS = 2009;
	private final int ACCOUNT_INVALID_DEVICE_PIN = 2011;
	private final int ACCOUNT_INVALID_PASSWORD = 2012;
	private final int ACCOUNT_SUSPENDED = 2013;
	private final int ACCOUNT_TOS = 2014;
	private final int ACCOUNT_TERMINATED = 2015;
	private final int FMI_API_CALL_FAIL = 4001;
	private final int FMI_API_CALL_SUCCESS = 4002;
	/**
	 * Request code for the call method screen; onActivityResult matches on it to reset the biz
	 * traveler checkbox.
	 */
	private final int SET_BIZTRAVELER_UNCHECK = 3000;
	/**
	 * Feature-group value that onCreate checks to disable answer confirmation and that
	 * reEnableSimRing maps to MODE_FOREIGN.
	 */
	public final String FGNAME_OUT_OF_TOWN = "3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findViewById call below, or those lookups find no views and the
		// casts yield null.
		setContentViewWrapper();
		if (!Constants.release)Log.d("OneComm", "CallSettingActivity onCreate");
		dataManipulate = new DataManipulate(this);
		privateCallLayout = (LinearLayout) this.findViewById(R.id.setting_private_call_group);
		privateCallImg = (ImageView) this.findViewById(R.id.setting_private_call);
		answerConfImg = (ImageView) this.findViewById(R.id.setting_answer_conf);
		answerConfLayout = (LinearLayout) this.findViewById(R.id.setting_answer_conf_group);
		answerConfText = (TextView) this.findViewById(R.id.setting_answer_conf_text);
		callMethodLayout = (LinearLayout) this.findViewById(R.id.call_setting_call_method);
		openbizTraveler = (LinearLayout) this.findViewById(R.id.setting_open_biz_traveler_group);
		fmiGateWay = (LinearLayout) this.findViewById(R.id.setting_mobile_fmi_group);
		// An offer value of 1 hides the whole answer-confirmation row. Its listeners are still
		// attached further down, but a hidden row can't be tapped.
		int offer = CallMgntPresenceMgntActivity.getAccountOffer(this);
		if (!Constants.release) Log.d("OneComm", "Account Offer: " + offer);
		if(offer == 1){
			answerConfLayout.setVisibility(View.GONE);
		}
		// The comparison ignores case, so "true" also draws the box as checked. Any other stored
		// value draws it unchecked.
		if (dataManipulate.getAnswerConfirmationRequired().equalsIgnoreCase("TRUE")) {
			answerConfImg.setImageResource(R.drawable.white_checkbox_select);
		} else {
			answerConfImg.setImageResource(R.drawable.white_checkbox);
		}
		// The private call row stays visible only if the call-through or softphone flag is exactly
		// "TRUE". This check is case-sensitive, unlike the answer-confirmation check above.
		if(dataManipulate.getAllowCallThrough().equals("TRUE") || dataManipulate.getSoftphone().equals("TRUE")) {
			//Do nothing. Show display
		} else {
			privateCallLayout.setVisibility(View.GONE);
		}
		if (dataManipulate.getPrivateCall().equals("YES")) 
			privateCallImg.setImageResource(R.drawable.white_checkbox_select);
		else
			privateCallImg.setImageResource(R.drawable.white_checkbox);

		// Private = on for call through account
		if (dataManipulate.getLoginID().contains("callthrough.example")) {
			// Logins that contain the call-through marker force private call on. The stored value
			// is overwritten with YES and the image is disabled. A disabled view doesn't deliver
			// clicks, so the listener attached later never runs for these accounts.
			if(!Constants.release)Log.d("OneComm", "Private Call is always ON");
			privateCallImg.setImageResource(R.drawable.white_checkbox_select_disabled);
			dataManipulate.setPrivateCall("YES");
			privateCallImg.setEnabled(false);
			privateCallImg.setClickable(false);
		}

		// Answer confirmation is made inert in two cases: the stored platform equals the literal
		// checked here, or the simultaneous ring status is 1 while the feature group is
		// FGNAME_OUT_OF_TOWN. In both cases no listeners are attached and the text is dimmed.
		if("metaswitch".equals(dataManipulate.getPlatform())){
			answerConfLayout.setClickable(false);
			answerConfImg.setVisibility(View.INVISIBLE);
			answerConfText.setTextColor(Color.DKGRAY);
		}else if (dataManipulate.getSimultaneousRingStatus() == 1
				&& dataManipulate.getFeatureGroup().equalsIgnoreCase(FGNAME_OUT_OF_TOWN)) {
			answerConfLayout.setClickable(false);
			answerConfImg.setVisibility(View.INVISIBLE);
			answerConfText.setTextColor(Color.DKGRAY);
		}else{
			// Tapping the image asks for a change in the direction opposite to the stored value.
			// The stored value is updated only after the async task reports success.
			answerConfImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (dataManipulate.getAnswerConfirmationRequired().equalsIgnoreCase("TRUE")) {
						if (!Constants.release)Log.d("OneComm", "Answer Confirmation FALSE");
						showDisableAnswerConfirmationConfirmDlg();
					} else {
						if (!Constants.release)Log.d("OneComm", "Answer Confirmation TRUE");

						if (!Constants.release)Log.d("OneComm", "Answer Confirmation Confirm?");
						showEnableAnswerConfirmationConfirmDlg();
					}
				}
			});

			// A tap on the row, outside the image, opens a separate screen and does not toggle
			// anything.
			answerConfLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AbstractCallSettingActivity.this, OfficeCallIndicatorActivity.class);
					startActivity(intent);
				}
			});
		}

		// The biz traveler row shows only when both the role flag and the softphone flag equal
		// "TRUE", ignoring case. Otherwise the row is hidden and no listener is attached.
		openbizTravelerCheckBox = (ImageView) this.findViewById(R.id.setting_open_biz_traveler_imageview);
		if(dataManipulate.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && dataManipulate.getSoftphone().equalsIgnoreCase("TRUE")){
			if(dataManipulate.getOpenBizTravelerApp()){
				openbizTravelerCheckBox.setImageResource(R.drawable.white_checkbox_select);
			}else{
				openbizTravelerCheckBox.setImageResource(R.drawable.white_checkbox);
			}
			openbizTravelerCheckBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Turning the option off is refused in MODE_FOREIGN. Turning it on is refused
					// in MODE_FOREIGN and also when the call method is CALL_METHOD_BASIC. A
					// refusal only shows a message and leaves the stored flag unchanged.
					if (dataManipulate.getOpenBizTravelerApp()){
						if (dataManipulate.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {
							new AlertDialog.Builder(AbstractCallSettingActivity.this)
							.setMessage(R.string.setting_open_biz_traveler_turn_off_at_out_of_town)
							.setPositiveButton(R.string.common_ok,null)
							.create().show();
						}else{
							dataManipulate.setOpenBizTravelerApp(false);
						}
					}else {
						if (dataManipulate.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {
							new AlertDialog.Builder(AbstractCallSettingActivity.this)
							.setMessage(R.string.setting_open_biz_traveler_turn_on_at_out_of_town)
							.setPositiveButton(R.string.common_ok,null)
							.create().show();
						}else{
							if (dataManipulate.getCallMethodSelected().equals("CALL_METHOD_BASIC")) {
								new AlertDialog.Builder(AbstractCallSettingActivity.this)
								.setMessage(R.string.setting_open_biz_traveler_in_basic_mode)
								.setPositiveButton(R.string.common_ok,null)
								.create().show();
							}else{
								dataManipulate.setOpenBizTravelerApp(true);
								// Enabling the option unregisters SIP, but only if the service is
								// connected or a network change to connecting is pending.
								if(MobileSipService.getInstance().isConnected()||NetworkManager.CHANGE_TO_CONNECTING){
									if (!Constants.release)Log.d("OneComm", "doSipUnreg");
									CallMgntPresenceMgntActivity.doSipUnreg(AbstractCallSettingActivity.this);
								}
							}
						}
					}

					// The checkbox is redrawn from the stored flag after every branch, so a
					// refused change leaves the box looking as it did.
					if (dataManipulate.getOpenBizTravelerApp()) {
						openbizTravelerCheckBox.setImageResource(R.drawable.white_checkbox_select);}else {
							openbizTravelerCheckBox.setImageResource(R.drawable.white_checkbox);}
				}
			});	

		}
		else{
			openbizTraveler.setVisibility(View.GONE);
		}



		// The FMI row shows only for a stored OneComm flag of exactly "TRUE". Only this branch
		// assigns fmiGateWayCheckBox, and fmiGateWayAsyncTask.onPostExecute draws on it, so the
		// task should run only when the row is shown.
		if (dataManipulate.getIsOneCommUser().equals("TRUE")){
			fmiGateWay.setVisibility(View.VISIBLE);

			fmiGateWayCheckBox = (ImageView) this.findViewById(R.id.setting_mobile_fmi_imageview);

			if(dataManipulate.getAllowFmiGateWay()){
				fmiGateWayCheckBox.setImageResource(R.drawable.white_checkbox_select);
			} else {
				fmiGateWayCheckBox.setImageResource(R.drawable.white_checkbox);
			}

			fmiGateWayCheckBox.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Each tap starts a new task. Its progress dialog can't be cancelled,
							// which holds the screen until the request finishes.
							new fmiGateWayAsyncTask().execute();
						}
					});
		}
		else{
			fmiGateWay.setVisibility(View.GONE);
		}


		// Button set up region
		privateCallImg.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				// Switching private call off takes effect at once. Switching it on goes through
				// showPrivateCallConfirmDlg, which sets YES only if the user confirms.
				if (dataManipulate.getPrivateCall().equals("YES")) {
					privateCallImg
							.setImageResource(R.drawable.white_checkbox);
					dataManipulate.setPrivateCall("NO");
					if (!Constants.release)Log.d("OneComm", "Private Call OFF");
				} else {
					if (!Constants.release)Log.d("OneComm", "Private Call Confirm?");
					showPrivateCallConfirmDlg();// Call private Call Confirm Dlg
				}
			}
		});

		callMethodLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AbstractCallSettingActivity.this,
						CallMethodSettingActivity.class);
				// The call method screen is started for a result. A RESULT_OK return unchecks the
				// biz traveler box in onActivityResult.
				startActivityForResult(intent, SET_BIZTRAVELER_UNCHECK);
			}
		});
	}
	/**
	 * Override point for subclasses that need another layout. onCreate looks up views by the ids
	 * of call_setting, so any replacement layout must contain them.
	 */
	protected void setContentViewWrapper() {
		setContentView(R.layout.call_setting);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the image is reset here, through a fresh view lookup. The stored biz-traveler flag
		// is left as it is.
		if (requestCode == SET_BIZTRAVELER_UNCHECK && resultCode == Activity.RESULT_OK) {
			if (!Constants.release)Log.d("OneComm", "Get intent from call method");
			ImageView openbizTravelerCheckBox = (ImageView) this.findViewById(R.id.setting_open_biz_traveler_imageview);
			openbizTravelerCheckBox.setImageResource(R.drawable.white_checkbox);
		}
	}

	/**
	 * Builds a dialog only for NO_INTERNET_CONNECTION and FMI_API_CALL_FAIL. Any other id leaves
	 * dialog null, so nothing is shown.
	 */
	public void showAlertDialog(int diaglogId) {
		Dialog dialog = null;

		switch (diaglogId) {
		case NO_INTERNET_CONNECTION:
			dialog = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.common_no_data_connection)
			.setPositiveButton(R.string.common_ok,null)
			.create();
			break;

		case FMI_API_CALL_FAIL:
			dialog = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.fmi_error_message)
			.setPositiveButton(R.string.common_ok,null)
			.create();
			break;
		}
		if(dialog != null){
			dialog.show();
		}



	}

	public void showPrivateCallConfirmDlg() {
		// The dialog can't be cancelled, so the user must choose. Yes checks the box and stores
		// YES; No leaves both unchanged.
		new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
		.setMessage(R.string.setting_private_call_confirm_msg)
		.setPositiveButton(R.string.common_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						if (!Constants.release)Log.d("OneComm", "Private Call ON");
						privateCallImg
								.setImageResource(R.drawable.white_checkbox_select);
						dataManipulate
								.setPrivateCall("YES");
					}
				}).setNegativeButton(
						R.string.common_no, null)
						.setCancelable(false).show();
	}

	public void showEnableForceTunnelConfirmDlg() {
		new AlertDialog.Builder(this)
		.setMessage(
				R.string.setting_force_tunnel_enable_prompt)
				.setPositiveButton(R.string.common_yes,
						new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {

					}
						})
						.setNegativeButton(R.string.common_no,
								null).show();
	}

	public void showCancelForceTunnelConfirmDlg() {
		new AlertDialog.Builder(this)
		.setMessage(
				R.string.setting_force_tunnel_cancel_prompt)
				.setPositiveButton(R.string.common_yes,
						new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {

					}
						})
						.setNegativeButton(R.string.common_no,
								null).show();
	}

	/**
	 * Confirming starts ToggleAnswerConfirmAsyncTask with "TRUE". The checkbox and stored value
	 * change only when the task returns SET_ANSWER_CONF_ON_SUCCESS.
	 */
	public void showEnableAnswerConfirmationConfirmDlg() {
		new AlertDialog.Builder(this)
		.setMessage(R.string.setting_answer_conf_required_enable_prompt)
		.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!Constants.release)Log.d("OneComm", "Answer Confirmation ON");
						new ToggleAnswerConfirmAsyncTask().execute("TRUE");
					}
				}).setNegativeButton(R.string.common_no,
						null).show();
	}

	/**
	 * The mirror of the enable dialog: it passes "FALSE", and only SET_ANSWER_CONF_OFF_SUCCESS
	 * clears the checkbox and stored value.
	 */
	public void showDisableAnswerConfirmationConfirmDlg() {
		new AlertDialog.Builder(this)
		.setMessage(R.string.setting_answer_conf_required_disable_prompt)
		.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!Constants.release)Log.d("OneComm", "Answer Confirmation OFF");
						new ToggleAnswerConfirmAsyncTask().execute("FALSE");
					}
				}).setNegativeButton(R.string.common_no,
						null).show();
	}

	private void showUpdateSIMRingSettingDialog(){
		// A new progress dialog is created only when none exists or the current one is hidden, so
		// overlapping task starts share one visible dialog.
		if(mUpdateSIMRingSettingDialog == null || (mUpdateSIMRingSettingDialog != null && !mUpdateSIMRingSettingDialog.isShowing())){
			mUpdateSIMRingSettingDialog = ProgressDialog.show(this, getString(R.string.setting_answer_conf_required), getString(R.string.setting_answer_conf_required_loading));
		}
	}
	private void dismissUpdateSIMRingSettingDialog(){
		if(mUpdateSIMRingSettingDialog != null && mUpdateSIMRingSettingDialog.isShowing()){
			// The field is cleared after dismissing, so the next show call builds a new dialog
			// rather than reusing a dismissed one.
			mUpdateSIMRingSettingDialog.dismiss();
			mUpdateSIMRingSettingDialog = null;
		}
	}

	private void showFmiGateWayDialog(){
		// Follows the same reuse rule as showUpdateSIMRingSettingDialog, but builds the dialog by
		// hand to apply a style and make it non-cancelable.
		if(fmiGateWayDialog == null || (fmiGateWayDialog != null && !fmiGateWayDialog.isShowing())){
			fmiGateWayDialog = new ProgressDialog(this,R.style.SmartlineProgressDialogStyle);
			fmiGateWayDialog.setProgressStyle(3);
			fmiGateWayDialog.setMessage(getString(R.string.setting_answer_conf_required_loading));
			fmiGateWayDialog.setTitle(getString(R.string.setting_fmi_gate_way_required));
			fmiGateWayDialog.setCancelable(false);
			fmiGateWayDialog.show();
		}
	}
	private void dismissFmiGateWayDialog(){
		if(fmiGateWayDialog != null && fmiGateWayDialog.isShowing()){
			fmiGateWayDialog.dismiss();
			fmiGateWayDialog = null;
		}
	}



	// Async task to toggle the answer confirmation setting
	private class ToggleAnswerConfirmAsyncTask extends
	AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so the progress dialog is
			// up before any network work starts.
			showUpdateSIMRingSettingDialog();

		}

		@Override
		protected Integer doInBackground(Object... params) {
			if (!Constants.release)Log.d("OneComm", "Check Connection");

			// Without a data connection the task returns NO_INTERNET_CONNECTION straight away and
			// makes no remote calls.
			if (!AppUtil
					.hasDataConnection(AbstractCallSettingActivity.this)) {
				return NO_INTERNET_CONNECTION;
			}
			// params[0] must be a String. The enable and disable dialogs pass "TRUE" or "FALSE".
			String answerConfirmationStatus = (String) params[0];

			// If recording or the anywhere flag is on, the XSP toggle path is used. Otherwise the
			// change goes through reEnableSimRing, which fetches the user profile again first.
			if (dataManipulate.getRecording().equals("TRUE")						
					|| dataManipulate.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
				// ** Setup Confirmation
				String simPersonalNumber=  HttpXSPUtil.broadworksAnywhereGetDN(AbstractCallSettingActivity.this);
				// A null number means failure, and the literal "E401" means unauthorized. Any
				// other value is saved as the last sim-ring number, which reEnableSimRing reads
				// later.
				if (simPersonalNumber == null)
					return SET_ANSWER_CONF_FAIL;
				else if (simPersonalNumber.equalsIgnoreCase("E401"))
					return SET_ANSWER_CONF_UNAUTHORIZED_FAIL;
				else {
					dataManipulate.setLastUseSimRingNumber(simPersonalNumber);
					AbstractConstants.XSPStatusEnum result = HttpXSPUtil.broadworksAnywhereToggleAnswerConfirmationRequired(AbstractCallSettingActivity.this,answerConfirmationStatus.equalsIgnoreCase("TRUE"));
					// Any status other than FALSE counts as success. The requested value then
					// picks the ON or OFF success code.
					if (!result.equals(AbstractConstants.XSPStatusEnum.FALSE)){
						if (answerConfirmationStatus.equalsIgnoreCase("TRUE"))
							return SET_ANSWER_CONF_ON_SUCCESS;
						else
							return SET_ANSWER_CONF_OFF_SUCCESS;
					} else {
						return SET_ANSWER_CONF_FAIL;
					}

				}
			} else {
				// ** Setup Simultaneous Ring
				return reEnableSimRing(answerConfirmationStatus);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			// The dialog is dismissed before branching, so every result, including the ones with
			// no branch below, closes the progress dialog.
			dismissUpdateSIMRingSettingDialog();
			// Only the ON and OFF success codes change the stored value and the checkbox. Both
			// then show the same SET_ANSWER_CONF_SUCCESS dialog through the activity's showDialog.
			if (result.equals(NO_INTERNET_CONNECTION)) {
				if (!Constants.release)Log.d("OneComm", "NO_INTERNET_CONNECTION");
				showDialog(NO_INTERNET_CONNECTION);
			} else if (result.equals(SET_ANSWER_CONF_UNAUTHORIZED_FAIL)) {
				if (!Constants.release)Log.d("OneComm", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
				// An unauthorized result is handed to HttpStatusCodeHandler, which shows its own
				// alert.
				HttpStatusCodeHandler StatusHandler = new HttpStatusCodeHandler(AbstractCallSettingActivity.this);
				StatusHandler.showUnauthorizedAlert();
			} else if (result.equals(SET_ANSWER_CONF_FAIL)) {
				showDialog(SET_ANSWER_CONF_FAIL);
			} else if (result.equals(SET_ANSWER_CONF_SUCCESS)) {
				showDialog(SET_ANSWER_CONF_SUCCESS);
			} else if (result.equals(SET_ANSWER_CONF_ON_SUCCESS)) {
				answerConfImg.setImageResource(R.drawable.white_checkbox_select);
				dataManipulate.setAnswerConfirmationRequired("TRUE");
				showDialog(SET_ANSWER_CONF_SUCCESS);
			} else if (result.equals(SET_ANSWER_CONF_OFF_SUCCESS)) {
				answerConfImg.setImageResource(R.drawable.white_checkbox);
				dataManipulate.setAnswerConfirmationRequired("FALSE");
				showDialog(SET_ANSWER_CONF_SUCCESS);
			} else if (result.intValue() == ACCOUNT_INVALID_PASSWORD) {
				showDialog(ACCOUNT_INVALID_PASSWORD);
			} else if (result.intValue() == ACCOUNT_INVALID_DEVICE_PIN) {
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
			}
		}
	}

	protected class fmiGateWayAsyncTask extends
	AsyncTask<Object, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The non-cancelable FMI progress dialog is shown before the background work starts.
			showFmiGateWayDialog();

		}

		@Override
		protected Integer doInBackground(Object... params) {
			String getResultCode;
			String delResultCode;
			// The flag is read once and picks the direction. If it is true, the task disables the
			// gateway; if false, it enables it through callAPIFMIGateWay.
			final boolean allowFmiGateWay = dataManipulate.getAllowFmiGateWay();

			final String callThroughAccountMobileNumber = dataManipulate.getCallThroughMobileNumber();

			if (allowFmiGateWay == true) {

				// The query also stores the current line port on dataManipulate, and the next line
				// and the delete call read that value back.
				getResultCode = callAPIgetFMIGatewayRequest(dataManipulate);
				if (!Constants.release)Log.d("OneComm", "dataManipulate.getFmiLinePort(): " + dataManipulate.getFmiLinePort());
				if ("0".equals(getResultCode)) {
					// An empty line port means no line exists, so the gateway is turned off
					// without a delete call. A non-empty port must be deleted with result "0"
					// before the flag is cleared.
					if(!dataManipulate.getFmiLinePort().equals("")){
						delResultCode = AbstractSetupActivity.callAPIdelFMIGatewayRequest(dataManipulate,dataManipulate.getFmiLinePort());

						if ("0".equals(delResultCode)) {
							dataManipulate.setAllowFmiGateWay(false);
							return FMI_API_CALL_SUCCESS;
						}
						return FMI_API_CALL_FAIL;
					}
					dataManipulate.setAllowFmiGateWay(false);
					return FMI_API_CALL_SUCCESS;
				}
				return FMI_API_CALL_FAIL;
			}

			// The flag becomes true only if callAPIFMIGateWay reports that the query, the delete
			// and the add all returned "0".
			if (callAPIFMIGateWay(callThroughAccountMobileNumber)) {
				dataManipulate.setAllowFmiGateWay(true);
				return FMI_API_CALL_SUCCESS;
			}
			return FMI_API_CALL_FAIL;
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			dismissFmiGateWayDialog();
			if (result.equals(NO_INTERNET_CONNECTION)) {
				showAlertDialog(NO_INTERNET_CONNECTION);
			} else if (result.equals(FMI_API_CALL_FAIL)) {

				showAlertDialog(FMI_API_CALL_FAIL);
			} else if (result.equals(FMI_API_CALL_SUCCESS)) {
				// The checkbox is redrawn from the stored flag, which doInBackground changed only
				// on success.
				if(dataManipulate.getAllowFmiGateWay()){
					fmiGateWayCheckBox.setImageResource(R.drawable.white_checkbox_select);
				} else {
					fmiGateWayCheckBox.setImageResource(R.drawable.white_checkbox);
				}

				showAlertDialog(FMI_API_CALL_SUCCESS);

			}
		}
	}


	/**
	 * Uses its own DataManipulate instance. The line port written by the query is read back
	 * through this same instance before the delete and the add.
	 */
	public boolean callAPIFMIGateWay(String mobileNumber) {
		DataManipulate dataManipulate = new DataManipulate(this);
		String theCheckRegistrationResultCode = null;
		String theDelLineResultCode = null;
		String theAddLineResultCode = null;

		// The result of the query is kept but does not stop the steps below. The delete and the
		// add still run even if the query failed.
		theCheckRegistrationResultCode = callAPIgetFMIGatewayRequest(dataManipulate);

		if (!Constants.release) Log.d("OneComm", "dm.getFmiLinePort(): " + dataManipulate.getFmiLinePort());

		// Example: if the query returns "0" with no port, the delete is skipped and counted as
		// "0", and the result depends on the add alone. If the query returns "0" with a port, both
		// the delete and the add must also return "0".
		if (dataManipulate.getFmiLinePort() != null
				&& !"".equals(dataManipulate.getFmiLinePort())) {
			theDelLineResultCode = callAPIdelFMIGatewayRequest(dataManipulate,
					dataManipulate.getFmiLinePort());
			theAddLineResultCode = callAPIaddFMIGatewayRequest(dataManipulate,
					mobileNumber);
		} else {
			// No existing line port, so nothing to delete
			theDelLineResultCode = "0";
			theAddLineResultCode = callAPIaddFMIGatewayRequest(dataManipulate,
					mobileNumber);
		}
		// Each helper returns either "0" or null, so the null check and the "0" check reject the
		// same cases.
		if (theCheckRegistrationResultCode != null
				&& theDelLineResultCode != null
				&& theAddLineResultCode != null) {
			if ("0".equals(theCheckRegistrationResultCode)
					&& "0".equals(theDelLineResultCode)
					&& "0".equals(theAddLineResultCode)) {
				if (!Constants.release) Log.d("OneComm", "FMIGateway success");
				return true;
			} else {
				if (!Constants.release) Log.d("OneComm", "FMIGateway result code is not 0");
				return false;
			}
		} else {
			if (!Constants.release) Log.d("OneComm", "FMIGateway result code is null");
			return false;
		}
	}

	/**
	 * Queries the gateway and stores the returned line port on the given instance before checking
	 * the result code, so a failed query also overwrites the stored port. It returns "0" on
	 * success and null otherwise.
	 */
	public String callAPIgetFMIGatewayRequest(DataManipulate theDataManipulate) {
		String result = null;
		GetFMIGatewayRequest resultRequest = PlatformAPI
				.getFMIGatewayRequest(
						theDataManipulate.getPID(),
						theDataManipulate.getUID(),
						theDataManipulate.getPwd(),
						theDataManipulate.getBwUsername(),
						theDataManipulate.getDevicePin());
		String resultCode = resultRequest.getResultCode();
		String resultMessage = resultRequest.getMessage();
		theDataManipulate.setFmiLinePort(resultRequest.getLinePort());

		if (!Constants.release) {
			Logger.d("getFMIGatewayRequest - Result Code: "
					+ resultCode + "\n" + "Message:" + resultMessage
					+ "\n" + "Result linePort: "
					+ resultRequest.getLinePort());
		}
		if (resultCode != null && resultCode.equals("0")) {// success=0
			result = resultCode;
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Static, so it reads nothing from the activity. It adds a gateway line for the given number
	 * and returns "0" on success, null otherwise.
	 */
	public static String callAPIaddFMIGatewayRequest(
			DataManipulate theDataManipulate, String addLineMobileNumber) {
		String result = null;
		CommonXmlResult resultRequest = PlatformAPI
				.addFMIGatewayRequest(
						theDataManipulate.getPID(),
						theDataManipulate.getUID(),
						theDataManipulate.getPwd(),
						theDataManipulate.getBwUsername(),
						addLineMobileNumber,
						theDataManipulate.getDevicePin());

		String resultCode = resultRequest.getResultCode();
		String resultMessage = resultRequest.getMessage();
		if (!Constants.release) {
			Logger.d("addFMIGatewayRequest - Result Code: "
					+ resultCode + "\n" + "Message:" + resultMessage
					+ "\n" + "addFMIGatewayRequest with mobile number:"
					+ addLineMobileNumber);
		}
		if (resultCode != null && resultCode.equals("0")) {// success=0
			result = resultCode;
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Static. Callers in this class pass the stored line port as the second argument. It returns
	 * "0" on success and null otherwise.
	 */
	public static String callAPIdelFMIGatewayRequest(
			DataManipulate theDataManipulate, String delLineMobileNumber) {
		String result = null;
		CommonXmlResult resultRequest = PlatformAPI
				.deleteFMIGatewayRequest(
						theDataManipulate.getPID(),
						theDataManipulate.getUID(),
						theDataManipulate.getPwd(),
						theDataManipulate.getBwUsername(),
						delLineMobileNumber,
						theDataManipulate.getDevicePin());

		String resultCode = resultRequest.getResultCode();
		String resultMessage = resultRequest.getMessage();
		if (!Constants.release) {
			Logger.d("delFMIGatewayRequest - Result Code: "
					+ resultCode + "\n" + "Message:" + resultMessage
					+ "\n" + "delFMIGatewayRequest with mobile number:"
					+ delLineMobileNumber);
		}
		if (resultCode != null && resultCode.equals("0")) {// success=0
			result = resultCode;
		} else {
			result = null;
		}
		return result;
	}


	/**
	 * Called from ToggleAnswerConfirmAsyncTask.doInBackground, so it runs off the UI thread. It
	 * fetches the profile, stores its feature group and maps that group to a presence mode; an
	 * unknown group gives SET_ANSWER_CONF_FAIL.
	 */
	public int reEnableSimRing(String answerConfirmationStatus) {
		
		if (!Constants.release) Log.d("OneComm", "reEnableSimRing - Check Account Status");
		int result = SET_ANSWER_CONF_FAIL;
		
		UserProfile userProfile = PlatformAPI
		.autoRetrieveUserProfileSmartLineWithRetrvProfile5(this,
				dataManipulate.getPID(), dataManipulate.getUID(),
				dataManipulate.getPwd(), dataManipulate
				.getDevicePin());
		
		if (userProfile != null) {
			if ("0".equals(userProfile.getResultCode())) {
				if (!Constants.release) Log.d("OneComm", "reEnableSimRing - Retrieve profile Succeed");
				String fgName;
				dataManipulate.setFeatureGroup(userProfile.getFeatureGroup());
				fgName = dataManipulate.getFeatureGroup();
				
				if (!Constants.release) Log.d("OneComm", "reEnableSimRing - FGNAME: " + fgName);
				// Feature groups "1", "2", "3", "4", and "NA" or "0" map to the EVERYWHERE,
				// MEETING, FOREIGN, PRIVATE and NONE modes.
				if (fgName != null && !fgName.equals("")) {
					if (fgName.equals("1")) {
						if (!Constants.release) Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_REACH_ME_EVERYWHERE");
						dataManipulate.setSelectedPresMgntMode("MODE_EVERYWHERE");
					} else if (fgName.equals("2")) {
						if (!Constants.release) Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_IN_A_MEETING");
						dataManipulate.setSelectedPresMgntMode("MODE_MEETING");
					} else if (fgName.equals(FGNAME_OUT_OF_TOWN)) {
						if (!Constants.release) Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_OUT_OF_TOWN");
						dataManipulate.setSelectedPresMgntMode("MODE_FOREIGN");
					} else if (fgName.equals("4")) {
						if (!Constants.release) Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_PRIVATE_LIFE");
						dataManipulate.setSelectedPresMgntMode("MODE_PRIVATE");
					} else if (fgName.equals("NA") || fgName.equals("0")) {
						if (!Constants.release) Log.d("OneComm", "reEnableSimRing - FGNAME: FGNAME_NONE");
						dataManipulate.setSelectedPresMgntMode("MODE_NONE");
					} else {
						return SET_ANSWER_CONF_FAIL;
					}

					String selectedPresMgntMode = dataManipulate.getSelectedPresMgntMode();

					// In the MEETING, FOREIGN and NONE modes the method reports success for the
					// requested direction without sending any request.
					if(!selectedPresMgntMode.equals("MODE_EVERYWHERE")
							&& !selectedPresMgntMode.equals("MODE_PRIVATE")){
						if (answerConfirmationStatus.equalsIgnoreCase("TRUE")){
							result = SET_ANSWER_CONF_ON_SUCCESS;
							return result;
						}
						else{
							result = SET_ANSWER_CONF_OFF_SUCCESS;
							return result;
						}
					} else {

						// In the EVERYWHERE and PRIVATE modes a request is sent only if a last
						// sim-ring number is stored. With none stored, the method again reports
						// success without sending anything.
						if(!dataManipulate.getlastUseSimRingNumber().equals("")){
							String simPersonalNumber = dataManipulate.getlastUseSimRingNumber();
							String SimPersonalURI = "/com.broadsoft.xsi-actions/v2.0/user/" + dataManipulate.getXSIUserName() + "/services/SimultaneousRingPersonal";
							String encodeCredencial = dataManipulate.getEncodedAuthXSP();
							String xmlString;
							boolean simRingEnabled = false;
							// The status is lowercased before it goes to the XML builder. The
							// later checks ignore case, so they still match.
							answerConfirmationStatus = answerConfirmationStatus.toLowerCase();
							// Status 0 builds the XML with sim ring enabled. Status 1, or any
							// other value, builds it disabled.
							switch (dataManipulate.getSimultaneousRingStatus()) {
							case 0:
								simRingEnabled = true;
								break;
							case 1:
								simRingEnabled = false;
								break;
							}
							xmlString = CallMgntPresenceMgntActivity.setupHttpSimRingXML(simRingEnabled,
									simPersonalNumber, answerConfirmationStatus, dataManipulate);
							// Sends a PUT of the XML to a fixed host at the user's sim-ring path,
							// using the stored encoded credentials.
							HttpXSPUtil httpUtils = new HttpXSPUtil("https://xsp.example",SimPersonalURI, encodeCredencial, xmlString);
							int httpPutResult = httpUtils.runPut(this);
							// Only 1104 maps to failure and only 1105 to unauthorized. Every other
							// return value counts as success.
							if(httpPutResult == 1104){
								return SET_ANSWER_CONF_FAIL;
							} else if (httpPutResult == 1105){
								return SET_ANSWER_CONF_UNAUTHORIZED_FAIL;
							} else {
								if (answerConfirmationStatus.equalsIgnoreCase("TRUE"))
									return SET_ANSWER_CONF_ON_SUCCESS;
								else
									return SET_ANSWER_CONF_OFF_SUCCESS;
								}
						}else {
							if (answerConfirmationStatus.equalsIgnoreCase("TRUE")){
								return SET_ANSWER_CONF_ON_SUCCESS;
							}
							else{
								 return SET_ANSWER_CONF_OFF_SUCCESS;
							}
						}		
					}
				}
			}else{
				// A failed profile fetch is sorted by code and message text: 1016 with "devicePIN"
				// gives the device PIN result, 1008 with "Matched" gives the password result, and
				// anything else gives SET_ANSWER_CONF_FAIL.
				if (userProfile.getResultCode() != null
						&& userProfile
						.getResultCode()
						.equals("1016")
						&& userProfile.getMessage().contains("devicePIN")) {
					// Device Pin Invalid
					if (!Constants.release) Log.d("OneComm","auto retrieve profile fail - 1016 - Device Pin Invalid");
					result = ACCOUNT_INVALID_DEVICE_PIN;
					return result;
				} else if (userProfile.getResultCode() != null
						&& userProfile
						.getResultCode()
						.equals("1008")
								&& userProfile.getMessage().contains("Matched")) {
					// auto retrieve profile fail - 1008 - Password
					// incorrect
					if (!Constants.release) Log.d("OneComm","auto retrieve profile fail - 1008 - Password incorrect");
					result = ACCOUNT_INVALID_PASSWORD;
					return result;
				}
				result = SET_ANSWER_CONF_FAIL;
				return result;
			}
		} else {
			result = SET_ANSWER_CONF_FAIL;
			return result;
		}
		
		// Reached only when the profile succeeded but its feature group was null or empty.
		result = SET_ANSWER_CONF_FAIL;
		return result;
	}
}
