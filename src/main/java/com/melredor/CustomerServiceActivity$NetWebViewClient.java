package com.melredor;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class CustomerServiceActivity$NetWebViewClient extends WebViewClient {
    final CustomerServiceActivity activity;

    private CustomerServiceActivity$NetWebViewClient(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    CustomerServiceActivity$NetWebViewClient(CustomerServiceActivity activity, byte b) {
        this(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = true;
        // An empty URL returns false, leaving the load to the WebView.
        if (!url.equals("")) {
            try {
                // substring(0, 5) throws on URLs shorter than five characters; the catch then
                // returns false. "https" is matched without its colon.
                if (url.substring(0, 5).toString().equals("http:") || url.substring(0, 5).toString().equals("https")) {
                    view.loadUrl(url);
                } else {
                    this.activity.toDoHttp_https(url);
                }
            } catch (Exception e) {
                handled = false;
            }
        } else {
            handled = false;
        }
        return handled;
    }
}
