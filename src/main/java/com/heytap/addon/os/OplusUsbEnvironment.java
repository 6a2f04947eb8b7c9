package com.heytap.addon.os;

import com.heytap.addon.utils.VersionUtils;

public class OplusUsbEnvironment {
    public static int ERROR_STATE;
    public static int READY_STATE;
    public static int BUSY_STATE;
    public static int UNKNOWN_STATE;
    public static String MOUNT_STATE;

    static {
        // Both branches assign identical values (-1, 1, 2, 3 and "mounted"), so these constants do
        // not depend on VersionUtils.isAtLeastR(). UNKNOWN_STATE is the only negative state.
        if (VersionUtils.isAtLeastR()) {
            UNKNOWN_STATE = -1;
            READY_STATE = 1;
            BUSY_STATE = 2;
            ERROR_STATE = 3;
            MOUNT_STATE = "mounted";
        } else {
            UNKNOWN_STATE = -1;
            READY_STATE = 1;
            BUSY_STATE = 2;
            ERROR_STATE = 3;
            MOUNT_STATE = "mounted";
        }
    }

}
