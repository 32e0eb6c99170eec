/*
 * Share plugin contract with PLUGIN_TYPE 4 and one share method taking ShareParams.
 */
package com.cyvatix.mergeSdk.merge;

import com.cyvatix.mergeSdk.merge.param.ShareParams;

/**
 * 分享接口
 */
public interface IShare {

	public static final int PLUGIN_TYPE = 4;

    public  void  share(ShareParams param);
}
