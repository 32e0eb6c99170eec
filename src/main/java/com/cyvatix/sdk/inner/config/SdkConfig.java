package com.cyvatix.sdk.inner.config;

import android.content.Context;

import com.cyvatix.sdk.inner.log.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * The channel SDK's settings, read once from assets/cyvatix_channel_config.properties:
 * SERVER_URL (the channel server), SHOW_FLOAT (the floating logo, default true), PAY_TYPE (alipay, or order).
 */
public class SdkConfig {
    private static final String FILE = "cyvatix_channel_config.properties";
    private static Properties values;

    /** The value of key, or null when the settings do not name it. */
    public static String getValue(Context context, String key) {
        // The file is read only once. A missing file caches an empty set, so it is not read again
        // and every key gives null.
        if (values == null) {
            Properties read = new Properties();
            try (InputStream in = context.getAssets().open(FILE)) {
                read.load(in);
            } catch (Exception e) {
                Logger.error("no " + FILE + ": " + e);
            }
            values = read;
        }
        // Defaults such as SHOW_FLOAT true are left to callers; a missing key returns null here.
        return values.getProperty(key);
    }
}
