package com.melredor.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melredor.sdk.utils.SDKState;

/**
 * Takes the SDK's messages to the main thread: the update dialog, the init-failure dialog and the advertising id.
 */
final class MLSDKHandler extends Handler {
    final MLSDK sdk;

    MLSDKHandler(MLSDK sdk) {
        // Main looper, so the dialogs are built on the UI thread whichever thread sends the
        // message.
        super(Looper.getMainLooper());
        this.sdk = sdk;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a String for these three cases; unknown what values are ignored.
        switch (msg.what) {
            case SDKState.MSG_DOWNLOADAPK:
                sdk.customDialog(0, (String) msg.obj);
                break;
            case SDKState.MSG_INITSDKFAIL:
                sdk.customDialog((String) msg.obj);
                break;
            case SDKState.MSG_ADVERID:
                sdk.adVertisingId = (String) msg.obj;
                break;
            default:
                break;
        }
    }
}
