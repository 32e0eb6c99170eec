/*
 * Opens the system installer for a downloaded apk and returns silently when the file is missing.
 */
package com.cyvatix.sdk.pay.inner.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.cyvatix.sdk.pay.inner.log.Logger;

import java.io.File;

public class ApkInstaller {

    /**
     * 通過 Intent 安裝 apk 文件 (N 以上經 FileProvider)
     */
    public static void install(File file, Context context) {
        Logger.info("install apk:" + file);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The context may not be an Activity, so the installer has to start in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // authority 與 Manifest 中 provider 的 authorities 一致
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
