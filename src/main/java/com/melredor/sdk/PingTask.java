/*
 * Sends the current role and server details to a ping endpoint in the background and passes the
 * response to the SDK's http_Ping on the main thread. If the SDK has no extra data set, nothing is
 * sent and an empty string is returned. Exceptions and a null response also give an empty string,
 * so http_Ping never receives null from this task.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

final class PingTask extends AsyncTask {
    final MLSDK sdk;

    PingTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    private String ping() {
        try {
            if(this.sdk.extraData == null) {
                return "";
            }
            String url = MLSDK.getInstance().getMainURL().replace("://", "://gd");
            url = url + "/gameEvent/Ping";
            HashMap params = new HashMap();
            params.put("accessToken", this.sdk.accessToken);
            params.put("roleId", this.sdk.extraData.getMapUserExtraData().get("roleId"));
            params.put("roleName", this.sdk.extraData.getMapUserExtraData().get("roleName"));
            params.put("serverId", this.sdk.extraData.getMapUserExtraData().get("serverId"));
            params.put("serverName", this.sdk.extraData.getMapUserExtraData().get("serverName"));
            Map headers = MLHttpUtils.getHeaderParams();
            headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
            String result = MLHttpUtils.sendPost(url, params, headers);
            if(result != null) {
                Log.d(MLSDK.TAG, " The auth result is " + result);
                return result;
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    protected final Object doInBackground(Object... params) {
        return this.ping();
    }

    protected final void onPostExecute(Object result) {
        this.sdk.http_Ping((String)result);
    }
}
