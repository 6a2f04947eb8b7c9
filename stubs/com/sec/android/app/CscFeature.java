package com.sec.android.app;

/**
 * Stand-in for Samsung's carrier feature table (CSC) of its device framework, which is not on this host: no carrier
 * customizes the device, so no feature is switched on.
 */
public class CscFeature {
    private static final CscFeature INSTANCE = new CscFeature();

    private CscFeature() {
    }

    public static CscFeature getInstance() {
        return INSTANCE;
    }

    /** Whether the carrier switched the named feature on: never here. */
    public boolean getEnableStatus(String feature) {
        return false;
    }
}
