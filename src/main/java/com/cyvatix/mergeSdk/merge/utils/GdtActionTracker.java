/*
 * Wraps the GDTAction conversion-tracking SDK in a lazily created shared instance. init stores the
 * action set id and secret key. On API 23 and later it initializes the SDK only if
 * READ_PHONE_STATE is already granted; otherwise it asks for the permission and leaves the SDK
 * uninitialized until init runs again. Once initialized, register and next-day login events
 * flagged by MergeSdk are sent, and before that point every log method does nothing.
 */
package com.cyvatix.mergeSdk.merge.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cyvatix.mergeSdk.merge.SDKTools;
import com.cyvatix.mergeSdk.merge.MergeSdk;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.qq.gdt.action.GDTAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtActionTracker {

    /**
     * Created on the first getInstance call; the public constructor still allows separate
     * instances with their own state.
     */
    private static GdtActionTracker instance;
    /**
     * Guards the one-time SDK setup and every log method.
     */
    private boolean initialized = false;
    private Context context;
    private String actionSetId;
    private String secretKey;

    public GdtActionTracker() {
    }

    public static GdtActionTracker getInstance() {
        if (instance == null) {
            instance = new GdtActionTracker();
        }
        return instance;
    }

    private void initActionSdk() {
        if (!initialized) {
            Log.d("GDTUtil", "initActionSDK->" + actionSetId);
            GDTAction.init(context, actionSetId, secretKey);
            // Set before the replays below, because logRegister and logStartApp check it and would
            // otherwise return without sending.
            initialized = true;

            // Only a flag value of exactly 1 triggers the replay; any other value sends nothing.
            if (MergeSdk.getInstance().getIsReg() == 1) {
                LogUtil.d("GDTAction:" + MergeSdk.getInstance().getIsReg());
                logRegister();
            }
            if (MergeSdk.getInstance().getIsNextDayLogin() == 1) {
                LogUtil.d("GDTAction111:" + MergeSdk.getInstance().getIsNextDayLogin());
                logStartApp();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhonePermission() {
        List<String> listPermission = new ArrayList<>();
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            listPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (listPermission.size() == 0) {
            initActionSdk();
        } else {
            Log.d("GDTUtil", "缺少权限");
            String[] strPermissions = new String[listPermission.size()];
            listPermission.toArray(strPermissions);
            // The context must be an Activity on this path, or the cast throws ClassCastException;
            // nothing in this class reacts to the result for request code 1024, so the SDK
            // initializes only on a later init call that finds the permission granted.
            ActivityCompat.requestPermissions((Activity) context, strPermissions, 1024);
        }
    }

    public void init(Context context, String actionSetId, String secretKey) {

        Log.d("GDTUtil", "init");
        this.context = context;
        this.actionSetId = actionSetId;
        this.secretKey = secretKey;
        // Both credentials are stored before they are checked, so an empty id or key still
        // overwrites earlier values and then stops setup.
        if (TextUtils.isEmpty(this.actionSetId)) {
            Log.d("GDTUtil", "GDTActionSetId is null");
            return;
        }
        if (TextUtils.isEmpty(this.secretKey)) {
            Log.d("GDTUtil", "GDTSecretKey is null");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPhonePermission();
        } else {
            initActionSdk();
        }
    }

    public void logPayment(String value, String order_id) {
        if (initialized == true) {
            JSONObject action_param = new JSONObject();
            try {
                // The value is sent as a string, and order_id becomes the outer_action_id of the
                // purchase event.
                action_param.put("value", value);
                action_param.put("outer_action_id", order_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.d("payAction:" + value);
            GDTAction.logAction("PURCHASE", action_param);
        }
    }

    public void logStartApp() {
        if (initialized == true) {
            JSONObject action_param = new JSONObject();
            try {
                // Differs from logStartAppSimple only by this fixed length_of_stay of 1.
                action_param.put("length_of_stay", 1);
                // outer_action_id is the lowercase MD5 hex of the device id; Md5Hex returns null
                // for a blank id, so toLowerCase would then throw NullPointerException.
                action_param.put("outer_action_id", Md5Hex.md5(SDKTools.getDeviceID(context)).toLowerCase());
            } catch (JSONException e) {
                // A JSON failure is only printed; the event is still sent with whatever fields
                // were added.
                e.printStackTrace();
            }
            LogUtil.d("START_APP:" + SDKTools.getDeviceID(context));
            GDTAction.logAction("START_APP", action_param);
        }
    }

    public void logStartAppSimple() {
        if (initialized == true) {
            JSONObject action_param = new JSONObject();
            try {
                action_param.put("outer_action_id", Md5Hex.md5(SDKTools.getDeviceID(context)).toLowerCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.d("START_APP:" + SDKTools.getDeviceID(context));
            GDTAction.logAction("START_APP", action_param);
        }
    }

    public void logRegister() {
        if (initialized == true) {
            JSONObject action_param = new JSONObject();
            try {
                action_param.put("outer_action_id", Md5Hex.md5(SDKTools.getDeviceID(context)).toLowerCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.d("REGISTER:" + Md5Hex.md5(SDKTools.getDeviceID(context)).toLowerCase());
            GDTAction.logAction("REGISTER", action_param);
        }
    }
}
