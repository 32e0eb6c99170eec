/*
 * Asks the SendVerifyCode endpoint to text a login code to the given number, off the UI thread.
 * The reply goes back as message 16 for getVcodeFinish, which starts the countdown on success, and
 * a failed connection toasts an error.
 */
package com.solnomex.account;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

class VcodeRequestThread extends Thread {
	final SmsLogin smsLogin;
	VcodeRequestThread(SmsLogin smsLogin, String username) {
		this.smsLogin = smsLogin;
		this.username = username;
	}
	
	private final String username;
	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", MLSDK.getInstance().getCurrChannel() + "");
		params.put("sendTo", username);
		params.put("sysType", "Login");
		Map<String, String> headers = MLHttpUtils.getHeaderParams();
		// Signed only after all three params are in place, because the signature covers both
		// params and headers.
		headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers,
				MLSDK.getInstance().getAppKey()));
		smsLogin.SendToHandler(11, smsLogin.getString(ResourceHelper
				.getIdentifier(smsLogin, "R.string.ml_tt_login_13")));
		if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/SendVerifyCode",
				params, headers)) { // connection success

			smsLogin.SendToHandler(16, HttpProxy.getResult());
		} else { // connection error
			smsLogin.SendToHandler(10, smsLogin.getString(ResourceHelper
					.getIdentifier(smsLogin, "R.string.ml_tt_login_10")));
			smsLogin.leftTimes = 1;
		}
		smsLogin.SendToHandler(12, null);
	}
}
