package com.solnomex.account;

import org.json.JSONObject;

public interface OnLoginListener {
    /**
     * data is the "data" object from a server response with result 200.
     */
    void onSuccess(JSONObject data);

    /**
     * code is the "result" code of the server's response.
     */
    void onFailure(int code);
}
