package com.solnomex.utils;

/**
 * Small helpers of the account screens.
 */
public class MLSdkUtils {
	private static long lastClickTime;

	/** True when this call comes within a second of the previous one: a repeated tap to ignore. */
	public static boolean isFastClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 1000;
		lastClickTime = now;
		return fast;
	}
}
