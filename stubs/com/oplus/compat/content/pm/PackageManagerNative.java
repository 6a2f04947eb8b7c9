// Stand-in for the OPLUS compat SDK's PackageManagerNative (served by no registry): the app freeze states.
package com.oplus.compat.content.pm;

public class PackageManagerNative {
    public static final int OPLUS_STATE_NO_FREEZE = 0;
    public static final int OPLUS_STATE_FREEZE_FREEZED = 2;
}
