// Stand-in for the Amazon device's DCP settings cache (device settings service, served by no registry): a host
// without that service, so the settings read through it keep the defaults their callers give.
package com.amazon.dcp.settings;

import android.content.Context;

public final class SettingsCache {
    private static Context context;

    private SettingsCache() {
    }

    public static void setContext(Context context) {
        SettingsCache.context = context == null ? null : context.getApplicationContext();
    }
}
