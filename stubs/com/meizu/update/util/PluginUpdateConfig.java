// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): what a plug-in check asks about.
package com.meizu.update.util;

import java.util.List;

public class PluginUpdateConfig {
    private String pluginName;
    private String pluginPackageNames;
    private long checkInterval;
    private List<PluginUnity> plugins;

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginPackageNames() {
        return pluginPackageNames;
    }

    public long getCheckInterval() {
        return checkInterval;
    }

    public List<PluginUnity> getPlugins() {
        return plugins;
    }
}
