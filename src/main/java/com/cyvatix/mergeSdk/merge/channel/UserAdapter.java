/*
 * Implements IUser by handing calls to the ChannelController singleton, which holds all channel
 * state. init must run first, since it stores the Activity and starts the channel SDK that login,
 * logout, pay and submitExtraData wait on. Lifecycle callbacks are passed on without their
 * Activity argument. Permission results, saved state, configuration changes, gift codes, custom
 * login, anti-addiction queries and account switching are accepted but do nothing here.
 */
package com.cyvatix.mergeSdk.merge.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.IUser;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;

public class UserAdapter implements IUser {

	ChannelController channel;

	public UserAdapter(Activity activity) {
		channel = ChannelController.getInstance();
	}

	@Override
	public void init(Activity activity) {
		channel.init(activity);
	}


	@Override
	public void onCreate(Activity activity) {
		channel.onCreate(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		channel.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		channel.onNewIntent(newIntent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void onStart(Activity activity) {
		channel.onStart();
	}

	@Override
	public void submitExtraData(UserExtraData data) {
		channel.submitExtraData(data);
	}

	@Override
	public void login() {
		channel.login();
	}

	@Override
	public void logout() {
		channel.logout();
		
	}

	@Override
	public void realNameRegister() {
		channel.realNameRegister();
		
	}

	@Override
	public void onRestart(Activity activity) {
		channel.onRestart();
	}



	@Override
	public void exit() {
		// Leads to the confirmation dialog rather than ending the game directly.
		channel.exit();
	}

	@Override
	public void onStop(Activity activity) {
		channel.onStop();
	}

	@Override
	public void postGiftCode(String code) {
	}

	@Override
	public void loginCustom(String serverId) {
	}

	@Override
	public void queryAntiAddiction() {
	}

	@Override
	public void onResume(Activity activity) {
		channel.onResume();
	}

	@Override
	public void onPause(Activity activity) {
		channel.onPause();
	}

	@Override
	public void switchLogin() {
	}

	@Override
	public boolean showAccountCenter() {
		// Always false, and it opens nothing.
		return false;
	}

	@Override
	public void onDestroy(Activity activity) {
		channel.onDestroy();
	}

}
