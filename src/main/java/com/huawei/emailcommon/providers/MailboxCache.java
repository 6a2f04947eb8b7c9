/*
 * Holds an unchanging snapshot of one mailbox: its id, owning account key, type, display name,
 * server id, base URI, visibility and sort order, all set once in the constructor.
 */
package com.huawei.emailcommon.providers;

import android.net.Uri;

import com.huawei.emailcommon.utility.HwUtils;

/**
 * Description: the mailbox cache
 *
 */
public class MailboxCache {
    public final long mAccountKey;
    public final int mType;
    public final String mDisplayName;
    public final int mSortOrder;
    public final String mServerId;
    public final Uri mOurBaseUri;
    public final int mVisible;
    public final long mId;
    public MailboxCache(long id, long accountKey, int type, String displayName,
            String serverId, Uri ourBaseUri, int visible, int sortOrder) {
        mId = id;
        mAccountKey = accountKey;
        mType = type;
        mDisplayName = displayName;
        mServerId = serverId;
        mOurBaseUri = ourBaseUri;
        mVisible = visible;
        mSortOrder = sortOrder;
    }
    @Override
    public String toString() {
        // The display name goes through HwUtils.convertAddress before printing, while the id and
        // account key are left out of the string.
        return "[displayName: " + HwUtils.convertAddress(mDisplayName) + ", type: " + mType
                + ", ServerId: " + mServerId + ", Visible: " + mVisible
                + ", SortOrder: " + mSortOrder + ", ourBaseUri: "
                + mOurBaseUri + "]";
    }

    public interface MailboxCacheColumns {}
}
