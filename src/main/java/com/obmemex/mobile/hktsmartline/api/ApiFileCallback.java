/*
 * Receives either a status code with a message, or a code with the ResponseBody.
 */
package com.obmemex.mobile.hktsmartline.api;

import okhttp3.ResponseBody;

public interface ApiFileCallback {

    void showMsg(int responseCode, String msg);

    void onSucessResult(int responseCode, ResponseBody body);
}
