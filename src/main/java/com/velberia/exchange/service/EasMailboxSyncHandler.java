package com.velberia.exchange.service;

import android.content.Context;
import android.database.Cursor;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.eas.EasItemOperationsFetch;
import com.velberia.email.callback.MessageBodySync;

/**
 * The Exchange sync of a mail mailbox: loads a message's whole body on demand through the
 * program's ItemOperations fetch (the stored message by its server id, or by its search id).
 */
public class EasMailboxSyncHandler extends EasSyncHandler {

    public EasMailboxSyncHandler(Context context, Account account, Mailbox mailbox) {
        super(context, account, mailbox);
    }

    /**
     * Fetches the body of the mailbox's message of that server id; the report gets the fetch's
     * result (0 when loaded, 16 when no such message is stored).
     */
    public boolean performSyncMessageBody(String serverId, Mailbox mailbox, Account account,
            int bodyRefType, MessageBodySync.DownloadReport report) {
        EmailContent.Message message = null;
        try (Cursor c = mContext.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION,
                "accountKey=? AND mailboxKey=? AND syncServerId=?",
                new String[] {String.valueOf(account.mId), String.valueOf(mailbox.mId), serverId},
                null)) {
            if (c != null && c.moveToFirst()) {
                message = EmailContent.getContent(c, EmailContent.Message.class);
            }
        }
        if (message == null) {
            report.statusCode = 16;
            report.throwable = new Exception("Local message was not found");
            return false;
        }
        int result = new EasItemOperationsFetch(mContext, account, mailbox, message).performOperation();
        if (result != 0) {
            report.statusCode = result;
            report.throwable = new Exception("ItemOperations fetch failed: " + result);
            return false;
        }
        report.statusCode = 0;
        report.throwable = null;
        return true;
    }

    /** The EAS filter of the mailbox's sync window ("1" one day, ...), as its lookback sets it. */
    public String getEmailFilter() {
        return EasLargeAttachmentLoader.getEmailFilter(mAccount, mMailbox);
    }
}
