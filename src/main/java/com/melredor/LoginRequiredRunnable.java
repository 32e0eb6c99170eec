/*
 * Asks the user to log in first, both as a short toast on the SDK context and as an error log
 * entry.
 */
package com.melredor;

import android.util.Log;
import android.widget.Toast;

import com.melredor.sdk.MLSDK;

final class LoginRequiredRunnable implements Runnable {

    final MelreDorPay pay;

    LoginRequiredRunnable(MelreDorPay pay) {
        this.pay = pay;
    }

    @Override
    public final void run() {
        Toast.makeText(MLSDK.getInstance().getContext(), "请先登录", Toast.LENGTH_SHORT).show();
        Log.e("MelreDor", "请先登录");
    }
}
