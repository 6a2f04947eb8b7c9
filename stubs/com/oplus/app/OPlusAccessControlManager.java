// Stand-in for the OPLUS framework's OPlusAccessControlManager (device framework, served by no registry): the app
// lock of the device; the host locks no apps.
package com.oplus.app;

public class OPlusAccessControlManager {
    public static final int USER_CURRENT = -2;
}
