/*
 * Launch screen that checks the network first: without one it shows a toast and finishes at once;
 * otherwise it hands over to PermissionCheck and does nothing further itself.
 */
package com.teltetec.weblinkapps;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.teltetec.weblinkapps.Utils.NetworkChecker;
import com.teltetec.weblinkapps.Utils.PermissionCheck;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, "네트워크에 연결되어 있지 않습니다.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        new PermissionCheck(this).permissionCheck();
    }
}
