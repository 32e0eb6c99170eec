/*
 * Shows an optional-update prompt whose update button opens the link, offers to install a package
 * already in Download, or downloads it through DownloadManager and installs it when the download
 * finishes. After enqueueing, a Timer thread calls queryProgress once per second. Each call posts
 * progress to the shared progressDialog on the main thread via MergeSdk, and on success or failure
 * it cancels the timer and clears downloading. progressDialog and the buttons are built in
 * onCreate, so startUpdate depends on the dialog having been shown. The cancel button closes the
 * prompt and passes control back to MergeSdk.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class CanUpdateDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private ImageView updateButton;
    private ImageView cancelButton;
    private float dialogWidth = 500;
    private float dialogHeight = 450;
    /**
     * Written by the polling thread: it becomes true once a poll sees the download pending or
     * running, and false after success or failure. startUpdate reads it so that a second click
     * re-shows progress instead of enqueueing another download.
     */
    private boolean downloading = false;
    private String url = "";
    private DownloadManager.Request request;
    /**
     * Built in onCreate. The timer task reads this field each time it runs, rather than a copy
     * taken when polling started.
     */
    private ProgressDialog progressDialog;

    /**
     * requestFeature must run before any content is set, which is why setContentView waits for
     * onCreate. url must be non-null, because startUpdate calls substring and contains on it.
     */
    public CanUpdateDialog(@NonNull Context context, String url) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        this.context = context;
        this.url = url;
    }

    //开始更新
    private void startUpdate() {
        Log.d("MergeSDK", "开始更新");
        // Takes everything after the last slash. For a/b/game.apk, lastIndexOf gives 3, so the
        // name is game.apk. A URL with no slash gives -1 + 1 = 0, so the name is the whole string.
        // A URL ending in a slash gives an empty name.
        String fileName = url.substring(url.lastIndexOf("/") + 1);//获得文件名称
        Log.d("MergeSDK", "fileName:"+fileName);
        Log.d("MergeSDK", "url:"+url);
        // With an empty name, only an alert with a no-op button appears, and this dialog stays
        // open.
        if(TextUtils.isEmpty(fileName)){
            //弹窗提示链接不对
            new AlertDialog.Builder(context)
                    .setMessage("下载链接无效")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }else if(!url.contains("apk")){
            // The test is a substring match anywhere in the URL, not on the extension. Any URL
            // without apk goes to an ACTION_VIEW intent and nothing is downloaded.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        }else {
            //判断是否正在下载
            if (downloading) {
                progressDialog.show();
            } else {//判断文件是否存在 存在直接安装
                // Only the file's existence is checked, not its size or content, so any file of
                // the same name counts as downloaded.
                if (isDownloaded(fileName)) {
                    new AlertDialog.Builder(context)
                            .setMessage("该游戏已经下载了，赶紧去安装吧！")
                            .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    installApk(fileName);
                                }
                            }).setNegativeButton("取消", null).show();
                    this.dismiss();
                } else {
                    //开始下载
                    startDownload(url, fileName);
                }
            }
        }
    }

    /**
     * Runs on the Timer thread on each tick. Example: 5 MiB of 20 MiB gives 5242880 * 100 /
     * 20971520 = 25 percent and the message 5M/20M. A paused download is only logged, so polling
     * continues and the dialog keeps its last value.
     */
    private void queryProgress(final DownloadManager.Query query, final Timer timer,
                               final DownloadManager downloadManager, final ProgressDialog progressDialog
            , final String fileName) {
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                //下载状态
                int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                //已经下载的字节数
                long bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //总需下载的字节数
                long bytesTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                // Multiplying before dividing keeps the percentage exact in integer arithmetic.
                // Doing it in long avoids int overflow for large byte counts.
                final int progress = (int) (bytesSoFar * 100 / bytesTotal);

                // Integer division truncates to whole MiB, so 1.5 MiB shows as 1M.
                final String downloadMessage = bytesSoFar / (1024 * 1024) + "M/" + bytesTotal / (1024 * 1024) + "M";

                switch (downloadStatus) {//获取下载状况并进行相应的处理
                    case DownloadManager.STATUS_PAUSED:
                        Log.d("MergeSDK", "下载暂停:"+fileName);
                        break;
                    // There is no break here, so a pending download falls through and is handled
                    // exactly like a running one.
                    case DownloadManager.STATUS_PENDING:
                        Log.d("MergeSDK", "下载延迟:"+fileName);
                    case DownloadManager.STATUS_RUNNING:
                        Log.d("MergeSDK", "正在下载:"+fileName);
                        // Dialog calls must run on the UI thread, so they are posted through
                        // MergeSdk. Calling show() on each tick brings the cancelable dialog back
                        // if the user dismissed it.
                        downloading = true;
                        //在主线程更新进度
                        MergeSdk.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {

                                progressDialog.setProgress(progress);
                                progressDialog.setMessage(downloadMessage);
                                progressDialog.show();
                            }
                        });
                        break;
                    // Cancelling the timer stops further polls once the file is complete. Then the
                    // progress dialog and this prompt close, and the installer is launched.
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //完成
                        Log.d("MergeSDK", "下载完成:"+fileName);

                        //停止查询的定时任务
                        downloading = false;
                        progressDialog.dismiss();
                        timer.cancel();
                        CanUpdateDialog.this.dismiss();
                        installApk(fileName);
                        break;
                    // On failure, polling stops, and the UI thread closes the progress dialog and
                    // shows a non-cancelable alert.
                    case DownloadManager.STATUS_FAILED:
                        Log.d("MergeSDK", "下载失败:"+fileName);
                        timer.cancel();
                        downloading = false;
                        MergeSdk.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                new AlertDialog.Builder(context).setMessage("下载失败")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", null).show();
                            }
                        });
                        break;
                }
            } else {
                // If no row matches this download id, there is nothing left to track, so polling
                // stops without a message.
                timer.cancel();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //启动一个定时任务，用来获取下载进度
    private void startProgressTimer(final DownloadManager downloadManager, final String fileName, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        // A new Timer, with its own thread, is created per download. A delay of 0 runs the first
        // poll at once, then every 1000 ms until queryProgress cancels it.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                queryProgress(query, timer, downloadManager, progressDialog, fileName);
            }
        }, 0, 1000);
    }

    /*
     * 判断文件是否存在
     * */
    private boolean isDownloaded(String fileName) {
        // Resolves to the external storage root plus Download plus the name, the same place
        // startDownload writes to and installApk reads from.
        String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + fileName;
        File apkFile = new File(filePath);
        return apkFile.exists();
    }

    /*
     * 安装文件
     * */
    protected void installApk(String fileName) {
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName;
        Log.d("MergeSDK", "installAPK fileName." + filePath);
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        /**
         * 通过Intent 安装apk文件
         */
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //第二个参数要和Manifest中的provider定义的authorities一致
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // setFlags replaces all flags. The N+ branch therefore carries only the read grant,
            // and this branch carries only FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Enqueues the file into the public Download directory and starts polling it. downloading is
     * not set here; the first poll sets it on the timer thread.
     */
    public void startDownload(String urlStr, String fileName) {
        request = new DownloadManager.Request(Uri.parse(urlStr));
        //设置通知栏显示方式
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // This second call replaces the first, so the notification shows while the download runs.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        request.allowScanningByMediaScanner();
        //设置在UI中可见
        request.setVisibleInDownloadsUi(true);
        //指定下载地址

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);

        startProgressTimer(downloadManager, fileName, downloadId);
    }

    //关闭弹窗
    private void closeDialog() {
        // Dismisses first, then has MergeSdk clear showUpdate and run initPlugins.
        dismiss();
        MergeSdk.getInstance().showUpdate = false;
        MergeSdk.getInstance().initPlugins();
    }

    @Override
    public void onClick(View view) {
        if (view == updateButton) {
            startUpdate();
        } else if (view == cancelButton) {
            closeDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = context.getPackageName();
        // Layout and view ids are looked up by name in the host package at runtime. getIdentifier
        // returns 0 for a missing name, and the calls below then fail.
        int layoutId = context.getResources().getIdentifier("com_hg6kw_merge_sdk_can_update","layout",packageName);
        setContentView(layoutId);
        int updateId = context.getResources().getIdentifier("com_hg6kw_merge_sdk_can_update","id",packageName);
        updateButton = (ImageView) findViewById(updateId);
        int cancelId = context.getResources().getIdentifier("com_hg6kw_merge_sdk_can_canel","id",packageName);
        cancelButton = (ImageView) findViewById(cancelId);
        // A maximum of 100 matches the percentage that queryProgress computes.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.incrementProgressBy(0);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setMessage("正在下载...");
        updateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 全屏并隐藏系统栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fullscreen flag above is set on every focus change. The immersive flags are
        // reapplied only when focus is gained on API 19 or later, so the system bars hide again
        // whenever the window regains focus.
        if (!hasFocus) {
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
