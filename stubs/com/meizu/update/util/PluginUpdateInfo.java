// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): the answer of a plug-in update check.
package com.meizu.update.util;

public class PluginUpdateInfo {
    public String mPluginName;
    public boolean mExistsUpdate;
    public String mVersionName;
}
