package com.oplus.compat.telephony;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The phone constants on an Android Q device, where neither source of them holds. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNativeTest {

    /** Below R the preferred network mode is unknown: it reads 0, and the class stays usable. */
    @Test
    public void preferredModeBelowRReadsZero() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            assertEquals(0, PhoneNative.preferredNtMode);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
