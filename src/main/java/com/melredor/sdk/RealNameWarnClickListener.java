/*
 * Dismisses the real-name dialog and opens RealNameActivity on top of the SDK's current activity.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.melredor.RealNameActivity;

/**
 * Closes the real-name warning and opens the real-name form.
 */
final class RealNameWarnClickListener implements DialogInterface.OnClickListener {
    final MLSDK sdk;

    RealNameWarnClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // An explicit Intent, so the host app's manifest must declare RealNameActivity.
        sdk.activity.startActivity(new Intent(sdk.activity, RealNameActivity.class));
    }
}
