/*
 * Click handler that finishes the customer service activity it was built with, whatever view was
 * clicked.
 */
package com.melredor;

import android.view.View;

/**
 * 点击关闭客服界面事件
 *
 */
final class CustomerServiceFinishListener implements View.OnClickListener {

    final CustomerServiceActivity activity;

    CustomerServiceFinishListener(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
