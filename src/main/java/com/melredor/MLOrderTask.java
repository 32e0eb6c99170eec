/*
 * Fetches an order from the server on a background thread, then continues the payment on the main
 * thread according to the reply. doInBackground flattens the MLPayParams, the caller's channel
 * extras and the user token's extra data into one form map. It signs that map with the app key
 * into an X-App-Sign header and posts it, returning an empty string on any exception.
 * onPostExecute dismisses the dialog if it is showing, then reads the reply's result and
 * realNameFlag. Depending on them it shows the ml_realname_warn dialog, passes the updated params
 * to MelreDorPay.channelPay, opens NetActivity at the returned payUrl, or posts
 * OrderFailedRunnable with errorMessage filled in.
 */
package com.melredor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.solnomex.utils.CustomDialog;
import com.solnomex.utils.MLSdkUtils;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public  class MLOrderTask extends AsyncTask<MLPayParams, Integer, String> {
    private String url;
    private MLPayParams payParams;
    Activity activity;
    /**
     * Null unless assigned from outside this class; onPostExecute dismisses it only when it is set
     * and showing.
     */
    Dialog dialog=null;
    String errorMessage ;
    private Map<String, String> channelExt;
    /**
     * The raw Map must hold String keys and values, since doInBackground iterates it as
     * Map<String, String>.
     */
    public MLOrderTask(Activity activity,String url,Map channelExt) {
        this.activity = activity;
        this.url = url;
        this.channelExt=channelExt;
    }

    @Override
    protected String doInBackground(MLPayParams... args) {
        payParams = args[0];
        // orderExt keeps the caller's extension, because onPostExecute later overwrites extension
        // with the server's extData.
        payParams.setOrderExt(payParams.getExtension());
        try {
            Map<String, String> mapParam = new HashMap<String, String>();
            mapParam.put("amount", String.valueOf(payParams.getPrice()));
            mapParam.put("productId", payParams.getProductId());
            mapParam.put("productName", payParams.getProductName());
            mapParam.put("productDesc", payParams.getProductDesc());
            mapParam.put("roleId", payParams.getRoleId());
            mapParam.put("roleName", payParams.getRoleName());
            mapParam.put("serverId", payParams.getServerId());
            mapParam.put("serverName", payParams.getServerName());
            mapParam.put("channelId", String.valueOf(MelreDorSDK.getInstance().getCurrChannel()));
            mapParam.put("orderExt", payParams.getOrderExt());
            mapParam.put("accessToken", MLSDK.getInstance().getAccessToken());
            mapParam.put("level", Integer.toString(payParams.getRoleLevel()));

            String strCurrency = payParams.getCurrency();
            // A null or empty currency is sent as CNY.
            if(strCurrency==null||strCurrency.length()<=0)
            {
                strCurrency = "CNY";
            }
            mapParam.put("currency", strCurrency);
            
            mapParam.put("noticeUrl", payParams.getPayNotifyUrl());
            
            if(channelExt!=null) {
                Log.e("pat test", "mapChannelExt: is not null");
            	// Keys get a ch_ prefix, and entries with null or empty values are skipped. Token
            	// extras written next overwrite channel extras with the same key, so uid 1 here
            	// and uid 2 in the token send ch_uid=2.
            	for (Map.Entry<String, String> en : channelExt.entrySet()) {
                    if(en.getValue()!=null && en.getValue().length()>0) {
                        mapParam.put("ch_"+en.getKey(), en.getValue());
                    }
            	}
            }
            //追加用户令牌中的扩展数据，键名加 ch_ 前缀
            Iterator<Map.Entry<String, String>> iter = MLSDK.getInstance().getUToken().getExtData().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if(null != entry.getValue() && entry.getValue().length() > 0){
                    mapParam.put("ch_"+entry.getKey(), entry.getValue());
                }
            }
            Map<String, String> mapHeader = MLHttpUtils.getHeaderParams();
            // The signature covers the full parameter map and the headers before X-App-Sign is
            // added, so anything put into mapParam after this line would be unsigned.
            String sign = MLHttpUtils.Sign(mapParam, mapHeader, MLSDK.getInstance().getAppKey());
            mapHeader.put("X-App-Sign", sign);
            return  MLHttpUtils.sendPost(url, mapParam,mapHeader);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty string is the failure marker that onPostExecute checks.
        return "";
    }
    @Override
    protected void onPostExecute(String resultStr) {
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        if(resultStr.equals("")){
            Log.e("MelreDorSDK", "获取订单号失败，orderId为空");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(resultStr);

            // A missing result key throws into the catch below; optInt gives 0 when realNameFlag
            // is absent, so the order path runs.
            int code = jsonObject.getInt("result");
            int realNameFlag = jsonObject.optInt("realNameFlag");
            if(code ==200){
                if (realNameFlag==1){
                    CustomDialog.Builder builder = new CustomDialog.Builder(MLSDK.getInstance().getContext(),"R.layout.ml_realname_warn","");
                    builder.setPositiveButton(new OpenRealNameClickListener(this), new DismissDialogClickListener(this));
                    builder.createCommon().show();
                }else{
                    // A missing orderId or extData throws JSONException, which is caught and
                    // logged with no payment started.
                    final JSONObject data = jsonObject.getJSONObject("data");
                    Log.d("MelreDorSDK", "获取订单成功，订单号为:"+data.getString("orderId"));
                    payParams.setOrderID(data.getString("orderId"));
                    payParams.setExtension(data.getString("extData"));
                    MelreDorPay.getInstance().channelPay(payParams);
                }
            }else if(code ==301){
                JSONObject data = jsonObject.getJSONObject("data");
                payParams.setOrderID(data.getString("orderId"));
                if(MLSDK.isContainTouTiao){
                    MelreDorPay.getInstance().channelPay(payParams);
                }
                // NetActivity is skipped on a fast repeat click or when it is already the top
                // activity. A relative payUrl such as /pay/1 is prefixed with the main URL, while
                // anything starting with http, https included, is used as is.
                if(!MLSdkUtils.isFastClick()&&!MLSDK.getInstance().isTopActivity("NetActivity")) {
                    Intent intent = new Intent();
                    String payUrl = data.getString("payUrl");
                    if(!payUrl.startsWith("http")) {
                        payUrl = MLSDK.getInstance().getMainURL()+payUrl;
                    }
                    intent.putExtra("url",payUrl );
                    intent.setClass(activity, NetActivity.class);
                    activity.startActivityForResult(intent, 0);
                    activity.overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            }else{
                // For example, result 402 with no msg gives "402 reason:", since optString returns
                // an empty string.
                errorMessage = code+" reason:"+jsonObject.optString("msg");
                MLSDK.getInstance().runOnMainThread(new OrderFailedRunnable(this));
                Log.d("MLSDK", "get order failed. code:"+code);
            }

        } catch (Exception e) {
            Log.e("MLSDK", "获取订单号失败，解析服务端返回失败.reponse:"+resultStr);
            e.printStackTrace();
        }
    }
    @Override
    protected void onPreExecute() {
        Log.d("MelreDorSDK", "正在获取订单号");
        MLSDK.getInstance().runOnMainThread(new LoadingDialogRunnable(this));
    }
}
