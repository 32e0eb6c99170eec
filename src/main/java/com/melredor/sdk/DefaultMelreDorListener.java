/*
 * A listener whose callbacks all do nothing, except onBitmap, which logs and returns null.
 * Subclasses can override only the callbacks they need.
 */
package com.melredor.sdk;

import android.graphics.Bitmap;
import android.util.Log;

import com.melredor.sdk.verify.MelreDorToken;

import java.util.Map;

public class DefaultMelreDorListener implements MelreDorListener {
	@Override
	public void onInitResult(MLInitResult initResult) {
	}
	
	@Override
	public void onLoginResult(Map info) {

	}
	
	@Override
	public void onSwitchAccount(Map info) {
	}
	
	@Override
	public void onSwitchAccount() {
		
	}
	
	@Override
	public void onPayResult(MLPayResult payResult) {

	}
	
	@Override
	public void onScreenCapturer(IScreenCapturerCallBack iScreenCapturerCallBack) {
		
	}

	@Override
	public Bitmap onBitmap() {
		 Log.e("defult","Bitmap is null");
		// Callers get no bitmap unless a subclass overrides this.
		return null;
	}





	@Override
	public void onCustomData(String data) {

	}

	@Override
	public void onAuthResult(MelreDorToken token) {

	}

	@Override
	public void onResult(int code, String msg) {

	}

	@Override
	public void onLogout() {
		
	}

	
}
