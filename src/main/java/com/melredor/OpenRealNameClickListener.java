/*
 * Dialog button handler that dismisses the dialog and then starts RealNameActivity from the SDK
 * context, whichever button was pressed.
 */
package com.melredor;

import android.content.DialogInterface;
import android.content.Intent;

import com.melredor.sdk.MLSDK;

final class OpenRealNameClickListener implements DialogInterface.OnClickListener {

    final MLOrderTask task;

    OpenRealNameClickListener(MLOrderTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent i = new Intent(MLSDK.getInstance().getContext(), RealNameActivity.class);
        MLSDK.getInstance().getContext().startActivity(i);
    }

}
