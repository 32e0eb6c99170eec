/* STAND-IN for Tencent YSDK (see com.tencent.ysdk.api.YSDKApi): the game's listener of logins and wake-ups. */
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnRelationNotify(UserRelationRet ret);

    void OnWakeupNotify(WakeupRet ret);
}
