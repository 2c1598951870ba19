package com.privera.xiugao.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether runtime permissions are still missing.
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context, so a checker held for long does not keep an activity
        // alive.
        mContext = context.getApplicationContext();
    }

    /**
     * True if any of the permissions is not granted.
     */
    public boolean lacksPermissions(String... permissions) {
        // An empty list lacks nothing, so the result is false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
