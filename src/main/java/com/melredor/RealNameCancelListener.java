/*
 * Click handler for the real-name cancel button; it finishes RealNameActivity without submitting
 * anything.
 */
package com.melredor;

import android.view.View;

final class RealNameCancelListener implements View.OnClickListener {

    final RealNameActivity activity;

    RealNameCancelListener(RealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }

}
