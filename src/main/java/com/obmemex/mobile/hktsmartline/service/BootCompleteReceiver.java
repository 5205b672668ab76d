/*
 * Starts NetWorkCheckingService and then SmartLineService when a broadcast arrives, but only if
 * the stored login flag is exactly YES; otherwise it starts nothing.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class BootCompleteReceiver extends BroadcastReceiver {

    /**
     * Holds the context of the current onReceive call only.
     */
    Context context = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        DataManipulate loginStatus = new DataManipulate(this.context);

        String loginSts = loginStatus.getIsLogin();
        if(!Constants.release)
            Log.d("OneComm", "BOOT_RECEIVER -- IS_LOGIN = " + loginSts);

        // Both services are started with startService, network checking first.
        if(loginSts.equals("YES")) {
            if(!Constants.release)
                Log.i("OneComm", "start NetWorkCheckingService after login successfully");
            this.context.startService(new Intent(this.context, NetWorkCheckingService.class));

            if(!Constants.release)
                Log.i("OneComm", "start SmartLineService after login successfully");
            this.context.startService(new Intent(this.context, SmartLineService.class));

        }
    }
}
