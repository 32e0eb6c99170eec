/*
 * Adapts Android's AsyncTask to a TaskCallback. onStart runs before the work and doRequest runs on
 * a background thread. Its ApiResponse then goes to onResult on the main thread. Callers build one
 * task per request and call execute once. The two nested callbacks carry the same order-request
 * handling as OrderCreator: a pay dialog is shown on start, and the order id is stored in SdkData
 * payParams before success is reported.
 */
package com.cyvatix.sdk.inner.pay;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvatix.sdk.inner.base.ReturnCode;
import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.SdkCore;
import com.cyvatix.sdk.inner.service.PayService;
import com.cyvatix.sdk.inner.ui.dialog.PayProgressDialog;

public class AsyncRequestTask extends AsyncTask<Void, Integer, ApiResponse> {

    /**
     * Receives every lifecycle step; the task keeps no other state of its own.
     */
    private TaskCallback callback;

    public AsyncRequestTask(TaskCallback cb) {
        callback = cb;
    }

    // the context of the pay callbacks OrderCallback and OrderByStringIdCallback
    static Context getContext(AsyncRequestTask task) {
        // The task argument is ignored; the context always comes from SdkCore.
        return SdkCore.getInstance().getContext();
    }

    protected ApiResponse doInBackground(Void... params) {
        // Runs off the main thread, so doRequest must not touch views. A null return is passed on
        // to onResult as it is.
        return callback.doRequest();
    }

    protected void onPostExecute(ApiResponse response) {
        // Runs on the main thread after doRequest has returned, so onResult may update dialogs.
        callback.onResult(response);
        super.onPostExecute(response);
    }

    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    protected void onProgressUpdate(Integer... values) {
        // Only the first progress value is forwarded; publishing with no values would throw
        // ArrayIndexOutOfBoundsException here.
        callback.onProgress(values[0]);
        super.onProgressUpdate(values);
    }

    /** The pay order request of OrderCreator.createOrder: a created order (order_id read with optString) counts as paid. */
    static class OrderCallback implements PayRequestCallback {

        final AsyncRequestTask task;
        final String orderInfo;

        OrderCallback(AsyncRequestTask task, String orderInfo) {
            this.task = task;
            this.orderInfo = orderInfo;
        }

        public void onStart() {
            // The dialog singleton is given the SdkCore context before it is shown.
            PayProgressDialog.initInstance(AsyncRequestTask.getContext(task));
            PayProgressDialog.getInstance().show();
        }

        public void onProgress(int progress) {
        }

        public ApiResponse doRequest() {
            return new PayService().requestPay(orderInfo);
        }

        public void onResult(ApiResponse result) {
            // Dialog and loading view are closed before any branch, so they close whether the
            // request succeeded, failed or came back null.
            PayProgressDialog.getInstance().dismiss();
            ControlUI.getInstance().closeLoading();
            if (result == null) {
                SdkCore.getInstance().notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, "");
            } else {
                try {
                    // getInt throws when code is missing or not numeric, and the catch turns that
                    // into the same failure as a non-1 code.
                    int code = result.state.getInt("code");
                    if (code == 1) {
                        // optString yields "" for a missing order_id, so a code of 1 still reports
                        // success, with an empty order id.
                        String orderId = result.data.optString("order_id");
                        SdkCore.getInstance().getSdkData().payParams.setOrderId(orderId);
                        SdkCore.getInstance().notifyPaySuccess(SdkCore.getInstance().getSdkData().payParams.getOrderId());
                    } else {
                        SdkCore.getInstance().notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, "");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    SdkCore.getInstance().notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, "");
                }
            }

        }
    }

    /** As OrderCallback, but order_id is read with getString, as OrderCreator.createOrderByStringId does. */
    static class OrderByStringIdCallback implements PayRequestCallback {

        final AsyncRequestTask task;
        final String orderInfo;

        OrderByStringIdCallback(AsyncRequestTask asyncRequestTask, String orderInfo) {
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
                SdkCore.getInstance().notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, "");
            } else {
                try {
                    int code = result.state.getInt("code");
                    if (code == 1) {
                        // getString throws when order_id is missing, so here that case ends in the
                        // catch and is reported as a failure.
                        String orderId = result.data.getString("order_id");
                        SdkCore.getInstance().getSdkData().payParams.setOrderId(orderId);
                        SdkCore.getInstance().notifyPaySuccess(SdkCore.getInstance().getSdkData().payParams.getOrderId());
                    } else {
                        SdkCore.getInstance().notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, "");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    SdkCore.getInstance().notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, "");
                }
            }

        }
    }
}
