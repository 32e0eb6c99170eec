/*
 * Starts a user login: it checks the listener and activity, and it skips the request when the
 * Login screen is already on top or the fast-click check fires. It then reads the saved account
 * preferences and either runs a silent refresh-token login or opens the Login activity. The static
 * fields hold state shared between Login, the cancel button of the loading dialog and the
 * background request thread. The listener stored by Login is the one that getLoginCallback later
 * hands out. Login must run before doAutoLogin, because it assigns preferences.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MelreDor {
	/**
	 * Replaced on every Login call, including by null, and kept static so other screens can reach
	 * it through getLoginCallback.
	 */
	private static OnLoginListener loginCallBack = null;
	final static String LOGGER_TAG = "MLSDK";
	static SharedPreferences preferences;
	static Dialog loadingDialog;
	/**
	 * Loaded from preferences in Login and cleared by the dialog's cancel button; the background
	 * thread reads it only after its two-second wait to decide whether to send the request.
	 */
	static boolean autoLogin = false;
	private static boolean flag2 = false;
	/**
	 * Once true, the cancel button no longer opens the Login screen, because the request is
	 * already under way.
	 */
	static boolean isAutoLogining = false;

	public static void Login(final Activity activity, OnLoginListener loginCallBack) {
		MelreDor.loginCallBack = loginCallBack;
		if (MelreDor.loginCallBack == null) {
			Log.e(LOGGER_TAG, "MGame loginCallBack is null");
			return;
		}
		if(activity == null)
		{
			Log.e(LOGGER_TAG, "MGame login activity is null");
			return;
		}
		// With short-circuit evaluation the fast-click check runs only when Login is not on top;
		// either condition makes the call return with the new listener already stored but no
		// screen opened.
		if (isTopActivity() || MLSdkUtils.isFastClick()) {
			Log.d(LOGGER_TAG, "Fast Click ..");
			return;
		}
		preferences = activity.getSharedPreferences("AccountInfo",
				Context.MODE_PRIVATE);
		autoLogin = preferences.getBoolean("bAutoLogin", false);
		flag2 = preferences.getBoolean("flag2", false);
		String loginType = preferences.getString("loginType", "");
		// A saved "weixin" login type turns auto-login off in memory and in storage, so this call
		// opens the Login screen, as will later calls while both stored flags stay false.
		if (loginType.equals("weixin")) {
			autoLogin = false;
			preferences.edit().putBoolean("bAutoLogin", false).commit();
			preferences.edit().putBoolean("flag2", false).commit();
		}
		// Both flags must be true; for example, bAutoLogin true with flag2 false goes to the Login
		// screen.
		if (autoLogin && flag2) {
			doAutoLogin(activity);
			return;
		}
		startActivity(activity);
	}

	private static void doAutoLogin(final Activity activity) {
		// Reset before each attempt so that a cancel during the wait still opens the Login screen.
		isAutoLogining = false;
		MLSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Android views must be created and shown on the main thread. The cancel listener
				// clears autoLogin, which makes the background thread skip the request after its
				// sleep.
				loadingDialog = LoadingDialog.createLoadingDialog(activity,
						activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_5")),
						activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_6")),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								autoLogin = false;
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								if (!isAutoLogining) {
									Intent intentAutoLogin = new Intent(activity, Login.class);
									activity.startActivity(intentAutoLogin);
								}
							}
						});
				loadingDialog.show();

				// The wait and the network call run off the main thread; the two-second sleep is
				// the window in which the user can cancel.
				new Thread() {
					public void run() {
						android.os.SystemClock.sleep(2000);
						MLSDK.getInstance().runOnMainThread(new Runnable() {
							@Override
							public void run() {
								// The cancel button may already have dismissed the dialog, hence
								// the check.
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
						});
						if (autoLogin) {
							isAutoLogining = true;
							Map<String, String> params = new HashMap<String, String>();
							params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
							// A missing token is sent as an empty string.
							params.put("refreshToken", preferences.getString("refreshToken", ""));
							Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
							// The signature covers the finished body and the header map and is
							// then added as a header, so params must not change after this point.
							String X_App_Sign = MLHttpUtils.Sign(params, headerParams, MLSDK.getInstance().getAppKey());
							headerParams.put("X-App-Sign", X_App_Sign);
							if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/AutoLogin", params,
									headerParams)) {
								try {
									JSONObject json = new JSONObject(HttpProxy.getResult());
									if (json.getInt("result") == 200) {
										// onSuccess runs on this background thread and receives
										// only the "data" object, so the "loginType" added to the
										// outer object does not reach it.
										if (getLoginCallback() != null) {
											json.put("loginType", "phone");
											getLoginCallback().onSuccess(json.getJSONObject("data"));
											preferences.edit().putString("loginType", "phone").commit();
										}
										
										// The token is stored even without a listener. If "data"
										// has no refreshToken, the JSONException skips the
										// bAutoLogin write, even though onSuccess has already run.
										JSONObject dataJsonObj = json.getJSONObject("data");
										preferences.edit().putString("refreshToken", dataJsonObj.getString("refreshToken")).commit();
										preferences.edit().putBoolean("bAutoLogin", true).commit();
									} else {
										Intent intentAutoLogin = new Intent(activity, Login.class);
										activity.startActivity(intentAutoLogin);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Intent intentAutoLogin = new Intent(activity, Login.class);
								activity.startActivity(intentAutoLogin);
							}
						}
					}
				}.start();
			}
		});
	}

	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, Login.class);
		activity.startActivity(intent);
	}

	/**
	 * Logs when the listener is missing but still returns null, so callers must check.
	 */
	public static OnLoginListener getLoginCallback() {
		if (loginCallBack == null) {
			Log.e(LOGGER_TAG, "msg:loginCallBack is null");
		}
		return loginCallBack;
	}

	/**
	 * Returns true when the top activity's class name contains the Login class name, so a name
	 * such as "com.solnomex.account.LoginX" also matches; returns false when the SDK has no
	 * context.
	 */
	private static boolean isTopActivity() {
		Context context = MLSDK.getInstance().getContext();
		if(context == null)
			return false;
		boolean isTop = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
		Log.d(LOGGER_TAG, "isTopActivity = " + cn.getClassName());
		if (cn.getClassName().contains("com.solnomex.account.Login")) {
			isTop = true;
		}
		Log.d(LOGGER_TAG, "isTop = " + isTop);
		return isTop;
	}
}
