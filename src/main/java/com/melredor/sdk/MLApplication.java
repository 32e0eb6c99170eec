package com.melredor.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Hands the application's start and configuration changes to the SDK, which loads its settings and runs the
 * application proxies.
 */
public class MLApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// After super, so the base context is attached before the SDK reads settings through this
		// Application.
		MLSDK.getInstance().onAppAttachBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// After super.onCreate, so the Application is fully created before the proxies run.
		MLSDK.getInstance().onAppCreate(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MLSDK.getInstance().onAppConfigurationChanged(this, newConfig);
	}
}
