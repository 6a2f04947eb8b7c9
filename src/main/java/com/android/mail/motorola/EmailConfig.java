package com.android.mail.motorola;

/**
 * App-wide switches used to disable certain features.
 */
public class EmailConfig {

    private EmailConfig() {
    }

    // Whether calendar forwarding in Exchange is disabled.
    public static boolean isCalendarForwardingDisabled() {
        return false;
    }
}
