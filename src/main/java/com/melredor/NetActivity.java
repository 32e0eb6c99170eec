package com.melredor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ResourceHelper;

import java.util.List;

/**
 * Hosts the pay page from the "url" extra. It closes via JavaBind.close(), the cancel button, or a
 * VIEW intent naming this channel.
 */
public class NetActivity extends Activity {

    WebView webView;
    /**
     * Set once a non-http URL has been handed out; after that, further weixin URLs are not
     * launched again.
     */
    boolean weixinHandled=false;

    /**
     * True only if a package with the listed name is installed; a null package list counts as not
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
        // Appends a browser tag to the default user agent instead of replacing it.
        String oAgent = oldUserAgent + " OppoBrowser/4.6.5.3"; //在原有userAgent后追加Oppo浏览器标识
        webSettings.setUserAgentString(oAgent);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //设置javascript可以打开新窗口
        webSettings.setAllowFileAccess(true); //设置是否允许文件访问
        webSettings.setBuiltInZoomControls(true); //设置支持缩放
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true); //开启定位
        
        webView.addJavascriptInterface(new NetActivity$JavaBind(this), "JavaBind");
        webView.setWebViewClient(new NetActivity$NetWebViewClient(this, (byte) 0));
        webView.setWebChromeClient(new WebChromeClient());

        cancelButton.setOnClickListener(new NetActivityFinishListener(this));

        Intent intent= getIntent();
        // With no or an empty "url" extra, nothing is loaded.
        final String url =  intent.getStringExtra("url");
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
        // Only ACTION_VIEW intents with data are checked; anything else leaves the page open.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            Log.e("new intent","url:"+uri);
            if (uri != null) {
                String suri = uri.toString();
                // Matches anywhere in the URL, e.g. channel 12 closes on any URL containing
                // "mlp12".
                if (suri.indexOf("mlp"+MLSDK.getInstance().getCurrChannel())!=-1){
                    Log.e("NetActivity","close NetActivity : "+uri.toString());
                    webView.destroy();
                    finish();
                }
            }
        }
    }

}
