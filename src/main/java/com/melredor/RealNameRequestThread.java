/*
 * Sends the real-name verification to the login server's /RealName endpoint off the main thread
 * and reports each step through RealNameActivity.postMessage. The posted messages come in a fixed
 * order. First 11 shows the loading dialog. Then comes either 19 with the raw reply or 10 with a
 * failure text. Last, 12 hides the dialog.
 */
package com.melredor;

import com.solnomex.utils.HttpProxy;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

final class RealNameRequestThread extends Thread {

    final RealNameActivity activity;
    private final String fullName;
    private final String idCard;

    RealNameRequestThread(RealNameActivity activity, String fullName,
                          String idCard) {
        this.activity = activity;
        this.fullName = fullName;
        this.idCard = idCard;
    }

    public final void run() {
        Map<String, String> postData = new HashMap<>();
        postData.put("channelId",
                Integer.toString(MLSDK.getInstance().getCurrChannel()));
        postData.put("fullName", this.fullName);
        postData.put("idCard", this.idCard);
        postData.put("accessToken", MLSDK.getInstance().getAccessToken());

        // The signature covers the body fields and the header params and is keyed with the app
        // key, so it must be computed after all body fields are in place. It is sent as the
        // X-App-Sign header.
        Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
        String sign = MLHttpUtils.Sign(postData, headerParams,
                MLSDK.getInstance().getAppKey());
        headerParams.put("X-App-Sign", sign);

        String msg = activity.getString(ResourceHelper.getIdentifier(activity,
                "R.string.ml_RealNameActivity_4"));
        this.activity.postMessage(11, msg);
        // sendPost blocks this thread and returns only success; the response body is read
        // afterwards from HttpProxy.getResult.
        boolean ret = HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/RealName",
                postData, headerParams);
        if (ret) {
            msg = HttpProxy.getResult();
            this.activity.postMessage(19, msg);
        } else {
            this.activity.postMessage(10, activity.getString(ResourceHelper.getIdentifier(activity,
                    "R.string.ml_RealNameActivity_5")));
        }
        // Posted after either outcome so the loading dialog opened by code 11 is hidden.
        this.activity.postMessage(12, null);
    }
}
