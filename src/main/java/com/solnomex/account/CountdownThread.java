/*
 * Counts a shared seconds value down once per second on its own thread, posting each new value as
 * code 14 so the UI redraws the button.
 */
package com.solnomex.account;

import android.os.SystemClock;

class CountdownThread extends Thread {

	CountdownThread(SmsLogin smsLogin, int times) {
		this.smsLogin = smsLogin;
		this.times = times;
	}

	@Override
	public void run() {
		smsLogin.leftTimes = times;
		while(smsLogin.leftTimes > 0) {
			smsLogin.leftTimes--;
			smsLogin.SendToHandler(14, Integer.toString(smsLogin.leftTimes));
			SystemClock.sleep(1000);
		}
		
	}
	private final int times;
	final SmsLogin smsLogin;
}
