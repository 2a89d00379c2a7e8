/*
 * Tests DownLoadManager against the shadowed download service. Each test starts downloads under
 * its own keys, moves the service's entries with report, and checks what Recorder logged, the
 * downloading flags, the requests left in the service and the toasts. Service ids start at 0 in
 * every test and follow enqueue order, so reports use 0 and 1 while the manager is queried by key.
 */
package com.weltazo.mengplus.manager.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.weltazo.mengplus.stubs.ShadowDeviceDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerTest {

    private static final String URL = "https://example.com/demo.apk";

    private Application app;
    private ShadowDeviceDownloadManager service;
    private final DownLoadManager manager = DownLoadManager.get();

    /**
     * Records the callbacks in order, e.g. "progress 25", "success".
     */
    static class Recorder implements DownLoadManager.OnDownLoadProgressListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onProgress(int progress) {
            calls.add("progress " + progress);
        }

        @Override
        public void onDownLoadSuccess() {
            calls.add("success");
        }

        @Override
        public void onDownLoadFail() {
            calls.add("fail");
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Extracted as the stub shadow, this object gives report and getRequest for driving and
        // inspecting the application's download service.
        service = Shadow.extract(app.getSystemService(DownloadManager.class));
    }

    /**
     * Every report sets a total of 2048 bytes, so 512 bytes so far is progress 25 and 2048 is
     * progress 100. Idling the main looper then runs whatever the change notification posted, so
     * the next assertion sees the callbacks.
     */
    private void report(long id, int status, long bytesSoFar, int reason) {
        service.report(id, status, bytesSoFar, 2048, reason);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadReportsProgressThenSuccess() {
        Recorder listener = new Recorder();
        manager.download(app, URL, "demo", 101L, listener);
        assertTrue(manager.isDownLoading(101L));
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(service.getRequest(0));
        File apkDir = new File(app.getExternalCacheDir(), "apk");
        // The file is demo_temp.apk in the apk folder of the external cache, the same folder
        // FileCachePathUtil gives.
        assertEquals(Uri.fromFile(new File(apkDir, "demo_temp.apk")), request.getDestination());
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(),
                request.getTitle().toString());
        // After the enqueue, the SPUtils preferences hold the string "0" at key "0", which matches
        // the service id.
        assertEquals("0", app.getSharedPreferences("SPUtils", Context.MODE_PRIVATE).getString("0", null));

        report(0, DownloadManager.STATUS_RUNNING, 512, 0);
        report(0, DownloadManager.STATUS_SUCCESSFUL, 2048, 0);
        assertEquals(List.of("progress 25", "progress 100", "success"), listener.calls);
        assertFalse(manager.isDownLoading(101L));
        assertEquals(0, service.openCursors());
    }

    @Test
    public void failureAndUnknownPauseReportFailAndRemoveTheDownload() {
        Recorder failed = new Recorder();
        Recorder paused = new Recorder();
        manager.download(app, URL, "failed", 201L, failed);
        report(0, DownloadManager.STATUS_FAILED, 0, 404);
        // Zero bytes give progress 0 and then fail, and the toast carries the reason code 404.
        assertEquals(List.of("progress 0", "fail"), failed.calls);
        assertEquals("下载异常,错误码:404", ShadowToast.getTextOfLatestToast());

        manager.download(app, URL, "paused", 202L, paused);
        // This second download gets service id 1; a pause while waiting for network only reports
        // progress and keeps it downloading.
        report(1, DownloadManager.STATUS_PAUSED, 512, DownloadManager.PAUSED_WAITING_FOR_NETWORK);
        assertEquals(List.of("progress 25"), paused.calls);
        assertTrue(manager.isDownLoading(202L));
        // An unknown pause reason counts as a failure: progress, then fail, with the pause code in
        // the toast.
        report(1, DownloadManager.STATUS_PAUSED, 512, DownloadManager.PAUSED_UNKNOWN);
        assertEquals(List.of("progress 25", "progress 25", "fail"), paused.calls);
        assertEquals("下载异常,错误码:" + DownloadManager.PAUSED_UNKNOWN, ShadowToast.getTextOfLatestToast());

        // Both failures took their requests out of the service.
        assertEquals(0, service.getRequestCount());
        assertFalse(manager.isDownLoading(201L));
        assertFalse(manager.isDownLoading(202L));
    }

    @Test
    public void repeatDownloadsEnqueueNothingAndRefusedOnesFail() {
        manager.download(app, URL, "demo", 301L, new Recorder());
        manager.download(app, URL, "demo", 301L, new Recorder());
        assertEquals(1, service.getRequestCount());

        Recorder refused = new Recorder();
        // An ftp URL is refused: nothing is enqueued, 302 is not marked downloading, and its
        // listener gets only fail.
        manager.download(app, "ftp://example.com/demo.apk", "demo", 302L, refused);
        assertEquals(1, service.getRequestCount());
        assertFalse(manager.isDownLoading(302L));
        assertEquals(List.of("fail"), refused.calls);
        // The refusal leaves key 302 free, so a valid URL starts it.
        manager.download(app, URL, "demo", 302L, new Recorder());
        assertTrue(manager.isDownLoading(302L));
    }

    @Test
    public void setOnDownLoadListenerMovesTheCallbacks() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        manager.download(app, URL, "demo", 401L, first);
        // The new listener replaces the first one, which then gets no calls.
        manager.setOnDownLoadListener(app, 401L, second);

        report(0, DownloadManager.STATUS_SUCCESSFUL, 2048, 0);
        assertTrue(first.calls.isEmpty());
        assertEquals(List.of("progress 100", "success"), second.calls);
    }

    @Test
    public void clearListenerStopsCallbacksAndClearForgets() {
        Recorder listener = new Recorder();
        Recorder other = new Recorder();
        manager.download(app, URL, "demo", 501L, listener);
        manager.download(app, URL, "other", 502L, other);
        manager.clearListener(app, 501L);

        report(1, DownloadManager.STATUS_SUCCESSFUL, 2048, 0);
        assertEquals(List.of("progress 100", "success"), other.calls);
        assertFalse(manager.isDownLoading(502L));
        // With its listener cleared, a running report for 501 calls nothing, and 501 stays
        // downloading.
        report(0, DownloadManager.STATUS_RUNNING, 512, 0);
        assertTrue(listener.calls.isEmpty());
        assertTrue(manager.isDownLoading(501L));

        // clear takes the service id 0, not the key 501, yet afterwards 501 no longer counts as
        // downloading.
        manager.clear(0);
        assertFalse(manager.isDownLoading(501L));
    }
}
