/*
 * An ImageView that shows one menu item's icon in a square of iconSize dp and is centered when
 * placed in a LinearLayout. It keeps the item so getMenuItem can return it later.
 */
package com.cyvatix.sdk.inner.ui.floatmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvatix.sdk.inner.ui.floatwindow.UiHelper;
import com.cyvatix.sdk.inner.ui.uiUtils;

/**
 * 浮動選單item原件類型View
 */
public class MenuItemView extends ImageView {
	
	/**
	 * Icon大小 (單位dp)
	 */
	private static int iconSize = 40;
	
	/**
	 * 浮動選單item資料封裝
	 */
	private MenuItem menuItem;
	
	/**
	 * 建構式
	 * @param context App上下文
	 * @param menuItem 浮動選單item資料封裝
	 */
	public MenuItemView(Context context, MenuItem menuItem) {
		super(context);
		// Must be stored before initView runs, because initView reads the icon from it.
		this.menuItem = menuItem;
		initView(context);
	}
	
	/**
	 * 初始化View
	 * @param context App上下文
	 */
	private void initView(Context context) {
		
		// Both sides use the same dp value, so with iconSize 40 the view is 40dp by 40dp, turned
		// into pixels by UiHelper.
		LinearLayout.LayoutParams itemViewLP = new LinearLayout.LayoutParams(UiHelper.dpToPx(iconSize), UiHelper.dpToPx(iconSize));
		itemViewLP.gravity = Gravity.CENTER;
		this.setVisibility(View.VISIBLE);
		this.setLayoutParams(itemViewLP);
		
		this.setImageBitmap(uiUtils.getBitmap(menuItem.getIcon()));
	}
	
	/**
	 * 返回浮動選單item資料封裝
	 * @return 浮動選單item資料封裝
	 */
	public MenuItem getMenuItem() {
		return this.menuItem;
	}
}
