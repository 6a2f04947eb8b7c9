package com.heytap.addon.widget;

import com.heytap.addon.utils.VersionUtils;

public class OplusOverScroller {

    public static int defaultMode;

    static {
        // Both branches use mode 0, whatever VersionUtils.isAtLeastR() returns.
        if (VersionUtils.isAtLeastR()) {
            defaultMode = 0;
        } else {
            defaultMode = 0;
        }
    }
}
