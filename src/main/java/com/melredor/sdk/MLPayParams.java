/*
 * A plain holder of one payment's fields. Getters and setters do no checks, so any field stays
 * null or 0 until set. Amounts and role level are ints, while role and server ids stay strings.
 */
package com.melredor.sdk;

/**
 * One payment: what the game buys (price in fen) and for which role, then the order the server gives it.
 */
public class MLPayParams {
	private String productId;
	private String productName;
	private String productDesc;
	private int price;
	/**
	 * How many items are bought, kept apart from price, so any total is the caller's to work out.
	 */
	private int buyNum;
	/**
	 * Has no setter here, so it stays 0 on objects filled only through this class.
	 */
	private int coinNum;
	/**
	 * Has no setter here, so it stays 0 on objects filled only through this class.
	 */
	private int ratio;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	/**
	 * An int here, while MLUserExtraData keeps the role level as a string, so values moving
	 * between them need converting.
	 */
	private int roleLevel;
	private String vip;
	private String currency;
	/**
	 * Has no setter here, so it stays null on objects filled only through this class.
	 */
	private String payNotifyUrl;
	/**
	 * Kept separate from extension, so each can carry its own extra data.
	 */
	private String orderExt;
	private String extension;
	/**
	 * Empty until the server's order comes back, so pay plugins read it only after ordering.
	 */
	private String orderID;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public int getRatio() {
		return ratio;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public String getOrderExt() {
		return orderExt;
	}

	public void setOrderExt(String orderExt) {
		this.orderExt = orderExt;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
}
