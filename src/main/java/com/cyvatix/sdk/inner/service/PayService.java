package com.cyvatix.sdk.inner.service;

import com.cyvatix.sdk.inner.net.ApiResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PayService extends BaseService {

    /**
     * Creates an order from orderInfo (the JSON of the game's pay fields); on success data holds order_id and payData,
     * the Alipay order string.
     */
    public ApiResponse requestPay(String orderInfo) {
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject order = new JSONObject(orderInfo);
            // Each field becomes a string parameter; a nested value is sent as its JSON text.
            for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, order.optString(key));
            }
        } catch (Exception e) {
            // Unreadable orderInfo gives null, the same as a failed request.
            return null;
        }
        // Session is added last, so its uid and token replace order fields of the same name.
        return post("pay/order", session(params));
    }
}
