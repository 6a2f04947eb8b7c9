package com.amazon.device.sync;

/** Stand-in for the Amazon device sync's error for a data store that was deleted meanwhile. */
public class SyncableDeletedException extends Exception {

    public SyncableDeletedException(String message) {
        super(message);
    }
}
