package com.melredor.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cyvatix.mergeSdk.merge.ConfigLoader;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the SDK's settings and its plugin list from assets, and the application meta-data from the manifest, and
 * builds the plugin classes the list names (each through its (Activity) constructor).
 */
public class MLPluginFactory {
	public static final int PLUGIN_TYPE_USER = 1;
	public static final int PLUGIN_TYPE_PAY = 2;
	public static final int PLUGIN_TYPE_PUSH = 3;
	public static final int PLUGIN_TYPE_SHARE = 4;
	public static final int PLUGIN_TYPE_ANALYTICS = 5;
	public static final int PLUGIN_TYPE_DOWNLOAD = 6;
	public static final int PLUGIN_TYPE_DATA_REPORT = 7;

	/** The SDK's settings: ML_URL, ML_APPKEY, ML_Channel, APP_ID, APP_KEY, APP_Radio, TouTiao_*, … */
	static final String CONFIG_FILE = "melredor_developer_config.properties";
	/** The plugin list: user, pay, push, share, analytics, download, datareport = class name. */
	static final String PLUGIN_FILE = "melredor_plugin_config.properties";
	/**
	 * Index 0 is a placeholder so the PLUGIN_TYPE_* values index this array directly; the order
	 * must match those constants.
	 */
	private static final String[] PLUGIN_KEYS = {"", "user", "pay", "push", "share", "analytics", "download", "datareport"};

	private static MLPluginFactory instance;
	private final Map<Integer, String> plugins = new HashMap<Integer, String>();

	public static MLPluginFactory getInstance() {
		if (instance == null) {
			instance = new MLPluginFactory();
		}
		return instance;
	}

	private static Properties readAsset(Context context, String name) {
		Properties p = new Properties();
		try (InputStream in = context.getAssets().open(name)) {
			p.load(in);
		} catch (Exception e) {
			// A missing or unreadable asset leaves p empty: no plugins, no settings, no exception.
			Log.e("MLSDK", "no asset " + name + ": " + e.getMessage());
		}
		return p;
	}

	public void loadPluginInfo(Context context) {
		Properties p = readAsset(context, PLUGIN_FILE);
		// Cleared first, so a reload drops plugins that are no longer listed.
		plugins.clear();
		for (int type = PLUGIN_TYPE_USER; type < PLUGIN_KEYS.length; type++) {
			String cls = p.getProperty(PLUGIN_KEYS[type]);
			// An empty or absent entry leaves that type unmapped; initPlugin then returns null.
			if (!MLSDKTools.isNullOrEmpty(cls)) {
				plugins.put(type, cls.trim());
			}
		}
	}

	public MLSDKParams getSDKParams(Context context) {
		Properties p = readAsset(context, CONFIG_FILE);
		Map<String, String> map = new HashMap<String, String>();
		for (String key : p.stringPropertyNames()) {
			// Properties.load keeps trailing spaces in values, so keys and values are both
			// trimmed.
			map.put(key.trim(), p.getProperty(key).trim());
		}
		return new MLSDKParams(map);
	}

	/** The application meta-data (never null); the merge SDK's ConfigLoader reads it the same way. */
	public Bundle getMetaData(Context context) {
		return ConfigLoader.getInstance().getConfig(context);
	}

	/** Builds the plugin of that type named in the plugin list; null when none is named or it cannot be built. */
	public Object initPlugin(int type) {
		String cls = plugins.get(type);
		if (cls == null) {
			return null;
		}
		try {
			// Needs a constructor taking exactly one Activity; any failure is logged and gives
			// null.
			return Class.forName(cls).getDeclaredConstructor(Activity.class).newInstance(MLSDK.getInstance().getContext());
		} catch (Exception e) {
			Log.e("MLSDK", "plugin " + cls + " not built: " + e);
			return null;
		}
	}
}
