/*
 * Builds the order task's loading dialog, shows it and stores it on the task so other code can
 * dismiss it.
 */
package com.melredor;

import android.content.res.Resources;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ResourceHelper;
import com.solnomex.utils.LoadingDialog;

final class LoadingDialogRunnable implements Runnable {

    final MLOrderTask task;

    LoadingDialogRunnable(MLOrderTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        String title = "";
        try {
            // The title is a string resource looked up by name. If it is missing, the device
            // locale picks the fallback: a language code ending in "en" gives English, anything
            // else gives Chinese.
            title = task.activity.getResources().getString(ResourceHelper.getIdentifier(task.activity, "R.string.ml_tt_gopay_loading"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            if (task.activity.getResources().getConfiguration().locale.getLanguage().endsWith("en")) {
                title = "loading";
            } else {
                title = "加载中";
            }
        }
        // The dialog is built on the SDK's context, not the task's activity, and is shown only if
        // creation returned non-null.
        task.dialog = LoadingDialog.createLoadingDialog(MLSDK.getInstance().getContext(),
                title, null, null);
        if (task.dialog != null) {
            task.dialog.show();
        }
    }
}
