/*
 * Adapts the merge SDK's IPay interface to the YsdkSDK singleton: pay forwards the parameters
 * unchanged, while the constructor and init do nothing.
 */
package com.cyvatix.channel.ysdk;

import android.app.Activity;

import com.cyvatix.mergeSdk.merge.IPay;
import com.cyvatix.mergeSdk.merge.param.PayParams;

public class YsdkPay implements IPay {
    YsdkSDK sdk = YsdkSDK.getInstance();

    public YsdkPay(Activity activity) {
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void pay(PayParams params) {
        sdk.pay(params);
    }
}
