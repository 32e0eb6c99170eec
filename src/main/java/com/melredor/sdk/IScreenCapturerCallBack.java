/*
 * A callback that receives a captured screen Bitmap through setScreenCapturer.
 */
package com.melredor.sdk;

import android.graphics.Bitmap;

public interface IScreenCapturerCallBack {

	void setScreenCapturer(Bitmap bitmap);
	
}
