package com.cyvatix.mergeSdk.merge;

import com.cyvatix.mergeSdk.merge.verify.SDKToken;

public interface IListener {

	/**
	 * 初始化
	 */
	public void onInit();


	/**
	 * 登录
	 * @param token
	 */
	public void onLoginResult(SDKToken token); 
	
	/**
	 * 登出
	 */
	public void onLogout();
	
	/**
	 * 退出界面
	 */
	public void onExit() ;
	
	/**
	 * 支付
	 * @param orderId
	 */
	public void onPayResult(String orderId);

	/**
	 * Generic callback with a numeric code and an extra string, for events outside the methods
	 * above.
	 */
	public void onResult(int code,String extra);
	
}
