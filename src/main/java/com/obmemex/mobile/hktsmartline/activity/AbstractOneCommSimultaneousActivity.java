/*
 * Lets the user choose one of three simultaneous-ring options (mobile, internet, off) or a
 * presence mode, applies the choice through remote call-control APIs and redraws it from stored
 * settings. Row taps run either the callback chain in metaSwitchUpdateMobileForwardState or
 * UpdateMobileForwardStateAsyncTask, chosen by the stored platform value; presence modes run in
 * CallForwardAsyncTask, reached from showAlert, managed dialogs and onActivityResult. The tasks
 * return int codes, most of which are also dialog ids, and onPostExecute maps them to dialogs,
 * follow-up screens, SIP changes or finish(). All state passes through the DataManipulate field
 * dm. Sequences stop at the first failed remote call and record its step and error code.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.GCMServerUtilities;
import com.obmemex.mobile.hktsmartline.IFMCInternetCallTabActivity;
import com.obmemex.mobile.hktsmartline.MyInstanceIDListenerService;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.ActiveOrDeactiveResult;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants.XSPStatusEnum;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.CallNumberProcess;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpStatusCodeHandler;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.linphone.NetworkManager;
import org.w3c.dom.Document;

public class AbstractOneCommSimultaneousActivity extends CustomActivity
{
	// Intent
	final public static String	INTENT_ACTION_KEY = "INTENT_ACTION_KEY";
	final public static int		INTENT_ACTION_SELECT_EVERYWHERE = 6001;

	// static variables
	public static String		callForwardAsyncFailErrorCode 	= "";		// Platform API Error Code

	// Progress Dialog
	private ProgressDialog mCallForwardDialog;

	// Dialog ID
	private final int PRES_MGNT_ALERT_INTENT 				= 2001;
	/**
	 * Integers in this block serve twice: as ids passed to showDialog and matched in
	 * onCreateDialog, and as the Integer results that the async tasks hand to onPostExecute. Every
	 * value has to stay distinct from the other groups below. onPostExecute compares a result
	 * against several groups in one if-chain and falls back to showDialog(result) for anything it
	 * does not match.
	 */
	protected final int NO_INTERNET_CONNECTION 				= 2002;
	private final int NOT_ALLOW_3G_DATA 					= 2003;
	private final int PRES_MGNT_INVALID_NUMBER 				= 2004;
	private final int PRES_MGNT_INVALID_MOBILE_NUMBER 		= 2005;
	protected final int PRES_MGNT_FAIL 						= 2006;
	private final int PRES_MGNT_SUCCESS_EVERYWHERE			= 2007;
	private final int PRES_MGNT_SUCCESS_MEETING				= 2008;
	private final int PRES_MGNT_SUCCESS_FOREIGN				= 2009;
	private final int PRES_MGNT_SUCCESS_PRIVATE				= 2010;
	private final int PRES_MGNT_ENQUIRY_FAIL 				= 2011;
	private final int PRES_MGNT_ENQUIRY_SUCCESS 			= 2012;
	private final int PRES_MGNT_BLOCK_NUM_MEETING			= 2013;
	protected final int NO_INTERNET_CONNECTION_ENQUIRY		= 2014;
	private final int NEED_SETUP_NUMBER						= 2015;
	private final int VOIP_3G_NOT_ALLOWED					= 2016;
	protected final int XSP_UNAUTHORIZED_FAIL 				= 2017;

	/**
	 * Result codes of the mobile-forward update. ONECOMM_CALL_FORWARD_FAIL also has a dialog in
	 * onCreateDialog. ONECOMM_CALL_FORWARD_SUCCESS only tells
	 * UpdateMobileForwardStateAsyncTask.onPostExecute to finish the activity.
	 */
	protected final int ONECOMM_CALL_FORWARD_FAIL 			= 4005;
	protected final int ONECOMM_CALL_FORWARD_SUCCESS 		= 4006;

	// Platform API
	private final int RETRV_LINE_TYPE_FAIL 			= 7013;
	/**
	 * Both line-type ids appear only in onCreateDialog in this class. Their dialogs cannot be
	 * cancelled, and OK sends the user back to the keypad tab.
	 */
	private final int RETRV_LINE_TYPE_INVALID 		= 7014;

	// dialog key
	private final String ENQUIRY_CURRENT_STATE 					= "ENQUIRY_CURRENT_STATE";
	/**
	 * These strings are the selectAction values passed as the first argument of
	 * CallForwardAsyncTask and to showAlert. doInBackground compares them with equals to choose
	 * which sequence of remote calls to run.
	 */
	private final String SELECT_REACH_ME_EVERYWHERE 			= "SELECT_REACH_ME_EVERYWHERE";
	private final String SELECT_REACH_ME_EVERYWHERE_DISABLE 	= "SELECT_REACH_ME_EVERYWHERE_DISABLE";
	private final String SELECT_IN_A_MEETING 					= "SELECT_IN_A_MEETING";
	private final String SELECT_OUT_OF_TOWN 					= "SELECT_OUT_OF_TOWN";
	private final String SELECT_PRIVATE_LIFE 					= "SELECT_PRIVATE_LIFE";

	// FGName
	private final String FGNAME_NONE			= "NA";
	/**
	 * Feature-group values sent by callAPISetFeatureGroup as the last step of each presence
	 * sequence: "1" for reach-me-everywhere and its disable variant, "2" for a meeting, "3" for
	 * out of town and "4" for private life. The simultaneous-ring row handlers instead send "0"
	 * through CallMgntPresenceMgntActivity.callAPISetFeatureGroup.
	 */
	private final String FGNAME_REACH_ME_EVERYWHERE = "1";
	private final String FGNAME_IN_A_MEETING = "2";
	private final String FGNAME_OUT_OF_TOWN = "3";
	private final String FGNAME_PRIVATE_LIFE = "4";

	// CSBIZCAT
	private final String CSBIZCAT = "3";

	// dialog id
	private final int SELECT_OUT_OF_TOWN_ID 					= 3003;
	/**
	 * SELECT_OUT_OF_TOWN_ID and SELECT_PRIVATE_LIFE_ID build confirmation dialogs that start
	 * CallForwardAsyncTask. SELECT_REACH_ME_EVERYWHERE_DISABLE_ID has no dialog. That task returns
	 * it when the reach-me-everywhere number is empty, and onPostExecute then starts the disable
	 * sequence.
	 */
	private final int SELECT_PRIVATE_LIFE_ID 					= 3004;
	private final int SELECT_REACH_ME_EVERYWHERE_DISABLE_ID 	= 3005;
	private final int SELECT_PRESENCE_MODE_CHANGED 				= 3006;

	// alert dialog intent
	private final int INTENT_REQ_EVERYWHERE 			= 4011;
	/**
	 * Request codes for the follow-up screens that CallForwardAsyncTask.onPostExecute opens after
	 * a successful mode change. onActivityResult turns a RESULT_OK reply from those screens into
	 * another CallForwardAsyncTask run for the same mode.
	 */
	private final int INTENT_REQ_MEETING 				= 4012;
	private final int INTENT_REQ_FOREIGN 				= 4013;
	private final int INTENT_REQ_PRIVATE 				= 4014;

	// Account Check Status
	protected final int ACCOUNT_NORMAL 		  = 0;
	/**
	 * ACCOUNT_NORMAL (0) is only a SipRegAsyncTask result, and it leads to registration.
	 * ACCOUNT_NOT_CHECK has no case in onCreateDialog; SipRegAsyncTask.onPostExecute builds its
	 * own message for it. The remaining codes are both account-check results and dialog ids.
	 */
	protected final int ACCOUNT_SUSPENDED     = 5011;
	protected final int ACCOUNT_TOS  		  = 5012;
	protected final int ACCOUNT_TERMINATED    = 5013;
	protected final int ACCOUNT_IDD_TIDD   	  = 5014;
	protected final int ACCOUNT_NOT_CHECK   	  = 5015;
	protected final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
	protected final int ACCOUNT_INVALID_PASSWORD  = 5017;

	// Register Sip Id
	private final int SIP_ACCOUNT_PROBLEM 					= 6011;
	/**
	 * SIP_ACCOUNT_NORMAL means fresh SIP credentials were stored and registration may start.
	 * SIP_ACCOUNT_PROBLEM has a dialog whose OK button finishes the activity.
	 */
	private final int SIP_ACCOUNT_NORMAL 					= 6012;

	/**
	 * Chooses the notification text in generatePresMgntNotification. OTHERS matches no case there,
	 * so the notification text stays empty.
	 */
	public enum NotiType {MODE_EVERYWHERE, MODE_MEETING, MODE_FOREIGN, MODE_PRIVATE, OTHERS }

	// UI
	TextView 		SimRingTitle = null;

	/**
	 * Each choice row is a clickable LinearLayout, a label TextView that is greyed out when the
	 * choice is unavailable, and an ImageView holding the check mark. The rows map to action and
	 * status index 0 (mobile), 1 (internet) and 2 (off).
	 */
	LinearLayout llSimRingMobile = null;
	TextView		txtSimRingMobile = null;
	ImageView		imgSimRingMobile = null;

	LinearLayout llSimRingInternet = null;
	TextView			txtSimRingInternet = null;
	ImageView		imgSimRingInternet = null;

	LinearLayout llSimRingOff = null;
	TextView			txtSimRingOff = null;
	ImageView		imgSimRingOff = null;

	// Record API
	int callForwardAsyncFailAtAPIIndex = 0;

	/**
	 * Created in onCreate and used by every handler and task for persisted settings, so anything
	 * that reads it must run after onCreate. Some methods below create a separate DataManipulate
	 * instance instead of using this field.
	 */
	DataManipulate dm = null;

	private boolean  startFromSelectTab    = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_mgnt_presence_mgnt_simultaneous);

		// dm has to exist before the listeners are set, and before onResume runs displayStatus,
		// which reads it directly.
		dm = new DataManipulate(this);

		SimRingTitle				= (TextView) findViewById(R.id.onecomm_presence_mgnt_menu_title);
		imgSimRingMobile			= (ImageView) findViewById(R.id.img_sim_ring_mobile);
		txtSimRingMobile 			= (TextView) findViewById(R.id.txt_presence_mgnt_simultaneous_mobile);
		llSimRingMobile 			= (LinearLayout) findViewById(R.id.group_presence_mgnt_simultaneous_mobile);
		// Each row tap passes its index as the action: 0 here, 1 for internet and 2 for off. When
		// the stored platform equals the literal tested below, the change runs as a chain of
		// callbacks started on the UI thread. Otherwise it runs in
		// UpdateMobileForwardStateAsyncTask, whose doInBackground casts params[0] back to Integer.
		llSimRingMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dm.getPlatform().equals("metaswitch")) {
					metaSwitchUpdateMobileForwardState(0, AbstractOneCommSimultaneousActivity.this);
				} else {
					new UpdateMobileForwardStateAsyncTask().execute(new Integer(0));
				}
			}
		});
		imgSimRingInternet			= (ImageView) findViewById(R.id.img_sim_ring_internet);
		txtSimRingInternet 			= (TextView) findViewById(R.id.txt_presence_mgnt_simultaneous_internet);
		llSimRingInternet 			= (LinearLayout) findViewById(R.id.group_presence_mgnt_simultaneous_internet);
		llSimRingInternet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dm.getPlatform().equals("metaswitch")) {
					metaSwitchUpdateMobileForwardState(1, AbstractOneCommSimultaneousActivity.this);
				} else {
					new UpdateMobileForwardStateAsyncTask().execute(new Integer(1));
				}
			}
		});
		imgSimRingOff				= (ImageView) findViewById(R.id.img_sim_ring_off);
		txtSimRingOff 			= (TextView) findViewById(R.id.txt_presence_mgnt_simultaneous_off);
		llSimRingOff 			= (LinearLayout) findViewById(R.id.group_presence_mgnt_simultaneous_off);
		llSimRingOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dm.getPlatform().equals("metaswitch")) {
					metaSwitchUpdateMobileForwardState(2, AbstractOneCommSimultaneousActivity.this);
				} else {
					new UpdateMobileForwardStateAsyncTask().execute(new Integer(2));
				}
			}
		});
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Redrawing on every resume picks up any status that tasks or other screens stored in dm
		// while this activity was in the background.
		displayStatus();
	}

	/**
	 * Reads the XSI user's simultaneous-ring service with an HTTP GET and copies its active flag,
	 * address and answer-confirmation flag into dm. Returns TRUE after a parsed 200 reply and E401
	 * for a 401 reply. Returns FALSE for a missing response, any other status, or any parse or
	 * read failure. The network I/O blocks, so the callers here run it from doInBackground.
	 */
	public static  XSPStatusEnum getSimRingStatus(DataManipulate dm, Context context)
	{
		String encodedPassword = dm.getEncodedAuthXSP();
		String curl_target 	= "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";
		HttpXSPUtil xspUtil= new HttpXSPUtil("https://xsp.provider.example", curl_target,encodedPassword);
		// runGetResponse may return null; that case skips the switch and ends in the FALSE return
		// at the bottom.
		HttpResponse response = xspUtil.runGetResponse(context); //getSimRingStatus

		if (response != null)
		{
			switch(response.getStatusLine().getStatusCode())
			{

				// Every path inside this case returns, so control never falls through into the 401
				// case.
				case 200: // OK
				{
					if (!Constants.release) Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());

					InputStream httpGetResult = null;
					try
					{
						httpGetResult = response.getEntity().getContent();
						if (!Constants.release) Log.d("OneComm", "getSimRingActiveStatus - httpGetResult is not NULL");

						DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
						try
						{
							// Refusing DOCTYPE declarations stops the parser from resolving
							// entities in the server reply. If a parser lacks the feature, the
							// exception is swallowed and parsing goes ahead without it.
							dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException pce)
						{
							// parser does not support this feature
						}
						DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
						Document doc 			 = dBuilder.parse(httpGetResult);

						// normalize merges adjacent text nodes, so each getTextContent below
						// returns the whole value of an element.
						doc.getDocumentElement().normalize();

						// Setting OneComm Status
						String simring_active_status;
						String simring_address_status;
						String simring_answerConfirmRequired;

						// The active element is read without a null check. If the reply lacks it,
						// item(0) is null, the call throws, and the catch below returns FALSE.
						simring_active_status = doc.getElementsByTagName("active").item(0).getTextContent();

						// Optional elements get defaults: a missing address becomes an empty
						// string and a missing answerConfirmationRequired becomes "false", so dm
						// receives strings even when the reply omits them.
						if(doc.getElementsByTagName("address").item(0) != null)
						{
							simring_address_status = doc.getElementsByTagName("address").item(0).getTextContent();
						}else{
							simring_address_status = "";
						}

						if(doc.getElementsByTagName("answerConfirmationRequired").item(0) != null)
						{
							simring_answerConfirmRequired = doc.getElementsByTagName("answerConfirmationRequired").item(0).getTextContent();
						}else {
							simring_answerConfirmRequired = "false";
						}

						// Storing the three values together lets updateSimRingStatus later rebuild
						// its PUT body from the same address and answer-confirmation flag.
						dm.setOneCommMobileFwdStatus(simring_active_status,simring_address_status, simring_answerConfirmRequired);
						if(!Constants.release) { Log.d("OneComm", "XML active: " + simring_active_status); }
						if(!Constants.release) { Log.d("OneComm", "XML address: " + simring_address_status); }
						if(!Constants.release) { Log.d("OneComm", "XML answerConfirmationRequired: " + simring_answerConfirmRequired); }


						return XSPStatusEnum.TRUE;
					} catch (Exception e)
					{
						if (!Constants.release) Log.d("OneComm", "EnquiryPresenceMgntStatus - httpGetResult is not NULL, but exception  " + e.getLocalizedMessage());
						return XSPStatusEnum.FALSE;
					} finally
					{
						// A return inside finally overrides the TRUE returned above. A failure
						// while closing the stream therefore turns an otherwise parsed reply into
						// FALSE, while the values already stored in dm stay.
						try
						{
							if (httpGetResult != null) httpGetResult.close();
						} catch (IOException e)
						{
							e.printStackTrace();
							return XSPStatusEnum.FALSE;
						}
					}
				}
				// A 401 is reported separately so callers can show XSP_UNAUTHORIZED_FAIL instead
				// of a generic failure dialog.
				case 401:
				{
					if (!Constants.release) Log.d("OneComm", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
					return XSPStatusEnum.E401;
				}
			}

			if (!Constants.release) Log.d("OneComm", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
			return XSPStatusEnum.FALSE;
		}
		if (!Constants.release) Log.d("OneComm", "getSimRingActiveStatus - HttpResponse is  NULL");
		return XSPStatusEnum.FALSE;
	}

	/**
	 * PUTs the simultaneous-ring service with the given active flag, reusing the address and
	 * answer-confirmation flag stored by getSimRingStatus. The body comes from
	 * CallMgntPresenceMgntActivity.setupHttpSimRingXML, not from the builder in this class. Apart
	 * from the two runPut codes named below, every code, 1103 included, counts as TRUE.
	 */
	public static  XSPStatusEnum updateSimRingStatus(boolean active, DataManipulate dm, Context context)
	{
		String encodedPassword = dm.getEncodedAuthXSP();
		String curl_target 	= "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/SimultaneousRingPersonal";

		String simRingXML =  CallMgntPresenceMgntActivity.setupHttpSimRingXML(active,dm.getOneCommMobileFwdAddress(),dm.getOneCommMobileFwdAnswerConfReq(),dm);
		if(!Constants.release){Log.d("OneComm", "XML: "+ simRingXML);}
		HttpXSPUtil xspUtil = new HttpXSPUtil("https://xsp.provider.example", curl_target,encodedPassword, simRingXML);
		int result = xspUtil.runPut(context); //updateSimRingStatus

		// 1104: put failed, 1105: unauthorized
		if( result == 1104)
		{
			return 	XSPStatusEnum.FALSE;
		}else if( result == 1105)
		{
			return XSPStatusEnum.E401;
		}else
		{
			return XSPStatusEnum.TRUE;
		}
	}

	/**
	 * Redraws the three rows from dm. All check marks are reset first because the same views are
	 * redrawn on each resume and after each task. The mark then goes on the row whose index equals
	 * getSimultaneousRingStatus, so a status outside 0 to 2 leaves every row unchecked.
	 * Clickability is also reset before two flags grey out rows: AllowSIMRing "FALSE" disables
	 * mobile and Softphone "FALSE" disables internet. No flag disables the off row.
	 */
	private void displayStatus()
	{
		if(!Constants.release) Log.d("OneComm", "Displaying Status........................");

		imgSimRingMobile.setImageResource(R.drawable.btn_check_buttonless_off);
		imgSimRingInternet.setImageResource(R.drawable.btn_check_buttonless_off);
		imgSimRingOff.setImageResource(R.drawable.btn_check_buttonless_off);

		switch(dm.getSimultaneousRingStatus())
		{
		case 0: imgSimRingMobile.setImageResource(R.drawable.btn_check_buttonless_on); break;
		case 1: imgSimRingInternet.setImageResource(R.drawable.btn_check_buttonless_on); break;
		case 2: imgSimRingOff.setImageResource(R.drawable.btn_check_buttonless_on); break;
		}

		llSimRingMobile.setClickable(true);
		txtSimRingMobile.setTextColor(Color.WHITE);
		llSimRingInternet.setClickable(true);
		txtSimRingInternet.setTextColor(Color.WHITE);
		llSimRingOff.setClickable(true);
		txtSimRingOff.setTextColor(Color.WHITE);
		
		if( dm.getAllowSIMRing().equals("FALSE") )
		{
			llSimRingMobile.setClickable(false);
			txtSimRingMobile.setTextColor(Color.DKGRAY);
		}

		if( dm.getSoftphone().equals("FALSE") )
		{
			llSimRingInternet.setClickable(false);
			txtSimRingInternet.setTextColor(Color.DKGRAY);
		}
	}

	/**
	 * Shows the single progress dialog held in mCallForwardDialog, which both async tasks and the
	 * callback chain share. A new dialog is built only when none is showing, so a second start
	 * while one is visible does not stack dialogs. The dialog is not cancelable and stays until
	 * dismissCallForwardDialog runs.
	 */
	protected void showCallForwardDialog()
	{
		if (mCallForwardDialog == null || (mCallForwardDialog != null && !mCallForwardDialog.isShowing()))
		{
			mCallForwardDialog = new ProgressDialog(this, R.style.SmartlineProgressDialogStyle);
			mCallForwardDialog.setTitle(getString(R.string.call_mgnt_fixed_line_load_title));
			mCallForwardDialog.setMessage(getString(R.string.call_mgnt_fixed_line_load_updating));
			mCallForwardDialog.setCancelable(false);
			mCallForwardDialog.show();
		}
	}

	/**
	 * Clearing the reference after dismiss makes the next showCallForwardDialog build a fresh
	 * dialog. When no dialog is showing this does nothing, so extra calls from failure paths have
	 * no effect.
	 */
	protected void dismissCallForwardDialog()
	{
		if (mCallForwardDialog != null && mCallForwardDialog.isShowing())
		{
			mCallForwardDialog.dismiss();
			mCallForwardDialog = null;
		}
	}

	/**
	 * Opens a number-entry dialog for SELECT_REACH_ME_EVERYWHERE or SELECT_IN_A_MEETING; any other
	 * selectAction returns before the dialog is shown. preNumber is the number picked in
	 * ContactActivity, which reaches this method again through onActivityResult. When present, it
	 * takes priority over the stored number in filling the field.
	 */
	public void showAlert(final String selectAction, String preNumber)
	{
		final AlertDialog presMgntAlert = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle).create();
		// The soft keyboard opens together with the dialog so the user can type at once, which is
		// why each button closes it before leaving.
		presMgntAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView = inflater.inflate(R.layout.call_mgnt_fixed_line_forward_alert_popup,null);
		TextView alertText = (TextView) textEntryView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_text);
		final EditText input = (EditText) textEntryView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_edittext);
		ImageButton Contact = (ImageButton) textEntryView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_contact_btn);
		ImageButton Voicemail = (ImageButton) textEntryView.findViewById(R.id.call_mgnt_fixed_line_alert_popup_voicemail_btn);
		// The voicemail button sends the literal "VM" as the number. Only the meeting sequence
		// treats that value specially, so the button is hidden for reach-me-everywhere below.
		Voicemail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeSoftKeyboard(input);
				presMgntAlert.dismiss();
				new CallForwardAsyncTask().execute(selectAction,"VM");
			}
		});

		// The contact picker replaces this dialog: the dialog is dismissed now and rebuilt by
		// onActivityResult with the picked number. The reopened dialog takes its mode from an
		// extra that the picker returns, not from the CF_MODE extra sent here.
		Contact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeSoftKeyboard(input);
				presMgntAlert.dismiss();
				Intent intent = new Intent(AbstractOneCommSimultaneousActivity.this, ContactActivity.class);
				intent.putExtra("SELECT", "CALL_MGNT_PRES_MGNT");
				intent.putExtra("CF_MODE", selectAction);
				if (!Constants.release) Log.d("OneComm", "showAlert CF_MODE - " + selectAction);
				startActivityForResult(intent, PRES_MGNT_ALERT_INTENT);
			}
		});

		String currNumber = "";
		if(selectAction.equals(SELECT_REACH_ME_EVERYWHERE))
		{
			// INVISIBLE, unlike GONE, hides the button but keeps its space in the layout.
			Voicemail.setVisibility(View.INVISIBLE);
			presMgntAlert.setTitle(getString(R.string.call_mgnt_presence_mgnt_everywhere));
			alertText.setText(getString(R.string.call_mgnt_presence_mgnt_everywhere_confirm_text));
			currNumber = dm.getlastUseSimRingNumber();
		}
		else if(selectAction.equals(SELECT_IN_A_MEETING))
		{
			presMgntAlert.setTitle(getString(R.string.call_mgnt_presence_mgnt_meeting));
			alertText.setText(getString(R.string.call_mgnt_presence_mgnt_meeting_confirm_text));
			// A meeting pre-fills the active phone only when meeting mode is already selected and
			// that value passes checkDestinationIsNumber. For example, a stored "VM" fails the
			// check and the field starts empty.
			if (dm.getSelectedPresMgntMode().equals("MODE_MEETING") && checkDestinationIsNumber(dm.getActivePhone())) currNumber = dm.getActivePhone();
		}
		else
		{
			return;
		}

		if (!Constants.release) Log.d("OneComm", "Prenumber = " + preNumber);
		if (!Constants.release) Log.d("OneComm", "currentNumber = " + currNumber);

		// Priority for the initial text: a non-empty preNumber first, then currNumber unless it is
		// "NA" or "Voicemail" in any case, then empty. Moving the cursor to the end afterwards
		// makes typing append to the pre-filled text.
		if (preNumber != null && !preNumber.equals(""))
		{
			if(!Constants.release){Log.d("OneComm","Setting inputText = " + preNumber);}
			input.setText(preNumber.toString());
		}
		else if (currNumber != null && !currNumber.equals(FGNAME_NONE) && !currNumber.equalsIgnoreCase("Voicemail"))
		{
			if(!Constants.release){Log.d("OneComm","Setting inputText = " + currNumber);}
			input.setText(currNumber);
		} else
		{
			if(!Constants.release){Log.d("OneComm","Setting inputText = empty");}
			input.setText("");
		}
		input.setSelection(input.getText().length());

		presMgntAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.common_enable),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The text is read before the keyboard closes. Trimming and validation
						// happen later in CallForwardAsyncTask, which also turns an empty
						// reach-me-everywhere number into the disable sequence.
						String tmpCallInputNumber = input.getText().toString();
						closeSoftKeyboard(input);
						if(selectAction.equals(SELECT_REACH_ME_EVERYWHERE))
						{
							new CallForwardAsyncTask().execute(selectAction, tmpCallInputNumber);
						}
						else if(selectAction.equals(SELECT_IN_A_MEETING))
						{
							// For a meeting, the two extra arguments land in params[2] and
							// params[3]. doInBackground reads only params[0] and params[1], so the
							// meeting sequence chooses the forward types itself.
							new CallForwardAsyncTask().execute(selectAction, tmpCallInputNumber, "CFA", "active");
						}
					}
				});
		presMgntAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.common_cancel),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				});
		presMgntAlert.setView(textEntryView);
		presMgntAlert.show();
	}

	/**
	 * Hides the keyboard through the edit field's window token, so it must run while the field is
	 * still attached. Every caller therefore calls it before dismissing the dialog.
	 */
	private void closeSoftKeyboard(EditText input)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	/**
	 * Builds managed dialogs for showDialog. The framework keeps the dialog created for an id and
	 * reuses it, so text computed here stays until removeDialog is called for that id. Ids without
	 * a case, and XSP_UNAUTHORIZED_FAIL, leave dialog null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch(id) 
		{
		// Same message as NO_INTERNET_CONNECTION_ENQUIRY below, but OK only closes this dialog,
		// while the enquiry variant also finishes the activity.
		case NO_INTERNET_CONNECTION:
			AlertDialog dialog2 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}
				})
				.create();
			dialog = dialog2;
			break;

		// Reaches this case through the final showDialog(result) in
		// UpdateMobileForwardStateAsyncTask.onPostExecute, because that method tests only the
		// non-enquiry code by name.
		case NO_INTERNET_CONNECTION_ENQUIRY:
			AlertDialog dialog1 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_connection_no_internet)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						finish();
					}
				})
				.create();
			dialog = dialog1;
			break;

		case NOT_ALLOW_3G_DATA:
			AlertDialog dialog3 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_connection_not_allow_3g_data_voip)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						finish();
					}
				})
				.create();			
			dialog = dialog3;
			break;

		// This case shows its own alert through HttpStatusCodeHandler and returns null. The
		// framework therefore caches no dialog for this id, and each showDialog call runs this
		// case again.
		case XSP_UNAUTHORIZED_FAIL:
		{
			if(!Constants.release) Log.d("OneComm", "XSP_UNAUTHORIZED_FAI, Encoded password is incorrect");
			HttpStatusCodeHandler unauthorizedHandler = new HttpStatusCodeHandler(this);
			unauthorizedHandler.showUnauthorizedAlert();
			break;
		}

		case PRES_MGNT_INVALID_NUMBER:
			AlertDialog dialog4 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_invalid_number)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			dialog = dialog4;
			break;

		case PRES_MGNT_INVALID_MOBILE_NUMBER:
			AlertDialog dialog5 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setTitle(R.string.call_mgnt_presence_mgnt_everywhere)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_everywhere_number_error_prompt)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			dialog = dialog5;
			break;

		case PRES_MGNT_BLOCK_NUM_MEETING:
			AlertDialog dialog6 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_block_meeting_number)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			dialog = dialog6;
			break;

		case PRES_MGNT_SUCCESS_EVERYWHERE:
			AlertDialog dialog8= new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_success)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			dialog = dialog8;
			break;

		// The enquiry-failure dialog can only be closed through OK, which leaves for the keypad
		// tab.
		case PRES_MGNT_ENQUIRY_FAIL:
			AlertDialog dialog10 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.call_mgnt_presence_mgnt_prompt_enquiry_fail)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					backToKeypad();
				}
			})
			.create();
			dialog = dialog10;
			break;

		case ONECOMM_CALL_FORWARD_FAIL:
			AlertDialog dialog03 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			dialog = dialog03;
			break;

		case NEED_SETUP_NUMBER:
			AlertDialog dialog06 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.setup_warning)
			.setCancelable(false)
			.setPositiveButton(R.string.common_go, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SetupActivity.needSwitchToSetup = true;
					backToKeypad();
				}
			}).create();
			dialog = dialog06;
			break;

		case RETRV_LINE_TYPE_INVALID:
			AlertDialog AlertDialogRETRV_LINE_TYPE_INVALID = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.setup_idap_call_forward_option_get_line_type_invalid)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					backToKeypad();
				}
			}).setCancelable(false).create();
			dialog = AlertDialogRETRV_LINE_TYPE_INVALID;
			break;
		case RETRV_LINE_TYPE_FAIL:
			AlertDialog AlertDialogRetrvLineTypeFail = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.setup_idap_call_forward_option_get_line_type_fail)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					backToKeypad();
				}
			}).setCancelable(false).create();
			dialog = AlertDialogRetrvLineTypeFail;
			break;

		// Confirmation for out of town. OK starts CallForwardAsyncTask with only the action,
		// because that sequence takes no number.
		case SELECT_OUT_OF_TOWN_ID:
			AlertDialog dialog13 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setTitle(R.string.call_mgnt_presence_mgnt_foreign)
			.setMessage(R.string.call_mgnt_presence_mgnt_foreign_confirm_text)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					new CallForwardAsyncTask().execute(SELECT_OUT_OF_TOWN);
				}
			})
			.setNegativeButton(R.string.common_cancel, null)
			.create();
			dialog = dialog13;
			break;

		case SELECT_PRIVATE_LIFE_ID:
			AlertDialog dialog14 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setTitle(R.string.call_mgnt_presence_mgnt_private)
			.setMessage(R.string.call_mgnt_presence_mgnt_private_confirm_text)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// dm.getlastUseSimRingNumber is read when OK is pressed, not when the dialog
					// is built, so even a cached dialog sends the number stored at that moment.
					new CallForwardAsyncTask().execute(SELECT_PRIVATE_LIFE, dm.getlastUseSimRingNumber());
				}
			})
			.setNegativeButton(R.string.common_cancel, null)
			.create();
			dialog = dialog14;
			break;

		// The stored mode is matched without regard to case to pick the label that goes into the
		// message.
		case SELECT_PRESENCE_MODE_CHANGED:
			String presModeString = null;
			String presMode = dm.getSelectedPresMgntMode();
			if(!Constants.release){Log.d("OneComm", "PresMgntMode SELECT_PRESENCE_MODE_CHANGED" + " presMode: " + presMode);}
			
			if (presMode != null && presMode.equalsIgnoreCase("MODE_EVERYWHERE")) 
			{
				presModeString = getString(R.string.call_mgnt_presence_mgnt_everywhere);
			}
			else if (presMode != null && presMode.equalsIgnoreCase("MODE_MEETING")) 
			{
				presModeString = getString(R.string.call_mgnt_presence_mgnt_meeting);
			}
			else if (presMode != null && presMode.equalsIgnoreCase("MODE_FOREIGN")) 
			{
				presModeString = getString(R.string.call_mgnt_presence_mgnt_foreign);
			}
			else if (presMode != null && presMode.equalsIgnoreCase("MODE_PRIVATE")) 
			{
				presModeString = getString(R.string.call_mgnt_presence_mgnt_private);
			}
			if(!Constants.release){Log.d("OneComm", "PresMgntMode SELECT_PRESENCE_MODE_CHANGED" + " presModeString: " + presModeString);}

			AlertDialog dialog15 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(String.format(getString(R.string.call_mgnt_presence_mode_changed), presModeString))
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					backToKeypad();
					// removeDialog drops the cached dialog, so the next showDialog for this id
					// rebuilds it and reads the mode again instead of reusing the first label.
					removeDialog(SELECT_PRESENCE_MODE_CHANGED);
				}
			})
			.setCancelable(false)
			.create();
			dialog = dialog15;
			break;


		// Both authentication failures log the account out through AppUtil with a reason tag and
		// then return to the login screen; neither dialog can be cancelled.
		case ACCOUNT_INVALID_DEVICE_PIN:
			AlertDialog dialog27 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_auth_fail_dpin)
				.setCancelable(false)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					    AppUtil.AccountAuthenIncorrectLogout(AbstractOneCommSimultaneousActivity.this, dm, "AUTH_FAIL_DEVICE_PIN");
						forceLogOut();
					}
				})
				.create();
			dialog = dialog27;
			break;

		case ACCOUNT_INVALID_PASSWORD:
			AlertDialog dialog28 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_auth_fail_pwd)
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					AppUtil.AccountAuthenIncorrectLogout(AbstractOneCommSimultaneousActivity.this, dm, "AUTH_FAIL_PASSWORD");
					forceLogOut();
				}
			})
			.create();
			dialog = dialog28;
			break;

		case ACCOUNT_IDD_TIDD:
			AlertDialog dialog23 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_iddstatus_not_active)
			.setPositiveButton(R.string.common_ok, null)
			.create();
			dialog = dialog23;
			break;

		case ACCOUNT_SUSPENDED:
			AlertDialog dialog24 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_suspended)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					backToKeypad();
				}
			})
			.create();
			dialog = dialog24;
			break;

		case ACCOUNT_TOS:
			AlertDialog dialog25 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_tos)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					backToKeypad();
				}
			})
			.create();
			dialog = dialog25;
			break;

		// Cancel keeps the session. OK marks the user logged out, stops the background services,
		// clears the stored prompt date and removes notifications before returning to login. The
		// cancelled ids include 7023, the id generatePresMgntNotification posts.
		case ACCOUNT_TERMINATED:
			AlertDialog dialog26 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.account_terminated)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dm.setIsLogin("NO");
					
					if (!Constants.release) Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService and SmartLineService");
					boolean stopResult = stopService(new Intent(AbstractOneCommSimultaneousActivity.this, NetWorkCheckingService.class));
					stopService(new Intent(AbstractOneCommSimultaneousActivity.this, SmartLineService.class));
					if (!Constants.release) Log.d("NetWorkCheckingService", "stop result: " + stopResult);

					stopService(new Intent(AbstractOneCommSimultaneousActivity.this, DownloadLogoService.class));
					if (!Constants.release) Log.d("NetWorkCheckingService", "stop DownloadLogoService Class");
					
					dm.setUpdatePromptDate(null);
					
					NotificationManager mNotificationManager = (NotificationManager) AbstractOneCommSimultaneousActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(1001);
					mNotificationManager.cancel(1011);
					mNotificationManager.cancel(1012);
					mNotificationManager.cancel(1013);
					mNotificationManager.cancel(1014);
					mNotificationManager.cancel(7023);
					
					forceLogOut();
				}
			})
			.setNegativeButton(R.string.common_cancel, null)
			.create();
			dialog = dialog26;
			break;

		// Raised when new SIP credentials could not be obtained; OK finishes the activity.
		case SIP_ACCOUNT_PROBLEM:
			AlertDialog dialog32 = new AlertDialog.Builder(this,R.style.SmartlineAlertDialogStyle)
			.setMessage(R.string.internet_call_renew_sip_password_fail)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
				}
			})
			.create();
			dialog = dialog32;
			break;

		}
		return dialog;
	}

	/**
	 * True when every character is a digit, "+" or "-". An empty string passes because the loop
	 * never runs, and CallForwardAsyncTask relies on this to treat an empty reach-me-everywhere
	 * number as a request to disable. For example, "+1-23" passes and "12 34" fails on the space.
	 * Character.isDigit also accepts digits from other scripts.
	 */
	public boolean checkDestinationIsNumber(String dst) {
		int dstLen = dst.length();
		for (int i = 0; i < dstLen; i ++ ) {
			if (!Character.isDigit(dst.toCharArray()[i]) && !String.valueOf(dst.toCharArray()[i]).equals("+") && !String.valueOf(dst.toCharArray()[i]).equals("-")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True only for an eight-character string starting with 5, 6, 8 or 9; the other characters are
	 * not inspected here. For example, "91234567" passes, "71234567" fails on the first digit and
	 * "9123456" fails on length.
	 */
	public static boolean checkDestinationIsHKMobileNumber(String dst) {
		if (dst.startsWith("5") || dst.startsWith("6") || dst.startsWith("8") || dst.startsWith("9")) {
			if (dst.length() == 8) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the login screen and finishes this activity, so back navigation does not return here.
	 */
	private void forceLogOut()
	{
		Intent intent = new Intent(AbstractOneCommSimultaneousActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens the keypad tab activity and finishes this one; the dialogs that end the flow on this
	 * screen use it.
	 */
	private void backToKeypad()
	{
		Intent i = new Intent(getBaseContext(), IFMCInternetCallTabActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Routes the results of screens this activity started back into new work. A contact-picker
	 * result reopens showAlert with the picked number. Replies from the follow-up screens run
	 * CallForwardAsyncTask again for their mode. For reach-me-everywhere, meeting and private
	 * life, a successful run opens the same follow-up screen again, so the cycle continues until a
	 * screen returns without RESULT_OK or without its extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (!Constants.release) Log.d("OneComm", "onActivityResult in MENU - requestCode=" + requestCode + " resultCode:" + resultCode);
		startFromSelectTab = false;
		if (requestCode == PRES_MGNT_ALERT_INTENT && resultCode == Activity.RESULT_OK) 
		{
			// A null intent with RESULT_OK ends handling here, before any extra is read.
			if (data == null) return;
			String tmpResultNumber = data.getStringExtra("CONTACT_RESULT_NUMBER");
			String tmpCallForwardMode = data.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");
			if (!Constants.release) Log.d("OneComm", "result data String = " + tmpResultNumber);
			if (!Constants.release) Log.d("OneComm", "result mdoe String = " + tmpCallForwardMode);
			// The mode comes from the extra the picker returns. showAlert builds a dialog only
			// when that value is one of its two supported actions.
			showAlert(tmpCallForwardMode, tmpResultNumber);
		}
		else if (requestCode == INTENT_REQ_EVERYWHERE && resultCode == Activity.RESULT_OK && data != null) 
		{
			if (!Constants.release) Log.d("OneComm", "INTENT_REQ_EVERYWHERE + RESULT_OK - CallForwardAsyncTask");
			String tmpInputNumber = data.getExtras().getString("INPUT_SIM_RING_NUMBER");
			if(tmpInputNumber != null) new CallForwardAsyncTask().execute(SELECT_REACH_ME_EVERYWHERE, tmpInputNumber);
		}
		else if (requestCode == INTENT_REQ_MEETING && resultCode == Activity.RESULT_OK && data != null) 
		{
			if (!Constants.release) Log.d("OneComm", "INTENT_REQ_MEETING + RESULT_OK - CallForwardAsyncTask");
			// Both branches below make the same call, because the meeting sequence itself tests
			// for "VM".
			String tmpMeetingValue =  data.getExtras().getString("MEETING_CHOICE_NUMBER");
			if(tmpMeetingValue != null)
			{
				if(tmpMeetingValue.equals("VM") )
				{
					new CallForwardAsyncTask().execute(SELECT_IN_A_MEETING, "VM");
				}
				else 
				{
					new CallForwardAsyncTask().execute(SELECT_IN_A_MEETING, tmpMeetingValue);
				}
			}
		}
		else if (requestCode == INTENT_REQ_FOREIGN && resultCode == Activity.RESULT_OK && data != null) 
		{
			if (!Constants.release) Log.d("OneComm", "INTENT_REQ_FOREIGN + RESULT_OK - CallForwardAsyncTask");
			String tmpMeetingValue =  data.getExtras().getString("FOREIGN_CHOICE_NUMBER");
			// The foreign reply also carries an active-status extra, passed as params[2]; the
			// out-of-town sequence in doInBackground does not read it.
			String switchOnStatus =  data.getExtras().getString("FOREIGN_ACTIVE_STATUS");
			if(tmpMeetingValue != null)
			{
				if(tmpMeetingValue.equals("VM") )
				{
					new CallForwardAsyncTask().execute(SELECT_OUT_OF_TOWN, "VM", switchOnStatus);
				}
				else 
				{
					new CallForwardAsyncTask().execute(SELECT_OUT_OF_TOWN, tmpMeetingValue, switchOnStatus);
				}
			}
		}
		else if (requestCode == INTENT_REQ_PRIVATE && resultCode == Activity.RESULT_OK ) 
		{
			if (!Constants.release) Log.d("OneComm", "INTENT_REQ_PRIVATE + RESULT_OK - CallForwardAsyncTask");
			String tmpInputNumber = data.getExtras().getString("INPUT_SIM_RING_NUMBER");
			if(tmpInputNumber != null) new CallForwardAsyncTask().execute(SELECT_PRIVATE_LIFE, tmpInputNumber);
		}
	}

	/**
	 * Builds the XML body for the simultaneous-ring PUT. An empty address yields a fixed inactive
	 * document with a nil location list, and active and answerConfirmRequired are ignored.
	 * Otherwise the document holds the active flag and one location. Example: active true, address
	 * "91234567" and answerConfirmRequired "TRUE" give <active>true</active> and a location with
	 * <address>91234567</address> and
	 * <answerConfirmationRequired>true</answerConfirmationRequired>.
	 */
	public static String setupHttpSimRingXML(boolean active, String address, String answerConfirmRequired,DataManipulate dm)
	{
		String strActive = null;
		if(active)
		{
			strActive = "true";
		}else
		{
			strActive = "false";
		}

		// Lower-casing turns a stored value such as "TRUE" into the "true" that the XML carries.
		String strAnswerConfirmRequired = answerConfirmRequired.toLowerCase();
		if(!Constants.release) Log.d("OneComm", "setupHttpSimRingXML: "+strActive + " simRingNumber: " +address);

		String result;
		if( address.equals("") )
		{
			result = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
					+"<SimultaneousRingPersonal xmlns=\"http://schema.broadsoft.com/xsi\">"
					+"<active>false</active>"
					+"<incomingCalls>Do not Ring if on a Call</incomingCalls>"
					+"<simRingLocations xs:nil=\"true\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" />"
					+"</SimultaneousRingPersonal>";
		}else
		{
			result = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
					+"<SimultaneousRingPersonal xmlns=\"http://schema.broadsoft.com/xsi\">"
					+"<active>"+ strActive + "</active>"
					+"<incomingCalls>Do not Ring if on a Call</incomingCalls>"
					+"<simRingLocations><simRingLocation><address>"+address+"</address><answerConfirmationRequired>"+strAnswerConfirmRequired+"</answerConfirmationRequired></simRingLocation></simRingLocations>"
					+"</SimultaneousRingPersonal>";
		}
		return result;
	}
	
	
	/**
	 * Sets the account's feature group through the platform API, using the credentials and device
	 * PIN stored in dm. Result code "0" means success. Any other code, null included, returns
	 * false and is saved in the static callForwardAsyncFailErrorCode, which every helper below
	 * shares. None of these helpers resets it on success. This is a blocking network call, so it
	 * is run from doInBackground here.
	 */
	public static boolean callAPISetFeatureGroup(String featureGroup,DataManipulate dm) 
	{
		String pid = dm.getPID();
		String uid = dm.getUID();
		String pw = dm.getPwd();
		String devicePin = dm.getDevicePin();

		CommonXmlResult  platformRes = PlatformAPI.setFeatureGroup(pid, uid, pw, featureGroup, devicePin);
		String resultCode = platformRes.getResultCode();
		if(!Constants.release) Log.d("OneComm", "setFeatureGroup Result Code: " + resultCode);

		if (resultCode!= null && resultCode.equals("0")) 
		{
			if(!Constants.release) Log.d("OneComm", "setFeatureGroup return true");
			return true;
		}
		else 
		{
			if(!Constants.release) Log.d("OneComm", "setFeatureGroup return false: " + platformRes.getMessage());
			callForwardAsyncFailErrorCode = resultCode;
			return false;
		}
	}
	
	/**
	 * Same pattern as callAPISetFeatureGroup, applied to the CS business category; the presence
	 * sequences send CSBIZCAT ("3") through it.
	 */
	public static boolean callAPISetCSBizCategory(String csBizCat,DataManipulate dm) 
	{
		String pid = dm.getPID();
		String uid = dm.getUID();
		String pw = dm.getPwd();
		String devicePin = dm.getDevicePin();
		
		CommonXmlResult  platformRes = PlatformAPI.setCSBizCategory(pid, uid, pw, csBizCat, devicePin);
		String resultCode = platformRes.getResultCode();
		if(!Constants.release) Log.d("OneComm", "setCSBizCategory Result Code: " + resultCode);

		if (resultCode!= null && resultCode.equals("0")) 
		{
			if(!Constants.release) Log.d("OneComm", "setCSBizCategory return true");
			return true;
		}
		else 
		{
			if(!Constants.release) Log.d("OneComm", "setCSBizCategory return false: " + platformRes.getMessage());
			callForwardAsyncFailErrorCode = resultCode;
			return false;
		}
	}

	/**
	 * Switches the simultaneous-ring criteria for the user name from getBwUsername. bactive true
	 * sends "active" and false sends "disactive"; success is result code "0".
	 */
	public static boolean callAPISimRingPersonalModifyCriteria(boolean bactive,DataManipulate dm) 
	{
		String pid = dm.getPID();
		String uid = dm.getUID();
		String pw = dm.getPwd();
		String devicePin = dm.getDevicePin();

		String bwUsername = dm.getBwUsername();
		String active_status = "disactive";
		if (bactive) 
		{
			active_status = "active";
		}
		CommonXmlResult  platformRes = PlatformAPI.simRingPersonalModifyCriteriaSmartLine(pid, uid, pw, bwUsername, active_status, devicePin);
		String resultCode = platformRes.getResultCode();
		if(!Constants.release) Log.d("OneComm", "simRingPersonalModifyCriteriaResult Result Code: " + resultCode);

		if (resultCode != null && resultCode.equals("0")) 
		{
			if(!Constants.release) Log.d("OneComm", "simRingPersonalModifyCriteriaResult return true: " + platformRes.getMessage());
			return true;
		}
		else 
		{
			if(!Constants.release) Log.d("OneComm", "simRingPersonalModifyCriteriaResult return false: " + platformRes.getMessage());
			callForwardAsyncFailErrorCode = resultCode;
			return false;
		}
	}

	/**
	 * Sets one call-forward type such as "CFA", "CFB" or "CFNA" with a number and an "active" or
	 * "disactive" action. The presence sequences pass an empty number when switching a type off.
	 * Success is result code "0".
	 */
	public static boolean callAPICallFwd(String type, String strNumber, String active, DataManipulate dm) {
		String pid = dm.getPID();
		String uid = dm.getUID();
		String pw = dm.getPwd();
		String devicePin = dm.getDevicePin();

		if(!Constants.release) Log.d("OneComm","profileID:" + pid+" userID:"+uid + " cfType:" + type + " cfNumber:" + strNumber + " cfAction:" + active);

		CommonXmlResult  platformRes = PlatformAPI.callFwdSmartLine(pid, uid, pw, type, strNumber, active, devicePin);
		String resultCode = platformRes.getResultCode();

		if(!Constants.release) Log.d("OneComm", "callFwdResult Result Code: " + resultCode);

		if (resultCode != null && resultCode.equals("0")) {
			if(!Constants.release) Log.d("OneComm", "callAPIActPhone return true with " + resultCode);
			return true;
		} else {
			if(!Constants.release) Log.i("OneComm", "callAPIActPhone return false: " + resultCode + " " + platformRes.getMessage());
			callForwardAsyncFailErrorCode = resultCode;
			return false;
		}
	}

	/**
	 * Changes one voice-messaging setting; callers send type "CFBCFNA" or "VM" with "ON" or "OFF".
	 * Success is result code "0".
	 */
	public static boolean callAPIUserModifyVoiceManagement(String type, String vmAction, DataManipulate dm) {
		String pid = dm.getPID();
		String uid = dm.getUID();
		String pw = dm.getPwd();
		String bwUsername = dm.getBwUsername();
		String devicePin = dm.getDevicePin();

		if(!Constants.release) Log.d("OneComm","profileID:" + pid+" userID:"+uid + " bwUsername:" + bwUsername + " type:" + type + " vmAction:" + vmAction);

		CommonXmlResult  platformRes = PlatformAPI.userModifyVoiceManagement(pid, uid, pw, bwUsername, type, vmAction, devicePin);

		String resultCode = platformRes.getResultCode();
		if(!Constants.release) Log.d("OneComm", "userModifyVoiceManagementResult Result Code: " + resultCode);

		if (resultCode != null && resultCode.equals("0")) {
			if(!Constants.release) Log.d("OneComm", "userModifyVoiceManagementResult return true with " + resultCode);
			return true;
		} else {
			if(!Constants.release) Log.i("OneComm", "userModifyVoiceManagementResult return false: " + resultCode + " " + platformRes.getMessage());
			callForwardAsyncFailErrorCode = resultCode;
			return false;
		}
	}

	/**
	 * Activates or deactivates an active phone. "active" sends forward type "CFA" with the number,
	 * and "disactive" sends empty values. Unlike the other helpers, result code "0005" also counts
	 * as success.
	 */
	public static boolean callAPISetActivePhone(String activePhoneNum, String apAction, DataManipulate dm) {
		String pid = dm.getPID();
		String uid = dm.getUID();
		String pw = dm.getPwd();
		String devicePin = dm.getDevicePin();

		if(!Constants.release) Log.d("OneComm","profileID:" + pid+" userID:"+uid + " activePhoneNum:" + activePhoneNum + " apAction:" + apAction);
		ActiveOrDeactiveResult platformRes = null;

		if (apAction.equalsIgnoreCase("active"))
		{
			platformRes = PlatformAPI.actPhoneWithDevicePin(pid, uid, pw, "", "", "CFA", activePhoneNum, apAction, devicePin);
		}
		else if (apAction.equalsIgnoreCase("disactive"))
		{
			platformRes = PlatformAPI.actPhoneWithDevicePin(pid, uid, pw, "", "", "", "", apAction, devicePin);
		}

		String resultCode = platformRes.getResultCode();
		if(!Constants.release) Log.d("OneComm", "actPhoneWithDevicePin Result Code: " + resultCode);

		if (resultCode != null && (resultCode.equals("0") || resultCode.equals("0005"))) {
			if(!Constants.release) Log.d("OneComm", "actPhoneWithDevicePin return true with " + resultCode);
			return true;
		} else {
			if(!Constants.release) Log.i("OneComm", "actPhoneWithDevicePin return false: " + resultCode + " " + platformRes.getMessage());
			callForwardAsyncFailErrorCode = resultCode;
			return false;
		}
	}

	/**
	 * Decides whether the stored VIP whitelist holds a usable entry. Brackets and spaces are
	 * stripped. A list without a comma counts as invalid; otherwise any entry other than "NA"
	 * makes the list valid. Examples: "[NA, NA]" becomes "NA,NA" and is invalid; "[91234567, NA]"
	 * is valid; "[91234567]" has no comma and is invalid even though its only entry is not "NA".
	 */
	private boolean isVIPWhiteListValid()
	{
		String savedVIPCallList = dm.getVipCallWhitelist();
		savedVIPCallList = savedVIPCallList.replace("[", "");
		savedVIPCallList = savedVIPCallList.replace("]", "");
		savedVIPCallList = savedVIPCallList.replace(" ", "");

		if(!Constants.release){Log.d("OneComm", "Saved VIP Call List: " + savedVIPCallList);}

		if (!savedVIPCallList.contains(",") )
		{
			return false;
		}

		String[] whiteListTmp = savedVIPCallList.split(",");

		for(int i=0;i<whiteListTmp.length; i++)
		{
			if(!whiteListTmp[i].equals("NA"))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Adjusts a notification in place to the current ringer mode. Silent removes sound and
	 * vibration. Vibrate removes sound and adds the default vibration. Normal adds the default
	 * sound, plus vibration only when the system says notifications should vibrate. Flags are
	 * OR-ed into defaults, so defaults already set remain.
	 */
	public static void setNotificationParams(Context context, Notification noti)
	{
		AudioManager  mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		int currRingMode = mAudioManager.getRingerMode();

		switch(currRingMode)
		{
		case AudioManager.RINGER_MODE_SILENT:
		{
			if(!Constants.release) Log.d("OneComm","CURRENT RINGER MODE: SILENT");

			noti.sound = null;
			noti.vibrate = null;
		}
		break;

		case AudioManager.RINGER_MODE_VIBRATE:
		{
			if(!Constants.release) Log.d("OneComm","CURRENT RINGER MODE: VIBRATE");

			noti.sound = null;
			noti.defaults |= Notification.DEFAULT_VIBRATE;
		}
		break;

		case AudioManager.RINGER_MODE_NORMAL:
		{
			noti.defaults |= Notification.DEFAULT_SOUND;
			boolean vibra = mAudioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION);

			if(vibra)
			{
				if(!Constants.release) Log.d("OneComm","CURRENT RINGER MODE: NORMAL + VIBRATE " + vibra);
				noti.defaults |= Notification.DEFAULT_VIBRATE;
			}else
			{
				if(!Constants.release) Log.d("OneComm","CURRENT RINGER MODE: NORMAL + VIBRATE " + vibra);
				noti.vibrate = null;
			}

		}
		break;

		}
	}
	
	/**
	 * Posts an ongoing, silent status notification naming the chosen presence mode. Nothing is
	 * posted when getIsOneCommUser is null or equals "true" in any case. The fixed id 7023 makes
	 * each new mode replace the previous notification, and the terminated-account dialog cancels
	 * that same id.
	 */
	public static void generatePresMgntNotification(Context context, NotiType type)
	{
		DataManipulate dm = new DataManipulate(context);
	    if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
			String notiText = "";
			long when = System.currentTimeMillis();
			CharSequence notiTitle = (CharSequence) context.getString(R.string.app_name);
			String CHANNEL_ID = "my_channel_01";
			CharSequence CHANNEL_NAME = context.getString(R.string.channel_name);
			NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Android 8.0 and later need a channel before posting. Creating a channel that already
			// exists only updates its name, so doing it on every post has no other effect.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = new NotificationChannel(
						CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW );
				notiMgr.createNotificationChannel(notificationChannel);
			}

			Intent notificationIntent = new Intent(context, HandleGeneralNotification.class);

			switch (type)
			{
				case MODE_EVERYWHERE:
					notiText = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_everywhere);
					break;

				case MODE_FOREIGN:
					notiText = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_foreign);
					break;

				case MODE_PRIVATE:
					notiText = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_private);
					break;

				case MODE_MEETING:
					notiText = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_meeting);
					break;
			}

			Notification.Builder mbuilder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mbuilder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				mbuilder = new Notification.Builder(context);
			}
			mbuilder.setSmallIcon(R.drawable.noti_icon);
			mbuilder.setContentTitle(notiTitle);
			mbuilder.setContentText(notiText);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mbuilder.setChannelId(CHANNEL_ID).build();
			}
			mbuilder.setWhen(when);
			mbuilder.setSound(null);
			mbuilder.setVibrate(null);
			// Ongoing and not auto-cancelled, so a tap does not remove it; it stays until replaced
			// or cancelled by id.
			mbuilder.setOngoing(true);
			mbuilder.setAutoCancel(false);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent;
			// Android 12 and later require an explicit mutability flag on a PendingIntent, hence
			// FLAG_IMMUTABLE on that branch only.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
						Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
			} else {
				contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mbuilder.setContentIntent(contentIntent);
			Notification myNoti = mbuilder.build();
			notiMgr.notify(7023, myNoti);
		}
	}
	/**
	 * Clears NetworkManager.CHANGE_TO_CONNECTING before the registration task starts.
	 * CallForwardAsyncTask.onPostExecute reads the same flag to decide whether an unregister is
	 * needed.
	 */
	public void doSipReg() {
		if (!Constants.release) Log.d("OneComm", "doSipReg, (autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 2");
		NetworkManager.CHANGE_TO_CONNECTING = false;
		new SipRegAsyncTask().execute();
	}

	/**
	 * Undoes registration: sets the connecting flag, turns auto start off, cancels notification id
	 * 1 and closes MobileSipService. UpdateMobileForwardStateAsyncTask calls it from
	 * doInBackground as well as from the UI-thread callers here.
	 */
	public void doSipUnreg() {
		if (!Constants.release) Log.d("OneComm", "doSipUnreg, (autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = t 3");
		NetworkManager.CHANGE_TO_CONNECTING = true;
		DialPadActivity.turnAutoStartOn(this, false);
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);
		MobileSipService.getInstance().close(this);
	}

	/**
	 * Looks for the service by its fully qualified class name, so the string must change if the
	 * class moves. On Android 8.0 and later getRunningServices lists only this app's own services,
	 * which covers the services checked here.
	 */
	private boolean isNetWorkCheckingServiceRunning()
	{
		String className = "com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService";
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if(className.equals(service.service.getClassName())){
				return true;
			}
		}
		return false;
	}

	private boolean isSmartLineServiceRunning(){
		String className = "com.obmemex.mobile.hktsmartline.service.SmartLineService";
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if(className.equals(service.service.getClassName())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies a tapped simultaneous-ring row for the default platform. doInBackground checks
	 * connectivity and account status, then runs the remote calls for the action. It stores the
	 * new mode and status only when all of those calls succeed. onPostExecute turns the int result
	 * into finish(), SIP registration or a dialog.
	 */
	private class UpdateMobileForwardStateAsyncTask extends AsyncTask<Object, Void, Integer> 
	{
		/**
		 * Overwritten from params[0] in doInBackground before any use.
		 */
		int action = 2;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			showCallForwardDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) 
		{
			action = (Integer)params[0];

			if(!Constants.release){Log.d("OneComm", "UpdateMobileForwardStateAsyncTask - Check Connection");}

			if(!AppUtil.hasDataConnection(AbstractOneCommSimultaneousActivity.this))
			{
				// onPostExecute has no explicit case for this code, so it reaches the final
				// showDialog(result), whose dialog finishes the activity on OK.
				return NO_INTERNET_CONNECTION_ENQUIRY;
			}

			// FOR checking status; these codes stop the update and are handled in onPostExecute
			int accountCheck = DialPadActivity.callAPICheckAccountStatus(AbstractOneCommSimultaneousActivity.this, dm);
			// These raw account-check codes end the update. onPostExecute maps 5 to the
			// forward-failure dialog, 1 and 2 to the suspended dialog and 3 to the terminated
			// dialog; 6 and 7 fall through to showDialog(result). Any other value lets the update
			// continue.
			if( accountCheck == 3 || accountCheck == 2 || accountCheck == 1 || accountCheck == 7 || accountCheck == 6 || accountCheck == 5)
			{
				return accountCheck;
			}

			if(!Constants.release){Log.d("OneComm", "UpdateMobileForwardStateAsyncTask - All pre-check is done");}

			switch(action)
			{
			case 0:
			{
				// Mobile (0): when simultaneous ring is allowed, it is switched on first. Accounts
				// with recording or the anywhere service use the DN lookup and toggle helpers.
				// Other accounts PUT the service active and read it back into dm.
				if (dm.getAllowSIMRing().equals("TRUE")) {
					if (dm.getRecording().equalsIgnoreCase("TRUE")
						|| dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
						String simRingNumber = HttpXSPUtil.broadworksAnywhereGetDN(AbstractOneCommSimultaneousActivity.this);
						if (simRingNumber == null) {
							return ONECOMM_CALL_FORWARD_FAIL;
						}
						// The DN helper reports an unauthorized reply as the string "E401" rather
						// than an enum, so that value is checked before it could be stored.
						if (simRingNumber.equalsIgnoreCase("E401")) {
							return XSP_UNAUTHORIZED_FAIL;
						}
						// Stored before toggling, because the toggle call and the whitelist steps
						// below read the number back from dm.
						dm.setLastUseSimRingNumber(simRingNumber);
						if (HttpXSPUtil.broadworksAnywhereToggleSimRing(AbstractOneCommSimultaneousActivity.this, true, dm.getlastUseSimRingNumber()) == XSPStatusEnum.FALSE) {
							return ONECOMM_CALL_FORWARD_FAIL;
						}
					} else {
						XSPStatusEnum updateResult = updateSimRingStatus(true, dm, AbstractOneCommSimultaneousActivity.this);
						if (updateResult == XSPStatusEnum.FALSE) {
							return ONECOMM_CALL_FORWARD_FAIL;
						} else if (updateResult == XSPStatusEnum.E401) {
							return XSP_UNAUTHORIZED_FAIL;
						}

						// Reading the state back keeps dm in step with the server. Only FALSE from
						// this read aborts; an E401 here lets the update continue.
						if (getSimRingStatus(dm, AbstractOneCommSimultaneousActivity.this.getApplicationContext()) == XSPStatusEnum.FALSE) {
							return ONECOMM_CALL_FORWARD_FAIL;
						}
					}
				}

				// Whitelist off: plain accounts use the criteria API, while recording or anywhere
				// accounts delete the VIP list and then rewrite it with the flag false. Failures
				// here record step 2.
				if(!dm.getRecording().equals("TRUE") && !dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE") )
				{
					if(!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere - 2.Switch OFF SIM Ring WhiteList");
					if( !callAPISimRingPersonalModifyCriteria(false, dm) )
					{
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					}
				}else
				{
					if(!Constants.release) Log.d("OneComm", "API2  - Switch off SIM RING WhiteList - Modify VIP List with Criteria is Any");

					// The VIP-list delete reports E401 as unauthorized, while the modify call
					// after it is checked only for FALSE.
					XSPStatusEnum result = HttpXSPUtil.broadworksAnywhereDeleteVIPList(AbstractOneCommSimultaneousActivity.this, dm.getlastUseSimRingNumber());
					if(result.equals(XSPStatusEnum.FALSE)  )
					{
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					}else if (result.equals(XSPStatusEnum.E401))
					{
						return XSP_UNAUTHORIZED_FAIL;
					}
					if(  HttpXSPUtil.broadworksAnywhereModifyVIPList(AbstractOneCommSimultaneousActivity.this, dm.getlastUseSimRingNumber(), false, null ) == XSPStatusEnum.FALSE )
					{
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					}
				}

				// For softphone accounts, the shared call appearance is switched off (step 1)
				// before SIP is unregistered and the feature group is set to "0".
				if (dm.getSoftphone().equals("TRUE")) {
					if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, AbstractOneCommSimultaneousActivity.this.dm)) {
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}
				}

				// doSipUnreg runs here on the background thread, before the feature-group call, so
				// local SIP is already closed even if that call then fails.
				doSipUnreg();
				if (!CallMgntPresenceMgntActivity.callAPISetFeatureGroup("0", AbstractOneCommSimultaneousActivity.this.dm)) {
					return ONECOMM_CALL_FORWARD_FAIL;
				}
				// With the multi-device setting on, push registration sends code "6" here and "7"
				// in the off branch. An empty token skips the step without failing. A failed
				// number lookup or registration, E401 included, returns the generic forward
				// failure rather than the unauthorized dialog.
				if (Constants.debugMultiDevicesLabel) {
					if (!Constants.release) Log.d("OneComm", "UpdateMobileForwardStateAsyncTask - Register Broadsoft Push Notification");
					String regId = MyInstanceIDListenerService.getToken();
					if (regId.equals("")) {
						if (!Constants.release) Log.d("OneComm", "UpdateMobileForwardStateAsyncTask, regId is empty");
					} else {
						String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(AbstractOneCommSimultaneousActivity.this, dm, AbstractOneCommSimultaneousActivity.class.getSimpleName());
						if (!Constants.release) Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);
						if(getMobileNumberResult == null || !getMobileNumberResult.equals("0")){
							if (!Constants.release) Log.d("OneComm",  "Get mobile number failed.");
							return ONECOMM_CALL_FORWARD_FAIL;
						}
						XSPStatusEnum regResult = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(AbstractOneCommSimultaneousActivity.this, dm, regId, "6");
						if (regResult.equals(XSPStatusEnum.FALSE)) {
							return ONECOMM_CALL_FORWARD_FAIL;
						} else if (regResult.equals(XSPStatusEnum.E401)) {
							return ONECOMM_CALL_FORWARD_FAIL;
						}
					}
				}

				// Mode and status are written only after every step has succeeded; an early return
				// leaves the previously stored choice in place.
				dm.setSelectedPresMgntMode("MODE_NONE");
				dm.setSimultaneousRingStatus(action);
				break;
			}

			// Off (2): same as mobile, except that simultaneous ring is switched off and there is
			// no whitelist step.
			case 2:
			{
				if (dm.getAllowSIMRing().equals("TRUE")) {
					if (dm.getRecording().equalsIgnoreCase("TRUE")
							|| dm.getBroadworkAnywhere().equalsIgnoreCase("TRUE")) {
						String simRingNumber = HttpXSPUtil.broadworksAnywhereGetDN(AbstractOneCommSimultaneousActivity.this);
						if (simRingNumber == null) {
							return ONECOMM_CALL_FORWARD_FAIL;
						}
						if (simRingNumber.equalsIgnoreCase("E401")) {
							return XSP_UNAUTHORIZED_FAIL;
						}
						dm.setLastUseSimRingNumber(simRingNumber);
						if (HttpXSPUtil.broadworksAnywhereToggleSimRing(AbstractOneCommSimultaneousActivity.this, false, dm.getlastUseSimRingNumber()) == XSPStatusEnum.FALSE) {
							return ONECOMM_CALL_FORWARD_FAIL;
						}
					} else {
						XSPStatusEnum updateResult = updateSimRingStatus(false, dm, AbstractOneCommSimultaneousActivity.this);
						if (updateResult == XSPStatusEnum.FALSE) {
							return ONECOMM_CALL_FORWARD_FAIL;
						} else if (updateResult == XSPStatusEnum.E401) {
							return XSP_UNAUTHORIZED_FAIL;
						}

						if (getSimRingStatus(dm, AbstractOneCommSimultaneousActivity.this.getApplicationContext()) == XSPStatusEnum.FALSE) {
							return ONECOMM_CALL_FORWARD_FAIL;
						}

					}
				}

				if (dm.getSoftphone().equals("TRUE")) {
					if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)) {
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}
				}

				doSipUnreg();
				if(! CallMgntPresenceMgntActivity.callAPISetFeatureGroup("0",dm))
				{
					return ONECOMM_CALL_FORWARD_FAIL;
				}

				if (Constants.debugMultiDevicesLabel) {
					if (!Constants.release) Log.d("OneComm", "UpdateMobileForwardStateAsyncTask - Sim Ring Off - DeRegister Broadsoft Push Notification");
					String regId = MyInstanceIDListenerService.getToken();
					if (regId.equals("")) {
						if (!Constants.release) Log.d("OneComm", "UpdateMobileForwardStateAsyncTask - Sim Ring Off - regId is empty");
					} else {
						String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(AbstractOneCommSimultaneousActivity.this, dm, AbstractOneCommSimultaneousActivity.class.getSimpleName());
						if (!Constants.release) Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);
						if(getMobileNumberResult == null || !getMobileNumberResult.equals("0")){
							if (!Constants.release) Log.d("OneComm",  "Get mobile number failed.");
							return ONECOMM_CALL_FORWARD_FAIL;
						}
						XSPStatusEnum deRegResult = OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(AbstractOneCommSimultaneousActivity.this, dm, regId, "7");
						if (deRegResult.equals(XSPStatusEnum.FALSE)) {
							return ONECOMM_CALL_FORWARD_FAIL;
						} else if (deRegResult.equals(XSPStatusEnum.E401)) {
							return ONECOMM_CALL_FORWARD_FAIL;
						}
					}
				}

				dm.setSelectedPresMgntMode("MODE_NONE");
				dm.setSimultaneousRingStatus(action);
				break;
			}

			case 1:
			{
				// Internet (1): if the stored mode is already MODE_FOREIGN, nothing is sent and
				// the task reports success, so onPostExecute just finishes.
				if( dm.getSelectedPresMgntMode().equals("MODE_FOREIGN"))
				{
					break;
				}
				
				String tmpDeviceToken = MyInstanceIDListenerService.getToken();
				// outOfTownMode returns one of this class's codes. PRES_MGNT_SUCCESS_FOREIGN lets
				// this branch continue; XSP_UNAUTHORIZED_FAIL and every other code go to
				// onPostExecute unchanged.
				int tmpCallOutofTownResult = CallMgntPresenceMgntActivity.outOfTownMode(dm,tmpDeviceToken,AbstractOneCommSimultaneousActivity.this);
				
				if (tmpCallOutofTownResult == XSP_UNAUTHORIZED_FAIL)
				{
					return XSP_UNAUTHORIZED_FAIL;
				}
				if (tmpCallOutofTownResult != PRES_MGNT_SUCCESS_FOREIGN)
				{
					return tmpCallOutofTownResult;
				}

				if (!Constants.release) Log.d("OneComm", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 2");
				// The connecting flag is cleared before fresh credentials are fetched, as doSipReg
				// does.
				NetworkManager.CHANGE_TO_CONNECTING = false;
				
				UserProfile res = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(AbstractOneCommSimultaneousActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
				ModifySipCredentials sipCredentials = null;
				// New SIP credentials are requested only for softphone accounts; otherwise
				// sipCredentials stays null and the success test below cannot pass.
				if(new DataManipulate(AbstractOneCommSimultaneousActivity.this).getSoftphone().equals("TRUE")) {
					sipCredentials = PlatformAPI.renewSipPassword(AbstractOneCommSimultaneousActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
				}
				
				if (!Constants.release) Log.d("OneComm",  "ModifySipCredentials result code = " + sipCredentials.getResultCode());

				// A server-connection failure in the profile fetch becomes NO_INTERNET_CONNECTION,
				// whose dialog only closes.
				if(res.isConnectServerFailedFlag())
				{
					return NO_INTERNET_CONNECTION;
				}

				if (!Constants.release) Log.d("OneComm","UpdateMobileForwardStateAsyncTask - auto retrieve profile " + res.getResultCode() + " - " + res.getMessage());
				if (!Constants.release) Log.d("OneComm","UpdateMobileForwardStateAsyncTask - renewSipPwd, result code:  " + sipCredentials.getResultCode() + " - " +  sipCredentials.getMessage());
				
				// Success needs a profile result "0", a credentials result "0" and a non-empty SIP
				// password. commit writes synchronously on this background thread, so the values
				// are stored before onPostExecute sees SIP_ACCOUNT_NORMAL and starts registration.
				// This branch does not write the simultaneous-ring status itself.
				if(res != null && "0".equals(res.getResultCode()) 
						&& sipCredentials != null && "0".equals(sipCredentials.getResultCode()) 
						&& sipCredentials.getSipPwd()!=null && !sipCredentials.getSipPwd().equals(""))
				{
					if(!Constants.release) Log.d("OneComm","auto retrieve profile success");
					SharedPreferences sp   = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
			    	SharedPreferences.Editor edit = sp.edit();
			    	edit.putString("status",res.getStatus());
			    	edit.putString("iddstatus",res.getIddStatus());	    	
					edit.putString("sipNumber",sipCredentials.getSipPhoneNum());
					edit.putString("sipAuthUser",sipCredentials.getSipAuthUsr());
					edit.putString("sbcDomain",sipCredentials.getSbcDomain());
					edit.putString("sipPwd",sipCredentials.getSipPwd());
					edit.commit();
					return SIP_ACCOUNT_NORMAL;
				}
				// If the credentials are fine but the profile failed, the result is
				// ACCOUNT_NOT_CHECK, which onPostExecute passes to showDialog. Any other failure
				// is a SIP account problem.
				if (sipCredentials != null && "0".equals(sipCredentials.getResultCode()))
				{
					if(!Constants.release) Log.d("OneComm","auto retrieve profile fail");
					return ACCOUNT_NOT_CHECK;
				}
				return SIP_ACCOUNT_PROBLEM;
			}
			} // end Switch
			// Reached after a branch breaks: mobile or off succeeded, internet found MODE_FOREIGN
			// already set, or the action was outside 0 to 2.
			return ONECOMM_CALL_FORWARD_SUCCESS;

		}

		@Override
		protected void onPostExecute(Integer result) 
		{
			super.onPostExecute(result);
			// The progress dialog is dismissed before any result dialog appears, so the two do not
			// overlap.
			dismissCallForwardDialog();

			if(result.equals(NO_INTERNET_CONNECTION))
			{
				showDialog(NO_INTERNET_CONNECTION);
			}
			else if(result.equals(VOIP_3G_NOT_ALLOWED))
			{
				// VOIP_3G_NOT_ALLOWED can only arrive as a code passed up from outOfTownMode; its
				// dialog helper lives in CallMgntPresenceMgntActivity.
				CallMgntPresenceMgntActivity.showDialogVOIP_3G_NOT_ALLOWED(AbstractOneCommSimultaneousActivity.this);
			}
			else if(result.equals(XSP_UNAUTHORIZED_FAIL))
			{
				showDialog(XSP_UNAUTHORIZED_FAIL);
			}
			else if(result.equals(PRES_MGNT_FAIL))
			{
				CallMgntPresenceMgntActivity.showDialogPRES_MGNT_FAIL(AbstractOneCommSimultaneousActivity.this);
			}
			else if(result.equals(ONECOMM_CALL_FORWARD_SUCCESS))
			{
				finish();
			}
			else if(result.equals(ONECOMM_CALL_FORWARD_FAIL) || result.equals(5))
			{
				showDialog(ONECOMM_CALL_FORWARD_FAIL);
			}else if(result.equals(2) || result.equals(1))
			{
				showDialog(ACCOUNT_SUSPENDED);
			}else if(result.equals(3))
			{
				showDialog(ACCOUNT_TERMINATED);
			}else if(result.equals(SIP_ACCOUNT_PROBLEM))
			{
				showDialog(SIP_ACCOUNT_PROBLEM);
			}else if(result.equals(SIP_ACCOUNT_NORMAL))
			{
				 // The activity finishes only when registration started. If the mobile-data rule
				 // blocks registration, the warning dialog's OK finishes the activity instead.
				 if(startSipRegAfterCheckAccount())
				 {
					 finish();
				 }
			}
			else 
			{
				// Every remaining code, such as NO_INTERNET_CONNECTION_ENQUIRY or account codes 6
				// and 7, goes to showDialog, which shows whatever onCreateDialog builds for it.
				showDialog(result);
			}

		}
	}

	/**
	 * Runs one presence-mode sequence chosen by params[0]; params[1] holds the number for
	 * reach-me-everywhere, meeting and private life. After connectivity and account checks, each
	 * sequence calls the remote APIs in a fixed order and stops at the first failure. On failure
	 * it sets callForwardAsyncFailAtAPIIndex to the step number and returns PRES_MGNT_FAIL. The
	 * index is not reset when a run starts, so it keeps its last value until the next failure.
	 * Only a completed sequence stores the new mode in dm.
	 */
	private class CallForwardAsyncTask extends AsyncTask<Object, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showCallForwardDialog();
		}

		@Override
		protected Integer doInBackground(Object... params)
		{
			String selectAction = (String)params[0];
			if(!AppUtil.hasDataConnection(AbstractOneCommSimultaneousActivity.this))
			{
				return NO_INTERNET_CONNECTION;
			}

			if (!Constants.release) Log.d("OneComm", "CallForwardAsyncTask - Check Account Status");

			// The profile is fetched before any change, so a terminated, suspended or wrongly
			// authenticated account stops here. Other result codes, such as a failed fetch, do not
			// stop the sequence.
			UserProfile res = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(AbstractOneCommSimultaneousActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
			if (!Constants.release) Log.d("OneComm","CallForwardAsyncTask - Check Account Status - ResultCode:" + res.getResultCode() + res.getMessage());
			
			if(res != null && "0".equals(res.getResultCode()))
			{
				if(!Constants.release) Log.d("OneComm","CallForwardAsyncTask - Check Account Status - Retrieve profile Succeed");
				// Account and IDD status are saved in dm first and then checked from dm. "tos"
				// gets its own code here, while "suspended" and "suspended-tos" share
				// ACCOUNT_SUSPENDED.
				dm.setStatus(res.getStatus());
				dm.setIddStatus(res.getIddStatus());
				String accountStatus = dm.getStatus();
				String accountIddStatus = dm.getIddStatus();
				// An IDD status containing "tidd" in one of the three tested casings matches the
				// last branch, whose body is empty, so the sequence continues as for any other
				// account.
				if(accountStatus.equalsIgnoreCase("terminated"))
				{
					return ACCOUNT_TERMINATED;
				}
				else if(accountStatus.equalsIgnoreCase("tos"))
				{
					return ACCOUNT_TOS;
				}
				else if(accountStatus.equalsIgnoreCase("suspended") || accountStatus.equalsIgnoreCase("suspended-tos"))
				{
					return ACCOUNT_SUSPENDED;
				}
				else if (accountIddStatus.contains("tidd") || accountIddStatus.contains("Tidd") ||  accountIddStatus.contains("TIDD"))
				{
				}
			}			
			else if(res != null && "1008".equals(res.getResultCode()) && res.getMessage().contains("Matched"))
			{
				// Authentication failures are recognised by code plus message text: "1008" with
				// "Matched" means a wrong password, and "1016" with "devicePIN" means a wrong
				// device PIN.
				return ACCOUNT_INVALID_PASSWORD;
			}
			else if(res != null && "1016".equals(res.getResultCode()) && res.getMessage().contains("devicePIN"))
			{
				return ACCOUNT_INVALID_DEVICE_PIN;
			}

			// The line type is only logged here.
			String lineType = dm.getLineFeature();
			if(!Constants.release) Log.d("OneComm","CallForwardAsyncTask - LineType = " + lineType);

			if( selectAction.equals(SELECT_REACH_ME_EVERYWHERE))
			{
				// Reach-me-everywhere: the number is trimmed and must then contain only digits,
				// "+" or "-". An empty result passes that check and returns
				// SELECT_REACH_ME_EVERYWHERE_DISABLE_ID, so a blank entry such as "  " starts the
				// disable sequence. A string such as "12ab" returns PRES_MGNT_INVALID_NUMBER.
				// Otherwise remove852 processes the number, which must then be an 8-digit mobile
				// number or the result is PRES_MGNT_INVALID_MOBILE_NUMBER.
				String simRingNumber = ((String)params[1]).trim();
				if( simRingNumber != null && checkDestinationIsNumber(simRingNumber))
				{
					if (simRingNumber.equals("")) return SELECT_REACH_ME_EVERYWHERE_DISABLE_ID;
					simRingNumber = CallNumberProcess.remove852(simRingNumber);
					if (!checkDestinationIsHKMobileNumber(simRingNumber)) return PRES_MGNT_INVALID_MOBILE_NUMBER; //only accept HK local mobile
					// 1.SimultaneousRingPersonal SIM Ring switch ON & update Number
					if(!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere - 1.SIM Ring ON");
					// Step 1 PUTs the simultaneous-ring service active with the new number and the
					// stored answer-confirmation flag. Only 1104 and 1105 stop here and any other
					// runPut code continues, unlike the disable sequence, which requires 1103.
					String encodedPassword = dm.getEncodedAuthXSP();
					String xsiUserName = dm.getXSIUserName();
					String curl_target = "/com.broadsoft.xsi-actions/v2.0/user/" + xsiUserName + "/services/SimultaneousRingPersonal";
					String answerConfirmRequired = dm.getAnswerConfirmationRequired();
					String simRingXML = AbstractOneCommSimultaneousActivity.setupHttpSimRingXML(true, simRingNumber, answerConfirmRequired, dm);
					HttpXSPUtil xspUtil = new HttpXSPUtil("https://xsp.provider.example", curl_target,encodedPassword, simRingXML);
					int result = xspUtil.runPut(getApplicationContext()); //1.SimultaneousRingPersonal SIM Ring switch ON & update Number
					
					if( result == 1104)
					{
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}else if( result == 1105)
					{
						return XSP_UNAUTHORIZED_FAIL;
					}

					// 2.Switch OFF SIM Ring WhiteList
					if(!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere - 2.Switch OFF SIM Ring WhiteList");
					// Steps 2 to 8 follow in order: whitelist criteria off, forwards off, two
					// voice-messaging settings, shared call appearance off for softphones,
					// business category, and feature group "1".
					if( !callAPISimRingPersonalModifyCriteria(false, dm) )
					{
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					}	

					if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere - 3-1.callFwd CFA disactive");
					if (!callAPICallFwd("CFA", "", "disactive", dm)) {
						callForwardAsyncFailAtAPIIndex = 3;
						return PRES_MGNT_FAIL;
					}
					// CFB and CFNA are cleared only when getIsOneCommUser is non-null and not
					// "true"; a null value skips them. All three clearing calls record step 3.
					if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
						if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere - 3-2.callFwd CFB disactive");
						if (!callAPICallFwd("CFB", "", "disactive", dm)) {
							callForwardAsyncFailAtAPIIndex = 3;
							return PRES_MGNT_FAIL;
						}
						if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere - 3-3.callFwd CFNA disactive");
						if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
							callForwardAsyncFailAtAPIIndex = 3;
							return PRES_MGNT_FAIL;
						}
					}

					String voiceSetting;
					// CFBCFNA voicemail is "ON" only when the account is an IDAP user or has line
					// feature "VACANT", and IdapEnableCallForward is "TRUE"; otherwise it is
					// "OFF". For example, a non-IDAP "VACANT" line with forwarding enabled gets
					// "ON".
					if ((dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT")) && dm.getIdapEnableCallForward().equals("TRUE")) {
						voiceSetting = "ON";
					} else {
						voiceSetting = "OFF";
					}

					if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere - 4.User Voice Messaging Setting CFBCFNA " + voiceSetting);
					if (!callAPIUserModifyVoiceManagement("CFBCFNA", voiceSetting, dm)) {
						callForwardAsyncFailAtAPIIndex = 4;
						return PRES_MGNT_FAIL;
					}

					if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere - 5.User Voice Messaging Setting VM OFF");
					// Step 5 switches plain voicemail off, whatever step 4 chose for CFBCFNA.
					if (!callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
						callForwardAsyncFailAtAPIIndex = 5;
						return PRES_MGNT_FAIL;
					}

					// The shared-call-appearance step runs only for softphone accounts, so for
					// other accounts step 6 never appears in the failure index.
					if (dm.getSoftphone().equals("TRUE")) {
						if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere - 6.SCA OFF (ONLY for Comm.Save User)");
						if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)) {
							callForwardAsyncFailAtAPIIndex = 6;
							return PRES_MGNT_FAIL;
						}
					}

					if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere - 7.setCSBizCat to 3");
					// CSBIZCAT ("3") is sent by every sequence that has this step; the out-of-town
					// sequence has none.
					if (!callAPISetCSBizCategory(CSBIZCAT, dm)) {
						callForwardAsyncFailAtAPIIndex = 7;
						return PRES_MGNT_FAIL;
					}
					//Toggle to FG1
					if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere - 8.Set Feature Group to 1");
					if (!callAPISetFeatureGroup(FGNAME_REACH_ME_EVERYWHERE, dm)) {
						callForwardAsyncFailAtAPIIndex = 8;
						return PRES_MGNT_FAIL;
					}

					// The number is stored only after every step has succeeded, so a failed run
					// keeps the previous number for later pre-fills.
					dm.setLastUseSimRingNumber(simRingNumber);
					if(!Constants.release) Log.d("OneComm", "PresMgntMode " + "setSelectedPresMgntMode: " + "MODE_EVERYWHERE ");
					dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
					return PRES_MGNT_SUCCESS_EVERYWHERE;
				}
				return PRES_MGNT_INVALID_NUMBER;
			}
			else if( selectAction.equals(SELECT_REACH_ME_EVERYWHERE_DISABLE) )
			{
				// 1.SIM Ring switch OFF
				if(!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere Disable - 1.SIM Ring OFF");
				// Disable repeats the enabling steps, but step 1 PUTs an empty address, which
				// setupHttpSimRingXML turns into the inactive document with no locations. Any
				// runPut code other than 1103 fails as step 1, so an unauthorized reply shows the
				// generic failure rather than XSP_UNAUTHORIZED_FAIL.
				String encodedPassword = dm.getEncodedAuthXSP();
				String xsiUserName = dm.getXSIUserName();
				String curl_target = "/com.broadsoft.xsi-actions/v2.0/user/" + xsiUserName + "/services/SimultaneousRingPersonal";
				String answerConfirmRequired = dm.getAnswerConfirmationRequired();
				String simRingXML = AbstractOneCommSimultaneousActivity.setupHttpSimRingXML(false, "", answerConfirmRequired, dm);
				HttpXSPUtil xspUtil = new HttpXSPUtil("https://xsp.provider.example", curl_target,encodedPassword, simRingXML);
				int result = xspUtil.runPut(getApplicationContext()); //1.SimultaneousRingPersonal SIM Ring switch OFF

				// 1103: put succeeded
				if( result != 1103 )
				{
					callForwardAsyncFailAtAPIIndex = 1;
					return PRES_MGNT_FAIL;
				}

				// 2.Switch OFF SIM Ring WhiteList
				if(!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere Disable - 2.Switch OFF SIM RING WhiteList");
				if( !callAPISimRingPersonalModifyCriteria(false, dm) )
				{
					callForwardAsyncFailAtAPIIndex = 2;
					return PRES_MGNT_FAIL;
				}

				if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere Disable - 3-1.callFwd CFA disactive");
				if (!callAPICallFwd("CFA", "", "disactive", dm)) {
					callForwardAsyncFailAtAPIIndex = 3;
					return PRES_MGNT_FAIL;
				}
				if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
					if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere Disable - 3-2.callFwd CFB disactive");
					if (!callAPICallFwd("CFB", "", "disactive", dm)) {
						callForwardAsyncFailAtAPIIndex = 3;
						return PRES_MGNT_FAIL;
					}
					if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere Disable - 3-3.callFwd CFNA disactive");
					if (!callAPICallFwd("CFNA", "", "disactive", dm)) {
						callForwardAsyncFailAtAPIIndex = 3;
						return PRES_MGNT_FAIL;
					}
				}

				String voiceSetting;
				if ((dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT")) && dm.getIdapEnableCallForward().equals("TRUE")) {
					voiceSetting = "ON";
				} else {
					voiceSetting = "OFF";
				}

				if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere Disable - 4.User Voice Messaging Setting CFBCFNA " + voiceSetting);
				if (!callAPIUserModifyVoiceManagement("CFBCFNA", voiceSetting, dm)) {
					callForwardAsyncFailAtAPIIndex = 4;
					return PRES_MGNT_FAIL;
				}

				if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere Disable - 5.User Voice Messaging Setting VM OFF");
				if (!callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
					callForwardAsyncFailAtAPIIndex = 5;
					return PRES_MGNT_FAIL;
				}


				if (dm.getSoftphone().equals("TRUE")) {
					if(!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere Disable - 6.SCA OFF (ONLY for Comm.Save User)");
					if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)) {
						callForwardAsyncFailAtAPIIndex = 6;
						return PRES_MGNT_FAIL;
					}
				}

				if(!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere Disable - 7.setCSBizCat to 3");
				if( !callAPISetCSBizCategory(CSBIZCAT, dm))
				{
					callForwardAsyncFailAtAPIIndex = 7;
					return PRES_MGNT_FAIL;
				}
				if(!Constants.release) Log.d("OneComm", "PresMgnt - Reach me Anywhere Disable - 8.Set Feature Group to 1");
				if( !callAPISetFeatureGroup(FGNAME_REACH_ME_EVERYWHERE, dm))
				{
					callForwardAsyncFailAtAPIIndex = 8;
					return PRES_MGNT_FAIL;
				}

				// The stored number is cleared, yet the result is still
				// PRES_MGNT_SUCCESS_EVERYWHERE, so onPostExecute opens the everywhere screen and
				// posts its notification just as it does for enabling.
				dm.setLastUseSimRingNumber("");

				if(!Constants.release) Log.d("OneComm", "PresMgntMode " + "setSelectedPresMgntMode: " + "MODE_EVERYWHERE ");
				dm.setSelectedPresMgntMode("MODE_EVERYWHERE");
				return PRES_MGNT_SUCCESS_EVERYWHERE;
			}
			else if( selectAction.equals(SELECT_IN_A_MEETING))
			{
				// Meeting: the value "VM" forwards to voicemail; any other value is treated as a
				// forwarding number.
				String inputMeetingNumber = (String)params[1];

				// Voicemail path: all forwards are switched off and voicemail is switched on, and
				// every failure in this part records step 1. inputMeetingNumber is then set to ""
				// as a marker that the end of the sequence reads.
				if( inputMeetingNumber.equals("VM") )
				{
					// VM ON
					if(!Constants.release) Log.d("OneComm", "PresMgnt - In a Meeting - 1-1.callFwd CFA disactive");
					if( !callAPICallFwd("CFA", "", "disactive", dm))
					{
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}
					
					if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
						if(!Constants.release) Log.d("OneComm", "PresMgnt - In a Meeting - 1-2.callFwd CFB disactive");
						if( !callAPICallFwd("CFB", "", "disactive", dm))
						{
							callForwardAsyncFailAtAPIIndex = 1;
							return PRES_MGNT_FAIL;
						}
						
						if(!Constants.release) Log.d("OneComm", "PresMgnt - In a Meeting - 1-3.callFwd CFNA disactive");
						if( !callAPICallFwd("CFNA", "", "disactive", dm)) 
						{
							callForwardAsyncFailAtAPIIndex = 1;
							return PRES_MGNT_FAIL;
						}
					}

					if(!Constants.release) Log.d("OneComm", "PresMgnt - In a Meeting - 1-4.User Modify Voice Management VM ON");
					if( !callAPIUserModifyVoiceManagement("VM", "ON", dm))
					{
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}

					// Clear Meeting Settings
					inputMeetingNumber = "";
				}
				else
				{
					// Number path: null, empty or non-numeric input is invalid, and a number
					// refused by either blocking check returns PRES_MGNT_BLOCK_NUM_MEETING. Empty
					// input therefore cannot reach the end, so "" there means the voicemail path
					// was taken.
					if(inputMeetingNumber == null || inputMeetingNumber.equals("") || !checkDestinationIsNumber(inputMeetingNumber))
					{
						return PRES_MGNT_INVALID_NUMBER;
					}
					else
					{
						if(CallNumberProcess.isCallNumberBlocked(inputMeetingNumber, AbstractOneCommSimultaneousActivity.this))
						{
							return PRES_MGNT_BLOCK_NUM_MEETING;
						}
	
						if(CallNumberProcess.isNumberBlocked(inputMeetingNumber, AbstractOneCommSimultaneousActivity.this))
						{
							return PRES_MGNT_BLOCK_NUM_MEETING;
						}
					}

					// CF ON
					if(!Constants.release) Log.d("OneComm", "PresMgnt - In a Meeting - 1-1.callFwd CFA disactive");
					if( !callAPICallFwd("CFA", "", "disactive", dm))
					{
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}

					if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
						if(!Constants.release) Log.d("OneComm", "PresMgnt - In a Meeting - 1-2.callFwd CFB disactive");
						if( !callAPICallFwd("CFB", "", "disactive", dm))
						{
							callForwardAsyncFailAtAPIIndex = 1;
							return PRES_MGNT_FAIL;
						}

						if(!Constants.release) Log.d("OneComm", "PresMgnt - In a Meeting - 1-3.callFwd CFNA disactive");
						if( !callAPICallFwd("CFNA", "", "disactive", dm))
						{
							callForwardAsyncFailAtAPIIndex = 1;
							return PRES_MGNT_FAIL;
						}
					}

					if(!Constants.release) Log.d("OneComm", "PresMgnt - In a Meeting - 1-4.callFwd " + "CFA" + " active to " + inputMeetingNumber);
					// After the other forward types are cleared, CFA is switched on to the meeting
					// number; this is the only call in this class that activates a forward.
					if( !callAPICallFwd("CFA", inputMeetingNumber, "active", dm))
					{
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}
				}

				// 2.SimultaneousRing Criteria Modify OFF
				if(!Constants.release) Log.d("OneComm", "PresMgnt - In a Meeting - 2.Switch OFF SIM RING WhiteList");
				// Shared tail for both paths: criteria off (step 2), shared call appearance off
				// for softphones (3), business category (4), feature group "2" (5).
				if( !callAPISimRingPersonalModifyCriteria(false, dm)) 
				{
					callForwardAsyncFailAtAPIIndex = 2;
					return PRES_MGNT_FAIL;
				}

				if (dm.getSoftphone().equals("TRUE")) {
					if(!Constants.release) Log.d("OneComm", "PresMgnt - In a Meeting - 3.SCA OFF (ONLY for Comm.Save User)");
					if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)) {
						callForwardAsyncFailAtAPIIndex = 3;
						return PRES_MGNT_FAIL;
					}
				}
				// 4.setCSBizCat to 3
				if(!Constants.release) Log.d("OneComm", "PresMgnt - In a Meeting - 4.setCSBizCat to 3");
				if( !callAPISetCSBizCategory(CSBIZCAT, dm)) 
				{
					callForwardAsyncFailAtAPIIndex = 4;
					return PRES_MGNT_FAIL;
				}
				// 5.Toggle Feature Group 2
				if(!Constants.release) Log.d("OneComm", "PresMgnt - In a Meeting - 5.Set Feature Group to 2");
				if( !callAPISetFeatureGroup(FGNAME_IN_A_MEETING, dm)) 
				{
					callForwardAsyncFailAtAPIIndex = 5;
					return PRES_MGNT_FAIL;
				}

				// The voicemail path leaves the last meeting number unchanged and records "VM" as
				// the last choice. A number path sets meeting status TRUE and stores the number as
				// both the last number and the last choice.
				if(inputMeetingNumber.equals(""))
				{
					if(!Constants.release) Log.d("OneComm", "Call Forwarding to VM: " + "Setting Meeting Status FALSE, MeetingNumber remains: " 
							+ dm.getLastUseMeetingNumber());
					dm.setMeetingStatus("FALSE");
					dm.setLastSelectedMeetingSetting("VM");
				}
				else
				{
					if (!Constants.release) Log.d("OneComm", "Call Forwarding to " + inputMeetingNumber + ": " + "Setting Meeting Status TRUE, MeetingNumber change: " 
							+ inputMeetingNumber);

					dm.setMeetingStatus("TRUE");
					dm.setLastUseMeetingNumber(inputMeetingNumber);
					dm.setLastSelectedMeetingSetting(inputMeetingNumber);
				}

				if(!Constants.release) Log.d("OneComm", "PresMgntMode " + "setSelectedPresMgntMode: " + "MODE_MEETING ");
				dm.setSelectedPresMgntMode("MODE_MEETING");
				return PRES_MGNT_SUCCESS_MEETING;
			}
			else if( selectAction.equals(SELECT_OUT_OF_TOWN) )
			{
				// Out of town switches the shared call appearance on, the opposite of the other
				// sequences. It then PUTs simultaneous ring inactive while keeping the stored
				// number as its address; an empty stored number makes the builder send the
				// document with no locations. There is no business-category step, and CFBCFNA
				// voicemail is forced "ON".
				if (dm.getSoftphone().equals("TRUE")) {
					if (!Constants.release) Log.d("OneComm", "PresMgnt - Out of Town - 1.SCA ON (ONLY for Comm.Save User)");
					if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(true, dm)) {
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}
				}
				
				if(!Constants.release) Log.d("OneComm", "PresMgnt - Out of Town - 2.SIM Ring OFF");

				//SimultaneousRingPersonal SIM Ring switch OFF
				String encodedPassword = dm.getEncodedAuthXSP();
				String xsiUserName = dm.getXSIUserName();
				String curl_target = "/com.broadsoft.xsi-actions/v2.0/user/" + xsiUserName + "/services/SimultaneousRingPersonal";
				String answerConfirmRequired = dm.getAnswerConfirmationRequired();
				String simRingXML = AbstractOneCommSimultaneousActivity.setupHttpSimRingXML(false, dm.getlastUseSimRingNumber(), answerConfirmRequired, dm);
				HttpXSPUtil xspUtil = new HttpXSPUtil("https://xsp.provider.example", curl_target,encodedPassword, simRingXML);
				// 1104 and 1105 stop this step; any other code continues.
				int result = xspUtil.runPut(getApplicationContext());
				if( result == 1104)
				{
					callForwardAsyncFailAtAPIIndex = 2;
					return PRES_MGNT_FAIL;
				}else if(result == 1105)
				{
					return XSP_UNAUTHORIZED_FAIL;
				}

				// 3.Switch OFF SIM RING WhiteList
				if(!Constants.release) Log.d("OneComm", "PresMgnt - Out of Town - 3.Switch OFF SIM RING WhiteList");
				if( !callAPISimRingPersonalModifyCriteria(false, dm)) 
				{
					callForwardAsyncFailAtAPIIndex = 3;
					return PRES_MGNT_FAIL;
				}
				
				if(!Constants.release) Log.d("OneComm", "PresMgnt - Out of Town - 4-1.callFwd CFA disactive");
				if( !callAPICallFwd("CFA", "", "disactive", dm)) 
				{
					callForwardAsyncFailAtAPIIndex = 4;
					return PRES_MGNT_FAIL;
				}

				if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
					if(!Constants.release) Log.d("OneComm", "PresMgnt - Out of Town - 4-2.callFwd CFB disactive");
					if( !callAPICallFwd("CFB", "", "disactive", dm)) 
					{
						callForwardAsyncFailAtAPIIndex = 4;
						return PRES_MGNT_FAIL;
					}
					
					if(!Constants.release) Log.d("OneComm", "PresMgnt - Out of Town - 4-3.callFwd CFNA disactive");
					if( !callAPICallFwd("CFNA", "", "disactive", dm)) 
					{
						callForwardAsyncFailAtAPIIndex = 4;
						return PRES_MGNT_FAIL;
					}
				}

				String cfbcfna = "ON";
				if(!Constants.release) Log.d("OneComm", "PresMgnt - Out of Town - 5.User Voice Messaging Setting " + "CFBCFNA" + " " + cfbcfna);
				if( !callAPIUserModifyVoiceManagement("CFBCFNA", cfbcfna, dm))
				{
					callForwardAsyncFailAtAPIIndex = 5;
					return PRES_MGNT_FAIL;
				}

				if(!Constants.release) Log.d("OneComm", "PresMgnt - Out of Town - 6.User Voice Messaging Setting " + "VM" + " " + "OFF");
				if( !callAPIUserModifyVoiceManagement("VM", "OFF", dm))
				{
					callForwardAsyncFailAtAPIIndex = 6;
					return PRES_MGNT_FAIL;
				}

				//Toggle To FG3
				if (!Constants.release) Log.d("OneComm", "PresMgnt - Out of Town - 7.set Feature Group to 3");
				// Feature group "3" is the last step. Once it succeeds the mode is stored as
				// MODE_FOREIGN, which onPostExecute answers with SIP registration.
				if (!callAPISetFeatureGroup(FGNAME_OUT_OF_TOWN, dm)) {
					callForwardAsyncFailAtAPIIndex = 7;
					return PRES_MGNT_FAIL;
				}

				if(!Constants.release) Log.d("OneComm", "PresMgntMode " + "setSelectedPresMgntMode: " + "MODE_FOREIGN ");
				dm.setSelectedPresMgntMode("MODE_FOREIGN");
				return PRES_MGNT_SUCCESS_FOREIGN;
			}

			else if ( selectAction.equals(SELECT_PRIVATE_LIFE))
			{
				// Private life: the trimmed number must pass the 8-digit mobile test directly;
				// remove852 and the character check are not applied on this path.
				String simRingNumber = ((String)params[1]).trim();
				if( simRingNumber != null && checkDestinationIsHKMobileNumber(simRingNumber))
				{
					//SimultaneousRingPersonal 1.SIM Ring switch ON
					if(!Constants.release) Log.d("OneComm", "PresMgnt - Reach Me at Office - 1.SIM Ring ON");
					String encodedPassword = dm.getEncodedAuthXSP();
					String xsiUserName = dm.getXSIUserName();
					String curl_target = "/com.broadsoft.xsi-actions/v2.0/user/" + xsiUserName + "/services/SimultaneousRingPersonal";
					String answerConfirmRequired = dm.getAnswerConfirmationRequired();
					// Simultaneous ring and its criteria are switched on only when the VIP
					// whitelist holds a valid entry. With an empty or all-"NA" list the number is
					// still sent, but marked inactive. isVIPWhiteListValid reads dm again on each
					// call.
					String simRingXML = AbstractOneCommSimultaneousActivity.setupHttpSimRingXML(isVIPWhiteListValid(), simRingNumber, answerConfirmRequired, dm);
					HttpXSPUtil xspUtil = new HttpXSPUtil("https://xsp.provider.example", curl_target,encodedPassword, simRingXML);
					int result = xspUtil.runPut(getApplicationContext());//1.SimultaneousRingPersonal SIM Ring switch ON
					if( result == 1104)
					{
						callForwardAsyncFailAtAPIIndex = 1;
						return PRES_MGNT_FAIL;
					}else if( result == 1105)
					{
						return XSP_UNAUTHORIZED_FAIL;
					}

					// 2.Switch ON SIM RING WhiteList
					if(!Constants.release) Log.d("OneComm", "PresMgnt - Reach Me at Office - 2.Switch ON SIM RING WhiteList - WhiteListValid?" + isVIPWhiteListValid());
					// The criteria flag repeats the whitelist test used for the PUT, so both are
					// switched on or off together unless the stored list changes between the
					// calls.
					if( !callAPISimRingPersonalModifyCriteria(isVIPWhiteListValid(), dm) )
					{
						callForwardAsyncFailAtAPIIndex = 2;
						return PRES_MGNT_FAIL;
					}

					if(!Constants.release) Log.d("OneComm", "PresMgnt - Reach Me at Office - 3-1.callFwd CFA disactive");
					if( !callAPICallFwd("CFA", "", "disactive", dm))
					{
						callForwardAsyncFailAtAPIIndex = 3;
						return PRES_MGNT_FAIL;
					}

					if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true")) {
						if(!Constants.release) Log.d("OneComm", "PresMgnt - Reach Me at Office - 3-2.callFwd CFB disactive");
						if( !callAPICallFwd("CFB", "", "disactive", dm))
						{
							callForwardAsyncFailAtAPIIndex = 3;
							return PRES_MGNT_FAIL;
						}
						
						if(!Constants.release) Log.d("OneComm", "PresMgnt - Reach Me at Office - 3-3.callFwd CFNA disactive");
						if( !callAPICallFwd("CFNA", "", "disactive", dm))
						{
							callForwardAsyncFailAtAPIIndex = 3;
							return PRES_MGNT_FAIL;
						}
					}

					String voiceSetting;
					if ((dm.getIsIDAPUser().equals("TRUE") || dm.getLineFeature().equals("VACANT")) && dm.getIdapEnableCallForward().equals("TRUE")) {
						voiceSetting = "ON";
					} else {
						voiceSetting = "OFF";
					}

					if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me at Office - 4.User Voice Messaging Setting CFBCFNA " + voiceSetting);
					if (!callAPIUserModifyVoiceManagement("CFBCFNA", voiceSetting, dm)) {
						callForwardAsyncFailAtAPIIndex = 4;
						return PRES_MGNT_FAIL;
					}

					if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me at Office - 5.User Voice Messaging Setting VM OFF");
					if (!callAPIUserModifyVoiceManagement("VM", "OFF", dm)) {
						callForwardAsyncFailAtAPIIndex = 5;
						return PRES_MGNT_FAIL;
					}

					if (dm.getSoftphone().equals("TRUE")) {
						if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me at Office - 6.SCA OFF (ONLY for Comm.Save User)");
						if (!CallMgntPresenceMgntActivity.callAPIShallCallAppearance(false, dm)) {
							callForwardAsyncFailAtAPIIndex = 6;
							return PRES_MGNT_FAIL;
						}
					}

					if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me at Office - 7.setCSBizCat to 3");
					if (!callAPISetCSBizCategory(CSBIZCAT, dm)) {
						callForwardAsyncFailAtAPIIndex = 7;
						return PRES_MGNT_FAIL;
					}

					if (!Constants.release) Log.d("OneComm", "PresMgnt - Reach me at Office - 8.Set Feature Group to 4");
					if (!callAPISetFeatureGroup(FGNAME_PRIVATE_LIFE, dm)) {
						// The feature-group step of this sequence records index 10, not 8.
						callForwardAsyncFailAtAPIIndex = 10;
						return PRES_MGNT_FAIL;
					}

					// As with reach-me-everywhere, the number is stored only after all steps have
					// succeeded.
					dm.setLastUseSimRingNumber(simRingNumber);
					if(!Constants.release) Log.d("OneComm", "PresMgntMode " + "setSelectedPresMgntMode: " + "MODE_PRIVATE ");
					dm.setSelectedPresMgntMode("MODE_PRIVATE");
					return PRES_MGNT_SUCCESS_PRIVATE;
				}
				return PRES_MGNT_INVALID_NUMBER;
			}

			// An unknown action reaches this line without setting callForwardAsyncFailAtAPIIndex.
			return PRES_MGNT_FAIL;
		}

		@Override
		protected void onPostExecute(Integer result) 
		{
			super.onPostExecute(result);
			// The progress dialog is dismissed first, then the rows are redrawn from dm, which the
			// sequence may have changed.
			dismissCallForwardDialog();

			displayStatus();
			if(!Constants.release) Log.d("OneComm", "MobileSipService.getInstance().isConnected(): " + MobileSipService.getInstance().isConnected());
			if(!Constants.release) Log.d("OneComm", "CallForwardAsyncTask result: " + result);

			// SIP follows the outcome. A successful out-of-town change registers when not already
			// connected. Every other result, failures included, unregisters when connected or
			// while a connection attempt is flagged.
			if (result != null && result.equals(PRES_MGNT_SUCCESS_FOREIGN)) {
				if (!MobileSipService.getInstance().isConnected()) {
					if (!Constants.release) Log.d("OneComm", "doSipReg");
					doSipReg();
				}
			}
			else {
				if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
					if (!Constants.release) Log.d("OneComm", "doSipUnreg");
					doSipUnreg();
				}
			}

			// The remaining branches turn the result into a dialog, a chained task or a follow-up
			// screen; the managed dialog ids come from onCreateDialog.
			if (result.equals(NO_INTERNET_CONNECTION))	{ showDialog(NO_INTERNET_CONNECTION); }
			else if( result.equals(PRES_MGNT_INVALID_MOBILE_NUMBER)) { showDialog(PRES_MGNT_INVALID_MOBILE_NUMBER); }
			else if( result.equals(PRES_MGNT_INVALID_NUMBER)) { showDialog(PRES_MGNT_INVALID_NUMBER); }
			else if( result.equals(PRES_MGNT_BLOCK_NUM_MEETING)) { showDialog(PRES_MGNT_BLOCK_NUM_MEETING); }
			else if( result.equals(SELECT_REACH_ME_EVERYWHERE_DISABLE_ID)) { new CallForwardAsyncTask().execute(SELECT_REACH_ME_EVERYWHERE_DISABLE); }
			else if( result.equals(XSP_UNAUTHORIZED_FAIL) ) { showDialog(XSP_UNAUTHORIZED_FAIL); }
			else if( result.equals(PRES_MGNT_FAIL) ) { CallMgntPresenceMgntActivity.showDialogPRES_MGNT_FAIL(AbstractOneCommSimultaneousActivity.this); }
			else if( result.equals(PRES_MGNT_SUCCESS_EVERYWHERE))
			{
				// A successful reach-me-everywhere change clears the must-change-password flag
				// when it is "TRUE".
				if (dm.getIsAccountMustChangePassword().equals("TRUE"))
				{
					dm.setIsAccountMustChangePassword("FALSE");
				}

				// The everywhere screen is opened for a result, and its RESULT_OK reply runs this
				// task again through onActivityResult. generatePresMgntNotification posts only for
				// accounts whose getIsOneCommUser is not "true"; the branch below only logs.
				Intent in = new Intent(AbstractOneCommSimultaneousActivity.this, CallMgntPresenceMgntEverywhereActivity.class);
				startActivityForResult(in, INTENT_REQ_EVERYWHERE);
				generatePresMgntNotification(AbstractOneCommSimultaneousActivity.this, NotiType.MODE_EVERYWHERE);
				if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
					if (!Constants.release) Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
				}

			}
			else if( result.equals(PRES_MGNT_SUCCESS_MEETING)) 
			{
				Intent in = new Intent(AbstractOneCommSimultaneousActivity.this, CallMgntPresenceMgntMeetingActivity.class);
				startActivityForResult(in, INTENT_REQ_MEETING);
				generatePresMgntNotification(AbstractOneCommSimultaneousActivity.this, NotiType.MODE_MEETING);
				if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
					if (!Constants.release) Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
				}
			}
			else if( result.equals(PRES_MGNT_SUCCESS_FOREIGN)) 
			{
				// Out of town opens no follow-up screen, because registration was already started
				// above.
				generatePresMgntNotification(AbstractOneCommSimultaneousActivity.this, NotiType.MODE_FOREIGN);
				if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
					if(!Constants.release) Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
				}
			}
			else if( result.equals(PRES_MGNT_SUCCESS_PRIVATE)) 
			{
				if (dm.getIsAccountMustChangePassword().equals("TRUE"))
				{
					dm.setIsAccountMustChangePassword("FALSE");
				}

				// Private life opens its follow-up screen for a result, and a RESULT_OK reply runs
				// the private sequence again with the returned number.
				Intent in = new Intent(AbstractOneCommSimultaneousActivity.this, CallMgntPresenceMgntPrivateActivity.class);
				startActivityForResult(in, INTENT_REQ_PRIVATE);
				generatePresMgntNotification(AbstractOneCommSimultaneousActivity.this, NotiType.MODE_PRIVATE);
				if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
					if(!Constants.release) Log.d("OneComm", " showDialog(SELECT_PRESENCE_MODE_CHANGED);");
				}

			}
			else if ( result.equals(ACCOUNT_TOS)) {showDialog(result);}
			else if ( result.equals(ACCOUNT_SUSPENDED)) {showDialog(result);}
			else if ( result.equals(ACCOUNT_TERMINATED)) {showDialog(result);}
			else if ( result.equals(ACCOUNT_INVALID_PASSWORD)) { if(!Constants.release) Log.d("OneComm","CallForwardAsyncTask - Check Account Status - ACCOUNT_INVALID_PASSWORD"); showDialog(result); }
			else if ( result.equals(ACCOUNT_INVALID_DEVICE_PIN)) { if(!Constants.release) Log.d("OneComm","CallForwardAsyncTask - Check Account Status - ACCOUNT_INVALID_DEVICE_PIN"); showDialog(result); }
		}
	}

	/**
	 * Turns auto start on, then decides whether SIP login may begin. The warning appears only when
	 * the connection status is 2 and getAllow3GVoip is "FALSE". Status 2 with "TRUE", or any other
	 * status, goes straight to httpsLogin. Returns true when login started and false when the
	 * warning was shown; the warning's OK finishes the activity.
	 */
	private boolean startSipRegAfterCheckAccount()
	{
		if(!Constants.release) Log.d("OneComm","First Async Task Success");
		if(!Constants.release) Log.d("OneComm","Start Sip Reg");
		DialPadActivity.turnAutoStartOn(this, true);
		// 2: connected through mobile data
		if (AppUtil.getDataConnectionStatus(this) == 2 &&
				(AppUtil.getDataConnectionStatus(this) != 2 || dm.getAllow3GVoip().equals("FALSE"))) {
			AlertDialog.Builder mDialog = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle);
			mDialog.setMessage(getResources().getString(R.string.not_allow_3g_voip));
			mDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			mDialog.create().show();
			return false;
		} else {
			// A Handler built on the main looper delivers anything posted to it on the UI thread,
			// whichever thread calls this method.
			MobileSipService.getInstance().httpsLogin(this, new Handler(Looper.getMainLooper()));
			return true;
		}
	}

	/**
	 * Checks the account and fetches SIP credentials before registration. onPostExecute starts
	 * registration through startSipRegAfterCheckAccount for ACCOUNT_NORMAL and shows a dialog for
	 * every other result.
	 */
	private class SipRegAsyncTask extends AsyncTask<Void, Void, Integer> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			if(!Constants.release) Log.d("OneComm","First Async Task Start");

		}

		@Override
		protected Integer doInBackground(Void... params) 
		{

			// A local DataManipulate on the application context shadows the field for the profile
			// request, while the platform test below reads the activity's field.
			DataManipulate dm = new DataManipulate(getApplicationContext());
			UserProfile userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(AbstractOneCommSimultaneousActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
			// A connection failure is checked before the result code and becomes
			// NO_INTERNET_CONNECTION.
			if(userProfile.isConnectServerFailedFlag())
			{
				return NO_INTERNET_CONNECTION;
			} else {
				// Alternate platform: the SIP number and auth user both come from getMsUserName,
				// and the password comes from the profile itself, so no separate credential
				// renewal is made. Here "tos" shares ACCOUNT_SUSPENDED with the two suspended
				// values.
				if (AbstractOneCommSimultaneousActivity.this.dm.getPlatform().equals("metaswitch")) {
					if (userProfile != null && "0".equals(userProfile.getResultCode())) {
						if (!Constants.release) Log.d("OneComm", "auto retrieve profile success");
						SharedPreferences sp = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("status", userProfile.getStatus());
						edit.putString("iddstatus", userProfile.getIddStatus());
						edit.putString("sipNumber", userProfile.getMsUserName());
						edit.putString("sipAuthUser", userProfile.getMsUserName());
						edit.putString("sbcDomain", userProfile.getSbcDomain());
						edit.putString("sipPwd", userProfile.getSipPwd());
						edit.apply();
						// apply writes to disk in the background but updates the in-memory
						// preferences at once, so this read already sees the status just stored.
						// The default "active" applies when the profile gave no status.
						String accountStatus = sp.getString("status", "active");
						if (accountStatus.equalsIgnoreCase("terminated")) {
							return ACCOUNT_TERMINATED;
						} else if (accountStatus.equalsIgnoreCase("suspended") || accountStatus.equalsIgnoreCase("suspended-tos") || accountStatus.equalsIgnoreCase("tos")) {
							return ACCOUNT_SUSPENDED;
						} else {
							return ACCOUNT_NORMAL;
						}
					} else if (userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {
						return ACCOUNT_INVALID_PASSWORD;
					} else if (userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")) {
						return ACCOUNT_INVALID_DEVICE_PIN;
					} else {
						if (!Constants.release) Log.d("OneComm", "auto retrieve profile fail");
						return ACCOUNT_NOT_CHECK;
					}
				} else {
					// Default platform: credentials are renewed only for softphone accounts.
					// Success needs a profile result "0", a credentials result "0" and a non-empty
					// SIP password.
					String softPhone = new DataManipulate(AbstractOneCommSimultaneousActivity.this).getSoftphone();
					ModifySipCredentials sipCredentials = null;
					if (softPhone.equals("TRUE")) {
						sipCredentials = PlatformAPI.renewSipPassword(AbstractOneCommSimultaneousActivity.this, dm.getPID(), dm.getUID(), dm.getPwd(), dm.getDevicePin());
					}
					if (!Constants.release)
						Log.d("OneComm", "ModifySipCredentials result code = " + sipCredentials.getResultCode());
					if (!Constants.release)
						Log.d("OneComm", "turnIncomingConnectionOnTask - auto retrieve profile " + userProfile.getResultCode() + " - " + userProfile.getMessage());
					if (!Constants.release)
						Log.d("OneComm", "turnIncomingConnectionOnTask - renewSipPwd, result code:  " + sipCredentials.getResultCode() + " - " + sipCredentials.getMessage());

					if (userProfile != null && "0".equals(userProfile.getResultCode())
							&& sipCredentials != null && "0".equals(sipCredentials.getResultCode())
							&& sipCredentials.getSipPwd() != null && !sipCredentials.getSipPwd().equals("")) {
						if (!Constants.release) Log.d("OneComm", "auto retrieve profile success");
						SharedPreferences sp = getSharedPreferences("com.obmemex.mobile.onecomm", MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("status", userProfile.getStatus());
						edit.putString("iddstatus", userProfile.getIddStatus());
						edit.putString("sipNumber", sipCredentials.getSipPhoneNum());
						edit.putString("sipAuthUser", sipCredentials.getSipAuthUsr());
						edit.putString("sbcDomain", sipCredentials.getSbcDomain());
						edit.putString("sipPwd", sipCredentials.getSipPwd());
						edit.apply();
						String accountStatus = sp.getString("status", "active");
						String iddStatus = sp.getString("iddstatus", "active");
						if (accountStatus.equalsIgnoreCase("terminated")) {
							return ACCOUNT_TERMINATED;
						} else if (accountStatus.equalsIgnoreCase("suspended") || accountStatus.equalsIgnoreCase("suspended-tos") || accountStatus.equalsIgnoreCase("tos")) {
							return ACCOUNT_SUSPENDED;
						} else {
							return ACCOUNT_NORMAL;
						}
					} else {
						// Failures are tested in this order: wrong password ("1008" with "Matched
						// DN"), wrong device PIN ("1016" with "devicePIN"), then a failed profile
						// with valid credentials (ACCOUNT_NOT_CHECK). Anything else is
						// SIP_ACCOUNT_PROBLEM.
						if (userProfile != null && userProfile.getResultCode().equals("1008") && userProfile.getMessage().contains("Matched DN")) {
							return ACCOUNT_INVALID_PASSWORD;
						} else if (userProfile != null && userProfile.getResultCode().equals("1016") && userProfile.getMessage().contains("devicePIN")) {
							return ACCOUNT_INVALID_DEVICE_PIN;
						} else if (sipCredentials != null && "0".equals(sipCredentials.getResultCode())) {
							if (!Constants.release) Log.d("OneComm", "auto retrieve profile fail");
							return ACCOUNT_NOT_CHECK;
						} else {
							return SIP_ACCOUNT_PROBLEM;
						}
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) 
		{
			if (!Constants.release) Log.d("OneComm","userProfile.getResultCode = " + result);
			// ACCOUNT_NORMAL starts registration, and the three codes that have managed dialogs
			// show them. Every other result gets a one-off dialog built below.
			if( result != null && result.equals(ACCOUNT_NORMAL) )
			{
				startSipRegAfterCheckAccount();
				return;
			}
			if( result != null && result.equals(ACCOUNT_INVALID_PASSWORD) )
			{
				showDialog(ACCOUNT_INVALID_PASSWORD);
				return;
			}
			if( result != null && result.equals(ACCOUNT_INVALID_DEVICE_PIN) )
			{
				showDialog(ACCOUNT_INVALID_DEVICE_PIN);
				return;
			}
			if( result != null && result.equals(SIP_ACCOUNT_PROBLEM) )
			{
				showDialog(SIP_ACCOUNT_PROBLEM);
				return;
			}

			AlertDialog.Builder dialog =  new AlertDialog.Builder(AbstractOneCommSimultaneousActivity.this,R.style.SmartlineAlertDialogStyle);

			// For a known failure code the message follows the code. Auto start is switched off
			// for every code except ACCOUNT_IDD_TIDD, whose OK button switches it back on and
			// starts login anyway.
			if( result != null && !result.equals(ACCOUNT_NOT_CHECK) )
			{
				if(result.intValue() == NO_INTERNET_CONNECTION)
				{
					dialog.setMessage(R.string.common_fail_connect_to_server_msg);
				}else if (result.equals(ACCOUNT_TERMINATED) )
				{
					dialog.setMessage(R.string.account_terminated);
				}else if (result.equals(ACCOUNT_TOS) )
				{						
					dialog.setMessage(R.string.account_tos);
				}else if(result.equals(ACCOUNT_IDD_TIDD))
				{
					dialog.setMessage(R.string.account_iddstatus_not_active);

				}else if(result.equals(ACCOUNT_SUSPENDED))
				{
					dialog.setMessage(R.string.account_suspended);
				}

				if(!result.equals(ACCOUNT_IDD_TIDD))
				{
					DialPadActivity.turnAutoStartOn(AbstractOneCommSimultaneousActivity.this, false);
				}

				if(result.equals(ACCOUNT_IDD_TIDD))
				{
					dialog.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if(!Constants.release) Log.d("OneComm","First Async Task Success, Start Sip Reg");
								DialPadActivity.turnAutoStartOn(AbstractOneCommSimultaneousActivity.this, true);
								MobileSipService.getInstance().httpsLogin(AbstractOneCommSimultaneousActivity.this, new Handler(Looper.getMainLooper()));
							}
						});
				}else if(result.equals(ACCOUNT_TERMINATED))
				{
					dialog.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dm.setIsLogin("NO");
							if(!Constants.release) Log.d("NetWorkCheckingService", "stop the NetWorkCheckingService");
							// Services are stopped only when found running. The login intent
							// carries the stored login id and is also set as this activity's
							// result before finishing.
							if (isNetWorkCheckingServiceRunning())
							{
								stopService(new Intent(AbstractOneCommSimultaneousActivity.this, NetWorkCheckingService.class));
							}
							if (isSmartLineServiceRunning())
							{
								stopService
										(new Intent(AbstractOneCommSimultaneousActivity.this, SmartLineService.class));
							}
							Intent intent = new Intent(AbstractOneCommSimultaneousActivity.this, LoginActivity.class);
							intent.putExtra("LOGIN_ID", dm.getLoginID());
							startActivity(intent);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}else
				{
					dialog.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// just dismiss
						}
					});
				}
				
				dialog.setCancelable(false);
				dialog.show();
			}else
			{
				// For ACCOUNT_NOT_CHECK or a null result, the dialog shows the server message for
				// a connection failure, otherwise the incoming-call failure text.
				if(result != null && result.intValue() == NO_INTERNET_CONNECTION)
				{
					dialog.setMessage(R.string.common_fail_connect_to_server_msg);
				}else
				{
					dialog.setMessage(R.string.ifmc_dialpad_incoming_call_fail);
				}
				dialog.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// just dismiss
					}
				});
				dialog.setCancelable(false);
				dialog.show();
				// Auto start is switched off here after the dialog is shown, as on the
				// known-failure path above.
				DialPadActivity.turnAutoStartOn(AbstractOneCommSimultaneousActivity.this, false);
			}

			super.onPostExecute(result);
		}
	}


	//---------------------------------Meta Switch Service-----------------------------------
	public void metaSwitchUpdateMobileForwardState(int action, Context context) {
		// Callback-driven counterpart of UpdateMobileForwardStateAsyncTask for the alternate
		// platform. It starts on the calling thread, and each terminal callback dismisses the
		// progress dialog opened here. Every action first POSTs the find-me-follow-me rules for
		// the call-through number: enabled for mobile (0), and disabled for internet (1) and off
		// (2).
		showCallForwardDialog();
		DataManipulate dm = new DataManipulate(AbstractOneCommSimultaneousActivity.this);
		String finalCallThruNumber = dm.getCallThroughMobileNumber();
		if (action == 1) {
			setMetaSwitchFindMeFollowMeAndRules(true, finalCallThruNumber, false, new ApiResultCallback() {
				@Override
				public void onFailResult(int errorCode, String message) {
					dismissCallForwardDialog();
					showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg), errorCode);
				}

				@Override
				public void onSuccessResult(int errorCode, String message) {
					// Internet: once the rules succeed, the feature group is set to "3" through
					// setMSFeatureGroupOrBizCategory.
					setMSFeatureGroupOrBizCategory(AbstractOneCommSimultaneousActivity.this, action, new ApiResultCallback() {
						@Override
						public void onFailResult(int errorCode, String message) {
							dismissCallForwardDialog();
							showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg), errorCode);
						}

						@Override
						public void onSuccessResult(int errorCode, String message) {
							// When the mode was not already MODE_FOREIGN, the code stores
							// MODE_FOREIGN and status 1 and starts registration and the
							// notification. It then resets the mode to MODE_NONE with status 1, so
							// afterwards the stored mode reads MODE_NONE. When the mode was
							// already MODE_FOREIGN, only the progress dialog is dismissed.
							if (!dm.getSelectedPresMgntMode().equals("MODE_FOREIGN")) {
								dm.setSelectedPresMgntMode("MODE_FOREIGN");
								dm.setSimultaneousRingStatus(1);
								if (!MobileSipService.getInstance().isConnected()) {
									if (!Constants.release) Log.d("OneComm", "doSipReg");
									// Registration is skipped when getHaveCommSaveRole is "TRUE"
									// and getOpenBizTravelerApp is true; any exception from
									// starting it is caught and only logged.
									if(!(dm.getHaveCommSaveRole().equalsIgnoreCase("TRUE") && dm.getOpenBizTravelerApp())) {
										try {
											doSipReg();
										} catch (Exception ex) {
											if (!Constants.release) Log.d("OneComm", "Error Occur ");
										}
									}
								}
								// The notification uses the context passed in, not this activity.
								generatePresMgntNotification(context, NotiType.MODE_FOREIGN);
								dm.setSelectedPresMgntMode("MODE_NONE");
								dm.setSimultaneousRingStatus(action);
								displayStatus();
								dismissCallForwardDialog();
							} else {
								dismissCallForwardDialog();
							}
						}
					});
				}
			});
		} else if (action == 0) {
			// Mobile: failures show the message produced by the rules chain, which already carries
			// the fixed failure text.
			setMetaSwitchFindMeFollowMeAndRules(true, finalCallThruNumber, true, new ApiResultCallback() {
				@Override
				public void onFailResult(int errorCode, String message) {
					dismissCallForwardDialog();
					showAlertDialog(message, errorCode);
				}

				@Override
				public void onSuccessResult(int errorCode, String message) {
					// With feature group "2" stored, CFNA is first switched off through a new
					// AbstractOneCommCallForwardingActivity instance. On both paths SIP is then
					// unregistered, and MODE_NONE and the action are stored before the rows are
					// redrawn.
					if (dm.getFeatureGroup().equals("2")) {
						new AbstractOneCommCallForwardingActivity().setApiMetaSwitchCallForwarding(AbstractOneCommSimultaneousActivity.this,
								"CFNA",
								"",
								"disactive",
								true,
								new ApiResultCallback() {
									@Override
									public void onFailResult(int errorCode, String message) {
										dismissCallForwardDialog();
										showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg), errorCode);
									}

									@Override
									public void onSuccessResult(int errorCode, String message) {
										doSipUnreg();
										dm.setSelectedPresMgntMode("MODE_NONE");
										dm.setSimultaneousRingStatus(action);
										displayStatus();
										dismissCallForwardDialog();
									}
								});
					} else {
						doSipUnreg();
						dm.setSelectedPresMgntMode("MODE_NONE");
						dm.setSimultaneousRingStatus(action);
						displayStatus();
						dismissCallForwardDialog();
					}
				}
			});
		} else if (action == 2) {
			// Off repeats the mobile flow with the rules disabled.
			setMetaSwitchFindMeFollowMeAndRules(true, finalCallThruNumber, false, new ApiResultCallback() {
				@Override
				public void onFailResult(int errorCode, String message) {
					dismissCallForwardDialog();
					showAlertDialog(message, errorCode);
				}

				@Override
				public void onSuccessResult(int errorCode, String message) {
					if (dm.getFeatureGroup().equals("2")) {
						new AbstractOneCommCallForwardingActivity().setApiMetaSwitchCallForwarding(AbstractOneCommSimultaneousActivity.this,
								"CFNA",
								"",
								"disactive",
								true,
								new ApiResultCallback() {
									@Override
									public void onFailResult(int errorCode, String message) {
										dismissCallForwardDialog();
										showAlertDialog(getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg), errorCode);
									}

									@Override
									public void onSuccessResult(int errorCode, String message) {
										doSipUnreg();
										dm.setSelectedPresMgntMode("MODE_NONE");
										dm.setSimultaneousRingStatus(action);
										displayStatus();
										dismissCallForwardDialog();
									}
								});
					} else {
						doSipUnreg();
						dm.setSelectedPresMgntMode("MODE_NONE");
						dm.setSimultaneousRingStatus(action);
						displayStatus();
						dismissCallForwardDialog();
					}
				}
			});
		}
	}

	/**
	 * POSTs the rules and, on success, confirms them with getMetaSwitchFindMeFollowMeAndRules; a
	 * POST failure reports the fixed failure text. firstTime is passed along so an expired session
	 * is renewed at most once. The first call passes true; if the check finds the session expired,
	 * a new session is fetched and this method runs again with false, and a second expiry then
	 * fails.
	 */
	public void setMetaSwitchFindMeFollowMeAndRules(boolean firstTime, String finalCallThruNumber, boolean enable, final ApiResultCallback apiResultCallback) {
		PlatformAPI.metaSwitchFindMeFollowMeAndRules(AbstractOneCommSimultaneousActivity.this,finalCallThruNumber, enable, "POST", new ApiResultCallback() {
			@Override
			public void onFailResult(int error, String message) {
				apiResultCallback.onFailResult(error, getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg));
			}

			@Override
			public void onSuccessResult(int error, String message) {
				getMetaSwitchFindMeFollowMeAndRules(firstTime, finalCallThruNumber, enable, apiResultCallback);
			}
		});
	}

	public void getMetaSwitchFindMeFollowMeAndRules(boolean firstTime, String finalCallThruNumber, boolean enable, final ApiResultCallback apiResultCallback) {
		// The reply is checked for "sessionExpired", then "updateErrors", then "errors", and the
		// first match wins. A reply containing none of them goes to the caller's success callback
		// unchanged.
		PlatformAPI.metaSwitchFindMeFollowMeAndRules(AbstractOneCommSimultaneousActivity.this,finalCallThruNumber, false, "GET", new ApiResultCallback() {
			@Override
			public void onFailResult(int error, String message) {
				apiResultCallback.onFailResult(error, getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg));
			}

			@Override
			public void onSuccessResult(int error, String message) {
				if (message.contains("sessionExpired")) {
					if (firstTime) {
						if (!Constants.release) Log.d("OneComm", "Session ID is expired first time.");
						callApiGetMsSessionId(AbstractOneCommSimultaneousActivity.this, finalCallThruNumber, enable, apiResultCallback);
					}else {
						if (!Constants.release) Log.d("OneComm", "Session ID is expired second time.");
						apiResultCallback.onFailResult(error, getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg));
					}
				} else if (message.contains("updateErrors")) {
					if (!Constants.release) Log.d("OneComm", "update errors.");
					apiResultCallback.onFailResult(error, getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg) + ": update errors.");
				} else if (message.contains("errors")) {
					if (!Constants.release) Log.d("OneComm", "Unknown errors.");
					apiResultCallback.onFailResult(error, getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg) + ": Unknown errors.");
				} else {
					if (!Constants.release) Log.d("OneComm", "metaSwitchFindMeFollowMe post again success");
					apiResultCallback.onSuccessResult(error, message);
				}
			}
		});
	}

	public void callApiGetMsSessionId(Context context, String finalCallThruNumber, boolean enable, final ApiResultCallback apiResultCallback) {
		DataManipulate dm = new DataManipulate(context);
		// Opens a new session with the stored fixed number and password. On success the rules POST
		// is retried with firstTime false, which is why this method runs at most once per user
		// action.
		PlatformAPI.metaSwitchGetSessionId(context, dm.getFixedNumber(), dm.getMetaSwitchUserPw(), new ApiResultCallback() {
			@Override
			public void onFailResult(int error, String message) {
				if (!Constants.release) Log.d("OneComm", "callApiGetMsSessionId fail");
				apiResultCallback.onFailResult(error, getString(R.string.onecomm_presence_mgnt_menu_mobile_fwd_fail_msg));
			}

			@Override
			public void onSuccessResult(int error, String message) {
				if (!Constants.release) Log.d("OneComm", "callApiGetMsSessionId success, call api setMetaSwitchFindMeFollowMeAndRules again.");
				setMetaSwitchFindMeFollowMeAndRules(false, finalCallThruNumber, enable, apiResultCallback);
			}
		});
	}

	public void setMSFeatureGroupOrBizCategory(final Context context, int action, final ApiResultCallback apiResultCallback) {
		String fg;
		String csBizCat;
		// Action 1 maps to FGNAME_OUT_OF_TOWN ("3"), actions 0 and 2 map to "0", and any other
		// action maps to null; the business category is sent as null.
		fg = action == 1 ? FGNAME_OUT_OF_TOWN : action == 0 ? "0" : action == 2 ? "0" : null;
		csBizCat = null;
		// A failure replaces the API message with the feature-group failure text; success passes
		// the reply through unchanged.
		PlatformAPI.setMetaSwitchFeatureGroupOrBizCategory(context, fg, csBizCat, new ApiResultCallback() {
			@Override
			public void onFailResult(int error, String message) {
				apiResultCallback.onFailResult(error, getString(R.string.meta_switch_set_fg_or_bizcategory_fail));
			}

			@Override
			public void onSuccessResult(int error, String message) {
				apiResultCallback.onSuccessResult(error, message);
			}
		});
	}

	public void showAlertDialog(String message, int errorCode) {
		AlertDialog.Builder mDialog = new AlertDialog.Builder(AbstractOneCommSimultaneousActivity.this, R.style.SmartlineAlertDialogStyle);
		mDialog.setCancelable(false);
		// The error code is appended in parentheses, so message "Failed" with code 500 shows
		// "Failed(500)". The dialog cannot be cancelled, and OK only closes it.
		mDialog.setMessage(message + "(" + errorCode + ")");
		mDialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mDialog.create().show();
	}
}
