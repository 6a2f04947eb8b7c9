package com.heytap.addon.os;

import com.heytap.addon.utils.VersionUtils;

public class LinearmotorVibrator {
    public static String SERVICE_NAME;

    static {
        // Both branches assign the same name, so VersionUtils.c() has no effect here.
        if (VersionUtils.c()) {
            SERVICE_NAME = "linearmotor";
        } else {
            SERVICE_NAME = "linearmotor";
        }
    }

}
