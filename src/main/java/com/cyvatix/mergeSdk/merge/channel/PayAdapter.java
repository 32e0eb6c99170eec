/*
 * Implements IPay by forwarding pay to the shared ChannelController. init is empty, and the
 * channel is instead initialized through UserAdapter.init.
 */
package com.cyvatix.mergeSdk.merge.channel;

import android.app.Activity;

import com.cyvatix.mergeSdk.merge.IPay;
import com.cyvatix.mergeSdk.merge.param.PayParams;

public class PayAdapter implements IPay{

	ChannelController channel;
	
	public PayAdapter(Activity context){
		channel = ChannelController.getInstance();
	}
	
	@Override
	public void init(Activity activity) {
		
	}

	@Override
	public void pay(PayParams payParam) {
		channel.pay(payParam);
	}

	

}
