/*
 * Receives a token response through Gson, which fills the private fields from the JSON keys named
 * in @SerializedName, since the class has no setters. The getters return those values, or null for
 * any key absent from the JSON.
 */
package com.obmemex.mobile.hktsmartline.model;

import com.google.gson.annotations.SerializedName;

public class MetaSwitchToken {
    @SerializedName("access_token")
    private String mAccessToken;
    @SerializedName("token_type")
    private String mTokenType;
    @SerializedName("refresh_token")
    private String mRefreshToken;
    @SerializedName("basic")
    private String mBasic;
    /**
     * These public fields hold fixed strings equal to their own names.
     */
    public String spAccessToken = "spAccessToken";
    public String spTokenType = "spTokenType";
    public String spRefreshToken = "spRefreshToken";
    public String spBasic = "spBasic";

    public String getmAccessToken() {
        return mAccessToken;
    }

    public String getmTokenType() {
        return mTokenType;
    }

    public String getmRefreshToken() {
        return mRefreshToken;
    }

    public String getmBasic() {
        return mBasic;
    }
}
