package com.android.email;

import android.content.Context;

import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Mailbox;

/**
 * Hears the progress of the messaging controller's work (folder lists, mailbox syncs, searches,
 * mail checks, attachment loads, sending, push). Each call does nothing here: a listener
 * overrides those it wants.
 */
public class MessagingListener {

    public void listFoldersStarted(long accountId) {
    }

    public void listFoldersFinished(long accountId) {
    }

    public void listFoldersFailed(long accountId, String message) {
    }

    /** A folder was created, renamed or deleted on the server (the change's mode). */
    public void changeFolderFinished(int changeMode, long accountId) {
    }

    public void synchronizeMailboxStarted(long accountId, long mailboxId) {
    }

    /** A mailbox sync's state: progress 0 with the failure, 100 when done. */
    public void syncMailboxStatus(long mailboxId, MessagingException result, int progress) {
    }

    /** A search on the server: progress 0 with the failure, 100 when done. */
    public void searchMailboxStatus(long accountId, long mailboxId, MessagingException result,
            int progress, String searchText, int resultCount) {
    }

    public void checkMailStarted(Context context, long accountId, long tag) {
    }

    public void checkMailFinished(Context context, long accountId, long mailboxId, long tag,
            MessagingException result) {
    }

    public void loadAttachmentStarted(long accountId, long messageId, long attachmentId,
            boolean inline) {
    }

    public void loadAttachmentFinished(long accountId, long messageId, long attachmentId,
            boolean inline) {
    }

    public void loadAttachmentFailed(long accountId, long messageId, long attachmentId,
            MessagingException result, boolean background) {
    }

    /** Sending began, of one message or (-1) of the account's outbox. */
    public void sendPendingMessagesStarted(long accountId, long messageId) {
    }

    public void sendPendingMessagesCompleted(long accountId) {
    }

    public void sendPendingMessagesFailed(long accountId, long messageId, MessagingException reason) {
    }

    /** The state of a mailbox's push (IDLE): its type in the exception, progress 100 when set. */
    public void folderPushStatus(Mailbox mailbox, MessagingException result, int progress) {
    }
}
