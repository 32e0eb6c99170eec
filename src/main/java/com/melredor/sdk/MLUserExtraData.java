package com.melredor.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Role data the game submits, kept as a map of named values (eventName, roleId, roleName, roleLevel, roleCTime,
 * serverId, serverName, vipLevel). The map is handed out live: the SDK adds its accessToken to it before sending.
 */
public class MLUserExtraData {
	private int dataType;
	private final Map<String, String> mapUserExtraData = new HashMap<String, String>();

	public int getDataType() {
		return dataType;
	}

	/**
	 * A repeated key replaces the earlier value; values are stored as given, null included.
	 */
	public void setParam(String key, String value) {
		mapUserExtraData.put(key, value);
	}

	public Map getMapUserExtraData() {
		return mapUserExtraData;
	}

	/**
	 * Returns null when the key was never set; keys are case-sensitive, so roleID is not roleId.
	 */
	public String getRoleID() {
		return mapUserExtraData.get("roleId");
	}

	public String getRoleName() {
		return mapUserExtraData.get("roleName");
	}

	public String getRoleLevel() {
		return mapUserExtraData.get("roleLevel");
	}

	public String getRoleCTime() {
		return mapUserExtraData.get("roleCTime");
	}

	public String getServerID() {
		return mapUserExtraData.get("serverId");
	}

	public String getServerName() {
		return mapUserExtraData.get("serverName");
	}
}
