package com.heytap.addon.app;

import android.app.ColorStatusBarManager;

import com.heytap.addon.utils.VersionUtils;

public class OplusStatusBarManager {

    private ColorStatusBarManager colorManager;
    private android.app.OplusStatusBarManager oplusManager;

    /**
     * Exactly one manager is built, selected by VersionUtils.isAtLeastR(); the other field remains null.
     */
    public OplusStatusBarManager() {
        if (VersionUtils.isAtLeastR()) {
            oplusManager = new android.app.OplusStatusBarManager();
        } else {
            colorManager = new ColorStatusBarManager();
        }
    }
}
