/*
 * Gives every MLActivityCallback method an empty body, so a plugin extends this class and
 * overrides only the lifecycle events it needs.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * An MLActivityCallback that does nothing; plugins override what they need.
 */
public class MLActivityCallbackAdapter implements MLActivityCallback {
	public void onCreate() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	/**
	 * By default activity results and permission answers are dropped, so a plugin that asks for
	 * either must override the matching method.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRestart() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onBackPressed() {
	}
}
