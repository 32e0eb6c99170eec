/*
 * Application subclass whose startup runs the framework's onCreate first and then writes one debug
 * log line.
 */
package com.cyvatix.mergeSdk;

import android.app.Application;

import com.cyvatix.mergeSdk.merge.log.LogUtil;

public class CyvaTixApplication extends Application {

	private String gdtSecretKey = "";
	private String gdtActionSetId = "";

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d("TencentGameADAPI");
	}
}
