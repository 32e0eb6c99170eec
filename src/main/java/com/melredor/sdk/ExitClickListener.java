/*
 * Dialog button handler that closes the dialog, finishes the SDK's activity and then ends the
 * whole process with exit status zero.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
    final MLSDK sdk;

    ExitClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.sdk.activity.finish();
        System.exit(0);
    }
}
