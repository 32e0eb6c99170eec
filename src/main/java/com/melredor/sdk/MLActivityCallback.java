/*
 * Mirrors host activity lifecycle, result and permission callbacks so a channel SDK can receive
 * them. HG6KWSDK installs an adapter and forwards every event except onBackPressed.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface MLActivityCallback {
    void onCreate();

    void onNewIntent(Intent intent);

    void onStart();

    void onResume();
    
    void onPause();

    void onStop();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onRestart();

	void onConfigurationChanged(Configuration newConfig);

	void onRequestPermissionsResult(int requestCode, String[] permissions,
									int[] grantResults);

	void onBackPressed();
}
