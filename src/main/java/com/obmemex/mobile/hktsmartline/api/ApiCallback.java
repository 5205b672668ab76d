/*
 * Receives an HTTP status code with either a message or the result text.
 */
package com.obmemex.mobile.hktsmartline.api;

public interface ApiCallback {

    void showMsg(int responseCode, String msg);

    void onSuccessResult(int responseCode, String result);
}
