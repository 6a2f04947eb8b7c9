/*
 * Exposes one CalDavSyncAdapter to the sync framework, shared by every instance of the service
 * through a static field. onCreate builds it once under a lock, and onBind relies on onCreate
 * having run first.
 */
package com.amazon.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class YahooCalendarSyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static CalDavSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new CalDavSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
