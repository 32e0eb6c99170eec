/*
 * A plain holder of one role event that UserPlugin.submitExtraData hands to the channel's user
 * plugin as a whole. Every value, numbers included, is kept as a String with no checking.
 */
package com.cyvatix.mergeSdk.merge.param;

/**
 * Role data the game submits (dataType 2 createRole, 3 enterGame, 4 upgrade), with the user it belongs to.
 */
public class UserExtraData {
    /**
     * Kept as text such as "3", so callers that compare it must compare strings.
     */
    private String dataType;
    private String userID;
    private String userName;
    private String roleID;
    private String roleName;
    /**
     * Levels stay strings, so if compared, "10" sorts before "9" as text, not as numbers.
     */
    private String roleLevel;
    /**
     * roleCTime is stored as whatever string the game gives; no format is checked.
     */
    private String roleCTime;
    private String payLevel;
    private String serverID;
    private String serverName;
    /**
     * Free text passed through untouched, for anything the other fields do not hold.
     */
    private String extension;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
