/*
 * Shows an FCM data message as a high-importance notification that, when tapped, opens
 * MainActivity with the message's url as an extra. createNotification reads the required title and
 * body (a missing one throws JSONException) and an optional url. It wraps the launch intent in a
 * one-shot pending intent, makes sure the channel exists and posts under the fixed id 0.
 */
package com.teltetec.weblinkapps.Utils.FCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.teltetec.weblinkapps.MainActivity;
import com.teltetec.weblinkapps.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmNotification {
    private Context context;
    private RemoteMessage message ;

    public FcmNotification(Context context , RemoteMessage message) {
        this.context = context;
        this.message = message;
    }

    public void createNotification() throws JSONException {
        JSONObject data = new JSONObject(message.getData());
        String title = data.getString("title") ;
        String body = data.getString("body");
        String url = "";
        // opt returns null when the key is absent, so url then stays an empty string and that
        // empty extra is still put on the intent.
        if (data.opt("url") != null) {
           url = data.opt("url").toString();
        }




       // The builder and the channel created below must share this id, or the notification has no
       // channel to go to.
       String channelId = "SoftPlanNotification";

        Intent intent = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed and it
        // receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url" , url);


        // FLAG_ONE_SHOT lets this intent be sent only once. FLAG_UPDATE_CURRENT puts this message's
        // url into a pending intent that an earlier, untapped notification left.
        PendingIntent pendingIntent = PendingIntent.getActivity(context , 0 ,intent , PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) ;

        Notification notification = new NotificationCompat.Builder(context , channelId)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(defaultSound)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(channelId, "SoftPlanNotification", NotificationManager.IMPORTANCE_HIGH);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
            // The fixed id 0 makes each new message replace the notification still shown.
            notificationManager.notify(0, notification);

        }


    }



}
