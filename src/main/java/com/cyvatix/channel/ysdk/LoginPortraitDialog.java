package com.cyvatix.channel.ysdk;

import android.content.Context;

/** The QQ / WeChat chooser of a portrait game: the landscape one with the portrait layout. */
public class LoginPortraitDialog extends LoginLandscapeDialog {

    public LoginPortraitDialog(Context context) {
        // Only the layout name differs; its button ids must still end in "_qq" and "_wx".
        super(context, "com_cyvatix_channel_ysdk_login_portrait");
    }
}
