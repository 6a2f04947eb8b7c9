package com.android.emailcommon.utility;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain holder. The sizes map is stored and returned by reference, so every holder shares it.
 */
public class AttachmentAutoLoadTask {
    private long accountId;
    private ConcurrentHashMap<Long, Long> attachmentSizes;
    private long maxSize;

    public ConcurrentHashMap<Long, Long> getAttachmentSizes() {
        return this.attachmentSizes;
    }

    public long getMaxSize() {
        return this.maxSize;
    }

    public void setAttachmentSizes(ConcurrentHashMap<Long, Long> attachmentSizes2) {
        this.attachmentSizes = attachmentSizes2;
    }

    public void setAccountId(long accountId2) {
        this.accountId = accountId2;
    }

    public void setMaxSize(long maxSize2) {
        this.maxSize = maxSize2;
    }
}
