/*
 * An immutable set of role values: all fields are final and set once by the constructor, exactly
 * as given, with no checks.
 */
package com.cyvatix.sdk.inner.base;

/**
 * The role data the game submits (wdSubExtraData), uploaded to the channel server.
 */
public class ExtraData {
    public final String dataType;
    public final String serverID;
    public final String serverName;
    public final String roleID;
    public final String roleName;
    public final String roleLevel;
    public final String payLevel;
    public final String extension;

    /**
     * All eight parameters are Strings, so a swapped pair still compiles; keep the order dataType,
     * serverID, serverName, roleID, roleName, roleLevel, payLevel, extension.
     */
    public ExtraData(String dataType, String serverID, String serverName, String roleID, String roleName,
                     String roleLevel, String payLevel, String extension) {
        this.dataType = dataType;
        this.serverID = serverID;
        this.serverName = serverName;
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.payLevel = payLevel;
        this.extension = extension;
    }
}
