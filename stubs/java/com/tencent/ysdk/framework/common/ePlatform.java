/* STAND-IN for Tencent YSDK (see com.tencent.ysdk.api.YSDKApi): the platforms a user signs in with. */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ(1), WX(2);

    private final int val;

    ePlatform(int val) {
        this.val = val;
    }

    /** The platform's number in a login result (UserLoginRet.platform). */
    public int val() {
        return val;
    }
}
