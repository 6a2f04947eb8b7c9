/*
 * Wraps the platform app-switch config for the current version and exposes two static config
 * values. These values are 1 and 2 whichever branch runs.
 */
package com.heytap.addon.app;

import com.color.app.ColorAppSwitchConfig;
import com.heytap.addon.utils.VersionUtils;

public class OplusAppSwitchConfig {

    /**
     * This field is package-private, unlike the private fields of the info wrappers. Code
     * elsewhere in com.heytap.addon.app can therefore read or replace it directly.
     */
    ColorAppSwitchConfig colorConfig;
    public static int switchConfigFirst;
    public static int switchConfigSecond;
    /**
     * Set only on the R path. On older versions it stays null.
     */
    com.oplus.app.OplusAppSwitchConfig oplusConfig;

    static {
        // Both branches assign the same numbers, so the result does not depend on isAtLeastR().
        if (VersionUtils.isAtLeastR()) {
            switchConfigFirst = 1;
            switchConfigSecond = 2;
        } else {
            switchConfigFirst = 1;
            switchConfigSecond = 2;
        }
    }

    /**
     * Only the field matching VersionUtils.isAtLeastR() is created, and toString reads that same field.
     */
    public OplusAppSwitchConfig() {
        if (VersionUtils.isAtLeastR()) {
            oplusConfig = new com.oplus.app.OplusAppSwitchConfig();
        } else {
            colorConfig = new ColorAppSwitchConfig();
        }
    }

    @Override
    public String toString() {
        return VersionUtils.isAtLeastR() ? oplusConfig.toString() : colorConfig.toString();
    }
}
