/*
 * Runs the auth call off the main thread with the first map passed to execute, first queuing
 * ShowLoadingRunnable through the SDK's runOnMainThread. When the token returns, the dialog is
 * dismissed unless the activity is finishing, and the token goes to onAuthResult either way.
 */
package com.melredor.sdk;

import android.os.AsyncTask;

import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.verify.MelreDorVerify;

import java.util.Map;

final class VerifyTask extends AsyncTask {
    final MLSDK sdk;

    VerifyTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    protected final Object doInBackground(Object... params) {
        Map authParams = ((Map[])params)[0];
        return MelreDorVerify.auth(authParams);
    }

    protected final void onPostExecute(Object result) {
        MelreDorToken token = (MelreDorToken)result;
        if(!MLSDK.getInstance().getContext().isFinishing()) {
            if(this.sdk.dialog != null && this.sdk.dialog.isShowing()) {
                this.sdk.dialog.dismiss();
            }
        }

        this.sdk.onAuthResult(token);
    }

    protected final void onPreExecute() {
        MLSDK.getInstance().runOnMainThread(new ShowLoadingRunnable(this));
    }
}
