/*
 * Runs an Android screen where a user registers an account with a name, password and verification
 * code, and can request that code or leave for other screens. Button clicks go to one listener;
 * each network request runs on its own thread and reports back by posting numbered messages to the
 * handler, which shows toasts and loading dialogs and parses the JSON replies. A countdown thread
 * shares leftTimes and bGeting with the UI to block repeated code requests. onDestroy stores the
 * countdown's deadline in the "AccountInfo" preferences and onCreate resumes from it. After a
 * successful registration the user may save an image of the form before the login screen opens
 * with the new credentials.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solnomex.utils.CustomDialog;
import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AccountRegist extends Activity {

	Button mGetVcodeBtn, mBackBtn,
			btn_to_smsLogin,
			btn_user_service,
			mAccountRegistBtn; //账号快速注册按钮

	LinearLayout layoutRes;

	// 账号注册单元
	private EditText edt_account_name,  edt_account_pw,
			edt_account_vcode;

	/**
	 * Seconds left in the code countdown; the countdown thread decrements it, and onDestroy both
	 * reads it and zeroes it to end that thread.
	 */
	int leftTimes = 0;
	/**
	 * Chosen before a registration reply is posted, so registerFinish knows which fields to pass
	 * on; only 2 is ever set here.
	 */
	int registerType = 0;
	boolean bGeting = false;// 是否开始验证码计时
	SharedPreferences preferences;

	Dialog loadingDialog;
	
	/**
	 * Created with the activity, so it handles messages on the main thread; worker threads post
	 * here instead of touching views. Codes: 10 toast, 11 loading dialog, 12 hide it, 14 countdown
	 * tick, 15 register reply, 16 code reply.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage( Message msg) {
			
			switch(msg.what)
			{
			case 10:
				Toast.makeText(AccountRegist.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 11:
				// Dismisses any earlier dialog first, so two overlapping requests leave only one
				// spinner on screen.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				loadingDialog = LoadingDialog.createLoadingDialog(
						AccountRegist.this, msg.obj.toString(), null, null);
				loadingDialog.show();
				break;
			case 12:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				break;
			case 14:
				ShowBtnState(Integer.parseInt(msg.obj.toString()));
				break;
			case 15:
				Log.d("Regist", msg.obj.toString());
				registerFinish(msg.obj.toString());
				break;
			case 16:
				Log.d("Regist", msg.obj.toString());
				getVcodeFinish(msg.obj.toString());
				break;
			}
		}

	};
	
	/**
	 * Dispatches by comparing view ids, so each button needs a distinct id for its branch to be
	 * reached.
	 */
	private View.OnClickListener OCL = new View.OnClickListener() {

		@Override
		public void onClick( View v) {
			
			if (v.getId() == btn_user_service.getId()) {
				Intent intent = new Intent();
				intent.setClass(AccountRegist.this, ServiceGame.class);
				AccountRegist.this.startActivity(intent);
			} else if (v.getId() == btn_to_smsLogin.getId()) {
				Intent intent = new Intent();
				intent.setClass(AccountRegist.this, SmsLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else if (v.getId() == mAccountRegistBtn.getId()) {
				accountRegister();
			} else if (v.getId() == mGetVcodeBtn.getId()) {
				getVcode();
			} else if (v.getId() == mBackBtn.getId()) {
				// Turns auto-login off before returning, so the login screen does not sign in
				// again at once.
				preferences.edit().putBoolean("bAutoLogin", false).commit();
				Intent intent = new Intent(AccountRegist.this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}
	};
	
	private void BindEvent() {
		btn_user_service.setOnClickListener(OCL);
		btn_to_smsLogin.setOnClickListener(OCL);
		mAccountRegistBtn.setOnClickListener(OCL);
		mGetVcodeBtn.setOnClickListener(OCL);
		mBackBtn.setOnClickListener(OCL);
	}

	/**
	 * Views are looked up by resource name at runtime; this must run after setContentView, or
	 * every lookup returns null.
	 */
	private void InitCtrls() {
		
		
		layoutRes = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "R.id.layout_account_reg"));
		
		
		btn_user_service = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_user_service"));
		btn_to_smsLogin = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_to_smsLogin"));
		mAccountRegistBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_account_reg"));
		mGetVcodeBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_getVcode"));
		edt_account_name = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_account_name"));
		edt_account_pw = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_account_pw"));
		edt_account_vcode = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_account_vcode"));
		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_regbackto_login"));

	}

	/**
	 * Message text travels in obj; code 12 sends null, which that case never reads.
	 */
	final void SendToHandler(int what, String msg) {
		Message m = new Message();
		m.what = what;
		m.obj = msg;
		if (handler != null)
			handler.sendMessage(m);
	}

	/**
	 * Called once per countdown tick: a positive value shows the remaining seconds, and 0 restores
	 * the request label and clears bGeting so a new code can be requested.
	 */
	final void ShowBtnState(int leftTime) {
		if(leftTime > 0){
			mGetVcodeBtn
					.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.sl_btn_get_vercode1"));
			mGetVcodeBtn.setTextColor(Color.rgb(255, 255, 255));
			mGetVcodeBtn.setText(String.format(
					getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_left_times")), leftTime));
		}
		else{
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.sl_btn_get_vercode"));
			mGetVcodeBtn.setText(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_get_vercode")));
			bGeting = false;
		}
	}

	/**
	 * Checks name, then password, then code, and shows a different toast for the first one left
	 * empty; only when all three are filled does the request start.
	 */
	final void accountRegister() {

		final String nickName = edt_account_name.getText().toString().trim();
		final String pw = edt_account_pw.getText().toString().trim();
		final String vcode = edt_account_vcode.getText().toString().trim();
		if (nickName != null && !"".equals(nickName)) {
			if (pw != null && !"".equals(pw)) {
				if (vcode != null && !"".equals(vcode)) {

					new Thread() {
						public void run() {
							Map params = new HashMap();
							params.put("channelId", Integer.toString(MLSDK.getInstance()
									.getCurrChannel()));
							params.put("userName", nickName);
							// The password is encrypted with the SDK's public key before it is
							// added to the request.
							params.put("password", RSAUtils.encrypt(pw, MLSDK
									.getInstance().getPublicKey(), "utf-8"));
							params.put("vcode", vcode);

							// The signature is computed over the finished parameter map and the
							// headers, so any new parameter must be added before this step.
							Map headers = MLHttpUtils.getHeaderParams();
							headers.put(
									"X-App-Sign",
									MLHttpUtils.Sign(params, headers, MLSDK
											.getInstance().getAppKey()));
							SendToHandler(
									11,
									getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_login_9")));
							// The raw reply is read back from HttpProxy after the post, then
							// handed to registerFinish through message 15.
							if (HttpProxy.sendPost(HttpProxy.getLoginUrl()
									+ "/Register", params, headers)) {
								registerType = 2;
								SendToHandler(15, HttpProxy.getResult());
							} else {
								SendToHandler(
										10,
										getString(ResourceHelper.getIdentifier(AccountRegist.this,
												"R.string.ml_tt_login_10")));
							}
							// Sent on success and on failure, so the loading dialog closes either
							// way.
							SendToHandler(12, null);
						};
					}.start();

				} else {
					SendToHandler(
							10,
							getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_11")));
				}
			} else {
				SendToHandler(
						10,
						getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_3")));
			}
		} else {
			SendToHandler(
					10,
					getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_2")));
		}
	}

	final void getVcode() {
		// While a countdown runs, a tap on the code button does nothing.
		if (bGeting)
			return;
		final String nickName = edt_account_name.getText().toString().trim();
		if (nickName != null && !"".equals(nickName)) {

			new Thread() {
				public void run() {
					Map params = new HashMap();
					params.put("channelId", Integer.toString(MLSDK.getInstance()
							.getCurrChannel()));
					params.put("sendTo", nickName);
					params.put("sysType",  "Register");

					Map headers = MLHttpUtils.getHeaderParams();
					headers.put(
							"X-App-Sign",
							MLHttpUtils.Sign(params, headers, MLSDK
									.getInstance().getAppKey()));
					SendToHandler(
							11,
							getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_login_13")));
					if (HttpProxy.sendPost(HttpProxy.getLoginUrl()
							+ "/SendVerifyCode", params, headers)) {
						SendToHandler(16, HttpProxy.getResult());
					} else {
						SendToHandler(
								10,
								getString(ResourceHelper.getIdentifier(AccountRegist.this,
										"R.string.ml_tt_login_10")));
						leftTimes = 1;
					}
					SendToHandler(12, null);
				};
			}.start();

		} else {
			SendToHandler(
					10,
					getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_12")));
		}
	}

	final void getVcodeFinish(String s) {
		try {
			JSONObject json = new JSONObject(s);
			// Only a result of 200 starts the 60-second countdown; the server's msg is shown as a
			// toast in every case.
			if (json.getInt("result") == 200) {
				setVcodeBtnState(60);
			}
			SendToHandler(10, json.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	final void registerFinish(String s) {
		try {
			JSONObject json = new JSONObject(s);
			if (json.getInt("result") == 200) {
				String nickOrMail = "", pw = "";
				// For type 1 the name and password stay empty strings; for type 2 the values come
				// from the form again.
				switch (registerType) {
				case 1:// mail
					break;
				case 2:// nick
					nickOrMail = edt_account_name.getText().toString().trim();
					pw = edt_account_pw.getText().toString().trim();
					break;
				}
				Intent intent = new Intent(this, Login.class);
				// The login screen gets the raw reply along with the name and password.
				intent.putExtra("regSucc", s);
				intent.putExtra("username", nickOrMail);
				intent.putExtra("password", pw);
				
				// This screen stays open until the user answers the save-image dialog, which then
				// starts the login screen and finishes this one.
				saveCurrentImage(intent);
			} else {
				SendToHandler(10, json.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存当前图片
	 */
	private void saveCurrentImage(final Intent login) {
		CustomDialog.Builder b = new CustomDialog.Builder(this);
		b.setPositiveButton(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Captures the registration layout as a bitmap and saves it to the gallery; it is
				// recycled once saved.
				Bitmap bmp = MLSdkUtils.getViewBitmap(layoutRes);
				MLSdkUtils.saveImageToGallery(AccountRegist.this, bmp);
				bmp.recycle();
				dialog.dismiss();
				startActivity(login);
				finish();
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity(login);
				finish();
			}
		});
		b.create().show();
	}

	/**
	 * Starts at most one countdown. For 60 it posts 59, 58 and so on, one per second, down to 0,
	 * where ShowBtnState resets the button.
	 */
	private void setVcodeBtnState(final int time)
	{
		if(bGeting)
			return;
		bGeting = true;
		new Thread() {
			public void run() {
				// Setting leftTimes to 0 from outside ends the loop at its next check.
				leftTimes = time;
				while (leftTimes > 0) {
					leftTimes--;
					SendToHandler(14, Integer.toString(leftTimes));
					SystemClock.sleep(1000);
				}
			};
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.sl_tt_reg_account"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Preferences must be loaded before the countdown check below and before any click reads
		// them.
		preferences = this
				.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
		InitCtrls();
		BindEvent();
		// Remaining time is the stored deadline minus now. For example, 12345 ms left gives 12 and
		// the countdown resumes at 12 seconds; a stored 0 gives a negative value and nothing
		// starts.
		long time = preferences.getLong("vCodeLeftTime", 0)
				- System.currentTimeMillis();

		if (time > 0)
			setVcodeBtnState((int) time /1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stores an absolute deadline so the time spent away also counts: with 25 seconds left it
		// saves now plus 25000 ms. With no countdown it stores 0.
		if (bGeting)
			preferences
					.edit()
					.putLong("vCodeLeftTime",
							System.currentTimeMillis() + leftTimes * 1000)
					.commit();
		else
			preferences.edit().putLong("vCodeLeftTime", 0).commit();
		// Ends the countdown thread; onCreate resumes the countdown from the stored deadline.
		leftTimes = 0;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		case (KeyEvent.KEYCODE_BACK):
			return true;
		}
		return false;
	}

}
