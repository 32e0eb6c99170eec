/*
 * Sends the SDK's init request on a background thread and hands the response to postInit on the
 * main thread. The body carries only the channel id. Device, app and time headers are gathered
 * from the SDK and its tools, then signed with the app key together with the body. postInit gets
 * an empty string when the main URL is empty and null on any exception.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

final class InitTask extends AsyncTask {
    final MLSDK sdk;

    InitTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    private String sendInit() {
        try {
            String mainURL = MLSDK.getInstance().getMainURL();
            String url = mainURL + "/v2/init";
            // A null main URL makes this equals call throw, so it ends in the catch below and
            // yields null rather than an empty string.
            if (mainURL.equals("")) {
                Log.e("SDK : ", "url is null");
                return "";
            } else {
                Map params = new HashMap();
                Log.d("SDK : ", "channleid:" + MLSDK.getInstance().getCurrChannel());
                params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
                Map headers = new HashMap();
                String channel = Integer.toString(MLSDK.getInstance().getCurrChannel());
                // the last two digits of the channel id mark the channel type
                if ((Integer.valueOf(channel.substring(Math.max(0, channel.length() - 2),
                                channel.length())).intValue() == 33 || MLSDK.getInstance().isOverseasChannel())) {
                    // For channel 1033 the substring is "33", so the advertising id header is
                    // sent. An id shorter than two digits is taken whole through Math.max, so "5"
                    // is compared as 5.
                    headers.put("X-App-AdvId", this.sdk.getAdVertisingID(this.sdk.activity));
                }

                headers.put("X-App-AndroidId", MLSDKTools.getAndroidID(this.sdk.activity));
                headers.put("X-App-MAC", MLSDKTools.getMac());
                headers.put("X-App-DeviceId", this.sdk.getImei(this.sdk.activity));
                headers.put("X-App-DeviceModel", Build.MODEL);
                headers.put("X-App-PackId", MLSDK.getInstance().getCurrChannelBid());
                headers.put("X-App-OS", "Android");
                headers.put("X-App-Vists", this.sdk.getVists() + "");
                headers.put("X-App-OSVersion", Build.VERSION.RELEASE);
                headers.put("X-App-NetType", MLSDKTools.GetNetworkType(this.sdk.activity));
                headers.put("X-App-IMEI", this.sdk.getImei(this.sdk.activity));
                // requestTime and X-App-Time come from two separate clock reads, so they can
                // differ slightly.
                this.sdk.requestTime = System.currentTimeMillis();
                headers.put("X-App-Time", Long.toString(System.currentTimeMillis()));
                // Signing runs after every other header is set, since Sign takes the header map as
                // input.
                headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
                String result = MLHttpUtils.sendPost(url, params, headers);
                Log.d("Init", result);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected final Object doInBackground(Object... params) {
        return this.sendInit();
    }

    protected final void onPostExecute(Object result) {
        this.sdk.postInit((String)result);
    }
}
