/*
 * Builds a horizontal strip of six image buttons that FloatLogoWindow shows next to the floating
 * logo. Five buttons ask ControlUI to open a web page of a matching WEB_TYPE; the sixth raises a
 * dialog whose neutral button logs out through SdkCore and destroys the floating logo.
 * contentWidth adds one button size per button so the logo window can place the strip to its own
 * left. After a routed click the menu is closed through the cached FloatLogoWindow.
 */
package com.cyvatix.sdk.inner.ui.floatwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.SdkCore;
import com.cyvatix.sdk.inner.ui.uiUtils;

/**
 * 悬浮菜单窗口
 */
public class FloatMenuWindow extends PopupWindow implements View.OnClickListener{

    //各菜单按钮
    private ImageView giftButton;
    private ImageView gameButton;
    private ImageView newsButton;
    private ImageView serviceButton;
    private ImageView userButton;
    private ImageView logoutButton;

    /**
     * Same 50 dp size as the logo, so each button matches the logo's height.
     */
    private int buttonSize = UiHelper.dpToPx(50);

    //当前菜单按钮宽度总和
    public int contentWidth;

    /**
     * Buttons are added to the layout in the order game, gift, news, service, user, logout, and
     * that order sets their position from left to right.
     */
    public FloatMenuWindow(Context context){

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        gameButton = new ImageView(context);
        gameButton.setMinimumWidth(buttonSize);
        gameButton.setMinimumHeight(buttonSize);
        gameButton.setImageResource(uiUtils.getResId("qiqu_menu_game","mipmap"));
        // contentWidth counts buttonSize once per button and leaves out the 3 px side padding;
        // with buttonSize 150 the six buttons give 900.
        contentWidth+=buttonSize;
        gameButton.setPadding(3,0,3,0);
        gameButton.setOnClickListener(this);

        giftButton = new ImageView(context);
        giftButton.setMinimumWidth(buttonSize);
        giftButton.setMinimumHeight(buttonSize);
        giftButton.setImageResource(uiUtils.getResId("qiqu_menu_gift","mipmap"));
        contentWidth+=buttonSize;
        giftButton.setPadding(3,0,3,0);
        giftButton.setOnClickListener(this);

        newsButton = new ImageView(context);
        newsButton.setMinimumWidth(buttonSize);
        newsButton.setMinimumHeight(buttonSize);
        newsButton.setImageResource(uiUtils.getResId("qiqu_menu_news","mipmap"));
        contentWidth+=buttonSize;
        newsButton.setPadding(3,0,3,0);
        newsButton.setOnClickListener(this);

        serviceButton = new ImageView(context);
        serviceButton.setMinimumWidth(buttonSize);
        serviceButton.setMinimumHeight(buttonSize);
        serviceButton.setImageResource(uiUtils.getResId("qiqu_menu_service","mipmap"));
        contentWidth+=buttonSize;
        serviceButton.setPadding(3,0,3,0);
        serviceButton.setOnClickListener(this);

        userButton = new ImageView(context);
        userButton.setMinimumWidth(buttonSize);
        userButton.setMinimumHeight(buttonSize);
        userButton.setImageResource(uiUtils.getResId("qiqu_menu_user","mipmap"));
        contentWidth+=buttonSize;
        userButton.setPadding(3,0,3,0);
        userButton.setOnClickListener(this);


        logoutButton = new ImageView(context);
        logoutButton.setMinimumWidth(buttonSize);
        logoutButton.setMinimumHeight(buttonSize);
        logoutButton.setImageResource(uiUtils.getResId("qiqu_menu_logout","mipmap"));
        logoutButton.setPadding(3,0,3,0);

        contentWidth+=buttonSize;
        logoutButton.setOnClickListener(this);

        layout.addView(gameButton);
        layout.addView(giftButton);
        layout.addView(newsButton);
        layout.addView(serviceButton);
        layout.addView(userButton);
        layout.addView(logoutButton);

        // WRAP_CONTENT lets the strip take its size from the buttons it holds.
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
    }

    /**
     * Holds the latest logout dialog so onClick can ignore menu clicks while it is showing.
     */
    private AlertDialog logoutDialog = null;

    /**
     * Builds a new dialog on each call, using the context from SdkCore rather than the menu's own
     * context, and replaces the stored reference.
     */
    public void showLogoutDialog() {
        Context context = SdkCore.getInstance().getContext();
        logoutDialog = new AlertDialog.Builder(context).create();
        logoutDialog.setTitle("提示");
        logoutDialog.setMessage("你确定要注销本账号吗？");
        // The neutral button logs out first and then destroys the floating logo, which also clears
        // FloatLogoWindow's cached instance.
        logoutDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SdkCore.getInstance().logout();
                FloatLogoWindow.getInstance().destroy();
            }
        });
        // The positive button just dismisses the dialog and leaves the session as it is.
        logoutDialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    @Override
    public void onClick(View v) {

        // While the logout dialog is open, clicks return here and the menu stays open; otherwise
        // every click, the logout button's included, goes on to the hideMenu call below.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            return;
        }

        // Buttons are matched by identity against the fields, each mapped to one
        // ControlUI.WEB_TYPE.
        if (v == gameButton){
            ControlUI.getInstance().openWeb(ControlUI.WEB_TYPE.GAME);
        }else if (v == giftButton){
            ControlUI.getInstance().openWeb(ControlUI.WEB_TYPE.GIFT);
        }else if (v == newsButton){
            ControlUI.getInstance().openWeb(ControlUI.WEB_TYPE.NEWS);
        } else if (v == serviceButton){
            ControlUI.getInstance().openWeb(ControlUI.WEB_TYPE.SERVICE);
        } else if (v == userButton){
            ControlUI.getInstance().openWeb(ControlUI.WEB_TYPE.USER);
        }else if (v == logoutButton){
            showLogoutDialog();
        }

        // Every other click hides the menu, even when showing the logout prompt.
        FloatLogoWindow.getInstance().hideMenu();
    }
}
