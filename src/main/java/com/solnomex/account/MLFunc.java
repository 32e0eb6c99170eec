/*
 * Declares string-returning native methods whose bodies live in the library loaded by Login's
 * static block; calling one before that load throws UnsatisfiedLinkError.
 */
package com.solnomex.account;

public class MLFunc {
    public static native String getRegistVcode(String appkey, String regDate);
    public static native String getLoginVcode(String appkey, String loginDate);
    public static native String getUsernameVcode(String regDate);
    public static native String getSolnomexSign(String src);
    public static native String getPasswordVcode(String regDate, String password, String enkey);
    public static native String getEnKey();
}
