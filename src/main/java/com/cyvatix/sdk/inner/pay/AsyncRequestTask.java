package com.cyvatix.sdk.inner.pay;

import android.os.AsyncTask;

import com.cyvatix.sdk.inner.net.ApiResponse;

public class AsyncRequestTask extends AsyncTask<Void, Integer, ApiResponse> {

    // shared by all instances; each new task replaces it
    private static TaskCallback callback;

    public AsyncRequestTask(TaskCallback cb) {
        callback = cb;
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
