/*
 * Builds a non-cancelable loading dialog from the sl_tt_loading layout, looking up every view and
 * the style by name through ResourceHelper.getIdentifier instead of compile-time R references. The
 * message goes into the tip text. When buttonText is non-null, the button gets that text and the
 * given listener; otherwise the button is hidden.
 */
package com.solnomex.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 等待对话框
 */
public class LoadingDialog {
	public static Dialog createLoadingDialog(Context context,String msg,String buttonText,View.OnClickListener btnOnCLickListener) {  
		LayoutInflater inflater = LayoutInflater.from(context);  
		// getIdentifier returns 0 when the name is not found, and inflating id 0 fails.
		int resID = ResourceHelper.getIdentifier(context, "R.layout.sl_tt_loading");
		View v = inflater.inflate(resID, null);// 得到加载view  
		resID = ResourceHelper.getIdentifier(context, "R.id.dialog_view");
		LinearLayout layout = (LinearLayout) v.findViewById(resID);// 加载布局  
		resID = ResourceHelper.getIdentifier(context, "R.id.tipTextView");
		TextView tipTextView = (TextView) v.findViewById(resID);// 提示文本  
		tipTextView.setText(msg);// 设置加载信息  
		// 创建自定义样式dialog  
		resID = ResourceHelper.getIdentifier(context, "R.style.loading_tt_dialog");
		Dialog dialog = new Dialog(context, resID);  
		dialog.setCancelable(false);// 不可以用“返回键”取消  
		// 设置布局  
		dialog.setContentView(layout);
		resID = ResourceHelper.getIdentifier(context, "R.id.btn");
		Button btn = (Button)v.findViewById(resID);
		// Only buttonText decides visibility; the listener may be null, leaving a visible button
		// that does nothing.
		if (null != buttonText) {
			btn.setOnClickListener(btnOnCLickListener);
			btn.setText(buttonText);
		}else{
			btn.setVisibility(View.GONE);
		}
		return dialog;  

	}
}
