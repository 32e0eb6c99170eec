/*
 * A headless fragment that asks the system for runtime permissions on behalf of its activity and
 * turns the answer into one PermissionCallback call. PermissionRequest attaches it and calls
 * setCallback and then startRequest; the result arrives in onRequestPermissionsResult, which
 * rechecks which permissions are still denied.
 */
package com.cyvatix.mergeSdk.merge.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

@SuppressLint("ValidFragment")
public class PermissionFragment extends Fragment {

    private PermissionCallback callback;
    private Activity activity;

    private void notifyAllGranted() {
        if (callback != null) {
            callback.onGranted();
        }
    }
    /**
     * The callback fires once per request: onNeverAskAgain if any denied permission needs no
     * rationale, else onDenied.
     */
    private void notifyDenied(String[] permissions) {
        for(int i=0;i<permissions.length;i++){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    callback.onNeverAskAgain();
                    return;
                }
            }
        }
        callback.onDenied();
    }

    public void startRequest(Activity activity, String[] permissions) {
        this.activity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The code must match the one checked in onRequestPermissionsResult; below Marshmallow
            // nothing is asked and no callback fires from here.
            requestPermissions(permissions, 0x42); // 66
        }
    }
    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps it and its callback alive across activity recreation, so a
        // result that comes back after a configuration change still finds the callback.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        activity = null;
        callback = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x42) {
            // Rechecks the current grant state instead of reading grantResults; for a request of A
            // and B where only B is granted, the list is [A] and notifyDenied runs.
            List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(activity, permissions);
            if (deniedPermissions.size() > 0) {
                notifyDenied(deniedPermissions.toArray(new String[deniedPermissions.size()]));
            } else {
                notifyAllGranted();
            }
        }
    }

}
