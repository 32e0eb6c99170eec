/*
 * STAND-IN for the Egret launcher's DeviceInfo (the Egret runtime is the host program and is not part of this
 * project): the members the app calls, computed from the device. The host calls init(Context) before the game starts.
 */
package org.egret.launcher.sylib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class DeviceInfo {
    private static Context context;

    private DeviceInfo() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static String getIMEI() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The mobile network operator's name, "" without one. */
    public static String getTelephoneNet() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** "WIFI", "MOBILE", … or "NONE". */
    public static String getInternetConnectionName() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : info.getTypeName();
    }

    /** The screen size in pixels, "width*height". */
    public static String getStageSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** The first IPv4 address that is not a loopback one, "" without one. */
    public static String getHostIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network interfaces to read
        }
        return "";
    }

    /** The app's own files directory, ending in "/". */
    public static String getAppInsidePath() {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /** Where the game's downloaded files live, one directory for each client branch; ends in "/". */
    public static String getWritablePath(boolean isNormal) {
        return getAppInsidePath() + (isNormal ? "egret/" : "egret_branch/");
    }

    /** The directory of a game URL as a relative path: "https://host/a/b/index.html" gives "https/host/a/b/". */
    public static String getFileDirByUrl(String url) {
        String dir = url.substring(0, url.lastIndexOf('/') + 1);
        return dir.replaceFirst("://", "/").replace(":", "#0A");
    }
}
