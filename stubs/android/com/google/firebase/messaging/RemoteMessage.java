package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a delivered push message (the push service is not served by any registry): its
 * data entries, taken from the delivering intent's extras.
 */
public final class RemoteMessage {

    public final Map<String, String> data = new HashMap<String, String>();

    public RemoteMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    // Every extra is kept as its toString, where Firebase's getData leaves out its
                    // reserved google. and gcm. keys.
                    data.put(key, value.toString());
                }
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
