package com.android.email.legacypush;

/**
 * What a pushed folder heard from its server while idling (ImapPushFolder's dump): new mail
 * (EXISTS), deleted mail (EXPUNGE) and changed flags (FETCH).
 */
public class ImapPushStatistics {
    public int mInvokedExists;
    public int mInvokedExpunge;
    public int mInvokedFetch;
}
