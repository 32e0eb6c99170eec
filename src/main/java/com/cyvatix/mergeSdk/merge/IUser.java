/*
 * Declares what a channel's user plugin must implement: setup, the game activity's lifecycle and
 * results, and account actions such as login, logout, switching account and exit. UserPlugin
 * builds the implementation named in the settings and forwards calls to it.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.param.UserExtraData;

/**
 * A channel's user plugin: login and account calls, and the game activity's lifecycle.
 */
public interface IUser {
	public static final int PLUGIN_TYPE = 1;

	/**
	 * Reached through UserPlugin.init, with the activity passed there.
	 */
	public void init(Activity activity);

	public void onCreate(Activity activity);

	public void onStart(Activity activity);

	public void onPause(Activity activity);

	public void onResume(Activity activity);

	public void onStop(Activity activity);

	public void onRestart(Activity activity);

	public void onDestroy(Activity activity);

	/**
	 * UserPlugin hands activity results and permission results on unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	public void onNewIntent(Intent intent);

	public void onSaveInstanceState(Bundle outState);

	public void onConfigurationChanged(Configuration newConfig);

	public void submitExtraData(UserExtraData extraData);

	public void login();

	public void logout();

	public void realNameRegister();

	public void exit();

	public void postGiftCode(String code);

	public void loginCustom(String type);

	public void queryAntiAddiction();

	public void switchLogin();

	public boolean showAccountCenter();
}
