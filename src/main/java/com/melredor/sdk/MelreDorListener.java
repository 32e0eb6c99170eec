/*
 * Callbacks the game implements to get SDK results: login and account switches as raw Maps, plus
 * payment, screen capture, tokens and code/message pairs.
 */
package com.melredor.sdk;

import android.graphics.Bitmap;

import com.melredor.sdk.verify.MelreDorToken;

import java.util.Map;

/**
 * The game's callbacks from the SDK.
 */
public interface MelreDorListener {
	void onInitResult(MLInitResult initResult);

	void onLoginResult(Map info);

	void onSwitchAccount(Map info);

	void onSwitchAccount();

	void onPayResult(MLPayResult payResult);

	void onScreenCapturer(IScreenCapturerCallBack iScreenCapturerCallBack);

	/**
	 * The only callback that returns a value, so the SDK pulls this Bitmap from the game.
	 */
	Bitmap onBitmap();

	void onCustomData(String data);

	void onAuthResult(MelreDorToken token);

	/**
	 * code is one of MLCode's values.
	 */
	void onResult(int code, String msg);

	void onLogout();
}
