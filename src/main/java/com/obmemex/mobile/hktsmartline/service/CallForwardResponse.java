/*
 * Plain holder of a call forwarding result: result code, status, number and message, each null
 * until set.
 */
package com.obmemex.mobile.hktsmartline.service;

public class CallForwardResponse {
    public String resultCode = null;
    public String fw_status = null;
    public String fw_number = null;
    public String message = null;
}
