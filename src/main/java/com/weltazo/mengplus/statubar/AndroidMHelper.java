/*
 * The IHelper for stock Android 6.0 and above: it toggles the light status bar bit on the decor
 * view, so that true gives dark icons, and on older systems it returns false without changing
 * anything.
 */
package com.weltazo.mengplus.statubar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Android 6.0 以上切换状态栏深色图标
 */

public class AndroidMHelper implements IHelper {

    @Override
    public boolean setStatusBarLightMode(Activity activity, boolean isFontColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // Only the light status bar bit is set or cleared, and the other flags are kept.
            if (isFontColor) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
            // true tells the caller that the switch took effect on this system.
            return true;
        }
        return false;
    }
}
