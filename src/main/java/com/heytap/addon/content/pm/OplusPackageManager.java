package com.heytap.addon.content.pm;

import com.heytap.addon.utils.VersionUtils;

public class OplusPackageManager {
    public static int firstType;
    public static int secondType;

    static {
        // Every branch assigns 1 and 2, so firstType and secondType do not depend on
        // VersionUtils.isAtLeastR().
        if (VersionUtils.isAtLeastR()) {
            firstType = 1;
            secondType = 2;
        } else if (VersionUtils.isAtLeastQ()) {
            firstType = 1;
            secondType = 2;
        } else {
            firstType = 1;
            secondType = 2;
        }
    }

}
