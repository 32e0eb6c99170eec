/*
 * Posts a username and password as a form to the user/register or user/login endpoint and returns
 * the parsed answer, or null when the answer is not valid JSON.
 */
package com.cyvatix.sdk.inner.service;

import com.cyvatix.sdk.inner.net.ApiResponse;

import java.util.HashMap;
import java.util.Map;

public class UserService extends BaseService {

    public ApiResponse register(String username, String password) {
        return post("user/register", account(username, password));
    }

    /** On success data holds uid, username, token and the extension handed to the game. */
    public ApiResponse login(String username, String password) {
        return post("user/login", account(username, password));
    }

    /**
     * Neither call adds a session; post adds appid, and a null username or password is sent as an
     * empty string.
     */
    private static Map<String, String> account(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        return params;
    }
}
