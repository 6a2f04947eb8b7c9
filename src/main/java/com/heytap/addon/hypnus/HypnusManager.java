package com.heytap.addon.hypnus;

import com.heytap.addon.utils.VersionUtils;

public class HypnusManager {
    private com.oppo.hypnus.HypnusManager oppoManager;

    public HypnusManager() {
        // oppoManager is created only when VersionUtils.isAtLeastR() is false, and otherwise stays null.
        if (!VersionUtils.isAtLeastR()) {
            oppoManager = new com.oppo.hypnus.HypnusManager();
        }
    }

}
