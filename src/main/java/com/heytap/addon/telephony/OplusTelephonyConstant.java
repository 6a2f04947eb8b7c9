package com.heytap.addon.telephony;

import com.heytap.addon.utils.VersionUtils;

public class OplusTelephonyConstant {
    public static int slotOne;
    public static String subscriptionServiceName;
    public static int slotZero;

    static {
        // Both branches assign identical values, so VersionUtils.isAtLeastR() does not change them. The
        // fields are non-final, so callers read them at runtime.
        if (VersionUtils.isAtLeastR()) {
            slotOne = 1;
            subscriptionServiceName = "subscription";
            slotZero = 0;
        } else {
            slotOne = 1;
            subscriptionServiceName = "subscription";
            slotZero = 0;
        }
    }
}
