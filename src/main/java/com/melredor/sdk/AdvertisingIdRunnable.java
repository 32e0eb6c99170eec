package com.melredor.sdk;

import android.provider.Settings;
import android.text.TextUtils;

/**
 * Reads the device's advertising id, where the system keeps one, and hands it to the SDK's handler.
 */
final class AdvertisingIdRunnable implements Runnable {
    final MLSDK sdk;

    AdvertisingIdRunnable(MLSDK sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        String id = Settings.Secure.getString(sdk.activity.getContentResolver(), "advertising_id");
        // Null or empty means the system keeps no id; nothing is sent then.
        if (!TextUtils.isEmpty(id)) {
            sdk.sendAdvertisingIdMessage(id);
        }
    }
}
