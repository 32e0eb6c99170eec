/*
 * Static wrappers over android.util.Log that write under the tag "GameSDK" only while enabled is
 * true.
 */
package com.cyvatix.sdk.inner.log;

import android.util.Log;

import com.cyvatix.sdk.inner.platform.DebugConfig;

public class Logger {
    public static boolean enabled;

    public Logger() {
    }

    public static void info(String message) {
        if (enabled) {
            Log.i("GameSDK", message);
        }

    }

    public static void debug(String message) {
        if (enabled) {
            Log.d("GameSDK", message);
        }

    }

    public static void error(String message) {
        if (enabled) {
            Log.e("GameSDK", message);
        }

    }

    static {
        // Read once, when the class loads. Because the field is public and not final, callers can
        // still switch logging on or off later.
        enabled = DebugConfig.isDebug();
    }
}
