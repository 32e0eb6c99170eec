/*
 * Static helpers for runtime permissions: an API-level check, and a filter that returns which of
 * the requested permissions the context does not hold.
 */
package com.cyvatix.mergeSdk.merge.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public  class PermissionUtils {

    public static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        // The result keeps the input order and contains only permissions reported as
        // PERMISSION_DENIED; empty input gives an empty, non-null list.
        if (permissions.length != 0) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED)
                    deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    // Runtime permissions exist from Marshmallow on
    public static boolean isAboveMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
