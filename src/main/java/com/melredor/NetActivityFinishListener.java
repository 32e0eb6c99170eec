/*
 * Click handler that finishes the web payment activity it was built with, on any click of its
 * view.
 */
package com.melredor;

import android.view.View;

/**
 * 点击关闭微信支付页Webview
 *
 */
final class NetActivityFinishListener implements View.OnClickListener {

    final NetActivity activity;

    NetActivityFinishListener(NetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
