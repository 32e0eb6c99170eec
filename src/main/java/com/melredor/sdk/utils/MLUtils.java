/*
 * Holds one string helper that treats null and zero-length strings alike.
 */
package com.melredor.sdk.utils;

public class MLUtils {
	
	public static boolean isNullorEmpty(String string) {
		if (string == null || string.length() == 0) {
			return true;
		}
		return false;
	}
}
