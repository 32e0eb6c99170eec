/*
 * Routes WebView file-chooser requests to the customer service activity. Each request stores its
 * callback in a field of that activity and then asks the activity to open its image chooser. The
 * current API's callback takes a Uri array and goes in uploadMessageAboveL. The three legacy
 * overloads store a raw single-value callback in uploadMessage instead.
 */
package com.melredor;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView客服回传图片通知类
 *
 */
final class FileChooserChromeClient extends WebChromeClient {

    final CustomerServiceActivity activity;

    FileChooserChromeClient(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView,
                                           ValueCallback<Uri[]> filePathCallback,
                                           WebChromeClient.FileChooserParams fileChooserParams) {
        activity.uploadMessageAboveL = filePathCallback;
        activity.openImageChooserActivity();
        // Returning true tells WebView the request is being handled, so the stored callback is
        // expected to be answered later.
        return true;
    }

    // Hidden openFileChooser variants called by older WebView versions
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final void openFileChooser(ValueCallback filePathCallback) {
        // The legacy overloads ignore acceptType and capture, and all three share this path.
        activity.uploadMessage = filePathCallback;
        activity.openImageChooserActivity();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public final void openFileChooser(ValueCallback filePathCallback, String acceptType) {
        activity.uploadMessage = filePathCallback;
        activity.openImageChooserActivity();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public final void openFileChooser(ValueCallback filePathCallback, String acceptType, String capture) {
        activity.uploadMessage = filePathCallback;
        activity.openImageChooserActivity();
    }
}
