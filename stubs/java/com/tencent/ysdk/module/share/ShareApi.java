/* STAND-IN for Tencent YSDK (see com.tencent.ysdk.api.YSDKApi): sharing. */
package com.tencent.ysdk.module.share;

public final class ShareApi {
    private static final ShareApi INSTANCE = new ShareApi();

    public static ShareApi getInstance() {
        return INSTANCE;
    }

    /** Nothing is shared here, so the callback is never called. */
    public void regShareCallBack(ShareCallBack callBack) {
    }
}
