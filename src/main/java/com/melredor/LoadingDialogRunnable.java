package com.melredor;

import android.content.res.Resources;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.LoadingDialog;
import com.melredor.sdk.utils.ResourceHelper;

final class LoadingDialogRunnable implements Runnable {

    final MLOrderTask task;

    LoadingDialogRunnable(MLOrderTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        String title = "";
        // Falls back to a built-in title matching the device language when the string resource is
        // missing.
        try {
            title = task.context.getResources().getString(ResourceHelper.getIdentifier(task.context, "R.string.ml_tt_gopay_loading"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            // Any language code ending in "en" gets English; every other language gets Chinese.
            if (task.context.getResources().getConfiguration().locale.getLanguage().endsWith("en")) {
                title = "loading";
            } else {
                title = "加载中";
            }
        }
        task.loadingDialog = LoadingDialog.createLoadingDialog(MLSDK.getInstance().getContext(),
                title);
        // The dialog is shown only when the helper actually returned one.
        if (task.loadingDialog != null) {
            task.loadingDialog.show();
        }
    }
}
