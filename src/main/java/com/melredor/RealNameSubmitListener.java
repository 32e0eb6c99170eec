/*
 * Validates the real-name form and starts the request thread only when both fields are filled.
 */
package com.melredor;

import android.view.View;

import com.melredor.sdk.utils.ResourceHelper;

final class RealNameSubmitListener implements View.OnClickListener {

    final RealNameActivity activity;

    RealNameSubmitListener(RealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Inputs are trimmed and stored on the activity, so whitespace-only entries count as
        // empty; for example, "  " becomes "" and triggers the name prompt.
        activity.fullName = activity.nameEdit.getText().toString().trim();
        activity.idCard = activity.idCardEdit.getText().toString().trim();
        if (activity.fullName == null || "".equals(activity.fullName)) {
            // The name is checked before the ID card, so each click toasts at most one prompt.
            activity.postMessage(10, activity.getString(ResourceHelper.getIdentifier(activity,
                    "R.string.ml_RealNameActivity_2")));
        } else if (activity.idCard == null || "".equals(activity.idCard)) {
            activity.postMessage(10, activity.getString(ResourceHelper.getIdentifier(activity,
                    "R.string.ml_RealNameActivity_3")));
        } else {
            new RealNameRequestThread(activity, activity.fullName, activity.idCard).start();
        }
    }
}
