/*
 * Starts APK downloads through the system DownloadManager and reports progress to listeners keyed
 * by a caller-chosen apkId. download enqueues the request, maps the apkId to the returned download
 * id and registers a DownloadChangeObserver; each content change makes that observer query its own
 * row and forward progress, success or failure. The static maps are shared by all callers and are
 * emptied for an apkId on a terminal state or by clear. clearListener detaches a listener while
 * the download runs, and setOnDownLoadListener attaches a new one.
 */
package com.weltazo.mengplus.manager.down;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.weltazo.mengplus.common.utils.AppUtils;
import com.weltazo.mengplus.common.utils.FileCachePathUtil;
import com.weltazo.mengplus.common.utils.SPUtils;
import com.weltazo.mengplus.common.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownLoadManager {

    private static DownLoadManager mDownLoadManager;
    /**
     * Parent URI of the app's own downloads; observers register on it with descendants enabled, so
     * a change to any download wakes every observer, and each then filters by its own download id.
     */
    private static Uri downLoadUri = Uri.parse("content://downloads/my_downloads");
    /**
     * Maps apkId to listener. An apkId stays here with a null listener after clearListener, which
     * still makes a repeat download call return early.
     */
    private static HashMap<Long, OnDownLoadProgressListener> downloadTask = new HashMap<>();
    /**
     * Maps apkId to the id returned by DownloadManager.enqueue; the observer needs that id to
     * query the right row.
     */
    private static HashMap<Long, Long> downloadIds = new HashMap<>();
    /**
     * One observer per apkId, so clearListener unregisters that download's own.
     */
    private HashMap<Long, DownloadChangeObserver> mDownloadObservers = new HashMap<>();

    private DownLoadManager() {
    }

    public static DownLoadManager get() {
        if (mDownLoadManager == null) {
            mDownLoadManager = new DownLoadManager();
        }
        return mDownLoadManager;
    }

    /**
     * True only while both maps hold the apkId: from a successful enqueue until the observer sees
     * success, failure or an unknown pause, or until clear runs. A detached (null) listener still
     * counts.
     */
    public boolean isDownLoading(long apkId) {
        return downloadTask.containsKey(apkId) && downloadIds.containsKey(apkId);
    }

    /**
     * Repeat calls for an apkId already in downloadTask return at once, so the second listener is
     * dropped. An exception is printed, the apkId is dropped and the listener gets onDownLoadFail.
     */
    public void download(Context context, String downLoadUrl, String apkTitle, Long apkId, OnDownLoadProgressListener listener) {
        try {
            if (downloadTask.containsKey(apkId)) {
                return;
            }
            // Reserved before enqueue so a second call for the same apkId returns at the check
            // above.
            downloadTask.put(apkId, listener);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(downLoadUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri); // 创建下载请求
            request.setVisibleInDownloadsUi(true); // 设置是否显示下载UI
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);// 设置可以见下载界面
            // The file goes in the cache "apk" directory, named apkTitle plus "_temp.apk"; a title
            // of game gives game_temp.apk.
            request.setDestinationUri(Uri.fromFile(getDownLoadTempFile(context, apkTitle)));
            request.setTitle(AppUtils.getAppName());
            long downloadId = downloadManager.enqueue(request);
            downloadIds.put(apkId, downloadId);
            // Stores the download id in shared preferences, with its decimal string as both key
            // and value.
            SPUtils.getInstance().put(String.valueOf(downloadId), String.valueOf(downloadId));
            // The observer's Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one; onChange is delivered on that thread.
            mDownloadObservers.put(apkId, new DownloadChangeObserver(context, downloadId, apkId));
            //监听下载进度
            context.getContentResolver().registerContentObserver(downLoadUri, true, mDownloadObservers.get(apkId));
        } catch (Exception e) {
            e.printStackTrace();
            downloadTask.remove(apkId);
            if (listener != null) {
                listener.onDownLoadFail();
            }
        }
    }

    /**
     * Keeps the apkId in downloadTask with a null listener, so the download continues and
     * isDownLoading stays true, but with its observer unregistered nothing updates the maps for
     * this apkId until setOnDownLoadListener attaches a new observer or clear runs. Unknown apkIds
     * are ignored.
     */
    public void clearListener(Context context, long apkId) {
        if (downloadTask.containsKey(apkId)) {
            downloadTask.put(apkId, null);
            if (mDownloadObservers.containsKey(apkId)) {
                context.getContentResolver().unregisterContentObserver(mDownloadObservers.remove(apkId));
            }
        }
    }

    /**
     * Matches the argument against the values of downloadIds, which hold DownloadManager ids, and
     * removes each matching entry along with the listener under its apkId key; the iterator's
     * remove avoids a ConcurrentModificationException during the loop.
     */
    public void clear(long apkId) {
        if (downloadIds.containsValue(apkId)) {
            Iterator<Map.Entry<Long, Long>> iterator = downloadIds.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Long> next = iterator.next();
                if (next.getValue() == apkId) {
                    iterator.remove();
                    downloadTask.remove(next.getKey());
                }
            }
        }
    }

    /**
     * Reattaches after clearListener by replacing the listener and registering a new observer for
     * the stored download id. It expects download to have enqueued this apkId, since
     * downloadIds.get is unboxed to long.
     */
    public void setOnDownLoadListener(Context context, long apkId, OnDownLoadProgressListener listener) {
        downloadTask.put(apkId, listener);
        mDownloadObservers.put(apkId, new DownloadChangeObserver(context, downloadIds.get(apkId), apkId));
        //监听下载进度
        context.getContentResolver().registerContentObserver(downLoadUri, true, mDownloadObservers.get(apkId));
    }

    /**
     * Inner class with access to the shared maps; one instance watches a single download id and
     * turns its row into listener calls and cleanup.
     */
    class DownloadChangeObserver extends ContentObserver {

        private Context mContext;
        private long downLoadId;
        private long apkId;

        /**
         * Creates a content observer.
         *
         * @param context    the context
         */
        public DownloadChangeObserver(Context context, long downLoadId, Long apkId) {
            super(new Handler());
            mContext = context.getApplicationContext();
            this.downLoadId = downLoadId;
            this.apkId = apkId;
        }

        @Override
        public void onChange(boolean selfChange) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downLoadId);
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int downloadTotalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int downloadNowIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int downloadTotal = cursor.getInt(downloadTotalIndex);
                int downloadNow = cursor.getInt(downloadNowIndex);
                // Float division keeps the fraction: 512 of 2048 bytes gives 25. An unknown total
                // (-1) gives 0.
                int progress = downloadTotal > 0 ? Math.round(downloadNow / (float) downloadTotal * 100) : 0;
                OnDownLoadProgressListener listener = downloadTask.get(apkId);
                if (listener != null) {
                    listener.onProgress(progress);
                }
                // Success keeps the downloaded file. Only the failed and paused branches call
                // downloadManager.remove. A pause to wait for the network, Wi-Fi or a retry is
                // reported as progress only.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    if (listener != null) {
                        listener.onDownLoadSuccess();
                    }
                    downloadTask.remove(apkId);
                    downloadIds.remove(apkId);
                    cursor.close();
                    mContext.getContentResolver().unregisterContentObserver(this);
                } else if (status == DownloadManager.STATUS_FAILED) {
                    if (listener != null) {
                        listener.onDownLoadFail();
                    }
                    showErrorMsg(cursor.getInt(reasonIndex));
                    downloadTask.remove(apkId);
                    downloadIds.remove(apkId);
                    cursor.close();
                    mContext.getContentResolver().unregisterContentObserver(this);
                    // remove cancels the entry in DownloadManager and deletes any partial file.
                    downloadManager.remove(downLoadId);
                } else if (status == DownloadManager.STATUS_PAUSED
                        && cursor.getInt(reasonIndex) == DownloadManager.PAUSED_UNKNOWN) {
                    // A pause whose reason is PAUSED_UNKNOWN is treated as a failure and gets the
                    // same cleanup as STATUS_FAILED.
                    if (listener != null) {
                        listener.onDownLoadFail();
                    }
                    showErrorMsg(cursor.getInt(reasonIndex));
                    downloadTask.remove(apkId);
                    downloadIds.remove(apkId);
                    downloadManager.remove(downLoadId);
                    cursor.close();
                    mContext.getContentResolver().unregisterContentObserver(this);
                }
            }
            // A pending, running or waiting download keeps its observer, and its cursor closes here.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public interface OnDownLoadProgressListener {

        void onProgress(int progress);

        void onDownLoadSuccess();

        void onDownLoadFail();
    }

    private void showErrorMsg(int reason) {
        ToastUtils.showShort("下载异常,错误码:" + reason);
    }

    private File getDownLoadTempFile(Context context, String apkTitle) {
        File cacheDirectory = FileCachePathUtil.getCacheDirectory(context, "apk");
        return new File(cacheDirectory, apkTitle + "_temp.apk");
    }
}
