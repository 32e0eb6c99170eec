/*
 * Runs a registration request behind the loading dialog, with the username shown as its message.
 * onCreate installs this dialog's handler on ControlUI and starts a RegisterThread. That thread
 * calls UserService.register, reads code and msg from the response state, waits out the minimum
 * display time, then sends the code to the handler. On code 1 the handler logs in with the same
 * credentials. Any other code deletes the temp file, stores the credentials in the account info,
 * reopens the login view and reports failure with the server message.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvatix.sdk.inner.base.AccountInfo;
import com.cyvatix.sdk.inner.base.ReturnCode;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.SdkCore;
import com.cyvatix.sdk.inner.service.UserService;
import com.cyvatix.sdk.inner.storage.StorageConfig;

import java.io.File;

public class RegisterDialog extends LoadingDialog {

	/**
	 * 注册请求返回的消息
	 */
	private String resultMessage = "";

	private String username;
	private String password;

	public RegisterDialog(Context context, String username, String password) {
		super(context, username, "正在注册...");
		this.username = username;
		this.password = password;
	}

	private void deleteTempFile(){
    	File file = new File(StorageConfig.tempFilePath);
    	if(file.exists() && file.isFile()){
    		file.delete();
    	}
    }
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void handleMessage(Message msg) {
            // The shared handler is cleared first, so a later result sent through ControlUI is
            // dropped, because the thread checks for null before sending.
            ControlUI.setHandler(null);
            // Only 1 counts as success. Every other value, including the 0 left when the request
            // throws, takes the failure branch.
            if (msg.what==1){
                ControlUI.getInstance().login(username,password);
            } else{
            	deleteTempFile();
                AccountInfo accountInfo = SdkCore.getInstance().getAccountInfo();
                accountInfo.username = username;
                accountInfo.password = password;
                ControlUI.getInstance().showLoginView(context,ControlUI.LOGIN_TYPE.REG);
                SdkCore.getInstance().notifyFailure(ReturnCode.COM_LOGIN_ACCOUNT_FAIL, resultMessage);
            }
        }
    };

	public class RegisterThread extends Thread {
	    private Context context;
		private String account;
		private String secret;
		public RegisterThread(Context context, String account, String secret){
			this.account = account;
			this.secret = secret;
			this.context= context;
		}
		@Override
		public void run() {
			// Starts at 0 so that an exception during the request or parsing reaches the handler
			// as a failure.
			int result = 0;
			try {
				ApiResponse response = new UserService().register(username, password);
				Logger.debug("reg result:" + response.toString());
				result = response.state.getInt("code");
				resultMessage = response.state.getString("msg");
				// Clears the cached account info before the handler logs in with the new account.
				if (result == 1)
					SdkCore.getInstance().getAccountInfo().cachedInfo = null;
			} catch (Exception e){
				e.printStackTrace();
			}
			// The wait runs on this worker thread, so the dialog stays up at least 800 ms without
			// blocking the UI thread.
			waitMinimumTime();
	        if(ControlUI.getHandler() != null)
	            ControlUI.getHandler().sendEmptyMessage(result);
		}

	}
    
    public void startRegister(Context context, String account, String secret){
        new RegisterThread(context, account, secret).start();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is registered before the thread starts, so the thread's result has somewhere
		// to go.
		ControlUI.setHandler(handler);
		startRegister(context, username, password);
	}
	


}
