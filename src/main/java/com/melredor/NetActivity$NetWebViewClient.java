package com.melredor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melredor.sdk.MLSDK;

import org.json.JSONObject;

/**
 * Loads http(s) in the WebView and hands other schemes to external apps. The intent form of the
 * startapp URL is rewritten to the alipays scheme first.
 */
class NetActivity$NetWebViewClient extends WebViewClient {
    final NetActivity activity;

    private NetActivity$NetWebViewClient(NetActivity activity) {
        this.activity = activity;
    }

    NetActivity$NetWebViewClient(NetActivity activity, byte b) {
        this(activity);
    }

    /**
     * Quoted JS string literal with '%' as "%25" so it survives the decoding of a javascript: URL;
     * e.g. a%b becomes "a%25b".
     */
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "%25");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d("TEST", "onPageFinished");
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("TEST", "onPageStarted");
        // Only the first page start with a weixin URL is intercepted; all others get default
        // handling.
        if (this.activity.weixinHandled || !url.startsWith("weixin")) {
            super.onPageStarted(view, url, favicon);
            return;
        }
        this.activity.weixinHandled = true;
        this.activity.webView.setVisibility(4);
        String tempurl = url;
        try {
            String alipays = "alipays://platformapi/startApp?";
            // Only URLs starting with the exact lowercase intent prefix are rewritten; every other
            // URL is passed on unchanged.
            if ((tempurl.toLowerCase().startsWith(alipays.toLowerCase()) || tempurl.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())) && tempurl.startsWith("intent://platformapi/startapp")) {
                tempurl = tempurl.replaceFirst("intent://platformapi/startapp\\?", alipays);
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(tempurl));
            this.activity.startActivity(intent);
            // Only weixin URLs finish the activity after launch; other apps return to this page.
            if (tempurl.startsWith("weixin")) {
                this.activity.finish();
            }
        } catch (Exception e) {
            // If no app can take the URL, the page's webViewErr receives it as a quoted string.
            this.activity.webView.loadUrl("javascript:webViewErr(" + toJsStringLiteral(tempurl) + ")");
        }
        return;
    }

    @Override
    @Deprecated
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("TEST", "onReceivedError :shouldOverrideUrlLoading:" + description + "viewgetUrl:" + view.getUrl() + " failingUrl" + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d("TEST", "onReceivedSslError" + error.getUrl());
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isOr = false;
        Log.e("TEST", "shouldOverrideUrlLoading");
        // An empty URL returns false, leaving the load to the WebView.
        if (!url.equals("")) {
            try {
                if (url.startsWith("http:") || url.startsWith("https")) {
                    view.loadUrl(url);
                } else if (!this.activity.weixinHandled || !url.startsWith("weixin")) {
                    if (url.startsWith("weixin")) {
                        this.activity.weixinHandled = true;
                    }
                    String tempurl = url;
                    try {
                        String alipays = "alipays://platformapi/startApp?";
                        if ((tempurl.toLowerCase().startsWith(alipays.toLowerCase()) || tempurl.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())) && tempurl.startsWith("intent://platformapi/startapp")) {
                            tempurl = tempurl.replaceFirst("intent://platformapi/startapp\\?", alipays);
                        }
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(tempurl));
                        this.activity.startActivity(intent);
                        if (tempurl.startsWith("weixin")) {
                            this.activity.finish();
                        }
                    } catch (Exception e) {
                        this.activity.webView.loadUrl("javascript:webViewErr(" + toJsStringLiteral(tempurl) + ")");
                    }
                    // Posts a tip after the launch attempt when the listed package is not
                    // installed.
                    if (url.startsWith("weixin") && !NetActivity.isWxInstall(this.activity)) {
                        MLSDK.getInstance().runOnMainThread(new PayTipRunnable(this));
                    }
                } else {
                    return true;
                }
                return true;
            } catch (Exception e2) {
                Log.e("TEST", "msg:" + e2.getMessage());
                return isOr;
            }
        }
        return false;
    }
}
