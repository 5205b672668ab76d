/*
 * Reports either outcome as a status code plus the returned XML text.
 */
package com.obmemex.mobile.hktsmartline.api;

public interface ApiResultCallback {

    void onFailResult(int responseCode, String xml);

    void onSuccessResult(int responseCode, String xml);
}
