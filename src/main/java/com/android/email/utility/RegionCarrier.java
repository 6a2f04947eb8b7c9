package com.android.email.utility;

/**
 * A marketing region and carrier pair (such as Italy's "IT" and "TIM"), which the Meizu account type screen
 * compares with the device's marketing region and carrier settings to show a carrier's own mail provider.
 * Written from its caller, AccountSetupSelectActivity.
 */
public class RegionCarrier {
    private final String mRegion;
    private final String mCarrier;

    public RegionCarrier(String region, String carrier) {
        mRegion = region;
        mCarrier = carrier;
    }

    public String getRegion() {
        return mRegion;
    }

    public String getCarrier() {
        return mCarrier;
    }
}
