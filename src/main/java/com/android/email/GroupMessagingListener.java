package com.android.email;

import android.content.Context;

import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Mailbox;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** A listener that hands each call on to every listener of its group. */
public class GroupMessagingListener extends MessagingListener {
    private final Set<MessagingListener> mListeners =
            ConcurrentHashMap.<MessagingListener>newKeySet();

    public void addListener(MessagingListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(MessagingListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void listFoldersStarted(long accountId) {
        for (MessagingListener l : mListeners) {
            l.listFoldersStarted(accountId);
        }
    }

    @Override
    public void listFoldersFinished(long accountId) {
        for (MessagingListener l : mListeners) {
            l.listFoldersFinished(accountId);
        }
    }

    @Override
    public void listFoldersFailed(long accountId, String message) {
        for (MessagingListener l : mListeners) {
            l.listFoldersFailed(accountId, message);
        }
    }

    @Override
    public void changeFolderFinished(int changeMode, long accountId) {
        for (MessagingListener l : mListeners) {
            l.changeFolderFinished(changeMode, accountId);
        }
    }

    @Override
    public void synchronizeMailboxStarted(long accountId, long mailboxId) {
        for (MessagingListener l : mListeners) {
            l.synchronizeMailboxStarted(accountId, mailboxId);
        }
    }

    @Override
    public void syncMailboxStatus(long mailboxId, MessagingException result, int progress) {
        for (MessagingListener l : mListeners) {
            l.syncMailboxStatus(mailboxId, result, progress);
        }
    }

    @Override
    public void searchMailboxStatus(long accountId, long mailboxId, MessagingException result,
            int progress, String searchText, int resultCount) {
        for (MessagingListener l : mListeners) {
            l.searchMailboxStatus(accountId, mailboxId, result, progress, searchText, resultCount);
        }
    }

    @Override
    public void checkMailStarted(Context context, long accountId, long tag) {
        for (MessagingListener l : mListeners) {
            l.checkMailStarted(context, accountId, tag);
        }
    }

    @Override
    public void checkMailFinished(Context context, long accountId, long mailboxId, long tag,
            MessagingException result) {
        for (MessagingListener l : mListeners) {
            l.checkMailFinished(context, accountId, mailboxId, tag, result);
        }
    }

    @Override
    public void loadAttachmentStarted(long accountId, long messageId, long attachmentId,
            boolean inline) {
        for (MessagingListener l : mListeners) {
            l.loadAttachmentStarted(accountId, messageId, attachmentId, inline);
        }
    }

    @Override
    public void loadAttachmentFinished(long accountId, long messageId, long attachmentId,
            boolean inline) {
        for (MessagingListener l : mListeners) {
            l.loadAttachmentFinished(accountId, messageId, attachmentId, inline);
        }
    }

    @Override
    public void loadAttachmentFailed(long accountId, long messageId, long attachmentId,
            MessagingException result, boolean background) {
        for (MessagingListener l : mListeners) {
            l.loadAttachmentFailed(accountId, messageId, attachmentId, result, background);
        }
    }

    @Override
    public void sendPendingMessagesStarted(long accountId, long messageId) {
        for (MessagingListener l : mListeners) {
            l.sendPendingMessagesStarted(accountId, messageId);
        }
    }

    @Override
    public void sendPendingMessagesCompleted(long accountId) {
        for (MessagingListener l : mListeners) {
            l.sendPendingMessagesCompleted(accountId);
        }
    }

    @Override
    public void sendPendingMessagesFailed(long accountId, long messageId,
            MessagingException reason) {
        for (MessagingListener l : mListeners) {
            l.sendPendingMessagesFailed(accountId, messageId, reason);
        }
    }

    @Override
    public void folderPushStatus(Mailbox mailbox, MessagingException result, int progress) {
        for (MessagingListener l : mListeners) {
            l.folderPushStatus(mailbox, result, progress);
        }
    }
}
