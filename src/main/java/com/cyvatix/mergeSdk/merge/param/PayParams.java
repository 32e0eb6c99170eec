/*
 * Describes one purchase as mutable fields: product identity and text, price and quantities,
 * server and role, notify address, order numbers and several free-form strings. Every field has a
 * non-null default, empty for strings and 1 for the numbers, and setters store values unchecked.
 * toString serialises most of the fields into a JSON object string.
 */
package com.cyvatix.mergeSdk.merge.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息封装类
 */
public class PayParams {
    private String productID = "";
    private String productName = "";
    private String productDesc = "";
    /**
     * Defaults to 1.0F; as a float it is widened to double in toString, so a price such as 0.99F
     * appears there as 0.9900000095367432.
     */
    private float price = 1.0F;
    /**
     * ratio, buyNum and coinNum each default to 1 and are independent: nothing here derives
     * coinNum from price, ratio or buyNum, so callers set each one themselves.
     */
    private int ratio = 1;
    private int buyNum = 1;
    private int coinNum = 1;
    private String serverID = "";
    private String serverName = "";
    private String roleID = "";
    private String roleName = "";
    private String roleLevel = "";
    /**
     * Empty by default like every String field, so toString writes each key it lists even when the
     * field was never set.
     */
    private String payNotifyUrl = "";
    private String vip = "";
    private String payLevel = "";
    private String orderID = "";
    private String mergeOrderID = "";
    private String extension = "";

    private String userName = "";
    private String usExtension = "";

    public int getBuyNum() {
        return buyNum;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public String getExtension() {
        return extension;
    }

    public String getMergeOrderID() {
        return mergeOrderID;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public float getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public int getRatio() {
        return ratio;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUsExtension() {
        return usExtension;
    }

    public String getUserName() {
        return userName;
    }

    public String getVip() {
        return vip;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setMergeOrderID(String mergeOrderID) {
        this.mergeOrderID = mergeOrderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    /**
     * A NaN or infinite price is stored but makes toString fail at the price key; see the catch
     * there.
     */
    public void setPrice(float price) {
        this.price = price;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * No check for zero or negative values; they are stored and serialised as given.
     */
    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUsExtension(String usExtension) {
        this.usExtension = usExtension;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        JSONObject dataJson = new JSONObject();
        try {
            // A null String field is dropped here rather than written as null, because
            // JSONObject.put removes the key for a null value.
            dataJson.put("orderID", orderID);
            dataJson.put("mergeOrderID", mergeOrderID);
            dataJson.put("productID", productID);
            dataJson.put("productName", productName);
            dataJson.put("productDesc", productDesc);
            dataJson.put("serverID", serverID);
            dataJson.put("serverName", serverName);
            dataJson.put("roleID", roleID);
            dataJson.put("roleName", roleName);
            dataJson.put("roleLevel", roleLevel);
            // Only this put can throw: it rejects NaN and infinite doubles, while the int puts
            // cannot fail.
            dataJson.put("price", price);
            dataJson.put("ratio", ratio);
            dataJson.put("buyNum", buyNum);
            dataJson.put("coinNum", coinNum);
            dataJson.put("vip", vip);
            dataJson.put("payNotifyUrl", payNotifyUrl);

            dataJson.put("userName", userName);
            dataJson.put("extension", extension);
            dataJson.put("usExtension", usExtension);

        } catch (JSONException e) {
            // On a NaN or infinite price the keys from orderID through roleLevel are already in,
            // so the returned string holds only those.
            e.printStackTrace();
        }
        return dataJson.toString();
    }

}
