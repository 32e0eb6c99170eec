package com.cyvatix.sdk.inner.base;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Turns the loading spinner round its centre, once a second, until the view goes.
 */
public class SpinnerAnimator {

    public static void startRotation(ImageView view) {
        // The pivot is at half the view's own width and height, so the spinner turns round its
        // centre.
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        // A linear interpolator keeps the speed even. The default interpolator would slow down at
        // the end of each turn.
        rotation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotation);
    }
}
