package com.cyvatix.sdk.inner.base;

/**
 * The account the login and register views show (the last one tried); cachedInfo is a saved login, which a
 * successful registration clears.
 */
public class AccountInfo {
    /**
     * Starts as empty strings, not null, so the views can show them before any account is tried.
     */
    public String username = "";
    public String password = "";
    public LoginInfo cachedInfo;
}
