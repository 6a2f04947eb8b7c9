package com.android.email.activity;

/**
 * Throttle bounds in milliseconds: 1 s minimum, 15 s maximum.
 */
public class UIControllerConstants {
    // Min throttle time
    public static final int MIN_THROTTLE_TIMEOUT = 1 * 1000;
    // Max throttle time
    public static final int MAX_THROTTLE_TIMEOUT = 15 * 1000;
}
