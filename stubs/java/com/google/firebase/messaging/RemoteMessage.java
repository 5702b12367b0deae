// Stand-in for Firebase Cloud Messaging's message, which can't be had here (see FirebaseMessagingService). Built from the push's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    // The data payload: every string extra but the sender and the "google." keys.
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Unlike the library, keeps "gcm." keys and collapse_key.
            if (value instanceof String && !key.equals("from") && !key.startsWith("google."))
                data.put(key, (String) value);
        }
        return data;
    }
}
