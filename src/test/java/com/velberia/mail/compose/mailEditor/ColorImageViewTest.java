package com.velberia.mail.compose.mailEditor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The editor tool icons take the tint of their current state. */
@RunWith(RobolectricTestRunner.class)
public class ColorImageViewTest {

    /** After a press and release, the icon shows the released color again. */
    @Test
    public void releaseTintsWithTheReleasedColor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorImageView view = new ColorImageView(activity, null);
        activity.setContentView(view);
        view.setSelectorColorStateList(new ColorStateList(
                new int[][] {{android.R.attr.state_pressed}, {}}, new int[] {Color.RED, Color.BLUE}));

        view.setPressed(true);
        view.setPressed(false);
        ShadowLooper.idleMainLooper();

        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP), view.getColorFilter());
    }
}
