/*
 * Represents one attachment download waiting in a queue. It holds the attachment, message and
 * account ids, a priority taken from flag bits, and its creation time, plus mutable progress and
 * retry fields. A request is built either from a stored Attachment or from raw ids and a flags
 * value. The copy constructor reproduces a request under a new time. Equality and hashing depend
 * on the attachment id alone.
 */
package com.velberia.email.service.attachment;

import android.content.Context;
import android.os.SystemClock;

import com.android.emailcommon.provider.EmailContent;

public class DownloadRequest {

    /**
     * NONE marks an attachment with neither download flag set, which illegal reports; getPriority
     * never returns BACKGROUND.
     */
    private static final int PRIORITY_NONE = -1;
    private static final int PRIORITY_BACKGROUND = 0;
    private static final int PRIORITY_SEND_MAIL = 1;
    private static final int PRIORITY_FOREGROUND = 2;

    final int priority;
    final long attachmentId;
    final long messageId;
    final long accountId;
    final long time;

    boolean inProgress = false;
    int lastStatusCode;
    int lastProgress;
    long lastCallbackTime;
    long startTime;
    long retryCount;
    long retryStartTime;

    public DownloadRequest(Context context, EmailContent.Attachment att) {
        attachmentId = att.mId;

        // The owning Message must exist, otherwise message and account ids are -1
        EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(context, att.mMessageKey);
        if (msg != null) {
            accountId = att.mAccountKey;
            messageId = msg.mId;
        } else {
            accountId = messageId = -1;
        }
        priority = getPriority(att);
        time = SystemClock.elapsedRealtime();
    }

    /**
     * Builds a request without loading the attachment, and decide is read as the attachment flag
     * bits. accountId is kept only when the message for messageKey can be restored; otherwise both
     * ids become -1 and the argument is ignored.
     */
    public DownloadRequest(Context context, Long attachmentKey, int decide, long accountId, Long messageKey) {
        attachmentId=attachmentKey;
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(
                context, messageKey);
        if (message != null) {
            this.accountId = accountId;
            messageId = message.mId;
        } else {
            messageId = this.accountId = -1;
        }
        priority = getPriority(decide);
        time = SystemClock.elapsedRealtime();
    }

    /**
     * Because time is final, a new timestamp needs a new object; every other field is carried over
     * unchanged, including progress and retry state.
     */
    public DownloadRequest(DownloadRequest req, long newTime) {
        priority = req.priority;
        attachmentId = req.attachmentId;
        messageId = req.messageId;
        accountId = req.accountId;
        time = newTime;
        inProgress = req.inProgress;
        lastStatusCode = req.lastStatusCode;
        lastProgress = req.lastProgress;
        lastCallbackTime = req.lastCallbackTime;
        startTime = req.startTime;
        retryCount = req.retryCount;
        retryStartTime = req.retryStartTime;
    }

    public static boolean illegal(EmailContent.Attachment att) {
        return (getPriority(att) == PRIORITY_NONE);
    }

    public boolean isForegroundPriority() {
        return (priority == PRIORITY_FOREGROUND);
    }

    @Override
    public int hashCode() {
        // Truncates the long id to int, so distinct ids may share a hash, but equal ids always
        // hash alike, matching equals.
        return (int)attachmentId;
    }

    @Override
    public boolean equals(Object candidate) {
        if (this == candidate) {
            return true;
        } else if (candidate instanceof DownloadRequest) {
            DownloadRequest req = (DownloadRequest)candidate;
            return attachmentId == req.attachmentId;
        } else {
            return false;
        }
    }

    /**
     * Example: flags 6 has bit 4 set, so SEND_MAIL wins even though bit 2 is also set; flags 2
     * gives FOREGROUND and flags 0 gives NONE.
     */
    private static int getPriority(EmailContent.Attachment att) {
        int priority = PRIORITY_FOREGROUND;
        int flags = att.mFlags;
        // Flag 0x4 marks a send-mail download, flag 0x2 a foreground download
        if ((flags & 4) != 0) {
            priority = PRIORITY_SEND_MAIL;
        } else if ((flags & 2) == 0) {
            priority = PRIORITY_NONE;
        }

        return priority;
    }

    private static int getPriority(int flags) {
        int priority = PRIORITY_FOREGROUND;
        if ((flags & 4) != 0) {
            priority = PRIORITY_SEND_MAIL;
        } else if ((flags & 2) == 0) {
            priority = PRIORITY_NONE;
        }
        return priority;
    }
}
