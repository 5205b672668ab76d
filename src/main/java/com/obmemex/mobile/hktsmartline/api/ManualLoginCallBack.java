/*
 * Reports a failed login with a code and message, or success with a code, a message and the
 * LoginInfo.
 */
package com.obmemex.mobile.hktsmartline.api;

import com.obmemex.mobile.hktsmartline.model.LoginInfo;

public interface ManualLoginCallBack {

    void onFailResult(int responseCode, String msg);

    void onSucessResult(int responseCode, String responseMsg, LoginInfo info);
}
