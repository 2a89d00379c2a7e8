/*
 * The one call that each system's status bar helper implements, returning whether it applied the
 * change.
 */
package com.weltazo.mengplus.statubar;

import android.app.Activity;

/**
 * 切换状态栏深色图标
 */

public interface IHelper {

    boolean setStatusBarLightMode(Activity activity, boolean isFontColor);
}
