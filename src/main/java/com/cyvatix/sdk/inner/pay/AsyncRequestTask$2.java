package com.cyvatix.sdk.inner.pay;

import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.SdkCore;
import com.cyvatix.sdk.inner.service.PayService;
import com.cyvatix.sdk.inner.ui.dialog.PayProgressDialog;

class AsyncRequestTask$2 implements PayRequestCallback {

    final AsyncRequestTask task;
    final String orderInfo;

    AsyncRequestTask$2(AsyncRequestTask asyncRequestTask, String orderInfo) {
        task = asyncRequestTask;
        this.orderInfo = orderInfo;
    }

    public void onStart() {
        PayProgressDialog.initInstance(AsyncRequestTask.getContext(task));
        PayProgressDialog.getInstance().show();
    }

    public void onProgress(int progress) {

    }

    public ApiResponse doRequest() {
        return new PayService().requestPay(orderInfo);
    }

    public void onResult(ApiResponse result) {
        PayProgressDialog.getInstance().dismiss();
        ControlUI.getInstance().closeLoading();
        if (result == null) {
            SdkCore.getInstance().notifyFailure(-3, "");
        } else {
            try {
                int code = result.state.getInt("code");
                if (code == 1) {
                    String orderId = result.data.getString("order_id");
                    SdkCore.getInstance().getSdkData().payParams.setOrderId(orderId);
                    SdkCore.getInstance().notifyPaySuccess(SdkCore.getInstance().getSdkData().payParams.getOrderId());
                } else {
                    SdkCore.getInstance().notifyFailure(-3, "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                SdkCore.getInstance().notifyFailure(-3, "");
            }
        }

    }
}
