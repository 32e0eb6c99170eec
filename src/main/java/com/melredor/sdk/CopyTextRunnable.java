/*
 * Holds an activity and a string given at construction and, when run, writes that string to the
 * system clipboard through the legacy android.text ClipboardManager.
 */
package com.melredor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

final class CopyTextRunnable implements Runnable {
    private final Activity activity;
    private final String text;

    CopyTextRunnable(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @SuppressLint("NewApi")
    public final void run() {
        ((ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(this.text);
    }
}
