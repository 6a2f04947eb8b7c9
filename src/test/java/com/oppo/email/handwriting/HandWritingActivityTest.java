package com.oppo.email.handwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.email.R;
import com.android.email.ui.ScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The handwriting screen opens with its pad and pen buttons; a stroke on the pad becomes a written word. */
@RunWith(RobolectricTestRunner.class)
public class HandWritingActivityTest {

    @After
    public void destroyActivities() {
        ScreenTestSupport.destroyActivities();
    }

    @Test
    public void aStrokeOnThePadBecomesAWordThatDeleteTakesBack() {
        HandWritingActivity page = Robolectric.buildActivity(HandWritingActivity.class).setup().get();
        MyEditText text = page.findViewById(R.id.edit_text);
        View pad = ((LinearLayout) page.findViewById(R.id.handwriting_view)).getChildAt(0);
        assertTrue(pad instanceof HandWritingFingerPaintView);
        assertEquals(View.VISIBLE, page.findViewById(R.id.handwriting_colorbox_btn).getVisibility());
        assertEquals(0, text.length());

        long start = SystemClock.uptimeMillis();
        float[][] stroke = {{100, 100}, {140, 160}, {180, 120}, {220, 180}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(start, start + 100L * i, action, stroke[i][0], stroke[i][1], 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, text.length());

        page.findViewById(R.id.handwriting_delete_btn).performClick();
        assertEquals(0, text.length());
    }
}
