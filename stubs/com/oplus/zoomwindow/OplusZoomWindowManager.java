// Stand-in for the OPLUS framework's OplusZoomWindowManager (device framework, served by no registry): the host has
// no zoom (floating) windows, so none is shown and no package may use one.
package com.oplus.zoomwindow;

import android.os.Bundle;

public class OplusZoomWindowManager {
    private static final OplusZoomWindowManager INSTANCE = new OplusZoomWindowManager();

    public static OplusZoomWindowManager getInstance() {
        return INSTANCE;
    }

    public OplusZoomWindowInfo getCurrentZoomWindowState() {
        return new OplusZoomWindowInfo();
    }

    public boolean isSupportZoomMode(String packageName, int userId, String callPackage, Bundle extras) {
        return false;
    }
}
