package com.cyvatix.mergeSdk.merge.param;

/**
 * 渠道回调返回码类
 */
public class ReturnCode {

    /**
     * 初始化失败
     */
    public static final int CODE_INIT_FAIL = -10;

    /**
     * 注册失败
     */
    public static final int CODE_REGISTER_FAIL = -20;
    /**
     * 登陆失败
     */
    public static final int CODE_LOGIN_FAIL = -30;
    /**
     * 登陆取消
     */
    public static final int CODE_LOGIN_CANCEL = 40;
    /**
     * 未登陆
     */
    public static final int CODE_NO_LOGIN = -40;
    /**
     * 支付失败
     */
    public static final int CODE_PAY_FAIL = -50;
    /**
     * 支付取消
     */
    public static final int CODE_PAY_CANCEL = 60;
    /**
     * 验证token失败
     */
    public static final int CODE_VERIFY_FAIL = -60;
    /**
     * 登出失败
     */
    public static final int CODE_LOGOUT_FAIL = -70;
    /**
     * 分享失败
     */
    public static final int CODE_SHARE_FAIL = 80;
}
