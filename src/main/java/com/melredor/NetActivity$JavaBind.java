package com.melredor;

import android.webkit.JavascriptInterface;

public class NetActivity$JavaBind {
    final NetActivity activity;

    public NetActivity$JavaBind(NetActivity activity) {
        this.activity = activity;
    }

    /**
     * Callable from page JavaScript; finishes NetActivity.
     */
    @JavascriptInterface
    public void close() {
        this.activity.finish();
        return;
    }
}
