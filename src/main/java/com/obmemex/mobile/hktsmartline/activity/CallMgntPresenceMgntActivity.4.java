package com.obmemex.mobile.hktsmartline.activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.ActiveOrDeactiveResult;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import org.linphone.NetworkManager;

public class CallMgntPresenceMgntActivity extends CustomActivity {

	public enum NotiType {
		MODE_EVERYWHERE,
		MODE_MEETING,
		MODE_FOREIGN,
		MODE_PRIVATE,
		OTHERS
	}
	DataManipulate dm;

	/**
	 * Holds the result code of the most recent failed call from any static callAPI method in this
	 * class. A success never clears it, and it is null when a failed response carried no code.
	 */
	public static String callForwardAsyncFailErrorCode = "";
	private boolean startFromSelectTab;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (!Constants.release)
			Log.d("OneComm", "onActivityResult in MENU - requestCode=" + requestCode + " resultCode:" + resultCode);

		// Reset on every result, whatever the request code or outcome.
		startFromSelectTab = false;
		// 2001 returns a contact number and forwarding mode, which go to the confirmation alert
		// instead of straight to the platform.
		if (requestCode == 2001 && resultCode == RESULT_OK) {

			if (data == null) {
				return;
			}

			String result = data.getStringExtra("CONTACT_RESULT_NUMBER");
			String callForwardMode = data.getStringExtra("CONTACT_SELECT_CALL_MGNT_FIXED_LINE_FORWARD_MODE");
			if (!Constants.release) Log.d("OneComm", "result data String = " + result);
			if (!Constants.release) Log.d("OneComm", "result mdoe String = " + callForwardMode);

			showAlert(callForwardMode, result);
		} else if (requestCode == 4011 && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			if (!Constants.release) Log.d("OneComm", "INTENT_REQ_EVERYWHERE + RESULT_OK - CallForwardAsyncTask");
			Bundle bundle = data.getExtras();
			String result = bundle.getString("INPUT_SIM_RING_NUMBER");
			if ((result != null))
				new CallForwardAsyncTask().execute("SELECT_REACH_ME_EVERYWHERE", result);
		} else if (requestCode == 4012 && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			if (!Constants.release) Log.d("OneComm", "INTENT_REQ_MEETING + RESULT_OK - CallForwardAsyncTask");
			Bundle bundle = data.getExtras();
			String result = bundle.getString("MEETING_CHOICE_NUMBER");
			if (!Constants.release) Log.d("OneComm", "actPhoneValue: " + result);
			if (result != null) {
				// On metaswitch, "VM" is sent as an empty number; elsewhere both "VM" and an empty
				// choice are sent as "VM".
				if (dm.getPlatform().equals("metaswitch")) {
					setMetaSwitchFindMeFollowMeAndRules(true, false, 2008, result.equals("VM") ? "" : result);
				} else {
					if (!result.equals("VM") && !result.equals("")) {
						new CallForwardAsyncTask().execute("SELECT_IN_A_MEETING", result);
					} else {
						new CallForwardAsyncTask().execute("SELECT_IN_A_MEETING", "VM");
					}
				}
			}
		} else if (requestCode == 4013 && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			if (!Constants.release) Log.d("OneComm", "INTENT_REQ_FOREIGN + RESULT_OK - CallForwardAsyncTask");
			Bundle bundle = data.getExtras();
			String result = bundle.getString("FOREIGN_CHOICE_NUMBER");
			// Passed through as is, so it is null when the result did not set it.
			String activeStatus = bundle.getString("FOREIGN_ACTIVE_STATUS");
			if (result != null) {
				if (result.equals("VM"))
					new CallForwardAsyncTask().execute("SELECT_OUT_OF_TOWN", "VM", activeStatus);
				else
					new CallForwardAsyncTask().execute("SELECT_OUT_OF_TOWN", result, activeStatus);
			}
		} else if (requestCode == 4014 && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			if (!Constants.release) Log.d("OneComm", "INTENT_REQ_PRIVATE + RESULT_OK - CallForwardAsyncTask");
			Bundle bundle = data.getExtras();
			// Private mode reads the same "INPUT_SIM_RING_NUMBER" extra as the 4011 branch.
			String result = bundle.getString("INPUT_SIM_RING_NUMBER");
			if ((result != null))
				new CallForwardAsyncTask().execute("SELECT_PRIVATE_LIFE", result);
		}
	}

	/**
	 * Builds the simultaneous-ring request body and also stores status 0 when active and 2 when
	 * not. simRingNumber and ansConfirmReq must be non-null. An empty number yields a body with
	 * active false and a nil location list whatever active says, while the stored status still
	 * follows active.
	 */
	public static String setupHttpSimRingXML(boolean active, String simRingNumber, String ansConfirmReq, DataManipulate dm) {
		String activeStr;
		if(active) {
			activeStr = "true";
			dm.setSimultaneousRingStatus(0);
		}
		else {
			activeStr = "false";
			dm.setSimultaneousRingStatus(2);
		}

		// Lower-cased before it goes into the body, so "TRUE" is sent as "true".
		ansConfirmReq = ansConfirmReq.toLowerCase();
		if (!Constants.release) Log.d("OneComm", "setupHttpSimRingXML: " + activeStr + " simRingNumber: " + simRingNumber);
		String httpSimRingXML = "";
		if(simRingNumber.equals("")) {
			httpSimRingXML = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
					+ "<SimultaneousRingPersonal xmlns=\"http://schema.broadsoft.com/xsi\">"
					+ "<active>false</active><incomingCalls>Do not Ring if on a Call</incomingCalls>"
					+ "<simRingLocations xs:nil=\"true\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" /></SimultaneousRingPersonal>";
		}
		else {
			httpSimRingXML = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
					+ "<SimultaneousRingPersonal xmlns=\"http://schema.broadsoft.com/xsi\">"
					+ "<active>" + activeStr
					+ "</active><incomingCalls>Do not Ring if on a Call</incomingCalls>"
					+ "<simRingLocations><simRingLocation><address>"
					+ simRingNumber + "</address>"
					+ "<answerConfirmationRequired>" + ansConfirmReq + "</answerConfirmationRequired>"
					+ "</simRingLocation></simRingLocations>"
					+ "</SimultaneousRingPersonal>";
		}

		return httpSimRingXML;
	}

	public static boolean callAPISetFeatureGroup(String featureGroup, DataManipulate dataManipulate) {

		String profileID= dataManipulate.getPID();
		String userID = dataManipulate.getUID();
		String pw = dataManipulate.getPwd();
		String devicePIN = dataManipulate.getDevicePin();

		CommonXmlResult result = PlatformAPI.setFeatureGroup(profileID, userID, pw, featureGroup, devicePIN);
		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "setFeatureGroup Result Code: " + strResultCode);

		// A null result code counts as failure and is stored as null.
		if (strResultCode != null && strResultCode.equals("0")) {
			if (!Constants.release) Log.d("OneComm", "setFeatureGroup return true");
			return true;
		} else {
			if (!Constants.release) Log.d("OneComm", "setFeatureGroup return false: " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}

	public static boolean callAPISetCSBizCategory(String csBizCategory, DataManipulate dataManipulate) {

		String profileID= dataManipulate.getPID();
		String userID = dataManipulate.getUID();
		String pw = dataManipulate.getPwd();
		String devicePIN = dataManipulate.getDevicePin();

		CommonXmlResult result = PlatformAPI.setCSBizCategory(profileID, userID, pw, csBizCategory, devicePIN);
		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "setCSBizCategory Result Code: " + strResultCode);

		if (strResultCode != null && strResultCode.equals("0")) {
			if (!Constants.release) Log.d("OneComm", "setCSBizCategory return true");
			return true;
		} else {
			if (!Constants.release) Log.d("OneComm", "setCSBizCategory return false: " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}


	/**
	 * Sends "active" or "disactive", the same two words the sim-ring criteria call uses.
	 */
	public static boolean callAPIShallCallAppearance(boolean isActive, DataManipulate dataManipulate) {
		String active = "";

		if ( isActive ) {
			active = "active";
		}
		else {
			active = "disactive";
		}

		String profileID= dataManipulate.getPID();
		String userID = dataManipulate.getUID();
		String pw = dataManipulate.getPwd();
		String bwUsername = dataManipulate.getBwUsername();
		String SipNumber = dataManipulate.getSipNumber();
		String devicePIN = dataManipulate.getDevicePin();

		CommonXmlResult result = PlatformAPI.sharedCallAppearance(profileID, userID, pw, bwUsername, SipNumber, active, devicePIN);
		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "shallCallAppearance Result Code: " + strResultCode);

		if (strResultCode != null && strResultCode.equals("0")) {
			if (!Constants.release) Log.d("OneComm", "shallCallAppearance return true: " + result.getMessage());
			return true;
		} else {
			if (!Constants.release) Log.d("OneComm", "shallCallAppearance return false: " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}

	public static boolean callAPISimRingPersonalModifyCriteria(boolean active, DataManipulate dm) {
		String strActive = "";
		if (active) {
			strActive = "active";
		}
		else {
			strActive = "disactive";
		}
		CommonXmlResult result =
				PlatformAPI.simRingPersonalModifyCriteriaSmartLine(dm.getPID(),
						dm.getUID(),
						dm.getPwd(),
						dm.getBwUsername(),
						strActive, dm.getDevicePin());


		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "simRingPersonalModifyCriteriaResult Result Code: " + strResultCode);

		if (strResultCode != null && strResultCode.equals("0")) {
			if (!Constants.release) Log.d("OneComm", "simRingPersonalModifyCriteriaResult return true: " + result.getMessage());
			return true;
		} else {
			if (!Constants.release) Log.d("OneComm", "simRingPersonalModifyCriteriaResult return false: " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}

	public static boolean callAPICallFwd(String callFwdType, String calleeNumber, String callFwNrStatus, DataManipulate dm){

		String profileID= dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();

		// Password and device PIN are masked in the log.
		if (!Constants.release) Log.d("OneComm", "profileID:"+profileID+" userID:"+userID+" pw:***"
				+ " cfType:"+callFwdType+ " cfNumber:"+calleeNumber +" cfAction:"+callFwNrStatus+ " devicePIN:***");
		CommonXmlResult result = PlatformAPI.callFwdSmartLine(profileID, userID, pw, callFwdType , calleeNumber ,callFwNrStatus,devicePIN);
		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "callFwdResult Result Code: " + strResultCode);

		if (strResultCode != null && strResultCode.equals("0")) {
			if (!Constants.release) Log.d("OneComm", "callAPIActPhone return true with "+strResultCode);
			return true;
		} else {
			if (!Constants.release) Log.i("OneComm", "callAPIActPhone return false: " + strResultCode + " " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}

	public static boolean callAPIUserModifyVoiceManagement(String type, String voiceManagementStatus, DataManipulate dm){

		String profileID= dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String bwUsername = dm.getBwUsername();
		String devicePIN = dm.getDevicePin();

		if (!Constants.release) Log.d("OneComm", "profileID:"+profileID+" userID:"+userID+" pw:***"+" bwUsername:"+bwUsername
				+ " type:"+type+" vmAction:"+voiceManagementStatus+ " devicePIN:***");
		CommonXmlResult result = PlatformAPI.userModifyVoiceManagement(profileID, userID, pw, bwUsername, type , voiceManagementStatus, devicePIN);
		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "userModifyVoiceManagementResult Result Code: " + strResultCode);

		if (strResultCode != null && strResultCode.equals("0")) {
			if (!Constants.release) Log.d("OneComm", "userModifyVoiceManagementResult return true with "+strResultCode);
			return true;
		} else {
			if (!Constants.release) Log.i("OneComm", "userModifyVoiceManagementResult return false: " + strResultCode + " " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}

	public static boolean callAPISetActivePhone (String activePhoneNumber, String activePhoneAction, DataManipulate dm){
		ActiveOrDeactiveResult result = null;

		String profileID= dm.getPID();
		String userID = dm.getUID();
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();


		if (!Constants.release) Log.d("OneComm", "profileID:"+profileID+" userID:"+userID+" pw:***"
				+" activePhoneNum:"+activePhoneNumber+" apAction:"+activePhoneAction+ " devicePIN:***");

		//several actPhone APIs by different action
		String apAction = activePhoneAction;
		// activePhoneAction must be "active" or "disactive" in any case; any other value leaves
		// result null, and result is read without a check below.
		if (apAction.equalsIgnoreCase("active")) {
			String initPhoneValue = "CFA";
			// Activation sends the fixed value "CFA" with the target number, while deactivation
			// sends empty strings for both.
			result = PlatformAPI.actPhoneWithDevicePin(profileID, userID, pw, "", "", initPhoneValue, activePhoneNumber, apAction, devicePIN);
		}
		else if (apAction.equalsIgnoreCase("disactive")) {
			result = PlatformAPI.actPhoneWithDevicePin(profileID, userID, pw, "", "", "", "", apAction, devicePIN);
		}
		String strResultCode = result.getResultCode();
		if (!Constants.release) Log.d("OneComm", "actPhoneWithDevicePin Result Code: " + strResultCode);


		// The platform's "0005" code counts as success here as well as "0", unlike the other calls
		// in this class, which accept only "0".
		if (strResultCode != null && (strResultCode.equals("0") || strResultCode.equals("0005"))) {
			if (!Constants.release) Log.d("OneComm", "actPhoneWithDevicePin return true with "+strResultCode);
			return true;
		} else {
			if (!Constants.release) Log.i("OneComm", "actPhoneWithDevicePin return false: " + strResultCode + " " + result.getMessage());

			callForwardAsyncFailErrorCode = strResultCode;
			return false;
		}
	}

	/**
	 * True only when the stored list has at least two entries and one of them is not "NA".
	 * Brackets and spaces are stripped first, so "[NA, NA, 12345678]" becomes "NA,NA,12345678" and
	 * passes, while a single entry such as "[12345678]" has no comma and fails.
	 */
	public static boolean isVIPWhiteListValid(DataManipulate dm) {
		boolean isvalid = false;
		String vipCallList = dm.getVipCallWhitelist();
		vipCallList = vipCallList.replace("[", "");
		vipCallList = vipCallList.replace("]","");
		vipCallList = vipCallList.replace(" ", "");
		if (!Constants.release) Log.d("OneComm", "Saved VIP Call List: " + vipCallList);
		if (!vipCallList.contains(",")) {
			return isvalid;
		}
		else {
			String[] outEntries = vipCallList.split(",");
			for (int i = 0; i < outEntries.length; i++) {
				if (!outEntries[i].equals("NA")) {
					isvalid = true;
					break;
				}
			}
		}
		return isvalid;
	}

	/**
	 * Matches the notification's sound and vibration to the ringer mode. Normal mode adds the
	 * default sound, and vibration only if the system would vibrate for notifications. Vibrate
	 * mode drops the sound, and silent mode drops both.
	 */
	public static void setNotificationParams(Context context, Notification noti) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (mAudioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL:
				noti.defaults |= Notification.DEFAULT_SOUND;
				boolean isRingVibrate = mAudioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION);
				if (isRingVibrate) {
					if (!Constants.release) Log.d("OneComm", "CURRENT RINGER MODE: NORMAL + VIBRATE " + isRingVibrate);
					noti.defaults |= Notification.DEFAULT_VIBRATE;
				} else {
					if (!Constants.release) Log.d("OneComm", "CURRENT RINGER MODE: NORMAL + VIBRATE " + isRingVibrate);
					noti.vibrate = null;
				}
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				// Vibration
				if (!Constants.release) Log.d("OneComm", "CURRENT RINGER MODE: VIBRATE");
				noti.sound = null;
				noti.defaults |= Notification.DEFAULT_VIBRATE;
				break;
			case AudioManager.RINGER_MODE_SILENT:
				if (!Constants.release) Log.d("OneComm", "CURRENT RINGER MODE: SILENT");
				noti.sound = null;
				noti.vibrate = null;
			default:
				break;
		}
	}

	/**
	 * Posts the ongoing status notification for the given mode. Nothing is posted when
	 * getIsOneCommUser() is null or "true", or when the application name is "Doctor Phone".
	 */
	public static void generatePresMgntNotification(Context context, NotiType mode) {
		DataManipulate dm = new DataManipulate(context);
		String inAppPackageName = AppUtil.getApplicationName(context);

		if (dm.getIsOneCommUser() != null && !dm.getIsOneCommUser().equalsIgnoreCase("true") && !inAppPackageName.equalsIgnoreCase("Doctor Phone")) {

			// The app name doubles as the channel id, so channel creation and the builder below
			// must use the same value.
			String CHANNEL_ID = context.getString(R.string.app_name);
			String channelName = context.getString(R.string.channel_name);

			String notiContentText = "";
			// Despite the name, this is the current time and becomes the notification's timestamp.
			long icon = System.currentTimeMillis();
			CharSequence appName = context.getString(R.string.app_name);
			String notiTickerText = appName.toString();

			NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Channels exist only from API 26; creating one again with the same id does not reset
			// a user's changes to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(
						CHANNEL_ID,
						channelName,
						NotificationManager.IMPORTANCE_LOW);
				nManager.createNotificationChannel(channel);
			}

			Intent notificationIntent = new Intent(context, HandleGeneralNotification.class);

			// OTHERS leaves the content text empty.
			switch (mode) {
				case MODE_EVERYWHERE:
					notiContentText = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_everywhere);
					break;
				case MODE_MEETING:
					notiContentText = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_meeting);
					break;
				case MODE_FOREIGN:
					notiContentText = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_foreign);
					break;
				case MODE_PRIVATE:
					notiContentText = context.getString(R.string.call_mgnt_presence_mgnt_noti_text_private);
					break;
				default:
					break;
			}


			android.app.Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new android.app.Notification.Builder(context, CHANNEL_ID);
				builder.setChannelId(CHANNEL_ID).build();
			} else {
				builder = new android.app.Notification.Builder(context);
			}
			builder.setSmallIcon(R.drawable.ifmc_app_logo_bw);
			builder.setContentTitle(notiTickerText);
			builder.setContentText(notiContentText);
			builder.setWhen(icon);
			builder.setSound(null);
			if (Build.VERSION.SDK_INT >= 21) {
				builder.setColor(ContextCompat.getColor(context, R.color.transparent));
			}
			builder.setVibrate(null);
			// Ongoing and not auto-cancelled, so the user cannot swipe it away; it stays until
			// replaced or cancelled by id 7023.
			builder.setOngoing(true);
			builder.setAutoCancel(false);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent pendingIntent;
			// From API 31 a PendingIntent must declare its mutability. FLAG_CANCEL_CURRENT
			// replaces any earlier intent with request code 0, so the newest one is always used.
			if (Build.VERSION.SDK_INT >= 31) {
				pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
			} else {
				pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
			}

			builder.setContentIntent(pendingIntent);
			// A fixed id, so each call replaces the previous presence notification instead of
			// adding another.
			nManager.notify(7023, builder.build());
		}
	}

	/**
	 * Clears CHANGE_TO_CONNECTING before registering, and doSipUnreg sets it back. The platform
	 * decides which registration task runs.
	 */
	public void doSipReg() {

		if (!Constants.release) Log.d("OneComm", "doSipReg");
		if (!Constants.release) Log.d("OneComm", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 2");
		NetworkManager.CHANGE_TO_CONNECTING = false;
		if (dm.getPlatform().equals("metaswitch")) {
			new metaSwitchSipRegAsyncTask().execute();
		}
		else {
			new SipRegAsyncTask().execute();
		}
	}

	/**
	 * Marks connecting, turns auto-start off, cancels notification 1 and then closes the SIP
	 * service. The presence notification uses id 7023 and is not cancelled here.
	 */
	public static void doSipUnreg(Context context) {
		if (!Constants.release) Log.d("OneComm", "doSipUnreg");
		if (!Constants.release) Log.d("OneComm", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = t 3");
		NetworkManager.CHANGE_TO_CONNECTING = true;

        DialPadActivity.turnAutoStartOn(context, false);

		NotificationManager mNotificationManager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
		mNotificationManager.cancel(1);

		MobileSipService.getInstance().close(context);
	}
}
