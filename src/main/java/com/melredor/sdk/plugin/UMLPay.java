package com.melredor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.melredor.sdk.MLPay;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLPluginFactory;

import java.util.Map;

/**
 * The game's pay calls, handed to the pay plugin named in the plugin list.
 */
public class UMLPay {
	/**
	 * Not a singleton: each UMLPay holds the plugin its own init fetched.
	 */
	private MLPay payPlugin;

	public void init() {
		payPlugin = (MLPay) MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_PAY);
	}

	/** Pays an order the server has already given. */
	public void pay(MLPayParams params) {
		// Before init, or with no pay plugin, the call is logged and dropped, and no pay result
		// comes from here.
		if (payPlugin == null) {
			Log.e("MLSDK", "no pay plugin");
			return;
		}
		payPlugin.pay(params);
	}

	/** Lets the channel add its extras before the order is asked for. */
	public void toChannelPayExt(Activity activity, MLPayParams params, Map channelExt) {
		if (payPlugin == null) {
			Log.e("MLSDK", "no pay plugin");
			return;
		}
		payPlugin.toChannelPayExt(activity, params, channelExt);
	}
}
