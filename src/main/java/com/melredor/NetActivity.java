package com.melredor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ResourceHelper;

import java.util.List;

import org.json.JSONObject;

public class NetActivity extends Activity {

    WebView webView;
    /**
     * Set to true before the first weixin launch attempt, even if that launch then fails.
     */
    boolean weixinHandled=false;

    /**
     * Scans every installed package for one exact package name; a null list counts as not
     * installed.
     */
    public static boolean isWxInstall(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if(pinfo == null){
            return false;
        }
        for(int i = 0; i < pinfo.size(); i++) {
            if(pinfo.get(i).packageName.equals("com.tencent.mm"))
                return true;
        }
        return false;
    }
    private Button cancelButton;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.layout.activity_net"));
        super.onCreate(savedInstanceState);
        cancelButton = (Button) this.findViewById(ResourceHelper.getIdentifier(this,"R.id.ml_btn_pay_cancel"));

        webView = (WebView) this.findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.net_webview"));
        WebSettings webSettings= webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String oldUserAgent = webSettings.getUserAgentString(); //获取原有的userAgent
        // The tag is appended to the WebView's existing agent string, so pages still see the
        // default value plus the tag.
        String oAgent = oldUserAgent + " OppoBrowser/4.6.5.3"; //在原有userAgent后追加Oppo浏览器标识
        webSettings.setUserAgentString(oAgent);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //设置javascript可以打开新窗口
        webSettings.setAllowFileAccess(true); //设置是否允许文件访问
        webSettings.setBuiltInZoomControls(true); //设置支持缩放
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true); //开启定位
        
        webView.addJavascriptInterface(new JavaBind(this), "JavaBind");
        webView.setWebViewClient(new NetWebViewClient(this));
        // A plain WebChromeClient, whose default onShowFileChooser returns false, so file inputs
        // in the page get no chooser.
        webView.setWebChromeClient(new WebChromeClient());

        cancelButton.setOnClickListener(new NetActivityFinishListener(this));

        Intent intent= getIntent();
        final String url =  intent.getStringExtra("url");
        // With no url extra, the WebView stays blank until JavaBind.close or the cancel button
        // ends the activity.
        if(url!=null && !url.equals("")) {
            webView.loadUrl(url);
        }
    }
   
    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when a VIEW intent reaches this existing instance. For channel 12, any URI
        // containing mlp12, including mlp123, destroys the WebView and finishes the activity.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            Log.e("new intent","url:"+uri);
            if (uri != null) {
                String suri = uri.toString();
                if (suri.indexOf("mlp"+MLSDK.getInstance().getCurrChannel())!=-1){
                    Log.e("NetActivity","close NetActivity : "+uri.toString());
                    webView.destroy();
                    finish();
                }
            }
        }
    }

    /**
     * Same bridge as CustomerServiceActivity's: page script calls JavaBind.close() to finish this
     * activity.
     */
    public static class JavaBind {
        final NetActivity activity;

        public JavaBind(NetActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void close() {
            this.activity.finish();
            return;
        }
    }

    static class NetWebViewClient extends WebViewClient {
        final NetActivity activity;

        NetWebViewClient(NetActivity activity) {
            this.activity = activity;
        }

        private static String toJsStringLiteral(String value) {
            // Escapes the URL as a quoted JSON string and turns % into %25, so the
            // percent-decoding of javascript: URLs in loadUrl restores it exactly.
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
            if (this.activity.weixinHandled || !url.startsWith("weixin")) {
                super.onPageStarted(view, url, favicon);
                return;
            }
            this.activity.weixinHandled = true;
            this.activity.webView.setVisibility(View.INVISIBLE);
            String tempurl = url;
            try {
                String alipays = "alipays://platformapi/startApp?";
                if ((tempurl.toLowerCase().startsWith(alipays.toLowerCase()) || tempurl.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())) && tempurl.startsWith("intent://platformapi/startapp")) {
                    tempurl = tempurl.replaceFirst("intent://platformapi/startapp\\?", alipays);
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(tempurl));
                this.activity.startActivity(intent);
                if (tempurl.startsWith("weixin")) {
                    // After a successful weixin launch the page finishes; if startActivity throws,
                    // webViewErr is called in the page instead and the activity stays open.
                    this.activity.finish();
                }
            } catch (Exception e) {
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

        /**
         * Empty URLs and exceptions in the outer block return false, so the WebView loads them
         * itself. http and https URLs are reloaded in the view and return true. Other schemes are
         * launched externally and return true, and a second weixin URL returns true with nothing
         * done.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("TEST", "shouldOverrideUrlLoading");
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
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(tempurl));
                            this.activity.startActivity(intent);
                            if (tempurl.startsWith("weixin")) {
                                this.activity.finish();
                            }
                        } catch (Exception e) {
                            this.activity.webView.loadUrl("javascript:webViewErr(" + toJsStringLiteral(tempurl) + ")");
                        }
                        // PayTipRunnable is posted only for weixin URLs, after the launch attempt,
                        // and only when the package isWxInstall looks for is not installed.
                        if (url.startsWith("weixin") && !NetActivity.isWxInstall(this.activity)) {
                            MLSDK.getInstance().runOnMainThread(new PayTipRunnable(this));
                        }
                    } else {
                        return true;
                    }
                    return true;
                } catch (Exception e2) {
                    Log.e("TEST", "msg:" + e2.getMessage());
                    // False hands the URL back to the WebView to load itself.
                    return false;
                }
            }
            return false;
        }
    }
}
