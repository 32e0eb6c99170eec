package com.cyvatix.sdk.inner.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The channel SDK's images, loaded at init from assets/qiqu/ (by file name without ".png"), and the screen mode
 * that chooses the dialogs' ratio sets.
 */
public class ResourceCache {
    private static final String DIR = "qiqu";
    private static final Map<String, Bitmap> bitmaps = new HashMap<>();
    /** 0 for a landscape screen, 1 for portrait. */
    public static int screenMode = 0;

    public static Map<String, Bitmap> getBitmaps() {
        return bitmaps;
    }

    public static void load(Context context) throws IOException {
        // Read once at init; later rotation doesn't change it.
        screenMode = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
        // An empty or missing folder loads no images.
        for (String file : context.getAssets().list(DIR)) {
            try (InputStream in = context.getAssets().open(DIR + "/" + file)) {
                // The key is the name up to the last dot: "qiqu_loading_user.png" becomes
                // "qiqu_loading_user". A file name without a dot throws, which fails init.
                bitmaps.put(file.substring(0, file.lastIndexOf('.')), BitmapFactory.decodeStream(in));
            }
        }
    }
}
