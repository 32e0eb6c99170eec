/*
 * Keeps one process-wide manager, made lazily by the holder class on the first getInstance call,
 * that passes hide requests on to the FloatMenuService last given to setService; before any
 * service is set, hide does nothing.
 */
package com.cyvatix.sdk.inner.ui.floatmenu;

/**
 * 浮動選單管理器
 */
public class FloatMenuManager {
	
	/**
	 * 浮動選單Service
	 */
	private FloatMenuService service;
	
	/**
	 * 單例Holder
	 */
	private static class InstanceHolder {
		private final static FloatMenuManager instance = new FloatMenuManager();
	}
	
	/**
	 * 建構式
	 */
	private FloatMenuManager(){}
	
	/**
	 * 單例方法
	 * @return 浮動選單管理器實體物件
	 */
	public static FloatMenuManager getInstance() {
		return InstanceHolder.instance;
	}
	
	public void setService(FloatMenuService service) {
		this.service = service;
	}

	/**
	 * 設置浮動選單Icon隱藏
	 */
	public void hide() {
		if(service != null) {
			service.hideMenu();
		}
	}
}
