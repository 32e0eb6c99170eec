/*
 * An Android screen for resetting a forgotten password. The user enters an account name, requests
 * a verification code, and then submits a new password together with that code. Both network
 * requests run on background threads, which post numbered messages through SendToHandler to the
 * main-thread handler. The handler shows toasts and a loading dialog, updates the code button, or
 * parses the JSON reply. The resend countdown runs on a third thread, and its end time is saved to
 * preferences in onDestroy and resumed in onCreate.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FindPassword extends Activity  {
	Button mBackBtn;
	Button mMotifypw;
	Button mRetSubmitBtn;
	Button mGetVcodeBtn;
	Dialog loadingDialog;

	private EditText mRetUsernameEdt, mRetPasswordEdt, mRetVcodeEdt;
	/**
	 * True from the start of a countdown until ShowBtnState sees zero. While true, GetVcode
	 * ignores taps and setVcodeBtnState starts no second countdown.
	 */
	boolean bGeting;
	/**
	 * Seconds remaining in the countdown. The countdown thread writes it, and onDestroy reads it
	 * to compute the stored end time.
	 */
	int leftTimes;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.sl_tt_pw_retrieve"));
		InitCtrls();
		BindEvent();
		
		preferences = getSharedPreferences("AccountInfo", Activity.MODE_PRIVATE);
        // The stored value is an absolute end time in milliseconds, or 0. Subtracting the current
        // time gives the milliseconds remaining, for example 30,500, which resumes a 30-second
        // countdown. A stored 0 gives a negative value, so no countdown starts.
        long diffTime = preferences.getLong("vCodeLeftTimePw", 0);
        diffTime -= System.currentTimeMillis();
        
        if( diffTime > 0 ) {
        	setVcodeBtnState((int)diffTime/1000);
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void InitCtrls(){
		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_backto_login"));
		mMotifypw = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_find_pw"));
		mRetSubmitBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_retrieve_submit"));
		mGetVcodeBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_getVcode"));
		mRetUsernameEdt = (EditText)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_retrieve_username"));
		mRetPasswordEdt = (EditText)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_retrieve_pw"));
		mRetVcodeEdt = (EditText)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_pw_vcode"));
	}

	private void BindEvent(){
		mBackBtn.setOnClickListener(OCL);
		mMotifypw.setOnClickListener(OCL);
		mRetSubmitBtn.setOnClickListener(OCL);
		mGetVcodeBtn.setOnClickListener(OCL);
	}

	private View.OnClickListener OCL = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == mBackBtn.getId()) {
				// Clears the auto-login flag in the same "AccountInfo" preferences before going
				// back to Login.
				preferences.edit().putBoolean("bAutoLogin", false).commit();
				
				Intent backLoginIntent = new Intent(FindPassword.this, Login.class);
				// SINGLE_TOP reuses the Login instance if it is already at the top of the stack
				// instead of creating another one.
				backLoginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(backLoginIntent);
				finish();
			}else if (v.getId() == mMotifypw.getId()) {
				Intent intent = new Intent();
				intent.setClass(FindPassword.this, MotifyPassword.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else if (v.getId() == mRetSubmitBtn.getId()) {
				SubmitRetPassword();
			} else if (v.getId() == mGetVcodeBtn.getId()) {
				GetVcode();
			}
		}
	};
	  // Swallow the back key; other keys are not handled here
	  @Override  
	  public boolean onKeyDown(int keyCode, KeyEvent event) {  
	   return keyCode==KeyEvent.KEYCODE_BACK;
	  }

	// 提交重置密码信息
	final void SubmitRetPassword() {
		final String username = mRetUsernameEdt.getText().toString().trim();
		final String password = mRetPasswordEdt.getText().toString().trim();
		final String vcode = mRetVcodeEdt.getText().toString().trim();
		// The fields are checked in order, and the first empty one shows its toast (message 10)
		// and stops the submit.
		if (username == null || "".equals(username)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_14")));
			return;
		}
		if (password == null || "".equals(password)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_15")));
			return;
		}
		if (vcode == null || "".equals(vcode)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_16")));
			return;
		}
		// The blocking POST runs off the main thread, and this thread touches the UI only through
		// SendToHandler.
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
				params.put("userName", username);
				params.put("vcode", vcode);
				// Only the new password is RSA-encrypted with the SDK public key; the username and
				// code are sent as entered.
				String pw = RSAUtils.encrypt(password, MLSDK.getInstance().getPublicKey(), "utf-8");
				params.put("npassword", pw);
				Map<String, String> headers = MLHttpUtils.getHeaderParams();
				// The signature covers both params and headers, so every parameter must be added
				// before this line.
				headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
				// Message 11 shows the loading dialog before the request. Message 12 at the end
				// dismisses it whether the request succeeded or failed.
				SendToHandler(11,
						getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_login_9")));
				if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/ResetPassword", params, headers)) {
					// Message 18 hands the raw response body to SetPwFinish on the main thread.
					SendToHandler(18, HttpProxy.getResult());
				} else {
					SendToHandler(10,
							getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_login_17")));
				}
				SendToHandler(12, null);
			}
		}.start();
	}

	final void GetVcode() {
		if (bGeting) {
			return;
		}
		final String username = mRetUsernameEdt.getText().toString().trim();
		if (username == null || "".equals(username)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_12")));
			return;
		}
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
				params.put("sendTo", username);
				params.put("sysType", "Reset");
				Map<String, String> headers = MLHttpUtils.getHeaderParams();
				// As with the reset request, the signature is computed after all parameters are in
				// place.
				headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
				SendToHandler(11,
						getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_login_18")));
				if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/SendVerifyCode", params, headers)) {
					// Message 16 hands the raw response body to GetVcodeFinish on the main thread.
					SendToHandler(16, HttpProxy.getResult());
				} else {
					SendToHandler(10,
							getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_login_19")));
					leftTimes = 1;
				}
				SendToHandler(12, null);
			}
		}.start();
	}

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread. Codes used: 10 toast, 11 show loading dialog with text,
	 * 12 dismiss dialog, 14 countdown tick, 16 code reply, 17 and 18 reset reply.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10: {
				Toast.makeText(FindPassword.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
				break;
			case 11: {
				// Any earlier dialog is dismissed before a new one replaces it, so at most one
				// loading dialog is on screen.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				loadingDialog = LoadingDialog.createLoadingDialog(FindPassword.this, msg.obj.toString(), null, null);
				loadingDialog.show();// 显示
			}
				break;
			case 12: {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
				break;
			case 14: {
				ShowBtnState(Integer.parseInt(msg.obj.toString()));
			}
				break;
			case 16: {
				GetVcodeFinish(msg.obj.toString());
			}
				break;
			case 17:
			case 18: {
				SetPwFinish(msg.obj.toString());
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Expects JSON with "result" and "msg". A result of 200 starts a 60-second countdown, and
	 * "msg" is toasted in either case. Malformed JSON or a missing key only prints the stack
	 * trace, with no toast.
	 */
	final void GetVcodeFinish(String result) {
		try {
			JSONObject resultobj = new JSONObject(result);
			int resultcode = resultobj.getInt("result");
			if (resultcode == 200) {
				setVcodeBtnState(60);
			}
			SendToHandler(10, resultobj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	final void ShowBtnState(int lefttime) {
		// While seconds remain, the button shows the formatted count with the alternate drawable
		// and white text. At zero, the normal label returns and bGeting is cleared so a new code
		// can be requested.
		if (lefttime > 0) {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.sl_btn_get_vercode1"));
			mGetVcodeBtn.setTextColor(Color.rgb(255, 255, 255));
			mGetVcodeBtn.setText(String.format(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_left_times")), lefttime));
		} else {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.sl_btn_get_vercode"));
			mGetVcodeBtn.setText(getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_get_vercode")));
			bGeting = false;
		}
	}

	final void SetPwFinish(String result) {
		try {
			JSONObject resultobj = new JSONObject(result);
			int resultcode = resultobj.getInt("result");
			// On 200, shows the success toast, opens Login and finishes this screen. For any other
			// code, the server's "msg" is toasted instead.
			if (resultcode == 200) {
				SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_20")));
				Intent intent = new Intent(FindPassword.this, Login.class);
				startActivity(intent);
				finish();
				return;
			}
			SendToHandler(10, resultobj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	final void SendToHandler(int what, String obj) {
		// obj may be null, as for message 12, which carries no text.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

 	private void setVcodeBtnState( final int lefttime )
	  {
		  // Only one countdown thread may run at a time; bGeting stays true until the tick for
		  // zero reaches ShowBtnState.
		  if( bGeting ) {
			  return;
		  }
		  bGeting = true;
		  new Thread() {
			  	@Override
				public void run() {
					leftTimes = lefttime;
					// Starting from 60, the loop posts 59, 58 … 0, one per second, so the button
					// returns to normal after about 60 seconds.
					while( leftTimes > 0 ) {
						leftTimes--;
						SendToHandler(14,Integer.toString(leftTimes));
						SystemClock.sleep(1000);
					}
				}
			  }.start();
	  }
 	
 	@Override
 	protected void onDestroy() {
 		super.onDestroy();
 		long endTime = 0;
 		if( bGeting ) {
 			// Stores an absolute end time so a recreated screen can resume the countdown. For
 			// example, 42 seconds left is stored as the current time plus 42,000 ms. With no
 			// countdown running, 0 is stored so onCreate starts none.
 			endTime = System.currentTimeMillis()+ (long)leftTimes*1000;
 			preferences.edit().putLong("vCodeLeftTimePw", endTime).commit();
 		} else {
 			preferences.edit().putLong("vCodeLeftTimePw", 0).commit();
 		}
 	}
}
