/* STAND-IN for Tencent YSDK (see com.tencent.ysdk.api.YSDKApi): the listener of a recharge. */
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
