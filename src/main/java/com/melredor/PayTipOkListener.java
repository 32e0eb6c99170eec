/*
 * OK-button handler for the payment tip dialog. It dismisses and cancels the dialog, which is
 * built non-cancelable, so this button is its only way out.
 */
package com.melredor;

import android.content.DialogInterface;

final class PayTipOkListener implements DialogInterface.OnClickListener {

    final PayTipRunnable payTip;

    PayTipOkListener(PayTipRunnable payTipRunnable) {
        this.payTip = payTipRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        dialog.cancel();
    }

}
