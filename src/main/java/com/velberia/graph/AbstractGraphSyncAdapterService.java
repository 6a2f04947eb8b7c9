package com.velberia.graph;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that hands the sync manager the binder of its sync adapter, which the subclass makes
 * (written from GraphSyncAdapterService).
 */
public abstract class AbstractGraphSyncAdapterService extends Service {

    protected abstract AbstractThreadedSyncAdapter getSyncAdapter();

    @Override
    public IBinder onBind(Intent intent) {
        return getSyncAdapter().getSyncAdapterBinder();
    }
}
