package com.cyvatix.sdk.inner.service;

import com.cyvatix.sdk.inner.net.ApiResponse;

import java.util.HashMap;

public class NoticeService extends BaseService {

    /** data.notices: the server's notices, newest first, each with id and content (HTML). */
    public ApiResponse getNotices() {
        // Sends only appid, so it works without a login.
        return post("notice/list", new HashMap<String, String>());
    }
}
