// Stand-in for Google Maps v1's MyLocationOverlay (com.google.android.maps, a device library that no registry
// serves): the overlay that marks the device's location on a map; this stand-in draws nothing, and a tap on it is
// not handled.
package com.google.android.maps;

public class MyLocationOverlay {
    protected boolean dispatchTap() {
        return false;
    }
}
