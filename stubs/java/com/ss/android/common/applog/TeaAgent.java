/*
 * STAND-IN for the ByteDance applog analytics SDK (not served by any registry): it records the configuration it is
 * started with (in the log) and sends nothing.
 */
package com.ss.android.common.applog;

import android.util.Log;

public final class TeaAgent {
    private static TeaConfig config;

    private TeaAgent() {
    }

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        Log.i("TeaAgent", "applog stand-in started: " + teaConfig);
    }
}
