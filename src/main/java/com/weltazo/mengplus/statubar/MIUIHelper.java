/*
 * Switches MIUI's dark status-bar text flag through reflection on the MiuiWindowManager layout
 * params class and the window's setExtraFlags method. It returns true once that call succeeds; a
 * null window or a missing class, field or method leaves it false.
 */
package com.weltazo.mengplus.statubar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MIUIHelper implements IHelper {

    @Override
    public boolean setStatusBarLightMode(Activity activity, boolean isFontColor) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isFontColor) {
                    // Passing the flag in both arguments sets it, and passing 0 first clears it.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;

                // On Marshmallow and later the standard light-status-bar flag is set as well.
                // setSystemUiVisibility replaces all flags, so the false branch leaves only
                // SYSTEM_UI_FLAG_VISIBLE, and result is already true by this point.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isFontColor) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
}
