package com.velberia.mail.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.emailcommon.provider.EmailContent;

/**
 * What a send's outcome tells of the attachment size that the account's server takes: a message
 * that went out proves its attachments' total size accepted, one refused for its size (the server's
 * "451"/"message size exceeds" answer, MailSendFailHandler.isExceedAttachmentSizeLimit) proves its
 * total too large. Per account, the largest size sent and the smallest size refused are kept in the
 * application's preferences. Written from its callers (MailSendFailHandler's failure display and the
 * Microsoft 365 outbox's sent mail).
 */
public class MailSendFailUtils {
    private static final String PREFS = "attachment_size_limit";

    /**
     * Records the message's attachment total as accepted (success) or, for a failure whose error
     * says its size was refused, as too large. messageStatus is the send's status code.
     */
    public static void updateAttachmentSizeLimit(Context context, EmailContent.Message msg, boolean success,
            int messageStatus, String errorMsg) {
        if (msg == null || (!success && !MailSendFailHandler.isExceedAttachmentSizeLimit(errorMsg))) {
            return;
        }
        long size = 0;
        for (EmailContent.Attachment attachment
                : EmailContent.Attachment.restoreAttachmentsWithMessageId(context, msg.mId)) {
            size += attachment.mSize;
        }
        if (size == 0) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String key = (success ? "sent-" : "refused-") + msg.mAccountKey;
        final long known = prefs.getLong(key, success ? 0 : Long.MAX_VALUE);
        if (success ? size > known : size < known) {
            prefs.edit().putLong(key, size).apply();
        }
    }
}
