/*
 * Reports whether the device currently has an active network by asking ConnectivityManager for
 * that network's capabilities.
 */
package com.teltetec.weblinkapps.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class NetworkChecker {

    // 네트워크 체크 로직
    public static boolean isNetworkAvailable(Context context) {
        // API Level 23 이상일 때 사용하도록 Mark
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = null;

        if (manager != null) {
            capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        }

        // True for any active network that reports capabilities, without checking transport or
        // internet access; a null manager or no active network gives false.
        return capabilities != null;
    }
}
