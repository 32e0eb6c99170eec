/*
 * Shows an untitled payment dialog that cannot be cancelled and displays a balance passed in by
 * the caller. The layout and every view are looked up by resource name when the dialog is created,
 * so the package must ship resources with those exact names. Two image buttons hand control to the
 * YsdkSDK singleton and then close the dialog: one passes the stored PayParams to allowPay, and
 * the other calls getPayResult(0,1). The close button only dismisses. The window is made
 * fullscreen and immersive again each time its focus changes.
 */
package com.cyvatix.channel.ysdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvatix.mergeSdk.merge.param.PayParams;

public class PayTwoDialog extends Dialog implements View.OnClickListener {

    private TextView com_hg6kw_channel_ysdk_money;
    private TextView com_hg6kw_channel_ysdk_total;
    private ImageView com_hg6kw_channel_ysdk_pay_small; //余额支付
    private ImageView com_hg6kw_channel_ysdk_pay_gohead;
    private ImageView com_hg6kw_channel_ysdk_pay_close;
    private LinearLayout com_hg6kw_channel_ysdk_pay_rl;

    /**
     * Balance shown in the dialog; it is divided by 100 for display and must not be null when
     * onCreate runs, since unboxing null throws.
     */
    private Double money;
    private Context mContext;
    private PayParams payParams;

    public PayTwoDialog(Context context, PayParams params, Double myMoney) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with setCancelable(false), touches outside and the back key cannot close the
        // dialog, so one of the three buttons is the only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mContext = context;
        money = myMoney;
        payParams = params;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields set in onCreate; onCreate also registers
        // this listener, so no click arrives before those fields exist.
        if(v == com_hg6kw_channel_ysdk_pay_close){
            this.dismiss();
        }else if(v == com_hg6kw_channel_ysdk_pay_gohead){
            YsdkSDK.getInstance().getPayResult(0,1);
            this.dismiss();
        }else if(v == com_hg6kw_channel_ysdk_pay_small){
            YsdkSDK.getInstance().allowPay(payParams);
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkgName = mContext.getPackageName();
        // getIdentifier returns 0 for a missing name, which leaves the views below null and fails
        // at the first setText.
        setContentView(mContext.getResources().getIdentifier("com_hg6kw_channel_sdk_pay_two", "layout", pkgName));
        com_hg6kw_channel_ysdk_pay_close = findViewById(mContext.getResources().getIdentifier("com_hg6kw_channel_ysdk_pay_close_two", "id", pkgName));
        com_hg6kw_channel_ysdk_money = findViewById(mContext.getResources().getIdentifier("com_hg6kw_channel_ysdk_money_two", "id", pkgName));
        com_hg6kw_channel_ysdk_total = findViewById(mContext.getResources().getIdentifier("com_hg6kw_channel_ysdk_total_two", "id", pkgName));
        com_hg6kw_channel_ysdk_pay_rl = findViewById(mContext.getResources().getIdentifier("com_hg6kw_channel_ysdk_pay_rl_two", "id", pkgName));
        com_hg6kw_channel_ysdk_pay_gohead = findViewById(mContext.getResources().getIdentifier("com_hg6kw_channel_ysdk_pay_gohead_two", "id", pkgName));
        com_hg6kw_channel_ysdk_pay_small = findViewById(mContext.getResources().getIdentifier("com_hg6kw_channel_ysdk_pay_small_two", "id", pkgName));
        com_hg6kw_channel_ysdk_money.setText("当前账户余额为：");
        // Double division keeps the fraction: 1050.0 becomes 10.5 and is shown as 10.5元.
        com_hg6kw_channel_ysdk_total.setText(money/100+"元");
        com_hg6kw_channel_ysdk_pay_close.setOnClickListener(this);
        com_hg6kw_channel_ysdk_pay_small.setOnClickListener(this);
        com_hg6kw_channel_ysdk_pay_gohead.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The fullscreen window flag is reapplied on every focus change, whether the dialog has
        // focus or not. The system UI flags below are set only when it gains focus, and only from
        // API 19, where IMMERSIVE_STICKY exists.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
