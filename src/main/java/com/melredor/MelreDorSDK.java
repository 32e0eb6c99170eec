/*
 * Overrides getCurrChannel only to return MLSDK's value unchanged.
 */
package com.melredor;

import com.melredor.sdk.MLSDK;

public class MelreDorSDK extends MLSDK {
    @Override
    public int getCurrChannel(){
        return super.getCurrChannel();
    }
}
