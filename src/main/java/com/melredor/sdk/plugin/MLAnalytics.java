package com.melredor.sdk.plugin;

import com.melredor.sdk.MLPluginFactory;

/**
 * Holds the analytics plugin named in the plugin list, if any.
 */
public class MLAnalytics {
	private static MLAnalytics instance;
	private Object plugin;

	public static MLAnalytics getInstance() {
		if (instance == null) {
			instance = new MLAnalytics();
		}
		return instance;
	}

	public void init() {
		// Each call asks the factory again and replaces the plugin held before.
		plugin = MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_ANALYTICS);
	}
}
