/*
 * Caller-side callback contract for task stack events, with the snapshot passed as Object for
 * callers to cast.
 */
package com.oplus.compat.app;

import androidx.annotation.RequiresApi;

public interface ITaskStackListenerNative {
    @RequiresApi
    void onTaskSnapshot(int taskId, Object snapshot);

    @RequiresApi
    void onActivityPinned(String packageName, int userId, int taskId, int stackId);

    @RequiresApi
    void onActivityUnpinned();
}
