/*
 * Keeps one PayPlugin for the process, holding the channel's IPay built from PAY_PLUGIN with the
 * first activity passed. init and pay are silently skipped when no plugin could be built.
 */
package com.cyvatix.mergeSdk.merge.plugin;

import android.app.Activity;

import com.cyvatix.mergeSdk.merge.IPay;
import com.cyvatix.mergeSdk.merge.param.PayParams;

/**
 * Hands the merge SDK's payments to the channel's IPay named in the merge settings (PAY_PLUGIN).
 */
public class PayPlugin {
    private static PayPlugin instance;
    private final IPay pay;

    private PayPlugin(Activity activity) {
        pay = (IPay) PluginLoader.load("PAY_PLUGIN", activity);
    }

    /**
     * Later activities are ignored; the plugin stays tied to the first one.
     */
    public static PayPlugin getInstance(Activity activity) {
        if (instance == null) {
            instance = new PayPlugin(activity);
        }
        return instance;
    }

    public void init(Activity activity) {
        if (pay != null) {
            pay.init(activity);
        }
    }

    public void pay(PayParams params) {
        if (pay != null) {
            pay.pay(params);
        }
    }
}
