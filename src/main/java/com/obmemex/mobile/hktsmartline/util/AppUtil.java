package com.obmemex.mobile.hktsmartline.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.activity.LoginActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.DownloadLogoService;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService;
import com.obmemex.mobile.hktsmartline.service.SmartLineService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;
import org.linphone.NetworkManager;

// Utility class for normal methods
public class AppUtil {

	/**
	 * If there is out-of-app display or out-of-app resources (e.g dataMode) or out-of-app operation(e.g sql database), 
     * 	it usually uses integer to denote status code
	 */
	
	// If there is Data Connection and it is accessible
	public static final int DATA_CONNECTION_WIFI = 1;
	/**
	 * Values returned by getDataConnectionStatus; callers compare against these constants, so
	 * changing a value changes what they see.
	 */
	public static final int DATA_CONNECTION_3G   = 2;
	/**
	 * Returned when there is no active network, when background data is off, and for any network
	 * type other than Wi-Fi or mobile.
	 */
	public static final int DATA_CONNECTION_NONE = 3;
	
	// Hongkong Mobile Country Code 
	public static final int HONGKONG_MCC = 454;
	
	// HKT operator's Mobile Network Code
	public static final Integer[] HKT_MNC = {0, 2, 10, 16, 18, 19, 20};
	
		
	/**
	 * check if a usable data connection (Wifi or mobile) is available
	 */
	public static boolean hasDataConnection(Context ctx) {
		// NetworkInfo Common object for all kinds of Network
		// getActiveNetworkInfo(): Returns details about the currently active default data network.
		NetworkInfo networkInfo = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		
		// check if Data Connection is available
		if (networkInfo == null) {
			return false;
		}
		
		int netType 	 = networkInfo.getType();
		int netSubtype 	 = networkInfo.getSubtype();
		
		if (!Constants.release) Log.d("OneComm", "netType = " + netType);
		
		// On Wi-Fi the network is probed, because an associated Wi-Fi may still lack internet
		// access or sit behind a login page.
		if (netType == ConnectivityManager.TYPE_WIFI) {
			HttpURLConnection urlConnection = null;
			boolean existLandingPage = false;
			try {
				// A landing page is assumed when the connection's URL host differs from the
				// requested host.
				URL url = new URL("https://connectivity-check.example");
				urlConnection = (HttpURLConnection) url.openConnection();
		        urlConnection.setConnectTimeout(2000); // wait for a certain period of time and then return false in case it will hang
		        urlConnection.setReadTimeout(2000); 
		        
		        // check if there is a landing Page for the Wifi
		        existLandingPage = !url.getHost().equals(urlConnection.getURL().getHost());
		        
		        if (!Constants.release) Log.d("OneComm", "url.getHost = " + url.getHost());
		        if (!Constants.release) Log.d("OneComm", "urlConnection.getURL().getHost = " + urlConnection.getURL().getHost());
			} catch (SocketTimeoutException ste) {
				if (!Constants.release) Log.d("OneComm", "SocketTimeoutException Localized Message: " + ste.getLocalizedMessage());
				if (!Constants.release) Log.d("OneComm", "SocketTimeoutException Message: " + ste.getMessage());
				return false;
			} catch (IOException ioe) {
				if (!Constants.release) Log.d("OneComm", "IOException Localized Message: " + ioe.getLocalizedMessage());
				if (!Constants.release) Log.d("OneComm", "IOException Message: " + ioe.getMessage());
				
				// Only messages containing "unreachable" (in one of the three casings checked) or
				// "timed out" return false here. Any other IOException falls through to the
				// landing-page check and then to isConnected().
				if (ioe.getMessage().contains("unreachable") || ioe.getMessage().contains("Unreachable") || ioe.getMessage().contains("UNREACHABLE")) {
					// Using Wifi but no internet access
					if (!Constants.release) Log.d("OneComm", "Using Wifi but no internet access");
					return false;
				}
				else if (ioe.getMessage().contains("timed out")) {
					// Using Wifi but connection timed out
					if (!Constants.release) Log.d("OneComm", "Using Wifi but connection timed out");
					return false;
				}
			} 
			finally {
				// Runs on every path, including the early returns in the catch blocks.
				urlConnection.disconnect();
			}
			
			if (existLandingPage) {
	        	if(!Constants.release) Log.d("OneComm", "Using Wifi with Landing Page");
	    		// This method sets the static flag but never clears it.
	    		LoginActivity.isUsingWifiLandingPage = true;
	    		return false;
	        }
	        else {
	        	// A reachable Wi-Fi still yields false if the network does not report itself as
	        	// fully connected.
	        	return networkInfo.isConnected();
	        }
		}
		else if (netType == ConnectivityManager.TYPE_MOBILE) {
			// Mobile data is not probed; only the connected state decides.
			return networkInfo.isConnected();		
		}

		// Any other network type, such as Ethernet or Bluetooth, counts as no data connection.
		return false;
	}
	
	/**
	 * check if 3G or Wifi is available
	 */
	public static int getDataConnectionStatus(Context ctx) {
		
		// There is no reachability probe here. Only the active network type is classified, so a
		// Wi-Fi without internet still returns DATA_CONNECTION_WIFI.
		ConnectivityManager connMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager telephonyMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
		NetworkInfo networkInfo = connMan.getActiveNetworkInfo();		
		
		// check if background data connection is allowed
		boolean backgroundAllowed = connMan.getBackgroundDataSetting();
		
		// Check if there is data connection
		if (networkInfo != null && backgroundAllowed) {
			int netType 	 = networkInfo.getType();
			int netSubtype 	 = networkInfo.getSubtype();

			if(!Constants.release) Log.d("OneComm", "######NetType: " + netType);
			if(!Constants.release) Log.d("OneComm", "######NetSubType: " + netSubtype);
			
			if (netType == ConnectivityManager.TYPE_WIFI) {
				return DATA_CONNECTION_WIFI;
			}
			else if (netType == ConnectivityManager.TYPE_MOBILE) {
				// Every mobile network type is reported as DATA_CONNECTION_3G, whatever its
				// generation.
				return DATA_CONNECTION_3G;
			}
			else {
				return DATA_CONNECTION_NONE;
			}
		}
		else {
			return DATA_CONNECTION_NONE;
		}
	}
	
	/**
	 * Check if the mobile is roaming
	 */
	static boolean isRoaming(Context ctx) {
		TelephonyManager telephonyMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
		if(telephonyMan.isNetworkRoaming()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Check if the sim card is from HKT
	 */
	static boolean isHKTSim(Context ctx) {
		TelephonyManager telephonyMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
		// This is the MCC+MNC of the SIM's operator as digits, for example "45416" gives MCC
		// 454 and MNC 16. The result follows the SIM's own operator rather than the current
		// network.
		String networkOperator = telephonyMan.getSimOperator();
		// HKT_MNC is a boxed Integer[] so that asList yields a List<Integer>. With an int[] the
		// list would hold the array itself, and contains would never match.
		List<Integer> hkt_mnc  = Arrays.asList(HKT_MNC);
		
		int mcc = 0;
		int mnc = 0;
		if(!TextUtils.isEmpty(networkOperator)) {
		    // a valid value exists: the first three digits are the MCC, the rest the MNC
			mcc = Integer.parseInt(networkOperator.substring(0, 3));
			// The MNC may have 2 or 3 digits, and leading zeros vanish in parsing, so "45400"
			// gives 0. A non-digit operator string throws NumberFormatException out of this
			// method.
			mnc = Integer.parseInt(networkOperator.substring(3));
			
			if (!Constants.release) Log.d("OneComm", "Sim MNC: " + mnc);
			
			if(mcc == HONGKONG_MCC) {
				if (hkt_mnc.contains(mnc)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * ctx must be an Activity, and this must run before setContentView, as requestWindowFeature
	 * requires.
	 */
	public static void hideTitle(Context ctx) {
		((Activity)ctx).requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * Formats seconds as "mm:ss", or "hh:mm:ss" from one hour up. For example, 65 gives "01:05"
	 * and 3725 gives "01:02:05". Hours do not wrap, so 360000 gives "100:00:00". Expects sec >= 0.
	 */
	public static String formatTime(int sec) {
		String format = "";
		
		int s = sec % 60;
		int m = sec / 60;
		int h = m / 60;
		m = m % 60; // minutes within the hour
		
		if(h > 0) {
			if(h < 10) {
				format += "0" + h + ":";
			} else {
				format += h + ":";
			}
		}
		
		if(m < 10) {
			format += "0" + m + ":";
		} else {
			format += m + ":";
		}
		
		if(s < 10) {
			format += "0" + s;
		} else {
			format += s;
		}
		
		if(format.equals(""))
			format = "00:00";
	
		return format;
	}
	
	/**
	 * date must be non-null.
	 */
	public static String formatDateToyyyyMMdd(Date date) {
		// A new SimpleDateFormat per call because the class is not thread-safe. It formats in the
		// device's default time zone and locale.
		DateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}
	
	public static String formatDateToyyyyMMddHHmmss(Date date) {
		if(date == null)
			return null;
		
		DateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}
	
	/**
	 * Returns null for null, empty or unparseable input. parse reads from the start of the string
	 * and ignores trailing text.
	 */
	public static Date formatyyyyMMddHHmmssToDate(String date) {
		if(date == null || date.equals(""))
			return null;
		
		DateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Date formatStringToDate(String date, String format) {
		if(date == null || date.equals(""))
			return null;
		
		// An invalid pattern throws IllegalArgumentException here, outside the try, so it reaches
		// the caller.
		DateFormat dateFormat =  new SimpleDateFormat(format);
		try {
			return dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String formatDateToString(Date date, String format) {
		if(date == null)
			return null;
		
		// The constructor sits inside the try, so an invalid pattern yields null instead of an
		// exception.
		try {
			DateFormat dateFormat =  new SimpleDateFormat(format);
			return dateFormat.format(date);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Checks if the <code>String</code> parameter is null or empty.
	 * 
	 * @param str		The string to check
	 * @return	<code>true</code> if the string is either null or empty after trimming.
	 *          <code>false</code> otherwise.
	 */
	public static boolean isNullOrEmpty(String str) {
		return ((str == null) || ("".equals(str.trim())));
	}
	
	/**
	 * Returns "" rather than null when the SIM gives no number. A value with surrounding spaces is
	 * trimmed.
	 */
	public static String getDeviceMSISDN(Context ctx) {
		// Get MSISDN from SIM card
		TelephonyManager telephonyMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String MSISDN = telephonyMan.getLine1Number();
		
		if (!Constants.release) Log.d("OneComm", "MSISDN: " + MSISDN);
		
		if (MSISDN != null && !MSISDN.equals("") && MSISDN.length() != 0) {
			return MSISDN.trim();
		}
		else {
			return "";
		}
	}
	
	public static String getIMEI(Context ctx) {
		// get IMEI from mobile phone
		TelephonyManager telephonyMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId may return null, which is mapped to "".
		String IMEI = telephonyMan.getDeviceId();		
		
		if (IMEI == null) {
			return "";
		}
		else {
			return IMEI;
		}
	}
	
	/**
	 * Generates a random UUID once and keeps it in the "com.obmemex.mobile.onecomm" preferences, so
	 * later calls return the same value until app data is cleared. apply() writes to disk
	 * asynchronously but updates the in-memory value at once.
	 */
	public static String getUUID(Context context)
	{
		SharedPreferences appPrefs = context.getSharedPreferences("com.obmemex.mobile.onecomm" ,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = appPrefs.edit();
		
		String uuid = appPrefs.getString("uuid", "");
		
		if (uuid==null||uuid.equals(""))
		{
		    uuid = UUID.randomUUID().toString();
			prefsPrivateEditor.putString("uuid", uuid);
			prefsPrivateEditor.apply();
		}
	    return uuid;	
	}
	
	public static String getIMSI(Context ctx) {
		/*
		 * From Android 10 (API 29) on, the stored UUID is used in place of the IMSI.
		 */
		if (Build.VERSION.SDK_INT >= 29) {
			// On API 29 and later the returned value is therefore an app-install identifier, not a
			// SIM value, and it changes when app data is cleared.
			return AppUtil.getUUID(ctx).trim();
		}
		else {
			// get IMSI from SIM card
			TelephonyManager telephonyMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI = telephonyMan.getSubscriberId();
			
			if (!Constants.release) Log.d("OneComm", "IMSI: " + IMSI);
			
			if (IMSI != null && !IMSI.equals("") && IMSI.length() != 0) {
				return IMSI.trim();
			}
			else {
				return "";
			}
		}		
	}
	
	public static String getModel() {
		// Get the model number of the Android Device (i.e, SAMSUNG-GTI9100)
		String model = Build.BRAND.trim();
		String deviceNode = Build.MODEL.trim();
		
		if (model != null && deviceNode != null) {
			// Only the brand is upper-cased; the model keeps its case, for example "samsung" and
			// "GT-I9100" give "SAMSUNG-GT-I9100".
			return model.toUpperCase() + "-" + deviceNode;
		}
		else {
			return "";
		}
	}
	
	public static String getDeviceOS() {
		// Get the version of the Android OS that the Android Device is running (i.e, ANDROID-8.0)
		String version = Build.VERSION.RELEASE.trim();
		
		if (version == null) {
			return "";		
		}
		else {
			return "ANDROID-" + version;
		}
	}
	
	/**
	 * Get version from Android Manifest XML, prefixed with the user type
	 */
	public static String getAppVersion(Context ctx) {
		
		// Reported if the package lookup below fails.
		String versionName = "0.0.0";
		DataManipulate dm = new DataManipulate(ctx);
		
		try {
			// The ComponentName serves only to obtain ctx's package name.
			ComponentName comp = new ComponentName(ctx, ctx.getClass());
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
			
		String specialDigit = "";
		// The prefix is "NW" when the stored flag equals "true" in any case, otherwise "SL". The
		// result looks like "NW;v" followed by the versionName.
		if (dm.getIsOneCommUser().equalsIgnoreCase("true")) {
			specialDigit = "NW";
		}
		else {
			specialDigit = "SL";
		}
		
		return specialDigit + ";v" + versionName;		
	}
	
	/**
	 * Forces a local logout after an authentication failure. It tears down SIP when connected or
	 * connecting, stops the background services, cancels notifications and stores what the next
	 * login must do.
	 */
	public static void AccountAuthenIncorrectLogout(Context ctx, DataManipulate dataManipulate, String errorCode) {
		
		if (MobileSipService.getInstance().isConnected() || NetworkManager.CHANGE_TO_CONNECTING) {
			NetworkManager.CHANGE_TO_CONNECTING = true;
			DialPadActivity.turnAutoStartOn(ctx, false);
			
			// Cancel the ongoing notification.
			String channelName = ctx.getString(R.string.channel_name);
			NotificationManager notification = ((NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE));
			// Notification channels exist only from API 26. Creating one with an existing ID
			// updates it rather than adding another.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel("my_channel_01", channelName, NotificationManager.IMPORTANCE_LOW);
		        notification.createNotificationChannel(channel);
			}			
			
			notification.cancel(1);			
			
			// Close the SIP service
			MobileSipService.getInstance().close(ctx);
		}
		
		dataManipulate.setIsLogin("NO");
		
		// stop the NetworkCheckingService and SmartLineService
		if (!Constants.release) Log.d("OneComm", "AccountPasswordIncorrectLogout - stop the NetWorkCheckingService and SmartLineService");
		boolean stopNetworkCheckingService = ctx.stopService(new Intent(ctx, NetWorkCheckingService.class));
		ctx.stopService(new Intent(ctx, SmartLineService.class));
		if (!Constants.release) Log.d("OneComm", "AccountPasswordIncorrectLogout - stop result: " + stopNetworkCheckingService);
		
		// stop the DownloadLogoService
		ctx.stopService(new Intent(ctx, DownloadLogoService.class));
		if (!Constants.release) Log.d("OneComm", "AccountPasswordIncorrectLogout - stop DownloadLogoService Class");
		
		// clear the updatePromptDate
		dataManipulate.setUpdatePromptDate(null);			 
		NotificationManager mgr = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// These IDs must match those used when the notifications were posted. Any new notification
		// that should vanish on logout needs its ID listed here.
		mgr.cancel(1001);
		mgr.cancel(1011);
		mgr.cancel(1012);
		mgr.cancel(1013);
		mgr.cancel(1014);
		mgr.cancel(1015);
		mgr.cancel(7023);
		
		// errorCode must be non-null. Codes other than these two only log out and set no force
		// flag.
		if(errorCode.equals("AUTH_FAIL_DEVICE_PIN")) {
			dataManipulate.setNeedForceChangeDevicePin("TRUE");
		} else if (errorCode.equals("AUTH_FAIL_PASSWORD")) {
			dataManipulate.setNeedForceLogout("TRUE");
		}
	}
	
	public static String getApplicationName(Context ctx) {
		PackageManager packageManager = ctx.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		// Falls back to "(unknown)" when the package lookup fails.
		final String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo)
				: "(unknown)");
		
		if (!Constants.release) Log.d("OneComm", "ApplicationName: " + applicationName);
		
		return applicationName;
	}
	
	static String getLocalIpAddress() 
	{
	    try {
	    	 for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		    	 NetworkInterface intf = en.nextElement();
			     for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
			    	 InetAddress inetAddress = enumIpAddr.nextElement();
	                 if (!inetAddress.isLoopbackAddress()) {
	                	 String ipaddress = inetAddress.getHostAddress();
	                	 if (InetAddressUtils.isIPv4Address(ipaddress)) {
	                		 return ipaddress;
	                	 }
	                 }
			     }
	         }
	    } catch (Exception ex) {
	        Log.e("IP Address", ex.toString());
	    }
	    return null;
	}
	
	public static String ifNullConvertToEmptyString(String str) {
		if(str == null) {
			return "";
		} else {
			return str;
		}
	}
	
}
