/*
 * Receives Firebase data messages and turns them into fax, voicemail and call events for the user.
 * onMessageReceived reads the string fields from the payload and drops the message unless the
 * stored login flag is "YES". It then takes exactly one branch, testing data1, alert and type in a
 * fixed order. Incoming fax and voicemail branches set a DataManipulate flag, broadcast a badge
 * refresh and call generateNotification. That method builds a notification whose icon, target
 * activity, "fromNoti" extra and id depend on NotiType. Call pushes instead start a SIP
 * registration or dismiss the in-call dialer, and the static PushMessageUtilities.isNewIncoming
 * flag links the two call message kinds.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obmemex.mobile.hktsmartline.activity.HandleGeneralNotification;
import com.obmemex.mobile.hktsmartline.activity.HandleMessagingNotification;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.PushMessageUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.linphone.InCallScreen;
import org.linphone.LinphoneService;

public class MyFcmListenerService extends FirebaseMessagingService {
    String callingNo;
    String appearance;
    String callTo;
    String senderName;
    public final String FGNAME_OUT_OF_TOWN = "3";

    /**
     * Notification categories; generateNotification maps each one to an icon, a handling activity,
     * a "fromNoti" extra and a fixed notification id.
     */
    private enum NotiType {
        FAX_IN, VM_IN, FAX_OUT_OK, FAX_OUT_FAIL, OTHERS, UNLIMITED_PLAN
    }

    public MyFcmListenerService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        Log.d("OneComm", "Type: " + from);
        Log.d("OneComm", "Data: " + data);

        // Each payload field is read as a nullable string, so a missing key gives null rather than
        // an error, and the branches below check for null before matching.
        String type;
        if (data.get("type") == null) {
            type = null;
        } else {
            type = data.get("type").toString();

        }

        String alert;
        if (data.get("alert") == null) {
            alert = null;
        } else {
            alert = data.get("alert").toString();
        }

        String badge;
        if (data.get("badge") == null) {
            badge = null;
        } else {
            badge = data.get("badge").toString();
        }

        String data1;
        if (data.get("data1") == null) {
            data1 = null;
        } else {
            data1 = data.get("data1").toString();
        }
        String callingNumber;
        if (data.get("callingNumber") == null) {
            callingNumber = null;
        } else {
            callingNumber = data.get("callingNumber").toString();
        }

        if (!Constants.release) {
            Log.d("OneComm", "MyFCMListenerService onMessage " + alert + " badge: " + badge + " data1: " + data1);
        }


        DataManipulate dataManipulate = new DataManipulate(MyFcmListenerService.this);
        // getIsLogin is compared with equals directly, so it must return a non-null string; any
        // value other than exactly "YES" drops the message with no notification and no stored
        // state.
        String isLogin = dataManipulate.getIsLogin();

        if (!isLogin.equals("YES")) {
            if (!Constants.release)
                Log.d("OneComm", "Received Notification, but user is not login, ignore");
            return;
        }

        // Branch order decides the outcome: a data1 containing both "FAXIN" and "VMIN" is handled
        // as a fax. data1 is upper-cased so its match ignores case, while the alert text fallbacks
        // are case-sensitive and apply only to fax-in and fax-fail. A message matching no test
        // falls through to the general notification with the raw alert, which may be null.
        if ((data1 != null && data1.toUpperCase().contains("FAXIN"))
                || (alert != null && alert.contains("get a fax message from"))) {
            // fax in
            if (dataManipulate.getEfaxStatus().equals("active")) {
                // The badge flag is stored before the broadcast so receivers that refresh the
                // badge read the new value; nothing at all happens unless the eFax status is
                // "active".
                dataManipulate.setHaveFaxNoti("TRUE");
                sendUpdateNotiBroadcast();
                generateNotification(this, NotiType.FAX_IN, alert);
            }

        } else if (data1 != null && data1.toUpperCase().contains("VMIN")) {
            // vm in
            if (dataManipulate.getVoicemail().equals("TRUE")) {
                // Voicemail is recorded and shown only while the voicemail setting is "TRUE";
                // otherwise the message is dropped silently.
                dataManipulate.setHaveVMNoti("TRUE");
                sendUpdateNotiBroadcast();
                generateNotification(this, NotiType.VM_IN, alert);
            }

        } else if (data1 != null && data1.toUpperCase().contains("FAXOK")) {
            // fax out ok - no noti badge
            if (dataManipulate.getEfaxStatus().equals("active")) {
                // Outgoing fax results only show a notification: no badge flag is set and no
                // broadcast is sent.
                generateNotification(this, NotiType.FAX_OUT_OK, alert);
            }

        } else if ((data1 != null && data1.toUpperCase().contains("FAXFAIL"))
                || (alert != null && alert.contains("failed to arrive at the remote"))) {
            // fax out failed - no noti badge
            if (dataManipulate.getEfaxStatus().equals("active")) {
                generateNotification(this, NotiType.FAX_OUT_FAIL, alert);
            }

        } else if (type != null && type.toUpperCase().contains("NEWCALL") && callingNumber != null) {
            // Takes the user part of a SIP-style address, for example "sip:12345@host" splits on
            // ":" to "12345@host" and then on "@" to "12345".
            String callFrom =callingNumber.split(":")[1].split("@")[0];
            if (!Constants.release)
                Log.d("OneComm", "MyFCMListenerService sim ring push message type: " + type + " call from: " + callFrom);
            Log.d("OneComm","appearance value="+data.get("appearance"));

            Log.d("OneComm","check Condition="+dataManipulate.getOpenBizTravelerApp());
            Log.d("OneComm","MobileSipService.getInstance().isConnected() = "+MobileSipService.getInstance().isConnected());

            // Registration needs all of these: softphone on, feature group FGNAME_OUT_OF_TOWN
            // ("3"), traveler app not open, and either the SIP service disconnected or Linphone
            // not ready. When any one fails, only the arrival time and caller are stored below.
            if(dataManipulate.getSoftphone().equals("TRUE")  &&
               dataManipulate.getFeatureGroup().equalsIgnoreCase(FGNAME_OUT_OF_TOWN) &&
               !dataManipulate.getOpenBizTravelerApp()     &&
               (!MobileSipService.getInstance().isConnected() || !LinphoneService.isready())) {
                String appearancemodule = data.get("appearance");
                Log.d("OneComm","Out of Service Get In Here");
                // A missing or empty appearance skips registration but still lets the arrival time
                // and caller be recorded.
                if(appearancemodule==null || appearancemodule.equalsIgnoreCase("")){

                }else {
                    //check is_unlimited_plan for this account
                    String isUnlimited= CloudBucket.isUnlimitedPlan(MyFcmListenerService.this);

                    // A null result returns before the arrival time and caller are stored, and
                    // "true" shows the unlimited-plan notification and also returns, so only other
                    // values reach registration.
                    if(isUnlimited==null){  //device pin is invalid
                        if (!Constants.release)
                            Log.d("OneComm", "MyFCMListenerService, account have invalid device pin");
                        return;
                    }else if(isUnlimited.equalsIgnoreCase("true")) {

                        if (!Constants.release)
                            Log.d("OneComm", "MyFCMListenerService, user is in unlimited plan");
                        generateNotification(this, NotiType.UNLIMITED_PLAN, getString(R.string.new_call_push_message_is_unlimited_plan_text));
                        return;

                    }

                    // The flag is set before doSipReg so that a later CALLUPD message can tell the
                    // dialer was opened by this push.
                    PushMessageUtilities.isNewIncoming = true;
                    PushMessageUtilities.doSipReg(this, callFrom, appearancemodule);
                }

            }

                // The arrival time becomes a 14-digit local timestamp, year first down to seconds;
                // it and the caller are stored for every NEWCALL that did not return early above.
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                String mydate = df.format(c);

                dataManipulate.setPushMessageComingTime(mydate);
                dataManipulate.setSimRingCallFrom(callFrom);



        } else if (type != null && type.toUpperCase().contains("CALLUPD")) {
            if (!Constants.release)
                Log.d("OneComm", "FCMIntentService sim ring push message type: " + type);

            // Only a dialer opened by a push-started call is rejected; a CALLUPD that finds no
            // dialer, or finds isNewIncoming unset, does nothing.
            if (InCallScreen.getDialer() != null && PushMessageUtilities.isNewIncoming) {
                //pop up dialer should be dismissed
                if (!Constants.release)
                    Log.d("OneComm", "FCMIntentService, close the fake incoming call view ");

                InCallScreen.getDialer().reject();
            }

        } else {
            // general
            generateNotification(this, NotiType.OTHERS, alert);
        }
    }

    /**
     * Sends an implicit broadcast with the app's updatenotibadge action and no extras, so
     * components listening for it can refresh the unread badge.
     */
    private void sendUpdateNotiBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.obmemex.mobile.hktsmartline.intent.updatenotibadge");
        sendBroadcast(intent);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, NotiType notiType, String notificationDetail) {
        Intent notificationIntent;
        int appIconResId = 0;
        // Each type gets a fixed id below, so a new notification of one type replaces the previous
        // one of that type while different types coexist.
        int notificationId = 0;
        long when = System.currentTimeMillis();
        String title = context.getString(R.string.app_name);
        final String id = "my_channel_01";
        final String appname = context.getString(R.string.channel_name);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8.0 and later the channel must exist before posting; creating a channel again
        // with the same id is harmless, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(id, appname, NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            notificationManager.createNotificationChannel(mChannel);
        }

        // For example FAX_IN uses ic_email, opens HandleMessagingNotification with
        // "fromNoti"="FAXIN" and id 1011; fax-out, unlimited-plan and general types open
        // HandleGeneralNotification instead.
        switch (notiType) {
            case FAX_IN:
                appIconResId = R.drawable.ic_email;
                notificationIntent = new Intent(context, HandleMessagingNotification.class);
                notificationIntent.putExtra("fromNoti", "FAXIN");
                notificationId = 1011;
                break;

            case VM_IN:
                appIconResId = R.drawable.icon_vm;
                notificationIntent = new Intent(context, HandleMessagingNotification.class);
                notificationIntent.putExtra("fromNoti", "VMIN");
                notificationId = 1012;
                break;

            case FAX_OUT_OK:
                appIconResId = R.drawable.ic_email;
                notificationIntent = new Intent(context, HandleGeneralNotification.class);
                notificationIntent.putExtra("fromNoti", "FAXOK");
                notificationId = 1013;
                break;

            case FAX_OUT_FAIL:
                appIconResId = R.drawable.ic_email;
                notificationIntent = new Intent(context, HandleGeneralNotification.class);
                notificationIntent.putExtra("fromNoti", "FAXFAIL");
                notificationId = 1014;
                break;
            case UNLIMITED_PLAN:
                appIconResId = R.drawable.noti_icon;
                notificationIntent = new Intent(context, HandleGeneralNotification.class);
                notificationIntent.putExtra("fromNoti", "UNLIMITEDPLAN");
                notificationId = 1018;
                break;
            case OTHERS:
                appIconResId = android.R.drawable.ic_menu_info_details;
                notificationIntent = new Intent(context, HandleGeneralNotification.class);
                notificationIntent.putExtra("fromNoti", "OTHERS");
                notificationId = 1015;
                break;

            default:
                notificationIntent = null;

        }

        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationBuilder = new Notification.Builder(context, id);
        } else {
            notificationBuilder = new Notification.Builder(context);
        }
        notificationBuilder.setSmallIcon(appIconResId)
                .setContentTitle(title)
                .setContentText(notificationDetail);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder
                    .setChannelId(id)
                    .build();
        }
        notificationBuilder.setWhen(when);
        notificationBuilder.setShowWhen(true);
        notificationBuilder.setLights(1, 0, 15000);
        // With auto-cancel off, tapping the notification opens its activity but leaves the
        // notification in the shade.
        notificationBuilder.setAutoCancel(false);

        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target activity
        // and delivers the intent to its onNewIntent instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent intent =
                null;
        // Android 12 and later require an explicit mutability flag
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request code is the notification id, so FLAG_CANCEL_CURRENT replaces only the
            // intent of the notification this one replaces.
            intent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        notificationBuilder.setContentIntent(intent);
        // Sound and vibration are produced directly by setNotificationParams from the current
        // ringer mode, just before the notification is posted.
        setNotificationParams(context, null);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Plays feedback by hand according to the ringer mode. Silent mode does nothing. Vibrate mode
     * vibrates once for 500 ms. Normal mode plays the default notification sound and also vibrates
     * for 500 ms when the system reports that notifications should vibrate.
     */
    public static void setNotificationParams(Context context, Notification notification) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                if (!Constants.release)
                    Log.d("OneComm", "CURRENT RINGER MODE: SILENT");

                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (!Constants.release)
                    Log.d("OneComm", "CURRENT RINGER MODE: VIBRATE");

                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // VibrationEffect is used on Android 8.0 and later, and the older millisecond
                // overload below it on earlier versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(500);
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Notification.Builder oriBuilder = new Notification.Builder(context);

                //set default notification sound
                try {
                    // Any failure while fetching or playing the default sound, including
                    // getRingtone returning null, is printed and ignored, so the vibration check
                    // below still runs.
                    Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), ringtoneUri);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean should = audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION);
                if (should) {
                    if (!Constants.release)
                        Log.d("OneComm", "CURRENT RINGER MODE: NORMAL + VIBRATE " + should);

                    Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // This branch null-checks the vibrator before use, so a device without one
                    // simply skips vibration.
                    if (vib != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vib.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vib.vibrate(500);
                        }
                    }

                } else {
                    if (!Constants.release)
                        Log.d("OneComm", "CURRENT RINGER MODE: NORMAL + VIBRATE " + should);
                    long[] vibrate = null;
                    oriBuilder.setVibrate(vibrate);
                }
        }


    }


}
