package com.amazon.pim.sync;

/** What a sync adapter does when one of its requests fails with a SyncException. */
public interface SyncExceptionHandler {

    void handleSyncException(SyncException exception);
}
