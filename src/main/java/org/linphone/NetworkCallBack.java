/*
 * Keeps the SIP core's registration in step with the device's network state by reacting to system
 * network callbacks. When a network appears, it either starts a full HTTPS login (if the core is
 * not ready) or flips the core's reachability off and on so it re-registers over the new network.
 * The out-of-town flag suppresses both paths and is then cleared. When the tracked network is
 * lost, a 5-second timer runs; if no network has returned by then, it marks the core unreachable
 * and ends calls or unregisters. The flag isAvailable and the string availableNetwork are shared
 * between the callbacks and the timer thread.
 */
package org.linphone;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.DialPadActivity;
import com.obmemex.mobile.hktsmartline.activity.CallMgntPresenceMgntActivity;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneCore;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkCallBack extends ConnectivityManager.NetworkCallback {

    public final String FGNAME_OUT_OF_TOWN = "3";
    private final int NO_INTERNET_CONNECTION = 2002;
    public static final int PRES_MGNT_SUCCESS_FOREIGN = 2009;
    public static final int VOIP_3G_NOT_ALLOWED = 2016;
    public static final int PRES_MGNT_ENQUIRY_UNAUTHORIZED_FAIL = 2017;

    private final int ACCOUNT_NORMAL = 0;
    private final int ACCOUNT_SUSPENDED = 5011;
    private final int ACCOUNT_TOS = 5012;
    private final int ACCOUNT_TERMINATED = 5013;
    private final int ACCOUNT_IDD_TIDD = 5014;
    private final int ACCOUNT_NOT_CHECK = 5015;
    private final int ACCOUNT_INVALID_DEVICE_PIN = 5016;
    private final int ACCOUNT_INVALID_PASSWORD = 5017;

    /**
     * Set true by onAvailable and false by onLost for the tracked network; the timer task reads it
     * on its own thread to tell whether a network came back within the delay.
     */
    private boolean isAvailable;
    /**
     * String form of the network last passed to onAvailable, so that onLost can tell when the
     * current network is lost rather than some other one.
     */
    private String availableNetwork;
    private ConnectivityManager conn;
    private DataManipulate dataStorage;
    private NetworkInfo lNetworkInfo;
    private LinphoneCore lLinphoneCore;

    private Context context;
    /**
     * Snapshot of the core's in-call state, taken just before each reachability toggle; it is
     * public so that other code can read it.
     */
    public boolean isInCall;


    public NetworkCallBack(Context context) {
        this.context = context;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);

        if (!Constants.release)
            Log.d("OneComm", "NetworkCallback onAvailable");

        // Set before the reconnect checks so that a pending disconnect timer sees the network as
        // back even if reconnection takes time.
        isAvailable = true;
        availableNetwork = network.toString();

        // Reconnect with sipunreg
        if (!LinphoneService.isready() && !CallMgntPresenceMgntActivity.changetooutoftown) {
            if (!Constants.release)
                Log.d("OneComm", "NetworkCallback onAvailable, reconnect with sipunreg");
            DialPadActivity.turnAutoStartOn(context,true);
            MobileSipService.getInstance().httpsLogin(context, new Handler(Looper.getMainLooper()));
        }

        // Reconnect without sipunreg
        if (LinphoneService.isready() && !CallMgntPresenceMgntActivity.changetooutoftown) {
            if (!Constants.release)
                Log.d("OneComm", "NetworkCallback onAvailable, reconnect without sipunreg");
            lLinphoneCore = LinphoneService.getLc();
            if (lLinphoneCore != null) {
                isInCall = lLinphoneCore.isIncall();
                if (!Constants.release)
                    Log.d("OneComm", "Change network state: setNetworkReachable");
                lLinphoneCore.setNetworkReachable(false);
                lLinphoneCore.setNetworkReachable(true);
            }
        }
        // Cleared on every call, so the out-of-town flag suppresses reconnection for one
        // onAvailable only.
        CallMgntPresenceMgntActivity.changetooutoftown = false;
    }



    @Override
    public void onLost(Network network) {
        super.onLost(network);

        if (!Constants.release)
            Log.d("OneComm", "NetworkCallback onLost");

        // Only loss of the last available network starts the timer. For example, if Wi-Fi was
        // reported last and mobile data is lost, the timer is not started and isAvailable stays
        // true.
        if (network.toString().equals(availableNetwork)) {
            disconnectTimer();
            isAvailable = false;
        }

        // While still connected, the same off/on toggle makes the core re-check the network after
        // the loss instead of waiting to notice it.
        if (MobileSipService.getInstance().isConnected()) {
            lLinphoneCore = LinphoneService.getLc();
            if (lLinphoneCore != null) {
                isInCall = lLinphoneCore.isIncall();

                if (!Constants.release)
                    Log.d("OneComm", "NetworkCallback onLost reconnect");

                // Set setNetworkReachable again to check the network
                if (!Constants.release)
                    Log.d("OneComm", "Change network state: setNetworkReachable");
                lLinphoneCore.setNetworkReachable(false);
                lLinphoneCore.setNetworkReachable(true);
            }
        }
    }

    private boolean isInternetAvailableMicro() {
        try {
            return !InetAddress.getByName("microsoft.com").equals("");
        } catch (Exception exception) {
            return false;
        }
    }

    private boolean isNetWorkCheckingServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.obmemex.mobile.hktsmartline.service.NetWorkCheckingService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isSmartLineServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.obmemex.mobile.hktsmartline.service.SmartLineService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void DelayReconnectSip() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        DialPadActivity.turnAutoStartOn(context,true);
                        MobileSipService.getInstance().httpsLogin(context, new Handler(Looper.getMainLooper()));
                    }
                }, 1000);
    }

    private Timer disconnectTimer;
    private Timer timer;

    /**
     * Waits 5 seconds after the network is lost; if there is still no
     * active network, ends calls or unregisters from SIP.
     */
    private void disconnectTimer() {
        if (!Constants.release)
            Log.d("OneComm", "--NetworkCallback--disconnect timer");

        // A new timer is made on each loss, and each task cancels its own timer when it runs, so
        // the timer's thread ends after that single run.
        final Timer lTimer = new Timer("disconnectTimer");
        TimerTask lTask = new TimerTask() {
            @Override
            public void run() {

                // If isAvailable is true, onAvailable fired during the 5 seconds, so nothing is
                // torn down.
                if (!isAvailable) {
                    conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (null != conn) {
                        lNetworkInfo = conn.getActiveNetworkInfo();
                        // A null active network means the device has no connection at all, not
                        // just a different one.
                        if (null == lNetworkInfo) {
                            if (LinphoneService.isready()) {
                                lLinphoneCore = LinphoneService.getLc();
                                if (lLinphoneCore != null) {
                                    lLinphoneCore.setNetworkReachable(false);
                                    // An active call is ended outright; with no call, the SIP
                                    // registration is removed instead.
                                    if (lLinphoneCore.isIncall())
                                        lLinphoneCore.terminateAllCalls();
                                    else
                                        CallMgntPresenceMgntActivity.doSipUnreg(context);
                                }
                            }
                        }

                        lTimer.cancel();
                    } else {
                        lNetworkInfo = null;
                        lTimer.cancel();
                    }
                } else {
                    lTimer.cancel();
                }
            }
        };

        // Only the latest timer is kept in this field; earlier timers are not cancelled here and
        // still run their own task.
        timer = lTimer;
        // The 5000 ms delay gives a replacement network time to report through onAvailable before
        // teardown.
        timer.schedule(lTask, 5000);
    }
}
