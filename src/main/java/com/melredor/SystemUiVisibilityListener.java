package com.melredor;

import android.util.Log;
import android.view.View;

/**
 * Logs fullscreen state changes and hides the bottom UI again whenever it reappears.
 */
final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final CustomerServiceActivity activity;

    SystemUiVisibilityListener(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        String str = "";
        // Only these two visibility values count as fullscreen; any other value hides the bottom
        // UI again.
        if (visibility == 4 || visibility == 1024) {
            str = "全屏状态======";
        } else {
            this.activity.hideBottomUIMenu();
            str = "非全屏状态======";
        }
        Log.i("TAG", str);
    }
}
