/*
 * Static Android helpers for an SDK layer: reading asset text and properties files, finding a
 * channel suffix from an APK entry name, probing network, root, sensor and device identity,
 * fetching images, clipboard access and string storage in shared preferences. The saved-login
 * helpers work as a group: getLoginListFromSharePreferences parses the stored string into a list,
 * update_loginList and delete_loginList change that list, and both then call
 * setLoginListToSharePreferences to write it back under the same preferences file and key. No
 * method keeps state in the class; all shared state lives in the "sdk_preferences",
 * "sdk_login_preferences" and "common" preference stores.
 */
package com.cyvatix.mergeSdk.merge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyvatix.sdk.inner.base.LoginInfo;
import com.cyvatix.mergeSdk.merge.utils.Base64Codec;
import com.cyvatix.mergeSdk.merge.utils.MD5Utils;
import com.cyvatix.mergeSdk.merge.utils.SharedPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SDKTools {
    public SDKTools() {
    }

    /**
     * Lines are joined with no separator, because readLine strips line endings, so a two-line
     * asset "a" and "b" yields "ab". Returns null if the asset cannot be opened or read.
     */
    public static String getAssetConfigs(Context context, String fileName) {
        BufferedReader in = null;
        InputStreamReader isr = null;

        String result;
        try {
            isr = new InputStreamReader(context.getAssets().open(fileName));
            in = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }

            result = builder.toString();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
            return result;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for an empty name or on any load failure; otherwise keys and values are trimmed
     * before they are stored, so "  host = x " becomes host -> x.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        } else {
            try {
                Properties properties = new Properties();
                properties.load(context.getAssets().open(fileName));
                HashMap map = new HashMap();
                Iterator iterator = properties.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String k = entry.getKey().toString().trim();
                    String v = entry.getValue().toString().trim();
                    // the first occurrence of a key wins
                    if (!map.containsKey(k)) {
                        map.put(k, v);
                    }
                }
                return map;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    // Finds the first APK entry whose name starts with the given prefix and returns the part after its first '_'
    public static String getLogicChannel(Context context, String chnl) {
        // The APK itself is opened as a zip so its entry names can be scanned; chnl + "" turns a
        // null prefix into "null" instead of failing.
        String sourceDir = context.getApplicationInfo().sourceDir;
        String cchnl = chnl + "";
        ZipFile zipFile = null;

        String result;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration entries = zipFile.entries();
            boolean isTrue = false;

            String name;
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                name = entry.getName();
                // Only the first entry that matches is examined; the break below stops the scan
                // whether or not it has a '_'.
                if (name.startsWith(cchnl)) {
                    if (!TextUtils.isEmpty(name)) {
                        String[] arr = name.split("_");
                        if (arr == null || arr.length < 2) {
                            isTrue = false;
                            break;
                        }

                        // Example: with prefix "META-INF/ch" and entry "META-INF/ch_abc", arr[0]
                        // is "META-INF/ch" and the substring after it and the '_' gives "abc"; an
                        // entry with no '_' leaves isTrue false and the method returns null.
                        cchnl = name.substring(arr[0].length() + 1);
                        isTrue = true;
                    }
                    break;
                }
            }

            if (!isTrue) {
                cchnl = null;
            }

            return cchnl;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }

    /**
     * Returns "1" only when the active network is Wi-Fi; "0" covers no active network as well as
     * any other type.
     */
    public static String isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "0";
    }

    // Lists the given path (ls -l) and checks the permission character at index 3 of the first output line for 's' or 'x'
    private static boolean isCanExecute(String filename) {
        boolean isok = false;
        java.lang.Process process = null;

        try {
            process = Runtime.getRuntime().exec("ls -l " + filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            if (line != null && line.length() >= 4) {
                // In "-rwsr-xr-x" the character at index 3 is 's', the owner's setuid or execute
                // bit, so that file counts as executable.
                char flag = line.charAt(3);
                if (flag == 's' || flag == 'x') {
                    isok = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return isok;
    }

    /**
     * Returns "1" when either /system/bin/su or /system/xbin/su both exists and passes the
     * ls-based execute check, else "0".
     */
    public static String isRoot() {
        if (!(new File("/system/bin/su")).exists() || !isCanExecute("/system/bin/su")) {
            return !(new File("/system/xbin/su")).exists() || !isCanExecute("/system/xbin/su") ? "0" : "1";
        } else {
            return "1";
        }
    }

    /**
     * Does blocking network I/O, so it has to run off the UI thread; only a 200 response is
     * decoded, and any other code or an I/O error gives null.
     */
    public static Bitmap getBitmap(String path) {
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                return bitmap;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getStringKeyForValue(Context context, String key) {
        // Shares the "sdk_preferences" file with setSharePreferences; a missing key reads as "".
        return context.getSharedPreferences("sdk_preferences", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setSharePreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("sdk_preferences", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously, so a value set here is on disk when the method returns.
        editor.commit();
    }

    /**
     * Null input, or text the decoder rejects, gives null; decoded bytes become a String in the
     * platform default charset.
     */
    public static String getFromBASE64(String s) {
        if (s == null) {
            return null;
        } else {
            String result = null;

            try {
                byte[] bytes = Base64Codec.decode(s);
                result = new String(bytes);
            } catch (Exception e) {
                ;
            }

            return result;
        }
    }

    public static String getVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getModel() {
        String model = android.os.Build.MODEL;
        return "".equals(model) ? "" : model;
    }

    public static String getBrand() {
        String brand = android.os.Build.BRAND;
        return "".equals(brand) ? "" : brand;
    }

    public static String getMetaData(Context context, String key) {
        String value = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appinfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the manifest has no meta-data or lacks the key; non-string values such as
            // integers come back through toString.
            if (appinfo.metaData != null && appinfo.metaData.containsKey(key)) {
                value = appinfo.metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static void copyToClipBoard(final Activity activity, final String text) {
        // The text is set later on the UI thread, so the clipboard may not yet hold it when this
        // method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
            }
        });
    }

    public static String readClipboard(final Activity activity) {
        FutureTask future = new FutureTask(new Callable() {
            @SuppressLint("NewApi")
            public String getClipboardText() throws Exception {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                return cmb.hasText() ? cmb.getText().toString() : "";
            }

            @SuppressLint("NewApi")
            @Override
            public Object call() throws Exception {
                return this.getClipboardText();
            }
        });
        // the clipboard is read on the UI thread; this call blocks until it is done
        activity.runOnUiThread(future);

        // If the wait is interrupted or the task throws, the empty string is returned.
        String result = "";
        try {
            result = (String) future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Map<String, String> collectDeviceInfo(Context ctx) {
        HashMap infos = new HashMap();

        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // A missing versionName is stored as the text "null" so every value in the map is
                // a string.
                String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                String versionCode = packageInfo.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }

            // Each field declared on Build is read statically by reflection and stored under its
            // field name, such as MODEL or BRAND; a field that cannot be read is skipped and the
            // rest still go in.
            Field[] buildFields = Build.class.getDeclaredFields();

            for (Field field : buildFields) {

                try {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    infos.put(field.getName(), value == null ? "null" : value.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("MergeSDK", "an error occured when collect package info...");
            e.printStackTrace();
        }

        return infos;
    }

    public static String getCurrentNetType(Context cxt) {
        ConnectivityManager connectMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        String type = "";
        if (info == null) {
            type = "";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = "";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int netType = info.getSubtype();
            if (netType != TelephonyManager.NETWORK_TYPE_CDMA && netType != TelephonyManager.NETWORK_TYPE_GPRS
                    && netType != TelephonyManager.NETWORK_TYPE_EDGE && netType != TelephonyManager.NETWORK_TYPE_1xRTT
                    && netType != TelephonyManager.NETWORK_TYPE_IDEN) {
                if (netType != TelephonyManager.NETWORK_TYPE_UMTS && netType != TelephonyManager.NETWORK_TYPE_HSDPA
                        && netType != TelephonyManager.NETWORK_TYPE_HSUPA && netType != TelephonyManager.NETWORK_TYPE_EHRPD
                        && netType != TelephonyManager.NETWORK_TYPE_EVDO_A && netType != TelephonyManager.NETWORK_TYPE_EVDO_0
                        && netType != TelephonyManager.NETWORK_TYPE_EVDO_B && netType != TelephonyManager.NETWORK_TYPE_HSPAP
                        && netType != TelephonyManager.NETWORK_TYPE_HSPA) {
                    if (!"".equalsIgnoreCase("TD-SCDMA") && !"".equalsIgnoreCase("") && !"".equalsIgnoreCase("")) {
                        if (netType == TelephonyManager.NETWORK_TYPE_LTE) {
                            type = "";
                        } else {
                            type = "";
                        }
                    } else {
                        type = "";
                    }
                } else {
                    type = "";
                }
            } else {
                type = "";
            }
        }

        Log.e("MergeSDK", "NetType = " + type);
        return type;
    }

    public static String getIpAddress(Context ctx) {
        String hostIp = "";
        String netType = getCurrentNetType(ctx);
        if ("wifi" == netType) {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            // The Wi-Fi address int holds the first octet in its low byte, so 0x0100A8C0 becomes
            // 192.168.0.1.
            hostIp = (ip & 255) + "." + (ip >> 8 & 255) + "." + (ip >> 16 & 255) + "." + (ip >> 24 & 255);
        } else {
            try {
                Enumeration interfaces = NetworkInterface.getNetworkInterfaces();

                // Every interface and address is visited, and each non-loopback address overwrites
                // hostIp, so the result is the last one enumerated, or "" if none.
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
                    Enumeration inetAddresses = networkInterface.getInetAddresses();

                    while (inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            hostIp = inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (SocketException e) {
                Log.e("getIpAddress", e.toString());
            }
        }

        Log.e("MergeSDK", hostIp + "");
        return hostIp;
    }

    public static String getDeviceID(Context ctx) {
        // Without READ_PHONE_STATE granted the method returns null rather than calling the
        // telephony service.
        int permission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } else {
            return null;
        }
    }

    /**
     * The ID is lowercased when present; null or empty values are returned unchanged.
     */
    public static String getAndroidID(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            androidId = androidId.toLowerCase();
        }

        return androidId;
    }

    public static Boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // True when the device reports no default light sensor.
        return lightSensor == null;
    }

    public static void checkPermission(Activity activity) {
        // Runtime permission requests apply from API 23; if either permission is missing both are
        // requested with request code 100, which the activity's permission callback receives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean missing = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            if (missing) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }

    }

    public static String createUUID(Context ctx) {
        String uuid = "";
        String AndroidID;
        String deviceID;
        // The single & makes both getAndroidID and getDeviceID run even when the first is empty;
        // the result is "androidId-deviceId" only when both are non-empty.
        if (!TextUtils.isEmpty(AndroidID = getAndroidID(ctx)) & !TextUtils.isEmpty(deviceID = getDeviceID(ctx))) {
            uuid = AndroidID + "-" + deviceID;
        } else {
            SharedPrefs pre = new SharedPrefs(ctx, "common");
            uuid = pre.getString("imeiCode", "");
            // Without both IDs, a value stored under "imeiCode" in the "common" preferences is
            // reused; only the first call creates one, as the MD5 of the current time plus a
            // random int, so later calls return the same string.
            if (TextUtils.isEmpty(uuid)) {
                Random r = new Random(100L);
                long now = System.currentTimeMillis();
                uuid = MD5Utils.getMD5(now + r.nextInt() + "");
                pre.putString("imeiCode", uuid);
            }
        }

        return uuid;
    }

    public static int getResourceId(final Activity activity, String idName, String resName) {
        String packageName = activity.getPackageName();
        Resources resources = activity.getResources();
        // idName is looked up as the resource name and resName as its type; getIdentifier returns
        // 0 when nothing matches.
        int resId = resources.getIdentifier(idName, resName, packageName);
        return resId;
    }

    // Stored as "account:password" pairs joined by ','; an account ends at its first ':', and a ',' belongs to the
    // password unless the text after it holds a ':' before the next ','
    public static ArrayList<LoginInfo> getLoginListFromSharePreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sdk_login_preferences", Context.MODE_PRIVATE);
        ArrayList loginList = new ArrayList();

        try {
            String stored = preferences.getString("sdk_login_info_list", "");
            if (!TextUtils.isEmpty(stored)) {
                // The lookahead splits only at commas followed by a run free of ',' and ':' that
                // ends in ':'. Example: "a:x,y,b:z" splits only before "b", giving entries "a:x,y"
                // and "b:z".
                String[] infos = stored.split(",(?=[^,:]*:)");

                for (String info : infos) {
                    // Limit 2 keeps any later ':' in the password; an entry with no ':' makes
                    // arr[1] throw, which is caught, and the entries parsed before it are
                    // returned.
                    String[] arr = info.split(":", 2);
                    String account = arr[0];
                    String password = arr[1];
                    loginList.add(new LoginInfo(account, password));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loginList;
    }

    public static void setLoginListToSharePreferences(Context context, ArrayList<LoginInfo> loginList) {
        SharedPreferences preferences = context.getSharedPreferences("sdk_login_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        StringBuilder infos = new StringBuilder();

        try {
            Iterator iterator = loginList.iterator();

            while (iterator.hasNext()) {
                LoginInfo loginInfo = (LoginInfo) iterator.next();
                infos.append(loginInfo.getU());
                infos.append(":");
                infos.append(loginInfo.getP());
                infos.append(",");
            }

            // Drops the trailing ','; an empty list stores "".
            if (infos.length() > 1) {
                infos.deleteCharAt(infos.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        editor.putString("sdk_login_info_list", infos.toString());
        editor.commit();
    }

    /**
     * The list runs oldest first, newest last, and is saved after every change.
     */
    public static void update_loginList(Context context, ArrayList<LoginInfo> loginList, String account, String password) {
        if (loginList.size() <= 0) {
            loginList.add(new LoginInfo(account, password));
        } else {
            Iterator iterator = loginList.iterator();

            int repeat;
            // The loop breaks before the increment, so on a match repeat is that entry's index;
            // with no match it ends equal to the list size.
            for (repeat = 0; iterator.hasNext(); ++repeat) {
                LoginInfo loginInfo = (LoginInfo) iterator.next();
                if (loginInfo.getU().equals(account)) {
                    break;
                }
            }

            // a new account drops the oldest entry once six are stored; a known one moves to the end
            if (repeat >= loginList.size()) {
                // Example: six saved accounts and a new one drops index 0 and appends, leaving
                // six.
                if (repeat >= 6) {
                    loginList.remove(0);
                }

                loginList.add(new LoginInfo(account, password));
            } else {
                loginList.remove(repeat);
                loginList.add(new LoginInfo(account, password));
            }
        }

        setLoginListToSharePreferences(context, loginList);
    }

    public static void delete_loginList(Context context, ArrayList<LoginInfo> loginList, String account) {
        // Only the first entry with a matching account is removed, and the preferences are
        // rewritten only when a match was found.
        if (loginList != null && loginList.size() != 0) {
            int repeat = 0;
            Iterator iterator = loginList.iterator();

            while (iterator.hasNext()) {
                LoginInfo loginInfo = (LoginInfo) iterator.next();
                if (!TextUtils.equals(loginInfo.getU(), account)) {
                    ++repeat;
                } else {
                    break;
                }
            }

            if (repeat != loginList.size()) {
                loginList.remove(repeat);
                setLoginListToSharePreferences(context, loginList);
            }
        }
    }
}
