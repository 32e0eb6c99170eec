/*
 * Serializable carrier of a username, a password and a tip flag. The tip flag starts true in the
 * first two constructors, and after that setTip can only clear it. The three-argument constructor
 * sets it directly.
 */
package com.cyvatix.sdk.inner.base;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    private boolean isTip;
    private String username;
    private String password;

    public LoginInfo() {
        this.isTip = true;
        this.username = "";
        this.password = "";
    }

    /**
     * Stores its arguments without a null check, unlike setU and setP, so nulls passed here are
     * kept.
     */
    public LoginInfo(String username, String password) {
        this.isTip = true;
        this.username = username;
        this.password = password;
    }

    public LoginInfo(String username, String password, boolean isTip) {
        this.username = username;
        this.password = password;
        this.isTip = isTip;
    }

    public String getP() {
        return this.password;
    }

    public String getU() {
        return this.username;
    }

    public boolean isTip() {
        return this.isTip;
    }

    /**
     * Null is ignored, so username and password stay non-null when built by the no-argument constructor.
     */
    public void setP(String password) {
        if (password != null) {
            this.password = password;
        }

    }

    /**
     * Takes no argument and sets the flag to false on every call; no method turns it back on.
     */
    public void setTip() {
        this.isTip = false;
    }

    public void setU(String username) {
        if (username != null) {
            this.username = username;
        }

    }
}
