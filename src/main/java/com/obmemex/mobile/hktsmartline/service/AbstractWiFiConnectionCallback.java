/*
 * Empty NetworkCallback for API 21 and up; every callback keeps its inherited no-op behaviour.
 */
package com.obmemex.mobile.hktsmartline.service;

import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AbstractWiFiConnectionCallback extends ConnectivityManager.NetworkCallback {

}
