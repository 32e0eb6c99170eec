package com.melredor.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * An application proxy named in the manifest meta-data (ML_APPLICATION_PROXY_NAME, ML_Game_Application); it needs a
 * public no-argument constructor.
 */
public interface MLApplicationListener {
	/**
	 * Mirrors Application.attachBaseContext; the proxy receives the application's base context.
	 */
	void onProxyAttachBaseContext(Context base);

	void onProxyCreate();

	void onProxyConfigurationChanged(Configuration newConfig);
}
