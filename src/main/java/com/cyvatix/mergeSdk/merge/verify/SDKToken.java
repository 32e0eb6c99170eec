/*
 * Holds the result of a login or verification call. A result is either a failure that carries only
 * an error message, or a success that carries the platform and channel user identities, a platform
 * token and two day flags. Callers should check isSuc first, because the failure constructors
 * leave every identity field null and both flags at 0. toString writes all ten fields into one
 * JSON string for logging.
 */
package com.cyvatix.mergeSdk.merge.verify;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKToken {
    private String userID;// 平台用户ID唯一标识
    private String sdkUserID;// 渠道平台用户ID唯一标识
    private String username;// 平台用户名
    private String sdkUsername;// 渠道平台用户昵称
    private String token_6k;// 平台验证票据
    private int isReg;// 是否今天注册 0：否，1：是
    private int isNextDayLogin;// 是否第二天登陆 0：否，1：是
    private String extension;// 扩展参数
    /**
     * Set to true only by the eight-argument constructor or by an explicit setSuc(true); both
     * other constructors set it to false.
     */
    private boolean suc;
    /**
     * There is no setter, so this value is fixed at construction; the success constructor never
     * assigns it and leaves it null.
     */
    private String errorMsg;

    /**
     * Failure result that carries the given message; every user field stays unset.
     */
    public SDKToken(String errorMsg) {
        suc = false;
        this.errorMsg = errorMsg;
    }

    /**
     * Failure result with no reason, which parseToken returns when the reply is missing or cannot
     * be parsed; errorMsg is set to an empty string rather than left null.
     */
    public SDKToken() {
        suc = false;
        errorMsg = "";
    }

    /**
     * The only constructor that marks the token successful.
     */
    public SDKToken(String userID, String sdkUserID, String username, String sdkUsername, String token_6k, int isReg,
                    int isNextDayLogin, String extension) {
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token_6k = token_6k;
        this.isReg = isReg;
        this.isNextDayLogin = isNextDayLogin;
        this.extension = extension;
        suc = true;
    }

    public String get6kToken() {
        return token_6k;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getExtension() {
        return extension;
    }

    public int getIsNextDayLogin() {
        return isNextDayLogin;
    }

    public int getIsReg() {
        return isReg;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public boolean isSuc() {
        return suc;
    }

    public void set6kToken(String token_6k) {
        this.token_6k = token_6k;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setIsNextDayLogin(int isNextDayLogin) {
        this.isNextDayLogin = isNextDayLogin;
    }

    public void setIsReg(int isReg) {
        this.isReg = isReg;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public void setSdkUsername(String sdkUsername) {
        this.sdkUsername = sdkUsername;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // A new JSON object is built on every call. If a put throws, the stack trace is printed
        // and the fields added so far are still returned. The key written here is "sdkUsername",
        // while parseToken reads "sdkUserName" from the server reply.
        JSONObject obj = new JSONObject();
        try {
            obj.put("suc", suc);
            obj.put("errorMsg", errorMsg);
            obj.put("userID", userID);
            obj.put("sdkUserID", sdkUserID);
            obj.put("username", username);
            obj.put("sdkUsername", sdkUsername);
            obj.put("token_6k", token_6k);
            obj.put("isReg", isReg);
            obj.put("isNextDayLogin", isNextDayLogin);
            obj.put("extension", extension);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

}
