/*
 * Shows a loading dialog that the user cannot cancel: an icon, a message line, and a rotating
 * spinner beside a smaller tip line. onCreate records the open time, builds the view tree, starts
 * the spinner rotation, and then blocks both outside taps and back-cancel. Subclasses that do
 * background work call waitMinimumTime on their worker thread before reporting a result. This
 * keeps the dialog visible for at least 800 ms, counted from onCreate.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvatix.sdk.inner.base.SpinnerAnimator;
import com.cyvatix.sdk.inner.ui.BaseDialog;
import com.cyvatix.sdk.inner.ui.uiUtils;

public class LoadingDialog extends BaseDialog {

    protected Context context;
    protected String message;
	protected String tip;
    protected ImageView spinnerView;
    /**
     * Set in onCreate. If waitMinimumTime runs before that, elapsed time is measured from zero, so
     * it never sleeps.
     */
    protected long startTime;

    public LoadingDialog(Context context, String message, String tip) {
        super(TYPE.LOADING_DIALOG, context);
        this.context = context;
        this.message = message;
        this.tip=tip;
    }

    private LinearLayout buildLayout(Context context){
    	LinearLayout root = uiUtils.createLayout(uiUtils.LAYOUT.LOADING_BG, context);
    	root.setOrientation(LinearLayout.HORIZONTAL);
    	
    	LinearLayout userIcon = createIconLayout("qiqu_loading_user", 9, context);
    	
    	LinearLayout contentLayout = new LinearLayout(context);
    	contentLayout.setOrientation(LinearLayout.VERTICAL);
    	
    	LinearLayout title = new LinearLayout(context);
    	title.setOrientation(LinearLayout.VERTICAL);
    	title.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
    	TextView titleText = new TextView(context);
    	titleText.setText(message);
    	titleText.setTextSize(16);
    	titleText.setTextColor(Color.BLACK);
    	title.addView(titleText);
    	
    	LinearLayout body = new LinearLayout(context);
    	body.setOrientation(LinearLayout.HORIZONTAL);
    	body.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    	
    	LinearLayout spinner = new LinearLayout(context);
    	spinner.setOrientation(LinearLayout.VERTICAL);
    	spinner.setGravity(Gravity.CENTER_VERTICAL);
    	spinner.setWeightSum(12);
    	// spinnerView is only assigned here, so onCreate must build the layout before passing it
    	// to SpinnerAnimator.startRotation.
    	spinnerView = new ImageView(context);
    	spinnerView.setImageBitmap(uiUtils.getBitmap("qiqu_loading_spinner"));
    	spinner.addView(spinnerView, verticalParams(6));
    	
    	LinearLayout tipLayout = new LinearLayout(context);
    	tipLayout.setOrientation(LinearLayout.VERTICAL);
    	tipLayout.setGravity(Gravity.CENTER_VERTICAL);
    	TextView tipText = new TextView(context);
    	tipText.setText(tip);
    	tipText.setTextSize(14);
    	// Alpha 128 of 255 makes the tip text about half transparent black.
    	tipText.setTextColor(Color.argb(128, 0, 0, 0));
    	tipLayout.addView(tipText);
    	

    	body.addView(spinner, horizontalParams(1));
    	body.addView(tipLayout, horizontalParams(7));
    	
    	contentLayout.addView(title, verticalParams(3));
    	contentLayout.addView(body, verticalParams(2));
    	
    	root.addView(userIcon, horizontalParams(1));
    	root.addView(contentLayout, horizontalParams(2));
    	
        return root;
    }
    
    /**
     * 等待最短的loading 显示时间.单位:毫秒
     */
    protected void waitMinimumTime() {
        // For example, if the dialog opened at 1000 and now is 1300, elapsed is 300 ms, so it
        // sleeps 500 ms. At 800 ms or more it returns at once. It blocks the calling thread, so it
        // belongs off the UI thread.
        long endTime = System.currentTimeMillis();
        if ((endTime - startTime) < 800) {
            SystemClock.sleep(800 - (endTime - startTime));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timestamp is taken before building the layout, so build time counts toward the
        // minimum display time.
        startTime = System.currentTimeMillis();
        setContentView(buildLayout(context));

        SpinnerAnimator.startRotation(spinnerView);
        // Together with setCancelable(false), only code can dismiss the dialog; neither outside
        // taps nor the back key close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

}
