/*
 * STAND-IN for Tencent's GDT user-action SDK (ad reporting, not served by any registry): only the members the app
 * calls. It records the actions it is handed (in the log) and sends nothing.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class GDTAction {
    private static final String TAG = "GDTAction";
    private static String actionSetId;

    private GDTAction() {
    }

    public static void init(Context context, String setId, String secretKey) {
        actionSetId = setId;
        Log.i(TAG, "ad reporting stand-in started for action set " + setId);
    }

    public static void logAction(String actionType, JSONObject params) {
        Log.i(TAG, "action " + actionType + " (set " + actionSetId + "): " + params);
    }
}
