/*
 * Public int message codes 30 to 33, each tagging one SDK event.
 */
package com.melredor.sdk.utils;

public class SDKState {



	public final static int MSG_DOWNLOADAPK = 30;
	public final static int MSG_LEFTTIME = 31;
	public final static int MSG_INITSDKFAIL = 32;
	public final static int MSG_ADVERID = 33;

}
