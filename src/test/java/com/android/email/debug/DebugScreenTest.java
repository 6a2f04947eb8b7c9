package com.android.email.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.android.email.ui.ScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The debug settings screen: its switches keep the log settings that the program reads at start.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

    @After
    public void destroyActivities() {
        ScreenTestSupport.destroyActivities();
    }

    @Test
    public void screenOpensAndItsLogSwitchIsKept() {
        DebugSettingsActivity activity = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag("DEBUG_SETTINGS");
        TwoStatePreference allLog = fragment.findPreference("output_all_log");
        assertFalse(allLog.isChecked());

        allLog.performClick();
        assertTrue(allLog.isChecked());
        assertTrue(DebugSettingsPrefs.INSTANCE.getOutputAllLog());
        allLog.performClick();
        assertFalse(DebugSettingsPrefs.INSTANCE.getOutputAllLog());
    }
}
