/*
 * Dialog button handler that only dismisses the dialog it is attached to, whichever button id is
 * passed.
 */
package com.melredor;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {

    final MLOrderTask task;

    DismissDialogClickListener(MLOrderTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
