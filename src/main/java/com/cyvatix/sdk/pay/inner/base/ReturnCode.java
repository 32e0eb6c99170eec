package com.cyvatix.sdk.pay.inner.base;

/**
 * The pay SDK answers with the same codes as the channel SDK (COM_PAY_COIN_FAIL = -3 for a failed pay).
 */
public class ReturnCode extends com.cyvatix.sdk.inner.base.ReturnCode {
}
