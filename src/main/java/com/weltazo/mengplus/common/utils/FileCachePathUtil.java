/*
 * Gives a named folder under the app's cache, on external storage when that is available and
 * internal storage otherwise, creating it on first use.
 */
package com.weltazo.mengplus.common.utils;

import android.content.Context;

import java.io.File;

public class FileCachePathUtil {

    private FileCachePathUtil() {
    }

    /**
     * 获取缓存目录下的子目录，优先使用外部缓存目录，不存在时创建
     */
    public static File getCacheDirectory(Context context, String dirName) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
