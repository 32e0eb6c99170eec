/*
 * Keeps one shared, indeterminate spinner dialog for payment work. getInstance returns null until
 * initInstance has run, and each initInstance call replaces the previous dialog with one bound to
 * the new context.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class PayProgressDialog extends ProgressDialog {

	private static PayProgressDialog instance;
	
	private PayProgressDialog(Context context) {
		super(context);
	}
	
	public static PayProgressDialog getInstance() {
		return instance;
	}
	
	public static void initInstance(Context context) {
		instance = new PayProgressDialog(context);
		instance.setMessage("正在运行支付操作");
		instance.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		instance.setIndeterminate(true);
	}
	
}
