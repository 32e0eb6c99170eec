/*
 * Checks, under Robolectric, that a download-complete broadcast sends an install activity only for
 * a download id that DownloadRegistry holds. The test asks DownloadManager where it would save the
 * file, writes a small file there itself and registers the id under the file's name. It then sends
 * one broadcast with an unregistered id and one with the registered id, draining the main looper
 * after each so the receiver has run before the started activity is read. The install intent must
 * point at that file through the FileProvider, and the registry entry must be gone afterwards.
 */
package com.cyvatix.sdk.pay.inner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.cyvatix.sdk.pay.inner.ui.DownloadRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.Statics;

@RunWith(RobolectricTestRunner.class)
public class InstallApkReceiverTest {

    @After
    public void stop() {
        // Runs after each test so that static state filled in here, such as the static fileNames
        // map, does not carry over to the next test in the same JVM.
        Statics.reset();
    }

    /** A finished download whose id is registered goes to the package installer, from where DownloadManager wrote it. */
    @Test
    public void registeredDownloadIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as on a device: the public Download directory lies in the external storage directory
        Path storage = Files.createTempDirectory("sdcard");
        // Both the storage root and the public directory point at the same temp directory, so the
        // request's public Downloads destination resolves to a real path under it.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://cdn.h5game.example/game.apk"));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "game.apk");
        long id = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        // The shadow reports the path the request would write to; the test creates that file
        // itself, since no real download takes place here.
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Two bytes are enough, because the assertions look only at the install intent and
            // never read the archive.
            out.write(new byte[]{'P', 'K'});
        }
        DownloadRegistry.fileNames.put(id, "game.apk");

        // id + 1 was never registered, so this broadcast must start no activity at all.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        // Broadcast receivers run on the main looper; idling it delivers the broadcast before the
        // check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data must be the content URI that FileProvider gives for the same file under the
        // app's provider authority, not a file URI.
        assertEquals(FileProvider.getUriForFile(app, "com.tencent.tmgp.wswhjzsgxx.fileprovider", apk), install.getData());
        assertFalse(DownloadRegistry.fileNames.containsKey(id));
    }
}
