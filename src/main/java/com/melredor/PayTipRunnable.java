/*
 * Shows a non-cancelable alert on the payment WebView client's activity, asking the user to
 * install and log in to the required payment app version; only its OK button closes it.
 */
package com.melredor;

import android.app.AlertDialog;

final class PayTipRunnable implements Runnable {

    final NetActivity.NetWebViewClient client;

    PayTipRunnable(NetActivity.NetWebViewClient netWebViewClient) {
        this.client = netWebViewClient;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(client.activity).setTitle("支付提示")
                .setCancelable(false)
                .setMessage("如果您未安装微信6.0.2 版本及以上版本客户端，请先安装并登陆微信完成支付")
                .setPositiveButton("确定", new PayTipOkListener(this))
                .show();
    }
}
