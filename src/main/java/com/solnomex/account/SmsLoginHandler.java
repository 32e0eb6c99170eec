/*
 * Runs on the UI thread and dispatches posted messages by code to SmsLogin: toasts, countdown text
 * on the button, and the two server replies. Any other code falls through with no action.
 */
package com.solnomex.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class SmsLoginHandler extends Handler {

	SmsLoginHandler(SmsLogin smsLogin) {
		this.smsLogin = smsLogin;
	}

	@Override
	public void handleMessage(Message message) {
		
		switch (message.what) {
		case 10: // toast info
			Toast.makeText(smsLogin, message.obj.toString(), Toast.LENGTH_SHORT).show();
			break;

		case 14: // update btn time
			smsLogin.ShowBtnState(Integer.parseInt(message.obj.toString()));
			break;

		case 16: // get vcodefinish
			smsLogin.getVcodeFinish(message.obj.toString());
			break;

		case 20: // phongLogin
			smsLogin.smsPhongLoginFinish(message.obj.toString());
			break;
		}
	}
	
	final SmsLogin smsLogin;
}
