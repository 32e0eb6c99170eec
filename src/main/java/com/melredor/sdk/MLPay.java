package com.melredor.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * A pay plugin: the channel's way to pay an order.
 */
public interface MLPay {
	/**
	 * Callers pass a method name; false means the plugin does not provide it.
	 */
	boolean isSupportMethod(String method);

	void pay(MLPayParams params);

	void toChannelPayExt(Activity activity, MLPayParams orderInfo, Map pub);
}
