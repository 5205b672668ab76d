package com.obmemex.mobile.hktsmartline;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

import stubs.servers.StandIns;

/**
 * What a phone does for the app beside running it, for the tests and the start alike. Called
 * inside Robolectric, before the app runs.
 */
public final class Host {

    private Host() {
    }

    public static void start() throws Exception {
        // the operator's servers, stood in for on this machine (stubs/servers)
        StandIns.start();
        // Android creates the manifest's content providers; Firebase's sets up FirebaseApp
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.obmemex.mobile.onecomm.firebaseinitprovider");
        // On a phone Retrofit finds Android (by the VM's name) and answers on the main thread
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Host.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
