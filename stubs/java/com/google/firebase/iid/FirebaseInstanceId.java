/*
 * Stand-in for Firebase Instance ID, a push service that can't be had here: the token is made once
 * per install and kept in the app's preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    /** Set by FirebaseInstanceIdService before it calls onTokenRefresh. */
    Context context;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Throws NullPointerException until FirebaseInstanceIdService has set context; Firebase's
     * getToken returns null instead.
     */
    public String getToken() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
