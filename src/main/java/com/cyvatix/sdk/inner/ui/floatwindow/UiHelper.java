/*
 * Converts dp to pixels with the system display density, and holds the current Activity that
 * FloatLogoWindow.getInstance reads.
 */
package com.cyvatix.sdk.inner.ui.floatwindow;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp转换工具，并持有当前Activity
 */
public class UiHelper {

    /**
     * dp转px
     */
    public static int dpToPx(int dp){

        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Adding 0.5 before truncating rounds: 50 dp at density 2.75 gives 138.
        int px = (int)(dp * displayMetrics.density + 0.5f);

        return px;
    }

    private static Activity currentActivity;

    public static Activity getActivity() {
        return currentActivity;
    }

    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }
}
