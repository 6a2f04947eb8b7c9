package com.android.email.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A row of the message list. */
@RunWith(RobolectricTestRunner.class)
public class MessageListItemViewTest {

    /** A tap on the read option of a row swiped open reports the read column. */
    @Test
    public void tapOnReadOptionReportsReadColumn() {
        Application app = RuntimeEnvironment.getApplication();
        MessageListItemView row = new MessageListItemView(app, view -> { });
        row.showSwipeOptions(SwipeableItem.Type.RTL);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        row.updateSwipeTranslation(-row.getMeasuredWidth());

        // The read option comes first in the panel; the finger is lifted in the middle of the
        // strip the swipe shows.
        float x = row.getMeasuredWidth() + row.getSwipeX() / 2;
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0);

        assertTrue(row.selectSwipeOption(up));
        assertEquals("flagRead", row.getSwipeColumn());
    }
}
