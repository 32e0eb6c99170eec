package com.cyvatix.sdk.inner.pay;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.platform.SdkCore;

public class AsyncRequestTask extends AsyncTask<Void, Integer, ApiResponse> {

    private TaskCallback callback;

    public AsyncRequestTask(TaskCallback cb) {
        callback = cb;
    }

    // the context of the pay callbacks AsyncRequestTask$1 and $2
    static Context getContext(AsyncRequestTask task) {
        return SdkCore.getInstance().getContext();
    }

    protected ApiResponse requestInBackground(Void... params) {
        return callback.doRequest();
    }

    protected void deliverResult(ApiResponse response) {
        callback.onResult(response);
        super.onPostExecute(response);
    }

    protected void deliverProgress(Integer... values) {
        callback.onProgress(values[0]);
        super.onProgressUpdate(values);
    }

    protected ApiResponse doInBackground(Void[] params) {
        return requestInBackground(params);
    }

    protected void onPostExecute(ApiResponse response) {
        deliverResult(response);
    }

    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    protected void onProgressUpdate(Integer[] values) {
        deliverProgress(values);
    }
}
