package com.heytap.addon.os;

import com.heytap.addon.utils.VersionUtils;

public class OplusExManager {
    public static String SERVICE_NAME;

    static {
        // Both branches assign the same name, so VersionUtils.isAtLeastR() has no effect here.
        if (VersionUtils.isAtLeastR()) {
            SERVICE_NAME = "OPPOExService";
        } else {
            SERVICE_NAME = "OPPOExService";
        }
    }
}
