package com.melredor.sdk;

/**
 * A user plugin: the channel's login, logout, account switch, exit and role data. Methods a channel does not
 * support stay empty.
 */
public abstract class MLUserAdapter {
	public void login() {
	}

	public void logout() {
	}

	public void switchLogin() {
	}

	public void exit() {
	}

	public void submitExtraData(MLUserExtraData data) {
	}

	public void loginResponse(String data) {
	}

	/**
	 * The only abstract method; the others default to doing nothing.
	 */
	public abstract boolean isSupportMethod(String methodName);
}
