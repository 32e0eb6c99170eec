/*
 * Animation listener for the splash screen that calls startGame on the splash activity once the
 * animation ends; start and repeat events are ignored.
 */
package com.melredor.sdk;

import android.view.animation.Animation;

final class SplashAnimationListener implements Animation.AnimationListener {
    final SplashActivity activity;

    SplashAnimationListener(SplashActivity activity) {
        this.activity = activity;
    }

    public final void onAnimationEnd(Animation animation) {
        this.activity.startGame();
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
