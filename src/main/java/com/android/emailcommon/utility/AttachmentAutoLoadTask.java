package com.android.emailcommon.utility;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain holder. The maps are stored and returned by reference, so every holder shares them. The
 * attachment ids map each attachment of the forwarded message to the original's attachment id.
 */
public class AttachmentAutoLoadTask {
    private long accountId;
    private long messageId;
    private ConcurrentHashMap<Long, Long> attachmentIds;
    private ConcurrentHashMap<Long, Long> attachmentSizes;
    private long maxSize;

    public ConcurrentHashMap<Long, Long> getAttachmentSizes() {
        return this.attachmentSizes;
    }

    public long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public ConcurrentHashMap<Long, Long> getAttachmentIds() {
        return this.attachmentIds;
    }

    public void setAttachmentIds(ConcurrentHashMap<Long, Long> attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    public long getMaxSize() {
        return this.maxSize;
    }

    public void setAttachmentSizes(ConcurrentHashMap<Long, Long> attachmentSizes) {
        this.attachmentSizes = attachmentSizes;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }
}
