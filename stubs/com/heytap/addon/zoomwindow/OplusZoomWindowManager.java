// Stand-in for the HeyTap add-on SDK's OplusZoomWindowManager (served by no registry): keeps the registered zoom
// window observers; the host has no zoom (floating) windows, so none is ever shown.
package com.heytap.addon.zoomwindow;

import java.util.concurrent.CopyOnWriteArrayList;

public class OplusZoomWindowManager {
    private static final OplusZoomWindowManager INSTANCE = new OplusZoomWindowManager();
    private final CopyOnWriteArrayList<IOplusZoomWindowObserver> observers = new CopyOnWriteArrayList<>();

    public static OplusZoomWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean isZoomWindowShowing() {
        return false;
    }

    public boolean registerZoomWindowObserver(IOplusZoomWindowObserver observer) {
        return observers.addIfAbsent(observer);
    }

    public boolean unregisterZoomWindowObserver(IOplusZoomWindowObserver observer) {
        return observers.remove(observer);
    }
}
