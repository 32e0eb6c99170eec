package start;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's DownloadManager, whose query answers through every getter of the cursor, as a device's cursor does
 * (Robolectric's answers the sizes only through getLong), and whose new downloads are pending, of unknown size (-1),
 * until the system starts them. Registered for every run in robolectric.properties.
 */
@Implements(DownloadManager.class)
public class DownloadShadow extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        // Set after super.enqueue so they replace what it recorded: until something starts the
        // download, a query reports STATUS_PENDING and a total size of -1.
        long id = super.enqueue(request);
        ShadowRequest r = Shadow.extract(request);
        r.setStatus(DownloadManager.STATUS_PENDING);
        r.setTotalSize(-1);
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        // A MatrixCursor answers getInt, getLong and getString for every column. The base cursor
        // answers the sizes only through getLong.
        MatrixCursor rows = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_URI,
            DownloadManager.COLUMN_LOCAL_URI});
        // The base cursor is read only for ids and is closed here. The rows hold copies of every
        // value.
        try (Cursor c = super.query(query)) {
            while (c.moveToNext()) {
                // Each row's state comes from the shadow of its request. The local URI is null
                // while the request has no destination.
                ShadowRequest r = Shadow.extract(getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
                rows.addRow(new Object[] {r.getId(), r.getStatus(), r.getTotalSize(), r.getBytesSoFar(), String.valueOf(r.getUri()),
                    r.getDestination() == null ? null : r.getDestination().toString()});
            }
        }
        return rows;
    }
}
