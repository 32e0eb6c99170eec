package com.cyvatix.sdk.inner.platform;

import android.util.Log;

/**
 * Debug switch of the channel SDK: on when the "GameSDK" log tag is set to DEBUG on the device.
 */
public class DebugConfig {

    /**
     * Turned on by setting the device property log.tag.GameSDK to DEBUG; it is checked anew on
     * each call.
     */
    public static boolean isDebug() {
        return Log.isLoggable("GameSDK", Log.DEBUG);
    }
}
