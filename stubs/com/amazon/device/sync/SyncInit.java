package com.amazon.device.sync;

import android.app.Application;

/**
 * Stand-in for the Amazon device sync (Whispersync) SDK's start. The SDK would connect here to
 * the device's sync service; that service is not on this host and the data store
 * (SyncableDataStore) keeps its datasets on the device, so there is nothing to start.
 */
public class SyncInit {

    public void onCreate(Application application) {
    }
}
