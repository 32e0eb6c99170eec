/*
 * Click handler for NetMessageActivity's cancel button; any click finishes that activity.
 */
package com.melredor;

import android.view.View;

/**
 * 点击关闭集成传过来的Webview
 *
 */
final class NetMessageCloseListener implements View.OnClickListener {

    final NetMessageActivity activity;

    NetMessageCloseListener(NetMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
