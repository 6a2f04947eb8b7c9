package com.velberia.info.data;

/**
 * Invoked on the sync worker thread, after both successful and failed requests.
 */
public interface InfoSyncCallback {

    void onSyncFinish(InfoEvent event);

    /** A step of the request (status 0: the request ended with nothing to add). */
    default void onSyncStatus(InfoEvent event, int status) {
    }

    default void onSyncProgress(InfoEvent event, int progress) {
    }

    /** The request failed (no answer, or an error result). */
    default void onSyncFailed(InfoEvent event) {
    }

}
