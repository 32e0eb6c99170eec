/*
 * Activity for phone-number login by SMS code. Button taps go through SmsLoginClickListener, and
 * requests run on VcodeRequestThread or VcodeLoginThread. Their replies come back through
 * SmsLoginHandler to getVcodeFinish or smsPhongLoginFinish on the UI thread. A successful code
 * request starts a CountdownThread, which shares leftTimes and bGeting with this class. onDestroy
 * saves the remaining time to preferences so that onCreate can resume the countdown.
 */
package com.solnomex.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnomex.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsLogin extends Activity {
	/**
	 * True while a countdown runs; blocks new code requests and a second countdown thread. Set by
	 * setVcodeBtnState, cleared only in ShowBtnState when the count reaches 0.
	 */
	boolean bGeting;

	Button btn_sms_backto_login, btn_sms_getvcode, btn_sms_login_sure;
	Button btn_sms_reg_phone, btn_user_service;
	/**
	 * The handler is created with the activity on the UI thread, so messages posted from the
	 * worker threads are handled there.
	 */
	Handler handler = new SmsLoginHandler(this);

	/**
	 * Seconds left in the code countdown; CountdownThread writes it and onDestroy reads it to save
	 * the deadline.
	 */
	int leftTimes;
	private View.OnClickListener OCL = new SmsLoginClickListener(this);
	/**
	 * The "AccountInfo" store opened in onCreate, which holds the countdown deadline and the login
	 * token and flags.
	 */
	SharedPreferences preferences;
	private TextView edt_sms_username, edt_sms_vcode;

	/**
	 * Posts code what with text msg to the handler: 10 shows a toast, 14 updates the button, 16
	 * and 20 carry server replies. Codes 11 and 12 are ignored by the handler.
	 */
	final void SendToHandler(int what, String msg) {
		Message message = new Message();
		message.what = what;
		message.obj = msg;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	/**
	 * leftTime > 0 shows the countdown text and the alternate drawable; 0 or less restores the
	 * normal button and re-enables requests.
	 */
	final void ShowBtnState(int leftTime) {
		if (leftTime > 0) {
			btn_sms_getvcode.setBackgroundResource(ResourceHelper
					.getIdentifier(this, "R.drawable.sl_btn_get_vercode1"));
			btn_sms_getvcode.setTextColor(Color.rgb(255, 255, 255));
			// The format string takes the seconds left, e.g. 42, as its argument.
			btn_sms_getvcode.setText(String.format(
					getString(ResourceHelper.getIdentifier(this,
							"R.string.ml_tt_left_times")), leftTime));
		} else {
			btn_sms_getvcode.setBackgroundResource(ResourceHelper
					.getIdentifier(this, "R.drawable.sl_btn_get_vercode"));
			btn_sms_getvcode.setText(getString(ResourceHelper.getIdentifier(
					this, "R.string.ml_tt_get_vercode")));
			bGeting = false;
		}
	}

	private void bindEvent() {
		btn_sms_getvcode.setOnClickListener(OCL);
		btn_sms_login_sure.setOnClickListener(OCL);
		btn_user_service.setOnClickListener(OCL);
		btn_sms_reg_phone.setOnClickListener(OCL);
		btn_sms_backto_login.setOnClickListener(OCL);
	}

	final void getVcodeFinish(String reply) {
		try {
			JSONObject json = new JSONObject(reply);
			int result = json.getInt("result");
			// Only a 200 result starts the 60-second lockout, and the server's msg is toasted
			// either way. A reply that fails to parse only prints a stack trace, so the user sees
			// nothing.
			if (result == 200) {
				setVcodeBtnState(60);
			}
			SendToHandler(10, json.getString("msg"));
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace();
		}
	}

	private void initData() {
		edt_sms_username = (TextView) findViewById(ResourceHelper
				.getIdentifier(this, "R.id.edt_sms_username"));
		edt_sms_vcode = (TextView) findViewById(ResourceHelper.getIdentifier(
				this, "R.id.edt_sms_vcode"));
		btn_sms_getvcode = (Button) findViewById(ResourceHelper.getIdentifier(
				this, "R.id.sms_btn_getVcode"));
		btn_sms_login_sure = (Button) findViewById(ResourceHelper
				.getIdentifier(this, "R.id.btn_sms_submit"));
		btn_user_service = (Button) findViewById(ResourceHelper.getIdentifier(
				this, "R.id.btn_user_service"));
		btn_sms_reg_phone = (Button) findViewById(ResourceHelper.getIdentifier(
				this, "R.id.btn_sms_phong_login"));
		btn_sms_backto_login = (Button) findViewById(ResourceHelper
				.getIdentifier(this, "R.id.btn_sms_backto_login"));
	}

	/**
	 * Returns if a countdown is already running; bGeting is set before the new thread starts.
	 */
	private void setVcodeBtnState(int time) {
		if (bGeting) {
			return;
		}
		bGeting = true;
		new CountdownThread(this, time).start();
	}

	final void smsPhongLoginFinish(String reply) {
		try {
			JSONObject json = new JSONObject(reply);
			int result = json.getInt("result");
			if (result == 200) { // success
				JSONObject data = json.getJSONObject("data");
				// loginType is added to the same data object that is later handed to onSuccess. If
				// refreshToken is missing, getString throws before anything is stored, and the
				// activity stays open without any callback.
				data.put("loginType", "phone");
				this.preferences.edit().putString("refreshToken", data.getString("refreshToken")).commit();
				this.preferences.edit().putBoolean("bAutoLogin", true).commit(); // set true
				this.preferences.edit().putBoolean("flag2", true).commit();
				this.preferences.edit().putString("loginType", "phone").commit();
				// On success the callback gets the data object and the activity closes; on failure
				// it gets the numeric result code instead.
				if (MelreDor.getLoginCallback() != null) {
					MelreDor.getLoginCallback().onSuccess(json.getJSONObject("data"));
				}
								
				finish(); // close activity
			} else { // error
				if (MelreDor.getLoginCallback() != null) {
					MelreDor.getLoginCallback().onFailure(result);
				}
				SendToHandler(10, json.getString("msg"));
			}
		} catch (JSONException expt) {
			expt.printStackTrace();
		}
	}

	protected void getPhoneVcode() {
		// Taps are ignored while a countdown runs, and the countdown only begins once the server
		// answers 200.
		if (bGeting) {
			return;
		}
		String phone = edt_sms_username.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this,
					"R.string.ml_tt_login_12")));
			return;
		}
		new VcodeRequestThread(this, phone).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this,
				"R.layout.sl_tt_sms_login"));
		preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
		// initData must follow setContentView, since it looks up views in that layout, and must
		// come before bindEvent, which dereferences the buttons.
		initData();
		bindEvent();
		// vCodeLeftTime is an absolute deadline in milliseconds; a deadline saved 45,500 ms ahead
		// resumes at 45 seconds. A stored 0 or a deadline already passed leaves the button idle.
		long diffTime = preferences.getLong("vCodeLeftTime", 0L)
				- System.currentTimeMillis();
		if (diffTime > 0L) { // left time > 0, init button
			setVcodeBtnState((int) diffTime / 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves now plus the remaining seconds so a new instance can resume; leftTimes 30 stores a
		// deadline 30,000 ms ahead. With no countdown running, the value is reset to 0.
		if (bGeting) {
			preferences
					.edit()
					.putLong("vCodeLeftTime",
							System.currentTimeMillis() + leftTimes * 1000)
					.commit();
		} else {
			preferences.edit().putLong("vCodeLeftTime", 0L).commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so back does nothing here. Other keys also return
		// false without calling super.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	protected void smsLogin() {
		String username = edt_sms_username.getText().toString().trim();
		String vcode = edt_sms_vcode.getText().toString().trim();
		// The phone number is checked before the code, so only the first missing field is
		// reported.
		if (TextUtils.isEmpty(username)) { // phone num empty
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this,
					"R.string.ml_tt_login_14")));
		} else if (TextUtils.isEmpty(vcode)) { // vcode empty
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this,
					"R.string.ml_tt_login_11")));
		} else { // start login
			new VcodeLoginThread(this, username, vcode).start();
		}
	}
}
