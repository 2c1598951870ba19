package com.aliyun.svideo.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests runtime permissions as a group.
 */
public class PermissionUtils {

    /**
     * True only when every permission in the group is granted.
     */
    public static boolean checkPermissionsGroup(Activity activity, String[] permissions) {
        // Stops at the first missing permission. An empty array counts as all granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult with this request code.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Returns at once without waiting for the user's answer.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
