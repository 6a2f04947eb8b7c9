// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): hears the end of a plug-in update check
// (0: checked, 2: failed).
package com.meizu.update.component;

import com.meizu.update.util.PluginUpdateInfo;

import java.util.List;

public interface PluginCheckListener {
    void onCheckEnd(int resultCode, List<PluginUpdateInfo> infos);
}
