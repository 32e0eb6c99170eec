/*
 * STAND-IN for the ByteDance applog analytics SDK (not served by any registry): only the members the app calls. It
 * records what the app hands it and sends nothing.
 */
package com.ss.android.common.applog;

import android.content.Context;

public final class TeaConfig {
    final Context context;
    final String appName;
    final String channel;
    final int aid;

    TeaConfig(Context context, String appName, String channel, int aid) {
        this.context = context;
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }

    @Override
    public String toString() {
        return "appName=" + appName + " channel=" + channel + " aid=" + aid;
    }
}
