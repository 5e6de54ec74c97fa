/*
 * Firebase messaging service that stores each newly issued push token in SharedPreference under
 * "push_token" and turns every incoming message into a notification through FcmNotification.
 */
package com.teltetec.weblinkapps.Service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teltetec.weblinkapps.Utils.FCM.FcmNotification;
import com.teltetec.weblinkapps.Utils.SharedPreference;

import org.json.JSONException;

public class FcmService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // putString commits synchronously, so the token is stored before the log line; reads of
        // "push_token" return "" until the first token arrives.
        SharedPreference.getInstance(getApplicationContext()).putString("push_token", token);
        Log.w("new_push_token",token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        FcmNotification fcmNotification = new FcmNotification(FcmService.this, message);
        try {
            fcmNotification.createNotification();
        } catch (JSONException e) {
            // A JSONException from building the notification is only printed, so that message
            // shows no notification.
            e.printStackTrace();
        }

    }

}
