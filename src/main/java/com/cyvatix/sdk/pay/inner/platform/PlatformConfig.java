package com.cyvatix.sdk.pay.inner.platform;

import android.util.Log;

public class PlatformConfig {

    /** 應用在支付服務器的 appId 與簽名用的 key, 由 wdInital 設定 */
    public static String appId = "";
    /**
     * Static and shared: a second wdInital replaces both values for all callers.
     */
    public static String appKey = "";

    /** 日誌開關: adb shell setprop log.tag.6kwSDK DEBUG */
    public static boolean isDebug() {
        return Log.isLoggable("6kwSDK", Log.DEBUG);
    }
}
