/*
 * Extends ApiCallback with one extra method that receives header data as a string.
 */
package com.obmemex.mobile.hktsmartline.api;

public interface ApiHeaderCallback extends ApiCallback{

    void onSucessHeader(String data);
}
