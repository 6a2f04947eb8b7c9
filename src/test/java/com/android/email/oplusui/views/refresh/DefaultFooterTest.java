package com.android.email.oplusui.views.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.android.email.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A footer loading view set on a bounce layout settles back to its resting arrow when the refresh ends. */
@RunWith(RobolectricTestRunner.class)
public class DefaultFooterTest {

    @Test
    public void refreshCompletedResetsFooterArrow() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout list = new FrameLayout(context);
        BounceLayout bounceLayout = new BounceLayout(context);
        bounceLayout.setIsFooter(true);
        bounceLayout.setEnabled(false);
        DefaultFooter footer = new DefaultFooter(context);
        bounceLayout.setLoadingView(footer, list);
        bounceLayout.setMDragDistanceThreshold(footer.getLoadingViewHeight() * 2);

        bounceLayout.setRefreshCompleted();

        assertSame(list, footer.getParent());
        View arrow = footer.findViewById(R.id.pull_refresh_loading_view);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertEquals(270f, arrow.getRotation(), 0f);
    }
}
