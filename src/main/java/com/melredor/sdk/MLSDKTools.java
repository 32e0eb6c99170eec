package com.melredor.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Device and package facts the SDK sends with its requests.
 */
public class MLSDKTools {

	public static boolean isNullOrEmpty(String str) {
		// Whitespace-only strings count as non-empty: " " returns false.
		return str == null || str.length() == 0;
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The logic channel is written into the package as an empty entry named prefix + channel (e.g. "MLchannel_1001");
	 * returns the part after the prefix, or null when there is none.
	 */
	public static String getLogicChannel(Context context, String prefix) {
		// Reads only the entry names of the installed APK file; nothing is extracted.
		try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				// Names are full paths, so META-INF/MLchannel_1001 does not match the prefix
				// MLchannel_. The first match in zip order wins.
				if (name.startsWith(prefix)) {
					return name.substring(prefix.length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Null or empty is returned as is, not turned into "".
		return TextUtils.isEmpty(id) ? id : id.toLowerCase();
	}

	/** The MAC address of wlan0 as "aa:bb:…", or "" when the device has none. */
	public static String getMac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Only wlan0 counts; interfaces without a hardware address are skipped.
				if (mac == null || !ni.getName().equalsIgnoreCase("wlan0")) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					// %02x on a byte prints two lowercase digits, e.g. {0x02, 0xAB} gives 02:ab.
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The active network's type name ("WIFI", "MOBILE", …), or "NONE" when offline. */
	public static String GetNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		// Other types return the platform's type name unchanged.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : info.getTypeName();
	}
}
