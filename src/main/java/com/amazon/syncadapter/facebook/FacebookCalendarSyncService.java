/*
 * Android service that exposes one shared calendar sync adapter to the sync framework: onCreate
 * builds it once under a static lock, and onBind returns its binder.
 */
package com.amazon.syncadapter.facebook;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FacebookCalendarSyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static FacebookCalendarSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new FacebookCalendarSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
