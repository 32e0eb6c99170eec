/*
 * Exercises UserApi's account calls against the server that Device.start brings up: plain register
 * and login, phone registration, password reset and phone binding. Each answer is reduced by
 * result to one "code msg" string taken from the response's state object, so an assertion compares
 * the server's code and message at once. SMS codes are read back from the server's log lines, so
 * any call that needs a code must come after a sendAuthCode for that mobile.
 */
package com.cyvatix.sdk.pay.inner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.cyvatix.sdk.pay.CyvaTixPaySDK;
import com.cyvatix.sdk.pay.inner.net.ResponseData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayBackend;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    private Device device;
    private final UserApi api = new UserApi();

    @Before
    public void setUp() throws Exception {
        device = Device.start();
        // Each test starts from an SDK initialised on a freshly launched activity with the
        // backend's app id and key, before any UserApi call.
        CyvaTixPaySDK.getInstance().wdInital(device.launch(Activity.class), PayBackend.APP_ID, PayBackend.APP_KEY);
    }

    @After
    public void tearDown() {
        device.close();
    }

    private static String result(ResponseData r) {
        // optInt and optString give 0 and an empty string for missing keys, so a state without
        // these fields reads as "0 " rather than throwing.
        return r.state.optInt("code") + " " + r.state.optString("msg");
    }

    /** The code the server's SMS stand-in last sent to that mobile (it logs it), or null. */
    private String smsCode(String mobile) {
        String code = null;
        for (String line : device.server.logLines()) {
            // Only a whole log line of exactly this form with six digits matches; the mobile goes
            // into the pattern unquoted, which works because it holds only digits.
            Matcher m = Pattern.compile("qd: sms code to " + mobile + ": (\\d{6})").matcher(line);
            // The loop keeps the last match, so after two sends to the same mobile the newer code
            // wins.
            code = m.matches() ? m.group(1) : code;
        }
        return code;
    }

    private static String wrong(String code) {
        // Gives a six-digit code that differs from the real one: 000000 maps to 111111, anything
        // else to 000000.
        return code.equals("000000") ? "111111" : "000000";
    }

    /** Register, then log in; a taken name and a wrong password are refused. */
    @Test
    public void registerAndLogin() {
        assertEquals("1 ok", result(api.register("alice", "pw1234")));
        assertEquals("0 用户名已存在", result(api.register("alice", "other")));
        ResponseData in = api.login("alice", "pw1234");
        assertEquals("1 ok", result(in));
        assertEquals("alice", in.data.optString("username"));
        assertEquals("0 账号或密码错误", result(api.login("alice", "wrong")));
    }

    /** Register by phone and reset the password: each needs the code last sent to that mobile. */
    @Test
    public void phoneRegisterAndPasswordReset() {
        String mobile = "13800000001";
        // No code has been sent to this mobile yet, so any code is refused.
        assertEquals("0 验证码错误", result(api.registerByPhone("bob", "pw1", mobile, "123456")));
        api.sendAuthCode(mobile);
        assertEquals("1 ok", result(api.registerByPhone("bob", "pw1", mobile, smsCode(mobile))));
        assertEquals("1 ok", result(api.login(mobile, "pw1")));

        // A reset before the mobile code has been checked is refused.
        assertEquals("0 请先验证手机", result(api.resetPassword(mobile, "pw2")));
        api.sendAuthCode(mobile);
        String code = smsCode(mobile);
        // The right code is checked only after the wrong one, so the successful check is the last
        // one before the reset.
        assertEquals("0 验证码错误", result(api.checkMobileCode("bob", mobile, wrong(code))));
        assertEquals("1 ok", result(api.checkMobileCode("bob", mobile, code)));
        assertEquals("1 ok", result(api.resetPassword(mobile, "pw2")));
        assertEquals("1 ok", result(api.login("bob", "pw2")));
        // After one successful reset the check is used up, so a second reset is refused again.
        assertEquals("0 请先验证手机", result(api.resetPassword(mobile, "pw3")));
    }

    /** Bind a phone to an account: a wrong code is refused, the right one binds it, and the phone then logs in. */
    @Test
    public void bindPhone() {
        api.register("carol", "pw3");
        String mobile = "13800000002";
        // A ten-digit number: the server logs no code for it, so smsCode returns null.
        api.sendAuthCode("1380000000");
        assertNull(smsCode("1380000000"));
        api.sendAuthCode(mobile);
        String code = smsCode(mobile);
        assertEquals("0 验证码错误", result(api.bindPhone("carol", mobile, wrong(code))));
        assertEquals("1 ok", result(api.bindPhone("carol", mobile, code)));
        assertEquals("1 ok", result(api.login(mobile, "pw3")));
    }
}
