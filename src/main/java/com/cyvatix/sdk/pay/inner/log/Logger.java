package com.cyvatix.sdk.pay.inner.log;

import android.util.Log;

import com.cyvatix.sdk.pay.inner.platform.PlatformConfig;

public class Logger {
	
	/**
	 * 日誌開關
	 **/
	public static boolean enabled = PlatformConfig.isDebug();
	
	/**
	 * info
	 * @param msg 列印訊息
	 **/
	public static void info(String msg){
		if(enabled){
			Log.i("6kwSDK", msg);
		}
	}
	
	/**
	 * debug
	 * @param msg 列印訊息
	 **/
	public static void debug(String msg){
		if(enabled){
			Log.d("6kwSDK", msg);
		}
	}
	
	/**
     * error
     * @param msg 列印訊息
     **/
	public static void error(String msg){
		if(enabled){
			Log.e("6kwSDK", msg);
		}
	}
}
