package com.heytap.addon.app;

import android.app.OppoActivityManager;

import com.heytap.addon.utils.VersionUtils;

public class OplusActivityManager {

    private OppoActivityManager colorManager;
    private android.app.OplusActivityManager oplusManager;

    /**
     * Only one manager is created, picked by VersionUtils.isAtLeastR(); the other field remains null.
     */
    public OplusActivityManager() {
        if (VersionUtils.isAtLeastR()) {
            oplusManager = new android.app.OplusActivityManager();
        } else {
            colorManager = new OppoActivityManager();
        }
    }
}
