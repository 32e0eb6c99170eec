package com.cyvatix.sdk.inner.platform;

import com.cyvatix.sdk.inner.base.LoginResult;

/**
 * What the channel SDK reports to the game. Failures come through onResult with a ReturnCode.
 */
public interface IListener {
    void onInit();

    void onLoginResult(LoginResult loginResult);

    void onLogout();

    void onPayResult(String orderId);

    /**
     * Gets every failure with a ReturnCode; msg may be empty, as for a pay failure.
     */
    void onResult(int code, String msg);

    void onEnterGameResult();

    void onIDVerification();

    void onLoginOther();
}
