/* STAND-IN for Tencent YSDK (see com.tencent.ysdk.api.YSDKApi): the game's listener of shares. */
package com.tencent.ysdk.module.share;

import com.tencent.ysdk.module.share.impl.ShareRet;

public interface ShareCallBack {
    void onSuccess(ShareRet ret);

    void onError(ShareRet ret);

    void onCancel(ShareRet ret);
}
