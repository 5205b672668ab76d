/*
 * Firebase instance-id service subclass holding a static cached token; getToken never returns
 * null, lazily replacing it with an empty string.
 */
package com.obmemex.mobile.hktsmartline;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class GCMTokenIntentService extends FirebaseInstanceIdService {

    private static String token;
    private static String senderId = "YOUR_SENDER_ID";//Sender ID

    public static String getToken() {
        if (token == null) {
            token = "";
        }
        return token;
    }

}
