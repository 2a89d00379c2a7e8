/*
 * Picks which vendor helper can change the status-bar text color and remembers the choice.
 * statusBarLightMode tries MIUIHelper, then FlymeHelper, then AndroidMHelper on KitKat and later,
 * and keeps the first that reports success; statusBarMode calls only the helper for a type found
 * earlier.
 */
package com.weltazo.mengplus.statubar;

import android.app.Activity;
import android.os.Build;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Helper {

    private static final String TAG = "Helper";

    /**
     * Source-only marker with no declared values, so nothing restricts the ints passed where it
     * appears.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SystemType {
    }

    public static final int OTHER = -1;

    public static final int MIUI = 1;

    public static final int FLYME = 2;

    public static final int ANDROID_M = 3;

    /**
     * Last result of statusBarLightMode; it stays OTHER until that runs, when every helper fails,
     * or when the SDK is below KitKat.
     */
    public static int CUR_TYPE = OTHER;

    /**
     * 修改状态栏颜色，支持4.4以上版本
     *
     */
    @SystemType
    public static int statusBarLightMode(Activity activity) {
        return statusBarLightMode(activity, true);
    }

    /**
     * 修改状态栏颜色，支持4.4以上版本
     *
     */
    @SystemType
    public static int statusBarLightMode(Activity activity, boolean isFontColor) {
        int result = OTHER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (new MIUIHelper().setStatusBarLightMode(activity, isFontColor)) {
                result = MIUI;
            } else if (new FlymeHelper().setStatusBarLightMode(activity, isFontColor)) {
                result = FLYME;
            } else if (new AndroidMHelper().setStatusBarLightMode(activity, isFontColor)) {
                result = ANDROID_M;
            }
        }
        CUR_TYPE = result;
        return result;
    }

    /**
     * 修改状态栏深浅色
     *
     */

    public static boolean statusBarDarkMode(Activity activity, @SystemType int type) {
        return statusBarMode(activity, type, false);
    }

    /**
     * 修改状态栏深浅色
     *
     */

    public static boolean statusBarMode(Activity activity, @SystemType int type, boolean isFontColor) {
        // OTHER or any unknown type returns false without touching the window.
        if (type == MIUI) {
            return new MIUIHelper().setStatusBarLightMode(activity, isFontColor);
        } else if (type == FLYME) {
            return new FlymeHelper().setStatusBarLightMode(activity, isFontColor);
        } else if (type == ANDROID_M) {
            return new AndroidMHelper().setStatusBarLightMode(activity, isFontColor);
        }
        return false;
    }

}
