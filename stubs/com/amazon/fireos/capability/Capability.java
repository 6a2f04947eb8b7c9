package com.amazon.fireos.capability;

/**
 * Stand-in for the Fire OS device's capability registry: whether the device has a feature (the
 * Nitro pen, the Amazon clipboard, ...). This host is no such device and has none of them.
 */
public class Capability {
    public static boolean isFeatureAvailable(String feature) {
        return false;
    }
}
