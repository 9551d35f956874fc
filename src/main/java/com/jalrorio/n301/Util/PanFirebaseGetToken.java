package com.jalrorio.n301.Util;

import com.google.firebase.iid.FirebaseInstanceId;

public class PanFirebaseGetToken {

    /**
     * The device's push token, or null while Firebase has none to give.
     */
    public static String getToken() {
        try {
            return FirebaseInstanceId.getInstance().getToken();
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
