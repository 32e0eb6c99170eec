/*
 * Payment plugin contract with PLUGIN_TYPE 2: init receives an Activity and pay receives
 * PayParams.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.Activity;

import com.cyvatix.mergeSdk.merge.param.PayParams;

public interface IPay{
	
	public static final int PLUGIN_TYPE = 2;

	public void init(Activity activity);

	public void pay(PayParams param);

}
