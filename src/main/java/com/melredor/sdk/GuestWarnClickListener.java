/*
 * A dialog button that only dismisses its dialog. The stored SDK stays untouched.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

/**
 * Closes the warning.
 */
final class GuestWarnClickListener implements DialogInterface.OnClickListener {
    final MLSDK sdk;

    GuestWarnClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    /**
     * No state changes, so the same dialog can be shown again later.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
