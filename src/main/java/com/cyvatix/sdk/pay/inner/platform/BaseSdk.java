/*
 * Runs a game payment against the pay server. wdInital stores the activity and the app's id and
 * key in PlatformConfig. wdPay packs the order into a map, and send posts it from a background
 * thread; onAnswer then handles each answer on the main thread. A good order answer opens its
 * pay_url in a full-screen WebView dialog, and dismissing that dialog queries the same order_id. A
 * good query reaches onPayResult, and any failed answer goes to onResult with COM_PAY_COIN_FAIL.
 * Call wdInital and wdSetListener before wdPay, because onAnswer uses both with no null check.
 */
package com.cyvatix.sdk.pay.inner.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyvatix.sdk.pay.CyvaTixPayListener;
import com.cyvatix.sdk.pay.inner.base.ReturnCode;
import com.cyvatix.sdk.pay.inner.log.Logger;
import com.cyvatix.sdk.pay.inner.net.BaseApi;
import com.cyvatix.sdk.pay.inner.net.ResponseData;

import java.util.HashMap;

/**
 * 支付SDK: 初始化, 設定回調, 支付 (向支付服務器下單, 在支付頁完成支付, 關閉支付頁後查詢訂單結果).
 */
public class BaseSdk {

    /**
     * Every order and query request goes to this endpoint. The service name tells the server which
     * call it is and tells onAnswer how to route the answer.
     */
    private static final String PAY_URL = "http://qd.example";
    private static final String SERVICE_ORDER = "sdk.pay.order";
    private static final String SERVICE_QUERY = "sdk.pay.query";

    private Activity activity;
    private IListener listener;
    /**
     * Bound to the main looper so that onAnswer, the listener calls and the pay dialog all run on
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected BaseSdk() {
    }

    public void wdInital(Activity activity, String appId, String appKey) {
        this.activity = activity;
        PlatformConfig.appId = appId;
        PlatformConfig.appKey = appKey;
        Logger.info("wdInital appId:" + appId);
    }

    public void wdSetListener(CyvaTixPayListener listener) {
        this.listener = listener;
    }

    public void wdPay(String total, String uid, String serverName, String serverId, String roleName, String roleId,
                      String roleLevel, String productName, String productID, String orderNO, String extension) {
        // uid and extension go to send as separate request arguments, not in this map.
        HashMap<String, Object> order = new HashMap<>();
        order.put("total", total);
        order.put("serverName", serverName);
        order.put("serverId", serverId);
        order.put("roleName", roleName);
        order.put("roleId", roleId);
        order.put("roleLevel", roleLevel);
        order.put("productName", productName);
        order.put("productId", productID);
        order.put("orderNo", orderNO);
        send(SERVICE_ORDER, uid, extension, order);
    }

    /** 在背景執行緒請求支付服務器, 結果回到主執行緒處理 */
    private void send(final String service, final String user, final String extension, final HashMap<String, Object> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking network call, so it runs on its own thread and hands its result back
                // through mainHandler.
                final ResponseData response = new BaseApi().request(user, "", "", "", service, PAY_URL, "", "", extension, params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An order map has only orderNo, so orders pass null here; a query map
                        // carries the order_id that showPayPage put in.
                        onAnswer(service, response, (String) params.get("order_id"));
                    }
                });
            }
        }).start();
    }

    private void onAnswer(String service, ResponseData response, String orderId) {
        Logger.info(service + ":" + response);
        // Only state.code 1 counts as success. A null response or state reports an empty msg.
        if (response == null || response.state == null || response.state.optInt("code") != 1) {
            listener.onResult(ReturnCode.COM_PAY_COIN_FAIL, response == null || response.state == null ? "" : response.state.optString("msg"));
        } else if (SERVICE_ORDER.equals(service)) {
            showPayPage(response.data.optString("order_id"), response.data.optString("pay_url"));
        } else {
            listener.onPayResult(orderId);
        }
    }

    /** 在 com_6kwsdk_wechat_pay_web 中打開支付頁; 關閉支付頁時查詢訂單是否已支付 */
    private void showPayPage(final String orderId, String payUrl) {
        Resources res = activity.getResources();
        String pkg = activity.getPackageName();
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        // Layout and view ids are looked up by name in the host app's package, so the app must
        // ship these resources.
        dialog.setContentView(res.getIdentifier("com_6kwsdk_wechat_pay_web", "layout", pkg));
        final ProgressBar progress = (ProgressBar) dialog.findViewById(res.getIdentifier("webview_progress", "id", pkg));
        WebView webView = (WebView) dialog.findViewById(res.getIdentifier("wechat_pay_webview", "id", pkg));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the pay page's links loading inside this WebView instead of
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        // Every dismissal, paid or not, sends a query, and the server's answer picks between
        // onPayResult and onResult.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                HashMap<String, Object> query = new HashMap<>();
                query.put("order_id", orderId);
                send(SERVICE_QUERY, "", "", query);
            }
        });
        webView.loadUrl(payUrl);
        dialog.show();
    }
}
