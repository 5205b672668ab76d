/*
 * Reports failure with a code and message, or success with a code, a message and the UserProfile.
 */
package com.obmemex.mobile.hktsmartline.api;

import com.obmemex.mobile.hktsmartline.model.UserProfile;

public interface UserProfileCallback {

    void onFailResult(int responseCode, String msg);

    void onSucessResult(int responseCode, String responseMsg, UserProfile userProfile);
}
