package com.heytap.addon.app;

import android.app.ColorNotificationManager;

import com.heytap.addon.utils.VersionUtils;

public class OplusNotificationManager {

    private ColorNotificationManager colorManager;
    private android.app.OplusNotificationManager oplusManager;

    /**
     * Constructs only the manager chosen by VersionUtils.isAtLeastR(); the unused field stays null.
     */
    public OplusNotificationManager() {
        if (VersionUtils.isAtLeastR()) {
            oplusManager = new android.app.OplusNotificationManager();
        } else {
            colorManager = new ColorNotificationManager();
        }
    }
}
