// Stand-in for the HeyTap add-on SDK's OplusFeatureConfigManager (served by no registry): the device features come
// from the platform package manager's system features.
package com.heytap.addon.content;

import android.content.Context;

public class OplusFeatureConfigManager {
    private final Context context;

    private OplusFeatureConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static OplusFeatureConfigManager getInstance(Context context) {
        return new OplusFeatureConfigManager(context);
    }

    public boolean hasFeature(String name) {
        return context.getPackageManager().hasSystemFeature(name);
    }
}
