/*
 * Shows a small draggable logo as a PopupWindow that snaps to the left or right screen edge and
 * toggles a FloatMenuWindow beside it when tapped. The touch interceptor tells a tap from a drag
 * using the platform touch slop, moves the window with update, and on release records posX and
 * posY, which showMenu later reads to place the menu. Each release restarts a five second timer on
 * the handler that closes the menu and pushes the logo image toward its edge with negative
 * padding; the next touch clears that padding. getInstance caches one window, and destroy clears
 * it.
 */
package com.cyvatix.sdk.inner.ui.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cyvatix.sdk.inner.ui.uiUtils;

public class FloatLogoWindow extends PopupWindow {

    /**
     * Set by getInstance and cleared by destroy, so a getInstance call after destroy builds a new
     * window.
     */
    private static FloatLogoWindow instance;
    //浮动菜单
    private FloatMenuWindow menu;
    //悬浮按钮尺寸（宽高相等）
    private int buttonSize = UiHelper.dpToPx(50);
    /**
     * Screen size is read once from the system display metrics when the window is built and is not
     * refreshed afterwards.
     */
    private int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    //滑动距离
    private int touchSlop;
    //触摸坐标（未处理）
    private float touchX;
    private float touchY;
    //按下时的触摸坐标
    private float downX;
    private float downY;
    //popwindow坐标
    private float posX;
    /**
     * Set only on release; showMenu reads both, so a tap keeps the posY left by the last drag.
     */
    private float posY;
    //菜单是否显示
    private boolean expanded = false;
    //按钮是否显示在左侧
    private boolean leftSide = true;
    //主窗体
    private Activity activity;
    private Handler handler;
    private Message message;
    //浮动按钮
    private ImageView logoView;

    @SuppressLint("HandlerLeak")
    public FloatLogoWindow(Context context) {

        // The context must be an Activity, because showMenu anchors the menu on this activity's
        // decor view.
        activity = (Activity) context;
        // Movement under this many pixels on both axes between down and up counts as a tap rather
        // than a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        menu = new FloatMenuWindow(context);
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs five seconds after the latest release; an open menu is closed first, then
                // the logo is tucked toward its edge.
                if (!expanded) {
                    updateLogoPadding(msg.arg1, msg.arg2);
                } else {
                    hideMenu();
                    updateLogoPadding(msg.arg1, msg.arg2);
                }
            }
        };
        message = handler.obtainMessage();
        message.what = 0;

        logoView = new ImageView(context);
        logoView.setMinimumWidth(buttonSize);
        logoView.setMinimumHeight(buttonSize);
        logoView.setImageResource(uiUtils.getResId("qiqu_float_logo", "mipmap"));
        setContentView(logoView);
        setWidth(buttonSize);
        setHeight(buttonSize);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getRawX();
                touchY = event.getRawY();
                // Every touch resets the padding to zero, undoing the tuck applied by the delayed
                // message.
                logoView.setPadding(0, 0, 0, 0);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float offsetX = downX - touchX;
                        float offsetY = downY - touchY;
                        // Tap: snap to the nearer half of the screen and toggle the menu. With
                        // screenWidth 1080 and buttonSize 150, a tap at x 700 is not below 540, so
                        // the logo goes right with posX 930.
                        if (Math.abs(offsetX) < touchSlop && Math.abs(offsetY) < touchSlop) {
                            if (touchX < screenWidth / 2) {
                                leftSide = true;
                                posX = 0;
                            } else {
                                leftSide = false;
                                posX = screenWidth - buttonSize;
                            }
                            update((int) posX, (int) posY);
                            // expanded is set after showMenu, which places the menu from the
                            // freshly snapped posX; hideMenu resets it to false.
                            if (!expanded) {
                                showMenu();
                                expanded = true;
                            } else {
                                hideMenu();
                            }
                        } else {
                            // Drag end: snap horizontally the same way and centre the logo on the
                            // finger, so a release at y 800 with buttonSize 150 gives posY 725.
                            if (touchX < screenWidth / 2) {
                                leftSide = true;
                                posX = 0;
                                posY = event.getRawY() - (buttonSize / 2);
                            } else {
                                leftSide = false;
                                posX = screenWidth - buttonSize;
                                posY = event.getRawY() - (buttonSize / 2);
                            }
                            update((int) posX, (int) posY);
                        }

                        // Cancels any pending collapse so the timer from this latest release is
                        // the one that fires.
                        handler.removeMessages(0);
                        message = handler.obtainMessage();
                        message.what = 0;
                        message.arg1 = (int) posX;
                        message.arg2 = (int) posY;
                        handler.sendMessageDelayed(message, 5000);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        offsetX = downX - touchX;
                        offsetY = downY - touchY;
                        // Movement within the slop leaves the window where it is.
                        if (Math.abs(offsetX) < touchSlop && Math.abs(offsetY) < touchSlop)
                            break;
                        // y is clamped to keep the logo fully on screen; x follows the finger
                        // until release snaps it to an edge.
                        if (touchY < buttonSize / 2) {
                            update((int) event.getRawX() - buttonSize / 2, 0);
                        } else if (touchY > screenHeight - buttonSize / 2) {
                            update((int) event.getRawX() - (buttonSize / 2), screenHeight - buttonSize);
                        } else {
                            update((int) event.getRawX() - (buttonSize / 2), (int) event.getRawY() - (buttonSize / 2));
                        }
                        // Dragging closes an open menu; expanded was true while it showed, so
                        // flipping it returns it to false.
                        if (menu.isShowing()) {
                            menu.dismiss();
                            expanded = !expanded;
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Builds from UiHelper.getActivity, so UiHelper.setActivity must be called before the first
     * call.
     */
    public static FloatLogoWindow getInstance() {
        if (instance == null) {
            instance = new FloatLogoWindow(UiHelper.getActivity());
        }
        return instance;
    }

    /**
     * Only leftSide is read: the padding on that edge is set to minus one button size.
     */
    private void updateLogoPadding(int x, int y) {
        if (leftSide) {
            logoView.setPadding(-buttonSize, 0, 0, 0);
        } else {
            logoView.setPadding(0, 0, -buttonSize, 0);
        }
    }

    /**
     * On the left the menu starts just right of the logo; on the right it ends at the logo's left
     * edge, e.g. posX 930 minus contentWidth 900 gives x 30.
     */
    private void showMenu() {

        if (leftSide) {
            menu.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, (int) (posX + buttonSize), (int) posY);
        } else {
            menu.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, (int) (posX - menu.contentWidth), (int) posY);
        }
    }

    public void hideMenu() {

        if (menu != null) {
            menu.dismiss();
        }
        expanded = false;
    }

    /**
     * Removes the pending collapse before dropping the handler, then dismisses the window and
     * clears the cached instance.
     */
    public void destroy() {
        handler.removeMessages(0);
        message = null;
        handler = null;
        dismiss();
        instance = null;
    }

    /**
     * Keeps the window buttonSize square whenever only a position is given.
     */
    @Override
    public void update(int x, int y) {
        update(x, y, buttonSize, buttonSize);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        super.update(x, y, width, height);
    }
}
