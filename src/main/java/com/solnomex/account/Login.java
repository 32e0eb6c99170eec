/*
 * Drives the account-password login screen: it fills the form from encrypted values in the
 * AccountInfo preferences, posts the credentials to the login server on a background thread, and
 * turns the JSON reply into a callback, saved preferences and closing the screen. All UI work from
 * the worker thread goes through SendToHandler, which queues codes to LoginHandler on the main
 * thread, and LoginHandler feeds server replies back into LoginFinish. onCreate must bind the
 * views before reading preferences, because initLocalData writes into those views and LoginFinish
 * needs preferences. Other buttons hand off to registration, password recovery, SMS login, the
 * service screen or WeChat authorization, and a broadcast can close the screen.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.utils.AESEncode;
import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Login extends Activity {
	// Message codes handled by LoginHandler
	static final int ToastResult = 10;
	static final int ShowLoading = 11;
	static final int HideLoading = 12;
	static final int ToSelectActivityResult = 13;

	private boolean bAutoLogin = false;
	/**
	 * Mirror the two check buttons and their stored keys; flag1 controls saving and restoring the
	 * credentials, flag2 turns on bAutoLogin, and the click handlers keep flag2 from being true
	 * while flag1 is false.
	 */
	boolean flag1, flag2;
	Button btn_select1, btn_select2;
	EditText edt_username;
	EditText edt_psw;
	private Button btn_login, btn_forgetmm, btn_sms_login;
	private TextView btn_toregist;
	public static final String RECEIVER_ACTION_FINISH_LOGIN = "receiver_action_finish_login";
	private Button btn_wx_login,btn_log_user_service;
	static String APP_ID;

	String Login_name;
	String Login_password;
	private IWXAPI api;
	SharedPreferences preferences;
	/**
	 * Built during construction on the main thread, so its messages run there; worker threads
	 * reach the views only through it.
	 */
	Handler handler = new LoginHandler(this);
	Dialog loadingDialog;
	private FinishLoginActivityRecevier mRecevier;
	static {
		System.loadLibrary("MLFunc");
	}
	/**
	 * Parses a reply such as {"result":200,"data":{"refreshToken":...}}; on 200 it passes data to
	 * the login callback, stores the token and, when flag1 is set, the encrypted username and
	 * password, then closes the screen. Any other result passes the code to the callback and
	 * toasts the reply's msg. It reads the text fields, so it must run on the main thread; a
	 * malformed reply is only logged and the screen stays open.
	 */
	final void LoginFinish(String loginData) {
		
		try {
			JSONObject jsonObject = new JSONObject(loginData);
			int result = jsonObject.getInt("result");
			if (result == 200) {
				
				jsonObject.put("loginType", "phone");
				if(MelreDor.getLoginCallback() != null) {
					MelreDor.getLoginCallback().onSuccess(jsonObject.getJSONObject("data"));
				}
				JSONObject jo = jsonObject.getJSONObject("data");
				preferences.edit().putString("refreshToken", jo.getString("refreshToken")).commit();
				if (flag1) {
					String Name = edt_username.getText().toString().trim();
					String Psw = edt_psw.getText().toString().trim();
					preferences.edit().putString("username", this.aes(Name)).commit();
					preferences.edit().putString("password", this.aes(Psw)).commit();
					preferences.edit().putString("loginType", "phone").commit();
					// Needs both buttons checked; this is the only place bAutoLogin is written.
					if(flag2){
						preferences.edit().putBoolean("bAutoLogin", true).commit();
						preferences.edit().putBoolean("flag2", true).commit();
					}
				} else {
					// Without flag1 the saved password is blanked, but the saved username is kept.
					preferences.edit().putString("password", "").commit();
				}
				finish();
			} else {
				if(MelreDor.getLoginCallback() != null) {
					MelreDor.getLoginCallback().onFailure(result);
				}
				SendToHandler(ToastResult, jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Callable from any thread: what is one of the codes above and obj is the text, and the work
	 * happens later on the handler's thread in the order sent.
	 */
	final void SendToHandler(int what, String msg) {
	Message message = new Message();
	
	message.what = what;
	message.obj = msg;
	if (handler != null)
		handler.sendMessage(message);
	}
	/**
	 * Any failure in AESEncode is logged and yields the empty string, so a value that cannot be
	 * encrypted is saved as empty instead of aborting the login.
	 */
	private String aes(String src){
		String result = "";
		try {
			AESEncode aesencode = new AESEncode();
			result = aesencode.encrypt(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Same fallback as aes: a stored value that cannot be decrypted reads back as an empty field.
	 */
	private String dec(String src){
		String result = "";
		try {
			AESEncode aesencode = new AESEncode();
			result = aesencode.decrypt(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * The network call runs on a new thread so the main thread is not blocked. The password is
	 * RSA-encrypted with the SDK public key, and X-App-Sign is computed over the finished params
	 * and headers with the app key, so nothing may be added to params after signing. Messages go
	 * out in order (show loading, then the reply or an error toast, then hide loading), so
	 * LoginFinish runs before the dialog is dismissed.
	 */
	final void doLogin(final String UserName, final String Password) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
				params.put("userName", UserName);
				String pwd = RSAUtils.encrypt(Password, MLSDK.getInstance().getPublicKey(), "utf-8");
				params.put("password",pwd);
				Map<String, String> headers = MLHttpUtils.getHeaderParams();
				headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
				SendToHandler(ShowLoading, getString(ResourceHelper.getIdentifier(Login.this,"R.string.ml_tt_login_1")));
				// sendPost blocks until the request ends, and the reply body is then read back
				// through HttpProxy.getResult().
				if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Login", params, headers)) {
					SendToHandler(ToSelectActivityResult, HttpProxy.getResult());
				} else {
					SendToHandler(ToastResult, getString(ResourceHelper.getIdentifier(Login.this,"R.string.ml_tt_login_7")));
				}
				SendToHandler(HideLoading, null);

			}

		};
		thread.start();
	}
	
	/**
	 * A regSucc extra is treated as a login reply. The form is filled from the username and
	 * password extras first, because LoginFinish reads them back when flag1 is set;
	 * savedInstanceState is not used.
	 */
	private void fromRegdata(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		if(intent.getStringExtra("regSucc") != null) {
			// 调用AccountRegister成功后返回login
			String regSucc = intent.getStringExtra("regSucc");
			edt_username.setText(intent.getStringExtra("username"));
			edt_psw.setText(intent.getStringExtra("password"));
			
			LoginFinish(regSucc);
			SendToHandler(ToastResult, getString(ResourceHelper.getIdentifier(Login.this,"R.string.ml_tt_login_4")));
		}	
	}
	/**
	 * Must follow initLoginView, since it writes into the views that method binds. Both flags
	 * default to true on a first run, so the credentials are remembered unless the user unchecks;
	 * the password is put back into the form only when flag1 is set.
	 */
	private void initLocalData() {
		preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
		flag1 = preferences.getBoolean("flag1", true);
		flag2 = preferences.getBoolean("flag2", true);
		bAutoLogin = preferences.getBoolean("bAutoLogin", false);
		Login_name = dec(preferences.getString("username", "").trim());
		Login_password = dec(preferences.getString("password", "").trim());
		edt_username.setText(Login_name);
		if(flag1) {
			btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(this,"R.drawable.sl_tt_check_2"));
			edt_psw.setText(Login_password);
			if (flag2) {
				btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(this,"R.drawable.sl_tt_check_2"));
			} else {
				btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(this,"R.drawable.sl_tt_check_1"));
			}
		} else {
			btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(this,"R.drawable.sl_tt_check_1"));
			btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(this,"R.drawable.sl_tt_check_1"));
		}
	}
	private void initLoginView() {
		edt_username = (EditText) findViewById(ResourceHelper.getIdentifier(Login.this,"R.id.edt_general_name"));
		edt_psw = (EditText) findViewById(ResourceHelper.getIdentifier(Login.this,"R.id.edt_psw"));
		btn_select1 = (Button) findViewById(ResourceHelper.getIdentifier(Login.this,"R.id.btn_select1"));
		btn_select2 = (Button) findViewById(ResourceHelper.getIdentifier(Login.this,"R.id.btn_select2"));
		// Both buttons start checked; initLocalData then resets them from the stored flags.
		btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,"R.drawable.sl_tt_check_2"));
		btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,"R.drawable.sl_tt_check_2"));
		btn_login = (Button) findViewById(ResourceHelper.getIdentifier(Login.this,"R.id.btn_login"));
		btn_toregist = (TextView) findViewById(ResourceHelper.getIdentifier(Login.this,"R.id.btn_toregist"));
		btn_forgetmm = (Button) findViewById(ResourceHelper.getIdentifier(Login.this,"R.id.btn_forgetmm"));
		btn_log_user_service = (Button) findViewById(ResourceHelper.getIdentifier(Login.this,"R.id.btn_log_user_service"));
		btn_sms_login = (Button) findViewById(ResourceHelper.getIdentifier(Login.this,"R.id.btn_phong_login"));
		btn_wx_login = (Button) findViewById(ResourceHelper.getIdentifier(Login.this,"R.id.btn_wx_login"));
		
		// The WeChat button and api exist only when the SDK params carry weixin_AppId; toWXLogin
		// uses api, so it must not run while APP_ID is null.
		APP_ID = MLSDK.getInstance().getSDKParams().getString("weixin_AppId");
		if(APP_ID != null) {
			btn_wx_login.setVisibility(Button.VISIBLE);
			api = WXAPIFactory.createWXAPI(this, APP_ID, true);
			api.registerApp(APP_ID);
		}else {
			btn_wx_login.setVisibility(Button.GONE);
		}
	}
	/**
	 * mRecevier must already be created; onCreate builds it just before calling this.
	 */
	private void registerFinishReciver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RECEIVER_ACTION_FINISH_LOGIN);
		registerReceiver(mRecevier, intentFilter);
	}
	// 接收登陆反馈数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 15 is handled, and then the intent must carry extras. It follows the
		// same path as fromRegdata: the form is filled before LoginFinish so flag1 can save it.
		if (resultCode == 15) {
			Bundle bundle = intent.getExtras();
			String regSucc = bundle.getString("regSucc");
			edt_username.setText(bundle.getString("username"));
			edt_psw.setText(bundle.getString("password"));
			// 调用AccountRegister成功后直接发起免注册登陆
			LoginFinish(regSucc);
			SendToHandler(ToastResult, getString(ResourceHelper.getIdentifier(Login.this,"R.string.ml_tt_login_4")));
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view lookup failures are only logged, so onCreate carries on.
		try {
			this.setContentView(ResourceHelper.getIdentifier(this, "R.layout.sl_tt_login"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.initLoginView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Order matters: initLocalData needs the views from initLoginView, and fromRegdata may
		// call LoginFinish, which needs preferences.
		this.initLocalData();
		fromRegdata(savedInstanceState);
		// Unchecking the first button also clears the second; checking it leaves the second
		// unchanged, so the result is flag1=true, flag2=false.
		btn_select1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (flag1) {
						btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,"R.drawable.sl_tt_check_1"));
						btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,"R.drawable.sl_tt_check_1"));
						flag1 = false;
						flag2 = false;
						preferences.edit().putBoolean("flag1", false).commit();
						preferences.edit().putBoolean("flag2", false).commit();
					} else {
						btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,"R.drawable.sl_tt_check_2"));
						flag1 = true;
						preferences.edit().putBoolean("flag1", true).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// Checking the second button also checks the first, so from both false a tap gives
		// flag1=true, flag2=true; unchecking it leaves the first alone.
		btn_select2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (flag2) {
						btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,"R.drawable.sl_tt_check_1"));
						flag2 = false;
						preferences.edit().putBoolean("flag2", false).commit();
					} else {
						btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,"R.drawable.sl_tt_check_2"));
						btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,"R.drawable.sl_tt_check_2"));
						flag1 = true;
						flag2 = true;
						preferences.edit().putBoolean("flag1", true).commit();
						preferences.edit().putBoolean("flag2", true).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Checks the trimmed fields in order, username first, so at most one toast shows; doLogin
		// gets the trimmed values.
		btn_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Login_name = edt_username.getText().toString().trim();
				Login_password = edt_psw.getText().toString().trim();
				// 校验用户名和密码是否为空
				if (Login_name == null || "".equals(Login_name)) {
					SendToHandler(ToastResult, getString(ResourceHelper.getIdentifier(Login.this,"R.string.ml_tt_login_2")));
				} else if (Login_password == null || "".equals(Login_password)) {
					SendToHandler(ToastResult, getString(ResourceHelper.getIdentifier(Login.this,"R.string.ml_tt_login_3")));
				} else {
					doLogin(Login_name, Login_password);
				}
			}
		});
		// Registration, password recovery and SMS login replace this screen by finishing it, while
		// the service screen opens on top and leaves it in place.
		btn_toregist.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent toRegist = new Intent(Login.this, AccountRegist.class);
				toRegist.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(toRegist);
				// 启动AccountRegist并由此退出
				finish();
			}
		});

		btn_forgetmm.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent toFindPassword = new Intent(Login.this, FindPassword.class);
				toFindPassword.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(toFindPassword);
				finish();
			}
		});
		btn_log_user_service.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Login.this, ServiceGame.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
		});
		btn_sms_login.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent toSmsLogin = new Intent(Login.this, SmsLogin.class);
				toSmsLogin.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(toSmsLogin);
				finish();

			}
		});

		// The listener is set even when the button is hidden, so APP_ID is checked again before
		// api is used.
		btn_wx_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(APP_ID != null) {
					toWXLogin();
				}else {
					Toast.makeText(Login.this, "请检查微信appid是否正确", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// Created and registered after the listeners are set; onDestroy unregisters it only when
		// it is non-null.
		mRecevier = new FinishLoginActivityRecevier();
		this.registerFinishReciver();
	}

	/**
	 * Lets another component close this screen by broadcasting RECEIVER_ACTION_FINISH_LOGIN; other
	 * actions are ignored.
	 */
	class FinishLoginActivityRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (RECEIVER_ACTION_FINISH_LOGIN.equals(action)) {
				finish();
			}
		}

	}
	@Override
	protected void onDestroy() {
		Log.d("onDestroy", "onDestroy ......");
		if (mRecevier != null) {
			unregisterReceiver(mRecevier);
		}
		if ((loadingDialog != null) && (loadingDialog.isShowing())) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Goes on only when MLSDK.isFastClick() returns true. Without WeChat installed it shows a
	 * toast and opens the web address below with ACTION_VIEW; otherwise it sends an authorization
	 * request with scope snsapi_userinfo and state wechat_sdk. It needs api, which initLoginView
	 * sets only when APP_ID is non-null.
	 */
	public void toWXLogin() {
		if (!MLSDK.getInstance().isFastClick()) {
		    return;
		}
	    
		if(!api.isWXAppInstalled()){
			Toast.makeText(Login.this, "未安裝微信,請安裝后重試", Toast.LENGTH_SHORT).show();
			Uri uri = Uri.parse("http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&promote=&fr=www.baidu.com&lang=zh_CN&ADTAG=&check=false&t=weixin_download_method&sys=android&loc=weixin,android,web,0");  
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		    Login.this.startActivity(intent); 
		}else{
			SendAuth.Req req = new SendAuth.Req();
	    	req.scope = "snsapi_userinfo";
	    	req.state = "wechat_sdk";
	    	api.sendReq(req);
		 }
	    
	}
}
