/*
 * Abstract public base for implementations of IListener; it adds no members of its own.
 */
package com.cyvatix.sdk;

import com.cyvatix.sdk.inner.platform.IListener;

public abstract class CyvaTixChannelListener implements IListener {
    public CyvaTixChannelListener() {
    }
}
