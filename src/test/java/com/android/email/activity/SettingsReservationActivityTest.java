package com.android.email.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Button;

import com.android.email.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The send-reservation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsReservationActivityTest {

    @Test
    public void pausingWhileTypingATimeKeepsThePicker() {
        ActivityController<SettingsReservationActivity> controller =
                Robolectric.buildActivity(SettingsReservationActivity.class).setup();
        ((Button) controller.get().findViewById(R.id.time)).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(Resources.getSystem().getIdentifier("toggle_mode", "id", "android")).performClick();
        assertTrue(picker.findViewById(Resources.getSystem().getIdentifier("input_hour", "id", "android"))
                .requestFocus());

        controller.pause();
        assertTrue(picker.isShowing());
        controller.resume();
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(picker.isShowing());
    }
}
