// Stand-in for Google Maps v1's MapController (com.google.android.maps, a device library that no registry serves):
// moves its MapView's centre and zoom level.
package com.google.android.maps;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mMapView.setCenter(point);
    }

    public int setZoom(int zoomLevel) {
        return mMapView.setZoomLevel(zoomLevel);
    }

    public boolean zoomIn() {
        int level = mMapView.getZoomLevel();
        return mMapView.setZoomLevel(level + 1) != level;
    }

    public boolean zoomOut() {
        int level = mMapView.getZoomLevel();
        return mMapView.setZoomLevel(level - 1) != level;
    }
}
