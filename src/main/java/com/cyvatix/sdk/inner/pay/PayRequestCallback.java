package com.cyvatix.sdk.inner.pay;

/**
 * The callback of a pay order request: the steps of a TaskCallback.
 */
public interface PayRequestCallback extends TaskCallback {
}
