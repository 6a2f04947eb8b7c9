/*
 * Two static ints set once at class load, and both branches assign the same values.
 */
package com.heytap.addon.app;

import com.heytap.addon.utils.VersionUtils;

public class OplusAppInfo {

    public static int appInfoFirst;
    public static int appInfoSecond;

    static {
        if (VersionUtils.isAtLeastR()) {
            // appInfoFirst is 3 and appInfoSecond is 2, whichever way the version check goes.
            appInfoFirst = 3;
            appInfoSecond = 2;
        } else {
            appInfoFirst = 3;
            appInfoSecond = 2;
        }
    }
}
