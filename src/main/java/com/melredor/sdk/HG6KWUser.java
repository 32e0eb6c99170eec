/*
 * A user-facing adapter that routes login, logout, switch, exit and extra-data calls to the
 * HG6KWSDK singleton. Constructing it triggers SDK initialization.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.util.Log;

import com.cyvatix.mergeSdk.merge.utils.Arrays;

public class HG6KWUser extends MLUserAdapter {
	private String[]	supportedMethods	= new String[] { "login", "submitExtraData", "exit", "switchLogin", "logout" };


	public HG6KWUser(Activity activity) {
		// Initialization happens here with MLSDK's params, so later calls find the SDK set up.
		HG6KWSDK.getInstance().initSDK(MLSDK.getInstance().getSDKParams());
	}

	@Override
	public void logout() {
		// Type 0 makes onLogout clear the user and report onSwitchAccount.
		HG6KWSDK.getInstance().logout(0);
	}
	

	@Override
	public void switchLogin() {
		// Type 1 makes onLogout start a fresh login instead.
		HG6KWSDK.getInstance().logout(1);
	}

	@Override
	public void login() {
		 Log.e("6kw user","login");
		HG6KWSDK.getInstance().login();
	}

	@Override
	public void exit() {
		HG6KWSDK.getInstance().exitSDK();
	}
	@Override
	public void submitExtraData(MLUserExtraData data) {
		
		HG6KWSDK.getInstance().submitData(data);
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		// Only the five names in supportedMethods return true.
		return Arrays.contain(supportedMethods, methodName);
	}

}
