package com.cyvatix.sdk.permission;

import android.app.Activity;

import com.cyvatix.mergeSdk.merge.permission.PermissionUtils;

/**
 * The merge SDK's PermissionUtils under the name MergeSdk calls.
 */
public class CyvaTixPermission extends PermissionUtils {

    public static boolean isHasPermission(Activity activity, String[] permissions) {
        // True only when getDeniedPermissions reports nothing denied.
        return getDeniedPermissions(activity, permissions).isEmpty();
    }
}
