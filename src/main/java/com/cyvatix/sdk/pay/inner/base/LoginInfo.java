/*
 * Serializable holder for a saved username, a password and a tip flag that starts as true.
 */
package com.cyvatix.sdk.pay.inner.base;

import java.io.Serializable;

/**
 * 登录保存帐号信息的类
 */
public class LoginInfo implements Serializable {

    private String username = "";

    private String password = "";

    private boolean isTip = true;

    public LoginInfo() {
        super();
    }

    public LoginInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public LoginInfo(String username, String password, boolean isTip) {
        this(username, password);
        this.isTip = isTip;
    }

    public String getP() {
        return password;
    }

    public String getU() {
        return username;
    }

    /**
     * @return the isTip
     */
    public boolean isTip() {
        return isTip;
    }

    public void setP(String p) {
        // A null is ignored and the old value stays, so only the constructors can store null here.
        if(p != null) {
            password = p;
        }
    }

    /**
     * This only clears the flag; no setter turns it back on.
     */
    public void setTip() {
        isTip = false;
    }

    public void setU(String u) {
        if(u != null) {
            username = u;
        }
    }

}
