/*
 * Keeps one lazily made instance that forwards the game's user calls to the user plugin
 * MLPluginFactory builds in init. Until init has run, or when the factory gives no plugin, login
 * logs an error, isSupport answers false and the other calls do nothing.
 */
package com.melredor.sdk.plugin;

import android.util.Log;

import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserAdapter;
import com.melredor.sdk.MLUserExtraData;

/**
 * The game's user calls, handed to the user plugin named in the plugin list.
 */
public class UMLUser {
	private static UMLUser instance;
	private MLUserAdapter userPlugin;

	protected UMLUser() {
	}

	public static UMLUser getInstance() {
		if (instance == null) {
			instance = new UMLUser();
		}
		return instance;
	}

	public void init() {
		// The factory's object must implement MLUserAdapter, or this cast throws.
		userPlugin = (MLUserAdapter) MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_USER);
	}

	public boolean isSupport(String method) {
		return userPlugin != null && userPlugin.isSupportMethod(method);
	}

	public void login() {
		if (userPlugin == null) {
			Log.e("MLSDK", "no user plugin");
			return;
		}
		userPlugin.login();
	}

	public void logout() {
		if (userPlugin != null) {
			userPlugin.logout();
		}
	}

	public void switchLogin() {
		if (userPlugin != null) {
			userPlugin.switchLogin();
		}
	}

	public void exit() {
		if (userPlugin != null) {
			userPlugin.exit();
		}
	}

	/** The channel gets the role data, and the SDK's own server its event. */
	public void submitExtraData(MLUserExtraData data) {
		if (userPlugin != null) {
			userPlugin.submitExtraData(data);
		}
		// Runs even when no plugin is loaded, so the SDK's own server still receives the role
		// data.
		MLSDK.getInstance().submitExtraData(data);
	}

	public void loginResponse(String data) {
		if (userPlugin != null) {
			userPlugin.loginResponse(data);
		}
	}
}
