package com.amazon.pim.platform;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Amazon PIM platform's device registration helper, on a host without Amazon's
 * device registration and parental controls: nothing has to be checked, and a registration
 * broadcast tells its state by the extra "registered" (absent: unknown).
 */
public class AmazonDeviceRegistrationHelper {

    private static final AmazonDeviceRegistrationHelper sInstance =
            new AmazonDeviceRegistrationHelper();

    public static AmazonDeviceRegistrationHelper getInstance() {
        return sInstance;
    }

    public boolean isDeviceRegistrationRequired() {
        return false;
    }

    public boolean isParentalControlsCheckingRequired() {
        return false;
    }

    public AmazonDeviceRegistrationState getRegistrationStatus(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra("registered")) {
            return AmazonDeviceRegistrationState.UNKNOWN;
        }
        return intent.getBooleanExtra("registered", false)
                ? AmazonDeviceRegistrationState.REGISTERED
                : AmazonDeviceRegistrationState.UNREGISTERED;
    }
}
