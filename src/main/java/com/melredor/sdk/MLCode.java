/*
 * Integer codes passed with a message to MelreDorListener.onResult. The values skip 3 and 5
 * through 9.
 */
package com.melredor.sdk;

/**
 * Result codes the SDK hands to MelreDorListener.onResult.
 */
public class MLCode {
	public static final int CODE_NO_NETWORK = 0;
	public static final int CODE_INIT_SUCCESS = 1;
	public static final int CODE_INIT_FAIL = 2;
	public static final int CODE_LOGIN_SUCCESS = 4;
	public static final int CODE_PAY_SUCCESS = 10;
	public static final int CODE_PAY_FAIL = 11;
}
