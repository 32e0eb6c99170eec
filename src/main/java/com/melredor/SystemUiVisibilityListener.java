/*
 * Keeps the customer service screen immersive. Whenever the reported visibility is not exactly one
 * of the two fullscreen flags, it hides the bottom UI again, and it logs which state it saw.
 */
package com.melredor;

import android.util.Log;
import android.view.View;

final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final CustomerServiceActivity activity;

    SystemUiVisibilityListener(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        String str = "";
        // The comparison uses ==, so a value that combines flags, such as fullscreen plus
        // hide-navigation, counts as non-fullscreen.
        if (visibility == View.SYSTEM_UI_FLAG_FULLSCREEN || visibility == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) {
            str = "全屏状态======";
        } else {
            this.activity.hideBottomUIMenu();
            str = "非全屏状态======";
        }
        Log.i("TAG", str);
    }
}
