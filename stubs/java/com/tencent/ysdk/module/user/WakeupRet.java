/* STAND-IN for Tencent YSDK (see com.tencent.ysdk.api.YSDKApi): the game was brought back by the QQ or WeChat app. */
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public int platform;
    public String msg = "";
}
