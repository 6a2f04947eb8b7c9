package com.android.email.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.BaseEmailContent.BaseMessage;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.IEmailServiceCallback;

import java.util.ArrayList;

/**
 * The work of the POP3 and IMAP services on an account: its folder list, and the send of its
 * outbox. ImapService and Pop3Service hand it out from onBind; EmailServiceUtils's proxies call it
 * in this process.
 */
public class EmailServiceStub extends Binder {

    private static final String TAG = "EmailServiceStub";

    protected Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    /** Hands the progress of an attachment fetch on to the caller's callback (status 1). */
    public static class MessageRetrievalListenerBridge implements Folder.MessageRetrievalListener {

        private final long mMessageId;
        private final long mAttachmentId;
        private final long mSize;
        private final IEmailServiceCallback mCallback;

        public MessageRetrievalListenerBridge(long messageId, long attachmentId, long size,
                IEmailServiceCallback callback) {
            mMessageId = messageId;
            mAttachmentId = attachmentId;
            mSize = size;
            mCallback = callback;
        }

        @Override
        public void messageRetrieved(Message message) {
        }

        @Override
        public void loadAttachmentProgress(int progress) {
            try {
                mCallback.onSyncStatus(mMessageId, mAttachmentId, 1, progress);
            } catch (RemoteException e) {
                LogUtils.debug(TAG, "Attachment #%d progress not delivered, size %d",
                        mAttachmentId, mSize);
            }
        }
    }

    /**
     * Checks the account's settings on its server, as Store.checkSettings answers. The POP3 and
     * IMAP stores check their servers themselves: a service that checks for its store
     * (ServiceStore) answers here.
     */
    public Bundle validate(Account account) throws RemoteException {
        return null;
    }

    /**
     * A meeting's answer (1 accept, 2 tentative, 3 decline) is kept in the message's flags, where
     * its invitation card reads it; POP3 and IMAP have no command for it, so nothing is sent.
     */
    public void sendMeetingResponse(long messageId, int response) throws RemoteException {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageId);
        if (message != null) {
            int answers = BaseMessage.FLAG_OUTGOING_MEETING_ACCEPT
                    | BaseMessage.FLAG_OUTGOING_MEETING_TENTATIVE | BaseMessage.FLAG_OUTGOING_MEETING_DECLINE;
            int answer = response == 1 ? BaseMessage.FLAG_OUTGOING_MEETING_ACCEPT : response == 3
                    ? BaseMessage.FLAG_OUTGOING_MEETING_DECLINE : BaseMessage.FLAG_OUTGOING_MEETING_TENTATIVE;
            ContentValues values = new ContentValues();
            values.put(EmailContent.MessageColumns.FLAGS, message.mFlags & ~answers | answer);
            message.update(mContext, values);
        }
    }

    /**
     * Reads the server's folders into the account's mailboxes. A POP3 account gets its one inbox;
     * each account gets a local outbox to send from.
     */
    public void updateFolderList(long accountId) throws RemoteException {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            return;
        }
        try {
            HostAuth recv = account.getOrCreateHostAuthRecv(mContext);
            if (HostAuth.SCHEME_POP3.equals(recv.mProtocol)
                    && Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_INBOX)
                            == Mailbox.NO_MAILBOX) {
                Mailbox.newSystemMailbox(mContext, accountId, Mailbox.TYPE_INBOX, "INBOX")
                        .save(mContext);
            }
            Store store = Store.getInstance(account, mContext);
            store.updateFolders();
            store.closeConnections();
            if (Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_OUTBOX)
                    == Mailbox.NO_MAILBOX) {
                Mailbox.newSystemMailbox(mContext, accountId, Mailbox.TYPE_OUTBOX, "Outbox")
                        .save(mContext);
            }
        } catch (MessagingException e) {
            LogUtils.error(TAG, "Folder list of account #%d not updated: %s", accountId,
                    e.getMessage());
        }
    }

    /**
     * The Huawei build's retry of an account's sends (its RetransmitService): the account's outbox
     * is sent again by a stub of this process; the extras carry nothing more that this program reads.
     */
    public static void sendMailImpl(Context context, long accountId, Bundle extras) {
        EmailServiceStub stub = new EmailServiceStub();
        stub.init(context);
        try {
            stub.sendMail(accountId);
        } catch (RemoteException e) {
            LogUtils.error(TAG, "Outbox of account #%d not sent again: %s", accountId, e.getMessage());
        }
    }

    /**
     * Sends each message of the account's outbox. A sent message moves to the Sent mailbox where
     * there is one, else it is deleted; one that fails stays in the outbox for the next try.
     */
    public void sendMail(long accountId) throws RemoteException {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        long outboxId = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_OUTBOX);
        if (account == null || outboxId == Mailbox.NO_MAILBOX) {
            return;
        }
        long sentId = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_SENT);
        ArrayList<Long> messageIds = new ArrayList<Long>();
        try (Cursor cursor = mContext.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                EmailContent.ID_PROJECTION, EmailContent.MessageColumns.MAILBOX_KEY + "=?",
                new String[] {Long.toString(outboxId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                messageIds.add(cursor.getLong(0));
            }
        }
        if (messageIds.isEmpty()) {
            return;
        }
        Sender sender = null;
        try {
            sender = Sender.getInstance(mContext, account);
            sender.open();
            for (long messageId : messageIds) {
                try {
                    sender.sendMessage(messageId);
                } catch (MessagingException e) {
                    LogUtils.error(TAG, "Message #%d not sent: %s", messageId, e.getMessage());
                    continue;
                }
                if (sentId != Mailbox.NO_MAILBOX) {
                    ContentValues values = new ContentValues();
                    values.put(EmailContent.MessageColumns.MAILBOX_KEY, sentId);
                    EmailContent.Message sent = new EmailContent.Message();
                    sent.mId = messageId;
                    sent.update(mContext, values);
                } else {
                    EmailContent.delete(mContext, EmailContent.Message.CONTENT_URI, messageId);
                }
            }
        } catch (MessagingException e) {
            LogUtils.error(TAG, "Outbox of account #%d not sent: %s", accountId, e.getMessage());
        } finally {
            if (sender != null) {
                try {
                    sender.close();
                } catch (MessagingException e) {
                    // The connection is gone already.
                }
            }
        }
    }
}
