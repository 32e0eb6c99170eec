package com.melredor.sdk.plugin;

import com.melredor.sdk.MLPluginFactory;

/**
 * Holds the download plugin named in the plugin list, if any.
 */
public class UMLDownload {
	private static UMLDownload instance;
	private Object plugin;

	public static UMLDownload getInstance() {
		if (instance == null) {
			instance = new UMLDownload();
		}
		return instance;
	}

	public void init() {
		// Each call asks the factory again and replaces the plugin held before.
		plugin = MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_DOWNLOAD);
	}
}
