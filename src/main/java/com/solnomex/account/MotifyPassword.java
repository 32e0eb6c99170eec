/*
 * Lets the user change a password. The username, old password and new password are checked for
 * being non-empty, then a background thread posts the RSA-encrypted passwords with signed headers
 * to "/Passwd". Results reach the UI through a Handler using codes: 10 shows a toast, 11 shows the
 * loading dialog, 12 dismisses it, and 17 or 18 parses the server reply. A result of 200 shows a
 * toast, opens Login and finishes; any other result shows the server's "msg". The back key is
 * swallowed, so the user leaves only through the buttons.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MotifyPassword extends Activity {
	Button mFindPwBtn, mBackBtn, mSetSubmitBtn;
	private EditText mSetUsernameEdt, mSetOldPwEdt, mSetNewPwEdt;
	SharedPreferences preferences;
	Dialog loadingDialog;

	/**
	 * Runs on the main thread from the handler, before the code-12 dismissal, because the worker
	 * sends 17 first. On result 200 the toast is queued, then Login opens and this activity
	 * finishes; a malformed reply is only logged.
	 */
	final void SetPwFinish(String reply) {
		try {
			JSONObject json = new JSONObject(reply);
			if (json.getInt("result") == 200) {
				SendToHandler(10, getString(ResourceHelper.getIdentifier(MotifyPassword.this, "R.string.ml_tt_login_20")));
				Intent intent = new Intent(MotifyPassword.this, Login.class);
				startActivity(intent);
				finish();
			} else {
				SendToHandler(10, json.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Trimming makes a field that holds only spaces count as empty.
	 */
	final void SubmitSetMotifyPassword() {
		final String username = mSetUsernameEdt.getText().toString().trim();
		final String oldPw = mSetOldPwEdt.getText().toString().trim();
		final String newPw = mSetNewPwEdt.getText().toString().trim();
		// The fields are checked in order and the first empty one is reported; with username and
		// old password both empty, only the username message appears.
		if (username == null || "".equals(username)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(MotifyPassword.this, "R.string.ml_tt_login_14")));
			return;
		}
		if (oldPw == null || "".equals(oldPw)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(MotifyPassword.this, "R.string.ml_tt_login_15")));
			return;
		}
		if (newPw == null || "".equals(newPw)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(MotifyPassword.this, "R.string.ml_tt_login_16")));
			return;
		}

		// The request runs off the main thread, and every UI change goes back through
		// SendToHandler.
		new Thread() {
			@Override
			public void run() {
				boolean flag;
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
				params.put("userName", username);
				// Both passwords are RSA-encrypted with the SDK public key using UTF-8; the
				// username is sent as plain text.
				params.put("password", RSAUtils.encrypt(oldPw, MLSDK.
						getInstance().getPublicKey(), "utf-8"));
				params.put("npassword", RSAUtils.encrypt(newPw, MLSDK.
						getInstance().getPublicKey(), "utf-8"));
				Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
				// The signature is computed only after all four body fields are set, because it
				// covers them.
				String X_App_Sign = MLHttpUtils.Sign(params, headerParams, MLSDK.getInstance().getAppKey());
				headerParams.put("X-App-Sign", X_App_Sign);
				// Shows the loading dialog through the handler before the request blocks this
				// thread.
				SendToHandler(11, getString(ResourceHelper.getIdentifier(MotifyPassword.this, "R.string.ml_tt_login_9")));
				flag = HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Passwd",
						params, headerParams);
				Log.e("MANWEI","flag:"+flag);
				// On success the raw body travels as code 17; on a failed post a generic error
				// toast is shown.
				if(flag)
					SendToHandler(17, HttpProxy.getResult());
			 else 
					SendToHandler(10, getString(ResourceHelper.getIdentifier(MotifyPassword.this, "R.string.ml_tt_login_17")));
				// Sent last in every case, so the handler dismisses the dialog only after the
				// reply or error message has been processed, since messages from one thread are
				// handled in send order.
				SendToHandler(12, null);
			}
		}.start();
	}

	final void SendToHandler(int what, String obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		if (handler != null)
			handler.sendMessage(msg);
	}

	/**
	 * A Handler made with the no-argument constructor uses the looper of the thread that builds
	 * the activity, which is the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// Codes 10, 11, 17 and 18 need a non-null obj; only code 12 is sent with null.
				Toast.makeText(MotifyPassword.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
				break;
			case 11:
				// Any earlier dialog is dismissed before it is replaced, so repeated submits do
				// not stack dialogs.
				if (loadingDialog != null)
					loadingDialog.dismiss();
				loadingDialog = LoadingDialog.createLoadingDialog(MotifyPassword.this, msg.obj.toString(), null, null);
				loadingDialog.show();
				break;
			case 12:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				break;
			// Codes 17 and 18 both parse a server reply.
			case 17:
			case 18:
				SetPwFinish(msg.obj.toString());
				break;
			}
		}
	};

	private View.OnClickListener OCL = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent;
			if (view.getId() == mBackBtn.getId()) {
				// Clearing bAutoLogin makes the next MelreDor.Login open the Login screen instead
				// of signing in silently.
				preferences.edit()
						.putBoolean("bAutoLogin", false).commit();
				intent = new Intent(MotifyPassword.this, Login.class);

			} else if (view.getId() == mFindPwBtn.getId()) {
				intent = new Intent();
				intent.setClass(MotifyPassword.this, FindPassword.class);

			} else if (view.getId() == mSetSubmitBtn.getId()) {
				// Submit returns early, so the activity stays open while the request runs.
				SubmitSetMotifyPassword();
				return;
			} else {
				return;
			}
			// Both navigation branches reuse an existing top instance of the target, then close
			// this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}

	};

	private void BindEvent() {
		mBackBtn.setOnClickListener(OCL);
		mFindPwBtn.setOnClickListener(OCL);
		mSetSubmitBtn.setOnClickListener(OCL);
	}

	private void InitCtrls() {
		mFindPwBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_to_findpw"));
		mBackBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_backto_login"));
		mSetSubmitBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_setting_submit"));
		mSetUsernameEdt = (EditText) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_setting_username"));
		mSetOldPwEdt = (EditText) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_setting_oldpw"));
		mSetNewPwEdt = (EditText) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_setting_newpw"));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.sl_tt_pw_setting"));
		InitCtrls();
		BindEvent();
		preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed; other keys return false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return false;
			}
	}
}
