package com.melredor.sdk.plugin;

import com.melredor.sdk.MLPay;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLPluginFactory;

/**
 * Reports the pay flow to the data-report plugin named in the plugin list, if any.
 */
public class MLDataReport {
	private static MLDataReport instance;
	private MLPay reportPlugin;

	public static MLDataReport getInstance() {
		if (instance == null) {
			instance = new MLDataReport();
		}
		return instance;
	}

	public void init() {
		reportPlugin = (MLPay) MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_DATA_REPORT);
	}

	public boolean isSupport(String method) {
		// False while no plugin is held, which includes before init.
		return reportPlugin != null && reportPlugin.isSupportMethod(method);
	}

	public void pay(MLPayParams params) {
		// Without a report plugin the pay is simply not reported.
		if (reportPlugin != null) {
			reportPlugin.pay(params);
		}
	}
}
