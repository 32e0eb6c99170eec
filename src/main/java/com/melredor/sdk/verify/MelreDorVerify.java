/*
 * Verifies a channel login with the server and turns the reply into a MelreDorToken. auth sends
 * the channel id plus each non-empty login value under a "ch_" key, signs them with the header
 * parameters and app key, puts the signature in the X-App-Sign header and posts to the verify
 * endpoint under the main URL. parseAuthResponse accepts only result 200, updating MLSDK's cached
 * access token and guest flag before building a successful token. Every other path, including
 * exceptions, yields the no-argument token, whose isSuc is false.
 */
package com.melredor.sdk.verify;

import android.text.TextUtils;
import android.util.Log;

import com.melredor.MelreDorUser;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MelreDorVerify {

	private static MelreDorToken parseAuthResponse(String response) {
		MelreDorToken userToken = null;
		if (response == null || TextUtils.isEmpty(response)) {
			userToken = new MelreDorToken();
		} else {
			try {
				JSONObject json = new JSONObject(response);
				int result = json.getInt("result");
				switch (result) {
				case 200:
					JSONObject dataObject = json.getJSONObject("data");

					// The raw data object is handed to the user plugin before the token is built,
					// only when the plugin reports support for loginResponse.
					if (MelreDorUser.getInstance().isSupport("loginResponse")) {
						MelreDorUser.getInstance().loginResponse(dataObject.toString());
					}

					final int realNameFlag = dataObject.optInt("realNameFlag");
					final int guestFlag = dataObject.optInt("guestFlag");
					Map extData = new HashMap();
					if (dataObject.optJSONObject("extData") != null) {
						JSONObject extObject = dataObject.getJSONObject("extData");
						Iterator<?> nameItr = extObject.keys();
						String key = "";
						while (nameItr.hasNext()) {
							key = nameItr.next().toString();
							// Values are stored through optString, so nested objects and numbers
							// become their text form.
							extData.put(key, extObject.optString(key));
						}
					}
					// Only guest logins keep the access token in the cache; otherwise the cached
					// value is cleared, yet setAccessToken receives the token either way.
					if (guestFlag == 1) {
						MLSDK.getInstance().setCache("accessToken", dataObject.optString("accessToken"));
						MLSDK.getInstance().setCache("guestFlag", "1");
					} else {
						MLSDK.getInstance().setCache("accessToken", "");
						MLSDK.getInstance().setCache("guestFlag", "0");
					}
					MLSDK.getInstance().setAccessToken(dataObject.optString("accessToken"));
					userToken = new MelreDorToken(dataObject.optString("userId"), dataObject.optString("chUserId"), dataObject.optString("userToken"), dataObject.optString("extData"), realNameFlag, guestFlag, extData);
					break;
				default:
					Log.d("MLSDK", "auth failed. the state is " + result);
					String msg = json.optString("msg");
					if (msg != null && msg.length() > 0) {
						MLSDK.getInstance().showTips(msg);
					}
					userToken = new MelreDorToken();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				userToken = new MelreDorToken();
			}
		}
		return userToken;
	}

	public static MelreDorToken auth(Map loginData) {
		MelreDorToken gameToken = null;
		try {
			Map paramMap = new HashMap();

			paramMap.put("channelId", "" + MLSDK.getInstance().getCurrChannel());
			Set<Map.Entry> loginEntry = loginData.entrySet();
			for (Map.Entry entry : loginEntry) {
				// Values must be Strings; any other type throws ClassCastException, which the
				// outer catch turns into a failed token. E.g. {uid: "42", pwd: ""} sends ch_uid=42
				// and drops pwd.
				if (entry.getValue() != null && ((String) entry.getValue()).length() > 0) {
					paramMap.put("ch_" + (String) entry.getKey(), (String) entry.getValue());
				}
			}
			Map httpHeaderMap = MLHttpUtils.getHeaderParams();
			String appKey = MLSDK.getInstance().getAppKey();

			String sign = MLHttpUtils.Sign(paramMap, httpHeaderMap, appKey);
			httpHeaderMap.put("X-App-Sign", sign);

			String url = MLSDK.getInstance().getMainURL() + "/v2/User/VerifyChannel";

			String ret = MLHttpUtils.sendPost(url, paramMap, httpHeaderMap);

			gameToken = parseAuthResponse(ret);
		} catch (Exception e) {
			e.printStackTrace();
			gameToken = new MelreDorToken();
		}
		return gameToken;
	}
}
