/*
 * Builds the floating side menu. Builder stacks one MenuItemView per added item, each with its
 * click listener, into a vertical LinearLayout, and build wraps that column in a transparent popup
 * sized to its content. show anchors the popup to the current Activity's decor view, at the left
 * edge and vertically centered.
 */
package com.cyvatix.sdk.inner.ui.floatmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyvatix.sdk.inner.ui.floatwindow.UiHelper;

/**
 * A column of menu items floating at the left edge of the game's window.
 */
public class FloatMenu extends PopupWindow {

    public static class Builder {
        private final Context context;
        private final LinearLayout layout;

        public Builder(Context context) {
            this.context = context;
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
        }

        /**
         * Items appear top to bottom in the order they are added; nothing stops the same type from
         * being added twice.
         */
        public Builder addItem(MenuItem.TYPE type, View.OnClickListener listener) {
            MenuItemView item = new MenuItemView(context, new MenuItem(type));
            item.setOnClickListener(listener);
            layout.addView(item);
            return this;
        }

        public FloatMenu build() {
            return new FloatMenu(layout);
        }
    }

    /**
     * Private, so a menu can only be made through Builder.
     */
    private FloatMenu(View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        // Does nothing while the menu is already showing or while no Activity is set, so callers
        // may call show repeatedly.
        if (!isShowing() && UiHelper.getActivity() != null) {
            showAtLocation(UiHelper.getActivity().getWindow().getDecorView(), Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    public void hide() {
        // hide and destroy both only dismiss the popup, so the same menu can be shown again after
        // either one.
        dismiss();
    }

    public void destroy() {
        dismiss();
    }
}
