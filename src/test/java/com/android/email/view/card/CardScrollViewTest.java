package com.android.email.view.card;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** The card list's scroll view holds back card messages while a finger is on it. */
@RunWith(RobolectricTestRunner.class)
public class CardScrollViewTest {

    /** A message held back during a touch runs once the touch is cancelled. */
    @Test
    public void cancelledTouchReleasesHeldMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CardScrollView scrollView = new MessageCardListView(app).getScrollView();
        AtomicBoolean ran = new AtomicBoolean();
        CardScrollView.ScrollBlockedHandler handler =
                new CardScrollView.ScrollBlockedHandler(scrollView) {
                    @Override
                    public void handleMessage(Message msg) {
                        ran.set(true);
                    }
                };
        long now = SystemClock.uptimeMillis();
        scrollView.dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handler.sendWhat(1);
        Thread.sleep(300);
        scrollView.dispatchTouchEvent(
                MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));

        for (int i = 0; i < 40 && !ran.get(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        scrollView.destroy();

        assertTrue(ran.get());
    }
}
