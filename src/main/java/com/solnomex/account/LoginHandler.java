/*
 * Runs Login's message codes on the thread that created it, which is the main thread for Login's
 * field. It turns them into a toast, showing or hiding the loading dialog, or handing a server
 * reply to LoginFinish.
 */
package com.solnomex.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.ResourceHelper;

class LoginHandler extends Handler {
	final Login login;
	LoginHandler(Login login) {
		this.login = login;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
			// msg.obj must be non-null for this code.
			case Login.ToastResult:
				Toast.makeText(login, msg.obj.toString(),Toast.LENGTH_SHORT).show();
				break;
			// Dismisses any earlier dialog first, so repeated ShowLoading messages never stack;
			// the text comes from a resource and msg.obj is ignored.
			case Login.ShowLoading:           	
				if (login.loadingDialog != null) {
					login.loadingDialog.dismiss();
				}
				login.loadingDialog = LoadingDialog.createLoadingDialog(login, login.getString(ResourceHelper.getIdentifier(login, "R.string.ml_tt_login_1")), null, null);
				login.loadingDialog.show();				
				break;
			case Login.HideLoading:
				if ((login.loadingDialog != null) && (login.loadingDialog.isShowing())) {
					login.loadingDialog.dismiss();
				}
				break;
			case Login.ToSelectActivityResult:
				login.LoginFinish(msg.obj.toString());
				break;
		}
	}
}
