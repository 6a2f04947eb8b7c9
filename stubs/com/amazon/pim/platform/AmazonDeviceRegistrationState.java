package com.amazon.pim.platform;

/**
 * Stand-in for the Amazon PIM platform's device registration state (the device's Amazon
 * registration, which the Amazon build's screens check). Stored by ordinal in the preferences.
 */
public enum AmazonDeviceRegistrationState {
    UNKNOWN,
    REGISTERED,
    UNREGISTERED
}
