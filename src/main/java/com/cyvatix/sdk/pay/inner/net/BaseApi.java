/*
 * Builds each request to the pay server from fixed account and session fields plus optional extra
 * fields, signs it with the app key, and posts it through HttpRequester. The form is a TreeMap, so
 * its keys are iterated in sorted order, which the signature depends on. PlatformConfig.appId and
 * appKey must be set before any call.
 */
package com.cyvatix.sdk.pay.inner.net;

import com.cyvatix.sdk.pay.inner.log.Logger;
import com.cyvatix.sdk.pay.inner.platform.PlatformConfig;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 向支付服務器送出請求: 表單欄位加上 appId、time 與簽名 sign = md5(按鍵名排序的 k=v&... + appKey),
 * 回傳的 {"state":{...},"data":{...}} 解析為 ResponseData; 無法解析時回傳 null.
 */
public class BaseApi {

    public ResponseData request(String user, String pwd, String mobile, String code, String service, String url,
                                String uuid, String sessionId, String extension) {
        // The same request with no extra fields.
        return request(user, pwd, mobile, code, service, url, uuid, sessionId, extension, new HashMap<String, Object>());
    }

    public ResponseData request(String user, String pwd, String mobile, String code, String service, String url,
                                String uuid, String sessionId, String extension, HashMap<String, Object> params) {
        TreeMap<String, String> form = new TreeMap<>();
        // Extras go in first, so a named argument, appId or time with the same key replaces the
        // extra's value.
        for (Map.Entry<String, Object> e : params.entrySet()) {
            put(form, e.getKey(), e.getValue());
        }
        put(form, "username", user);
        put(form, "pwd", pwd);
        put(form, "mobile", mobile);
        put(form, "code", code);
        put(form, "service", service);
        put(form, "uuid", uuid);
        put(form, "sessionId", sessionId);
        put(form, "extension", extension);
        put(form, "appId", PlatformConfig.appId);
        // Seconds rather than milliseconds: 12345678 ms becomes 12345.
        put(form, "time", System.currentTimeMillis() / 1000);
        // The signature covers every field in the form at this point; the sign entry is put
        // afterwards and replaces any extra field of that name.
        form.put("sign", sign(form, PlatformConfig.appKey));
        String answer = HttpRequester.getInstance().post(url, form);
        try {
            JSONObject json = new JSONObject(answer);
            ResponseData response = new ResponseData();
            // Unlike BaseService, a missing state or data is left null instead of failing, so
            // callers must check both; null is returned only for an answer that is not a JSON
            // object.
            response.state = json.optJSONObject("state");
            response.data = json.optJSONObject("data");
            return response;
        } catch (Exception e) {
            Logger.error(service + " answer:" + answer);
            return null;
        }
    }

    private static void put(Map<String, String> form, String key, Object value) {
        // Any value type is written with String.valueOf, so the Long time 12345 becomes "12345",
        // and null becomes "".
        form.put(key, value == null ? "" : String.valueOf(value));
    }

    private static String sign(TreeMap<String, String> form, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            // For example, {a=1, b=x} gives "a=1&b=x"; the key is appended with no separator, and
            // values are not URL-encoded before hashing.
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte non-negative so it prints as two lowercase hex
                // digits (-1 gives "ff"); the 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen; if it does,
            // it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
