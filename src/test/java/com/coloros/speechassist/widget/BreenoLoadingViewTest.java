package com.coloros.speechassist.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The recognize ring of the microphone view. */
@RunWith(RobolectricTestRunner.class)
public class BreenoLoadingViewTest {

    /** A stop asked for while the ring turns ends the ring after its lap and tells the controller. */
    @Test
    public void stopLoadingCompletesTheRing() {
        Application app = RuntimeEnvironment.getApplication();
        BreenoLoadingView view = new BreenoLoadingView(app, null);
        boolean[] completed = {false};
        view.setLoadingController(() -> completed[0] = true);

        view.startLoading();
        view.stopLoading();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(completed[0]);
    }
}
