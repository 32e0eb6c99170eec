/*
 * Retry button for the init-failure dialog, which MLSDKHandler shows for MSG_INITSDKFAIL.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Closes the init-failure dialog and asks the server again.
 */
final class InitWarnClickListener implements DialogInterface.OnClickListener {
    final MLSDK sdk;

    InitWarnClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // An AsyncTask runs only once, so each retry builds a new InitTask on the shared thread
        // pool.
        new InitTask(sdk).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
