// Stand-in for the callback interface of the Meizu statistics SDK (served by no registry), for its offline emitter
// RemoteEmitterWorker: the worker tells a registered caller which events it stored.
package com.meizu.statsapp.v3.lib.plugin;

import android.os.RemoteException;

import java.util.List;

public interface IVccOfflineStatsCallback {
    void onRealInsertEvent(String packageName, long eventId) throws RemoteException;

    void onRealBulkInsertEvents(String packageName, List<Long> eventIds) throws RemoteException;
}
