/*
 * Drives the library as an app would, under Robolectric. It picks the status bar type for an
 * activity, starts two downloads with PrintingListener, moves them through the shadowed service,
 * and prints the callbacks, the downloading flags and the last toast. Each report is followed by
 * idling the main looper, so that whatever the report posted runs before the next step.
 */
package com.weltazo.mengplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.os.Looper;

import com.weltazo.mengplus.manager.down.DownLoadManager;
import com.weltazo.mengplus.statubar.Helper;
import com.weltazo.mengplus.stubs.ShadowDeviceDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/**
 * The library as an app uses it, with Robolectric as the host: run it with mvn -B test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Tags each printed callback with its download's name, since both downloads run at the same
     * time.
     */
    static class PrintingListener implements DownLoadManager.OnDownLoadProgressListener {
        private final String name;

        PrintingListener(String name) {
            this.name = name;
        }

        @Override
        public void onProgress(int progress) {
            System.out.println(name + " onProgress " + progress);
        }

        @Override
        public void onDownLoadSuccess() {
            System.out.println(name + " onDownLoadSuccess");
        }

        @Override
        public void onDownLoadFail() {
            System.out.println(name + " onDownLoadFail");
        }
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("status bar type: " + Helper.statusBarLightMode(activity));

        DownLoadManager manager = DownLoadManager.get();
        // Keys 1 and 2 belong to the caller; the service numbers the downloads 0 and 1 in enqueue
        // order, and report uses those numbers.
        manager.download(activity, "https://example.com/first.apk", "first", 1L, new PrintingListener("first"));
        manager.download(activity, "https://example.com/second.apk", "second", 2L, new PrintingListener("second"));
        System.out.println("downloading: first " + manager.isDownLoading(1L) + ", second " + manager.isDownLoading(2L));

        // The stand-in plays the device's download service: ids 0 and 1 are the two downloads.
        ShadowDeviceDownloadManager service = Shadow.extract(activity.getSystemService(DownloadManager.class));
        // 1024 of 4096 bytes should print "first onProgress 25", as in DownLoadManagerTest.
        service.report(0, DownloadManager.STATUS_RUNNING, 1024, 4096, 0);
        shadowOf(Looper.getMainLooper()).idle();
        service.report(0, DownloadManager.STATUS_SUCCESSFUL, 4096, 4096, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The second download fails, so the final toast should show the insufficient space reason
        // after 下载异常,错误码:.
        service.report(1, DownloadManager.STATUS_FAILED, 0, 4096, DownloadManager.ERROR_INSUFFICIENT_SPACE);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("downloading: first " + manager.isDownLoading(1L) + ", second " + manager.isDownLoading(2L));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
