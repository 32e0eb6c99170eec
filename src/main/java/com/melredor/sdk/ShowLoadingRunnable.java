/*
 * Shows the SDK's shared loading dialog for a verify task. It creates the dialog with a localized
 * message on first use and reuses the same dialog afterwards.
 */
package com.melredor.sdk;

import android.content.res.Resources;
import android.util.Log;

import com.melredor.sdk.utils.ResourceHelper;
import com.solnomex.utils.LoadingDialog;

final class ShowLoadingRunnable implements Runnable {
    final VerifyTask task;

    ShowLoadingRunnable(VerifyTask task) {
        this.task = task;
    }

    public final void run() {
        String language;
        try {
            language = this.task.sdk.activity.getResources().getString(ResourceHelper.getIdentifier(this.task.sdk.activity, "R.string.ml_login_verify"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            // If the string resource is missing, the message falls back on the device locale's
            // language code. A code ending in "en" gets the literal login_verify, and any other
            // language gets a built-in fixed message.
            language = this.task.sdk.activity.getResources().getConfiguration().locale.getLanguage();
            Log.e("MLSDK", "language :" + language);
            if (language.endsWith("en")) {
                language = "login_verify";
            } else {
                language = "\u767b\u9646\u9a8c\u8bc1\u4e2d";
            }
        }
        // Nothing is created or shown once the SDK's context activity is finishing.
        if (MLSDK.getInstance().getContext().isFinishing()) {
            return;
        }
        if (this.task.sdk.dialog == null) {
            this.task.sdk.dialog = LoadingDialog.createLoadingDialog(MLSDK.getInstance().getContext(), language, null, null);
        }
        if (!this.task.sdk.dialog.isShowing()) {
            this.task.sdk.dialog.show();
        }
    }
}
