/*
 * Holds an image view, a display duration and a click listener for a splash screen, set only
 * through private setters.
 */
package com.cyvatix.mergeSdk.merge;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SplashView extends FrameLayout {
    ImageView imageView;
    private Integer duration;
    /**
     * Replaced only by a non-null listener, so passing null keeps the earlier one.
     */
    private OnSplashImageClickListener clickListener;

    private void setDuration(Integer duration){
        this.duration = duration;
    }

    private void setImage(Bitmap bitmap){
        this.imageView.setImageBitmap(bitmap);
    }

    private void setOnSplashImageClickListener(@Nullable OnSplashImageClickListener clickListener){
        if (clickListener != null) {
            this.clickListener = clickListener;
        }
    }

    protected SplashView() {
        // Passes a null Context to the FrameLayout constructor.
        super(null);
    }

    public interface OnSplashImageClickListener{
    }
}
