/*
 * Runs the SDK's floating menu as an Android service. On creation it builds and shows a six-item
 * menu and registers itself with FloatMenuManager. Item clicks come back to onClick, which opens a
 * ControlUI web page or asks to confirm a logout. Bound clients get this same instance through
 * MenuBinder. The SHOW_FLOAT config value drives visibility, and onDestroy tears the menu down and
 * unregisters.
 */
package com.cyvatix.sdk.inner.ui.floatmenu;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;

import com.cyvatix.sdk.inner.config.SdkConfig;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.SdkCore;

public class FloatMenuService extends Service implements View.OnClickListener {

    private static final String TAG = FloatMenuService.class.getSimpleName();

    private FloatMenu menu;
    /**
     * Stays null until the first logout click; onClick reads it to block item clicks while the
     * dialog is open.
     */
    private AlertDialog logoutDialog = null;

    /**
     * Builds a fresh dialog on every call, using SdkCore's context rather than this service. The
     * neutral button calls SdkCore logout and the positive button only dismisses.
     */
    public void showLogoutDialog() {
        Context context = SdkCore.getInstance().getContext();
        logoutDialog = new AlertDialog.Builder(context).create();
        logoutDialog.setTitle("提示");
        logoutDialog.setMessage("你确定要注销本账号吗？");
        logoutDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SdkCore.getInstance().logout();
            }
        });
        logoutDialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    public void updateVisibility() {
        String show = SdkConfig.getValue(SdkCore.getInstance().getContext(), "SHOW_FLOAT");
        // A missing key means show. Boolean.parseBoolean is case-insensitive, so "TRUE" shows the
        // menu but "yes" or "1" hides it.
        boolean result = show != null ? Boolean.parseBoolean(show) : true;//默认为true
        if (result) {
            if(menu != null)
                menu.show();
        } else {
            hideMenu();
        }
    }

    public void hideMenu() {
        if(menu != null)
            menu.hide();
    }

    /**
     * Nulling the field afterwards makes later updateVisibility or hideMenu calls do nothing.
     */
    public void releaseMenu() {
        hideMenu();
        if(menu != null)
            menu.destroy();
        menu = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MenuBinder();
    }

    /**
     * Returns the live service object, so callers must run in the same process.
     */
    public class MenuBinder extends Binder {
        public FloatMenuService getService() {
            return FloatMenuService.this;
        }
    }

    @Override
    public void onClick(View v) {
        if(v instanceof MenuItemView){
            // While the logout dialog is showing, clicks on any item are ignored.
            if(logoutDialog == null || !logoutDialog.isShowing()){
                MenuItem.TYPE type = ((MenuItemView)v).getMenuItem().getType();
                switch (type) {
                    case USER:
                        ControlUI.getInstance().openWeb(ControlUI.WEB_TYPE.USER);
                        break;
                    case GAME:
                        ControlUI.getInstance().openWeb(ControlUI.WEB_TYPE.GAME);
                        break;
                    case NEWS:
                        ControlUI.getInstance().openWeb(ControlUI.WEB_TYPE.NEWS);
                        break;
                    case GIFT:
                        ControlUI.getInstance().openWeb(ControlUI.WEB_TYPE.GIFT);
                        break;
                    case SERVICE:
                        ControlUI.getInstance().openWeb(ControlUI.WEB_TYPE.SERVICE);
                        break;
                    case LOGOUT:
                        showLogoutDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Items appear in this order, and this service is the click listener for each one.
        menu = new FloatMenu.Builder(this)
            .addItem(MenuItem.TYPE.USER, this)
            .addItem(MenuItem.TYPE.GAME, this)
            .addItem(MenuItem.TYPE.NEWS, this)
            .addItem(MenuItem.TYPE.GIFT, this)
            .addItem(MenuItem.TYPE.SERVICE, this)
            .addItem(MenuItem.TYPE.LOGOUT, this)
            .build();
        menu.setFocusable(true);
        menu.show();
        FloatMenuManager.getInstance().setService(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMenu();
        // Clears the manager's reference so it does not keep a destroyed service.
        FloatMenuManager.getInstance().setService(null);
    }
}
