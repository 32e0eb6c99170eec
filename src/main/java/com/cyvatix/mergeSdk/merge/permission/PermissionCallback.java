/*
 * Receives the result of a runtime permission request: granted, denied or never-ask-again.
 */
package com.cyvatix.mergeSdk.merge.permission;

public interface PermissionCallback {

    void onGranted();

    void onDenied();

    void onNeverAskAgain();

}
