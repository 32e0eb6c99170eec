package com.cyvatix.sdk.pay;

import com.cyvatix.sdk.pay.inner.platform.IListener;

/**
 * 對外的回調接口类
 */
public abstract class CyvaTixPayListener  implements IListener{
}
