/*
 * Shows one tip as a short Toast over the SDK's activity. Post it to the main thread.
 */
package com.melredor.sdk;

import android.widget.Toast;

final class ShowTipsRunnable implements Runnable {
    final MLSDK sdk;
    private final String tip;

    ShowTipsRunnable(MLSDK sdk, String tip) {
        this.sdk = sdk;
        this.tip = tip;
    }

    public final void run() {
        Toast.makeText(sdk.activity, tip, Toast.LENGTH_SHORT).show();
    }
}
