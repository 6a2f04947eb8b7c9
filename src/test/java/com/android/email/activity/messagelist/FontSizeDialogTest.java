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
 * The text size dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FontSizeDialogTest {

    @Test
    public void rotatingWhileTheDialogShowsClosesIt() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        new FontSizeDialog((dialog, which) -> dialog.cancel(), (dialog, which) -> dialog.dismiss())
                .show(controller.get().getFragmentManager(), "FontSize");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("FontSize"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
