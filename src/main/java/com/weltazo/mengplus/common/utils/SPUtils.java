/*
 * A lazily made singleton that writes string pairs into the private preferences file named
 * SPUtils, taking its context from AppUtils.getApp.
 */
package com.weltazo.mengplus.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static final String SP_NAME = "SPUtils";
    private static SPUtils mSPUtils;

    private SPUtils() {
    }

    public static SPUtils getInstance() {
        if (mSPUtils == null) {
            mSPUtils = new SPUtils();
        }
        return mSPUtils;
    }

    public void put(String key, String value) {
        SharedPreferences sp = AppUtils.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply updates the values in memory at once and writes them to disk later.
        sp.edit().putString(key, value).apply();
    }
}
