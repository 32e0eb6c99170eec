/*
 * Empty subclass that exposes the inherited ReturnCode members under this package.
 */
package com.cyvatix.mergeSdk;

import com.cyvatix.mergeSdk.merge.param.ReturnCode;

public   class CyvaTixCode extends ReturnCode {

}
