package com.android.email;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The progress dialog is shown on an activity once its delay has passed. */
@RunWith(RobolectricTestRunner.class)
public class MinTimeProgressDialogTest {

    @Test
    public void showDisplaysTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MinTimeProgressDialog dialog = new MinTimeProgressDialog(activity);
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
    }
}
