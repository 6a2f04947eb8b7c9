package com.android.email.activity.utils.airjump;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The face scroll pauses on a touch and resumes after it, while smart scroll is on. */
@RunWith(RobolectricTestRunner.class)
public class SmartFaceListenerTest {

    @Test
    public void touchPausesAndTheDelayedResumeTurnsScrollOnAgain() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putInt(context.getContentResolver(), "smart_scroll", 1);
        Settings.System.putInt(context.getContentResolver(), "smart_scroll_adv_web", 1);
        SmartFaceListener listener = new SmartFaceListener(context);

        listener.pauseSmartScroll();
        listener.delayResumeSmartScroll();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertTrue(listener.mSmartScrollOn);
    }
}
