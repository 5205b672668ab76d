package com.obmemex.mobile.hktsmartline;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.concurrent.Executor;

/**
 * The host's part (robolectric.properties): a phone hands a new TelephonyCallback its first states
 * through the callback's executor, after registerTelephonyCallback has returned; Robolectric's
 * TelephonyManager calls it at once, inside registerTelephonyCallback (NetWorkCheckingService
 * registers one in onCreate before it has set up what the callback reads).
 */
@Implements(TelephonyManager.class)
public class ShadowTelephonyManagerOnExecutor extends ShadowTelephonyManager {
    private Executor executor;

    @Implementation(minSdk = 31)
    @Override
    public void registerTelephonyCallback(Executor executor, @ClassName("android.telephony.TelephonyCallback") Object callback) {
        this.executor = executor;
        super.registerTelephonyCallback(executor, callback);
    }

    @Override
    protected void initTelephonyCallback(Object callback) {
        executor.execute(() -> super.initTelephonyCallback(callback));
    }
}
