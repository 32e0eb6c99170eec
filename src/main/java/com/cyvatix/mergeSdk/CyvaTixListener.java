/*
 * Abstract IListener with no members of its own; wdSetSdkListener accepts only this type.
 */
package com.cyvatix.mergeSdk;

import com.cyvatix.mergeSdk.merge.IListener;

public abstract class CyvaTixListener implements IListener {

}
