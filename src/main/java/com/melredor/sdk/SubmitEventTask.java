/*
 * Submits one game event in the background. The first extra-data object's map supplies both the
 * event name, which picks the endpoint path, and the request body. The access token is added to
 * that map, body and default headers are signed with the app key, and the post goes to the
 * gd-prefixed main URL. Every failure path returns an empty string, and with no onPostExecute the
 * response is dropped.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.Map;

final class SubmitEventTask extends AsyncTask {
    final MLSDK sdk;

    SubmitEventTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    private static String submitEvent(MLUserExtraData... datas) {
        try {
            String url = MLSDK.getInstance().getMainURL();
            if(url != null && !url.equals("")) {
                url = url.replace("://", "://gd");
                // A null or empty map skips the request. An empty datas array throws here and is
                // caught by the outer handler.
                if(datas[0].getMapUserExtraData() != null && datas[0].getMapUserExtraData().size() > 0) {
                    try {
                        Map params = datas[0].getMapUserExtraData();
                        Log.d(MLSDK.TAG, "提交数据ing...." + params.get("roleId"));
                        String eventName = (String)params.get("eventName");
                        params.put("accessToken", MLSDK.getInstance().getAccessToken());
                        Map headers = MLHttpUtils.getHeaderParams();
                        headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
                        return MLHttpUtils.sendPost(url + "/gameEvent/" + eventName, params, headers);
                    } catch (Exception e) {
                        Log.e(MLSDK.TAG, "Exception:" + e.getMessage());
                        return "";
                    }
                } else {
                    return "";
                }
            } else {
                Log.e(MLSDK.TAG, "url is null");
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    protected final Object doInBackground(Object... params) {
        return submitEvent((MLUserExtraData[])params);
    }
}
