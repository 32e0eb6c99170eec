/*
 * Adapts the merge layer's user interface to one shared YsdkSDK instance. Login, logout, exit,
 * most lifecycle callbacks, activity results, new intents and role-data submission are passed
 * straight through. Custom login, configuration changes, permission results, saved state,
 * anti-addiction queries, real-name registration, account switching and gift codes are accepted
 * but do nothing.
 */
package com.cyvatix.channel.ysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.IUser;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;

public class YsdkUser implements IUser {

	/**
	 * Fetched when the adapter is built; every forwarding method below uses this same object, and
	 * no Activity is kept here.
	 */
	YsdkSDK sdk = YsdkSDK.getInstance();

	/**
	 * The Activity argument is ignored; the channel SDK receives an activity only through init and
	 * the lifecycle methods.
	 */
	public YsdkUser(Activity activity){
	}
	
	@Override
	public void exit() {
		sdk.exit();
	}

	@Override
	public void init(Activity activity) {
		sdk.init(activity);
	}

	@Override
	public void login() {
		sdk.login();
	}

	@Override
	public void loginCustom(String type) {
		
	}

	@Override
	public void logout() {
		sdk.logout();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		sdk.onActivityResult(requestCode,resultCode,data);

	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		
	}

	@Override
	public void onCreate(Activity activity) {
		sdk.onCreate(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		sdk.onDestroy(activity);

	}

	@Override
	public void onNewIntent(Intent intent) {
		sdk.onNewIntent(intent);

	}

	@Override
	public void onPause(Activity activity) {
		sdk.onPause(activity);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		
	}

	@Override
	public void onRestart(Activity activity) {
		sdk.onRestart(activity);

	}

	@Override
	public void onResume(Activity activity) {
		sdk.onResume(activity);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	public void onStart(Activity activity) {
		sdk.onStart(activity);

	}

	@Override
	public void onStop(Activity activity) {
		sdk.onStop(activity);

	}

	@Override
	public void submitExtraData(UserExtraData extraData) {
		// The interface's submitExtraData maps to the channel's submitExtendData, and the role
		// data object is passed as received.
		sdk.submitExtendData(extraData);
	}

	@Override
	public void queryAntiAddiction() {

	}

	@Override
	public void realNameRegister() {

	}

	@Override
	public boolean showAccountCenter() {
		// Always returns false, so callers are told that no account center was shown.
		return false;
	}

	@Override
	public void switchLogin() {

	}

	@Override
	public void postGiftCode(String giftCode) {

	}

}
