/*
 * Shows a long toast on the order task's activity saying that getting the order failed, with the
 * task's error message appended.
 */
package com.melredor;

import android.widget.Toast;

final class OrderFailedRunnable implements Runnable {

    final MLOrderTask task;

    OrderFailedRunnable(MLOrderTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Toast.makeText(task.activity,
                "get order failed. the state is " + task.errorMessage, Toast.LENGTH_LONG).show();
    }
}
