/*
 * STAND-IN for Tencent YSDK, the QQ / WeChat sign-in and Midas billing service (not rebuilt): only the members the
 * YSDK channel (com.cyvatix.channel.ysdk) calls, and no network calls. login signs in the stand-in user of the
 * platform asked for (one user for each platform on this device: its open id stays, its tokens are new at each login)
 * and reports the result to the user listener on the main thread, as the service does once the QQ or WeChat app has
 * authorised; getLoginRecord gives that login back and logout forgets it. recharge answers that nothing was paid;
 * only a test's own call of payNextRecharge() makes the next recharge paid. No QQ or WeChat app can wake the game
 * here, so handleIntent finds no wake-up; the lifecycle hooks have nothing to do.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class YSDKApi {
    private static Context context;
    private static UserListener userListener;
    /** The signed-in user, or null. */
    private static UserLoginRet record;
    private static boolean payNext;

    private YSDKApi() {
    }

    public static void onCreate(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static void handleIntent(Intent intent) {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    /** No crash reports are made here, so the listener is never asked. */
    public static void setBuglyListener(BuglyListener listener) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String hex(UUID id) {
        return id.toString().replace("-", "").toUpperCase();
    }

    /** Signs in the stand-in user of that platform; the user listener hears the result. */
    public static void login(ePlatform platform) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.val();
        ret.open_id = hex(UUID.nameUUIDFromBytes((platform + ":" + device).getBytes(StandardCharsets.UTF_8)));
        ret.accessToken = hex(UUID.randomUUID());
        ret.payToken = hex(UUID.randomUUID());
        ret.pf = "desktop_m_" + platform.name().toLowerCase();
        ret.pf_key = hex(UUID.randomUUID());
        ret.userType = 1;
        ret.loginType = 1;
        record = ret;
        post(() -> {
            if (userListener != null) {
                userListener.OnLoginNotify(ret);
            }
        });
    }

    /** Fills ret with the signed-in user's login and returns its platform (0 and flag 3100 when nobody is signed in). */
    public static int getLoginRecord(UserLoginRet ret) {
        UserLoginRet r = record == null ? new UserLoginRet() : record;
        ret.flag = record == null ? 3100 : 0;
        ret.ret = record == null ? 1 : 0;
        ret.platform = r.platform;
        ret.msg = r.msg;
        ret.open_id = r.open_id;
        ret.pf = r.pf;
        ret.pf_key = r.pf_key;
        ret.accessToken = r.accessToken;
        ret.payToken = r.payToken;
        ret.userType = r.userType;
        ret.loginType = r.loginType;
        return r.platform;
    }

    public static void logout() {
        record = null;
    }

    /** After a wake-up by another account: false keeps the local account, true takes the other (there is none here). */
    public static boolean switchUser(boolean toWakeupAccount) {
        return !toWakeupAccount && record != null;
    }

    /** Test hook: the next recharge answers paid. Only a test's own call sets it; nothing in the app or the start does. */
    public static void payNextRecharge() {
        payNext = true;
    }

    /** Asks the signed-in user to pay saveValue (game coins); the listener hears the result on the main thread. */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData, String ysdkExt,
            PayListener listener) {
        PayRet ret = new PayRet();
        if (record == null) {
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "not signed in";
        } else if (!saveValue.matches("[1-9][0-9]*")) {
            ret.ret = 1;
            ret.flag = 4002;
            ret.msg = "bad amount " + saveValue;
        } else if (payNext) {
            ret.payState = 0;
            ret.msg = "paid";
        } else {
            ret.payState = 2;
            ret.msg = "not paid";
        }
        payNext = false;
        post(() -> listener.OnPayNotify(ret));
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
