package com.cyvatix.sdk.inner.pay;

import com.cyvatix.sdk.inner.net.ApiResponse;

/**
 * The steps of an AsyncRequestTask: onStart and onResult on the main thread, doRequest on a worker thread.
 */
public interface TaskCallback {
    void onStart();

    void onProgress(int progress);

    /**
     * Runs on a worker thread, so it must not touch views.
     */
    ApiResponse doRequest();

    void onResult(ApiResponse result);
}
