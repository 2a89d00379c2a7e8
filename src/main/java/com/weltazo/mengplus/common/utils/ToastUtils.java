/*
 * Shows a short toast on the application that AppUtils.getApp finds.
 */
package com.weltazo.mengplus.common.utils;

import android.widget.Toast;

public class ToastUtils {

    private ToastUtils() {
    }

    public static void showShort(CharSequence text) {
        Toast.makeText(AppUtils.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}
