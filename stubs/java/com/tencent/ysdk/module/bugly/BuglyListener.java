/* STAND-IN for Tencent YSDK (see com.tencent.ysdk.api.YSDKApi): what a crash report would carry besides the crash. */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}
