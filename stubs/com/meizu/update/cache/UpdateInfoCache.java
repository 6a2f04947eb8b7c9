// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): the update found by the last check. The
// update server is not there, so no check finds one and nothing is cached.
package com.meizu.update.cache;

import android.content.Context;

import com.meizu.update.UpdateInfo;

public class UpdateInfoCache {

    public static UpdateInfo getUpdateInfo(Context context) {
        return null;
    }
}
