/*
 * Full-screen activity that shows the page named by the launching intent's "url" extra, with the
 * "title" extra shown above it. Its cancel button closes it, and page script can also close it
 * through the JavaBind bridge. Link navigation is handed to NetMessageWebViewClient. Layout and
 * view ids are resolved by name at runtime through ResourceHelper against the SDK context.
 */
package com.melredor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ResourceHelper;

public class NetMessageActivity extends Activity {

    WebView webView;
    private TextView titleTips;
    private Button cancelButton;

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, or requestWindowFeature throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.layout.activity_net"));

        super.onCreate(savedInstanceState);

        this.webView = (WebView) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.net_webview"));
        this.titleTips = (TextView) this.findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.ml_pay_title_tips"));
        this.cancelButton = (Button) this.findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.ml_btn_pay_cancel"));

        // JavaScript must be enabled for the bridge registered on the next line to be reachable
        // from the page.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface(new JavaBind(this), "JavaBind");
        this.webView.setWebViewClient(new NetMessageWebViewClient(this));
        this.webView.setWebChromeClient(new WebChromeClient());
        // A missing or empty url leaves the WebView blank, and a null title is shown as empty
        // text.
        final String url = this.getIntent().getStringExtra("url");
        String title = this.getIntent().getStringExtra("title");
        if (title == null || title == "") {
            title = "";
        }
        this.titleTips.setText(title);
        this.cancelButton.setOnClickListener(new NetMessageCloseListener(this));
        if (url != null && !url.equals("")) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity is torn down, so it does not outlive its
        // window.
        this.webView.destroy();
        super.onDestroy();
    }

    // Exposed to page scripts under the name "JavaBind"
    public static class JavaBind {

        final NetMessageActivity activity;

        public JavaBind(NetMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * Page script calls this as JavaBind.close(); such calls arrive on a WebView background
         * thread, not the UI thread.
         */
        @JavascriptInterface
        public void close() {
            this.activity.finish();
        }
    }

}
