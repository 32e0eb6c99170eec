/*
 * Drives the account activities that MelreDor.Login opens over the game's main activity:
 * registration by SMS code, auto-login with a saved refresh token, password login, the remember
 * and auto-login toggles, SMS login, password reset and change, the policy page and WeChat login.
 * Outcomes are read in three places: what the login listener received in results, the AccountInfo
 * shared preferences, and the device's toasts and current activity. The helpers build on one
 * another: loginScreen opens the screen, register fills the register form using a code fetched
 * through requestCode, and registeredLoginScreen leaves a registered account with auto-login off
 * so the next call shows the screen.
 */
package com.solnomex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.egret.launcher.sysgml.MainActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;
import testsupport.Game;
import testsupport.Statics;

/** The account screens, opened by a game's call of MelreDor.Login on its activity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MelreDorLoginTest {
    private static final String PHONE = "13800000001";
    private Device device;
    private MainActivity main;
    /** What the game's listener received: a JSONObject for onSuccess, an Integer for onFailure. */
    private final List<Object> results = new ArrayList<>();
    /**
     * Appends in arrival order, which result(n) relies on to read the n-th answer.
     */
    private final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void onSuccess(JSONObject data) {
            results.add(data);
        }

        @Override
        public void onFailure(int code) {
            results.add(code);
        }
    };

    @Before
    public void start() throws Exception {
        device = Device.start();
        // Only the game's main activity is kept; each account screen is reached through
        // device.current().
        main = new Game(device).launch().main;
    }

    @After
    public void stop() {
        device.close();
        Statics.reset();
    }

    private SharedPreferences prefs() {
        // The account screens keep their saved name, password, token and toggle flags in this
        // file, which the tests read and write directly.
        return device.app.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
    }

    /** The game's call (a second call within a second counts as a repeated tap, so time passes first). */
    private void login() {
        device.waitMs(1100);
        device.run(() -> MelreDor.Login(main, listener));
    }

    private void loginScreen() {
        login();
        // Waits up to 3 s for the Login activity; if auto-login succeeds instead, this fails.
        assertTrue(device.waitFor(() -> device.current() instanceof Login, 3000));
    }

    /** The n-th thing the listener received (1-based), once it has arrived. */
    private Object result(int n) {
        assertTrue(device.waitFor(() -> results.size() >= n, 5000));
        return results.get(n - 1);
    }

    private String toastAfter(Runnable action) {
        // Counting the toasts first makes the returned one the newest after the action, not an
        // older toast with the same text.
        int n = device.toasts().size();
        action.run();
        assertTrue(device.waitFor(() -> device.toasts().size() > n, 5000));
        return device.toasts().get(device.toasts().size() - 1);
    }

    /** Taps a "get code" button; returns the code the server sent by SMS. */
    private String requestCode(String button) {
        assertEquals("验证码已发送", toastAfter(() -> device.tap(button)));
        // The toast was awaited first, so the code has been sent before the device's last SMS code
        // is read.
        return device.lastSmsCode();
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private int background(String id) {
        // Compares the resource id the background drawable was created from, which tells which
        // check image is shown.
        return shadowOf(device.find(id).getBackground()).getCreatedFromResId();
    }

    private int drawable(String name) {
        return device.app.getResources().getIdentifier(name, "drawable", device.app.getPackageName());
    }

    /** From the login screen: registers PHONE on the register screen, which logs the new account in. */
    private JSONObject register(String password) {
        // Taking the count first lets the login that registering causes be read as the next
        // answer, however many came before.
        int n = results.size();
        device.tap("btn_toregist");
        device.type("edt_account_name", PHONE);
        device.type("edt_account_vcode", requestCode("btn_getVcode"));
        device.type("edt_account_pw", password);
        device.tap("btn_account_reg");
        // After registering, a save dialog appears; btn_cancel closes it without the picture that
        // btn_ok saves in the first test.
        assertTrue(device.waitFor(() -> device.find("btn_cancel") != null, 5000));
        device.tap("btn_cancel");
        JSONObject data = (JSONObject) result(n + 1);
        // The register screen and the dialog are both gone, and the game's activity is on top
        // again.
        assertTrue(device.waitFor(() -> device.current() == main, 3000));
        return data;
    }

    /** PHONE registered with password secret1, auto-login off (as the screens' "back to login" buttons leave it), the login screen open. */
    private void registeredLoginScreen() {
        loginScreen();
        register("secret1");
        // commit writes at once, so the next Login call already sees auto-login off.
        prefs().edit().putBoolean("bAutoLogin", false).commit();
        loginScreen();
    }

    private static String wrong(String code) {
        // Gives a code other than the real one: 000000 maps to 000001, anything else to 000000.
        return code.equals("000000") ? "000001" : "000000";
    }

    @Test
    public void registerWithTheSmsCodeLogsTheNewAccountInAndSavesItsPicture() throws Exception {
        loginScreen();
        device.tap("btn_toregist");
        device.type("edt_account_name", PHONE);
        String code = requestCode("btn_getVcode");
        device.type("edt_account_pw", "secret1");
        device.type("edt_account_vcode", wrong(code));
        // A wrong code keeps the register screen and tells the listener nothing.
        assertEquals("验证码错误", toastAfter(() -> device.tap("btn_account_reg")));
        assertTrue(device.current() instanceof AccountRegist);
        assertTrue(results.isEmpty());

        device.type("edt_account_vcode", code);
        device.tap("btn_account_reg");
        assertTrue(device.waitFor(() -> device.find("btn_ok") != null, 5000));
        assertTrue("the save dialog shows on the register screen", device.current() instanceof AccountRegist);
        // Even a right code gives no answer until the save dialog is closed.
        assertTrue(results.isEmpty());

        device.tap("btn_ok");
        JSONObject data = (JSONObject) result(1);
        assertEquals(PHONE, data.getString("userName"));
        // The refresh token the listener got is the one saved, and auto-login is turned on.
        assertEquals(data.getString("refreshToken"), prefs().getString("refreshToken", null));
        assertTrue(prefs().getBoolean("bAutoLogin", false));
        assertTrue(device.toasts().contains("注册成功,已登录"));
        assertTrue(device.waitFor(() -> device.current() == main, 3000));
        // Tapping btn_ok saved exactly one non-empty jpg in the public Pictures directory.
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".jpg") && pictures[0].length() > 0);
    }

    @Test
    public void autoLoginUsesTheSavedRefreshTokenAndOpensTheScreenWhenItIsRefused() throws Exception {
        loginScreen();
        JSONObject first = register("secret1");

        login();
        // The second answer is the auto-login; no screen opens, and it carries a different refresh
        // token.
        JSONObject auto = (JSONObject) result(2);
        assertEquals(PHONE, auto.getString("userName"));
        assertNotEquals(first.getString("refreshToken"), auto.getString("refreshToken"));
        // the listener hears first, then the new token is saved
        assertTrue(device.waitFor(() -> auto.optString("refreshToken").equals(prefs().getString("refreshToken", null)), 5000));
        assertSame(main, device.current());
        assertTrue(device.server.logLines().stream().anyMatch(l -> l.contains("/v2/User/AutoLogin -> 200")));

        // the first token has served already: the server refuses it, and the login screen opens instead
        prefs().edit().putString("refreshToken", first.getString("refreshToken")).commit();
        login();
        assertTrue(device.waitFor(() -> device.current() instanceof Login, 5000));
        // The refused auto-login adds nothing to results, so only the register and the first
        // auto-login are there.
        assertEquals(2, results.size());
    }

    @Test
    public void accountLoginRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception {
        registeredLoginScreen();
        // With remember on, the screen opens filled with the saved name and password.
        assertEquals(PHONE, text("edt_general_name"));
        assertEquals("secret1", text("edt_psw"));
        device.type("edt_psw", "wrong");
        assertEquals("账号或密码错误", toastAfter(() -> device.tap("btn_login")));
        // A refused password login reaches the listener as onFailure with 401, and the screen
        // stays.
        assertEquals(401, result(2));
        assertTrue(device.current() instanceof Login);

        device.type("edt_psw", "secret1");
        device.tap("btn_login");
        assertEquals(PHONE, ((JSONObject) result(3)).getString("userName"));
        assertTrue(device.waitFor(() -> device.current() == main, 3000));
    }

    @Test
    public void rememberAndAutoLoginTogglesHoldEachOtherAndDecideWhatIsSaved() {
        loginScreen();
        int on = drawable("sl_tt_check_2");
        int off = drawable("sl_tt_check_1");
        // Both toggles start on.
        assertEquals(on, background("btn_select1"));
        assertEquals(on, background("btn_select2"));

        // Auto-login off leaves remember on.
        device.tap("btn_select2");
        assertEquals(on, background("btn_select1"));
        assertEquals(off, background("btn_select2"));
        // Remember off as well; both flags are saved as false at once.
        device.tap("btn_select1");
        assertEquals(off, background("btn_select1"));
        assertEquals(off, background("btn_select2"));
        assertTrue(!prefs().getBoolean("flag1", true) && !prefs().getBoolean("flag2", true));
        // Auto-login on turns remember back on too, and both flags are saved as true.
        device.tap("btn_select2");
        assertEquals(on, background("btn_select1"));
        assertEquals(on, background("btn_select2"));
        assertTrue(prefs().getBoolean("flag1", false) && prefs().getBoolean("flag2", false));

        // with "remember" off, a login saves no password and no auto-login: the next call opens the screen
        device.tap("btn_select1");
        register("secret1");
        // An empty string, not a missing key, is saved as the password.
        assertEquals("", prefs().getString("password", null));
        loginScreen();
        // The reopened screen shows no password.
        assertEquals("", text("edt_psw"));
    }

    @Test
    public void smsLoginCountsDownAndLogsInWithTheSentCode() throws Exception {
        registeredLoginScreen();
        device.tap("btn_phong_login");
        assertTrue(device.current() instanceof SmsLogin);

        TextView button = (TextView) device.find("sms_btn_getVcode");
        List<String> shown = new ArrayList<>();
        // Records every text the button shows, in order, to check the countdown.
        button.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        device.type("edt_sms_username", PHONE);
        String code = requestCode("sms_btn_getVcode");
        // The countdown ends when the button's original label comes back.
        assertTrue(device.waitFor(() -> shown.contains("获取验证码"), 5000));
        // Sixty texts in all: 59 down to 1 seconds at indexes 0 to 58, then the label at 59.
        assertEquals("59秒后重发", shown.get(0));
        assertEquals("1秒后重发", shown.get(58));
        assertEquals(60, shown.size());

        device.type("edt_sms_vcode", wrong(code));
        assertEquals("验证码错误", toastAfter(() -> device.tap("btn_sms_submit")));
        // A wrong SMS code reaches the listener as onFailure with 401.
        assertEquals(401, result(2));
        device.type("edt_sms_vcode", code);
        device.tap("btn_sms_submit");
        JSONObject data = (JSONObject) result(3);
        // loginType marks this answer as an SMS login.
        assertEquals("phone", data.getString("loginType"));
        assertEquals(data.getString("refreshToken"), prefs().getString("refreshToken", null));
        assertTrue(prefs().getBoolean("bAutoLogin", false));
        assertTrue(device.waitFor(() -> device.current() == main, 3000));
    }

    @Test
    public void resetPasswordBySmsCodeThenLogInWithTheNewOne() throws Exception {
        registeredLoginScreen();
        device.tap("btn_forgetmm");
        device.type("edt_retrieve_username", PHONE);
        String code = requestCode("btn_getVcode");
        device.type("edt_retrieve_pw", "secret2");
        device.type("edt_pw_vcode", wrong(code));
        assertEquals("验证码错误", toastAfter(() -> device.tap("btn_retrieve_submit")));
        // A wrong code keeps the reset screen.
        assertTrue(device.current() instanceof FindPassword);

        device.type("edt_pw_vcode", code);
        assertEquals("密码已修改,请重新登录", toastAfter(() -> device.tap("btn_retrieve_submit")));
        // A successful reset returns to the login screen instead of logging in.
        assertTrue(device.current() instanceof Login);
        device.type("edt_psw", "secret2");
        device.tap("btn_login");
        assertEquals(PHONE, ((JSONObject) result(2)).getString("userName"));
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        registeredLoginScreen();
        device.tap("btn_forgetmm");
        // The change-password screen is reached from the reset screen.
        device.tap("btn_find_pw");
        assertTrue(device.current() instanceof MotifyPassword);
        device.type("edt_setting_username", PHONE);
        device.type("edt_setting_oldpw", "wrong");
        device.type("edt_setting_newpw", "secret3");
        assertEquals("原密码错误", toastAfter(() -> device.tap("btn_setting_submit")));
        // A wrong old password keeps the change screen.
        assertTrue(device.current() instanceof MotifyPassword);

        device.type("edt_setting_oldpw", "secret1");
        assertEquals("密码已修改,请重新登录", toastAfter(() -> device.tap("btn_setting_submit")));
        assertTrue(device.current() instanceof Login);
        device.type("edt_psw", "secret3");
        device.tap("btn_login");
        assertEquals(PHONE, ((JSONObject) result(2)).getString("userName"));
    }

    @Test
    public void policyPageOpensOverTheLoginScreenAndCloses() {
        loginScreen();
        Login login = (Login) device.current();
        device.tap("btn_log_user_service");
        assertTrue(device.current() instanceof ServiceGame);
        WebView page = (WebView) device.find("service_webview");
        // The page loads the SDK's main URL with the policies path appended.
        assertEquals(MLSDK.getInstance().getMainURL() + "/Archives/Policies.html", shadowOf(page).getLastLoadedUrl());
        device.tap("ml_btn_service_cancel");
        // Closing returns to the same Login instance, not a new one.
        assertSame(login, device.current());
    }

    @Test
    public void weChatLoginEndsAtTheDownloadPageWithoutWeChat() {
        loginScreen();
        assertEquals(View.VISIBLE, device.find("btn_wx_login").getVisibility());
        device.tap("btn_wx_login");
        // Without WeChat, the tap starts a VIEW intent to the WeChat site and the login screen
        // stays current.
        assertTrue(device.lines().stream().anyMatch(l -> l.startsWith("[intent] android.intent.action.VIEW http://weixin.qq.com/")));
        assertTrue(device.current() instanceof Login);
    }
}
