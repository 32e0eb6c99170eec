package com.melredor.sdk;

import android.os.AsyncTask;

/**
 * The heartbeat: pings the server, then again after the interval the server last asked for.
 */
final class PingRunnable implements Runnable {
    final MLSDK sdk;

    PingRunnable(MLSDK sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        new PingTask(sdk).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        // Reposts itself, so the heartbeat repeats until it is removed from the handler. A changed
        // pingInterval applies from the next round.
        sdk.mainHandler.postDelayed(this, sdk.pingInterval);
    }
}
