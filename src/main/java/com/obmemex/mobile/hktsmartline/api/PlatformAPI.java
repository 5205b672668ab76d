/*
 * Wraps the app's server API as static methods, each of which builds one request, sends it, and
 * returns a parsed model or reports through a callback. The older calls fill a HashMap of form
 * fields, usually profile id, user id, password, device PIN and a service name. They hand that
 * map, a URL, a credential pair and a SAX content handler to HttpAndHttpsUtils, then return the
 * model object that handler was built around. The newer calls put base URL, endpoint, HTTP verb
 * and an optional body or header into a config map, run an APIController or ApiFileController, and
 * answer through callback interfaces, often after parsing the reply with parseXml. The calls whose
 * endpoint starts with /session read a session id and route domain from shared preferences; only
 * metaSwitchGetSessionId stores those, so it must succeed first. Profile and phonebook calls also
 * write results back into shared preferences or DataManipulate, and several log analytics events.
 */
package com.obmemex.mobile.hktsmartline.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.logger.Logger;
import com.obmemex.mobile.hktsmartline.activity.MoreActivity;
import com.obmemex.mobile.hktsmartline.model.ActiveOrDeactiveResult;
import com.obmemex.mobile.hktsmartline.model.CallMinsInfo;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.model.CompanyPhoneBookXmlResult;
import com.obmemex.mobile.hktsmartline.model.ConferenceInfo;
import com.obmemex.mobile.hktsmartline.model.GetFMIGatewayRequest;
import com.obmemex.mobile.hktsmartline.model.GetMobileNumberRequest;
import com.obmemex.mobile.hktsmartline.model.GetUserRequest;
import com.obmemex.mobile.hktsmartline.model.LoginInfo;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.QrcodeInfo;
import com.obmemex.mobile.hktsmartline.model.QueryMobileService;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.model.UserVoiceManagementRequest;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.CryptoServices;
import com.obmemex.mobile.hktsmartline.util.HttpAndHttpsUtils;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;
import com.obmemex.mobile.hktsmartline.xml.ActiveOrDeactiveXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.CallMinsXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.CommonXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.ConferenceXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.GetFMIGatewayRequestXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.GetMobileNumberXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.GetUserRequestXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.LineFeatureXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.LoginXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.ModifySipCredentialsXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.QrCodeInfoXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.QueryMobileServiceXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.UserProfileXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.UserVoiceManagementRequestXMLContentHandler;
import com.obmemex.mobile.hktsmartline.xml.XMLContentHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.ResponseBody;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The class has no fields and every member is static, so calls share no state except what they
 * read from and write to shared preferences, DataManipulate and analytics.
 */
public class PlatformAPI {
	/**
	 * The phone number serves as loginID and as the user half of the credential pair handed to
	 * HttpAndHttpsUtils. The returned LoginInfo is the object the LoginXMLContentHandler was built
	 * around, so whatever the handler records while parsing is what the caller reads.
	 */
	public static LoginInfo autoLoginSmartLine(String phoneNumber, String securePassword, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("loginID", phoneNumber);
		entityMap.put("pw", securePassword);

		// A missing device PIN is sent as the four-letter text NULL rather than left out or mapped
		// to null. Most later methods put the PIN into the map exactly as given, null included.
		if (devicePIN == null){
			entityMap.put("devicePIN", "NULL");
		} else {
			entityMap.put("devicePIN", devicePIN);
		}

		// loginType is the only field that separates this automatic login from
		// manualLoginSmartLine's manu value; both use URL_LOGIN and the same result handler.
		entityMap.put("loginType", "auto");

		// Constants.API_SERVICENAME goes into almost every request map and analytics bundle here.
		// The ones without it are ForgetPassword, checkMobileProxy, metaSwitchGetSessionId, the QR
		// code calls, the hospital phonebook call and the /session portal calls.
		entityMap.put("serviceName", Constants.API_SERVICENAME);

		LoginInfo loginInfo = new LoginInfo();
		LoginXMLContentHandler xmlHandler = new LoginXMLContentHandler(loginInfo);
		// Each call creates its own HttpAndHttpsUtils instance; nothing from one request is kept
		// for the next inside this class.
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap,
				Constants.URL_LOGIN, phoneNumber, securePassword, xmlHandler);

		return loginInfo;
	}

	/**
	 * Manual login sends the same identity fields as autoLoginSmartLine plus device model, OS,
	 * IMEI and app version, and tags the request manu. ctx is accepted but not used by this
	 * method.
	 */
	public static LoginInfo manualLoginSmartLine(Context ctx, String phoneNumber, String securePassword, String devicePIN,
												 String deviceModel, String deviceOS, String deviceIMEI, String appVersion) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("loginID", phoneNumber);
		entityMap.put("pw", securePassword);
		if (devicePIN == null){
			entityMap.put("devicePIN", "NULL");
		} else {
			entityMap.put("devicePIN", devicePIN);
		}

		entityMap.put("loginType", "manu");

		entityMap.put("model", deviceModel);
		entityMap.put("os", deviceOS);
		entityMap.put("IMEI", deviceIMEI);
		entityMap.put("version", appVersion);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		// Constants.release gates every Log and Logger call in this class, so release builds skip
		// these traces; only printStackTrace output is ungated.
		if (!Constants.release)
			Log.d("OneComm", "Using API - manualLoginSmartLine(w/ ServiceName) - loginID: "+phoneNumber+", devicePIN: "+devicePIN+", model: "+deviceModel+", os: "+deviceOS+", IMEI: "+deviceIMEI+", version: "+appVersion);

		LoginInfo loginInfo = new LoginInfo();
		LoginXMLContentHandler xmlHandler = new LoginXMLContentHandler(loginInfo);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap,
				Constants.URL_LOGIN, phoneNumber, securePassword, xmlHandler);

		return loginInfo;
	}

	/**
	 * Auto profile request against URL_RETRIEVE_USER_PROFILE, authenticated with sipAuthUser and
	 * sipPassword. Unlike the WithRetrvProfile5 variants it stores nothing locally and only
	 * returns the parsed UserProfile.
	 */
	public static UserProfile autoRetrieveUserProfileSmartLine(String sipNumber, String sipAuthUser,
															   String sipPassword, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("type", "auto");
		// The PIN goes in as given here, so a null PIN becomes a null map value rather than the
		// NULL text used by the login calls.
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - autoRetrieveUserProfileSmartLine(w/ ServiceName)");

		UserProfile userProfile = new UserProfile();
		UserProfileXMLContentHandler xmlHandler = new UserProfileXMLContentHandler(userProfile);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_RETRIEVE_USER_PROFILE,
				sipAuthUser, sipPassword, xmlHandler);

		return userProfile;
	}

	/**
	 * Manual profile request against URL_RETRIEVE_USER_PROFILE5. On success it keeps only the
	 * broadband password locally, while the rest of the profile stays in the returned object for
	 * the caller to use.
	 */
	public static UserProfile manualRetrieveUserProfileSmartLineWithRetrvProfile5(Context ctx, String sipNumber, String sipAuthUser,
																				  String sipPassword, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("type", "manu");
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Logger.d("Using API - manualRetrieveUserProfileSmartLineWithRetrvProfile5\nprofileID: "+sipNumber+"\nuserID: "+sipAuthUser
					+"\ntype: manu"+"\ndevicePIN: "+devicePIN+"\nserviceName: "
					+ Constants.API_SERVICENAME + "\nURL_RETRIEVE_USER_PROFILE: "+Constants.URL_RETRIEVE_USER_PROFILE5);

		UserProfile userProfile = new UserProfile();
		UserProfileXMLContentHandler xmlHandler = new UserProfileXMLContentHandler(userProfile);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_RETRIEVE_USER_PROFILE5,
				sipAuthUser, sipPassword, xmlHandler);

		// Result code 0 is the success value this class checks. A null code, for example when
		// nothing was parsed, skips the save, and testing for null first keeps equals from
		// throwing.
		if (userProfile.getResultCode() != null && userProfile.getResultCode().equals("0")) {
			//Get BW Password
			if (!Constants.release)
				Log.d("OneComm", "manualRetrieveUserProfileSmartLineWithRetrvProfile5 - saving  BwPassword");
			// DataManipulate is built from the context on demand and used here only to store the
			// password taken from the reply.
			DataManipulate dm = new DataManipulate(ctx);
			dm.setBwPassword(userProfile.getBwPassword());
		}

		return userProfile;
	}

	/**
	 * Synchronous auto variant of the profile-5 request. It logs an analytics event, posts to
	 * URL_META_SWITCH_RETRIEVE_USER_PROFILE5, and on a 0 result copies the whole profile into
	 * shared preferences through updateUserProfileDM before returning it.
	 */
	public static UserProfile autoRetrieveUserProfileSmartLineWithRetrvProfile5(Context ctx, String sipNumber, String sipAuthUser,
																				String sipPassword, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("type", "auto");
		entityMap.put("devicePIN", devicePIN);

		// This is a different URL constant from URL_RETRIEVE_USER_PROFILE5 in the manual variant,
		// so the auto and manual profile-5 requests reach different endpoints.
		String urlRetrieveUserProfile5 = Constants.URL_META_SWITCH_RETRIEVE_USER_PROFILE5;

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Logger.d("Using API - autoRetrieveUserProfileSmartLineWithRetrvProfile5\nprofileID: "+sipNumber+"\nuserID: "+sipAuthUser
					+"\ntype: auto"+"\ndevicePIN: "+devicePIN+"\nserviceName: "
					+ Constants.API_SERVICENAME + "\nURL_RETRIEVE_USER_PROFILE: "+urlRetrieveUserProfile5);

		// The analytics event is logged before the request is sent, so it is recorded whether or
		// not the request later succeeds.
		FirebaseAnalyticsLog(ctx,"retrieve profile");

		UserProfile userProfile = new UserProfile();
		UserProfileXMLContentHandler xmlHandler = new UserProfileXMLContentHandler(userProfile);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, urlRetrieveUserProfile5,
				sipAuthUser, sipPassword, xmlHandler);

		if (userProfile.getResultCode() != null && userProfile.getResultCode().equals("0")) {

			// Persisting happens only on success, so a failed refresh leaves the previously saved
			// profile values in place.
			updateUserProfileDM(userProfile, ctx);
			// An account role without the substring cs_user turns the open-biz-traveler setting
			// off. A role that contains it leaves the setting as it was. getAccountRole must be
			// non-null once the result code is 0.
			if (!userProfile.getAccountRole().contains("cs_user")) {
				DataManipulate dm = new DataManipulate(ctx);
				dm.setOpenBizTravelerApp(false);
			}
		} else {
			if (!Constants.release)
				Log.d("OneComm", "autoRetrieveUserProfileSmartLineWithRetrvProfile5 fail");
		}

		return userProfile;
	}

	/**
	 * Callback overload of the auto profile request. It posts to the retrieve/details endpoint
	 * under BASE_API_URL through APIController and reports through userProfileCallback instead of
	 * returning a value. It sends no type field and saves nothing to preferences.
	 */
	public static void autoRetrieveUserProfileSmartLineWithRetrvProfile5(Context ctx, String sipNumber, String sipAuthUser,
																				String sipPassword, String devicePIN, UserProfileCallback userProfileCallback) {

		HashMap<String, String> configMap = new HashMap<String, String>();
		HashMap<String, String> entityMap = new HashMap<String, String>();

		// configMap carries the transport settings that APIController reads (base URL, endpoint,
		// verb). entityMap carries the request's form fields.
		configMap.put("BaseUrl", Constants.BASE_API_URL);
		configMap.put("EndPoint", "/NgnServiceWeb/account/profile/retrieve/details");
		configMap.put("HTTP", "POST");

		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("devicePIN", devicePIN);
		entityMap.put("serviceName", Constants.API_SERVICENAME);

		if (!Constants.release)
			Log.d("OneComm", "Using API - autoRetrieveUserProfileSmartLineWithRetrvProfile5");


		UserProfile userProfile = new UserProfile();
		// This handler wraps the same userProfile that onSuccessResult fills again through
		// parseXml, so both parses write into one object.
		UserProfileXMLContentHandler xmlHandler = new UserProfileXMLContentHandler(userProfile);

		APIController controller = new APIController(
				ctx,
				xmlHandler,
				configMap,
				entityMap,
				new ApiCallback() {
			@Override
			public void showMsg(int status, String error) {
				// showMsg is ApiCallback's error path; status and message are forwarded to
				// onFailResult unchanged.
				userProfileCallback.onFailResult(status, error);
			}

			@Override
			public void onSuccessResult(int status, String result) {
				// Only HTTP 200 is parsed and passed to onSucessResult. Any other status that
				// reaches onSuccessResult becomes onFailResult with the raw body.
				if(status == 200) {
					// generate xmlHandler and save UserProfile data
					PlatformAPI.parseXml(result, new UserProfileXMLContentHandler(userProfile));
					userProfileCallback.onSucessResult(status, result, userProfile);
				}else {
					userProfileCallback.onFailResult(status, result);
				}
			}
		});

		controller.run();
	}

	/**
	 * Old and new passwords are both sent. The credential pair handed to HttpAndHttpsUtils uses
	 * oldPassword, not newPassword.
	 */
	public static CommonXmlResult changeUserPasswordSmartLine(String sipNumber, String sipAuthUser,
															  String oldPassword, String newPassword, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("oldPassword", oldPassword);
		entityMap.put("newPassword", newPassword);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - changeUserPasswordSmartLine(w/ ServiceName)");

		CommonXmlResult common = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(common);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_CHANGE_USER_PASSWORD,
				sipAuthUser, oldPassword, xmlHandler);
		return common;
	}

	/**
	 * Sends sourceNumber and destinationNumber with the usual profile fields to URL_CLICK_TO_CALL.
	 * The reply goes through the generic CommonXMLContentHandler, so only common result fields
	 * come back.
	 */
	public static CommonXmlResult clickToCall(String sipNumber, String sipAuthUser, String sipPassword,
											  String sourceNumber, String destinationNumber, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("sourceNumber", sourceNumber);
		entityMap.put("destinationNumber", destinationNumber);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - clickToCall(w/ ServiceName) - sourceNumber: "+sourceNumber+" destinationNumber: "+destinationNumber);
		CommonXmlResult common = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(common);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap,
				Constants.URL_CLICK_TO_CALL, sipAuthUser, sipPassword, xmlHandler);
		return common;
	}

	/**
	 * From here through confDropPart, each call-control request also carries the bwuser and bwpw
	 * fields beside the SIP credentials. callDial alone reads its reply with
	 * ConferenceXMLContentHandler, so its caller gets the fields that handler records in a
	 * ConferenceInfo; the rest return a CommonXmlResult.
	 */
	public static ConferenceInfo callDial(String sipNumber, String sipAuthuser, String sipPassword,
										  String bwUserid, String bwPassword, String c_number, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthuser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwuser", bwUserid);
		entityMap.put("bwpw", bwPassword);
		// The dialled number travels under the key cNumber; no other field in this map names the
		// target.
		entityMap.put("cNumber", c_number);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - callDial - Parameter: " + sipNumber + "," + sipAuthuser + "," + c_number + "," + devicePIN);

		ConferenceInfo conferenceInfo = new ConferenceInfo();
		ConferenceXMLContentHandler xmlHandler = new ConferenceXMLContentHandler(conferenceInfo);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_DIAL,
				sipAuthuser, sipPassword, xmlHandler);
		return conferenceInfo;
	}

	/**
	 * callHold, callTalk and callDrop build identical maps and differ only in the URL constant.
	 * Each names the call with the callid field.
	 */
	public static CommonXmlResult callHold(String sipNumber, String sipAuthuser, String sipPassword,
										   String bwUserid, String bwPassword, String callId, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthuser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwuser", bwUserid);
		entityMap.put("bwpw", bwPassword);
		entityMap.put("callid", callId);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - callHold");

		CommonXmlResult common = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(common);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_HOLD,
				sipAuthuser, sipPassword, xmlHandler);
		return common;
	}

	/**
	 * Same fields as callHold; only URL_TALK distinguishes this request.
	 */
	public static CommonXmlResult callTalk(String sipNumber, String sipAuthuser, String sipPassword,
										   String bwUserid, String bwPassword, String callId, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthuser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwuser", bwUserid);
		entityMap.put("bwpw", bwPassword);
		entityMap.put("callid", callId);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - callTalk");

		CommonXmlResult common = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(common);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_TALK,
				sipAuthuser, sipPassword, xmlHandler);
		return common;
	}

	/**
	 * Same fields as callHold and callTalk, sent to URL_DROP.
	 */
	public static CommonXmlResult callDrop(String sipNumber, String sipAuthuser, String sipPassword,
										   String bwUserid, String bwPassword, String callId, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthuser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwuser", bwUserid);
		entityMap.put("bwpw", bwPassword);
		entityMap.put("callid", callId);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - callDrop ");

		CommonXmlResult common = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(common);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_DROP,
				sipAuthuser, sipPassword, xmlHandler);
		return common;
	}

	/**
	 * Unlike the other call-control methods, confStart sends the call id under callidStr rather
	 * than callid. Renaming either key changes what the endpoint receives.
	 */
	public static CommonXmlResult confStart(String sipNumber, String sipAuthuser, String sipPassword,
											String bwUserid, String bwPassword, String callId, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthuser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwuser", bwUserid);
		entityMap.put("bwpw", bwPassword);
		entityMap.put("callidStr", callId);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - confStart");

		CommonXmlResult common = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(common);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_CONF_START,
				sipAuthuser, sipPassword, xmlHandler);
		return common;
	}

	/**
	 * Adds one call to the conference, naming it with the ordinary callid key.
	 */
	public static CommonXmlResult confAddPart(String sipNumber, String sipAuthuser, String sipPassword,
											  String bwUserid, String bwPassword, String callId, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthuser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwuser", bwUserid);
		entityMap.put("bwpw", bwPassword);
		entityMap.put("callid", callId);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - confAddPart");

		CommonXmlResult common = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(common);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_CONF_ADD_PART,
				sipAuthuser, sipPassword, xmlHandler);
		return common;
	}

	/**
	 * confHold, confTalk and confDrop take no call id; only credentials, the bw fields and the
	 * device PIN are sent, and each goes to its own URL constant.
	 */
	public static CommonXmlResult confHold(String sipNumber, String sipAuthuser, String sipPassword,
										   String bwUserid, String bwPassword, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthuser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwuser", bwUserid);
		entityMap.put("bwpw", bwPassword);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - confHold");

		CommonXmlResult common = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(common);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_CONF_HOLD,
				sipAuthuser, sipPassword, xmlHandler);
		return common;
	}

	public static CommonXmlResult confTalk(String sipNumber, String sipAuthuser, String sipPassword,
										   String bwUserid, String bwPassword, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthuser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwuser", bwUserid);
		entityMap.put("bwpw", bwPassword);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - confTalk");
		CommonXmlResult common = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(common);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_CONF_TALK,
				sipAuthuser, sipPassword, xmlHandler);
		return common;
	}

	public static CommonXmlResult confDrop(String sipNumber, String sipAuthuser, String sipPassword,
										   String bwUserid, String bwPassword, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthuser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwuser", bwUserid);
		entityMap.put("bwpw", bwPassword);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - confDrop");

		CommonXmlResult common = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(common);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_CONF_DROP,
				sipAuthuser, sipPassword, xmlHandler);
		return common;
	}

	/**
	 * Like confAddPart, this names one call with callid alongside the conference credentials, but
	 * targets URL_CONF_DROP_PART.
	 */
	public static CommonXmlResult confDropPart(String sipNumber, String sipAuthuser, String sipPassword,
											   String bwUserid, String bwPassword, String callId, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthuser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwuser", bwUserid);
		entityMap.put("bwpw", bwPassword);
		entityMap.put("callid", callId);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - confDropPart");

		CommonXmlResult common = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(common);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_CONF_DROP_PART,
				sipAuthuser, sipPassword, xmlHandler);
		return common;
	}

	/**
	 * cfType, cfNumber and cfAction pass through unchecked, so the allowed values are whatever
	 * URL_CALL_FORWARDING accepts.
	 */
	public static CommonXmlResult callFwdSmartLine(String sipNumber, String sipAuthUser, String sipPassword,
			String cfType, String cfNumber, String cfAction, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("cfType", cfType);
		entityMap.put("cfNumber", cfNumber);
		entityMap.put("cfAction", cfAction);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - callFwdSmartLine(w/ ServiceName) - cfType: "+cfType+", cfNumber: "+cfNumber+", cfAction: "+cfAction);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_CALL_FORWARDING,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Activation sends featureParameter beside the feature name. deactivateLineFeat sends the same
	 * fields without it.
	 */
	public static CommonXmlResult activateLineFeat(String sipNumber, String sipAuthUser, String sipPassword,
			String lineNumber, String feature, String featurePara, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("lineNumber", lineNumber);
		entityMap.put("feature", feature);
		entityMap.put("featureParameter", featurePara);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - activateLineFeat(w/ ServiceName) - lineNumber: "+lineNumber+" feature: "+feature+" featureParameter: "+featurePara);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_ACTIVATE_LINE_FEATURE,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Mirror of activateLineFeat without a parameter field, sent to URL_DEACTIVATE_LINE_FEATURE.
	 */
	public static CommonXmlResult deactivateLineFeat(String sipNumber, String sipAuthUser, String sipPassword,
			String lineNumber, String feature, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("lineNumber", lineNumber);
		entityMap.put("feature", feature);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - deactivateLineFeat(w/ ServiceName) - lineNumber: "+lineNumber+" feature: "+feature);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_DEACTIVATE_LINE_FEATURE,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * The reply is read by LineFeatureXMLContentHandler but returned as a plain CommonXmlResult.
	 * The caller sees only that type, filled by the line-feature handler.
	 */
	public static CommonXmlResult queryLineFeature(String sipNumber, String sipAuthUser, String sipPassword,
			String lineNumber, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("lineNumber", lineNumber);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - queryLineFeature(w/ ServiceName) - lineNumber: "+lineNumber);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		LineFeatureXMLContentHandler xmlHandler = new LineFeatureXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_QUERY_LINE_FEATURE,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * The feature group name goes under fgName, the same key
	 * setMetaSwitchFeatureGroupOrBizCategory uses for its own endpoint.
	 */
	public static CommonXmlResult setFeatureGroup(String sipNumber, String sipAuthUser, String sipPassword,
			String fgName, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("fgName", fgName);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - setFeatureGroup(w/ ServiceName) - fgName: "+fgName);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_SET_FEATURE_GROUP,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * The three gateway methods use an inline URL with an action query parameter instead of a
	 * Constants entry. Changing the host means editing all three literals.
	 */
	public static GetFMIGatewayRequest getFMIGatewayRequest(String sipNumber, String sipAuthUser, String sipPassword,
			String bwUsername, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwUsername", bwUsername);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		String url = "https://fmi-gateway.example/ifmcServices_v2/ifmcServlet?action=getFMIGatewayRequest";

		GetFMIGatewayRequest info = new GetFMIGatewayRequest();
		GetFMIGatewayRequestXMLContentHandler xmlHandler = new GetFMIGatewayRequestXMLContentHandler(info);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, url,sipAuthUser,
				sipPassword, xmlHandler);
		// This debug line runs after the request, whereas most methods here log before sending.
		if (!Constants.release)
			Log.d("OneComm", "GetFMIGatewayRequest url = "+url);
		return info;
	}
	/**
	 * Adds a gateway entry for bwUsername on linePort; the delete method below sends the same two
	 * fields to the delete action.
	 */
	public static CommonXmlResult addFMIGatewayRequest(String sipNumber, String sipAuthUser, String sipPassword,
			String bwUsername, String linePort, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwUsername", bwUsername);
		entityMap.put("linePort", linePort);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		String url = "https://fmi-gateway.example/ifmcServices_v2/ifmcServlet?action=addFMIGatewayRequest";
		if (!Constants.release)
			Log.d("OneComm", "Using API - addFMIGatewayRequest(w/ ServiceName) - bwUsername: "+bwUsername);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, url,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}
	public static CommonXmlResult deleteFMIGatewayRequest(String sipNumber, String sipAuthUser, String sipPassword,
			String bwUsername, String linePort, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwUsername", bwUsername);
		entityMap.put("linePort", linePort);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		String url = "https://fmi-gateway.example/ifmcServices_v2/ifmcServlet?action=deleteFMIGatewayRequest";
		if (!Constants.release)
			Log.d("OneComm", "Using API - delFMIGatewayRequest(w/ ServiceName) - bwUsername: "+bwUsername);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, url,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * scaAction and sipPhoneNumber pass through unchecked together with the bw user name.
	 */
	public static CommonXmlResult sharedCallAppearance(String sipNumber, String sipAuthUser, String sipPassword,
			String bwUsername, String sipPhoneNumber, String scaAction, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwUsername", bwUsername);
		entityMap.put("sipPhoneNumber", sipPhoneNumber);
		entityMap.put("scaAction", scaAction);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - sharedCallAppearance(w/ ServiceName) - bwUsername: "+bwUsername+" sipPhoneNumber: "+sipPhoneNumber+" scaAction: "+scaAction);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_SHARED_CALL_APPEARANCE,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Exactly ten number slots are sent, as phoneNumber1 to phoneNumber10. Every slot is put into
	 * the map as passed, so an unused slot becomes whatever the caller supplied, null included.
	 */
	public static CommonXmlResult simRingPersonalModifyWhiteListSmartLine(String sipNumber, String sipAuthUser, String sipPassword,
			String bwUsername, String phoneNumber1, String phoneNumber2, String phoneNumber3, String phoneNumber4, String phoneNumber5,
			String phoneNumber6, String phoneNumber7, String phoneNumber8, String phoneNumber9, String phoneNumber10, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwUsername", bwUsername);
		entityMap.put("phoneNumber1", phoneNumber1);
		entityMap.put("phoneNumber2", phoneNumber2);
		entityMap.put("phoneNumber3", phoneNumber3);
		entityMap.put("phoneNumber4", phoneNumber4);
		entityMap.put("phoneNumber5", phoneNumber5);
		entityMap.put("phoneNumber6", phoneNumber6);
		entityMap.put("phoneNumber7", phoneNumber7);
		entityMap.put("phoneNumber8", phoneNumber8);
		entityMap.put("phoneNumber9", phoneNumber9);
		entityMap.put("phoneNumber10", phoneNumber10);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - simRingPersonalActiveSmartLine(w/ ServiceName) - phoneNumber1: "+phoneNumber1+", phoneNumber2: "+phoneNumber2+", phoneNumber3: "+phoneNumber3+", phoneNumber4: "+phoneNumber4
					+", phoneNumber5: "+phoneNumber5+", phoneNumber6: "+phoneNumber6+", phoneNumber7: "+phoneNumber7+", phoneNumber8: "+phoneNumber8
					+", phoneNumber9: "+phoneNumber9+", phoneNumber10: "+phoneNumber10);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_SIM_RING_PERSONAL_MODIFY_WHITELIST,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Sends a single srmAction value for the criteria change. simRingPersonalDeleteCriteria sends
	 * the same identity fields without any action.
	 */
	public static CommonXmlResult simRingPersonalModifyCriteriaSmartLine(String sipNumber, String sipAuthUser, String sipPassword,
			String bwUsername, String srmAction, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwUsername", bwUsername);
		entityMap.put("srmAction", srmAction);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - simRingPersonalModifyCriteriaActiveSmartLine(w/ ServiceName) - srmAction: "+srmAction);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_SIM_RING_PERSONAL_MODIFY_CRITERIA,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	public static CommonXmlResult simRingPersonalDeleteCriteria(String sipNumber, String sipAuthUser, String sipPassword,
			String bwUsername, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwUsername", bwUsername);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - simRingPersonalDeleteCriteria(w/ ServiceName)");

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_SIM_RING_PERSONAL_DELETE_CRITERIA,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;

	}

	/**
	 * The business category goes under bizCat, the same key the session-free portal update in
	 * setMetaSwitchFeatureGroupOrBizCategory uses.
	 */
	public static CommonXmlResult setCSBizCategory(String sipNumber, String sipAuthUser, String sipPassword,
			String bizCat, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bizCat", bizCat);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - setCSBizCategory(w/ ServiceName) - bizCat: "+bizCat);
		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_SET_CS_BIZ_CAT,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Adds phoneNumber to the alias list of bwUsername; no duplicate check is done before sending.
	 */
	public static CommonXmlResult userAddAliasList(String sipNumber, String sipAuthUser, String sipPassword,
			String bwUsername, String phoneNumber, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwUsername", bwUsername);
		entityMap.put("phoneNumber", phoneNumber);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - userAddAliasList(w/ ServiceName) - bwUsername: "+bwUsername+" phoneNumber: "+phoneNumber);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_USER_ADD_ALIAS_LIST,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Here type is caller-supplied and sent with vmAction, unlike the profile calls that fix type
	 * to auto or manu.
	 */
	public static CommonXmlResult userModifyVoiceManagement(String sipNumber, String sipAuthUser, String sipPassword,
			String bwUsername, String type, String vmAction, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwUsername", bwUsername);
		entityMap.put("type", type);
		entityMap.put("vmAction", vmAction);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - userModifyVoiceManagement(w/ ServiceName) - bwUsername: "+bwUsername+" type: "+type+" vmAction: "+vmAction);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_USER_MODIFY_VOICE_MGNT,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Sets the mobile number for the profile; getMobileNumber reads it back through
	 * URL_GET_MOBILE_NUMBER.
	 */
	public static CommonXmlResult setMobileNumber(String sipNumber, String sipAuthUser, String sipPassword,
			String mobile, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("mobile", mobile);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - setMobileNumber(w/ ServiceName) - mobile: "+mobile);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_SET_MOBILE_NUMBER,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Fetches the mobile number, then logs a getMobileNumber analytics event from the caller's
	 * flags and strings. The GetMobileNumberRequest is returned through its CommonXmlResult
	 * supertype, so callers need a cast to reach its own fields.
	 */
	public static CommonXmlResult getMobileNumber(Context ctx, String sipNumber, String sipAuthUser, String sipPassword,
												  String devicePIN,
												  String callLog,
												  boolean isCallToMobileOn,
												  boolean callMobileProxyResult,
												  String phone) {
		DataManipulate dm = new DataManipulate(ctx);
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - getMobileNumber(w/ ServiceName)");

		GetMobileNumberRequest getMobileNumberRequest = new GetMobileNumberRequest();
		GetMobileNumberXMLContentHandler xmlHandler = new GetMobileNumberXMLContentHandler(getMobileNumberRequest);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_GET_MOBILE_NUMBER,
				sipAuthUser, sipPassword, xmlHandler);

		//firebase analytics
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
		// The event is logged after the request whatever its result. The two booleans are sent as
		// the strings true or false through String.valueOf, and callLog becomes the activity
		// parameter.
		Bundle params = new Bundle();
		params.putString("version",AppUtil.getAppVersion(ctx));
		params.putString("deviceName",AppUtil.getModel());
		params.putString("serviceName", Constants.API_SERVICENAME);
		params.putString("PID",dm.getPID());
		params.putString("os",AppUtil.getDeviceOS());
		params.putString("toMicro",String.valueOf(isCallToMobileOn));
		params.putString("toGoogle",String.valueOf(callMobileProxyResult));
		params.putString("networkOperator",phone);
		params.putString("activity",callLog);

		mFirebaseAnalytics.logEvent("getMobileNumber", params);

		return getMobileNumberRequest;
	}

	/**
	 * ucpAction passes through unchecked to URL_USER_CALL_PROCESSING_MODIFY_POLICY.
	 */
	public static CommonXmlResult userCallProcessingModifyPolicy(String sipNumber, String sipAuthUser, String sipPassword,
			String bwUsername, String ucpAction, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwUsername", bwUsername);
		entityMap.put("ucpAction", ucpAction);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - userCallProcessingModifyPolicy(w/ ServiceName) - ucpAction: "+ucpAction);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_USER_CALL_PROCESSING_MODIFY_POLICY,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * The new bw password is sent as a field; the credential pair still uses the SIP password.
	 */
	public static CommonXmlResult setBwPassword(String sipNumber, String sipAuthUser, String sipPassword,
			String bwPassword, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwPassword", bwPassword);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - setBwPassword(w/ ServiceName)");

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_SET_BW_PASSWORD,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Returns a GetUserRequest filled by its own handler, so the fields available depend on that
	 * handler rather than the common result.
	 */
	public static GetUserRequest getUserRequest(String sipNumber, String sipAuthUser, String sipPassword,
			String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - getUserRequest(w/ ServiceName)");

		GetUserRequest getUserRequest = new GetUserRequest();
		GetUserRequestXMLContentHandler xmlHandler = new GetUserRequestXMLContentHandler(getUserRequest);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_GET_USER_REQUEST,
				sipAuthUser, sipPassword, xmlHandler);
		return getUserRequest;
	}

	/**
	 * language passes through as given; nothing here checks or maps the value.
	 */
	public static CommonXmlResult modifyUserLanguageRequest(String sipNumber, String sipAuthUser, String sipPassword,
			String language, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("language", language);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - modifyUserLanguageRequest(w/ ServiceName) - language: "+language);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_MODIFY_USER_LANGUAGE_REQUEST,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Sends only email and authen: no service name, no device PIN, and null for both credential
	 * arguments.
	 */
	public static CommonXmlResult ForgetPassword(String email, String authen) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("email", email);
		entityMap.put("authen", authen);

		if (!Constants.release)
			Log.d("OneComm", "Using API - ForgetPassword - email: "+email);

		if (!Constants.release)
			Log.d("OneComm", "Using API - ForgetPassword - authen: "+authen);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_FORGET_PASSWORD,
				null, null, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Returns a UserVoiceManagementRequest filled by its dedicated handler; the URL constant is
	 * used as spelled.
	 */
	public static UserVoiceManagementRequest getUserVoiceManagementRequest(String sipNumber, String sipAuthUser, String sipPassword,
			String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - getUserVoiceManagementRequest(w/ ServiceName)");

		UserVoiceManagementRequest userVoiceManagementRequest = new UserVoiceManagementRequest();
		UserVoiceManagementRequestXMLContentHandler xmlHandler = new UserVoiceManagementRequestXMLContentHandler(userVoiceManagementRequest);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_GET_USER_VOICE_MANAGEMTN_REQUEST,
				sipAuthUser, sipPassword, xmlHandler);
		return userVoiceManagementRequest;
	}

	/**
	 * idapStatus passes through as given to URL_SET_IDAP_STATUS.
	 */
	public static CommonXmlResult setIDAPStatus(String sipNumber, String sipAuthUser, String sipPassword,
			String idapStatus, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("idapStatus", idapStatus);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - setIDAPStatus(w/ ServiceName) - idapStatus: "+idapStatus);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_SET_IDAP_STATUS,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * bwAnywhere passes through as given to URL_SET_BW_ANYWHERE.
	 */
	public static CommonXmlResult setBWAnywhere(String sipNumber, String sipAuthUser, String sipPassword,
			String bwAnywhere, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("bwAnywhere", bwAnywhere);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - setBWAnywhere(w/ ServiceName) - bwAnywhere: "+bwAnywhere);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_SET_BW_ANYWHERE,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Sends only userID, pw, number and msgType, with the same username and password also used as
	 * the credential pair.
	 */
	public static CommonXmlResult checkMobileProxy(String username, String securePassword,
			String number, String msgType) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("userID", username);
		entityMap.put("pw", securePassword);
		entityMap.put("number", number);
		entityMap.put("msgType", msgType);

		if (!Constants.release)
			Log.d("OneComm", "Using API - checkMobileProxy(w/ ServiceName)");

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_CHECK_MOBILE_PROXY,
				username, securePassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Calls a dedicated HttpAndHttpsUtils method that takes the result object and a Context
	 * instead of an XML handler. The same result object is returned after that call.
	 */
	public static CompanyPhoneBookXmlResult getCompanyPhoneBook(String sipNumber, String sipAuthUser, String sipPassword,
																String devicePIN, Context context) {

		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - getCompanyPhoneBook(w/ ServiceName)");

		CompanyPhoneBookXmlResult commonXmlResult = new CompanyPhoneBookXmlResult();
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResultForCompanyPhoneBook(entityMap,
				Constants.URL_GET_COMPANY_PHONE_BOOK, sipAuthUser, sipPassword, commonXmlResult, context);
		return commonXmlResult;
	}

	public static CallMinsInfo getCallMins(String sipNumber, String sipAuthUser,
			String sipPassword, String bwUserid, String callType, String callDirection, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		// The bw user id is sent under bwUsername here, while the call-control methods send it
		// under bwuser.
		entityMap.put("bwUsername", bwUserid);
		entityMap.put("callType", callType);
		entityMap.put("callDirection", callDirection);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - getCallMins2(w/ ServiceName) - bwUsername:" + bwUserid + " callType:" + callType + " callDirection:" + callDirection);

		CallMinsInfo callMinsInfo = new CallMinsInfo();
		CallMinsXMLContentHandler xmlHandler = new CallMinsXMLContentHandler(callMinsInfo);
		if (!Constants.release)
			Log.d("OneComm", "URL_GET_CALL_MINS:" + Constants.URL_GET_CALL_MINS);

		// Url is the same constant the debug line above prints.
		String Url = Constants.URL_GET_CALL_MINS;


		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Url, sipAuthUser, sipPassword, xmlHandler);
		return callMinsInfo;
	}

	/**
	 * First and last names go under userFName and userLName, the same key names
	 * updateUserProfileDM later uses when storing a retrieved profile.
	 */
	public static CommonXmlResult updateUserProfile(String sipNumber, String sipAuthUser, String sipPassword,
			String userFName, String userLName, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("userFName", userFName);
		entityMap.put("userLName", userLName);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - updateUserProfile(w/ ServiceName) - userFName: "+userFName+" userLName: "+userLName);

		CommonXmlResult commonXmlResult = new CommonXmlResult();
		CommonXMLContentHandler xmlHandler = new CommonXMLContentHandler(commonXmlResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_UPDATE_USER_PROFILE,
				sipAuthUser, sipPassword, xmlHandler);
		return commonXmlResult;
	}

	/**
	 * Sends mobile number, mobile PIN, forwarding method and an action on apNumber, and reads the
	 * reply with ActiveOrDeactiveXMLContentHandler into an ActiveOrDeactiveResult.
	 */
	public static ActiveOrDeactiveResult actPhoneWithDevicePin(String sipNumber, String sipAuthUser, String sipPassword,
						String mbNumber, String mbPIN, String cfMethod, String apNumber,
							 String apAction, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("mbNumber", mbNumber);
		entityMap.put("mbPIN", mbPIN);
		entityMap.put("cfMethod", cfMethod);
		entityMap.put("apNumber", apNumber);
		entityMap.put("apAction", apAction);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - actPhoneWithDevicePin - cfMethod: "+cfMethod+", apAction: "+apAction+", apNumber: "+apNumber);

		ActiveOrDeactiveResult activeDeactiveResult = new ActiveOrDeactiveResult();
		ActiveOrDeactiveXMLContentHandler xmlHandler = new ActiveOrDeactiveXMLContentHandler(activeDeactiveResult);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_ACTIVE_DEACTIVE_PROFILE,
				sipAuthUser, sipPassword, xmlHandler);
		return activeDeactiveResult;
	}

	/**
	 * Requests new SIP credentials, then logs a modifySipCredentials analytics event. The event
	 * parameters come from values already stored in DataManipulate, so they reflect local state
	 * rather than the reply.
	 */
	public static ModifySipCredentials renewSipPassword(Context ctx, String sipNumber, String sipAuthUser, String sipPassword,
			String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("userID", sipAuthUser);
		entityMap.put("pw", sipPassword);
		entityMap.put("devicePIN", devicePIN);

		entityMap.put("serviceName", Constants.API_SERVICENAME);

		// dm is created before the request but read only afterwards, for the analytics parameters.
		DataManipulate dm = new DataManipulate(ctx);

		ModifySipCredentials modifySipCredentials = new ModifySipCredentials();
		ModifySipCredentialsXMLContentHandler xmlHandler = new ModifySipCredentialsXMLContentHandler(modifySipCredentials);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();


		String Url = Constants.URL_MODIFY_SIP_CREDENTIALS;

		httpUtil.sendRequestAndProcessXmlResult(entityMap, Url, sipAuthUser, sipPassword, xmlHandler);
		if (!Constants.release)
			Log.d("OneComm", "ModifySipCredentials url = "+Url);

		//firebase analytics
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
		Bundle params = new Bundle();
		params.putString("version",AppUtil.getAppVersion(ctx));
		params.putString("deviceName",AppUtil.getModel());
		params.putString("serviceName", Constants.API_SERVICENAME);
		params.putString("PID",dm.getPID());
		params.putString("softPhone",dm.getSoftphone());
		params.putString("os",AppUtil.getDeviceOS());
		params.putString("featureGroup",dm.getFeatureGroup());
		params.putString("bizCategory",dm.getBizCategory());
		// getCallMethodSelected must be non-null. Only the exact value CALL_METHOD_BASIC gives
		// basicMode true; every other value gives false.
		if(dm.getCallMethodSelected().equals("CALL_METHOD_BASIC"))
			params.putString("basicMode","true");
		else
			params.putString("basicMode","false");

		mFirebaseAnalytics.logEvent("modifySipCredentials", params);

		return modifySipCredentials;
	}

	/**
	 * Copies a retrieved profile into the app's private shared preferences (mode 0 is
	 * MODE_PRIVATE), one key per field, so later reads of these keys see the newest server values.
	 * Called from the synchronous auto profile-5 request after a 0 result.
	 */
	public static void updateUserProfileDM(UserProfile userProfile, Context ctx) {
		SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		SharedPreferences.Editor localEditor = iPreferences.edit();
		if (!Constants.release)
			Log.d("OneComm", "RetrvProfile (auto) - Update User Profile to DataManipulate");
		// A null getter result passed to putString removes the key instead of storing an empty
		// value, so missing reply fields clear older stored ones.
		localEditor.putString("sbcIpLbc", userProfile.getSbcIpLbc());
		localEditor.putString("sbcIpG711", userProfile.getSbcIpG711());
		localEditor.putString("sbcIpOpus", userProfile.getSbcIpOpus());
		localEditor.putString("smsComdDest", userProfile.getSmsComdDest());
		localEditor.putString("appVerAndroid", userProfile.getAppVerAndroid());
		localEditor.putString("slAppVerAndroid", userProfile.getSLAppVerAndroid());
		localEditor.putString("tunalServerIP1", userProfile.getTunalServerIP1());
		localEditor.putString("tunalServerIP2", userProfile.getTunalServerIP2());
		localEditor.putString("iddPrefix", userProfile.getIddPrefix());
		localEditor.putString("blockingPrefix", userProfile.getBlockingPrefix());
		localEditor.putString("smsGatewayDest", userProfile.getSmsGatewayDest());
		// Key names do not always follow getter names. echoServerHostTest takes getSbcIpG711Tcp,
		// msusername and msuserpw take the MS user name and password, and iddWhiteList takes
		// getIDDWhiteList.
		localEditor.putString("echoServerHostTest", userProfile.getSbcIpG711Tcp());
		localEditor.putString("echoServerHost", userProfile.getEchoServer());
		localEditor.putString("bwUsername", userProfile.getBwUsername());
		localEditor.putString("bwPassword", userProfile.getBwPassword());
		if (!Constants.release)
			Log.d("OneComm", "Constants.getSipNumber from retrvProfile");
		localEditor.putString("sipNumber", userProfile.getSipNumber());
		if (!Constants.release)
			Log.d("OneComm", "Constants.getSipAuthUser from retrvProfile");
		localEditor.putString("sipAuthUser", userProfile.getSipAuthUser());
		localEditor.putString("fixedNumber", userProfile.getFixedNumber());
		localEditor.putString("activePhone", userProfile.getActivePhone());
		localEditor.putString("idd0060", userProfile.getIdd0060());
		localEditor.putString("cnd0060", userProfile.getCnd0060());
		localEditor.putString("companyDN", userProfile.getCompanyDN());
		localEditor.putString("companyLogoUrl", userProfile.getCompanyLogoUrl());
		localEditor.putString("allowBypass", userProfile.getAllowBypass());
		localEditor.putString("mustChange", userProfile.getMustChange());
		localEditor.putString("status", userProfile.getStatus());
		localEditor.putString("iddstatus", userProfile.getIddStatus());
		localEditor.putString("netServerAddr", userProfile.getNetServerAddr());
		localEditor.putString("netEmail", userProfile.getNetEmail());
		localEditor.putString("netEmailPwd", userProfile.getNetEmailPwd());
		localEditor.putString("sbcDomain", userProfile.getSbcDomain());
		localEditor.putString("sipPort", userProfile.getSipPort());
		localEditor.putString("featureGroup", userProfile.getFeatureGroup());
		localEditor.putString("conference", userProfile.getConference());
		localEditor.putString("inboundOutbound", userProfile.getInboundOutbound());
		localEditor.putString("softphone", userProfile.getSoftphone());
		localEditor.putString("recording", userProfile.getRecording());
		localEditor.putString("voicemail", userProfile.getVoicemail());
		localEditor.putString("haveVM", userProfile.getHaveVM());
		// clickToCall and allow3G are written as TRUE whatever the profile says. The other flags
		// copy the server's values.
		localEditor.putString("clickToCall", "TRUE");
		localEditor.putString("intlProfile", userProfile.getIntlProfile());
		localEditor.putString("localProfile", userProfile.getLocalProfile());
		localEditor.putString("allow3G", "TRUE");
		localEditor.putString("allow3GVoip", userProfile.getAllow3GVoip());
		localEditor.putString("allowSmsCallBack", userProfile.getAllowSMSCallBack());
		localEditor.putString("ForceDefineMobileNumber", userProfile.getForceDefineMobileNumber());
		localEditor.putString("PredefinedMobileNumber", userProfile.getPredefinedMobileNumber());
		localEditor.putString("efaxNum", userProfile.getEfaxNum());
		localEditor.putString("efaxToEmail", userProfile.getEfaxToEmail());
		localEditor.putString("efaxClass", userProfile.getEfaxClass());
		localEditor.putString("personalContactList", userProfile.getPersonalContactList());
		localEditor.putString("companyContactListUid", userProfile.getCompanyContactListUid());
		localEditor.putString("iddWhiteList", userProfile.getIDDWhiteList());
		localEditor.putString("name", userProfile.getName());
		localEditor.putString("efaxEmail", userProfile.getEfaxEmail());
		localEditor.putString("efaxEmailPw", userProfile.getEfaxEmailPw());
		localEditor.putString("efaxServerAddress", userProfile.getEfaxServerAddress());
		localEditor.putString("efaxStatus", userProfile.getEfaxStatus());
		localEditor.putString("efaxNumber", userProfile.getEfaxNumber());
		localEditor.putString("efaxPlan", userProfile.getEfaxPlan());
		localEditor.putString("efaxFwEmailLimit", userProfile.getEfaxFwEmailLimit());
		localEditor.putString("efaxDcDestLimit", userProfile.getEfaxDcDestLimit());
		localEditor.putString("efaxSendOpt", userProfile.getEfaxSendOpt());
		localEditor.putString("efaxFaxMachineOpt", userProfile.getEfaxFaxMachineOpt());
		localEditor.putString("efaxBwlistOpt", userProfile.getEfaxBwlistOpt());
		localEditor.putString("efaxAutoForwardOpt", userProfile.getEfaxAutoForwardOpt());
		localEditor.putString("vmStatus", userProfile.getVmStatus());
		localEditor.putString("vmIntegrationBox", userProfile.getVmIntegrationBox());
		localEditor.putString("allowSIMRing", userProfile.getAllowSIMRing());
		localEditor.putString("allowCallThrough", userProfile.getAllowCallThrough());
		localEditor.putString("allowPresenceMgt", userProfile.getAllowPresenceMgt());
		localEditor.putString("allowFeatureMgt", userProfile.getAllowFeatureMgt());
		localEditor.putString("alternativeNumber", userProfile.getAlternativeNumber());
		localEditor.putString("userFName", userProfile.getUserFName());
		localEditor.putString("userLName", userProfile.getUserLName());
		localEditor.putString("bizCategory", userProfile.getBizCategory());
		localEditor.putString("bwAnywhere", userProfile.getBwAnywhere());
		localEditor.putString("doctorDisaMode", userProfile.getDoctorDisaMode());
		localEditor.putString("doctorPabxMode", userProfile.getDoctorPabxMode());
		localEditor.putString("doctorPabxPrimeNum", userProfile.getDoctorPabxPrimeNum());
		localEditor.putString("doctorPhoneBookUrl", userProfile.getDoctorPhoneBookUrl());
		localEditor.putString("platform", userProfile.getPlatform());
		localEditor.putString("msusername", userProfile.getMsUserName());
		localEditor.putString("msuserpw", userProfile.getMsUserPwd());
		// doctorcallmode receives the same getDoctorPabxMode value already stored under
		// doctorPabxMode.
		localEditor.putString("doctorcallmode", userProfile.getDoctorPabxMode());

		// commit writes synchronously and blocks the calling thread until the preferences file is
		// saved. apply, used in metaSwitchGetSessionId, would return at once.
		localEditor.commit();
	}

	/**
	 * No userID is put into the map; sipAuthUser is used only as the credential argument, together
	 * with the mobile network IP and service being queried.
	 */
	public static QueryMobileService queryMobileService(String sipNumber, String sipAuthUser, String sipPassword,
			String mobileNetworkIP, String mobileService, String devicePIN) {
		HashMap<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("profileID", sipNumber);
		entityMap.put("pw", sipPassword);
		entityMap.put("devicePIN", devicePIN);
		entityMap.put("mobileNetworkIP", mobileNetworkIP);
		entityMap.put("mobileService", mobileService);

		entityMap.put("serviceName", Constants.API_SERVICENAME);
		if (!Constants.release)
			Log.d("OneComm", "Using API - queryMobileService(w/ ServiceName) - mobileService: "+mobileService+"IP: "+mobileNetworkIP);

		QueryMobileService queryMobileService = new QueryMobileService();
		QueryMobileServiceXMLContentHandler xmlHandler = new QueryMobileServiceXMLContentHandler(queryMobileService);
		HttpAndHttpsUtils httpUtil = new HttpAndHttpsUtils();
		httpUtil.sendRequestAndProcessXmlResult(entityMap, Constants.URL_QUERY_MOBILE_SERVICE,
				sipAuthUser, sipPassword, xmlHandler);
		return queryMobileService;
	}

	/**
	 * Reads the flexible-seating guest state with a GET whose Authorization header is Basic plus
	 * the stored encoded credentials. The returned QrcodeInfo is the object the handler was built
	 * around. RequiresApi KITKAT means callers below API 19 must not reach it.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public static QrcodeInfo getQrcodeStatus(Context ctx) {
		HashMap<String, String> configMap = new HashMap<String, String>();
		DataManipulate dm = new DataManipulate(ctx);
		// The stored XSI user name is spliced into the path as is; a null name would appear as the
		// text null.
		String thisUrl = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/flexibleseatingguest";

		configMap.put("BaseUrl", "https://xsi-host.example");
		configMap.put("EndPoint", thisUrl);
		configMap.put("HTTP", "GET");
		configMap.put("Header", "Basic " + dm.getEncodedAuthXSP());

		if (!Constants.release)
			Log.d("OneComm", "Using API - getQrcodeStatus");

		QrcodeInfo qrcodeInfo = new QrcodeInfo();
		QrCodeInfoXMLContentHandler xmlHandler = new QrCodeInfoXMLContentHandler(qrcodeInfo);
		// This constructor takes no form map or callback, so the only output is whatever the
		// handler writes into qrcodeInfo.
		APIController controller = new APIController(ctx, xmlHandler, configMap);
		controller.run();

		return qrcodeInfo;
	}

	/**
	 * PUTs an XML body built from the scanned code to the same endpoint getQrcodeStatus reads. No
	 * handler or callback is passed, so the reply is not parsed or reported.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public static void qrcodeLogin(Context ctx, String code) {
		HashMap<String, String> configMap = new HashMap<String, String>();
		DataManipulate dm = new DataManipulate(ctx);
		String thisEndPoint = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/flexibleseatingguest";
		// setupHttpQrcodeloginXML turns the code into the request body; the code reaches the
		// server only through this body.
		String body = HttpXSPUtil.setupHttpQrcodeloginXML(code);

		configMap.put("BaseUrl", "https://xsi-host.example");
		configMap.put("EndPoint", thisEndPoint);
		configMap.put("HTTP", "PUT");
		configMap.put("Body", body);
		configMap.put("Header", "Basic " + dm.getEncodedAuthXSP());

		if (!Constants.release)
			Log.d("OneComm", "Using API - qrcodeLogin");

		APIController controller = new APIController(ctx, null, configMap);
		controller.run();
	}

	/**
	 * Same PUT as qrcodeLogin, with a body from setupHttpQrcodelogoutXML, and also without a
	 * handler or callback.
	 */
	public static void qrcodeLogout(Context ctx) {
		HashMap<String, String> configMap = new HashMap<String, String>();
		DataManipulate dm = new DataManipulate(ctx);
		String thisEndPoint = "/com.broadsoft.xsi-actions/v2.0/user/" + dm.getXSIUserName() + "/services/flexibleseatingguest";
		String body = HttpXSPUtil.setupHttpQrcodelogoutXML();

		configMap.put("BaseUrl", "https://xsi-host.example");
		configMap.put("EndPoint", thisEndPoint);
		configMap.put("HTTP", "PUT");
		configMap.put("Body", body);
		configMap.put("Header", "Basic " + dm.getEncodedAuthXSP());

		if (!Constants.release)
			Log.d("OneComm", "Using API - qrcodeLogout");

		APIController controller = new APIController(ctx, null, configMap);
		controller.run();
	}

	/**
	 * Asynchronous manual login using the reqLogin4 action under BASE_API_URL. The XML reply is
	 * parsed into a fresh LoginInfo inside onSuccessResult and passed on whatever the HTTP status,
	 * so manualLoginCallBack must check the status itself.
	 */
	public static void newManualLoginSmartLine(Context ctx, String phoneNumber, String securePassword, String devicePIN,
												 String deviceModel, String deviceOS, String deviceIMEI, String appVersion,
												 ManualLoginCallBack manualLoginCallBack) {
		HashMap<String, String> configMap = new HashMap<String, String>();
		HashMap<String, String> entityMap = new HashMap<String, String>();

		configMap.put("BaseUrl", Constants.BASE_API_URL);
		configMap.put("EndPoint", "/ifmcServices_v2/ifmcServlet?action=reqLogin4");
		configMap.put("HTTP", "POST");

		entityMap.put("loginID", phoneNumber);
		entityMap.put("pw", securePassword);

		// Same NULL-text substitution for a missing PIN as in the synchronous login calls.
		if (devicePIN == null){
			entityMap.put("devicePIN", "NULL");
		} else {
			entityMap.put("devicePIN", devicePIN);
		}
		entityMap.put("loginType", "manu");
		entityMap.put("model", deviceModel);
		entityMap.put("os", deviceOS);
		entityMap.put("IMEI", deviceIMEI);
		entityMap.put("version", appVersion);
		entityMap.put("serviceName", Constants.API_SERVICENAME);

		if (!Constants.release)
			Log.d("OneComm", "Using API - newManualLoginSmartLine");

		// A null handler is passed, so the controller does no XML parsing; the callback parses the
		// body itself.
		APIController controller = new APIController(
				ctx,
				null,
				configMap,
				entityMap,
				new ApiCallback()
				{
					@Override
					public void showMsg(int status, String error) {
					  // Errors reported by the controller go straight to onFailResult with their
					  // status and message.
					  manualLoginCallBack.onFailResult(status, error);
					}

					@Override
					public void onSuccessResult(int status, String result) {
						LoginInfo loginInfo = new LoginInfo();

						PlatformAPI.parseXml(result, new LoginXMLContentHandler(loginInfo));

						manualLoginCallBack.onSucessResult(status, result, loginInfo );
					}
		});

		controller.run();
	}

	/**
	 * Posts login fields, with a caller-supplied loginType, to the profile-by-login-id endpoint.
	 * The PIN is put in as given, without the NULL substitution of the other login calls.
	 */
	public static void getMetaSwitchUserPorfileByLoginId(Context ctx, String phoneNumber, String securePassword, String devicePIN,
															 String loginType, String deviceModel, String deviceOS, String deviceIMEI, String appVersion,
															 ManualLoginCallBack manualLoginCallBack) {
		HashMap<String, String> configMap = new HashMap<String, String>();
		HashMap<String, String> entityMap = new HashMap<String, String>();

		configMap.put("BaseUrl", Constants.BASE_API_URL);
		configMap.put("EndPoint", Constants.METASWITCH_GET_PROFILE_LOGINID_ENDPOINT);
		configMap.put("HTTP", "POST");

		entityMap.put("loginID", phoneNumber);
		entityMap.put("pw", securePassword);

		entityMap.put("devicePIN", devicePIN);

		entityMap.put("loginType", loginType);
		entityMap.put("model", deviceModel);
		entityMap.put("os", deviceOS);
		entityMap.put("IMEI", deviceIMEI);
		entityMap.put("version", appVersion);
		entityMap.put("serviceName", Constants.API_SERVICENAME);

		if (!Constants.release)
			Log.d("OneComm", "Using API - getMetaSwitchUserPorfileByLoginId");

		LoginInfo loginInfo = new LoginInfo();
		LoginXMLContentHandler xmlHandler = new LoginXMLContentHandler(loginInfo);

		APIController controller = new APIController(
				ctx,
				xmlHandler,
				configMap,
				entityMap,
				new ApiCallback()
				{
					@Override
					public void showMsg(int status, String error) {
						manualLoginCallBack.onFailResult(status, error);
					}

					@Override
					public void onSuccessResult(int status, String result) {
						// The callback builds its own LoginInfo from the body and delivers it for
						// any status, so the caller must inspect the status.
						LoginInfo loginInfo = new LoginInfo();

						PlatformAPI.parseXml(result, new LoginXMLContentHandler(loginInfo));

						manualLoginCallBack.onSucessResult(status, result, loginInfo );
					}
				});

		controller.run();
	}

	/**
	 * Gathers device model, OS, identifier and app version itself instead of taking them as
	 * parameters. It then posts them with the profile id, user id, password and deviceToken, sent
	 * as devicePIN, using loginType auto.
	 */
	public static void getMetaSwitchUserPorfileByProfileId(Context ctx, String userProfileId, String userId, String securePassword, String deviceToken,
														   UserProfileCallback userProfileCallback) {

		String deviceModel =  AppUtil.getModel();
		String deviceOS =  AppUtil.getDeviceOS();
		String deviceIMEI;
		// From Android 10 (API 29, Q), ordinary apps cannot read the device IMEI, so
		// AppUtil.getUUID fills the IMEI field instead. Older versions still read the IMEI.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			deviceIMEI =  AppUtil.getUUID(ctx);
		}else {
			deviceIMEI = AppUtil.getIMEI(ctx);
		}
		String appVersion = AppUtil.getAppVersion(ctx);


		HashMap<String, String> configMap = new HashMap<String, String>();
		HashMap<String, String> entityMap = new HashMap<String, String>();

		configMap.put("BaseUrl", Constants.BASE_API_URL);
		configMap.put("EndPoint", Constants.METASWITCH_GET_PROFILE_ENDPOINT);
		configMap.put("HTTP", "POST");

		entityMap.put("profileID", userProfileId);
		entityMap.put("userID", userId);
		entityMap.put("pw", securePassword);

		entityMap.put("devicePIN", deviceToken);

		entityMap.put("loginType", "auto");
		entityMap.put("model", deviceModel);
		entityMap.put("os", deviceOS);
		entityMap.put("IMEI", deviceIMEI);
		entityMap.put("version", appVersion);
		entityMap.put("serviceName", Constants.API_SERVICENAME);

		if (!Constants.release)
			Log.d("OneComm", "Using API - getMetaSwitchUserPorfileByProfileId");

		UserProfile userProfile = new UserProfile();
		UserProfileXMLContentHandler xmlHandler = new UserProfileXMLContentHandler(userProfile);

		APIController controller = new APIController(
				ctx,
				xmlHandler,
				configMap,
				entityMap,
				new ApiCallback() {
					@Override
					public void showMsg(int status, String error) {
						userProfileCallback.onFailResult(status, error);
					}

					@Override
					public void onSuccessResult(int status, String result) {
						// A new UserProfile is filled from the body and delivered for every status
						// reported as success.
						UserProfile userProfile = new UserProfile();
						PlatformAPI.parseXml(result, new UserProfileXMLContentHandler(userProfile));

						userProfileCallback.onSucessResult(status, result, userProfile);
					}
				});

		controller.run();
	}

	/**
	 * Logs in to the portal with a directory number and decrypted password. It then pulls a
	 * session id and a redirect domain out of the reply text and saves both to shared preferences.
	 * Every /session endpoint below builds its URL from those two values, so this call must
	 * succeed first.
	 */
	public static void metaSwitchGetSessionId(Context ctx, String directoryNumber, String pw, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();
		HashMap<String, String> entityMap = new HashMap<String, String>();


		// pw is decrypted with the master key, so the portal receives the decrypted value in the
		// Password field.
		String image = CryptoServices.aesDecryptByMasterKey(pw);


		// The login goes to the fixed portal base, not a stored route domain, because the route
		// domain is only known from this reply.
		configMap.put("BaseUrl", "https://portal-host.example");
		configMap.put("EndPoint", "/login?version=9.4");
		configMap.put("HTTP", "POST");

		// The form fields use the capitalised names DirectoryNumber and Password, unlike the
		// profileID/pw fields of the other backend.
		entityMap.put("DirectoryNumber", directoryNumber);
		entityMap.put("Password", image);



		if (!Constants.release)
			Log.d("OneComm", "Using API - metaSwitchGetSessionId");

		APIController controller = new APIController(ctx, null, configMap, entityMap, new ApiCallback() {

			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}


			public void onSuccessResult(int status, String result) {
				if (status == 200) {
					SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
					SharedPreferences.Editor localEditor = iPreferences.edit();
					if (!Constants.release)
						Log.d("OneComm","result: " + result);

					int sessionStart = result.indexOf("session=");
					int redirectPos = result.indexOf("&redirect");
					// Fails if session= is missing, if &redirect is missing (index -1) or comes
					// before the session value starts, or if redirectDomain= is missing. These
					// checks keep the substring calls below from throwing.
					if (sessionStart < 0 || redirectPos < sessionStart + 8 || result.indexOf("redirectDomain=") < 0) {
						apiResultCallback.onFailResult(status, result);
						return;
					}
					String sessionid = result.substring(sessionStart + 8, redirectPos);
					// The domain runs to the end of the body, so any text after it becomes part of
					// routeDomain.
					String domain = result.substring(result.indexOf("redirectDomain=") + 15);
					String routeDomain = "https://" + domain;

					localEditor.putString(Constants.sessionid, sessionid);
					localEditor.putString(Constants.routeDomain, routeDomain);
					// apply updates the in-memory preferences at once and saves to disk in the
					// background, so the getString just below already reads the new session id.
					localEditor.apply();

					String sid = iPreferences.getString(Constants.sessionid, "");
					if (!Constants.release)
						Log.d("OneComm","sid: " + sid);


					apiResultCallback.onSuccessResult(status, result);
				}
				else {
					apiResultCallback.onFailResult(status, result);
				}

			}

		});

		controller.run();
	}

	/**
	 * Reads or writes the find-me-follow-me settings and rules for the current session. A method
	 * of exactly POST sends a body built from the enable flag, as the text true or false, and
	 * fmfmRuleEnable. Any other value, including post in lower case, becomes a GET without a body;
	 * method must be non-null.
	 */
	public static void metaSwitchFindMeFollowMeAndRules(Context ctx, String fmfmRuleEnable, boolean enable, String method, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();

		SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		// A missing session id reads as empty, giving an endpoint that starts /session/line, and a
		// missing route domain falls back to the fixed portal base URL. The session id is appended
		// straight after /session.
		String cookie = iPreferences.getString(Constants.sessionid, "");
		String requestUrl = iPreferences.getString(Constants.routeDomain, "https://portal-host.example");
		configMap.put("BaseUrl", requestUrl);
		String thisUrl = "/session"+cookie+"/line/data.js?version=9.4&data=Meta_Subscriber_Find-me-follow-me,SubscriberFMFMRules";
		configMap.put("EndPoint", thisUrl);
		String body = null;
		if (method.equals("POST")) {
			configMap.put("HTTP", "POST");
			if (enable) {
				body = HttpXSPUtil.setupFindMeFollowMeAndRules("true", fmfmRuleEnable);
			}else {
				body = HttpXSPUtil.setupFindMeFollowMeAndRules("false", fmfmRuleEnable);
			}
		}else {
			configMap.put("HTTP", "GET");
		}
		if (!Constants.release)
			Log.d("OneComm", "Using API - metaSwitchFindMeFollowMeAndRules");

		// This overload takes a raw String body instead of a form map; for GET the body stays
		// null.
		APIController controller = new APIController(ctx, null, configMap, body, new ApiCallback() {

			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}


			public void onSuccessResult(int status, String result) {
				// Only HTTP 200 counts as success; any other status arriving here is turned into a
				// failure with the body as its message.
				if (status == 200) {
					apiResultCallback.onSuccessResult(status, result);
				}
				else {
					apiResultCallback.onFailResult(status, result);
				}

			}

		});

		controller.run();
	}

	/**
	 * GETs the unconditional, busy and delayed forwarding items in one request for the stored
	 * session.
	 */
	public static void getMetaSwitchCallForwarding(Context ctx, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();

		DataManipulate dm = new DataManipulate(ctx);
		dm.getFixedNumber();

		String method = "GET";
		SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		String sessionid = iPreferences.getString(Constants.sessionid, "");
		String requestUrl = iPreferences.getString(Constants.routeDomain, "https://portal-host.example");


		configMap.put("BaseUrl", requestUrl);
		String thisUrl ="/session" + sessionid + "/line/data.js?version=9.4&data=Meta_Subscriber_UnconditionalCallForwarding,Meta_Subscriber_BusyCallForwarding,Meta_Subscriber_DelayedCallForwarding";
		configMap.put("EndPoint",  thisUrl);

		configMap.put("HTTP", method);


		if (!Constants.release)
			Log.d("OneComm", "Using API - metaSwitchCallForwarding");

		// Both five-argument constructors would accept a literal null in these positions, so the
		// casts select the handler-and-String-body overload; without them the call does not
		// compile.
		APIController controller = new APIController(ctx, (XMLContentHandler) null, configMap, (String) null, new ApiCallback() {

			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}


			public void onSuccessResult(int status, String result) {
				if (status == 200) {
					apiResultCallback.onSuccessResult(status, result);
				}
				else {
					apiResultCallback.onFailResult(status, result);
				}

			}

		});

		controller.run();
	}

	/**
	 * Maps the type code to one forwarding item: CFA to unconditional, CFB to busy, CFNA to
	 * delayed. Any other code leaves item null, and string concatenation then writes null into the
	 * endpoint.
	 */
	public static void setMetaSwitchCallForwarding(Context ctx, String method, String type, String status, String number, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();
		String body = null;
		String item = null;
		switch (type) {
			case "CFA":
				item= "Meta_Subscriber_UnconditionalCallForwarding";
				break;
			case "CFB":
				item = "Meta_Subscriber_BusyCallForwarding";
				break;
			case "CFNA":
				item = "Meta_Subscriber_DelayedCallForwarding";
				break;
			default:
				break;
		}
		// Only the exact status active enables forwarding; every other value, including Active,
		// sends false. status must be non-null.
		String enable = status.equals("active")?"true":"false";


		SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		String sessionid = iPreferences.getString(Constants.sessionid, "");
		String requestUrl = iPreferences.getString(Constants.routeDomain, "https://portal-host.example");


		configMap.put("BaseUrl", requestUrl);
		// The endpoint lists the voicemail item beside the forwarding item, matching the POST
		// body, which merges both fragments.
		String thisUrl ="/session" + sessionid + "/line/data.js?version=9.4&data=" + item + ",Meta_Subscriber_Voicemail";
		configMap.put("EndPoint",  thisUrl);

		// Exactly GET reads without a body; every other method value, not just POST, sends a POST.
		if (method.equals("GET")) {
			configMap.put("HTTP", "GET");
		}else {
			configMap.put("HTTP", "POST");

			// The voicemail fragment is built with the fixed argument 24 on every POST, whatever
			// forwarding type is being set.
			body = HttpXSPUtil.metaSwitchMergeApi(
					HttpXSPUtil.metaSwitchCallForwarding(item, enable, number),
					HttpXSPUtil.metaSwitchVm("24"));


		}

		if (!Constants.release)
			Log.d("OneComm", "Using API - setMetaSwitchCallForwarding");

		APIController controller = new APIController(ctx, null, configMap, body, new ApiCallback() {

			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}


			public void onSuccessResult(int status, String result) {
				if (status == 200) {
					apiResultCallback.onSuccessResult(status, result);
				}
				else {
					apiResultCallback.onFailResult(status, result);
				}

			}

		});

		controller.run();
	}

	/**
	 * Sets unconditional forwarding, delayed forwarding and voicemail in one POST, or reads the
	 * same three items when method is exactly GET. Each enable value passes through as given.
	 */
	public static void metaSwitchCfaCfnaVm(Context ctx, String method, String cfa, String cfaEnable, String cfna, String cfnaEnable, String vmEnable, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();
		String body;

		SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		String sessionid = iPreferences.getString(Constants.sessionid, "");
		String requestUrl = iPreferences.getString(Constants.routeDomain, "https://portal-host.example");


		configMap.put("BaseUrl", requestUrl);
		String thisUrl ="/session" + sessionid + "/line/data.js?version=9.4&data=" +
				"Meta_Subscriber_UnconditionalCallForwarding,Meta_Subscriber_DelayedCallForwarding,Meta_Subscriber_Voicemail";
		configMap.put("EndPoint",  thisUrl);

		if (method.equals("GET")) {
			configMap.put("HTTP", "GET");
			body = null;
		}else {
			configMap.put("HTTP", "POST");
			body = HttpXSPUtil.metaSwitchMergeApi(
					HttpXSPUtil.metaSwitchCfa(cfa, cfaEnable),
					HttpXSPUtil.metaSwitchCfna(cfna, cfnaEnable),
					HttpXSPUtil.metaSwitchVm(vmEnable));

		}

		if (!Constants.release)
			Log.d("OneComm", "Using API - metaSwitchCFA");

		APIController controller = new APIController(ctx, null, configMap, body, new ApiCallback() {

			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}


			public void onSuccessResult(int status, String result) {
				if (status == 200) {
					apiResultCallback.onSuccessResult(status, result);
				}
				else {
					apiResultCallback.onFailResult(status, result);
				}

			}

		});

		controller.run();
	}

	/**
	 * Touches only the unconditional forwarding item; its POST body comes from a builder with no
	 * arguments, so the caller chooses only between GET and POST.
	 */
	public static void metaSwitchCancelCFA(Context ctx, String method, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();
		String body;

		SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		String sessionid = iPreferences.getString(Constants.sessionid, "");
		String requestUrl = iPreferences.getString(Constants.routeDomain, "https://portal-host.example");


		configMap.put("BaseUrl", requestUrl);
		String thisUrl ="/session" + sessionid + "/line/data.js?version=9.4&data=Meta_Subscriber_UnconditionalCallForwarding";
		configMap.put("EndPoint",  thisUrl);

		if (method.equals("GET")) {
			configMap.put("HTTP", "GET");
			body = null;
		}else {
			configMap.put("HTTP", "POST");
			body = HttpXSPUtil.metaSwitchCFA();

		}

		if (!Constants.release)
			Log.d("OneComm", "Using API - metaSwitchCFA");

		APIController controller = new APIController(ctx, null, configMap, body, new ApiCallback() {

			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}


			public void onSuccessResult(int status, String result) {
				if (status == 200) {
					apiResultCallback.onSuccessResult(status, result);
				}
				else {
					apiResultCallback.onFailResult(status, result);
				}

			}

		});

		controller.run();
	}

	/**
	 * GETs the call lists for the stored session. Unlike its neighbours, onSuccessResult passes
	 * every status through as success, so the caller must check it.
	 */
	public static void getMetaSwitchCallLog(Context ctx, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();

		String method = "GET";
		SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		String sessionid = iPreferences.getString(Constants.sessionid, "");
		String requestUrl = iPreferences.getString(Constants.routeDomain, "https://portal-host.example");


		configMap.put("BaseUrl", requestUrl);
		String thisUrl ="/session" + sessionid + "/line/data.js?version=9.4&data=Meta_Subscriber_CallLists";
		configMap.put("EndPoint",  thisUrl);

		configMap.put("HTTP", method);


		if (!Constants.release)
			Log.d("OneComm", "Using API - getMetaSwitchCallLog");

		// This four-argument constructor supplies no body and no form map, so the request goes out
		// with only the configured verb and endpoint.
		APIController controller = new APIController(ctx, null, configMap, new ApiCallback() {

			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}


			public void onSuccessResult(int status, String result) {
				apiResultCallback.onSuccessResult(status, result);
			}

		});

		controller.run();
	}

	/**
	 * Posts to the profile update endpoint using the PID, password and device PIN already stored
	 * in DataManipulate, so it depends on a prior login having saved them. It uses BASE_API_URL
	 * rather than the session route domain.
	 */
	public static void setMetaSwitchFeatureGroupOrBizCategory(Context ctx,  String featureGroup, String bizCategory, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();
		HashMap<String, String> entityMap = new HashMap<String, String>();

		DataManipulate dm = new DataManipulate(ctx);

		String pid = dm.getPID(); // sip number
		String pw = dm.getPwd();
		String devicePIN = dm.getDevicePin();



		ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		configMap.put("BaseUrl", Constants.BASE_API_URL);
		configMap.put("EndPoint", Constants.METASWITCH_PROFILE_UPDATE);
		configMap.put("HTTP", "POST");



		entityMap.put("profileID", pid);
		entityMap.put("pw", pw);
		entityMap.put("devicePIN", devicePIN);
		entityMap.put("serviceName", Constants.API_SERVICENAME);

		// featureGroup wins when both values are given. With both null, neither fgName nor bizCat
		// is sent and the request carries only the identity fields.
		if (featureGroup != null) {
			entityMap.put("fgName", featureGroup);
		}
		else if (bizCategory != null) {
			entityMap.put("bizCat", bizCategory);
		}


		if (!Constants.release)
			Log.d("OneComm", "Using API - setMetaSwitchFeatureGroupOrBizCategory");

		APIController controller = new APIController(ctx, null, configMap, entityMap, new ApiCallback() {

			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}


			public void onSuccessResult(int status, String result) {
				if (status == 200) {
					apiResultCallback.onSuccessResult(status, result);
				}
				else {
					apiResultCallback.onFailResult(status, result);
				}

			}

		});

		controller.run();
	}

	/**
	 * GETs the business group's subscriber list for the stored session and forwards 200 replies as
	 * success.
	 */
	public static void getMetaSwitchCorporatePhonebook(Context ctx, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();

		String method = "GET";
		SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		String sessionid = iPreferences.getString(Constants.sessionid, "");
		String requestUrl = iPreferences.getString(Constants.routeDomain, "https://portal-host.example");


		configMap.put("BaseUrl", requestUrl);
		String thisUrl ="/session" + sessionid + "/line/data.js?version=9.4&data=Meta_BusinessGroup_ChildrenList_Subscriber";
		configMap.put("EndPoint",  thisUrl);

		configMap.put("HTTP", method);


		if (!Constants.release)
			Log.d("OneComm", "Using API - getMetaSwitchCorporatePhonebook");

		APIController controller = new APIController(ctx, null, configMap, new ApiCallback() {

			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}


			public void onSuccessResult(int status, String result) {
				if (status == 200) {
					apiResultCallback.onSuccessResult(status, result);
				}
				else {
					apiResultCallback.onFailResult(status, result);
				}

			}

		});

		controller.run();
	}

	/**
	 * GETs the voicemail message list for the stored session; its reply is passed on as raw text,
	 * unparsed.
	 */
	public static void getMetaSwitchVoiceMailInfo(Context ctx, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();

		String method = "GET";
		SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		String sessionid = iPreferences.getString(Constants.sessionid, "");
		String requestUrl = iPreferences.getString(Constants.routeDomain, "https://portal-host.example");


		configMap.put("BaseUrl", requestUrl);
		String thisUrl ="/session" + sessionid + "/line/data.js?version=9.4&data=SubscriberVMMessages";
		configMap.put("EndPoint",  thisUrl);

		configMap.put("HTTP", method);


		if (!Constants.release)
			Log.d("OneComm", "Using API - getMetaSwitchVoiceMailInfo");

		APIController controller = new APIController(ctx, null, configMap, new ApiCallback() {

			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}


			public void onSuccessResult(int status, String result) {
				if (status == 200) {
					apiResultCallback.onSuccessResult(status, result);
				}
				else {
					apiResultCallback.onFailResult(status, result);
				}

			}

		});

		controller.run();
	}

	/**
	 * Downloads one voicemail by id through ApiFileController, which receives the target file name
	 * in the FileName entry. The callback never sees the bytes: a 200 reports the text success,
	 * any other status the text fail.
	 */
	public static void getMetaSwitchVoiceMailDownload(Context ctx, String id, String fileName, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();

		String method = "GET";
		SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		String sessionid = iPreferences.getString(Constants.sessionid, "");
		String requestUrl = iPreferences.getString(Constants.routeDomain, "https://portal-host.example");


		configMap.put("BaseUrl", requestUrl);
		// id is appended to the query without encoding, so it must already be URL-safe.
		String thisUrl ="/session" + sessionid + "/line/voicemail.fetch?id=" + id;
		configMap.put("EndPoint",  thisUrl);

		configMap.put("HTTP", method);

		configMap.put("FileName", fileName);

		if (!Constants.release)
			Log.d("OneComm", "Using API - getMetaSwitchVoiceMailDownload");

		ApiFileController controller = new ApiFileController(ctx, configMap, new ApiFileCallback() {
			@Override
			public void showMsg(int status, String error) {
				if (!Constants.release)
					Log.d("OneComm", "getMetaSwitchVoiceMailDownload onFailResult showMsg");
				apiResultCallback.onFailResult(status, error);
			}

			@Override
			public void onSucessResult(int status, ResponseBody result) {
				if (status == 200) {
					if (!Constants.release)
						Log.d("OneComm", "getMetaSwitchVoiceMailDownload onSuccessResult");
					apiResultCallback.onSuccessResult(status, "success");
				}
				else {
					if (!Constants.release)
						Log.d("OneComm", "getMetaSwitchVoiceMailDownload onFailResult");
					apiResultCallback.onFailResult(status, "fail");
				}
			}
		});

		controller.run();
	}
	/**
	 * A POST body is built from the stored fixed number plus the message id and folder. Exactly
	 * GET reads the deletion item instead, without a body.
	 */
	public static void metaSwitchVoiceMailDelete(Context ctx, String method, String id, String folder, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();

		DataManipulate dm = new DataManipulate(ctx);
		// The fixed number, not the SIP profile id, is what the delete body builder receives.
		String sipNumber = dm.getFixedNumber();

		SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		String sessionid = iPreferences.getString(Constants.sessionid, "");
		String requestUrl = iPreferences.getString(Constants.routeDomain, "https://portal-host.example");



		configMap.put("BaseUrl", requestUrl);
		String thisUrl ="/session" + sessionid + "/line/data.js?version=9.4&data=Meta_Subscriber_MetaSphere_VoicemailMessagesToDelete";
		configMap.put("EndPoint",  thisUrl);

		String body;
		if (method.equals("GET")) {
			configMap.put("HTTP", "GET");
			body = null;
		}else {
			configMap.put("HTTP", "POST");
			body = HttpXSPUtil.metaSwitchDelVoicemail(sipNumber, id, folder);

		}

		if (!Constants.release)
			Log.d("OneComm", "Using API - metaSwitchVoiceMailDelete");

		APIController controller = new APIController(ctx, null, configMap, body, new ApiCallback() {

			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}


			public void onSuccessResult(int status, String result) {
				if (status == 200) {
					apiResultCallback.onSuccessResult(status, result);
				}
				else {
					apiResultCallback.onFailResult(status, result);
				}

			}

		});

		controller.run();
	}

	/**
	 * GETs the message list with a folder=Trash suffix on the data item, reported as success only
	 * on 200.
	 */
	public static void getMetaSwitchVoiceMailTrashInfo(Context ctx, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();

		String method = "GET";
		SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		String sessionid = iPreferences.getString(Constants.sessionid, "");
		String requestUrl = iPreferences.getString(Constants.routeDomain, "https://portal-host.example");


		configMap.put("BaseUrl", requestUrl);
		String thisUrl ="/session" + sessionid + "/line/data.js?version=9.4&data=Meta_Subscriber_MetaSphere_VoicemailMessages?folder=Trash";
		configMap.put("EndPoint",  thisUrl);

		configMap.put("HTTP", method);


		if (!Constants.release)
			Log.d("OneComm", "Using API - getMetaSwitchVoiceMailTrashInfo");

		APIController controller = new APIController(ctx, null, configMap, new ApiCallback() {

			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}


			public void onSuccessResult(int status, String result) {
				if (status == 200) {
					apiResultCallback.onSuccessResult(status, result);
				}
				else {
					apiResultCallback.onFailResult(status, result);
				}

			}

		});

		controller.run();
	}

	/**
	 * Polls the CurrentCalls event feed of the stored session for the line named by the stored
	 * fixedNumber, with a fixed timeout query value.
	 */
	public static void getMetaSwitchOfficeCallIndicator(Context ctx, ApiResultCallback apiResultCallback) {
		HashMap<String, String> configMap = new HashMap<String, String>();

		String method = "GET";
		SharedPreferences iPreferences = ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);
		String sessionid = iPreferences.getString(Constants.sessionid, "");
		String requestUrl = iPreferences.getString(Constants.routeDomain, "https://portal-host.example");

		String fixedNumber = iPreferences.getString("fixedNumber","");


		configMap.put("BaseUrl", requestUrl);
		// fixedNumber is appended straight after /line; an empty value gives /line/events.js.
		String thisUrl ="/session" + sessionid + "/line" + fixedNumber + "/events.js?version=9.4&events=CurrentCalls&timeout=9000";
		configMap.put("EndPoint",  thisUrl);

		configMap.put("HTTP", method);


		if (!Constants.release)
			Log.d("OneComm", "Using API - getMetaSwitchOfficeCallIndicator");

		APIController controller = new APIController(ctx, null, configMap, new ApiCallback() {

			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}


			public void onSuccessResult(int status, String result) {
				if (status == 200) {
					apiResultCallback.onSuccessResult(status, result);
				}
				else {
					apiResultCallback.onFailResult(status, result);
				}

			}

		});

		controller.run();
	}

	/**
	 * Sends a plain-HTTP GET to the fixed server address whose query carries the same device and
	 * profile values as renewSipPassword's analytics event, plus the activity text. Both callback
	 * methods are empty, so the outcome is never reported to anyone.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public static void modifySipCredentialLog(Context ctx, String activity) {
		HashMap<String, String> configMap = new HashMap<String, String>();

		DataManipulate dm = new DataManipulate(ctx);
		String deviceModel =  AppUtil.getModel();
		String deviceOS =  AppUtil.getDeviceOS();
		String appVersion = AppUtil.getAppVersion(ctx);
		String serviceName = Constants.API_SERVICENAME;
		String pid = dm.getPID();
		String softPhone = dm.getSoftphone();
		String featureGroup = dm.getFeatureGroup();
		String bizCategory = dm.getBizCategory();
		// basicMode is true only when the stored call method is exactly CALL_METHOD_BASIC;
		// getCallMethodSelected must be non-null.
		String basicMode = "false";
		if(dm.getCallMethodSelected().equals("CALL_METHOD_BASIC"))
			basicMode = "true";


		// The base URL is built as http plus the fixed server address, unlike the other calls
		// here, which use configured or https bases.
		configMap.put("BaseUrl", "http://" + Constants.FIXED_SERVER_ADDRESS);

		String thisUrl = "/smartline/siplog.html?model="+deviceModel+
				"&os="+deviceOS+
				"&version="+appVersion+
				"&serviceName="+serviceName+
				"&pid="+pid+
				"&softPhone="+softPhone+
				"&featureGroup="+featureGroup+
				"&bizCategory="+bizCategory+
				"&basicMode="+basicMode+
				"&activity="+activity;

		configMap.put("EndPoint", thisUrl);
		configMap.put("HTTP", "GET");
		if (!Constants.release)
			Log.d("OneComm", "Using API - modifySipCredentialLog");

		APIController controller = new APIController(ctx, null, configMap, new ApiCallback() {

			public void showMsg(int status, String error) {
			}


			public void onSuccessResult(int status, String result) {
			}

		});

		controller.run();
	}

	/**
	 * Authenticates against the hospital phonebook service with a name taken from the fixed
	 * number, an encrypted password and an encrypted time token. On a JSON success reply it
	 * records the update time. An empty fixed number returns before any request, and the callback
	 * is not called.
	 */
	public static void callKWHospitalPhoneBook(Context ctx, ApiResultCallback apiResultCallback) throws NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		HashMap<String, String> configMap = new HashMap<String, String>();
		DataManipulate dm = new DataManipulate(ctx);
		ctx.getSharedPreferences("com.obmemex.mobile.onecomm", 0);

		configMap.put("BaseUrl", "https://phonebook-host.example");
		configMap.put("EndPoint", "/kcc/ptout/api/phonebook/authenticate");
		configMap.put("HTTP", "POST");

		// getFixedNumber must be non-null for the equals check below.
		String fixLine = dm.getFixedNumber();
		if (fixLine.equals("")) {
			return;
		}
		// Needs at least four characters. For a fixed number 23456789, num is 6789, which is both
		// the source name and the start of the string encrypted as the password.
		String num = fixLine.substring(fixLine.length() - 4);
		// num is joined with a fixed suffix, and CryptoServices.AesGcmEncrypt turns the result
		// into srcPwd.
		String thisSrc = num + "<PHONEBOOK_PASSWORD_SUFFIX>";
		String srcName = num;
		String srcPwd = CryptoServices.AesGcmEncrypt(thisSrc);

		// generate local time (HHmm) and local date+time string
        Date localTime = Calendar.getInstance().getTime();
        // HHmm yields a 24-hour four-digit time, such as 0905 at five past nine. Both formatters
        // use the device's default time zone.
        SimpleDateFormat etFormat = new SimpleDateFormat("HHmm");
        // updateDateStr is captured once before the request and reused in the callback, so the
        // stored update time is the request time, not the reply time.
        SimpleDateFormat updateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String etStr = etFormat.format(localTime);
        String updateDateStr = updateTimeFormatter.format(localTime);
        if (!Constants.release)
            Logger.d("callKWHospitalPhoneBook\nlocalTime: " + etStr + "\nlocalDateTime: " + updateDateStr);

		// The encrypted token is the fixed prefix 1011 followed by the HHmm time, so at 09:05 the
		// text 10110905 is encrypted.
		String updateTimeEnc = CryptoServices.AesGcmEncrypt("1011"+etStr);

		// lastUpdate is null when no previous update date is stored
		String lastUpdate = dm.getKWHLastUpdatePbDate().equals("") ? "null" : "\"" + dm.getKWHLastUpdatePbDate() + "\"";
		// The body combines the source name, encrypted password, encrypted time token and
		// lastUpdate text.
		String body = HttpXSPUtil.KWHospitalContent(srcName, srcPwd, updateTimeEnc, lastUpdate);

		if (!Constants.release)
			Log.d("OneComm", "Using API - callKWHospitalPhoneBook");

		APIController controller = new APIController(ctx, null, configMap, body, new ApiCallback() {


			public void showMsg(int status, String error) {
				apiResultCallback.onFailResult(status, error);
			}

			public void onSuccessResult(int status, String result) {
				if (status == 200) {
				    // The reply must be a JSON object with a string status and an integer code. A
				    // non-JSON body or a missing field throws inside the callback before either
				    // result is reported.
				    JsonObject result_json = new JsonParser().parse(result).getAsJsonObject();
                    result_json.getAsJsonArray("data");
				    String str_status = result_json.get("status").getAsString();
                    int  int_code = result_json.get("code").getAsInt();
                    // Success with code 200 stores the request time as both the hospital and the
                    // general phonebook date. Success with 204 updates only the hospital date. Any
                    // other pair stores nothing, yet every HTTP 200 still reaches onSuccessResult.
                    if (str_status.equals("Success") && int_code == 200) {
                        dm.setKWHLastUpdatePbDate(updateDateStr);
                        dm.setPhonebookLastUpdatedDate(updateDateStr);
                    }else if (str_status.equals("Success") && int_code == 204){
                        dm.setKWHLastUpdatePbDate(updateDateStr);
                    }
					apiResultCallback.onSuccessResult(status, result);

				}
				else {
					apiResultCallback.onFailResult(status, result);
				}

			}

		});

		controller.run();
	}

	/**
	 * Logs an analytics event named by apiName with model, OS, app version, service name, fixed
	 * number and the current time as Date.toString text.
	 */
	public static void FirebaseAnalyticsLog(Context ctx, String apiName){
		// firebase Analytics
		ComponentName componentName = new ComponentName(ctx, MoreActivity.class);
		PackageInfo packageInfo = null;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(componentName.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String appVersion = "";
		if (packageInfo != null) {
			appVersion = packageInfo.versionName;
		}

		DataManipulate dm = new DataManipulate(ctx);

		Date localTime = Calendar.getInstance().getTime();
		// Date.toString gives a default-format local time string, unlike the yyyy-MM-dd HH:mm:ss
		// form used for the phonebook dates.
		String updateDateStr = localTime.toString();

		String modelStr = AppUtil.getModel();
		String osStr = AppUtil.getDeviceOS();

		FirebaseAnalytics mFirebaseAnalytics;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

		if (!Constants.release)
			Logger.d("apiName: "+apiName +"\nappVersion: "+appVersion+"\nfixPhoneNumber: "+dm.getFixedNumber()+"\ndateTime: "+updateDateStr);
		Bundle params = new Bundle();
		params.putString("model",modelStr);
		params.putString("os",osStr);
		params.putString("appVersion",appVersion);
		params.putString("appName", Constants.API_SERVICENAME);
		params.putString("fixPhoneNumber",dm.getFixedNumber());
		params.putString("dateTime",updateDateStr);

		// apiName becomes the event name, so callers must pass a name the analytics library
		// accepts.
		mFirebaseAnalytics.logEvent(apiName, params);
	}

	/**
	 * Runs a SAX parse of a response string into the given handler. The connection-failed flag is
	 * cleared before parsing, so after a parse error the flag stays false and fields read before
	 * the error stay set.
	 */
	public static void parseXml(String xmlResult, XMLContentHandler xmlHandler) {
        // The string is encoded with the default charset and decoded with the same default by the
        // InputStreamReader, so the round trip is consistent. xmlResult must be non-null.
        ByteArrayInputStream is = new ByteArrayInputStream(xmlResult.getBytes(Charset.defaultCharset()));

        // getCommonXmlResult must return a non-null result for every handler passed here.
        xmlHandler.getCommonXmlResult().setConnectServerFailedFlag(false);

        SAXParserFactory saxFactory = null;
        SAXParser saxParser = null;
        XMLReader xmlReader = null;

        try {
            saxFactory = SAXParserFactory.newInstance();
            try {
                // Disabling external general and parameter entities stops the parser from loading
                // outside entity content. A parser that lacks these features throws, which is
                // ignored so parsing still proceeds.
                saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // the platform parser may not support these features
            }
            saxParser = saxFactory.newSAXParser();
            xmlReader = saxParser.getXMLReader();
            // The handler is the only receiver of parse events, so the model it wraps is the whole
            // output of this method.
            xmlReader.setContentHandler(xmlHandler);
            xmlReader.parse(new InputSource(new BufferedReader(new InputStreamReader(is))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
