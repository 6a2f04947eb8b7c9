// Stand-in for Samsung's floating feature table (com.samsung.android.feature.FloatingFeature, a device framework
// class that no registry serves): the device's feature values by key. This host's device declares none, so each key
// reads as absent: empty, or the caller's default.
package com.samsung.android.feature;

public class FloatingFeature {
    private static final FloatingFeature sInstance = new FloatingFeature();

    public static FloatingFeature getInstance() {
        return sInstance;
    }

    public String getString(String key) {
        return "";
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }
}
