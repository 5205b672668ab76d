/*
 * Keeps the FCM registration token and sends it to the app's servers. onTokenRefresh stores the
 * new token in the static refreshedToken and then calls sendRegistrationToServer, which does
 * nothing unless a call-through mobile number is stored. For feature groups "1" and "3" it can
 * register the token through OfficeCallIndicatorActivity after a successful mobile-number lookup.
 * When voicemail or eFax is on, it registers through GCMServerUtilities. getToken gives other
 * callers the cached token and fetches it on first use.
 */
package com.obmemex.mobile.hktsmartline;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.InstanceIdResult;
import com.obmemex.mobile.hktsmartline.activity.OfficeCallIndicatorActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static String senderId = "YOUR_SENDER_ID";
    /**
     * Shared cache of the last token, written by onTokenRefresh and lazily by getToken.
     */
    public static String refreshedToken;
    private final String FGNAME_REACH_ME_EVERYWHERE = "1";
    private final String FGNAME_OUT_OF_TOWN = "3";


    @Override
    public void onTokenRefresh() {
        refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Log
        Log.d("iFMC", "Refreshed FCM token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);

    }

    private void sendRegistrationToServer(String token) {

        DataManipulate dataManipulate = new DataManipulate(MyInstanceIDListenerService.this);
        String callThroughMobileNumber = dataManipulate.getCallThroughMobileNumber();
        if (!callThroughMobileNumber.equals("")) {
            if (dataManipulate.getFeatureGroup().equalsIgnoreCase(FGNAME_REACH_ME_EVERYWHERE) || dataManipulate.getFeatureGroup().equalsIgnoreCase(FGNAME_OUT_OF_TOWN)) {
                if (Constants.debugMultiDevicesLabel) {
                    SharedPreferences pref = getSharedPreferences("com.obmemex.mobile.onecomm", 0);
                    SharedPreferences.Editor editor = pref.edit();

                    // The preference keyed by the string form of Constants.getMobileNumberAPI is a
                    // pending flag that defaults to true; after one failed lookup it is stored as
                    // false, so later token refreshes skip the lookup.
                    boolean todoGetMobileNumber = pref.getBoolean(String.valueOf(Constants.getMobileNumberAPI), true);
                    if (!Constants.release)
                        Log.d("OneComm", "todoGetMobileNumberAPI: " + todoGetMobileNumber);
                    if (todoGetMobileNumber) {
                        String getMobileNumberResult = GCMServerUtilities.callAPIGetMobileNumber(MyInstanceIDListenerService.this, dataManipulate, "MyInstanceIDListenerService");
                        if (!Constants.release)
                            Log.d("OneComm", "getMobileNumberResult: " + getMobileNumberResult);

                        // Only the result "0" counts as success; null or any other code takes the
                        // failure path.
                        if (getMobileNumberResult != null && getMobileNumberResult.equals("0")) {
                            OfficeCallIndicatorActivity.regOrDeRegBroadsoftNotification(MyInstanceIDListenerService.this, dataManipulate, token, null);
                        } else {
                            if (!Constants.release)
                                Log.d("OneComm", "Get mobile number failed.");

                            editor.putBoolean(String.valueOf(Constants.getMobileNumberAPI), false);
                            editor.apply();
                        }
                    }
                }
            }

            if (dataManipulate.getVoicemail().equals("TRUE") || dataManipulate.getEfaxStatus().equals("active")) {
                // getToken returns the value cached by onTokenRefresh, or "" when no token can be
                // obtained.
                String registeredID = MyInstanceIDListenerService.getToken();
                if (!Constants.release)
                    Log.d("OneComm", "FCMIntentService Fujitsu onRegistered " + registeredID);
                GCMServerUtilities.register(MyInstanceIDListenerService.this, registeredID);
            }
        }

    }

    /**
     * Returns the cached token and fetches it on first use; it never returns null, and an empty
     * string means no token is available yet.
     */
    public static String getToken() {

        if (refreshedToken == null) {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (!Constants.release)
                Log.d("OneComm", "get FCM token: " + refreshedToken);

        }

        if (refreshedToken == null) {
            if (!Constants.release)
                Log.d("OneComm", " FCM token is also null");

            return "";
        }

        return refreshedToken;
    }

    /**
     * Asynchronous variant: the listener runs only on success, and no failure callback is
     * attached.
     */
    public static void getToken1(OnSuccessListener<InstanceIdResult> onSuccessListener) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(onSuccessListener);
    }

}
