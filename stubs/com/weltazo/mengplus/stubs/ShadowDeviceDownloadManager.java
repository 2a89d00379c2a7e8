/*
 * Stand-in for the device's download service: a Robolectric shadow of android.app.DownloadManager
 * for tests and the example. Robolectric's ShadowDownloadManager records what is enqueued; this
 * shadow adds a query that answers the columns DownLoadManager reads, and report(), which plays
 * the service moving a download on and notifying content://downloads/my_downloads/<id>.
 */
package com.weltazo.mengplus.stubs;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(DownloadManager.class)
public class ShadowDeviceDownloadManager extends ShadowDownloadManager {

    private static final String[] COLUMNS = {
            DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
            DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};
    /**
     * Failure reasons by request; the requests themselves are dropped when Robolectric resets.
     */
    private static final Map<DownloadManager.Request, Integer> reasons = new WeakHashMap<>();
    private final List<Cursor> cursors = new ArrayList<>();

    @Override
    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        // The cursor has only these four columns, unlike the platform's DownloadManager, whose
        // cursor also holds the id, title, URI and more.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        cursors.add(cursor);
        long[] ids = ((ShadowQuery) Shadow.extract(query)).getIds();
        // With no id filter this gives no rows, where the platform lists all of the app's
        // downloads; a status filter is ignored.
        for (long id : ids == null ? new long[0] : ids) {
            DownloadManager.Request request = getRequest(id);
            if (request == null) {
                continue;
            }
            ShadowRequest shadowRequest = Shadow.extract(request);
            Integer reason = reasons.get(request);
            cursor.addRow(new Object[]{shadowRequest.getStatus(), reason == null ? 0 : reason,
                    shadowRequest.getTotalSize(), shadowRequest.getBytesSoFar()});
        }
        return cursor;
    }

    /**
     * How many cursors that query returned are still open.
     */
    public long openCursors() {
        return cursors.stream().filter(cursor -> !cursor.isClosed()).count();
    }

    /**
     * Moves download id to the given state, as the service would, and notifies its observers.
     */
    public void report(long id, int status, long bytesSoFar, long totalSize, int reason) {
        DownloadManager.Request request = getRequest(id);
        ShadowRequest shadowRequest = Shadow.extract(request);
        shadowRequest.setStatus(status);
        shadowRequest.setBytesSoFar(bytesSoFar);
        shadowRequest.setTotalSize(totalSize);
        reasons.put(request, reason);
        Uri uri = Uri.parse("content://downloads/my_downloads/" + id);
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(uri, null);
    }
}
