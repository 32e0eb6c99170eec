/*
 * Gives a channel a single access point to MergeSdk: getters expose the init response, config
 * bundle, last order result, params, token and user ids, and the on* calls forward channel events
 * to the matching MergeSdk handler. onLoginOther starts MergeSdk's delayedLogin, onLoginResult
 * stores raw login data, and onPayNotify returns whatever checkPay produces.
 */
package com.cyvatix.mergeSdk.merge;

import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.param.SDKParams;
import com.cyvatix.mergeSdk.merge.verify.SDKToken;

/**
 * The merge SDK as a channel (the YSDK plugin, ChannelController) sees it: settings and init reply to read, and the
 * calls through which the channel reports init, login, logout, pay and other results.
 */
public class ChannelBridge {
    private MergeSdk sdk;

    private static ChannelBridge instance;

    private ChannelBridge() {
        sdk = MergeSdk.getInstance();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards. That instance
     * keeps the MergeSdk obtained in the constructor, so all calls go to that MergeSdk.
     */
    public static ChannelBridge getInstance() {
        if (instance == null) {
            instance = new ChannelBridge();
        }
        return instance;
    }

    public String getChannelInfo() {
        return sdk.getInitResponse();
    }

    public Bundle getMetaData() {
        return sdk.getConfigBundle();
    }

    public String getOrderID() {
        return sdk.getLastOrderResult();
    }

    public SDKParams getSDKParams() {
        return sdk.getSDKParams();
    }

    public SDKToken getSDKToken() {
        return sdk.getLoginToken();
    }

    public String getSDKUserID() {
        return sdk.getSdkUserId();
    }

    public String getUserID() {
        return sdk.getUserId();
    }

    public void onExit() {
        sdk.onExit();
    }

    public void onInit() {
        sdk.onInitSuccess();
    }

    public void onLoginOther() {
        sdk.delayedLogin();
    }

    public void onLoginResult(String data) {
        sdk.setYsdkLoginData(data);
    }

    public void onLogout() {
        sdk.onLogoutSuccess();
    }

    /**
     * The String returned by checkPay is passed back to the channel unchanged.
     */
    public String onPayNotify(String orderId, int payState, String notifyParams) {
        return sdk.checkPay(orderId, payState, notifyParams);
    }

    public void onPayResult(String result, int type) {
        sdk.onPayResult(result, type);
    }

    public void onResult(int code, String msg) {
        sdk.onResult(code, msg);
    }

    public void showToast(String msg){
        sdk.showToast(msg);
    }

}
