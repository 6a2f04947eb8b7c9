package com.android.email.service.exchange;

import android.content.Context;
import android.database.Cursor;

import com.amazon.pim.logging.Logging;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.eas.EasSendMail;

import java.util.ArrayList;

/**
 * The Samsung engine's outbox sync, written from its callers: a message handed over to be sent goes into the
 * account's outbox; the thread of the outbox hands each of its messages to the server through the program's
 * SendMail command ({@link EasSendMail}, the server keeping the copy in its Sent Items), and one that is sent
 * leaves the outbox, one that fails stays for the next sync.
 */
public class EasOutboxSyncThread extends EasSyncThread {

    public EasOutboxSyncThread(Context context, Mailbox mailbox, int reason) {
        super(context, mailbox, reason);
        TAG = "EasOutboxSyncThread";
    }

    /** Puts a new message into the account's outbox (made where the account has none). */
    public static void sendMessage(Context context, long accountId, EmailContent.Message msg) {
        msg.mMailboxKey = Mailbox.findOrCreateMailboxOfType(context, accountId, Mailbox.TYPE_OUTBOX);
        msg.mAccountKey = accountId;
        msg.save(context);
    }

    @Override
    public void execute() {
        ArrayList<Long> messageIds = new ArrayList<>();
        try (Cursor cursor = mContext.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                EmailContent.ID_PROJECTION, EmailContent.MessageColumns.MAILBOX_KEY + "=?",
                new String[] {Long.toString(mMailbox.mId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                messageIds.add(cursor.getLong(0));
            }
        }
        for (long messageId : messageIds) {
            if (mStop) {
                return;
            }
            int result = new EasSendMail(mContext, mAccount, messageId).performOperation();
            if (result == EasSendMail.RESULT_OK) {
                EmailContent.delete(mContext, EmailContent.Message.CONTENT_URI, messageId);
            } else {
                Logging.log(TAG, "Message ", messageId, " not sent: ", result);
            }
        }
    }
}
