/*
 * Entry point for runtime permission checks: the constructor finds or adds one tagged
 * PermissionFragment on the activity, permissions() records the list, and request() either answers
 * at once or hands the still-denied ones to the fragment. permissions() must be called before
 * request().
 */
package com.cyvatix.mergeSdk.merge.permission;

import android.app.Activity;
import android.app.FragmentManager;

import java.util.List;

public class PermissionRequest {

    private Activity activity;
    private String[] permissions;
    private PermissionFragment fragment;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
        this.fragment = findOrCreateFragment(activity);
    }

    private PermissionFragment findOrCreateFragment(Activity activity) {
        PermissionFragment fragment = findFragment(activity);
        boolean createFlag = fragment == null;
        if (createFlag) {
            fragment = new PermissionFragment();
            FragmentManager fragmentManager = activity.getFragmentManager();
            // The fixed tag lets later requests on the same activity reuse this fragment, and each
            // request replaces its callback; executePendingTransactions attaches it now so
            // startRequest can call requestPermissions straight away.
            fragmentManager.beginTransaction().add(fragment, "XPermission").commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    private PermissionFragment findFragment(Activity activity) {
        return (PermissionFragment) activity.getFragmentManager().findFragmentByTag("XPermission");
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(PermissionCallback callback) {
        fragment.setCallback(callback);
        // Below Marshmallow permissions are granted at install time, so onGranted fires
        // synchronously.
        if (!PermissionUtils.isAboveMarshmallow()) {
            callback.onGranted();
            return;
        }
        List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(activity, permissions);
        if (deniedPermissions.size() > 0) {
            fragment.startRequest(activity,
                    deniedPermissions.toArray(new String[deniedPermissions.size()]));
        } else {
            callback.onGranted();
        }
    }

}
