/*
 * Sends the SDK's backend requests: initialization, role reporting, order creation, payment
 * checks, account sign-in and channel login verification. Each method reads device facts from
 * SDKTools and OSUtils and session values from the MergeSdk singleton, then builds a JSON body. It
 * signs the request with the lowercase MD5 hex of the path, the body's JSON text and the game key,
 * and posts it through HttpsClient. The string-returning methods pass the raw reply back to the
 * caller, while signIn and authenticate run the reply through parseToken to build an SDKToken. The
 * role and order calls send whatever platform token MergeSdk holds at call time.
 */
package com.cyvatix.mergeSdk.merge.verify;

import android.text.TextUtils;

import com.cyvatix.mergeSdk.merge.MergeSdk;
import com.cyvatix.mergeSdk.merge.OSUtils;
import com.cyvatix.mergeSdk.merge.SDKTools;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.OrderParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.utils.HttpsClient;
import com.cyvatix.mergeSdk.merge.utils.Md5Hex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state of its own; every value comes from MergeSdk or the
 * arguments at call time.
 */
public class SdkRequests {

    /**
     * 1、游戏SDK初始化接口
     *
     * @return 返回服务器数据
     */
    public static String initSdk() {

        // Stays null if any step throws, including the post itself, so the caller must be ready
        // for a null reply.
        String result = null;
        try {

            //生成新的参数json
            JSONObject paramJson = new JSONObject();
            paramJson.put("udid", MergeSdk.getInstance().getDeviceUuid());
            paramJson.put("usSdkVersion", MergeSdk.getInstance().getSdkVersion());
            paramJson.put("usGameVersion", MergeSdk.getInstance().getGameVersion());
            paramJson.put("brand", SDKTools.getBrand());
            paramJson.put("model", SDKTools.getModel());
            paramJson.put("isEmulator", SDKTools.notHasLightSensorManager(MergeSdk.getInstance().getActivity()));
            paramJson.put("mobileVersion", SDKTools.getVersion());
            paramJson.put("isWifi", SDKTools.isWifi(MergeSdk.getInstance().getActivity()));
            paramJson.put("romType", OSUtils.getRomType());
            paramJson.put("isRoot", SDKTools.isRoot());
            paramJson.put("sdkChannelID", MergeSdk.getInstance().getMergeChannel());
            paramJson.put("subChannelID", MergeSdk.getInstance().getSubChannelMeta());

            //生成url地址
            StringBuilder urlStringBuilder = new StringBuilder();
            // The path is "usinit/" followed by the game id, merge channel and sub-channel meta,
            // for example "usinit/100/3/7". It is appended to the host and also signed, so the two
            // must match exactly.
            String signSubUrl = "usinit/" + MergeSdk.getInstance().getGameId() + "/" + MergeSdk.getInstance().getMergeChannel() + "/" + MergeSdk.getInstance().getSubChannelMeta();
            String requestUrl = "https://usinit.gamesdk.example/" + signSubUrl;
            // The signed text is the path, the body's JSON text and the game key joined with no
            // separators, for example "usinit/100/3/7{"udid":"a"}" followed by the key. The body
            // is serialized at this point, so every put must happen before this step to be covered
            // by the sign.
            urlStringBuilder.append(signSubUrl)
                    .append(paramJson).append(MergeSdk.getInstance().getGameKey());
            String sign = Md5Hex.md5(urlStringBuilder.toString()).toLowerCase();
            LogUtil.e("sign:" + sign);
            LogUtil.e("params:" + paramJson);
            result = HttpsClient.post(requestUrl, paramJson, sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 2、角色数据提交接口
     *
     * @param params 角色数据参数
     * @return 返回服务器结果
     */
    public static String submitRole(UserExtraData params) {

        // The caller's userID is overwritten with the session user id before the body is built.
        // The payload's userID therefore comes from MergeSdk, and the object passed in is changed
        // as a side effect.
        params.setUserID(MergeSdk.getInstance().getUserId());

        String result = null;
        try {
            //生成新的参数json
            JSONObject paramJson = new JSONObject();
            paramJson.put("udid", MergeSdk.getInstance().getDeviceUuid());
            paramJson.put("usSdkVersion", MergeSdk.getInstance().getSdkVersion());
            paramJson.put("brand", SDKTools.getBrand());
            paramJson.put("model", SDKTools.getModel());
            paramJson.put("mobileVersion", SDKTools.getVersion());
            paramJson.put("isWifi", SDKTools.isWifi(MergeSdk.getInstance().getActivity()));
            paramJson.put("romType", OSUtils.getRomType());
            paramJson.put("isRoot", SDKTools.isRoot());
            paramJson.put("sdkChannelID", MergeSdk.getInstance().getMergeChannel());
            paramJson.put("subChannelID", MergeSdk.getInstance().getSubChannelMeta());
            paramJson.put("token", MergeSdk.getInstance().getToken6k());
            paramJson.put("dataType", params.getDataType());
            paramJson.put("userID", params.getUserID());
            paramJson.put("payLevel", params.getPayLevel());
            paramJson.put("roleID", params.getRoleID());
            paramJson.put("roleName", params.getRoleName());
            paramJson.put("roleLevel", params.getRoleLevel());
            paramJson.put("roleCreateTime", params.getRoleCTime());
            paramJson.put("serverID", params.getServerID());
            paramJson.put("serverName", params.getServerName());

            //生成url地址
            StringBuilder urlstringbuilder = new StringBuilder();
            String signSubUrl;
            // The path segments depend on the login mode. Auto-login uses the merge channel and
            // sub-channel meta; otherwise it uses the channel type and sub-channel code, the same
            // pair that signIn and authenticate use. In both cases the body's sdkChannelID is the
            // merge channel.
            if (MergeSdk.getInstance().isAutoLoginMode()) {
                signSubUrl = "usrole/" + MergeSdk.getInstance().getGameId() + "/" + MergeSdk.getInstance().getMergeChannel() + "/" + MergeSdk.getInstance().getSubChannelMeta();
            } else {
                signSubUrl = "usrole/" + MergeSdk.getInstance().getGameId() + "/" + MergeSdk.getInstance().getChannelType() + "/" + MergeSdk.getInstance().getSubChannelCode();
            }
            String requestUrl = "https://usrole.gamesdk.example/" + signSubUrl;
            urlstringbuilder.append(signSubUrl)
                    .append(paramJson).append(MergeSdk.getInstance().getGameKey());
            String sign = Md5Hex.md5(urlstringbuilder.toString()).toLowerCase();
            LogUtil.e("submitParams:" + paramJson);
            result = HttpsClient.post(requestUrl, paramJson, sign);
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the reply is replaced by this fixed text, so the caller gets this
            // string instead of null when building or posting fails.
            result = "\u63d0\u4ea4\u89d2\u8272\u4fe1\u606f\u5931\u8d25!!";
        }

        return result;
    }

    /**
     * 3、下单接口
     *
     * @param params 订单参数
     * @return 返回服务器数据
     */
    public static String submitOrder(OrderParams params) {
        LogUtil.e("orderParams:" + params);
        // This fixed fallback string is kept only if an exception occurs before the post returns;
        // a completed post replaces it with the server reply.
        String result = "\u4e0b\u5355\u5931\u8d25..";
        try {
            //生成新的参数json
            JSONObject paramJson = new JSONObject();
            paramJson.put("udid", MergeSdk.getInstance().getDeviceUuid());
            paramJson.put("usSdkVersion", MergeSdk.getInstance().getSdkVersion());
            paramJson.put("brand", SDKTools.getBrand());//手机品牌
            paramJson.put("model", SDKTools.getModel());//机型
            paramJson.put("mobileVersion", SDKTools.getVersion());//手机版本
            paramJson.put("isWifi", SDKTools.isWifi(MergeSdk.getInstance().getActivity()));//是否Wifi网络
            paramJson.put("romType", OSUtils.getRomType());
            paramJson.put("isRoot", SDKTools.isRoot());//是否Root
            paramJson.put("sdkChannelID", MergeSdk.getInstance().getMergeChannel());
            paramJson.put("subChannelID", MergeSdk.getInstance().getSubChannelMeta());
            // Order fields are copied straight from OrderParams; nothing here checks amounts or
            // counts.
            paramJson.put("uid", params.getUid());
            paramJson.put("nums", params.getNums());
            paramJson.put("money", params.getMoney());
            paramJson.put("total", params.getTotal());
            paramJson.put("payLevel", params.getPayLevel());
            paramJson.put("gameOrder", params.getGameOrder());
            paramJson.put("productID", params.getProductID());
            paramJson.put("productName", params.getProductName());
            paramJson.put("roleID", params.getRoleID());
            paramJson.put("roleName", params.getRoleName());
            paramJson.put("roleLevel", params.getRoleLevel());
            paramJson.put("serverID", params.getServerID());
            paramJson.put("serverName", params.getServerName());
            paramJson.put("token", MergeSdk.getInstance().getToken6k());
            paramJson.put("notifyUrl", params.getNotifyUrl());
            paramJson.put("extension", params.getExtension());

            //渠道15需附带YSDK登录数据
            if ("15".equals(MergeSdk.getInstance().getMergeChannel()) && 15
                    == MergeSdk.getInstance().getChannelType()) {
                paramJson.put("ysdkLoginData", params.getYsdkLoginData());
            }

            //生成url地址
            StringBuilder urlStringBuilder = new StringBuilder();
            // Order paths use the SDK channel id and sub-channel info, a different pair from the
            // one used by the role and login calls.
            String signSubUrl = "uspay/" + MergeSdk.getInstance().getGameId() + "/" + MergeSdk.getInstance().getSdkChannelId() + "/" + MergeSdk.getInstance().getSubChannelInfo();
            String requestUrl = "https://uspay.gamesdk.example/" + signSubUrl;
            urlStringBuilder.append(signSubUrl)
                    .append(paramJson).append(MergeSdk.getInstance().getGameKey());

            String sign = Md5Hex.md5(urlStringBuilder.toString()).toLowerCase();
            result = HttpsClient.post(requestUrl, paramJson, sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Follows the same flow as submitOrder, but sends the whole order as a single orderInfo value
     * and posts to the usorder host. It uses the same fallback string, channel "15" rule and path
     * segments.
     */
    public static String createOrder(OrderParams params) {
        LogUtil.e("orderParams:" + params);
        String result = "\u4e0b\u5355\u5931\u8d25..";
        try {
            JSONObject obj = new JSONObject();
            obj.put("udid", MergeSdk.getInstance().getDeviceUuid());
            obj.put("usSdkVersion", MergeSdk.getInstance().getSdkVersion()); // SDK版本号
            obj.put("brand", SDKTools.getBrand());// 手机品牌
            obj.put("model", SDKTools.getModel());// 机型
            obj.put("mobileVersion", SDKTools.getVersion());// 手机版本
            obj.put("isWifi", SDKTools.isWifi(MergeSdk.getInstance().getActivity()));// 是否Wifi网络
            obj.put("romType", OSUtils.getRomType());
            obj.put("isRoot", SDKTools.isRoot());// 是否Root,true:是，false：不是
            obj.put("sdkChannelID", MergeSdk.getInstance().getMergeChannel());
            obj.put("subChannelID", MergeSdk.getInstance().getSubChannelMeta());
            obj.put("token", MergeSdk.getInstance().getToken6k());
            obj.put("orderInfo", params.getMergeOrder());// 订单信息

            //渠道15需附带YSDK登录数据
            if ("15".equals(MergeSdk.getInstance().getMergeChannel()) && 15
                    == MergeSdk.getInstance().getChannelType()) {
                obj.put("ysdkLoginData", params.getYsdkLoginData());
            }

            //生成url地址
            StringBuilder urlStringBuilder = new StringBuilder();
            String signSubUrl = "usorder/" + MergeSdk.getInstance().getGameId() + "/" + MergeSdk.getInstance().getSdkChannelId() + "/" + MergeSdk.getInstance().getSubChannelInfo();
            String requestUrl = "https://usorder.gamesdk.example/" + signSubUrl;
            // Logs the full URL at debug level, while the other calls log their bodies at error
            // level.
            LogUtil.d("url:::" + requestUrl);
            urlStringBuilder.append(signSubUrl)
                    .append(obj).append(MergeSdk.getInstance().getGameKey());

            String sign = Md5Hex.md5(urlStringBuilder.toString()).toLowerCase();
            result = HttpsClient.post(requestUrl, obj, sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 4、支付结果验证接口
     *
     * @return 返回服务器数据
     */
    public static String checkPay(String orderID, int payState, String notifyParams) {

        // An exception before the post returns leaves this initial value as the result.
        String result = "";

        try {
            //生成新的参数json
            StringBuilder urlstringbuilder = new StringBuilder();
            JSONObject paramJson = new JSONObject();

            //渠道15需附带支付状态和YSDK登录数据
            if ("15".equals(MergeSdk.getInstance().getMergeChannel()) && 15
                    == MergeSdk.getInstance().getSdkChannelId()) {
                JSONObject exObj = new JSONObject();
                exObj.put("payState", payState);
                exObj.put("ysdkLoginData", MergeSdk.getInstance().getYsdkLoginData());
                // The extension is sent as a string that holds JSON, not as a nested object. The
                // else branch also puts the key, so the body carries an extension entry in both
                // cases.
                paramJson.put("extension", exObj.toString());
            } else {
                paramJson.put("extension", "");
            }

            //VIVO 6
            if ("6".equals(MergeSdk.getInstance().getMergeChannel())) {
                // notifyParams is used only for merge channel "6"; for every other channel it is
                // ignored.
                paramJson.put("vivoChannelInfo", notifyParams);
            }

            paramJson.put("udid", MergeSdk.getInstance().getDeviceUuid());
            paramJson.put("brand", SDKTools.getBrand());//手机品牌
            paramJson.put("model", SDKTools.getModel());//机型
            paramJson.put("mobileVersion", SDKTools.getVersion());//手机版本
            paramJson.put("isWifi", SDKTools.isWifi(MergeSdk.getInstance().getActivity()));//是否Wifi网络
            paramJson.put("romType", OSUtils.getRomType());
            paramJson.put("isRoot", SDKTools.isRoot());//是否Root
            paramJson.put("usSdkVersion", MergeSdk.getInstance().getSdkVersion());
            paramJson.put("sdkChannelID", MergeSdk.getInstance().getMergeChannel());
            paramJson.put("subChannelID", MergeSdk.getInstance().getSubChannelMeta());
            paramJson.put("orderID", orderID);

            //生成url地址
            String signSubUrl = "uscheckpay/" + MergeSdk.getInstance().getGameId() + "/" + MergeSdk.getInstance().getPayChannelId() + "/" + MergeSdk.getInstance().getSubChannelId();
            String requestUrl = "https://uscheckpay.gamesdk.example/" + signSubUrl;
            urlstringbuilder.append(signSubUrl)
                    .append(paramJson).append(MergeSdk.getInstance().getGameKey());
            String sign = Md5Hex.md5(urlstringbuilder.toString()).toLowerCase();
            LogUtil.e("payNotifyParams:" + paramJson);

            result = HttpsClient.post(requestUrl, paramJson, sign);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 5、用户登陆接口
     *
     * @return 返回服务器数据
     */
    public static SDKToken signIn(String extension) {

        SDKToken mToken;

        try {
            // The extension must be JSON with string fields "user" and "pwd". Bad JSON or a
            // missing field throws a JSONException here or at getString, and the catch then
            // returns a failed token with an empty message.
            JSONObject exObj = new JSONObject(extension);

            //生成新的参数json
            JSONObject paramJson = new JSONObject();
            paramJson.put("udid", MergeSdk.getInstance().getDeviceUuid());
            paramJson.put("usSdkVersion", MergeSdk.getInstance().getSdkVersion());
            paramJson.put("brand", SDKTools.getBrand());//手机品牌
            paramJson.put("model", SDKTools.getModel());//机型
            paramJson.put("mobileVersion", SDKTools.getVersion());//手机版本
            paramJson.put("isWifi", SDKTools.isWifi(MergeSdk.getInstance().getActivity()));//是否Wifi网络
            paramJson.put("romType", OSUtils.getRomType());
            paramJson.put("isRoot", SDKTools.isRoot());//是否Root
            paramJson.put("user", exObj.getString("user"));
            paramJson.put("pwd", exObj.getString("pwd"));
            paramJson.put("sdkChannelID", MergeSdk.getInstance().getMergeChannel());
            paramJson.put("subChannelID", MergeSdk.getInstance().getSubChannelMeta());

            //生成url地址
            String signSubUrl = "ussignin/" + MergeSdk.getInstance().getGameId() + "/" + MergeSdk.getInstance().getChannelType() + "/" + MergeSdk.getInstance().getSubChannelCode();
            String requestUrl = "https://ussignin.gamesdk.example/" + signSubUrl;
            StringBuilder urlstringbuilder = new StringBuilder();
            urlstringbuilder.append(signSubUrl)
                    .append(paramJson).append(MergeSdk.getInstance().getGameKey());
            String sign = Md5Hex.md5(urlstringbuilder.toString()).toLowerCase();
            // 日志中不输出密码
            JSONObject logJson = new JSONObject(paramJson.toString());
            logJson.remove("pwd");
            LogUtil.e("authParams:" + logJson);

            String result = HttpsClient.post(requestUrl, paramJson, sign);
            // The return sits inside the try, so mToken is only used when something threw.
            SDKToken token = parseToken(result);
            return token;
        } catch (Exception e) {
            e.printStackTrace();
            mToken = new SDKToken();
        }
        return mToken;
    }


    /**
     * 6、用户验证接口
     *
     * @param extension 登陆数据（原始数据）
     * @return 返回服务器Token
     */
    public static SDKToken authenticate(String extension) {
        //最后返回参数
        SDKToken mToken;
        try {

            //生成新的参数json
            JSONObject paramJson = new JSONObject();
            paramJson.put("udid", MergeSdk.getInstance().getDeviceUuid());
            paramJson.put("usSdkVersion", MergeSdk.getInstance().getSdkVersion());
            paramJson.put("brand", SDKTools.getBrand());//手机品牌
            paramJson.put("model", SDKTools.getModel());//机型
            paramJson.put("mobileVersion", SDKTools.getVersion());//手机版本
            paramJson.put("isWifi", SDKTools.isWifi(MergeSdk.getInstance().getActivity()));//是否Wifi网络
            paramJson.put("romType", OSUtils.getRomType());
            paramJson.put("isRoot", SDKTools.isRoot());//是否Root
            // The raw channel login data is forwarded unparsed as one string, unlike signIn, which
            // unpacks user and pwd from it.
            paramJson.put("extension", extension);//扩展参数
            paramJson.put("sdkChannelID", MergeSdk.getInstance().getMergeChannel());
            paramJson.put("subChannelID", MergeSdk.getInstance().getSubChannelMeta());

            //生成url地址
            String signSubUrl = "uslogin/" + MergeSdk.getInstance().getGameId() + "/" + MergeSdk.getInstance().getChannelType() + "/" + MergeSdk.getInstance().getSubChannelCode();
            String requestUrl = "https://uslogin.gamesdk.example/" + signSubUrl;

            StringBuilder urlstringbuilder = new StringBuilder();
            urlstringbuilder.append(signSubUrl)
                    .append(paramJson).append(MergeSdk.getInstance().getGameKey());

            String sign = Md5Hex.md5(urlstringbuilder.toString()).toLowerCase();
            LogUtil.e("authParams:" + paramJson);

            String result = HttpsClient.post(requestUrl, paramJson, sign);
            SDKToken token = parseToken(result);
            return token;
        } catch (Exception e) {
            e.printStackTrace();
            mToken = new SDKToken();
        }
        return mToken;
    }

    /**
     * 解析验证返回的json
     *
     * @param result ：json字符串
     */
    private static SDKToken parseToken(String result) {
        // A null or empty reply gives a failed token with an empty message.
        if (result == null || TextUtils.isEmpty(result)) {
            return new SDKToken();
        }
        try {
            JSONObject object = new JSONObject(result);
            // A missing code reads as 0, so only an explicit code of 1 counts as success. For
            // example, {"code":2,"msg":"x"} gives a failed token with message "x", and a reply
            // with no msg uses the fixed default text.
            int state = object.optInt("code", 0);
            if (1 != state) {
                String msg = object.optString("msg", "\u9a8c\u8bc1\u5f02\u5e38");
                LogUtil.e("auth failed. state = " + state + "; msg = " + msg);
                return new SDKToken(msg);
            } else {
                JSONObject data = object.optJSONObject("data");
                // Missing fields fall back to defaults: the user IDs become "0", the names, token
                // and extension become empty, and the flags become 0. For example,
                // {"code":1,"data":{"userID":"42","isReg":1}} gives a successful token with userID
                // "42", sdkUserID "0", isReg 1 and an empty token.
                String userID = data.optString("userID", "0");
                String sdkUserID = data.optString("sdkUserID", "0");
                String username = data.optString("username", "");
                String sdkUserName = data.optString("sdkUserName", "");
                String token = data.optString("token", "");
                int isReg = data.optInt("isReg", 0);
                int isNextDayLogin = data.optInt("isNextDayLogin", 0);
                String sdkExtension = data.optString("extension", "");
                return new SDKToken(userID, sdkUserID, username, sdkUserName, token, isReg, isNextDayLogin, sdkExtension);
            }
        } catch (JSONException e) {
            // Only a JSONException is caught here; unparseable JSON yields a failed token with an
            // empty message.
            e.printStackTrace();
            return new SDKToken();
        }
    }


}
