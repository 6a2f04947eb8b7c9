/*
 * Holds one account's protocol, capability flags and email address, plus a map from long keys to
 * MailboxCache entries that starts out empty.
 */
package com.huawei.emailcommon.providers;

import androidx.collection.LongSparseArray;

/**
 * Description: the account cache
 *
 */
public class AccountCache {
    public final String mEmailAddress;
    public final String mProtocol;
    public final int mCapabilities;
    public LongSparseArray<MailboxCache> mMailboxCacheArray = new LongSparseArray<MailboxCache>();

    public AccountCache(long id, String protocol, int capabilities, String emailAddress) {
        mProtocol = protocol;
        mCapabilities = capabilities;
        mEmailAddress = emailAddress;
    }
}
