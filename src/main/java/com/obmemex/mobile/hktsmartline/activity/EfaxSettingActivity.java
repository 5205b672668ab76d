/*
 * Screen for viewing and changing a fax account's settings: fax download over mobile data,
 * auto-forwarding to e-mail addresses, forwarding to a cloud ID, auto-delete, and a link to the
 * blacklist screen. Settings and permission flags are cached in a DataManipulate instance, and
 * displayStatus redraws every control from that cache: first from cached values at creation, then
 * again when GetEfaxProfileAsyncTask reports a loaded profile. Each server-side change goes
 * through SetSaveEfaxPersonalServiceEmailAsyncTask, which sends the forward list, auto-delete flag
 * and cloud ID together as one XML update, writes them back to the cache only on success, and then
 * redraws. The mobile-data switch is stored locally only. Confirmations and results appear as
 * managed dialogs keyed by the integer ids declared as fields.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpEfaxAPIUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The activity itself is the click listener only for the auto-delete checkbox; every other control
 * gets its own anonymous listener in setOnClickListener.
 */
public class EfaxSettingActivity extends CustomActivity implements OnClickListener
{
	private TextView			textAllow3GDownloadFaxmail		= null;
	private ImageView			btnAllow3GDownloadFaxmail		= null;
	private TextView			textAutoFwdTitle				= null;
	private TextView			textAutoFwdEmail				= null;
	private ImageView			btnUpdateAutoFwdEmail			= null;
	private TextView			autoFwdHKTCloudTitle;
	private TextView			autoFwdHKTCloudID;
	private ImageView			autoFwdHKTCloudUpdateBtn;
	private TextView			textAutoDeleteTitle				= null;
	private ImageView			imgAutoDelete					= null;

	/**
	 * Progress dialog shown while an update is being saved; it is null whenever no such dialog is
	 * showing, so showForwardDialog can tell when to create one.
	 */
	private ProgressDialog		mForwardDialog					;
	/**
	 * Progress dialog shown while the profile loads, managed the same way as mForwardDialog.
	 */
	private ProgressDialog		mGetProfileDialog				;

	/**
	 * Cache of settings and permission flags that displayStatus reads and the background tasks
	 * write; it must exist before any handler or task runs.
	 */
	DataManipulate				dm								= null;

	/**
	 * These ids serve two roles: task results and dialog ids. A task's result is passed straight
	 * to showDialog, so each result code needs a matching case in onCreateDialog to show anything.
	 */
	private final int			NO_INTERNET_CONNECTION					= 6001;
	private final int			AUTO_FWD_SET_INVALID_EMAIL				= 6004;
	private final int			AUTO_FWD_PROMPT_OFF						= 6009;
	private final int			AUTO_FWD_HKT_CLOUD_DISABLE_PROMPT		= 6010;
	private final int			SAVE_EFAX_PERSONAL_UPDATE_FAIL			= 6005;
	private final int			SAVE_EFAX_PERSONAL_UPDATE_SUCCESS		= 6006;
	private final int			AUTO_DELETE_PROMPT_ON					= 6007;
	private final int			AUTO_DELETE_PROMPT_OFF					= 6008;
	/**
	 * Row that opens the blacklist screen; only its clickability and text colour change with the
	 * account's permission.
	 */
	private LinearLayout		efaxBlacklistLayout;
	private TextView			efaxBlacklistText;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.efax_setting);
		// Created before displayStatus and the listeners, because both read it at once.
		dm = new DataManipulate(this);

		textAllow3GDownloadFaxmail = (TextView) findViewById(R.id.efax_setting_download_fax_mobile_title);
		btnAllow3GDownloadFaxmail = (ImageView) findViewById(R.id.efax_setting_download_fax_mobile_checkbox_image);
		textAutoFwdTitle = (TextView) findViewById(R.id.efax_setting_auto_fwd_title);
		textAutoFwdEmail = (TextView) findViewById(R.id.efax_setting_auto_fwd_email);
		btnUpdateAutoFwdEmail = (ImageView) findViewById(R.id.efax_setting_auto_fwd_update_btn);
		autoFwdHKTCloudTitle = (TextView) findViewById(R.id.efax_setting_auto_fwd_HKT_Cloud_title);
		autoFwdHKTCloudID = (TextView) findViewById(R.id.efax_setting_auto_fwd_HKT_Cloud_ID);
		autoFwdHKTCloudUpdateBtn = (ImageView) findViewById(R.id.efax_setting_auto_fwd_HKT_Cloud_update_btn);
		textAutoDeleteTitle = (TextView) findViewById(R.id.efax_setting_auto_delete_title);
		imgAutoDelete = (ImageView) findViewById(R.id.efax_setting_auto_delete_checkbox_image);
		imgAutoDelete.setOnClickListener(this);
		efaxBlacklistLayout = (LinearLayout) findViewById(R.id.setting_efax_blacklist_group);
		efaxBlacklistText = (TextView) findViewById(R.id.setting_efax_blacklist_text);
		
		// Setting a click listener makes a view clickable, so listeners are set before
		// displayStatus, which then blocks clicks on options the account may not change.
		setOnClickListener();
		displayStatus();
		// The profile is fetched after the cached state is drawn, so the screen shows something
		// immediately; it is redrawn only if the fetch returns 6011.
		new GetEfaxProfileAsyncTask().execute();
	}

	//
	// display
	//
	private void displayStatus()
	{
		// Compared ignoring case because the click handler below stores "TRUE" or "FALSE" in upper
		// case.
		if( dm.getAllow3GDownloadFaxmail().equalsIgnoreCase("TRUE") )
		{
			btnAllow3GDownloadFaxmail.setImageResource(R.drawable.white_checkbox_select);
		}
		else
		{
			btnAllow3GDownloadFaxmail.setImageResource(R.drawable.white_checkbox);
		}

		// Each section follows the same rule: the permission flag decides whether the title is
		// white and the control clickable, and only then does the stored value choose the checked
		// or unchecked image. A disallowed section always shows the disabled image and N/A,
		// whatever is stored.
		if( dm.getEfaxAllowToSetAutoForward().equalsIgnoreCase("true") )
		{
			textAutoFwdTitle.setTextColor(Color.WHITE);
			btnUpdateAutoFwdEmail.setEnabled(true);
			btnUpdateAutoFwdEmail.setClickable(true);
			String autoForwardEmailList = dm.getEfaxAutoForwardEmailList();
			// An empty or missing list means forwarding is off; for example, "" gives the
			// unchecked image and grey N/A text.
			if( autoForwardEmailList == null || autoForwardEmailList.equals("") )
			{
				btnUpdateAutoFwdEmail.setImageResource(R.drawable.white_checkbox);
				textAutoFwdEmail.setText(getString(R.string.common_na));
				textAutoFwdEmail.setTextColor(Color.DKGRAY);
			}
			else
			{
				btnUpdateAutoFwdEmail.setImageResource(R.drawable.white_checkbox_select);
				textAutoFwdEmail.setText(autoForwardEmailList);
				textAutoFwdEmail.setTextColor(Color.WHITE);
			}
		}
		else
		{
			textAutoFwdTitle.setTextColor(Color.DKGRAY);
			btnUpdateAutoFwdEmail.setEnabled(false);
			btnUpdateAutoFwdEmail.setClickable(false);
			btnUpdateAutoFwdEmail.setImageResource(R.drawable.white_checkbox_disabled);
			textAutoFwdEmail.setText(getString(R.string.common_na));
			textAutoFwdEmail.setTextColor(Color.DKGRAY);			
		}
		
		// Cloud forwarding is gated by a feature code rather than an allow flag; an empty cloud ID
		// means it is off.
		if (dm.getFeatureCodes().contains("allow-to-set-cloud-forward-email")) {
			autoFwdHKTCloudTitle.setTextColor(Color.WHITE);
			autoFwdHKTCloudUpdateBtn.setClickable(true);
			String autoForwardHKTCloudIDUsing = dm.getAutoForwardHKTCloudIDUsing();
			if (autoForwardHKTCloudIDUsing.equals("")) {
				autoFwdHKTCloudUpdateBtn.setImageResource(R.drawable.white_checkbox);
				autoFwdHKTCloudID.setText(getString(R.string.common_na));
				autoFwdHKTCloudID.setTextColor(Color.DKGRAY);
			} else {
				autoFwdHKTCloudUpdateBtn.setImageResource(R.drawable.white_checkbox_select);
				autoFwdHKTCloudID.setText(autoForwardHKTCloudIDUsing);
				autoFwdHKTCloudID.setTextColor(Color.WHITE);
			}
		} else {
			autoFwdHKTCloudTitle.setTextColor(Color.DKGRAY);
			autoFwdHKTCloudUpdateBtn.setClickable(false);
			autoFwdHKTCloudUpdateBtn.setImageResource(R.drawable.white_checkbox_disabled);
			autoFwdHKTCloudID.setText(getString(R.string.common_na));
			autoFwdHKTCloudID.setTextColor(Color.DKGRAY);	
		}

		if( dm.getEfaxAllowToSetAutoDelete().equalsIgnoreCase("true") )
		{
			textAutoDeleteTitle.setTextColor(Color.WHITE);
			imgAutoDelete.setClickable(true);
			if( dm.getEfaxAutoDelete().equalsIgnoreCase("true") )
			{
				imgAutoDelete.setImageResource(R.drawable.white_checkbox_select);
			}
			else
			{
				imgAutoDelete.setImageResource(R.drawable.white_checkbox);
			}
		}
		else
		{
			textAutoDeleteTitle.setTextColor(Color.DKGRAY);
			imgAutoDelete.setClickable(false);
			imgAutoDelete.setImageResource(R.drawable.white_checkbox_disabled);
		}
		
		if( dm.getEfaxAllowToAddBlackWhite().equalsIgnoreCase("true") )
		{
			efaxBlacklistText.setTextColor(Color.WHITE);
			efaxBlacklistLayout.setClickable(true);
		}
		else
		{
			efaxBlacklistText.setTextColor(Color.DKGRAY);
			efaxBlacklistLayout.setClickable(false);
			
		}
	}

	private void setOnClickListener()
	{
		// The checkbox works as a toggle: with no addresses it asks for some, otherwise it asks to
		// confirm turning forwarding off.
		btnUpdateAutoFwdEmail.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isAutoForwardEmailEmpty()) {
					showEnterEmailAlert().show();
				} else {
					showConfirmDisableAutoForward();
				}
			}
		});
		
		autoFwdHKTCloudUpdateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle pattern for the cloud ID: empty asks for an ID, non-empty asks to
				// confirm clearing it.
				if (dm.getAutoForwardHKTCloudIDUsing().equals("")) {
					showEnterHKTCloudIDAlert().show();
				} else {
					showConfirmDisableAutoForwardHKTCloud();
				}
			}
		});
		
		// Tapping the address text edits an existing list; when the list is empty this does
		// nothing and the checkbox path is used instead.
		textAutoFwdEmail.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (!isAutoForwardEmailEmpty()) {
					showEnterEmailAlert().show();
				}
			}
		});

		// Opens the blacklist screen; taps are ignored while displayStatus keeps the row
		// unclickable.
		efaxBlacklistLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EfaxSettingActivity.this, EfaxBlacklistActivity.class);
				startActivity(intent);
			}
		});
		
		
		// Only the local cache changes here: there is no server call and no confirmation, and the
		// image flips straight away.
		btnAllow3GDownloadFaxmail.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if( dm.getAllow3GDownloadFaxmail().equalsIgnoreCase("TRUE") )
				{
					// Change to OFF
					dm.setAllow3GDownloadFaxmail("FALSE");
					btnAllow3GDownloadFaxmail.setImageResource(R.drawable.white_checkbox);
				}
				else
				{
					// Change to ON
					dm.setAllow3GDownloadFaxmail("TRUE");
					btnAllow3GDownloadFaxmail.setImageResource(R.drawable.white_checkbox_select);
				}
			}
		});
	}

	/**
	 * Null and "" both count as empty; whitespace is not trimmed here.
	 */
	private boolean isAutoForwardEmailEmpty() {
		String emailList = dm.getEfaxAutoForwardEmailList();
		if( emailList == null || emailList.equals("") )
		{
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the builder unshown so callers call show(). Each call makes a new EditText, so every
	 * prompt starts fresh.
	 */
	public Builder showEnterEmailAlert()
	{
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.setting_efax_setting_auto_fwd));
		builder.setMessage(getString(R.string.setting_efax_input_auto_fwd_email));

		final EditText input = new EditText(this);
		input.setPadding(20,0,20,0);
		input.setSingleLine();		
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		// Prefilled from the last non-empty list saved, not the current one, so after forwarding
		// is turned off, turning it on again offers the previous addresses.
		String autoForwardEmails = dm.getLastEfaxAutoForwardEmailList();
		if (autoForwardEmails != null && !autoForwardEmails.trim().equals("")) {
			input.setText(autoForwardEmails);
		}
		builder.setView(input);
		
		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = input.getText().toString();
				String newStr = stringFilter(str);
				// setText fires onTextChanged again; on that second pass the text is already
				// filtered and equal, so the check stops endless recursion.
				if (!str.equals(newStr)) {
					input.setText(newStr);
					// setText moves the cursor to the start, so it is put back at the end.
					input.setSelection(input.getText().length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				String autoForwardEmails = input.getText().toString();

				// hide keypad
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

				boolean isValidEmail = true;
				// The only check is for an '@': "a@b" passes and "ab.com" fails.
				if (!autoForwardEmails.contains("@")) {
					isValidEmail = false;
				}

				if (!isValidEmail) {
					showDialog(AUTO_FWD_SET_INVALID_EMAIL);
				} else {
					// The update always resends all three settings, so the current auto-delete
					// flag and cloud ID are passed unchanged.
					new SetSaveEfaxPersonalServiceEmailAsyncTask()
							.execute(autoForwardEmails,
									dm.getEfaxAutoDelete(),
									dm.getAutoForwardHKTCloudIDUsing());
				}
			}
		});

		builder.setNegativeButton(R.string.common_cancel, null);

		return builder;
	}
	
	/**
	 * Cloud ID prompt: limited to 20 characters by the filter, with no other check on the text.
	 */
	public Builder showEnterHKTCloudIDAlert() {
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.setting_efax_setting_auto_fwd_HKT_Cloud));
		builder.setMessage(getString(R.string.setting_efax_input_auto_fwd_email));

		final EditText input = new EditText(this);
		input.setPadding(20, 0, 20, 0);
		input.setSingleLine();
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		String lastCloudID = dm.getLastAutoForwardHKTCloudID();
		if (!lastCloudID.equals("")) {
			input.setText(lastCloudID);
		}

		builder.setView(input);

		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String cloudID = input.getText().toString();
				// Submitting empty text has the same effect as disableAutoForwardHKTCloud: ""
				// leaves the element out of the XML and is cached as off.
				new SetSaveEfaxPersonalServiceEmailAsyncTask().execute(dm.getEfaxAutoForwardEmailList(), dm.getEfaxAutoDelete(), cloudID);
			}
		});

		builder.setNegativeButton(R.string.common_cancel, null);

		return builder;
	}
	
	private void showConfirmDisableAutoForward() {
		// The dialog's OK button calls disableAutoForward; Cancel leaves everything unchanged.
		showDialog(AUTO_FWD_PROMPT_OFF);
	}
	
	private void showConfirmDisableAutoForwardHKTCloud() {
		showDialog(AUTO_FWD_HKT_CLOUD_DISABLE_PROMPT);
	}

	private void disableAutoForward() {
		// An empty list turns forwarding off; the last saved list is kept for the next prompt.
		new SetSaveEfaxPersonalServiceEmailAsyncTask().execute("", dm.getEfaxAutoDelete(), dm.getAutoForwardHKTCloudIDUsing());
	}

	private void disableAutoForwardHKTCloud() {
		new SetSaveEfaxPersonalServiceEmailAsyncTask().execute(dm.getEfaxAutoForwardEmailList(), dm.getEfaxAutoDelete(), "");
	}
	
	//
	// Dialog
	//

	private void showGetProfileDialog()
	{
		// pre-execute; create dialog
		if( mGetProfileDialog == null || (mGetProfileDialog != null && !mGetProfileDialog.isShowing()) )
		{
			mGetProfileDialog = ProgressDialog.show(EfaxSettingActivity.this, null, getString(R.string.setting_efax_profile_loading));
		}
	}

	private void dismissGetProfileDialog()
	{
		// post-execute; dismiss dialog
		if( mGetProfileDialog != null && mGetProfileDialog.isShowing() )
		{
			mGetProfileDialog.dismiss();
			// Reset to null so the next show call creates a fresh dialog.
			mGetProfileDialog = null;
		}
	}

	private void showForwardDialog()
	{
		// pre-execute; create dialog
		if( mForwardDialog == null || (mForwardDialog != null && !mForwardDialog.isShowing()) )
		{
			mForwardDialog = ProgressDialog.show(EfaxSettingActivity.this, null, getString(R.string.setting_efax_setting_loading));
		}
	}

	private void dismissForwardDialog()
	{
		// post-execute; dismiss dialog
		if( mForwardDialog != null && mForwardDialog.isShowing() )
		{
			mForwardDialog.dismiss();
			mForwardDialog = null;
		}
	}

	// No dialog is created for NO_INTERNET_CONNECTION
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Android calls this once per id and reuses the returned dialog for later showDialog
		// calls, so these listeners read dm when clicked rather than capturing values. Unknown ids
		// return null.
		Dialog dialog = null;

		switch( id )
		{
			// ==================================================================
			case AUTO_FWD_SET_INVALID_EMAIL:
			{
				dialog = new AlertDialog.Builder(this).setMessage(R.string.efax_forward_email_invalid_address)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{
								// ask for the e-mail again
								showEnterEmailAlert().show();
							}
						}).create();
				break;
			}

			// ==================================================================
			case SAVE_EFAX_PERSONAL_UPDATE_FAIL:
			{
				dialog = new AlertDialog.Builder(this).setMessage(R.string.setting_efax_personal_update_fail)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{
							}
						}).setCancelable(false).create();
				break;
			}

			// ==================================================================
			case SAVE_EFAX_PERSONAL_UPDATE_SUCCESS:
			{
				dialog = new AlertDialog.Builder(this).setMessage(R.string.setting_efax_personal_update_success)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{
							}
						}).setCancelable(false).create();
				break;
			}

			// ==================================================================
			case AUTO_DELETE_PROMPT_ON:
			{
				dialog = new AlertDialog.Builder(this).setMessage(R.string.setting_efax_setting_auto_delete_prompt_on)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								// Sends "true" for auto-delete and keeps the current forward list
								// and cloud ID.
								new SetSaveEfaxPersonalServiceEmailAsyncTask()
										.execute(
												dm.getEfaxAutoForwardEmailList(),
												"true",
												dm.getAutoForwardHKTCloudIDUsing());
							}
						}).setNegativeButton(R.string.common_cancel, null)
						.create();
				break;
			}

			// ==================================================================
			case AUTO_DELETE_PROMPT_OFF:
			{
				dialog = new AlertDialog.Builder(this).setMessage(R.string.setting_efax_setting_auto_delete_prompt_off)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								// Sends "false" for auto-delete; the other two values are again
								// resent as they are.
								new SetSaveEfaxPersonalServiceEmailAsyncTask()
										.execute(
												dm.getEfaxAutoForwardEmailList(),
												"false",
												dm.getAutoForwardHKTCloudIDUsing());
							}
						}).setNegativeButton(R.string.common_cancel, null)
						.create();
				break;
			}

			// ==================================================================
			case AUTO_FWD_PROMPT_OFF:
			{
				dialog = new AlertDialog.Builder(EfaxSettingActivity.this).setMessage(R.string.setting_efax_auto_fwd_prompt_off)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								disableAutoForward();
							}
						}).setNegativeButton(R.string.common_cancel, null).create();
				break;
			}
			
			case AUTO_FWD_HKT_CLOUD_DISABLE_PROMPT:
			{
				dialog = new AlertDialog.Builder(EfaxSettingActivity.this).setMessage(R.string.setting_efax_auto_fwd_HKT_Cloud_prompt_off)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								disableAutoForwardHKTCloud();
							}
						}).setNegativeButton(R.string.common_cancel, null).create();
				break;
			}

			// ==================================================================
			// profile loading failed
			case 6012:
			{
				dialog = new AlertDialog.Builder(this).setMessage(R.string.setting_efax_profile_fail)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{
								// Closes the screen, since no profile could be loaded to show.
								finish();
							}
						}).setCancelable(false).create();
				break;
			}

			default:
			{
				break;
			}
		}

		return dialog;
	}

	/**
	 * Builds the request body by concatenation in a fixed element order, with the incoming-call
	 * flags, hard copy and language fixed. For autoDelete "TRUE", a forward list of " " and cloud
	 * ID "", only the userid, the fixed elements and <autoDelete>true</autoDelete> are emitted.
	 */
	private String setupEfaxAutoForwardEmailXML(String mFaxNumber, String mAutoForwardEmails, String mAutoDelete, String cloudID)
	{
		String xml = "";
		xml += "<EfaxPersonalServiceUserUpdate>";
		xml += "<userid>" + mFaxNumber + "</userid>";
		xml += "<allowToAcceptIncomingCallWithPhoneNumberNotAvailable>false</allowToAcceptIncomingCallWithPhoneNumberNotAvailable>";
		xml += "<allowToAcceptLongDistanceCall>false</allowToAcceptLongDistanceCall>";
		// Lower-cased so "TRUE" is sent as "true".
		xml += "<autoDelete>" + mAutoDelete.toLowerCase() + "</autoDelete>";

		// A blank or whitespace-only list leaves out the element; doInBackground relies on this
		// when it substitutes " ".
		if( mAutoForwardEmails != null && !mAutoForwardEmails.trim().equals("") )
		{
			// user input is escaped so it cannot alter the XML structure
			xml += "<autoForwardEmailList>" + TextUtils.htmlEncode(mAutoForwardEmails) + "</autoForwardEmailList>";
		}

		// The cloud element is likewise left out when the ID is empty.
		if (!cloudID.equals("")) {
			xml += "<cloudForwardEmailList>" + TextUtils.htmlEncode(cloudID) + "</cloudForwardEmailList>";
		}
		
		xml += "<hardCopyRequire>true</hardCopyRequire>";
		xml += "<preferredLanguage>en_US</preferredLanguage>";
		xml += "</EfaxPersonalServiceUserUpdate>";

		return xml;
	}

	//
	// AsyncTask
	//

	public class SetSaveEfaxPersonalServiceEmailAsyncTask extends AsyncTask<Object, Void, Integer>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Runs on the UI thread before the background work starts.
			showForwardDialog();
		}

		@Override
		protected Integer doInBackground(Object... arg0)
		{
			int status_code;

			/** Check the Internet connection first **/
			if( !AppUtil.hasDataConnection(EfaxSettingActivity.this) )
			{
				status_code = NO_INTERNET_CONNECTION;
				return status_code;
			}

			String server_url = Constants.URL_EFAX_SETTING_AUTO_FORWARD_PATH;
			// Login credentials go in a header made of key:value pairs, each ending in ';'.
			String header = "userLoginId:" + dm.getLoginID() + ";password:" + dm.getPwd() + ";";
			if( !Constants.release )
				Log.d("OneComm", "header: userLoginId:" + dm.getLoginID() + ";password:***;");

			String autoForwardEmails = (String) arg0[0];
			String autoDelete = (String) arg0[1];
			String cloudID = (String) arg0[2];

			// Trace for turning forwarding off: "" becomes " ", the XML leaves out the list
			// element, and on success trim() turns it back into "" for the cache.
			if (autoForwardEmails.isEmpty()) {
				autoForwardEmails = " ";
			}
			String xmlStr = setupEfaxAutoForwardEmailXML(dm.getEfaxUserId(), autoForwardEmails, autoDelete, cloudID);
			if( !Constants.release )
				Log.d("OneComm", "SetSaveEfaxPersonalServiceEmailAsyncTask xmlStr: " + xmlStr);

			HttpEfaxAPIUtil httpUtil = new HttpEfaxAPIUtil(server_url, header, xmlStr);
			// Blocking network call, made on the background thread.
			int efaxResponseCode = httpUtil.runPost();

			// 1103: update accepted by the server
			if( efaxResponseCode == 1103 )
			{
				String emails = autoForwardEmails.trim();
				// The cache is updated only on success; any other code leaves it untouched, so the
				// screen keeps its previous state.
				dm.setEfaxAutoForwardEmailList(emails);
				dm.setEfaxAutoDelete(autoDelete);
				dm.setAutoForwardHKTCloudIDUsing(cloudID);
				// The last lists are updated only with non-empty values, so a disable keeps them
				// for prefilling the prompts.
				if (emails != null && !emails.isEmpty()) {
					dm.setLastEfaxAutoForwardEmailList(emails);
				}
				if (!cloudID.equals("")) {
					dm.setLastAutoForwardHKTCloudID(cloudID);
				}
				status_code = SAVE_EFAX_PERSONAL_UPDATE_SUCCESS;
			}
			else
			{
				status_code = SAVE_EFAX_PERSONAL_UPDATE_FAIL;
			}

			return status_code;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			// The progress dialog is dismissed before any result dialog appears.
			dismissForwardDialog();

			if( result.equals(NO_INTERNET_CONNECTION) )
			{
				showDialog(NO_INTERNET_CONNECTION);
			}
			else if( result.equals(SAVE_EFAX_PERSONAL_UPDATE_FAIL) )
			{
				showDialog(SAVE_EFAX_PERSONAL_UPDATE_FAIL);
			}
			else if( result.equals(SAVE_EFAX_PERSONAL_UPDATE_SUCCESS) )
			{
				// Redrawn before the success dialog, so the screen already shows the new cache
				// behind it.
				displayStatus();
				showDialog(SAVE_EFAX_PERSONAL_UPDATE_SUCCESS);
			}
		}
	}

	/**
	 * Loads the profile through HttpEfaxAPIUtil, which receives dm; its returned code drives the
	 * redraw or error dialog.
	 */
	public class GetEfaxProfileAsyncTask extends AsyncTask<Object, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// show loading page
			showGetProfileDialog();
		}

		@Override
		protected Integer doInBackground(Object... arg0)
		{
			int status_code;

			/** Check the Internet connection first **/
			if( !AppUtil.hasDataConnection(EfaxSettingActivity.this) )
			{
				status_code = NO_INTERNET_CONNECTION;
			}
			else
			{
				status_code = HttpEfaxAPIUtil.callAPIGetEfaxUserProfile(dm, EfaxSettingActivity.this);
			}

			return status_code;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			// dismiss loading page
			dismissGetProfileDialog();

			// Any code other than 6001, 6011 or 6012 just dismisses the loading dialog, with no
			// redraw.
			if( result.equals(NO_INTERNET_CONNECTION) )
			{
				showDialog(NO_INTERNET_CONNECTION);
			}
			else if( result.equals(6012) )
			{
				// profile loading failed
				showDialog(6012);
			}
			else if( result.equals(6011) )
			{
				// profile loaded
				displayStatus();
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// click handler
	// ////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View v)
	{
		// The current value chooses which confirmation appears, and that dialog sends the opposite
		// value to the server.
		if( v.getId() == R.id.efax_setting_auto_delete_checkbox_image )
		{
			if( dm.getEfaxAutoDelete().equalsIgnoreCase("true") )
			{
				showDialog(AUTO_DELETE_PROMPT_OFF);
			}
			else
			{
				showDialog(AUTO_DELETE_PROMPT_ON);
			}
		}
	}
	
	// removes list separators (',' and ';')
	public static String stringFilter(String str) throws PatternSyntaxException {
		String  regEx  =  "[,;]"; 
	    Pattern   p   =   Pattern.compile(regEx);     
	    Matcher  m   =   p.matcher(str);     
	    return   m.replaceAll("");     
	}
}
