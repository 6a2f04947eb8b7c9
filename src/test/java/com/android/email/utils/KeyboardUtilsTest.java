package com.android.email.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The direction of the arrow keys. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardUtilsTest {

    /** In a left-to-right layout the right arrow moves forward. */
    @Test
    public void rightArrowInLeftToRightLayoutIsForward() {
        assertTrue(KeyboardUtils.isForwardKey(KeyEvent.KEYCODE_DPAD_RIGHT, false));
        assertFalse(KeyboardUtils.isBackwardKey(KeyEvent.KEYCODE_DPAD_RIGHT, false));
    }
}
