/*
 * Routes taps on the SMS login screen by comparing the view's id with each button's id: code
 * request, login, service page, phone registration, or back to the password login.
 */
package com.solnomex.account;

import android.content.Intent;
import android.view.View;

class SmsLoginClickListener implements View.OnClickListener {
	SmsLoginClickListener(SmsLogin smsLogin) {
		this.smsLogin = smsLogin;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == this.smsLogin.btn_sms_getvcode.getId()){
			this.smsLogin.getPhoneVcode();
			}
			if (view.getId() == this.smsLogin.btn_sms_login_sure.getId()){
			this.smsLogin.smsLogin();
			}
			if (view.getId() == this.smsLogin.btn_user_service.getId()){
			Intent intent = new Intent(this.smsLogin, ServiceGame.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.smsLogin.startActivity(intent);
			}

			// Leaving for registration or for the login screen finishes this activity, while the
			// service page opens on top of it.
			if (view.getId() == this.smsLogin.btn_sms_reg_phone.getId()){
			Intent intent1 = new Intent(this.smsLogin, AccountRegist.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.smsLogin.startActivity(intent1);
			this.smsLogin.finish();
			}
			if (view.getId() == this.smsLogin.btn_sms_backto_login.getId()){
			// Auto-login is switched off before returning to the login screen.
			this.smsLogin.preferences.edit().putBoolean("bAutoLogin", false)
			.commit();
			Intent intent2 = new Intent(this.smsLogin, Login.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.smsLogin.startActivity(intent2);
			this.smsLogin.finish();	
			}
	}

	final SmsLogin smsLogin;
}
