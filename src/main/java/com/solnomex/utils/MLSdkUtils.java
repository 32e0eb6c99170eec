package com.solnomex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Small helpers of the account screens.
 */
public class MLSdkUtils {
	/**
	 * Shared by all callers, so a tap on one screen makes a tap on another within the second count
	 * as fast.
	 */
	private static long lastClickTime;

	/** True when this call comes within a second of the previous one: a repeated tap to ignore. */
	public static boolean isFastClick() {
		long now = System.currentTimeMillis();
		// For example, taps at 5000 and 5800 ms: 800 < 1000, so fast. The time updates either way,
		// so steady quick taps all stay fast.
		boolean fast = now - lastClickTime < 1000;
		lastClickTime = now;
		return fast;
	}

	/** What the view shows now, drawn into a bitmap of its size. */
	public static Bitmap getViewBitmap(View v) {
		// A view not laid out yet has width or height 0, for which createBitmap throws.
		Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		return bmp;
	}

	/** Saves the picture as a JPEG in the shared Pictures folder and asks the media scanner to add it to the gallery. */
	public static void saveImageToGallery(Context context, Bitmap bmp) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The millisecond timestamp keeps successive saves from replacing each other.
		File file = new File(dir, context.getPackageName() + "_" + System.currentTimeMillis() + ".jpg");
		try {
			dir.mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} catch (Exception e) {
			Log.e("MLSdkUtils", "saveImageToGallery", e);
		}
	}
}
