/*
 * Creates and starts a single SyncInit per process, lazily on the first initialize call; the lock
 * and second null check keep concurrent callers from starting it twice.
 */
package com.amazon.syncadapter.whispersync;

import android.app.Application;

import com.amazon.device.sync.SyncInit;

/**
 * Class to initialize calendar sync service and thereby sync-service-sdk
 */
public class WhispersyncInitializer {

    private static SyncInit SYNC_INIT;
    private static final Object sInitializerLock = new Object();

    public static void initialize(Application application) {
        if (SYNC_INIT == null) {
            synchronized (sInitializerLock) {
                if (SYNC_INIT == null) {
                    SYNC_INIT = new SyncInit();
                    SYNC_INIT.onCreate(application);
                }
            }
        }
    }

}
