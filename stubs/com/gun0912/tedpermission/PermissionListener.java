/*
 * Stand-in for TedPermission (com.gun0912.tedpermission), which is not served whole here. check()
 * asks the app's current grants and calls onPermissionGranted, or onPermissionDenied with the
 * missing ones; it shows no dialog of its own.
 */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
