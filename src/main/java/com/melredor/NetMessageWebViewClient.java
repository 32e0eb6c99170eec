/*
 * Decides how links inside NetMessageActivity's WebView are opened: web URLs load in place and any
 * other scheme is offered to an external app.
 */
package com.melredor;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

final class NetMessageWebViewClient extends WebViewClient {

    final NetMessageActivity activity;

    NetMessageWebViewClient(NetMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.equals("")) {
            try {
                String prefix = url.substring(0, 5);
                if (prefix.equals("http:") || prefix.equals("https")) {
                    view.loadUrl(url);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            // Non-web schemes are handed to an external app; failures are reported to the page
            try {
                final Intent intent = new Intent(
                        Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception ex) {
                // If no app can take the URL, the page's webViewErr function is called with the
                // URL quoted as a JSON string literal.
                this.activity.webView.loadUrl("javascript:webViewErr("
                        + JSONObject.quote(url) + ")");
            }
            return true;
        }
        // An empty URL is left for the WebView to handle.
        return false;
    }
}
