/*
 * Reads the system clipboard through the legacy ClipboardManager when called and returns its text
 * as a String, or an empty string when the clipboard holds no text.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

import java.util.concurrent.Callable;

final class ReadClipboardCallable implements Callable {
    private final Activity activity;

    ReadClipboardCallable(Activity activity) {
        this.activity = activity;
    }

    public final Object call() {
        ClipboardManager clipboard = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard.hasText()) {
            return clipboard.getText().toString();
        } else {
            return "";
        }
    }
}
