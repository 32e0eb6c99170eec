package com.melredor.sdk;

/**
 * The outcome of a payment, handed to MelreDorListener.onPayResult.
 */
public class MLPayResult {
}
