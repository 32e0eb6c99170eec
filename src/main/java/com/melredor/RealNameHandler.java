/*
 * Applies UI updates for the real-name flow on the handler's thread, keyed by the message codes
 * posted by RealNameRequestThread, the submit listener and this handler itself. Code 19 turns the
 * server reply into a further code 10 toast. Codes 11 and 12 manage the single loadingDialog field
 * shared with the activity.
 */
package com.melredor;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solnomex.utils.LoadingDialog;
import com.melredor.sdk.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

final class RealNameHandler extends Handler {

    final RealNameActivity activity;

    RealNameHandler(RealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 19:
                // The server reply is expected to be JSON carrying "result" and "msg"; a parse
                // failure shows the same failure message as a failed request.
                String result = msg.obj.toString();
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("result");
                    // Both outcomes toast the server's msg through a new code 10 message, but only
                    // result 200 also closes the activity. For example, {"result":200,"msg":"ok"}
                    // toasts "ok" and then finishes.
                    if (code == 200) {
                        activity.postMessage(10, json.getString("msg"));
                        activity.finish();
                    } else {
                        activity.postMessage(10, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.postMessage(10, activity.getString(ResourceHelper.getIdentifier(activity,
                            "R.string.ml_RealNameActivity_5")));
                }
                break;
            // Here obj must be non-null, since it is the text shown in the toast.
            case 10:
                Toast.makeText(this.activity, msg.obj.toString(),
                        Toast.LENGTH_SHORT).show();
                return;
            case 11:
                // Any dialog left from an earlier request is dismissed before it is replaced, so
                // only one dialog stays on screen.
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                }
                String title = activity.getString(ResourceHelper.getIdentifier(activity,
                        "R.string.ml_RealNameActivity_4"));
                activity.loadingDialog = LoadingDialog.createLoadingDialog(
                        activity, title, null, null);
                activity.loadingDialog.show();
                break;
            case 12:
                // This only dismisses a dialog that is showing; the field keeps its reference
                // until the next code 11 replaces it.
                if (activity.loadingDialog != null
                        && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                break;
        }
    }
}
