/* STAND-IN for Tencent YYB's (应用宝) pay auth, a licence check (see QQDownloaderApiFactory). */
package com.tencent.qqdownloader.pay.api;

public interface IQQDownloaderApi {
    interface AuthListener {
        void onAuthSuceed();

        void onAuthFailed(int errorCode);
    }

    void auth(AuthListener listener);
}
