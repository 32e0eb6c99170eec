/*
 * Plain data holder for a login outcome: extension, nickname, session, username, uuid and
 * trueNameType strings, plus the flags trueName, trueNameSwitch, isAdult and isOldUser. Nothing is
 * validated or derived. Every getter returns exactly what its setter last stored.
 */
package com.cyvatix.sdk.inner.base;

public class LoginResult {
    private String extension;
    private String nickname;
    private String sessionId;
    /**
     * All four flags start false, so a LoginResult that is created but never filled reports false
     * from isTrueName, isTrueNameSwitch, isAdult and isOldUser.
     */
    private boolean trueName = false;
    private boolean trueNameSwitch = false;
    private boolean isAdult = false;
    private boolean isOldUser = false;
    /**
     * The string fields, unlike the flags, stay null until set, so callers must handle null from
     * getExtension, getNickname, getSessionId and the rest.
     */
    private String trueNameType;
    private String username;
    private String uuid;

    public LoginResult() {
    }

    public String getExtension() {
        return this.extension;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getTrueNameType() {
        return this.trueNameType;
    }

    public String getUsername() {
        return this.username;
    }

    public String getUuid() {
        return this.uuid;
    }

    public boolean isAdult() {
        return this.isAdult;
    }

    public boolean isOldUser() {
        return this.isOldUser;
    }

    public boolean isTrueName() {
        return this.trueName;
    }

    public boolean isTrueNameSwitch() {
        return this.trueNameSwitch;
    }

    /**
     * setAdult writes the field isAdult, which isAdult() reads back; setOldUser and isOldUser pair
     * the same way.
     */
    public void setAdult(boolean adult) {
        this.isAdult = adult;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOldUser(boolean isOldUser) {
        this.isOldUser = isOldUser;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Writes the field trueName, which isTrueName reads back.
     */
    public void setTrueName(boolean isTrueName) {
        this.trueName = isTrueName;
    }

    public void setTrueNameSwitch(boolean trueNameSwitch) {
        this.trueNameSwitch = trueNameSwitch;
    }

    public void setTrueNameType(String trueNameType) {
        this.trueNameType = trueNameType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
