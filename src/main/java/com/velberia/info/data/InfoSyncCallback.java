package com.velberia.info.data;

/**
 * Invoked on the sync worker thread, after both successful and failed requests.
 */
public interface InfoSyncCallback {

    void onSyncFinish(InfoEvent event);

}
