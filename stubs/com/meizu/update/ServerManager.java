// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): the requests to the update server, which is
// not there: a plug-in check finds no update.
package com.meizu.update;

import android.content.Context;

import com.meizu.update.util.PluginUpdateConfig;
import com.meizu.update.util.PluginUpdateInfo;

import java.util.ArrayList;
import java.util.List;

public class ServerManager {

    public static List<PluginUpdateInfo> checkPluginUpdate(Context context, PluginUpdateConfig config) {
        return new ArrayList<>();
    }
}
