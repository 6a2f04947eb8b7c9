/*
 * Exposes a fixed false pad flag through a deprecated constant.
 */
package com.norvavio.multiwindow.main.panelcontroller;

public class Platform {
    @Deprecated
    public static final boolean isPAD = false;

    private static boolean isPAD() {
        return false;
    }
}
