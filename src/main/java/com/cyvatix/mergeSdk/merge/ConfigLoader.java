/*
 * Loads the merge SDK's settings. The properties file in assets becomes one SDKParams, which is
 * built on first demand and kept in the singleton. getConfig reads the application's manifest
 * meta-data afresh on each call.
 */
package com.cyvatix.mergeSdk.merge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.param.SDKParams;

import java.util.Map;

/**
 * The merge SDK's settings: assets/cyvatix_merge_config.properties (MERGE_CHANNEL, SDK_VERSION_CODE, GAME_VERSION
 * and the plugin classes) and the application meta-data (game_emergency, SHOW_LOG, SHOW_TOAST, IsAuthGame).
 */
public class ConfigLoader {
    static final String CONFIG_FILE = "cyvatix_merge_config.properties";

    private static ConfigLoader instance;
    private SDKParams params;

    public static ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    /**
     * Rereads the properties file and replaces any SDKParams built before.
     */
    public void load(Context context) {
        Map<String, String> map = SDKTools.getAssetPropConfig(context, CONFIG_FILE);
        params = new SDKParams(map);
    }

    /**
     * Loads only on the first call; later calls return the same object and ignore context.
     */
    public SDKParams getSDKParams(Context context) {
        if (params == null) {
            load(context);
        }
        return params;
    }

    /**
     * Never returns null: when the package has no meta-data or cannot be found, callers get an
     * empty Bundle.
     */
    public Bundle getConfig(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }
}
