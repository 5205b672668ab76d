/*
 * Talks to two push-notification back ends and to the platform API for the app. register and
 * unregister send the stored login email, password, device token and a fixed application id as a
 * form POST through post, which reads a resultcode from the XML reply. register retries with
 * doubling back-off and unregister tries once. pushNotificationRegister and
 * pushNotificationUnregister add or remove the device at the XSP server through HttpXSPUtil.
 * Registration outcomes are written back through DataManipulate setters, and
 * callAPIGetMobileNumber gathers stored credentials plus reachability checks for PlatformAPI.
 */
package com.obmemex.mobile.hktsmartline;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.CommonXmlResult;
import com.obmemex.mobile.hktsmartline.util.AbstractConstants;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.HttpXSPUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;

public final class GCMServerUtilities {

	/**
	 * Total tries register makes before giving up; sleeps happen only between tries, so there are
	 * at most two.
	 */
	private static final int MAX_ATTEMPTS = 3;
	/**
	 * Base wait before the first retry; register adds 0 to 999 ms of jitter, so the first sleep is
	 * 1000 to 1999 ms.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 1000;
	/**
	 * Shared by all calls and used only for the retry jitter.
	 */
	private static final Random random = new Random();

	/**
	 * Register this account/device pair within the server.
	 *
	 * @return whether the registration succeeded or not.
	 */
	public static boolean register(final Context context, final String regId) {
		if (!Constants.release) Log.d("OneComm", "registering Fujitsu server (regId = " + regId + ")");

		String serverUrl = "https://notify.example:8080/nts/NotiProvider/ARegister";
		// use login email as username (always)
		Map<String, String> params = new HashMap<>();
		// Supplies the stored credentials and receives the outcome flag after a completed post.
		DataManipulate dataMan = new DataManipulate(context);
		String fcmLoginEmail = dataMan.getLoginID();
		String fcmLoginPwd = dataMan.getPwd();
		if (!Constants.release)
			Log.d("OneComm", "fcmLoginEmail: " + fcmLoginEmail);
		params.put("token", regId);
		params.put("email", fcmLoginEmail);
		params.put("password", fcmLoginPwd);
		params.put("applicationid", "YOUR_FUJITSU_APPLICATION_ID");
		if (!Constants.release) Log.d("OneComm", "Fujitsu APPLICATION_ID:YOUR_FUJITSU_APPLICATION_ID");
		// As the server might be down, we will retry it a couple
		// times.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		// Worked example with a jitter of 500: attempt 1 fails and sleeps 1500 ms, attempt 2 fails
		// and sleeps 3000 ms, and attempt 3 fails and returns false without sleeping. A reply that
		// parses with a nonzero result code returns false at once and is not retried.
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			if (!Constants.release) Log.d("OneComm", "Attempt #" + i + " to register");
			try {
				boolean success = post(serverUrl, params);
				// Stored as "true" or "false". This is reached only when post returned normally,
				// so an exception leaves the previous flag untouched.
				dataMan.setRegisteredFujitsu(String.valueOf(success));
				return success;
			} catch (UnknownHostException e1) {
				// UnknownHostException is a subclass of IOException and must be caught first; a
				// host that cannot be resolved ends registration at once, with no retry.
				e1.printStackTrace();
				return false;
			} catch (IOException e) {
				// Here we are simplifying and retrying on any error;
				if (!Constants.release)
					Log.d("OneComm", "Failed to register on attempt " + i, e);
				// Last attempt: return without sleeping.
				if (i == MAX_ATTEMPTS) {
					return false;
				}
				try {
					if (!Constants.release) Log.d("OneComm", "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					if (!Constants.release)
						Log.d("OneComm", "Thread interrupted: abort remaining retries!");
					// Restores the interrupt status that Thread.sleep cleared, so callers can
					// still see it.
					Thread.currentThread().interrupt();
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}
		// Required by the compiler, which cannot prove the loop returns; the i == MAX_ATTEMPTS
		// check returns before the loop ends.
		return false;
	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	public static void unregister(final Context context, final String regId) {
		if (!Constants.release) Log.d("OneComm", "unregistering Fujitsu (regId = " + regId + ")");
		String serverUrl = "https://notify.example:8080/nts/NotiProvider/AUnregister";

		Map<String, String> params = new HashMap<>();
		DataManipulate dataMan = new DataManipulate(context);
		String fcmLoginEmail = dataMan.getLoginID();
		String fcmLoginPwd = dataMan.getPwd();
		if (!Constants.release)
			Log.d("OneComm", "fcmLoginEmail: " + fcmLoginEmail);
		params.put("token", regId);
		params.put("email", fcmLoginEmail);
		params.put("password", fcmLoginPwd);
		params.put("applicationid", "YOUR_FUJITSU_APPLICATION_ID");
		if (!Constants.release) Log.d("OneComm", "Fujitsu APPLICATION_ID:YOUR_FUJITSU_APPLICATION_ID");
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		// Single attempt. Any IOException, including a non-200 reply turned into one by post, is
		// swallowed and leaves the flag as it was.
		try {
			if (post(serverUrl, params)) {
				// Only a resultcode of 0 clears the flag. It writes uppercase FALSE, while
				// register writes String.valueOf output such as false.
				dataMan.setRegisteredFujitsu("FALSE");
			}
		} catch (IOException e) {
		}
	}


	/**
	 * Registers this device for new-call push notifications at the XSP server.
	 */
	public AbstractConstants.XSPStatusEnum pushNotificationRegister(final Context context, String regID) {
		DataManipulate dataMan = new DataManipulate(context);

		// call Broadsoft newpushnotificationregistration api
		String url = "https://voip-gateway.example";
		// The path is built from the stored XSI user name; /new selects creation of a
		// registration.
		String urlMethod = "/com.broadsoft.xsi-actions/v2.0/user/" + dataMan.getXSIUserName() + "/profile/pushnotificationregistrations";
		String path = urlMethod + "/new";
		if (!Constants.release)
			Log.d("OneComm", "Path: " + url + path);
		String authToken = dataMan.getEncodedAuthXSP();

		if (!Constants.release)
			Log.d("OneComm", "BROADSOFT APPLICATION ID: " + "YOUR_BROADSOFT_APPLICATION_ID");
		/** strip the "SL;v" prefix from the version name **/
		String ver = AppUtil.getAppVersion(context);
		// Only the prefix is removed; a name without it passes through unchanged.
		ver = ver.replace("SL;v", "");

		String deviceId;
		// Must choose the device id the same way pushNotificationUnregister does, so the server
		// can match the registration later. Debug mode builds it from the stored user name plus a
		// fixed domain and suffix; otherwise the platform ANDROID_ID is used.
		if (Constants.debugMultiDevicesLabel) {
			deviceId = dataMan.getBwUsername() + "@voip-domain.example" + "_smartline";
		} else {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The push token regID is sent with the device id and OS release, subscribing to the
		// NEW_CALL and CALL_UPD events.
		String bodyParam = HttpXSPUtil.setupHttpPushNotificationRegistrationsXML("YOUR_BROADSOFT_APPLICATION_ID", ver, deviceId, Build.VERSION.RELEASE, regID, "NEW_CALL", "CALL_UPD");
		HttpXSPUtil xsp = new HttpXSPUtil(url, path, authToken, bodyParam);
		Log.d("OneComm", "Reach me anywhere url=" + url + path);
		// runPost returns an app-level code, not an HTTP status. 1103 is treated as success, 1105
		// maps to E401 and anything else maps to FALSE. The new-call flag is set to TRUE or FALSE
		// to match.
		int intReturn = xsp.runPost(context);
		if (intReturn == 1103) {
			if (!Constants.release)
				Log.d("OneComm", "Push Notification Register succeeded.");
			dataMan.setRegisteredNewCall("TRUE");
			return AbstractConstants.XSPStatusEnum.TRUE;
		} else {
			if (!Constants.release) Log.d("OneComm", "Push Notification Register failed.");
			dataMan.setRegisteredNewCall("FALSE");
			if (intReturn == 1105) {
				return AbstractConstants.XSPStatusEnum.E401;
			} else {
				return AbstractConstants.XSPStatusEnum.FALSE;
			}
		}
	}

	/**
	 * Removes this device's push notification registration; 200 or 201 counts as success.
	 */
	public AbstractConstants.XSPStatusEnum pushNotificationUnregister(final Context context, String regId) {
		DataManipulate dataMan = new DataManipulate(context);

		String authToken = dataMan.getEncodedAuthXSP();
		String deviceId = "";
		String path ="";
		// Debug mode deletes by registrationId alone; normal mode also passes the push token.
		if(Constants.debugMultiDevicesLabel){

			deviceId = dataMan.getBwUsername() + "@voip-domain.example" +"_smartline";
			path = "/profile/pushnotificationregistrations?registrationId=<regId>";
			path = path.replace("<regId>", deviceId);
			path = "/com.broadsoft.xsi-actions/v2.0/user/" + dataMan.getXSIUserName() + path;
		}else{
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Example: with device id abc and token tok, the tail becomes
			// ?registrationId=abc&token=tok, and then the user prefix is prepended.
			path = "/profile/pushnotificationregistrations?registrationId=<regId>&token=<tokenId>";
			path = path.replace("<regId>", deviceId);
			path = path.replace("<tokenId>", regId);
			path = "/com.broadsoft.xsi-actions/v2.0/user/" + dataMan.getXSIUserName() + path;
		}

		// The constructor without a body is used here for the DELETE.
		HttpXSPUtil xsp = new HttpXSPUtil("https://voip-gateway.example", path, authToken);
		HttpResponse response = xsp.runDeleteResponse(context);
		// A null response falls through to the FALSE return at the end of the method.
		if (response != null) {
			int StatusCode = response.getStatusLine().getStatusCode();
			// 200 and 201 both count as removed and clear the new-call flag; every failure leaves
			// the flag unchanged.
			if (StatusCode == 200 || StatusCode == 201) {
				if (!Constants.release)
					Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getStatusLine().getReasonPhrase());
				if (!Constants.release)
					Log.d("OneComm", "Call OK, with 200 responseCode, " + response.getEntity());
				if (!Constants.release)
					Log.d("OneComm", "pushNotificationUnregister - Push Notification Unregister succeeded.");
				dataMan.setRegisteredNewCall("FALSE");
				return AbstractConstants.XSPStatusEnum.TRUE;
			} else {
				// 401 is reported as E401 so callers can tell an authentication failure apart from
				// other failures.
				if (StatusCode == 401) {
					if (!Constants.release) Log.d("OneComm", "Call Fail, with code " + response.getStatusLine().getStatusCode() + " Reason: " + response.getStatusLine().getReasonPhrase() + " Entity: " + response.getEntity());
					if (!Constants.release) Log.d("OneComm", "pushNotificationUnregister - Push Notification Unregister failed.");
					return AbstractConstants.XSPStatusEnum.E401;
				}
				else {
					if (!Constants.release) Log.d("OneComm", "Call Fail, with " + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
					if (!Constants.release)
						Log.d("OneComm", "pushNotificationUnregister - Push Notification Unregister failed.");
					return AbstractConstants.XSPStatusEnum.FALSE;
				}
			}
		} else {
			if (!Constants.release)
				Log.d("OneComm", "pushNotificationUnregister - HttpResponse is  NULL");
		}
		if (!Constants.release)
			Log.d("OneComm", "pushNotificationUnregister - Push Notification Unregister failed.");
		return AbstractConstants.XSPStatusEnum.FALSE;
	}


	/**
	 * Issues a form-encoded POST and returns whether the XML result code is "0".
	 */
	private static boolean post(final String endpoint,
								final Map<String, String> params
	)
			throws IOException {
		URL url;
		HttpURLConnection conn = null;
		try {
			try {
				url = new URL(endpoint);
			} catch (MalformedURLException e) {
				// A malformed endpoint becomes an unchecked exception, which the IOException
				// handlers in register and unregister do not catch.
				throw new IllegalArgumentException("invalid url: " + endpoint);
			}
			StringBuilder bodyBuilder = new StringBuilder();
			// The body is key=value pairs joined by &, in HashMap iteration order. Only values are
			// URL-encoded, so a token of a b is sent as token=a+b.
			Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
			// constructs the POST body using the parameters
			while (iterator.hasNext()) {
				Map.Entry<String, String> param = iterator.next();
				String value = param.getValue();
				bodyBuilder.append(param.getKey()).append('=').append(value == null ? null : URLEncoder.encode(value, "UTF-8"));
				if (iterator.hasNext()) {
					bodyBuilder.append('&');
				}
			}
			String body = bodyBuilder.toString();
			try {
				conn = (HttpURLConnection) url.openConnection();
				Log.d("OneComm", "FCM URL:" + url);

				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// With the shown callers, keys are ASCII literals and values are URL-encoded. The
				// body is therefore ASCII, and this byte count equals what writeBytes sends at one
				// byte per char.
				conn.setRequestProperty("Content-Length", "" + Integer.toString(body.getBytes().length));
				conn.setRequestProperty("Content-Language", "en-US");
				conn.setUseCaches(false);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				if (!Constants.release) Log.d("OneComm", "URL Protocal is: " + url.getProtocol());

				DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
				wr.writeBytes(body);
				wr.flush();
				wr.close();

				System.out.println("return code1: " + conn.getResponseCode());
				int responseCode = conn.getResponseCode();
				// A non-200 status becomes an IOException, which register treats as retryable.
				if (responseCode != HttpURLConnection.HTTP_OK) {
					throw new IOException("Post failed with error code " + responseCode);
				}
				InputStream is = conn.getInputStream();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// reject DOCTYPE declarations where the parser supports it
				try {
					// Parsers that do not support this feature throw ParserConfigurationException;
					// that is ignored and parsing goes on.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				// Takes the first resultcode and message elements. If either is absent, item(0) is
				// null and the resulting exception is caught below, giving false.
				String resultCode = doc.getElementsByTagName("resultcode").item(0).getTextContent();
				String message = doc.getElementsByTagName("message").item(0).getTextContent();
				if (!Constants.release)
					Log.d("OneComm", "XML Result Code: " + resultCode);
				if (!Constants.release) Log.d("OneComm", "XML Message: " + message);
				// Only the exact text 0 counts as success, because normalize does not trim
				// surrounding whitespace.
				if (resultCode.equals("0")) {
					return true;
				} else {
					return false;
				}
			} catch (IOException e) {
				// I/O errors are rethrown so register can retry; parse and other failures return
				// false and are not retried.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} finally {
			// Runs on every exit path; conn is still null if the failure came before
			// openConnection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}


	/**
	 * Checks whether microsoft.com can be resolved.
	 *
	 * @return
	 */

	private static boolean isInternetAvailableMicro() {
		// getByName does a blocking DNS lookup. A name that cannot be resolved throws and yields
		// false, and a successful lookup yields true.
		String line = "microsoft.com";
		try {
			InetAddress address = InetAddress.getByName(line);
			return !address.equals("");
		} catch (Exception e) {
			return false;

		}
	}


	/**
	 * Checks whether google.com can be resolved.
	 *
	 * @return
	 */
	public static boolean isInternetAvailableGoogle() {
		// Same blocking lookup and result rule as isInternetAvailableMicro, for a different host.
		String line = "google.com";
		try {
			InetAddress address = InetAddress.getByName(line);
			return !address.equals("");
		} catch (Exception e) {
			return false;

		}
	}


	/**
	 * Collects the stored profile id, user id, password and device PIN, both reachability results
	 * and the network operator code, then calls PlatformAPI.getMobileNumber with the given
	 * activity type. It returns the string 0 when the result code is 0, and null otherwise,
	 * including when the code itself is null. The two DNS checks block the calling thread.
	 */
	public static String callAPIGetMobileNumber(Context context, DataManipulate dataMan, String ACTIVITY_TYPE) {

		String PROFILEID = dataMan.getPID();
		String USERID = dataMan.getUID();
		String PASSWORD = dataMan.getPwd();
		String DEVICEPIN = dataMan.getDevicePin();

		boolean ToMicroSoft = isInternetAvailableMicro();
		boolean ToGoogle = isInternetAvailableGoogle();
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		// getNetworkOperator gives the MCC+MNC of the registered network, or an empty string when
		// none is available.
		String networkOperator = telephonyManager.getNetworkOperator();

		if (!Constants.release)
			Log.d("OneComm", "getMobileNumberResult - profileID:" + PROFILEID + " userID:" + USERID + " devicePIN:" + DEVICEPIN + " activity:" + ACTIVITY_TYPE);
		if (!Constants.release)
			Log.d("OneComm", "getMobileNumberResult - To Microsoft: " + ToMicroSoft + " ,To Google: " + ToGoogle+" ,networkOperator: "+networkOperator);

		// model is used without a null check, so getMobileNumber must return a non-null result.
		CommonXmlResult model = PlatformAPI.getMobileNumber(context, PROFILEID, USERID, PASSWORD, DEVICEPIN, ACTIVITY_TYPE, ToMicroSoft, ToGoogle,networkOperator);
		String resultCode = model.getResultCode();
		String message = model.getMessage();
		if (!Constants.release)
			Log.d("OneComm", "getMobileNumberResult Result Code: " + resultCode);
		if (!Constants.release)
			Log.d("OneComm", "getMobileNumberResult Result Message: " + message);
		if (resultCode != null && resultCode.equals("0")) {
			if (!Constants.release)
				Log.d("OneComm", "getMobileNumberResult return true with " + resultCode + " Message: " + message);
			return resultCode;
		} else {
			if (!Constants.release)
				Log.d("OneComm", "getMobileNumberResult return false: " + resultCode + " " + message);
			return null;
		}
	}


}
