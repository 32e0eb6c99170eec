/*
 * STAND-IN for Tencent YSDK (see com.tencent.ysdk.api.YSDKApi): a recharge's result. ret 0: payState tells
 * (-1 unknown, 0 paid, 1 cancelled, 2 failed); otherwise flag tells (-1 error, 3100 login expired, 4001 cancelled,
 * 4002 bad parameters).
 */
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    public String msg = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", msg=" + msg + "}";
    }
}
