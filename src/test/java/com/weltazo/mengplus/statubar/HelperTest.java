/*
 * Checks status bar switching under Robolectric's SDK, where the Android M path applies. Detection
 * settles on ANDROID_M and stores it in Helper.CUR_TYPE, each mode call sets or clears only the
 * light flag, OTHER leaves the view alone, and the MIUI and Flyme helpers return false.
 */
package com.weltazo.mengplus.statubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    private Activity activity;
    private View decorView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        decorView = activity.getWindow().getDecorView();
        // A fullscreen layout flag is set first, so each test can see that only the light status
        // bar bit changes.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Test
    public void lightModeFindsAndroidMAndKeepsIt() {
        // CUR_TYPE is static and shared across tests, so it is set to OTHER before checking that
        // detection writes ANDROID_M into it.
        Helper.CUR_TYPE = Helper.OTHER;
        assertEquals(Helper.ANDROID_M, Helper.statusBarLightMode(activity));
        assertEquals(Helper.ANDROID_M, Helper.CUR_TYPE);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
                decorView.getSystemUiVisibility());
    }

    @Test
    public void darkModeClearsOnlyTheLightFlag() {
        Helper.statusBarMode(activity, Helper.ANDROID_M, true);
        assertTrue(Helper.statusBarDarkMode(activity, Helper.ANDROID_M));
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decorView.getSystemUiVisibility());
    }

    @Test
    public void otherTypeChangesNothing() {
        assertFalse(Helper.statusBarMode(activity, Helper.OTHER, true));
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decorView.getSystemUiVisibility());
    }

    @Test
    public void eachHelperWorksOnlyOnItsSystem() {
        IHelper[] stockOnly = {new MIUIHelper(), new FlymeHelper()};
        for (IHelper helper : stockOnly) {
            assertFalse(helper.setStatusBarLightMode(activity, true));
        }
        IHelper androidM = new AndroidMHelper();
        assertTrue(androidM.setStatusBarLightMode(activity, true));
    }
}
