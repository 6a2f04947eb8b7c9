/*
 * Wraps one of two platform app-exit info objects, picked by VersionUtils.isAtLeastR(), and
 * delegates toString to whichever one was built. Both static branches give the same values.
 */
package com.heytap.addon.app;

import com.color.app.ColorAppExitInfo;
import com.heytap.addon.utils.VersionUtils;

public class OplusAppExitInfo {

    private ColorAppExitInfo colorInfo;
    public static int exitTypeFirst;
    public static int exitTypeSecond;
    public static int exitTypeThird;
    private com.oplus.app.OplusAppExitInfo oplusInfo;

    static {
        if (VersionUtils.isAtLeastR()) {
            exitTypeFirst = 1;
            exitTypeSecond = 2;
            // exitTypeThird is 1, the same value as exitTypeFirst, so the two cannot be told apart
            // by value.
            exitTypeThird = 1;
        } else {
            exitTypeFirst = 1;
            exitTypeSecond = 2;
            exitTypeThird = 1;
        }
    }

    public OplusAppExitInfo() {
        if (VersionUtils.isAtLeastR()) {
            oplusInfo = new com.oplus.app.OplusAppExitInfo();
        } else {
            colorInfo = new ColorAppExitInfo();
        }
    }

    /**
     * Wraps an existing platform object for OplusAppSwitchManager$1. Only oplusInfo is set.
     */
    OplusAppExitInfo(com.oplus.app.OplusAppExitInfo info) {
        oplusInfo = info;
    }

    @Override
    public String toString() {
        // Reads the same field the matching constructor set. On the R path, that is oplusInfo.
        return VersionUtils.isAtLeastR() ? oplusInfo.toString() : colorInfo.toString();
    }
}
