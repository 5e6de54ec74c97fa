/*
 * Asks the user through TedPermission for network, phone-state, storage and camera permissions.
 * When they are granted it opens MainActivity after a short delay; when any are denied it shows
 * the denied list and closes the current screen. The Context passed in must be an Activity,
 * because both outcomes cast it in order to finish it.
 */
package com.teltetec.weblinkapps.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.teltetec.weblinkapps.MainActivity;

import java.util.List;

public class PermissionCheck {  //권한 허용 체크 Class
    private Context context;

    public PermissionCheck(Context context) {
        this.context = context;
    }

    public void permissionCheck() { // Feature. 권한 체크
        // check() requests the permissions asynchronously and the result arrives later in
        // permissionListener, so nothing after this call can assume they are granted.
        TedPermission.create()
                .setPermissionListener(permissionListener)
                .setDeniedMessage("권한 설정을 설정해주세요")
                .setPermissions(
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .check();
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            // 정상 실행 로직[사용자에게 권한이 허용된 경우]
            // Open MainActivity
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(new Intent(context, MainActivity.class));
                    ((Activity)context).finish();
                }
            }, 1500);
        }

        // The Toast shows the raw list, such as "[android.permission.CAMERA]", and the Activity
        // then closes without asking again.
        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            // 비 정상 실행 로직[사용자에게 권한이 추가되지 않은 경우]
            Toast.makeText(context, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_LONG).show();
            ((Activity) context).finish();
        }
    };
}
