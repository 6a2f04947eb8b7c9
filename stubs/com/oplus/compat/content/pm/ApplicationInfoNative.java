// Stand-in for the OPLUS compat SDK's ApplicationInfoNative (served by no registry): the host freezes no apps, so
// every app is in the unfrozen state.
package com.oplus.compat.content.pm;

import android.content.pm.ApplicationInfo;

public class ApplicationInfoNative {
    public static int getOplusFreezeState(ApplicationInfo info) {
        return PackageManagerNative.OPLUS_STATE_NO_FREEZE;
    }
}
