/*
 * Public entry point built on BaseSdk; getInstance creates an instance on its first call and
 * returns that stored object on later calls.
 */
package com.cyvatix.sdk.pay;

import com.cyvatix.sdk.pay.inner.platform.BaseSdk;

/**
 * SDK api對外的實現類.
 */
public class CyvaTixPaySDK extends BaseSdk {

    private static CyvaTixPaySDK instance = null;

    private CyvaTixPaySDK() {
    }

    public static CyvaTixPaySDK getInstance() {
        if (instance == null) {
            instance = new CyvaTixPaySDK();
        }
        return instance;
    }
}
