package com.cyvatix.sdk.inner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.cyvatix.sdk.inner.platform.SdkCore;
import com.cyvatix.sdk.inner.ui.floatwindow.UiHelper;

/**
 * Helpers of the code-built views: dialog backgrounds, images by name and dp.
 */
public class uiUtils {

    public enum LAYOUT { LOADING_BG, NOTICE, DIALOG }

    /** The root of a dialog of that kind, with padding. */
    public static LinearLayout createLayout(LAYOUT layout, Context context) {
        LinearLayout root = initLayout(layout, context);
        // LOADING_BG gets 8 dp of padding; NOTICE and DIALOG get 16 dp.
        int padding = dpToPx(layout == LAYOUT.LOADING_BG ? 8 : 16);
        root.setPadding(padding, padding, padding, padding);
        root.setGravity(Gravity.CENTER_VERTICAL);
        return root;
    }

    /** A layout with the background of that kind: white with round corners. */
    public static LinearLayout initLayout(LAYOUT layout, Context context) {
        LinearLayout root = new LinearLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // NOTICE corners are 6 dp; LOADING_BG and DIALOG use 10 dp.
        background.setCornerRadius(dpToPx(layout == LAYOUT.NOTICE ? 6 : 10));
        root.setBackground(background);
        return root;
    }

    /** An image loaded at init (ResourceCache), else the mipmap of that name. */
    public static Bitmap getBitmap(String name) {
        Bitmap bitmap = ResourceCache.getBitmaps().get(name);
        // The cache wins; the mipmap is looked up only when the cache has no entry of that name.
        int id = bitmap == null ? getResId(name, "mipmap") : 0;
        // Returns null when neither the cache nor a mipmap of that name exists.
        return id == 0 ? bitmap : BitmapFactory.decodeResource(SdkCore.getInstance().getContext().getResources(), id);
    }

    public static int getResId(String name, String defType) {
        Context context = SdkCore.getInstance().getContext();
        // Resolved in the host app's package; 0 when no such resource exists.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static int dpToPx(int dp) {
        return UiHelper.dpToPx(dp);
    }
}
