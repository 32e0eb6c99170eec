package com.cyvatix.channel.ysdk;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The QQ / WeChat chooser that YsdkSDK.login shows in a landscape game: each button asks YSDK to sign in with its
 * platform, and YsdkSDK closes the dialog when YSDK reports the login.
 */
public class LoginLandscapeDialog extends Dialog implements View.OnClickListener {
    private final String layout;
    private View qq;
    private View wx;

    public LoginLandscapeDialog(Context context) {
        this(context, "com_cyvatix_channel_ysdk_login_landscape");
    }

    /** The layout's buttons have its name with "_qq" and "_wx" as their ids. */
    LoginLandscapeDialog(Context context, String layout) {
        super(context);
        // requestWindowFeature must run before setContentView, which onCreate calls; called later
        // it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the chooser, but the back key still cancels it because
        // setCancelable is left at its default.
        setCanceledOnTouchOutside(false);
        this.layout = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getContext().getResources();
        String pkgName = getContext().getPackageName();
        // Layout and ids are found by name at run time, so renaming a resource shows up only at
        // run time, not at compile time.
        setContentView(res.getIdentifier(layout, "layout", pkgName));
        qq = findViewById(res.getIdentifier(layout + "_qq", "id", pkgName));
        wx = findViewById(res.getIdentifier(layout + "_wx", "id", pkgName));
        qq.setOnClickListener(this);
        wx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only qq and wx have this listener, so any view that is not qq means WeChat.
        YSDKApi.login(v == qq ? ePlatform.QQ : ePlatform.WX);
    }
}
