package com.melredor.sdk;

import java.util.TimerTask;

/**
 * Starts the repeating heartbeat once the first interval has passed.
 */
final class PingTimerTask extends TimerTask {
    final MLSDK sdk;

    PingTimerTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        // This runs on the Timer's own thread, not the main one.
        sdk.startPingRunnable();
    }
}
