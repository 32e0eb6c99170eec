package com.cyvatix.mergeSdk.merge.callback;

/**
 * One lifecycle call held until the SDK is initialised.
 */
public interface LifecycleCallback {
    /**
     * Runs on whichever thread calls CallbackQueue.runAll.
     */
    void invoke();
}
