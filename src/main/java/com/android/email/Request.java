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
}
