/*
 * A payment entry point that forwards pay and toChannelPayExt to the HG6KWSDK singleton. It
 * reports support for every method name.
 */
package com.melredor.sdk;

import android.app.Activity;

import java.util.Map;

public class HG6KWPay implements MLPay {
	
	/**
	 * The activity argument is not kept.
	 */
	public HG6KWPay(Activity activity) {
	}
	

	@Override
	public boolean isSupportMethod(String method) {
		
		return true;
	}

	@Override
	public void pay(MLPayParams params) {
		 HG6KWSDK.getInstance().pay(params);
	}

	@Override
	public void toChannelPayExt(Activity activity, MLPayParams orderInfo, Map pub) {

		HG6KWSDK.getInstance().toChannelPayExt(activity,orderInfo,pub);



	}

}
