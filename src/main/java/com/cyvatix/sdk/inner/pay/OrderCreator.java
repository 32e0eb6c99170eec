/*
 * Sends an order request to the server and turns the reply straight into the SDK's pay result,
 * with no third-party payment step. Both methods run PayService.requestPay in an AsyncRequestTask
 * while a PayProgressDialog is shown. They then close the dialog and the loading view and report
 * through SdkCore. They differ only in how order_id is read: createOrder tolerates its absence,
 * while createOrderByStringId fails on it.
 */
package com.cyvatix.sdk.inner.pay;

import android.content.Context;

import com.cyvatix.sdk.inner.base.ReturnCode;
import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.SdkCore;
import com.cyvatix.sdk.inner.service.PayService;
import com.cyvatix.sdk.inner.ui.dialog.PayProgressDialog;

public class OrderCreator {

    /**
     * Used only to set up the progress dialog in onStart.
     */
    private Context context;

    public OrderCreator(Context context) {
        this.context = context;
    }

    public void createOrder(final String orderInfo) {

        AsyncRequestTask task = new AsyncRequestTask(new TaskCallback() {
                    public void onStart() {
                        // The dialog singleton gets this creator's context before it is shown, on
                        // the main thread, before doRequest starts.
                        PayProgressDialog.initInstance(context);
                        PayProgressDialog.getInstance().show();
                    }

                    public void onProgress(int progress) {
                    }

                    public ApiResponse doRequest() {
                        return new PayService().requestPay(orderInfo);
                    }

                    public void onResult(ApiResponse result) {
                        // Both views are closed before branching, so every outcome, a null
                        // response included, leaves them closed.
                        PayProgressDialog.getInstance().dismiss();
                        ControlUI.getInstance().closeLoading();
                        if (result == null) {
                            SdkCore.getInstance().notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, "");
                        } else {
                            try {
                                // Android's JSONObject.getInt also accepts a numeric string, so
                                // "1" counts as success as well as 1. A missing code throws and is
                                // reported as a failure by the catch.
                                int code = result.state.getInt("code");
                                if (code == 1) {
                                    String orderId = result.data.optString("order_id");
                                    // The id is written into the shared payParams and read
                                    // straight back, so the success callback gets exactly what the
                                    // server sent, or "" when order_id is absent.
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
        );


        task.execute();
    }

    public void createOrderByStringId(final String orderInfo) {

        AsyncRequestTask task = new AsyncRequestTask(new TaskCallback() {
                    public void onStart() {
                        PayProgressDialog.initInstance(context);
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
                                    // Example: data {} with code 1 gives success with "" in
                                    // createOrder. Here, though, getString throws JSONException
                                    // and the catch reports COM_PAY_COIN_FAIL.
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
        );


        task.execute();
    }

}
