/*
 * Starts installing a finished download's APK when its download id is registered in
 * DownloadRegistry.fileNames, resolving the stored file name under the external-storage Downloads
 * folder.
 */
package com.cyvatix.sdk.pay.inner.service;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.cyvatix.sdk.pay.inner.ui.DownloadRegistry;
import com.cyvatix.sdk.pay.inner.utils.ApkInstaller;

import java.io.File;

public class InstallApkReceiver extends BroadcastReceiver
{
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onReceive(Context context, Intent intent)
    {
        // Without the extra the id is -1, which matches only if that key was registered.
        long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (DownloadRegistry.fileNames.keySet().contains(downloadApkId))
        {
            ApkInstaller.install(new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + DownloadRegistry.fileNames.get(downloadApkId)), context);
            // Removing the id afterwards makes a repeated broadcast for the same download do
            // nothing.
            DownloadRegistry.fileNames.remove(downloadApkId);
        }
    }
}
