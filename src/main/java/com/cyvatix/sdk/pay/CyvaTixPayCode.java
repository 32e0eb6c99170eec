/*
 * Public name for ReturnCode that adds no members of its own.
 */
package com.cyvatix.sdk.pay;

import com.cyvatix.sdk.pay.inner.base.ReturnCode;

public class CyvaTixPayCode extends ReturnCode{
}
