package com.cyvatix.mergeSdk.merge.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvatix.mergeSdk.merge.MergeSdk;
import com.cyvatix.mergeSdk.merge.log.LogUtil;

/**
 * Builds the plugin class the merge settings name under a key (USER_PLUGIN, PAY_PLUGIN, SHARE_PLUGIN) through its
 * (Activity) constructor; null when none is named or it cannot be built.
 */
final class PluginLoader {
    private PluginLoader() {
    }

    static Object load(String key, Activity activity) {
        // Settings that are not loaded yet count the same as no plugin named.
        String cls = MergeSdk.getInstance().getSDKParams() == null ? null : MergeSdk.getInstance().getSDKParams().getString(key);
        if (TextUtils.isEmpty(cls)) {
            LogUtil.d("no plugin for " + key);
            return null;
        }
        try {
            // The class needs a public constructor taking exactly one Activity. Any failure to
            // find or run it is logged and gives null.
            return Class.forName(cls).getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            LogUtil.e("plugin " + cls + " not built: " + e);
            return null;
        }
    }
}
