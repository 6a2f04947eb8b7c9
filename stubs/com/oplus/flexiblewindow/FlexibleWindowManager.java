// Stand-in for the OPLUS framework's FlexibleWindowManager (device framework, served by no registry): the host has
// no flexible (floating) windows.
package com.oplus.flexiblewindow;

import android.app.ActivityOptions;
import android.content.res.Configuration;
import android.os.Bundle;

public class FlexibleWindowManager {
    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }

    /** The launch options with the flexible window extras added. */
    public Bundle setExtraBundle(ActivityOptions options, Bundle extras) {
        Bundle bundle = options.toBundle();
        bundle.putAll(extras);
        return bundle;
    }

    public static boolean isFlexibleActivitySuitable(Configuration configuration) {
        return false;
    }
}
