/*
 * Dialog button handler that closes the dialog and starts the package update from the URL given at
 * construction, through the SDK's updatePackage helper.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.util.Log;

final class UpdateClickListener implements DialogInterface.OnClickListener {
    private final String updateUrl;
    final MLSDK sdk;

    UpdateClickListener(MLSDK sdk, String updateUrl) {
        this.sdk = sdk;
        this.updateUrl = updateUrl;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Log.e(MLSDK.TAG, "setPositiveButton");
        this.sdk.updatePackage.GoUpdatePackage(this.updateUrl);
    }
}
