/*
 * Download plugin contract with PLUGIN_TYPE 6; download takes a URL plus immediate and background
 * flags.
 */
package com.cyvatix.mergeSdk.merge;

public interface IDownload {
	
	public static final int PLUGIN_TYPE = 6;

	public void download(String url, boolean immediate, boolean background);

}
