package com.cyvatix.mergeSdk.merge.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle calls that arrive before the SDK is initialised wait here; runAll runs them in order, once each.
 */
public class CallbackQueue {
    private final List<LifecycleCallback> callbacks = new ArrayList<>();

    public synchronized void add(LifecycleCallback callback) {
        callbacks.add(callback);
    }

    public void runAll() {
        List<LifecycleCallback> due;
        synchronized (this) {
            // The queue is copied and cleared under the lock, and the callbacks run outside it. A
            // callback that adds to the queue waits for the next runAll.
            due = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (LifecycleCallback callback : due) {
            callback.invoke();
        }
    }
}
