/*
 * Shows the server's heartbeat message in a dialog that cannot be cancelled. Its button ends the
 * app only when closeFlag is set.
 */
package com.melredor.sdk;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.melredor.sdk.utils.ResourceHelper;

/**
 * Shows the server's heartbeat message; when the server closes the game, its button ends the app.
 */
final class PingDialogRunnable implements Runnable {
    final MLSDK sdk;

    PingDialogRunnable(MLSDK sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        // A dialog cannot attach to a missing or finishing activity, so the message is dropped.
        if (sdk.activity == null || sdk.activity.isFinishing()) {
            return;
        }
        String title = sdk.pingTitle;
        // With no server title, a string resource found by name fills in.
        if (TextUtils.isEmpty(title)) {
            title = sdk.activity.getString(ResourceHelper.getIdentifier(sdk.activity, "R.string.ml_tt_ping_tishi"));
        }
        sdk.dialogBuilder = new AlertDialog.Builder(sdk.activity);
        // With closeFlag off, the listener is null and the button just closes the dialog.
        sdk.dialogBuilder.setTitle(title).setMessage(sdk.pingMsg).setCancelable(false)
                .setPositiveButton(sdk.pingButtonId, sdk.closeFlag ? new ExitClickListener(sdk) : null);
        sdk.dialogBuilder.create().show();
    }
}
