/*
 * Gives the game one object for the merge SDK, and every public method forwards its arguments to
 * the MergeSdk singleton, mostly to a method of the same name. buildPayOrder calls createOrder and
 * returns its order id, and setListener calls addListener. init does two steps in order: it passes
 * appId and appKey to setupSdk, then calls MergeSdk.init with the log flag. The facade keeps no
 * state besides its own instance.
 */
package com.cyvatix.mergeSdk.merge.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.CyvaTixListener;
import com.cyvatix.mergeSdk.merge.MergeSdk;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.ShareParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;

/**
 * 中间层外观
 *
 */
public class MergeFacade {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static MergeFacade instance = null;

	private MergeFacade() {
	}

	public static MergeFacade getInstance() {
		if (instance == null) {
			instance = new MergeFacade();
		}
		return instance;
	}

	/**
	 * Only init calls this, with the credentials it was given.
	 */
	private void initSdk(Context context, String appId, String appkey) {
		MergeSdk.getInstance().setupSdk(context, appId, appkey);
	}

	/**
	 * 创建订单
	 * 
	 * @param param
	 *            支付参数
	 * @return 订单号
	 */
	public String buildPayOrder(PayParams param) {
		// The returned order id is whatever MergeSdk.createOrder produces.
		return MergeSdk.getInstance().createOrder(param);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MergeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		MergeSdk.getInstance().onRequestPermissionsResult(requestCode,
				permissions, grantResults);
	}

	public void onCreate(Activity activity) {
		MergeSdk.getInstance().onCreate(activity);
	}

	public void init(Activity activity, Boolean showLog, String appId,
			String appKey) {
		// Credentials reach setupSdk before MergeSdk.init runs with the log flag, and the Activity
		// serves as the setup Context.
		initSdk(activity, appId, appKey);
		MergeSdk.getInstance().init(activity, showLog);
	}

	public void onSaveInstanceState(Bundle outState) {
		MergeSdk.getInstance().onSaveInstanceState(outState);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		MergeSdk.getInstance().onConfigurationChanged(newConfig);
	}

	public void setListener(CyvaTixListener listener) {
		MergeSdk.getInstance().addListener(listener);
	}

	public void onNewIntent(Intent newIntent) {
		MergeSdk.getInstance().onNewIntent(newIntent);
	}

	public void pay(PayParams payParam, boolean showDialog) {
		MergeSdk.getInstance().pay(payParam, showDialog);
	}

	public void runOnMainThread(Runnable runnable) {
		// Runnables go to MergeSdk's main-thread runner, the same one ChannelController uses to
		// deliver its pay checks.
		MergeSdk.getInstance().runOnMainThread(runnable);
	}

	public void share(ShareParams shareParam) {
		MergeSdk.getInstance().share(shareParam);
	}

	public void loginCustom(String type) {
		MergeSdk.getInstance().loginCustom(type);
	}

	public void submitExtraData(UserExtraData data) {
		MergeSdk.getInstance().submitExtraData(data);
	}

	public void login() {
		MergeSdk.getInstance().login();
	}

	public void onStart(Activity activity) {
		MergeSdk.getInstance().onStart(activity);
	}

	public void postGiftCode(String code) {
		MergeSdk.getInstance().postGiftCode(code);
	}

	public void logout() {
		MergeSdk.getInstance().logout();
	}

	public void onStop(Activity activity) {
		MergeSdk.getInstance().onStop(activity);
	}

	public void realNameRegister() {
		MergeSdk.getInstance().realNameRegister();
	}

	public void onPause(Activity activity) {
		MergeSdk.getInstance().onPause(activity);
	}

	public void queryAntiAddiction() {
		MergeSdk.getInstance().queryAntiAddiction();
	}

	public void onResume(Activity activity) {
		MergeSdk.getInstance().onResume(activity);
	}

	public void exit() {
		MergeSdk.getInstance().exit();
	}

	public void onDestroy(Activity activity) {
		MergeSdk.getInstance().onDestroy(activity);
	}

	public void switchLogin() {
		MergeSdk.getInstance().switchLogin();
	}

	public void onRestart(Activity activity) {
		MergeSdk.getInstance().onRestart(activity);
	}
}
