// Stand-in for Google Maps v1's MapView (com.google.android.maps, a device library that no registry serves; its map
// tiles come from Google's map service, which is not rebuilt): a plain view group that shows no map. It keeps the
// centre and zoom level its controller sets, lays out the child views added to it, and its projection turns a
// position on the view into a point by the Web Mercator projection of 256-pixel tiles that Google's maps use.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static final int MAX_ZOOM_LEVEL = 21;
    private static final int TILE_SIZE = 256;

    private final MapController mController = new MapController(this);
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoomLevel = 1;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return mController;
    }

    /** The built-in zoom buttons are part of the map service's UI, which this stand-in does not show. */
    public void setBuiltInZoomControls(boolean on) {
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    void setCenter(GeoPoint center) {
        mCenter = center;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    int setZoomLevel(int level) {
        mZoomLevel = Math.max(1, Math.min(MAX_ZOOM_LEVEL, level));
        return mZoomLevel;
    }

    public Projection getProjection() {
        return new Projection() {
            @Override
            public GeoPoint fromPixels(int x, int y) {
                double worldSize = TILE_SIZE * Math.pow(2, mZoomLevel);
                double centerX = (mCenter.getLongitudeE6() / 1E6 + 180) / 360 * worldSize;
                double sinLat = Math.sin(Math.toRadians(mCenter.getLatitudeE6() / 1E6));
                double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
                double worldX = centerX + x - getWidth() / 2.0;
                double worldY = centerY + y - getHeight() / 2.0;
                double longitude = worldX / worldSize * 360 - 180;
                double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize))));
                return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
            }
        };
    }

    /** A child's place on the map: the point it stands at and which of its edges marks it. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = 81;

        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
