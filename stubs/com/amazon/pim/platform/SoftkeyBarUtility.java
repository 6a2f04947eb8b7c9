package com.amazon.pim.platform;

import android.app.Activity;

/**
 * Stand-in for the Amazon PIM platform's soft key bar (the device's own back/menu/search bar), on
 * a host without one: the platform's navigation bar stays as it is.
 */
public class SoftkeyBarUtility {

    private static final SoftkeyBarUtility sInstance = new SoftkeyBarUtility();

    public static SoftkeyBarUtility getInstance() {
        return sInstance;
    }

    public void setDefault(Activity activity) {
    }

    public void setBackOnly(Activity activity) {
    }

    public void removeAll(Activity activity) {
    }
}
