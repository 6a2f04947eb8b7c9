// Stand-in for Google Maps v1's Projection (com.google.android.maps, a device library that no registry serves): turns
// a position on a MapView into the point of the map shown there.
package com.google.android.maps;

public interface Projection {
    GeoPoint fromPixels(int x, int y);
}
