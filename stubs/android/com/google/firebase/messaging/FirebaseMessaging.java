package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service's client (not served by any registry): hands out this device's
 * token, made once and kept in the app's preferences until a new one is delivered.
 */
public class FirebaseMessaging {

    public static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    synchronized void setToken(Context context, String token) {
        context.getSharedPreferences("push_token", Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    /**
     * Answers at once with a random UUID, where Firebase's getToken takes no Context and returns a
     * Task.
     */
    public synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_token", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
