/*
 * Wraps user account operations (login, registration, code checks, phone binding, password reset),
 * each as one BaseApi.request call that names a remote method such as sdk.user.login. Arguments go
 * by position: the first slot takes the user name or mobile, then password, mobile and code, then
 * the method and URL, with the last three slots empty. Each result is logged through Logger.error.
 * Every method except sendAuthCode catches exceptions and returns null instead.
 */
package com.cyvatix.sdk.pay.inner.service;

import com.cyvatix.sdk.pay.inner.log.Logger;
import com.cyvatix.sdk.pay.inner.net.BaseApi;
import com.cyvatix.sdk.pay.inner.net.ResponseData;

import java.util.HashMap;

public class UserApi extends BaseApi {
    public ResponseData login(String mobile, String pwd) {
//        登录
        ResponseData response = null;
        try {
            // Login sends the mobile in the user-name slot and leaves the mobile and code slots
            // empty.
            response = request(mobile, pwd, "", "", "sdk.user.login", "http://qd.example", "", "", "");
            Logger.error("login:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public ResponseData checkMobileCode(String userName, String mobile, String code) {
//        校验验证码结果
        ResponseData response = null;
        try {
            response = request(userName, "", mobile, code, "sdk.user.checkUserMobileCode", "http://qd.example", "", "", "");
            Logger.error("checkAuthMsg:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public ResponseData registerByPhone(String userName, String pwd, String mobile, String code) {
//        手机注册
        ResponseData response = null;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("pwd", pwd);
            // The password goes both positionally and in the extra params map under the key pwd.
            response = request(userName, pwd, mobile, code, "sdk.user.mobileReg", "http://qd.example", "", "", "", params);
            Logger.error("regPhone:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * With no try/catch here, an exception from request reaches the caller, and the response is
     * only logged, not returned.
     */
    public void sendAuthCode(String mobile) {
//        获取手机验证码
        ResponseData response = request(mobile, "", mobile, "", "sdk.user.code", "http://qd.example", "", "", "");
        Logger.error("sendAuthMsg:" + response);
    }

    public ResponseData register(String userName, String pwd) {
//        直接注册
        ResponseData response = null;
        try {
            response = request(userName, pwd, "", "", "sdk.user.reg", "http://qd.example", "", "", "");
            Logger.error("register:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public ResponseData bindPhone(String userName, String mobile, String code) {
//        绑定手机
        ResponseData response = null;
        try {
            response = request(userName, "", mobile, code, "sdk.user.bindMobile", "http://qd.example", "", "", "");
            Logger.error("bindingPhone:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public ResponseData resetPassword(String mobile, String pwd) {
//        重置密码
        ResponseData response = null;
        try {
            // The mobile goes in the user-name slot and the mobile slot stays empty, unlike in
            // checkMobileCode and bindPhone.
            response = request(mobile, pwd, "", "", "sdk.user.updatePwd", "http://qd.example", "", "", "");
            Logger.error("resetPassword:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
