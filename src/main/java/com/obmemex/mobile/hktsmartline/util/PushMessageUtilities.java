/*
 * Starts SIP registration in response to a push message. doSipReg records the caller number and
 * auto-answer value in static fields, clears NetworkManager.CHANGE_TO_CONNECTING, and launches a
 * background task. The task fetches the user profile and, when the softphone setting is "TRUE",
 * renews the SIP credentials, then stores status and credentials in the
 * "com.obmemex.mobile.onecomm" preferences. Back on the UI thread, the result code decides whether
 * auto-start is switched on and whether MobileSipService starts an HTTPS login.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.model.ModifySipCredentials;
import com.obmemex.mobile.hktsmartline.model.UserProfile;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;

import org.linphone.NetworkManager;

public final class PushMessageUtilities {

	/**
	 * These are public statics overwritten by every doSipReg call, so only the most recent push's
	 * number and auto-answer value are held.
	 */
	public static String incomingCallNumber;
	public static String appearance;
	public static boolean isNewIncoming = false;

	/**
	 * Result codes passed from doInBackground to onPostExecute. doInBackground itself returns only
	 * NO_INTERNET_CONNECTION, ACCOUNT_NORMAL or ACCOUNT_NOT_CHECK.
	 */
	private static final int NO_INTERNET_CONNECTION = 2002;
	private static final int ACCOUNT_NORMAL = 0;
	private static final int ACCOUNT_SUSPENDED = 5011;
	private static final int ACCOUNT_TOS = 5012;
	private static final int ACCOUNT_TERMINATED = 5013;
	private static final int ACCOUNT_IDD_TIDD = 5014;
	private static final int ACCOUNT_NOT_CHECK = 5015;
	private static final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
	private static final int ACCOUNT_INVALID_PASSWORD = 5017;
	
	public static void doSipReg(Context context, String callerPhoneNo, String autoAnswer) {

		if (!Constants.release)
			Log.d("OneComm", "PushMessageUtilities, doSipReg");

		if (!Constants.release)
			Log.d("OneComm", "(autoConnectTimer) NetworkManager.CHANGE_TO_CONNECTING = f 2");
		NetworkManager.CHANGE_TO_CONNECTING = false;
		incomingCallNumber = callerPhoneNo;
		appearance = autoAnswer;

		// A new task object is created per call because an AsyncTask instance can be executed only
		// once.
		SipRegAsyncTask first = new SipRegAsyncTask();
		first.execute(context);
	}

	private static class SipRegAsyncTask extends
			AsyncTask<Object, Void, Integer> {

		/**
		 * Both fields are set in doInBackground and read in onPostExecute, which AsyncTask runs
		 * only after the background step has returned.
		 */
		Context ctx;
		DataManipulate data;

		protected void onPreExecute() {
			super.onPreExecute();
			if (!Constants.release)
				Log.d("OneComm", "PushMessageUtilities, First Async Task Start");
		}

		@Override
		protected Integer doInBackground(Object... params) {

			ctx = (Context) params[0];

			UserProfile userProfile = null;
			ModifySipCredentials modifySipCredentials = null;

			// The profile request and the credential renewal both send the PID, UID, password and
			// device PIN held by DataManipulate.
			data = new DataManipulate(ctx);
			userProfile = PlatformAPI.autoRetrieveUserProfileSmartLineWithRetrvProfile5(
					ctx, data.getPID(), data.getUID(), data.getPwd(),
					data.getDevicePin());
			// When the softphone value is anything other than "TRUE", modifySipCredentials stays
			// null. The success condition below then cannot hold, so the task reports
			// ACCOUNT_NOT_CHECK.
			if (new DataManipulate(ctx).getSoftphone().equals("TRUE")) {
				modifySipCredentials = PlatformAPI.renewSipPassword(ctx,
						data.getPID(), data.getUID(), data.getPwd(),
						data.getDevicePin());
			}

			// check connectivity error
			if (userProfile.isConnectServerFailedFlag())
				return NO_INTERNET_CONNECTION;

			if (!Constants.release)
				Log.d("OneComm", "PushMessageUtilities - auto retrieve profile "
						+ userProfile.getResultCode() + " - "
						+ userProfile.getMessage());
			// Success needs both calls to return result code "0" and a non-empty SIP password.
			// Only then are status, IDD status, SIP number, auth user, domain and password written
			// together in one commit.
			if (userProfile != null && "0".equals(userProfile.getResultCode())
					&& modifySipCredentials != null
					&& "0".equals(modifySipCredentials.getResultCode())
					&& null != modifySipCredentials.getSipPwd()
					&& !modifySipCredentials.getSipPwd().equals("")) {

				if (!Constants.release)
					Log.d("OneComm", "PushMessageUtilities - auto retrieve profile success");
				SharedPreferences appInfo = ctx.getSharedPreferences(
						"com.obmemex.mobile.onecomm", 0);
				SharedPreferences.Editor appInfoEditor = appInfo.edit();
				appInfoEditor.putString("status", userProfile.getStatus());
				appInfoEditor.putString("iddstatus",
						userProfile.getIddStatus());
				appInfoEditor.putString("sipNumber",
						modifySipCredentials.getSipPhoneNum());
				appInfoEditor.putString("sipAuthUser",
						modifySipCredentials.getSipAuthUsr());
				appInfoEditor.putString("sbcDomain",
						modifySipCredentials.getSbcDomain());
				appInfoEditor
						.putString("sipPwd", modifySipCredentials.getSipPwd());
				appInfoEditor.commit();
				return ACCOUNT_NORMAL;
			} else {
				if (!Constants.release)
					Log.d("OneComm", "PushMessageUtilities - auto retrieve profile fail");
				return ACCOUNT_NOT_CHECK;
			}
		}

		/**
		 * Runs on the UI thread. ACCOUNT_NOT_CHECK matches none of the branches below, so a failed
		 * profile or credential check leaves the auto-start setting as it was.
		 */
		protected void onPostExecute(Integer resultCode) {

			if (!Constants.release)
				Log.d("OneComm", "userProfile.getResultCode = " + resultCode);
			
			if (resultCode != null && resultCode.equals(ACCOUNT_NORMAL)) {

				if (!Constants.release)
					Log.d("OneComm", "PushMessageUtilities - First Async Task Success");

				if (!Constants.release)
					Log.d("OneComm", "PushMessageUtilities - Start Sip Reg");

				// Auto-start is switched on before the network check, so it stays on even when the
				// SIP login below is skipped.
				DialPadActivity.turnAutoStartOn(ctx, true);

				// no SIP registration over mobile data unless 3G VoIP is allowed
				if (AppUtil.getDataConnectionStatus(ctx) == 2
						&& (AppUtil.getDataConnectionStatus(ctx) != 2 || data
								.getAllow3GVoip().equals("FALSE"))) {

					// This branch is reached only when the connection status is 2 and
					// getAllow3GVoip returns "FALSE". Any other status, or any other allow value,
					// goes to the login branch instead.
					if (!Constants.release)
						Log.d("OneComm", "PushMessageUtilities - Cannot do sip reg in 3G");
				} else {
					// The Handler is bound to the main looper, so httpsLogin receives a UI-thread
					// handler.
					MobileSipService.getInstance().httpsLogin(ctx,
							new Handler(Looper.getMainLooper()));
					if (!Constants.release)
						Log.d("OneComm", "check incoming call");
				}

			} else if (resultCode != null
					&& resultCode.equals(NO_INTERNET_CONNECTION)) {
				if (!Constants.release)
					Log.d("OneComm", "PushMessageUtilities - Cannot do sip reg, no internet connection");
				// A connectivity failure switches auto-start off, unlike the unchecked-account
				// case, which leaves it unchanged.
				DialPadActivity.turnAutoStartOn(ctx, false);
			} else if (resultCode != null && !resultCode.equals(ACCOUNT_NOT_CHECK)) {
				if (!Constants.release)
					Log.d("OneComm", "PushMessageUtilities - Cannot do sip reg, no any account information");
				DialPadActivity.turnAutoStartOn(ctx, false);
			}

			super.onPostExecute(resultCode);
		}
	}
}
