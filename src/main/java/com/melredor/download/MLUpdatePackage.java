/*
 * Downloads an APK through the system DownloadManager and starts its install, showing progress in
 * a dialog. GoUpdatePackage either installs a file already fetched under the same name or enqueues
 * a new download. It saves the file name and download id in the downloadcomplete preferences and
 * registers an UpdateObserver on the downloads content URI. The observer reads downloadId,
 * context, handler and progressDialog from this object and calls updateProgress on the handler's
 * thread.
 */
package com.melredor.download;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class MLUpdatePackage {
	Context context;
	Handler handler;

	   /**
	    * Id of the latest enqueued download. UpdateObserver filters its query by this id, so it is
	    * set before the observer is registered.
	    */
	   long downloadId ;

    public MLUpdatePackage(Context context,Handler handler)
    {
        this.context = context;
        this.handler = handler;

    }
   
    private SharedPreferences preferences;
    public void GoUpdatePackage(String url) {
        // 1.如果这个下载任务的文件已经是存在的,则启动安装流
    	
    	
    	this.preferences = this.context.getSharedPreferences(
    			"downloadcomplete", Context.MODE_PRIVATE);    
    	String apkName = preferences.getString("apkname", "");

        File apkFile = new File(Environment.getExternalStorageDirectory().getPath()+"/Download" , apkName);
        Log.e("down"," :"+apkFile.exists()+"    apkFile:"+apkName);
        // The install path needs two things: a stored name equal to the URL's last path segment,
        // and that file existing in the Download folder. For example, a URL ending in /game.apk
        // matches a stored game.apk.
        if (apkName != null && !apkName.isEmpty() && apkName.equals(url.substring(url.lastIndexOf("/") + 1)) && apkFile.exists()) {
        	DownloadManager downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
      
        	Intent installIntent = new Intent(Intent.ACTION_VIEW);
        	// The install URI comes from the download id saved at enqueue time, not from apkFile.
        	installIntent.setDataAndType(
        			
        			downloadManager.getUriForDownloadedFile(preferences.getLong("refernece", 0)),
        			
        			  "application/vnd.android.package-archive");
        	// NEW_TASK is needed because context is not necessarily an Activity.
        	installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	this.context.startActivity(installIntent);
        } else {
           /*
            * 否则启动下载任务,并监听下载进度
            */
      
            DownloadManager downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            String apkFileName = url.substring(url.lastIndexOf("/") + 1);
            // The name is saved before enqueuing so a later call with the same URL can find the
            // finished file.
            this.preferences.edit().putString("apkname", apkFileName).commit();
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName);
            request.setDescription("新版本下载");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
             downloadId = downloadManager.enqueue(request);
             this.preferences.edit().putLong("refernece", downloadId).commit();
             UpdateObserver changeObserver = new UpdateObserver(this,handler);
             // notifyForDescendants is true so changes to individual downloads under my_downloads
             // reach the observer.
             context.getContentResolver().registerContentObserver(CONTENT_URI, true, changeObserver);
            
        }
    }

    // 显示下载进度(以M为单位,至少1M),总大小未知时不显示,下载完成后关闭进度框
    void updateProgress(int bytesSoFar, int totalSize) {
        if (totalSize <= 0) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("正在更新");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressNumberFormat("%dM/%dM");
            progressDialog.show();
        }
        // Sizes are shown in whole megabytes by integer division. For example, 5,500,000 total and
        // 3,200,000 so far give 3M/5M, and a total under 1 MB uses a max of 1.
        progressDialog.setMax(Math.max(1, totalSize / 1024 / 1024));
        progressDialog.setProgress(bytesSoFar / 1024 / 1024);
        // Only an exact byte match closes the dialog here; on failure UpdateObserver closes it.
        if (bytesSoFar == totalSize) {
            progressDialog.dismiss();
        }
    }
   

	/**
	 * Created on the first report with a known size and reused after that.
	 */
	ProgressDialog progressDialog;
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    
   
    
}
