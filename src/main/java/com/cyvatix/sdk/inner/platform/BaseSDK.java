/*
 * Forwards each game-facing call, with its arguments unchanged, to the SdkCore singleton and holds
 * no state of its own.
 */
package com.cyvatix.sdk.inner.platform;

import android.content.Context;

/**
 * The public face of the channel SDK; every call is handed to SdkCore.
 */
public class BaseSDK {

    public void wdSetListener(IListener listener) {
        SdkCore.getInstance().setListener(listener);
    }

    public void wdInital(Context context, String appId, String appKey) {
        SdkCore.getInstance().init(context, appId, appKey);
    }

    public void wdLogin() {
        SdkCore.getInstance().login();
    }

    public void wdLogout() {
        SdkCore.getInstance().logout();
    }

    public void wdSubExtraData(String dataType, String serverID, String serverName, String roleID, String roleName,
                               String roleLevel, String payLevel, String extension) {
        SdkCore.getInstance().submitExtraData(dataType, serverID, serverName, roleID, roleName, roleLevel, payLevel, extension);
    }

    /**
     * Unlike in wdSubExtraData, serverName comes before serverID here, and roleName before roleID;
     * all are Strings, so a mixed order still compiles.
     */
    public void wdPay(String price, String serverName, String serverID, String roleName, String roleID, String roleLevel,
                      String goodsName, String goodsID, String cpOrderID, String extension) {
        SdkCore.getInstance().pay(price, serverName, serverID, roleName, roleID, roleLevel, goodsName, goodsID, cpOrderID, extension);
    }

    /**
     * Resume and pause do no work.
     */
    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    /**
     * Destroying the activity only hides the floating view through SdkCore; nothing else is
     * released here.
     */
    public void onActivityDestroy() {
        SdkCore.getInstance().hideFloat();
    }
}
