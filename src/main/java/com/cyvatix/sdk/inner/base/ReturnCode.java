/*
 * Integer constants shared across the SDK. Values -1 to -7 each mark the failure of one operation,
 * and 1 to 3 mark menu states.
 */
package com.cyvatix.sdk.inner.base;

public class ReturnCode {
    public static final int COM_ENTERGAME_FAIL = -5;
    public static final int COM_INIT_SDK_FAIL = -1;
    public static final int COM_LOGIN_ACCOUNT_FAIL = -2;
    public static final int COM_LOGOUT_PLT_FAIL = -4;
    public static final int COM_PAY_COIN_FAIL = -3;
    public static final int COM_REGISTER_FAIL = -7;
    public static final int COM_TRUENAME_FAIL = -6;
    /**
     * Menu values are positive, so they never overlap the negative failure codes.
     */
    public static final int MENU_HIDE = 2;
    public static final int MENU_NORMAL = 3;
    public static final int MENU_SHOW = 1;

    public ReturnCode() {
    }
}
