package com.heytap.addon.os;

import com.heytap.addon.utils.VersionUtils;

public class LinearmotorVibrator {
    public static String SERVICE_NAME;

    static {
        // Both branches assign the same name, so VersionUtils.isAtLeastR() has no effect here.
        if (VersionUtils.isAtLeastR()) {
            SERVICE_NAME = "linearmotor";
        } else {
            SERVICE_NAME = "linearmotor";
        }
    }

}
