// Stand-in for the Huawei framework's DevicePolicyManagerCustEx (its device administrator's extra password rule,
// served by no registry): whether an administrator lets the device keep a simple password, kept per administrator
// for as long as the process runs; an administrator that set nothing allows it, as a device without the rule does.
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.HashMap;
import java.util.Map;

public class DevicePolicyManagerCustEx {
    private static final Map<ComponentName, Boolean> sAllowSimplePassword = new HashMap<ComponentName, Boolean>();

    public static synchronized void setAllowSimplePassword(ComponentName admin, boolean allow) {
        sAllowSimplePassword.put(admin, allow);
    }

    public static synchronized boolean getAllowSimplePassword(ComponentName admin) {
        Boolean allow = sAllowSimplePassword.get(admin);
        return allow == null || allow;
    }
}
