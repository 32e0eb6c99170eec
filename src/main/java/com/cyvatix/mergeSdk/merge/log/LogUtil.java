package com.cyvatix.mergeSdk.merge.log;

import android.util.Log;

/**
 * The merge SDK's log (tag "MergeSDK"); it needs nothing else, so it works before MergeSdk exists.
 */
public class LogUtil {
    private static final String TAG = "MergeSDK";

    /**
     * Nothing here checks SHOW_LOG; every call goes to logcat.
     */
    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
