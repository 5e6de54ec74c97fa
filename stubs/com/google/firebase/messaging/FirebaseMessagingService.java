/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging). The push service and its
 * server do not exist here: the service is a plain Service with empty onNewToken / onMessageReceived,
 * and a message holds its data pairs.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
