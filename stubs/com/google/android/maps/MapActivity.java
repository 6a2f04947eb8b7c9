// Stand-in for Google Maps v1's MapActivity (com.google.android.maps, a device library that no registry serves): the
// platform activity that hosts a MapView; a map screen says whether it shows a route.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
