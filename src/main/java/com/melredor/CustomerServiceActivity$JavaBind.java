package com.melredor;

import android.webkit.JavascriptInterface;

public class CustomerServiceActivity$JavaBind {
    final CustomerServiceActivity activity;

    public CustomerServiceActivity$JavaBind(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    /**
     * Callable from page JavaScript; finishes the customer service activity.
     */
    @JavascriptInterface
    public void close() {
        this.activity.finish();
        return;
    }
}
