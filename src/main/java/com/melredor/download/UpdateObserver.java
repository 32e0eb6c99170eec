/*
 * Watches the downloads provider and turns each change into a progress update for the
 * MLUpdatePackage's download. It queries by downloadId and posts the work to that object's
 * handler.
 */
package com.melredor.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

final class UpdateObserver extends ContentObserver {
final MLUpdatePackage updatePackage;
public UpdateObserver(MLUpdatePackage updatePackage,Handler handler) {
	super(handler);
	this.updatePackage=updatePackage;

}



@Override
public void onChange(boolean selfChange) {
	  DownloadManager.Query query = new DownloadManager.Query();
	  // Only the row for the latest enqueued download is read.
	  query.setFilterById(updatePackage.downloadId);


	     DownloadManager downloader = (DownloadManager)updatePackage.context.getSystemService(Context.DOWNLOAD_SERVICE);
	     Cursor cursor = downloader.query(query);
	     if (cursor != null) {
	        // An empty result is closed here. A non-empty cursor is handed to ProgressRunnable,
	        // which closes it.
	        if (cursor.moveToFirst()) {
	        	int totalSizeColumn= cursor.getColumnIndex(
	        			DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
	        	int bytesSoFarColumn= cursor.getColumnIndex(
	        			DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				// After success or failure the observer unregisters itself, so no further changes
				// are reported. The final row is still posted below.
				if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
					updatePackage.context.getContentResolver().unregisterContentObserver(this);
				}
				updatePackage.handler.post(new ProgressRunnable(this, cursor, bytesSoFarColumn,totalSizeColumn));
				if (status == DownloadManager.STATUS_FAILED) {
					// Posted after the progress runnable, so the handler dismisses the dialog
					// after that last update.
					updatePackage.handler.post(new Runnable() {
						@Override
						public void run() {
							if (updatePackage.progressDialog != null)
								updatePackage.progressDialog.dismiss();
						}
					});
				}

	        } else {
	        	cursor.close();
	        }
	     }
} 

}
