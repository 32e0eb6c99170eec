package com.cyvatix.sdk.inner.base;

import java.util.Map;

/**
 * The result map that Alipay's payV2 returns ("resultStatus": "9000" paid, "6001" cancelled, "6002" network error).
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map, or a missing key, leaves the value null.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
