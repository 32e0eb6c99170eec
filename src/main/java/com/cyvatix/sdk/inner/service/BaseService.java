package com.cyvatix.sdk.inner.service;

import com.cyvatix.sdk.inner.base.LoginResult;
import com.cyvatix.sdk.inner.config.SdkConfig;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.net.HttpClient;
import com.cyvatix.sdk.inner.platform.SdkCore;

import java.util.Map;

import org.json.JSONObject;

/**
 * A form POST to the channel server named in the SDK's settings (SERVER_URL), parsed into an ApiResponse
 * ({"state":{"code":1 on success,"msg":...},"data":{...}}). Null when the answer is not such JSON.
 */
public class BaseService {

    protected ApiResponse post(String path, Map<String, String> params) {
        // Every request carries appid; this writes into the caller's map and replaces any appid
        // already there.
        params.put("appid", SdkCore.getInstance().getSdkData().appId);
        // Null values are sent as empty strings.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                param.setValue("");
            }
        }
        // The path is appended as is, so SERVER_URL must end with "/"; for example, base +
        // "user/login".
        String url = SdkConfig.getValue(SdkCore.getInstance().getContext(), "SERVER_URL") + path;
        String body = HttpClient.getInstance().post(url, params);
        Logger.debug(path + " -> " + body);
        try {
            JSONObject json = new JSONObject(body);
            ApiResponse response = new ApiResponse();
            // state is required, and its absence gives null; data may be missing and then stays
            // null.
            response.state = json.getJSONObject("state");
            response.data = json.optJSONObject("data");
            return response;
        } catch (Exception e) {
            // Any exception, including for an empty or non-JSON body, gives null; callers treat
            // null as failure.
            return null;
        }
    }

    /** Adds the logged-in account (uid and its token) to a request. */
    protected Map<String, String> session(Map<String, String> params) {
        LoginResult login = SdkCore.getInstance().getSdkData().loginResult;
        // With no login, uid and token are sent empty.
        params.put("uid", login == null ? "" : login.getUuid());
        params.put("token", login == null ? "" : login.getSessionId());
        return params;
    }
}
