/*
 * Shows the policies page, built from the SDK main URL, in a WebView with JavaScript enabled. Page
 * script can call JavaBind.close() to finish the activity. NetWebViewClient keeps http and https
 * links inside the WebView and hands other schemes to an external app through ACTION_VIEW. If no
 * app opens the link, the page's webViewErr function receives the URL.
 */
package com.solnomex.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;

public class ServiceGame extends Activity {
	private Button service_cancel;
	private WebView webView;

	final void toDoHttp_https(String url) {
		// Exceptions such as having no activity for the URL's scheme fall through to the page's
		// error function.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);// 打开浏览器
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		} catch (Exception e) {
			// escape so the URL stays inside the JS string literal
			String escapedUrl = url.replace("\\", "\\\\").replace("\"", "\\\"");
			webView.loadUrl("javascript:webViewErr(\"" + escapedUrl + "\")");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_service_game"));
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.service_webview"));
		service_cancel = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_btn_service_cancel"));
		webView.getSettings().setJavaScriptEnabled(true);// 支持JavaScript
		// Exposes close() to page script under the name "JavaBind"; only @JavascriptInterface
		// methods can be called.
		webView.addJavascriptInterface(new JavaBind(), "JavaBind");// 实现js调用java方法
		webView.setWebViewClient(new NetWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		service_cancel.setOnClickListener(new View.OnClickListener() {
			// 返回键
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		String startURL = MLSDK.getInstance().getMainURL() + "/Archives/Policies.html";
		if ((startURL != null) && (!startURL.equals(""))) {
			webView.loadUrl(startURL);
		}
	}

	// js调用该方法
	public class JavaBind {
		@JavascriptInterface
		public void close() {
			finish();
		}
	}

	class NetWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			if (!url.equals("")) {
				try {
					// A URL shorter than five characters, such as "ab:", makes substring throw,
					// and the catch returns false so the WebView handles it itself.
					String startStr = url.substring(0, 5);
					// "https" matches the first five characters of "https:"; for example,
					// "tel:123" fails both tests and goes to an external app.
					if ((startStr.equals("http:")) || startStr.equals("https")) {
						view.loadUrl(url);
						return true;
					} else {
						toDoHttp_https(url);
					}
				} catch (Exception e) {
					return false;
				}

				return true;
			}
			// An empty URL returns false, which leaves loading to the WebView.
			return false;
		}
	}
}
