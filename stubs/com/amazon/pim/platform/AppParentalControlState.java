package com.amazon.pim.platform;

/**
 * Stand-in for the Amazon PIM platform's parental control state of the app (whether the device's
 * parental controls block it). Stored by ordinal in the preferences.
 */
public enum AppParentalControlState {
    UNKNOWN,
    ALLOWED,
    BLOCKED
}
