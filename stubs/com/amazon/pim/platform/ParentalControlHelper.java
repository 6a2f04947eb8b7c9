package com.amazon.pim.platform;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Amazon PIM platform's parental control helper, on a host without the device's
 * parental controls: the app is allowed, and there is no parental controls settings screen.
 */
public class ParentalControlHelper {

    private ParentalControlHelper() {
    }

    public static ParentalControlHelper getInstance(Context context) {
        return new ParentalControlHelper();
    }

    public AppParentalControlState getParentalControlState() {
        return AppParentalControlState.ALLOWED;
    }

    /** The state a parental control broadcast tells: the same, as nothing here changes it. */
    public AppParentalControlState getParentalControlState(Intent intent) {
        return getParentalControlState();
    }

    public Intent getParentalControlsSettingsIntent() {
        return null;
    }
}
