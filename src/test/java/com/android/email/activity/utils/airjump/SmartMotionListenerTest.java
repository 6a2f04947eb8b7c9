package com.android.email.activity.utils.airjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The tilt scroll follows the smart scroll switches and speed of the system settings. */
@RunWith(RobolectricTestRunner.class)
public class SmartMotionListenerTest {

    @Test
    public void smartScrollOnInSettingsIsEnabledAndAStepLoadsItsSpeed() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putInt(context.getContentResolver(), "smart_scroll", 1);
        Settings.System.putInt(context.getContentResolver(), "smart_scroll_adv_web", 1);
        Settings.System.putInt(context.getContentResolver(), "smart_scroll_sensitivity", 30);
        SmartMotionListener listener = new SmartMotionListener(context);

        assertTrue(listener.isEnableSmartMotionListener());
        // A tilt down, then the frame's start of the step.
        listener.handleSmartMotionScrolling(2, listener.mSmartScrollSpeedNormalY);
        listener.setStartSmartScroll();
        ShadowLooper.idleMainLooper();
        assertEquals(30, listener.mSmartScrollSpeedNormalY);
    }
}
