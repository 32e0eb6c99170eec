/*
 * Uploads a role's server, role, level and pay-level data to the channel server's role/upload
 * endpoint, sent together with the current session.
 */
package com.cyvatix.sdk.inner.service;

import com.cyvatix.sdk.inner.base.ExtraData;
import com.cyvatix.sdk.inner.net.ApiResponse;

import java.util.HashMap;
import java.util.Map;

public class RoleService extends BaseService {

    public ApiResponse uploadRoleInfo(ExtraData extraData) {
        Map<String, String> params = new HashMap<>();
        params.put("dataType", extraData.dataType);
        params.put("serverID", extraData.serverID);
        params.put("serverName", extraData.serverName);
        params.put("roleID", extraData.roleID);
        params.put("roleName", extraData.roleName);
        params.put("roleLevel", extraData.roleLevel);
        params.put("payLevel", extraData.payLevel);
        params.put("extension", extraData.extension);
        // session adds the uid and token, which are empty when no one is logged in; post turns any
        // null ExtraData field into an empty string.
        return post("role/upload", session(params));
    }
}
