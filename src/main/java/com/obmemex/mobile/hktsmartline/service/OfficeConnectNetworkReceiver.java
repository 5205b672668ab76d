/*
 * Watches connectivity broadcasts and, for a logged-in user with the office-connect option on,
 * decides whether the device is in the office by matching the connected Wi-Fi SSID to a saved one.
 * The result is compared with the in-office flag stored by the previous check, and only a change
 * is stored and passed on. checkPMNotification then compares the expected presence mode with the
 * selected one, and showPMNotification posts a silent notice that opens HandleGeneralNotification
 * when tapped. State between broadcasts lives only in DataManipulate, since a new instance is
 * built on each receive.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.activity.HandleGeneralNotification;
import com.obmemex.mobile.hktsmartline.activity.OfficeConnectActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class OfficeConnectNetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DataManipulate dm = new DataManipulate(context);
        // Login is stored as a string; any value other than exactly "YES" counts as logged out,
        // and the receiver then does nothing.
        boolean isLogin = dm.getIsLogin().equals("YES");
        if (isLogin && dm.getOfficeConnectStatus()) {
            if (!Constants.release) Log.d("OneComm", "Checking in office");
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as connected, so the SSID check can run
            // before the link is fully up; a null active network means no connection.
            boolean currentConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
            if (!Constants.release) Log.d("OneComm", "is connected: " + currentConnected);
            boolean currentInOffice = false;
            if (currentConnected) {
                // Only Wi-Fi can mean in-office; a mobile or other network leaves currentInOffice
                // false, which reads as out of office.
                boolean isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
                if (!Constants.release) Log.d("OneComm", "netwrok type is wifi: " + isWifi);
                if (isWifi) {
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wm.getConnectionInfo();
                    String connectedSsid = wifiInfo.getSSID();
                    if (!Constants.release) Log.d("OneComm", "wifiInfo.getSSID(): " + connectedSsid);
                    String savedSsid = dm.getOfficeConnectSSID();
                    if (!Constants.release) Log.d("OneComm", "saved SSID:  " + savedSsid);
                    // Android wraps a UTF-8 SSID in double quotes, so they are stripped before the
                    // exact, case-sensitive comparison with the saved SSID; e.g. OfficeNet in
                    // quotes becomes OfficeNet.
                    if (OfficeConnectActivity.removeQuotes(connectedSsid).equals(savedSsid)) {
                        currentInOffice = true;
                    }
                }
            }
            if (!Constants.release) Log.d("OneComm", "Currently in office: " + currentInOffice);
            // Only a change against the last stored state goes further, so repeated broadcasts
            // while staying in or out of the office post nothing; the new state is saved first so
            // the next broadcast compares against it.
            if (currentInOffice != dm.getOfficeConnectLasttimeInOffice()) {
                dm.setOfficeConnectLasttimeInOffice(currentInOffice);
                checkPMNotification(currentInOffice, dm, context);
            }
        }
    }


    /**
     * Maps in-office to MODE_PRIVATE and out-of-office to MODE_EVERYWHERE, and posts a notice only
     * when the selected presence mode differs from that target.
     */
    private void checkPMNotification(boolean currentIsOffice, DataManipulate dm, Context context) {
        if (currentIsOffice) {
            // should PRIVATE_MODE
            if (!dm.getSelectedPresMgntMode().equals("MODE_PRIVATE")) {
                // current mode is not PRIVATE_MODE, need to change mode
                showPMNotification("MODE_PRIVATE", context);
            }
        } else {
            // should EVERYWHERE_MODE
            if (!dm.getSelectedPresMgntMode().equals("MODE_EVERYWHERE")) {
                // current mode is not EVERYWHERE_MODE, need to change mode
                showPMNotification("MODE_EVERYWHERE", context);
            }
        }

    }


    private void showPMNotification(String mode, Context context) {
        String comment = "";
        long penWhen = System.currentTimeMillis();
        String penAppname = context.getString(R.string.app_name);
        String penChannelName = context.getString(R.string.channel_name);
        String channelID = "my_channel_01";

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating one whose ID already exists does not add a
        // second channel, so this can run on every notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    channelID,
                    penChannelName,
                    NotificationManager.IMPORTANCE_LOW /*Set the importance level */
            );
            mNotificationManager.createNotificationChannel(mChannel);

        }

        Intent intent = new Intent(context, HandleGeneralNotification.class);

        // Each caller passes one of these two modes; any other value would leave the text empty.
        switch (mode) {
            case "MODE_PRIVATE":
                comment = "You are in office now. Please turn Presence Management mode to Reach Me at Office.";

                break;

            case "MODE_EVERYWHERE":
                comment = "You are out of office now. Please turn Presence Management mode to Reach Me Anywhere.";
                break;
        }

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, channelID);
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setSmallIcon(R.drawable.noti_icon);
        builder.setContentTitle(penAppname);
        builder.setContentText(comment);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelID)
                    .build();
        }
        builder.setWhen(penWhen);
        builder.setSound(null);
        builder.setVibrate(null);
        // The notice stays in the shade after a tap, and IMPORTANCE_LOW plus null sound and
        // vibration keep it silent.
        builder.setAutoCancel(false);
        int flags;


        // CLEAR_TOP with SINGLE_TOP reuses a HandleGeneralNotification already on top of its task
        // instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE;
        // FLAG_CANCEL_CURRENT with the fixed request code 0 drops any earlier pending intent for
        // this activity before making the new one.
        if (Build.VERSION.SDK_INT >= 31) {
            flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        } else {
            flags = PendingIntent.FLAG_CANCEL_CURRENT;
            pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        }

        builder.setContentIntent(pendingIntent);
        // The fixed ID 1016 makes each new in- or out-of-office notice replace the previous one
        // rather than add a second.
        mNotificationManager.notify(1016, builder.build());
    }


}
