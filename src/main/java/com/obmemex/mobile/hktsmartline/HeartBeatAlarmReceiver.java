/*
 * Broadcast receiver for the heartbeat alarm. Each broadcast posts a task to MobileSipService's
 * backend handler, and that task sends a heartbeat to the SIP server using the receiving context.
 */
package com.obmemex.mobile.hktsmartline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmemex.mobile.hktsmartline.service.MobileSipService;

public class HeartBeatAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // onReceive runs on the main thread by default. Posting runs doHeartBeat later on the
        // handler's thread, so onReceive returns without waiting for it.
        MobileSipService.getInstance().getBackendHandler().post(new Runnable() {
            @Override
            public void run() {
                // send sip server a heartbeat
                MobileSipService.getInstance().doHeartBeat(context);
            }
        });
    }
}
