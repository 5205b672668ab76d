/*
 * Reports failure by status code alone, or success with an integer result.
 */
package com.obmemex.mobile.hktsmartline.api;

public interface ApiIntResultCallback {

    void onFailResult(int responseCode);

    void onSucessResult(int responseCode, int result);
}
