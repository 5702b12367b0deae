// Stand-in for Firebase Cloud Messaging's service, which can't be had here: the served one needs AndroidX and an unserved firebase-iid.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Unlike the library's service, nothing here dispatches pushes to onMessageReceived or onNewToken.
 */
public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
