/*
 * Gives the game a single entry point whose wd-prefixed methods each forward their arguments to
 * the shared MergeFacade instance. They cover initialization, default and custom login, logout,
 * account switching, payment and order building, role data, anti-addiction, real-name
 * registration, sharing, gift codes, main-thread execution and Activity lifecycle callbacks. Only
 * wdGetOrder returns a value.
 */
package com.cyvatix.mergeSdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.facade.MergeFacade;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.ShareParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;

public class CyvaTixSDK {

	/**
	 * Set once in the private constructor from MergeFacade's shared instance, so every CyvaTixSDK
	 * call reaches the same facade.
	 */
	private MergeFacade sdk;

	private CyvaTixSDK() {
		sdk = MergeFacade.getInstance();
	}

	private static CyvaTixSDK instance = null;

	/**
	 * Creates the single instance lazily on the first call and returns that same object
	 * afterwards; the check is not synchronized.
	 */
	public static CyvaTixSDK getInstance() {
		if (instance == null) {
			instance = new CyvaTixSDK();
		}
		return instance;
	}
	
	/**
	 * 退出游戏
	 */
	public void wdExit() {
		sdk.exit();
	}

	/**
	 * 支付
	 * @param param 支付参数
	 * @param isOrientationLandscape 是否横屏
	 */
	public void wdPay(PayParams param , boolean isOrientationLandscape) {
		sdk.pay(param,isOrientationLandscape);
	}


	/**
	 * 初始化
	 * @param activity：游戏主Activity
	 * @param isMainProcess :是否主进程
	 * @param gdtSecretKey
	 * @param gdtActionSetId
	 */
	public void wdInital(Activity activity, Boolean isMainProcess, String gdtSecretKey, String gdtActionSetId) {
		// isMainProcess is a boxed Boolean passed through as is, so a null value reaches the
		// facade instead of being converted here.
		sdk.init(activity,isMainProcess,gdtSecretKey,gdtActionSetId);
	}

	/**
	 * 登录
	 */
	public void wdLogin() {
		sdk.login();
	}

	/**
	 * 自定义登录
	 * @param type 登录类型
	 */
	public void wdLogin(String type) {
		// This overload of wdLogin takes a type string and calls the facade's custom login instead
		// of the default one.
		sdk.loginCustom( type);

	}

	/**
	 * 注销
	 */
	public void wdLogout() {
		sdk.logout();
	}

	/**
	 * 提交角色信息
	 * @param data : 需要提交的参数
	 */
	public void wdSubmitExtraData(UserExtraData data) {
		sdk.submitExtraData(data);
	}

	/**
	 * 切换账号
	 */
	public void wdSwitchAcc() {
		sdk.switchLogin();
	}

	/**
	 * 查询防沉迷信息
	 */

	public void wdQueryAntiAddiction() {
		sdk.queryAntiAddiction();
	}

	/**
	 * 打开实名制页面
	 */
	public void wdRealName() {
		sdk.realNameRegister();
	}

	/**
	 * 生成支付订单
	 */
	public  String  wdGetOrder(PayParams param) {
		// Returns the order string that the facade builds from the same PayParams type that wdPay
		// takes.
		return sdk.buildPayOrder(param);
	}


	/**
	 * 生命周期回调
	 */
	public  void  wdonStart( Activity activity) {
		// Each wdon method hands one Activity or system callback to the facade with its arguments
		// unchanged; a callback the game does not forward never reaches the facade.
		sdk.onStart( activity);
	}

	public  void  wdonCreate( Activity activity) {
		sdk.onCreate( activity);
	}

	public  void  wdonRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		sdk.onRequestPermissionsResult( requestCode, permissions, grantResults);
	}


	public  void  wdonStop( Activity activity) {
		sdk.onStop( activity);
	}

	public  void  wdonRestart( Activity activity) {
		sdk.onRestart( activity);
	}

	public  void  wdonConfigurationChanged( Configuration newConfig) {
		sdk.onConfigurationChanged( newConfig);
	}

	public  void  wdonResume( Activity activity) {
		// Unlike the other lifecycle methods, resume writes a debug log entry before it forwards.
		LogUtil.d("wdonResume");
		sdk.onResume( activity);
	}

	public  void  wdonPause( Activity activity) {
		sdk.onPause( activity);
	}

	public  void  wdonNewIntent( Intent intent) {
		sdk.onNewIntent( intent);
	}

	public  void  wdonDestroy( Activity activity) {
		sdk.onDestroy( activity);
	}

	public  void  wdonActivityResult( int requestCode, int resultCode, Intent data) {
		sdk.onActivityResult( requestCode, resultCode, data);
	}

	public  void  wdonSaveInstanceState(Bundle outState) {
		sdk.onSaveInstanceState( outState);
	}

	/**
	 * 提交GiftCode 礼包码
	 */
	public  void    wdPostGiftCode(String  giftCode) {
		sdk.postGiftCode(giftCode);
	}

	public  void  wdSetSdkListener(CyvaTixListener listener) {
		// The CyvaTixListener parameter type means that only subclasses of that abstract class can
		// be registered here.
		sdk.setListener( listener);
	}

	public void wdShare(ShareParams param) {
		sdk.share(param);
	}

	public void  wdRunOnMainThread(Runnable runnable) {
		sdk.runOnMainThread(runnable);
	}

}
