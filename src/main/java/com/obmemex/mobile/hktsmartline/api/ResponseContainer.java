/*
 * Holds one public boolean result flag, which is false until something sets it.
 */
package com.obmemex.mobile.hktsmartline.api;

public class ResponseContainer {


    public boolean result;
}
