package com.android.email.activity.override_framework;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list's fast-scroll thumb.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMessageListViewTest {

    @Test
    public void draggingTheThumbToTheMiddleShowsTheMiddleSection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomMessageListView list = new CustomMessageListView(activity);
        list.enableFastScroll(true);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            messages.add("Message " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, messages));
        // Four sections of 250 messages each: the weeks the messages came in.
        list.setFastScrollPicker(new CustomMessageListView.IFastScrollDataPicker() {
            public String getSectionString(int position) {
                return "Week " + position;
            }

            public int getSectionCount() {
                return 4;
            }

            public int getPositionForSection(int section) {
                return section * 250;
            }
        });
        layOut(list);

        // The thumb (48 px high) starts at the top; its middle is dragged to 500 of 1000 px, so its
        // top sits at 476 of the 952 px it can travel: half way.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 470, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 470, 500, 0));
        layOut(list);

        assertEquals(500, list.getFirstVisiblePosition());
    }

    private static void layOut(CustomMessageListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);
    }
}
