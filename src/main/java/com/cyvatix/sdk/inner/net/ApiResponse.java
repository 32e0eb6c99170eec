/*
 * Pairs two JSON objects, state and data, and renders them as JSON-like text.
 */
package com.cyvatix.sdk.inner.net;

import org.json.JSONObject;

public class ApiResponse {
    public JSONObject state;
    public JSONObject data;

    public ApiResponse() {
    }

    @Override
    public String toString() {
        // If either field is null, both print as null, for example {"state":null,"data":null}.
        return this.state != null && this.data != null ? "{\"state\":" + this.state.toString() + ",\"data\":" + this.data.toString() + "}" : "{\"state\":null,\"data\":null}";
    }
}
