package com.cyvatix.sdk.inner.base;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    private boolean isTip;
    private String u;
    private String p;

    public LoginInfo() {
        this.isTip = true;
        this.u = "";
        this.p = "";
    }

    public LoginInfo(String username, String password) {
        this.isTip = true;
        this.u = username;
        this.p = password;
    }

    public LoginInfo(String username, String password, boolean isTip) {
        // This first assignment is overwritten by the isTip argument below.
        this.isTip = true;
        this.u = username;
        this.p = password;
        this.isTip = isTip;
    }

    public String getP() {
        return this.p;
    }

    public String getU() {
        return this.u;
    }

    public boolean isTip() {
        return this.isTip;
    }

    /**
     * Null is ignored, so u and p stay non-null when built by the no-argument constructor.
     */
    public void setP(String password) {
        if (password != null) {
            this.p = password;
        }

    }

    /**
     * One-way: nothing shown sets isTip back to true.
     */
    public void setTip() {
        this.isTip = false;
    }

    public void setU(String username) {
        if (username != null) {
            this.u = username;
        }

    }
}
