package com.melredor.sdk;

import com.cyvatix.mergeSdk.merge.param.SDKParams;

import java.util.Map;

/**
 * The SDK's settings (assets/melredor_developer_config.properties); the merge SDK's SDKParams does the work.
 */
public class MLSDKParams extends SDKParams {
	/**
	 * getSDKParams passes keys and values already trimmed.
	 */
	public MLSDKParams(Map<String, String> params) {
		super(params);
	}
}
