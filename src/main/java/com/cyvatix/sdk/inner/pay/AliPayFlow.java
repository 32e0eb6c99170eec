/*
 * Runs one Alipay payment in two stages. startPay first sends the order to the server through an
 * AsyncRequestTask. On a code of 1 it hands the returned payData to Alipay's PayTask on a new
 * thread. That thread posts Alipay's result map back to payHandler, which closes the loading view
 * and reports success or failure through SdkCore. Between the stages the server's order id waits
 * in the shared SdkData payParams, and the success report reads it from there. Every failure is
 * reported with COM_PAY_COIN_FAIL.
 */
package com.cyvatix.sdk.inner.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cyvatix.sdk.inner.base.PayResult;
import com.cyvatix.sdk.inner.base.ReturnCode;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.SdkCore;
import com.cyvatix.sdk.inner.service.PayService;

import java.util.Map;

public class AliPayFlow {

    /**
     * Must be an Activity, because the pay thread casts it to one for PayTask.
     */
    private Context context;

    public AliPayFlow(Context context) {
        this.context = context;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this object. Construction must happen on a thread with a Looper, and handleMessage
     * runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    ControlUI.getInstance().closeLoading();
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    PayResult result = new PayResult(payResult);
                    result.getResult();
                    String resultStatus = result.getResultStatus();
                    // Only status "9000" counts as success, and the id reported is the one
                    // startPay stored in payParams, not anything from Alipay's map.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        SdkCore.getInstance().notifyPaySuccess(SdkCore.getInstance().getSdkData().payParams.getOrderId());
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        SdkCore.getInstance().notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, "");
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        SdkCore.getInstance().notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, "网络连接出错");
                    } else {
                        SdkCore.getInstance().notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, "");
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    public void startPay(final String orderInfo) {
        AsyncRequestTask task = new AsyncRequestTask(new TaskCallback() {
            public void onStart() {
            }

            public void onProgress(int progress) {
            }

            public ApiResponse doRequest() {
                return new PayService().requestPay(orderInfo);
            }

            public void onResult(ApiResponse result) {
                if (result == null) {
                    ControlUI.getInstance().closeLoading();
                    SdkCore.getInstance().notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, "");
                } else {
                    try {
                        // optInt and optString give 0 and "" when a key is missing, so a state
                        // without code falls to the failure branch instead of throwing.
                        final int code = result.state.optInt("code");
                        String msg = result.state.optString("msg");
                        if (code == 1) {
                            final String payData = result.data.optString("payData");
                            String orderId = result.data.optString("order_id");
                            // Stored before the Alipay call so payHandler can report this id once
                            // the asynchronous result arrives.
                            SdkCore.getInstance().getSdkData().payParams.setOrderId(orderId);
                            // Alipay's payV2 blocks, so it runs off the UI thread and posts back to payHandler
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask aliPay = new PayTask((Activity) context);
                                    Map<String, String> result = aliPay.payV2(payData, true);
                                    Logger.info(result.toString());
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    payHandler.sendMessage(msg);
                                }

                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            // On the success path the loading view stays open until payHandler
                            // closes it, so this path has to close it itself.
                            ControlUI.getInstance().closeLoading();
                            SdkCore.getInstance().notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, msg);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ControlUI.getInstance().closeLoading();
                        SdkCore.getInstance().notifyFailure(ReturnCode.COM_PAY_COIN_FAIL, "");
                    }
                }

            }
        });
        task.execute();
    }

}
