/*
 * Adds nothing to MLApplication; it only gives it a class in this package.
 */
package com.melredor;

import com.melredor.sdk.MLApplication;

public class MLUApplication extends MLApplication {
}
