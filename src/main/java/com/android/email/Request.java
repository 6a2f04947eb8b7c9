package com.android.email;

/**
 * Base for queued requests, keyed by the message key passed in.
 */
public abstract class Request {
    public final long key;

    public Request(long messageUiKey) {
        System.currentTimeMillis();
        key = messageUiKey;
    }

    /**
     * Runs the request on a sync thread of its account. A request that only carries data (a move, a
     * folder, a part) is read by the sync that handles it; one that is a command of its own sends it here.
     */
    public void execute(com.android.emailcommon.sync.SyncThread svc) throws java.io.IOException {
    }
}
