package com.melredor.sdk.plugin;

import com.melredor.sdk.MLPluginFactory;

/**
 * Holds the share plugin named in the plugin list, if any.
 */
public class UMLShare {
	private static UMLShare instance;
	private Object plugin;

	public static UMLShare getInstance() {
		if (instance == null) {
			instance = new UMLShare();
		}
		return instance;
	}

	public void init() {
		// Each call asks the factory again and replaces the plugin held before.
		plugin = MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_SHARE);
	}
}
