// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): its usage statistics. Nothing is sent.
package com.meizu.update.usage;

import android.content.Context;

public class CommonUsageCollector {
    private static final CommonUsageCollector INSTANCE = new CommonUsageCollector();

    public static CommonUsageCollector getInstance(Context context) {
        return INSTANCE;
    }

    public void onPluginCheck(String packageName, String pluginName, String checkInterval) {
    }
}
