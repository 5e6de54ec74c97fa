/*
 * Registers this device's saved push token with the server. The constructor reads the token, the
 * device id and the base URL, then starts a thread that runs run(). run() POSTs them as a form to
 * api/push_reg.php and logs the reply; an IOException is only printed.
 */
package com.teltetec.weblinkapps.Utils.FCM;

import android.content.Context;
import android.util.Log;

import com.teltetec.weblinkapps.R;
import com.teltetec.weblinkapps.Utils.SharedPreference;
import com.teltetec.weblinkapps.Utils.UUID_Util;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SendPushToken extends OkHttpClient implements Runnable {
    String BASE_URL;
    String pushToken ;
    String deviceId;

    public SendPushToken(Context context) {
        this.pushToken = SharedPreference.getInstance(context).getString("push_token");
        this.deviceId = UUID_Util.getDeviceId(context);
        this.BASE_URL = context.getString(R.string.base_url);

        Log.e("push_token",pushToken);
        // The fields are set before start, so the new thread sees them, and the network call stays
        // off the caller's thread.
        new Thread(this).start();
    }

    @Override
    public void run() {

        FormBody formBody = new FormBody.Builder()
                .add("device_uuid", deviceId)
                .add("push_register_id", pushToken)
                .add("device_platform", "Android")
                .build();
        Request request = new Request.Builder()
                .url(BASE_URL + "api/push_reg.php")
                .post(formBody)
                .build();
        Response response;
        try {
            response = newCall(request).execute();
            Log.w("sendToken response" , response.toString());
            // Closing frees the connection; the response body is never read.
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

}
