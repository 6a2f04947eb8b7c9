package com.android.common.contacts;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A flow layout given an exact height still measures and places its children. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void exactHeightLaysOutMeasuredChildren() {
        Context context = RuntimeEnvironment.getApplication();
        FlowLayout layout = new FlowLayout(context);
        TextView child = new TextView(context);
        child.setText("alice@example.com");
        layout.addView(child);

        layout.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 200);

        assertTrue(child.getWidth() > 0 && child.getHeight() > 0);
    }
}
