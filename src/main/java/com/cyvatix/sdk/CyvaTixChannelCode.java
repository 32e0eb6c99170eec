/*
 * Public SDK class that inherits every failure and menu constant of ReturnCode.
 */
package com.cyvatix.sdk;

import com.cyvatix.sdk.inner.base.ReturnCode;

public class CyvaTixChannelCode extends ReturnCode {
    public CyvaTixChannelCode() {
    }
}
