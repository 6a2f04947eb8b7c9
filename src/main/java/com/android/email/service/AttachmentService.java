package com.android.email.service;

import android.content.Context;

import com.android.emailcommon.provider.EmailContent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attachment downloads that AttachmentDownloadManager has taken on: one request per attachment,
 * queued in the order they came.
 */
public final class AttachmentService {

    private AttachmentService() {
    }

    /** One attachment's download, with what the manager records of its run. */
    public static class DownloadRequest {
        public final long attachmentId;
        public final long messageId;
        public final long accountId;
        public boolean inProgress;
        public long startTime;
        public int lastStatusCode;
        public long lastCallbackTime;

        public DownloadRequest(Context context, EmailContent.Attachment attachment) {
            attachmentId = attachment.mId;
            messageId = attachment.mMessageKey;
            accountId = attachment.mAccountKey;
        }
    }

    /** The requests by attachment id; a second request for the same attachment replaces the first. */
    public static class DownloadQueue {
        private final Map<Long, DownloadRequest> requests = new LinkedHashMap<>();

        public synchronized void addRequest(DownloadRequest request) {
            requests.put(request.attachmentId, request);
        }

        /** Takes the request out; null, or a request that is not queued, changes nothing. */
        public synchronized void removeRequest(DownloadRequest request) {
            if (request != null && requests.get(request.attachmentId) == request) {
                requests.remove(request.attachmentId);
            }
        }

        public synchronized DownloadRequest findRequestById(long attachmentId) {
            return requests.get(attachmentId);
        }

        public synchronized int getSize() {
            return requests.size();
        }

        public synchronized boolean isEmpty() {
            return requests.isEmpty();
        }
    }
}
