/*
 * STAND-IN for Tencent YYB's (应用宝) pay auth, a licence check of the game with the YYB store: there is no store
 * here, so it always refuses (onAuthFailed on the main thread). Nothing makes it pass.
 */
package com.tencent.qqdownloader.pay.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class QQDownloaderApiFactory {
    /** The error code of a refusal: the game holds no licence of the store. */
    public static final int NOT_LICENSED = 1;

    private QQDownloaderApiFactory() {
    }

    public static IQQDownloaderApi createApi(Activity activity) {
        return listener -> new Handler(Looper.getMainLooper()).post(() -> listener.onAuthFailed(NOT_LICENSED));
    }
}
