/*
 * Base of the SDK's code-built dialogs. The constructor removes the title bar, and onCreate sizes
 * the window from the screen and the dialog type, then clears the window background so the
 * subclass's own rounded layout is what shows. Subclasses should call super.onCreate before they
 * read dialogWidth or dialogHeight, because both stay 0 until then.
 */
package com.cyvatix.sdk.inner.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A dialog of the channel SDK without a title; its size (dialogWidth, dialogHeight) follows its type and the screen,
 * and is set when it is created.
 */
public class BaseDialog extends Dialog {

    public enum TYPE { LOADING_DIALOG, NOTICE, LOGIN, WEB }

    /**
     * Final and set in the constructor; it chooses the size rule that onCreate applies.
     */
    private final TYPE type;
    protected Context dialogContext;
    protected int dialogWidth;
    protected int dialogHeight;

    public BaseDialog(TYPE type, Context context) {
        super(context);
        this.type = type;
        this.dialogContext = context;
        // A window feature has to be requested before any content is set, so this happens in the
        // constructor rather than in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = dialogContext.getResources().getDisplayMetrics();
        // Using the shorter side keeps the ratios the same in portrait and landscape; on a
        // 1920x1080 screen, side is 1080, so a loading dialog is 864x270 and a notice is 972x972.
        int side = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (type == TYPE.LOADING_DIALOG) {
            dialogWidth = side * 4 / 5;
            dialogHeight = side / 4;
        } else if (type == TYPE.NOTICE) {
            dialogWidth = side * 9 / 10;
            dialogHeight = side * 9 / 10;
        } else if (type == TYPE.WEB) {
            // Only the web dialog uses each full dimension: a 1920x1080 screen gives 1824x972.
            dialogWidth = metrics.widthPixels * 19 / 20;
            dialogHeight = metrics.heightPixels * 9 / 10;
        } else {
            dialogWidth = side * 4 / 5;
            // LOGIN and any other type: 864 wide on that screen, with the height fitted to the
            // content.
            dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        getWindow().setLayout(dialogWidth, dialogHeight);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** A column holding the image of that name, weight twelfths of its height. */
    protected LinearLayout createIconLayout(String bitmapName, int weight, Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // With a weight sum of 12, a weight of 6 gives the centered icon half the column's height
        // and leaves the rest empty.
        layout.setWeightSum(12);
        ImageView icon = new ImageView(context);
        icon.setImageBitmap(uiUtils.getBitmap(bitmapName));
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(icon, verticalParams(weight));
        return layout;
    }

    /**
     * A height of 0 with a weight lets the weight alone set the share of a vertical parent's
     * height; horizontalParams does the same for width in a horizontal parent.
     */
    protected LinearLayout.LayoutParams verticalParams(int weight) {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
    }

    protected LinearLayout.LayoutParams horizontalParams(int weight) {
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
    }
}
