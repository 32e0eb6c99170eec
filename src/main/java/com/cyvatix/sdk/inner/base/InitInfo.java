/*
 * Process-wide holder of six channel and device strings, reached through a lazily created
 * singleton. Every field starts as an empty string, so a getter returns "" until its setter runs.
 * Setters store whatever they are given, including null, with no checks. toString joins all six
 * values into one readable line.
 */
package com.cyvatix.sdk.inner.base;

public class InitInfo {
    private String channelId = "";
    private String logicChannel = "";
    private String u8OldChannel = "";
    private String androidVersion = "";
    private String manufacturer = "";
    private String model = "";
    private static InitInfo instance;

    private InitInfo() {
    }

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static InitInfo getInstance() {
        if (instance == null) {
            instance = new InitInfo();
        }

        return instance;
    }

    public void setChannelId(String channelId) {
        // Null is stored unchanged, unlike in LoginInfo's setters, so getChannelId can return null
        // after setChannelId(null).
        this.channelId = channelId;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public void setLogicChannel(String logicChannel) {
        this.logicChannel = logicChannel;
    }

    public String getLogicChannel() {
        return this.logicChannel;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAndroidVersion() {
        return this.androidVersion;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return this.model;
    }

    public void setU8OldChannel(String u8OldChannel) {
        this.u8OldChannel = u8OldChannel;
    }

    public String getU8OldChannel() {
        return this.u8OldChannel;
    }

    @Override
    public String toString() {
        // The label reads channel_ID while the field is channelId; output looks like
        // InitInfo{channel_ID='a', logicChannel='b', u8OldChannel='', ...}.
        return "InitInfo{channel_ID='" + this.channelId + '\'' + ", logicChannel='" + this.logicChannel + '\'' + ", u8OldChannel='" + this.u8OldChannel + '\'' + ", androidVersion='" + this.androidVersion + '\'' + ", manufacturer='" + this.manufacturer + '\'' + ", model='" + this.model + '\'' + '}';
    }
}
