package com.solnomex.account;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

class VcodeRequestThread extends Thread {
	final SmsLogin smsLogin;
	VcodeRequestThread(SmsLogin smslogin, String s) {
		smsLogin = smslogin;
		username = s;
	}
	
	private final String username;
	@Override
	public void run() {
		// Parameters for SendVerifyCode; sysType "Login" asks for a login code.
		HashMap hashmap = new HashMap();
		hashmap.put("channelId", MLSDK.getInstance().getCurrChannel() + "");
		hashmap.put("sendTo", username);
		hashmap.put("sysType", "Login");
		Map hashmap2 = MLHttpUtils.getHeaderParams();
		// The signature covers both the body and header maps, so the headers must be complete
		// before signing.
		hashmap2.put("X-App-Sign", MLHttpUtils.Sign(hashmap, hashmap2,
				MLSDK.getInstance().getAppKey()));
		smsLogin.SendToHandler(11, smsLogin.getString(ResourceHelper
				.getIdentifier(smsLogin, "R.string.ml_tt_login_13")));
		if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/SendVerifyCode",
				hashmap, hashmap2)) { // connection success

			smsLogin.SendToHandler(16, HttpProxy.getResult());
		} else { // connection error
			smsLogin.SendToHandler(10, smsLogin.getString(ResourceHelper
					.getIdentifier(smsLogin, "R.string.ml_tt_login_10")));
			// Marks one second left; leftTimes is the only state this changes, and bGeting stays
			// as it was.
			smsLogin.leftTimes = 1;
		}
		smsLogin.SendToHandler(12, null);
	}
}
