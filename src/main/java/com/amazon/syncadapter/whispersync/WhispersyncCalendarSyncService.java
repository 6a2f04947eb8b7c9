/*
 * Exposes one process-wide sync adapter to the sync framework. onCreate builds the shared adapter
 * if needed and initialises the sync SDK, and onBind returns that adapter's binder.
 */
package com.amazon.syncadapter.whispersync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Whispersync calendar sync service which exposes the calendar sync adapter for background
 * sync operations
 */
public class WhispersyncCalendarSyncService extends Service {

    private static WhispersyncSyncAdapter sSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        getSyncAdapter(this);
        WhispersyncInitializer.initialize(getApplication());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The platform runs onCreate before onBind, so sSyncAdapter has been set by the time this
        // runs.
        return sSyncAdapter.getSyncAdapterBinder();
    }

    private static WhispersyncSyncAdapter getSyncAdapter(Context context) {
        // The unlocked test skips the lock once the adapter exists; the second test inside the
        // lock stops concurrent callers creating two adapters.
        if (sSyncAdapter == null) {
            synchronized (sSyncAdapterLock) {
                if (sSyncAdapter == null) {
                    sSyncAdapter = new WhispersyncSyncAdapter(context.getApplicationContext(), true);
                }
            }
        }
        return sSyncAdapter;
    }
}
