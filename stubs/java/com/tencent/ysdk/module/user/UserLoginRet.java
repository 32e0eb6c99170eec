/*
 * STAND-IN for Tencent YSDK (see com.tencent.ysdk.api.YSDKApi): a login result. flag 0 and ret 0 mean signed in;
 * platform 1 is QQ, 2 WeChat.
 */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public int ret;
    public int platform;
    public String msg = "";
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String accessToken = "";
    public String payToken = "";
    public int userType;
    public int loginType;

    public int getUserType() {
        return userType;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", ret=" + ret + ", platform=" + platform + ", msg=" + msg + ", open_id=" + open_id
                + ", pf=" + pf + "}";
    }
}
