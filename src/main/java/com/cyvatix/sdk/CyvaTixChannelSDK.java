/*
 * Holds one lazily created SDK entry-point object, whose behaviour comes entirely from BaseSDK.
 */
package com.cyvatix.sdk;

import com.cyvatix.sdk.inner.platform.BaseSDK;

public class CyvaTixChannelSDK extends BaseSDK {
    private static CyvaTixChannelSDK instance = null;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private CyvaTixChannelSDK() {
    }

    public static CyvaTixChannelSDK getInstance() {
        if (instance == null) {
            instance = new CyvaTixChannelSDK();
        }

        return instance;
    }
}
