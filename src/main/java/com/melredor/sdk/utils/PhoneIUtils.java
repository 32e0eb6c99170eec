/*
 * Obtains device identifiers and the local IPv4 address. getDefaultId builds an ID from
 * build-property lengths plus an advertising-ID or random tail. getIMEI picks one of three readers
 * by SDK_INT. Several readers catch failures and return null or an empty string instead of
 * throwing. The TelephonyManager calls need the phone-state permission, and without it they throw
 * SecurityException.
 */
package com.melredor.sdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melredor.sdk.MLSDK;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;

/**
 *
 * 获取 各种 设备相关id
 */
public class PhoneIUtils {

	private static final String TAG = PhoneIUtils.class.getSimpleName();

	public static String getDefaultId() {

		// "35" is followed by 13 digits, each the length of one Build field mod 10, so a BRAND of
		// "google" contributes 6 and the prefix is always 15 characters.
		String prefix = "35" +
				Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
				Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
				Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
				Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
				Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
				Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
				Build.USER.length() % 10;

		// A UUID without dashes is 32 hex characters, so the last 12 are always available as a
		// fallback tail.
		String random = UUID.randomUUID().toString().replaceAll("-", "");
		String suffix = "";
		try {
			String advertisingId = MLSDK.getInstance().getAdVertisingID(MLSDK.getInstance().getContext());
			if (advertisingId ==  null || advertisingId.length() == 0) {
				// With no advertising ID the tail is random, so each call returns a different ID.
				suffix = random.substring(random.length()- 12, random.length());
				Log.d(TAG,suffix);
			} else {
				// An advertising ID shorter than 12 characters throws
				// StringIndexOutOfBoundsException, which is caught below and falls back to the
				// random tail.
				suffix = advertisingId.substring(advertisingId.length() - 12, advertisingId.length());
			}
		} catch (Exception e1) {
			suffix = random.substring(random.length()- 12, random.length());
		}
        String defaultId = prefix + suffix;
		Log.d(TAG,defaultId);
		return defaultId;
	}

    /* 返回手机的GSM IMEI或者 CDMA MEID。
    * This method returns the unique device ID
    * for example, the IMEI for GSM and the MEID or ESN for CDMA phones.
    */
    public static String getIMEI(Context context, int slotId) {
        // Below API 23 it uses getImeiOrMeid, which ignores slotId. From 23 up to 25 it uses the
        // reflection reader, and from 26 on it uses TelephonyManager.getImei.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getImeiOrMeid(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return getImeiAndroidM(context, slotId);
        } else {
            return getIMEIAndroidO(context, slotId);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static String getIMEIAndroidO(Context context, int slotId) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = null;
            if (tm != null) {
                imei = tm.getImei(slotId);
                // When the slot has no IMEI it falls back to the MEID, which getMeid() reads
                // without a slot argument.
                if(TextUtils.isEmpty(imei)){
                    imei = tm.getMeid();
                    Log.e(TAG,"Meid："+imei);

                }

            }
            return imei;
        } catch (Exception e) {
            return null;
        }
    }


	/**
	 * Returns the first IPv4 address that is not loopback, in interface enumeration order, and
	 * returns "" when there is none. IPv6 addresses are skipped.
	 */
	public static String getIPAddress() {
		try {
			Iterator interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
			while (interfaces.hasNext()) {
				NetworkInterface intf = (NetworkInterface)interfaces.next();
				Iterator addresses = Collections.list(intf.getInetAddresses()).iterator();
				while (addresses.hasNext()) {
					InetAddress inetAddress = (InetAddress)addresses.next();
					if (!inetAddress.isLoopbackAddress()) {
						boolean isIPv4 = inetAddress instanceof Inet4Address;
						String ipv4Address = inetAddress.getHostAddress().toUpperCase();
						if (isIPv4) {
							return ipv4Address;
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
		return "";
	}

    @TargetApi(Build.VERSION_CODES.M)
    public static String getImeiAndroidM(Context context, int slotId) {
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String imeiStr = "";
        try {
            // Calls SystemProperties.get(key, default) through reflection, passing "" as the
            // default for a missing property.
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            imeiStr = (String) method.invoke(null, "ril.gsm.imei", "");
            String meidStr = (String) method.invoke(null, "ril.cdma.meid", "");

            if (!TextUtils.isEmpty(imeiStr)) {
                // 双卡
                String[] imeiarray = imeiStr.split(",");
                String imeistr=null;
                if (imeiarray != null && imeiarray.length > 0) {
                    if (imeiarray.length > 1) {
                        // slotId must be less than the number of comma-separated values, since
                        // ArrayIndexOutOfBoundsException is not among the caught types.
                        imeistr = imeiarray[slotId];
                    } else {
                        imeistr = imeiarray[0];
                    }
                } else {
                    imeistr = tm.getDeviceId(slotId);
                }
                return imeistr;
            } else {
                //没有数据可读
                return tm.getDeviceId(slotId);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught reflection exceptions.
        return "";
    }

    // android M 以下获取Imei解决方案
    public static String getImeiOrMeid(Context context){
        // Returns the default device ID, or null when no telephony service is available.
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != manager) {
            return manager.getDeviceId();
        }
        return null;
    }


}
