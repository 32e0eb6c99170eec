/*
 * Sends the phone number and SMS code to the VCodeLogin endpoint off the UI thread. The server's
 * reply goes back as message 20 for smsPhongLoginFinish, and a failed connection posts a toast
 * instead. Codes 11 and 12 are posted before and after the request.
 */
package com.solnomex.account;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

class VcodeLoginThread extends Thread {
	VcodeLoginThread(SmsLogin smsLogin, String username, String vcode) {
		this.smsLogin = smsLogin;
		this.username = username;
		this.vcode = vcode;
	}

	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", MLSDK.getInstance().getCurrChannel() + "");
		params.put("userName", username);
		params.put("vcode", vcode);
		Map<String, String> headers = MLHttpUtils.getHeaderParams();
		// The signature is computed from the finished params and headers with the app key, so it
		// is added only after every field is set.
		headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers,
				MLSDK.getInstance().getAppKey()));
		smsLogin.SendToHandler(11, smsLogin.getString(ResourceHelper
				.getIdentifier(smsLogin, "R.string.ml_tt_login_9")));
		if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/VCodeLogin", params, headers)) {
			// connection success
			smsLogin.SendToHandler(20, HttpProxy.getResult());
		} else { // connection error
			smsLogin.SendToHandler(10, smsLogin.getString(ResourceHelper
					.getIdentifier(smsLogin, "R.string.ml_tt_login_17")));
		}
		smsLogin.SendToHandler(12, null);
	}

	final SmsLogin smsLogin;
	private final String username;
	private final String vcode;
}
