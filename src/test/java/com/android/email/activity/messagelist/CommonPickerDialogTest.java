package com.android.email.activity.messagelist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The common picker dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonPickerDialogTest {

    @Test
    public void rotatingWhileThePickerShowsClosesIt() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        CharSequence[] items = {"Edit", "Check"};
        new CommonPickerDialog(items, 0, index -> { }, "View", false)
                .show(controller.get().getFragmentManager(), "picker");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("picker"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
