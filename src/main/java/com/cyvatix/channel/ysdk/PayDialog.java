/*
 * Shows a blocking dialog when the balance does not cover an order. onCreate inflates the layout
 * by resource name, fills three text views with the balance and the order's total, and wires the
 * two image buttons to onClick. Pressing pay hands the same PayParams to YsdkSDK.allowPay and
 * closes the dialog; pressing close only closes it, so nothing is charged.
 */
package com.cyvatix.channel.ysdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatix.mergeSdk.merge.param.PayParams;

/**
 * Dialog shown for an order the account balance does not cover: it shows the balance and the order's amount; pay
 * recharges the order through YSDK (allowPay) and close just dismisses.
 */
public class PayDialog extends Dialog implements View.OnClickListener {

    private ImageView com_hg6kw_channel_ysdk_pay_close;
    private ImageView com_hg6kw_channel_ysdk_pay;

    private Double money;
    private Context mContext;
    private PayParams payParams;

    /**
     * Neither back nor a touch outside closes it, so the only ways out are the two buttons wired
     * in onCreate.
     */
    public PayDialog(Context context, PayParams params, Double myMoney) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mContext = context;
        // Balance in cents (fen), shown in yuan.
        money = myMoney;
        payParams = params;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference to the views found in onCreate; a click on any other
        // view does nothing.
        if (v == com_hg6kw_channel_ysdk_pay_close) {
            this.dismiss();
        } else if (v == com_hg6kw_channel_ysdk_pay) {
            // allowPay runs before dismiss, so the order starts even though the dialog then goes
            // away at once.
            YsdkSDK.getInstance().allowPay(payParams);
            this.dismiss();
        }
    }

    private View view(String name) {
        return findViewById(mContext.getResources().getIdentifier(name, "id", mContext.getPackageName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContext.getResources().getIdentifier("com_hg6kw_channel_sdk_pay", "layout", mContext.getPackageName()));
        com_hg6kw_channel_ysdk_pay_close = (ImageView) view("com_hg6kw_channel_ysdk_pay_close");
        com_hg6kw_channel_ysdk_pay = (ImageView) view("com_hg6kw_channel_ysdk_pay");
        ((TextView) view("com_hg6kw_channel_ysdk_money")).setText("当前账户余额为：");
        ((TextView) view("com_hg6kw_channel_ysdk_total")).setText(money / 100 + "元");
        ((TextView) view("com_hg6kw_channel_ysdk_text")).setText("余额不足，本次需支付：" + payParams.getPrice() * payParams.getBuyNum() + "元");
        com_hg6kw_channel_ysdk_pay_close.setOnClickListener(this);
        com_hg6kw_channel_ysdk_pay.setOnClickListener(this);
    }
}
