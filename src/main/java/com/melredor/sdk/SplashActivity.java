package com.melredor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import org.egret.launcher.sysgml.MainActivity;

/**
 * The launcher: shows the splash picture while it fades in, then opens the game.
 */
public class SplashActivity extends Activity {
	private static final long SPLASH_MS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by name at run time, not through a generated id.
		setContentView(getResources().getIdentifier("activity_splash", "layout", getPackageName()));
		// The layout's root view, the first child of the content frame.
		View splash = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		Animation fade = new AlphaAnimation(0.3f, 1.0f);
		fade.setDuration(SPLASH_MS);
		// The game opens from this listener, so the splash lasts as long as the fade: 2000 ms,
		// from 0.3 to full opacity.
		fade.setAnimationListener(new SplashAnimationListener(this));
		splash.startAnimation(fade);
	}

	/** The end of the splash: the game's activity takes over. */
	void startGame() {
		startActivity(new Intent(this, MainActivity.class));
		// Finished so that back from the game does not return to the splash.
		finish();
	}
}
