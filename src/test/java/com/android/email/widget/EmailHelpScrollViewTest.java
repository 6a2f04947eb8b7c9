package com.android.email.widget;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The air scroll tutorial's scroll view. */
@RunWith(RobolectricTestRunner.class)
public class EmailHelpScrollViewTest {

    /** Dragging a finger up the view scrolls its content. */
    @Test
    public void fingerDragScrollsContent() {
        Application app = RuntimeEnvironment.getApplication();
        EmailHelpScrollView scrollView = new EmailHelpScrollView(app);
        View content = new View(app);
        content.setMinimumHeight(2000);
        scrollView.addView(content);
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 400, 400);

        long down = SystemClock.uptimeMillis();
        scrollView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 300, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 200, 100, 0));

        assertTrue(scrollView.getScrollY() > 0);
    }
}
