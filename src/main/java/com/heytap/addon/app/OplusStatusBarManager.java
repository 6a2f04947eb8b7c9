package com.heytap.addon.app;

import android.app.ColorStatusBarManager;

import com.heytap.addon.utils.VersionUtils;

public class OplusStatusBarManager {

    private ColorStatusBarManager colorManager;
    private android.app.OplusStatusBarManager oplusManager;

    /**
     * Exactly one manager is built, selected by VersionUtils.c(); the other field remains null.
     */
    public OplusStatusBarManager() {
        if (VersionUtils.c()) {
            oplusManager = new android.app.OplusStatusBarManager();
        } else {
            colorManager = new ColorStatusBarManager();
        }
    }
}
