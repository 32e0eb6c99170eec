package com.melredor.download;

import android.database.Cursor;
import android.util.Log;

final class ProgressRunnable implements Runnable {
	final UpdateObserver observer;
	private final Cursor cursor;
	private final int totalSizeColumn;
	private final int bytesSoFarColumn;
	

	ProgressRunnable(UpdateObserver updataObserver, Cursor cur, int bytes,int sonum) {
		this.observer = updataObserver;
		this.cursor = cur;
		this.bytesSoFarColumn= bytes;
		this.totalSizeColumn = sonum;
	}

	@Override
	public void run() {
		Log.i("text", cursor.getInt(bytesSoFarColumn) + "/" + cursor.getInt(totalSizeColumn));
		observer.updatePackage.uploadProgress(cursor.getInt(bytesSoFarColumn), cursor.getInt(totalSizeColumn));
		cursor.close();
	}
	}
