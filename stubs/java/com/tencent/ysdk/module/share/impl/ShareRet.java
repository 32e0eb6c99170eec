/* STAND-IN for Tencent YSDK (see com.tencent.ysdk.api.YSDKApi): a share's result. */
package com.tencent.ysdk.module.share.impl;

public class ShareRet {
    public enum ShareType {
        QQ, WX
    }

    public ShareType shareType;
    public String extInfo = "";
    public int retCode;
    public String retMsg = "";
}
