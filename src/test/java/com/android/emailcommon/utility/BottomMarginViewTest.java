package com.android.emailcommon.utility;

import static org.junit.Assert.assertEquals;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Moves the bottom margin of the views it was given. */
@RunWith(RobolectricTestRunner.class)
public class BottomMarginViewTest {

    /** An animator that sets "bottomMargin" by name moves the view's bottom margin. */
    @Test
    public void animatorMovesViewBottomMargin() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        View view = new View(app);
        parent.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ObjectAnimator.ofInt(new BottomMarginView(view), "bottomMargin", 0, 24)
                .setCurrentFraction(1f);

        assertEquals(24, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin);
    }
}
