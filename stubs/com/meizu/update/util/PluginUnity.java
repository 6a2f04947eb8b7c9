// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): one plug-in of a plug-in check.
package com.meizu.update.util;

public class PluginUnity {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
