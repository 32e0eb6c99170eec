package com.solnomex.account;

import org.json.JSONObject;

public interface OnLoginListener {
    /**
     * data is the "data" object from a server response with result 200.
     */
    void onSuccess(JSONObject data);

    /**
     * code is a failure code chosen by the caller.
     */
    void onFailure(int code);
}
