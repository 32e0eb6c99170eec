package com.melredor.sdk.plugin;

import com.melredor.sdk.MLPluginFactory;

/**
 * Holds the push plugin named in the plugin list, if any.
 */
public class UMLPush {
	private static UMLPush instance;
	private Object plugin;

	public static UMLPush getInstance() {
		if (instance == null) {
			instance = new UMLPush();
		}
		return instance;
	}

	public void init() {
		// Each call asks the factory again and replaces the plugin held before.
		plugin = MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_PUSH);
	}
}
