/*
 * Carries the outcome of a channel login verification: ids, token, extension data, flags and a
 * success flag. The no-argument constructor yields a failed token with the other fields unset,
 * while the full constructor marks success; loginData is filled only through its setter.
 */
package com.melredor.sdk.verify;

import java.util.Map;

public class MelreDorToken {

	private String userID;
	private String sdkUserID;
	private String token;
	/**
	 * MelreDorVerify stores the string form of the response's extData object here, while extData
	 * holds the same entries as a map.
	 */
	private String extension;
	private boolean success;
	private Map loginData;
	private Map extData;

	/**
	 * Stays 0 when the no-argument constructor is used; guestFlag likewise starts at 0 and has no
	 * setter.
	 */
	private int realNameFlag = 0;
	private int guestFlag;

	public MelreDorToken() {
		success = false;
	}

	public MelreDorToken(String userID, String sdkUserID, String token, String extension, int realNameFlag, int guestFlag, Map extData) {
		this.userID = userID;
		this.sdkUserID = sdkUserID;
		this.token = token;
		this.extension = extension;
		this.extData = extData;
		this.realNameFlag = realNameFlag;
		this.guestFlag = guestFlag;
		this.success = true;
	}

	public Map getExtData() {
		return this.extData;
	}

	public String getExtension() {
		return this.extension;
	}

	public int getGuestFlag() {
		return guestFlag;
	}

	public Map getLoginData() {
		return this.loginData;
	}

	public int getRealNameFlag() {
		return this.realNameFlag;
	}

	public String getSdkUserID() {
		return this.sdkUserID;
	}

	public String getToken() {
		return this.token;
	}

	public String getUserID() {
		return userID;
	}

	public boolean isSuc() {
		return success;
	}

	public void setExtData(Map extData) {
		this.extData = extData;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setLoginData(Map loginData) {
		this.loginData = loginData;
	}

	public void setRealNameFlag(int realNameFlag) {
		this.realNameFlag = realNameFlag;
	}

	public void setSdkUserID(String sdkUserID) {
		this.sdkUserID = sdkUserID;
	}

	public void setSuc(boolean suc) {
		this.success = suc;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
