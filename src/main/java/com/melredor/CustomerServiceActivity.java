package com.melredor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.JSEditBoxUtils;
import com.melredor.sdk.utils.ResourceHelper;

import org.json.JSONObject;

public class CustomerServiceActivity extends Activity {
	/**
	 * Not assigned in this class; onActivityResult answers uploadMessageAboveL first when both are
	 * set, and resets each to null after one delivery.
	 */
	ValueCallback uploadMessage;//5.0之前版本的文件选择回调
	ValueCallback uploadMessageAboveL;//5.0及以上版本的文件选择回调
	private final static int FILE_CHOOSER_RESULT_CODE = 10001;//文件选择的请求码
	
	/**
	 * The base ends in "?", so onCreate appends the extContentUrl extra to it as the query string.
	 */
	private String csUrl = "https://kf.support.example/?";
	private Button pay_cancel;
	private WebView webView;
	private TextView ml_pay_title_tips;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView; Android throws if it is called
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideBottomUIMenu();
		win.getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));

		
		setContentView(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.layout.activity_net"));
		JSEditBoxUtils.assistActivity(CustomerServiceActivity.this); //软键盘遮挡
		super.onCreate(savedInstanceState);
		
		webView = (WebView) this.findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.net_webview"));
		ml_pay_title_tips = (TextView) this.findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.ml_pay_title_tips"));
		pay_cancel = (Button) this.findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.ml_btn_pay_cancel"));
		ml_pay_title_tips.setText(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.string.ml_tt_customerService"));
		
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			//禁止转屏
			this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaBind(this), "JavaBind");
		webView.setWebViewClient(new NetWebViewClient(this));

		webView.setWebChromeClient(new FileChooserChromeClient(this));
		
		pay_cancel.setOnClickListener(new CustomerServiceFinishListener(this));
	

		// 获取界面传递过来的值
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extContentUrl key makes getString return null, which string concatenation
			// appends as the text null.
			csUrl += intent.getExtras().getString("extContentUrl");
		}
		Log.d("kf", csUrl);
		if (csUrl != null && !csUrl.equals("") ) {
			webView.loadUrl(csUrl);
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) //请求码,结果码
	{
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode)
		{
		case FILE_CHOOSER_RESULT_CODE:
			if (null == uploadMessage && null == uploadMessageAboveL)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			// onActivityResultAboveL reads the intent itself, so the result computed above only
			// feeds uploadMessage.
			if (uploadMessageAboveL != null)
			{
				onActivityResultAboveL(requestCode, resultCode, intent);
			}
			else if (uploadMessage != null)
			{
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the Uri array: null on cancel or with no intent, and every ClipData item on a
	 * multi-select. A non-null data string replaces that array with one parsed Uri. For example,
	 * three clip items and no data string give three Uris.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private	void onActivityResultAboveL(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
			return;
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK)
		{
			if (intent != null)
			{
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null)
				{
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++)
					{
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null)
				{
				
					results = new Uri[] {Uri.parse(dataString)};
				}
			}
		}
		// Called even with null so the page's file request also completes on cancel.
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
	}

	/**
	 * Open File Chooser to select image
	 */
	final void openImageChooserActivity() // 文件选择
	{
		// The pick returns through onActivityResult under FILE_CHOOSER_RESULT_CODE.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "Image Chooser"),
				FILE_CHOOSER_RESULT_CODE);
	}

	/**
	 * Takes non-web URLs from NetWebViewClient; if no app handles the URI, startActivity throws
	 * and webViewErr is called in the page with the URL instead.
	 */
	final void toDoHttp_https(String tempurl) {

		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri
					.parse(tempurl);
			intent.setData(content_url);
			startActivity(intent);// 调起外部应用
		} catch (Exception e) {
			webView.loadUrl("javascript:webViewErr(" + toJsStringLiteral(tempurl) + ")");
		}
	}

	private static String toJsStringLiteral(String value) {
		// JSONObject.quote adds double quotes and escapes quotes and backslashes. Each % becomes
		// %25 because javascript: URLs passed to loadUrl are percent-decoded, so a%20b becomes
		// "a%2520b" and decodes back to "a%20b".
		return JSONObject.quote(value).replace("%", "%25");
	}

	protected void hideBottomUIMenu() {
        /*隐藏虚拟按键，并且全屏*/
        if (getWindow() == null) {
            return;
        }
        int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // From KitKat, immersive sticky keeps the bars hidden except briefly after a swipe; older
        // versions add low profile instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
//            获取Window对象，设置其属性，使隐藏导航与隐藏状态栏生效
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

	public static class JavaBind {
		final CustomerServiceActivity activity;

		public JavaBind(CustomerServiceActivity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void close() {
			this.activity.finish();
			return;
		}
	}

	static class NetWebViewClient extends WebViewClient {
		final CustomerServiceActivity activity;

		NetWebViewClient(CustomerServiceActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = true;
			if (!url.equals("")) {
				try {
					if (url.substring(0, 5).equals("http:") || url.substring(0, 5).equals("https")) {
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
}
