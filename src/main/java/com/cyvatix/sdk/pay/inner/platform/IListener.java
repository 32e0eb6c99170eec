package com.cyvatix.sdk.pay.inner.platform;

import com.cyvatix.sdk.inner.base.LoginResult;

/**
 * 支付SDK的回調接口
 */
public interface IListener {

    /** 失敗: code 為 ReturnCode 的值 */
    void onResult(int code, String msg);

    /** 支付成功: 支付服務器的訂單號 */
    void onPayResult(String orderId);

    /**
     * LoginResult comes from the channel SDK package com.cyvatix.sdk.inner.base.
     */
    void onLoginResult(LoginResult result);

    void onLogout();

    void onInit();

    void onIDVerification();

    void onEnterGameResult();
}
