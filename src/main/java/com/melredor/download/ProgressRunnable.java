/*
 * Carries one DownloadManager query row to the handler's thread and applies it to the progress
 * dialog.
 */
package com.melredor.download;

import android.database.Cursor;
import android.util.Log;

final class ProgressRunnable implements Runnable {
	final UpdateObserver observer;
	private final Cursor cursor;
	private final int totalSizeColumn;
	private final int bytesSoFarColumn;
	

	ProgressRunnable(UpdateObserver observer, Cursor cursor, int bytesSoFarColumn,int totalSizeColumn) {
		this.observer = observer;
		this.cursor = cursor;
		this.bytesSoFarColumn= bytesSoFarColumn;
		this.totalSizeColumn = totalSizeColumn;
	}

	@Override
	public void run() {
		// The row is read only when run executes, so the cursor must stay open until then.
		Log.i("text", cursor.getInt(bytesSoFarColumn) + "/" + cursor.getInt(totalSizeColumn));
		observer.updatePackage.updateProgress(cursor.getInt(bytesSoFarColumn), cursor.getInt(totalSizeColumn));
		// This runnable owns the cursor and closes it after use.
		cursor.close();
	}
	}
