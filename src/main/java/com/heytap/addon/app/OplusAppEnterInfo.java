/*
 * Wraps one of two platform app-enter info objects, chosen by VersionUtils.isAtLeastR(), and
 * delegates toString to it. The static enter types are 1 and 2 on both branches.
 */
package com.heytap.addon.app;

import com.color.app.ColorAppEnterInfo;
import com.heytap.addon.utils.VersionUtils;

public class OplusAppEnterInfo {

    private ColorAppEnterInfo colorInfo;
    public static int enterTypeFirst;
    public static int enterTypeSecond;
    private com.oplus.app.OplusAppEnterInfo oplusInfo;

    static {
        if (VersionUtils.isAtLeastR()) {
            enterTypeFirst = 1;
            enterTypeSecond = 2;
        } else {
            enterTypeFirst = 1;
            enterTypeSecond = 2;
        }
    }

    public OplusAppEnterInfo() {
        if (VersionUtils.isAtLeastR()) {
            oplusInfo = new com.oplus.app.OplusAppEnterInfo();
        } else {
            colorInfo = new ColorAppEnterInfo();
        }
    }

    /**
     * Used by OplusAppSwitchManager$1 to wrap a received platform object, and colorInfo stays null
     * here.
     */
    OplusAppEnterInfo(com.oplus.app.OplusAppEnterInfo info) {
        oplusInfo = info;
    }

    @Override
    public String toString() {
        // The version check is re-run on each call, so the field that the constructor chose must
        // be the one read.
        return VersionUtils.isAtLeastR() ? oplusInfo.toString() : colorInfo.toString();
    }
}
