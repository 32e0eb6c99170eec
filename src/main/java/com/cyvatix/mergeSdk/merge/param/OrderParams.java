/*
 * Carries one order's data as mutable fields with defaults: user, amount, count and total, game
 * and merge order numbers, product, role and server details, notify address and pass-through
 * extension. Setters store their argument unchanged and getters return it, with no validation and
 * no derived values, so callers fill every field they need before reading or serialising. toString
 * renders the fields as a JSON object string.
 */
package com.cyvatix.mergeSdk.merge.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单数据封装类
 */
public class OrderParams {

    // 用户UID
    private int    uid     = 1;
    // 交易金额
    private float  money   = 1.0F;
    // 数量
    private int    nums    = 1;
    // 总金额
    private float  total   = 0.0F;
    // 游戏订单号
    private String gameOrder = "";
    // 聚合订单号
    private String mergeOrder = "";
    // 是否客户端支付
    private String isClientPay    = "1";
    // 商品ID
    private String productID = "";
    // 商品名称
    private String productName    = "";
    // 游戏角色ID
    private String roleID   = "";
    // 游戏角色名称
    private String roleName   = "";
    // 游戏角色等级
    private String roleLevel    = "";
    // 游戏服ID
    private String serverID       = "";
    // 游戏服名称
    private String serverName = "";
    // 透传参数
    private String extension = "";
    // 服务器异步回调地址
    private String notifyUrl  = "";
    // YSDK获取的用户登录信息
    private String ysdkLoginData = null;
    // 支付级别
    private String payLevel = null;

    // 错误信息
    private String errorMsg = "";

    // 操作是否成功
    private boolean suc = false;

    public String getExtension() {
        return extension;
    }

    public String getGameOrder() {
        return gameOrder;
    }

    public String getIsClientPay() {
        return isClientPay;
    }

    public String getMergeOrder() {
        return mergeOrder;
    }

    public float getMoney() {
        return money;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public int getNums() {
        return nums;
    }

    /**
     * Returns null until setPayLevel is called, unlike the String fields that start as an empty
     * string; getYsdkLoginData behaves the same way.
     */
    public String getPayLevel() {
        return payLevel;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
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

    /**
     * Returns the stored total, 0.0F by default; it is not computed from money and nums, so with
     * their defaults 1.0F and 1 it still reads 0.0F until setTotal is called.
     */
    public float getTotal() {
        return total;
    }

    public int getUid() {
        return uid;
    }

    public String getYsdkLoginData() {
        return ysdkLoginData;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setGameOrder(String gameOrder) {
        this.gameOrder = gameOrder;
    }

    public void setIsClientPay(String isClientPay) {
        this.isClientPay = isClientPay;
    }

    public void setMergeOrder(String mergeOrder) {
        this.mergeOrder = mergeOrder;
    }

    /**
     * Any float is stored, but a NaN or infinite money makes toString stop partway, as described
     * there.
     */
    public void setMoney(float money) {
        this.money = money;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public void setTotal(float total) {
        this.total = total;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setYsdkLoginData(String ysdkLoginData) {
        this.ysdkLoginData = ysdkLoginData;
    }

    @Override
    public String toString() {
        // Builds a JSON object from the fields rather than a readable list of them.
        JSONObject dataJson = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so any String field set to null is
            // left out of the output instead of being written as null.
            dataJson.put("extension", extension);
            dataJson.put("gameOrder", gameOrder);
            dataJson.put("mergeOrder", mergeOrder);
            dataJson.put("isClientPay", isClientPay);
            // The float is widened to double before it is stored, so a value like 0.99F prints as
            // 0.9900000095367432; put also rejects NaN and infinite numbers.
            dataJson.put("money", money);
            dataJson.put("notifyUrl", notifyUrl);
            dataJson.put("nums", nums);
            dataJson.put("productID", productID);
            dataJson.put("productName", productName);
            dataJson.put("roleID", roleID);
            dataJson.put("roleName", roleName);
            dataJson.put("roleLevel", roleLevel);
            dataJson.put("serverID", serverID);
            dataJson.put("serverName", serverName);
            dataJson.put("total", total);
            dataJson.put("uid", uid);
            // With their default null, neither ysdkLoginData nor payLevel appears in the output.
            dataJson.put("ysdkLoginData", ysdkLoginData);
            dataJson.put("payLevel", payLevel);
        } catch (JSONException e) {
            // Reached only through a NaN or infinite money or total; the error is printed and the
            // keys already put stay, so a partial object is returned.
            e.printStackTrace();
        }
        return dataJson.toString();
    }

}
