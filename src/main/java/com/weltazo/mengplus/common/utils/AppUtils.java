/*
 * Static helpers around the running Application: getApp finds it by reflection on ActivityThread,
 * and getAppName reads its label through the package manager. SPUtils and ToastUtils call getApp
 * for their context, so none of them needs one passed in.
 */
package com.weltazo.mengplus.common.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class AppUtils {

    private AppUtils() {
    }

    /**
     * 获取应用名称
     */
    public static String getAppName() {
        Application app = getApp();
        ApplicationInfo info = app.getApplicationInfo();
        return String.valueOf(info.loadLabel(app.getPackageManager()));
    }

    /**
     * The running application, taken from ActivityThread by reflection, so no caller has to hand it in.
     */
    static Application getApp() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            // Every reflection failure is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException("no application", e);
        }
    }
}
