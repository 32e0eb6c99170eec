/*
 * Adds nothing to MLCode; it only gives it a class in this package.
 */
package com.melredor;

import com.melredor.sdk.MLCode;

public class MelreDorCode extends MLCode {
}
