package com.android.email.activity.utils.airjump;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The smart scroll settings are read from the system settings. */
@RunWith(RobolectricTestRunner.class)
public class SmartScrollSettingsTest {

    @Test
    public void speedIsTheSensitivityOfTheSystemSettings() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putInt(context.getContentResolver(), "smart_scroll", 1);
        Settings.System.putInt(context.getContentResolver(), "smart_scroll_sensitivity", 30);

        assertEquals(30, new SmartScrollSettings(context, 0).getSpeed());
    }
}
