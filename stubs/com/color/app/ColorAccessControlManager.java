// Stand-in for the ColorOS framework's ColorAccessControlManager (device framework, served by no registry): the app
// lock of the device; the host locks no apps.
package com.color.app;

public class ColorAccessControlManager {
    public static final int USER_CURRENT = -2;
}
