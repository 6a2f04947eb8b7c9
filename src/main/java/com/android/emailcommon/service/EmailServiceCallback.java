package com.android.emailcommon.service;

import android.os.Handler;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * The progress reports of the Samsung and Amazon builds' mail services: attachment and full
 * message loads, mailbox and folder-list syncs. A screen subclasses it with a handler and
 * overrides the reports it shows; the reports then reach it on that handler's thread. Made on a
 * callback list, it is the services' side: each report goes on to every callback in the list.
 */
public class EmailServiceCallback extends IEmailServiceCallback.Stub {

    private final Handler mHandler;
    private final RemoteCallbackList<IEmailServiceCallback> mCallbackList;

    public EmailServiceCallback(Handler handler) {
        mHandler = handler;
        mCallbackList = null;
    }

    public EmailServiceCallback(RemoteCallbackList<IEmailServiceCallback> callbackList) {
        mHandler = null;
        mCallbackList = callbackList;
    }

    /** One report, handed to one callback. */
    private interface Report {
        void to(EmailServiceCallback callback) throws RemoteException;
    }

    private void broadcast(final Report report) {
        if (mCallbackList == null) {
            return;
        }
        synchronized (mCallbackList) {
            final int count = mCallbackList.beginBroadcast();
            try {
                for (int i = 0; i < count; i++) {
                    final IEmailServiceCallback item = mCallbackList.getBroadcastItem(i);
                    if (item instanceof EmailServiceCallback) {
                        try {
                            ((EmailServiceCallback) item).deliver(report);
                        } catch (RemoteException e) {
                            // A callback that fails misses this report; the others get it.
                        }
                    }
                }
            } finally {
                mCallbackList.finishBroadcast();
            }
        }
    }

    /** Runs the report on this callback's handler, or at once where it has none. */
    private void deliver(final Report report) throws RemoteException {
        if (mHandler == null) {
            report.to(this);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    report.to(EmailServiceCallback.this);
                } catch (RemoteException e) {
                    // A screen's callback reports to no one further.
                }
            }
        });
    }

    @Override
    public void onSyncStatus(final long accountId, final long mailboxId, final int progress,
            final int statusCode) throws RemoteException {
        broadcast(cb -> cb.onSyncStatus(accountId, mailboxId, progress, statusCode));
    }

    public void loadAttachmentStatus(final long messageId, final long attachmentId,
            final int statusCode, final int progress, final boolean background)
            throws RemoteException {
        broadcast(cb -> cb.loadAttachmentStatus(messageId, attachmentId, statusCode, progress,
                background));
    }

    public void loadFullMessageStatus(final long messageId, final int statusCode,
            final int progress) throws RemoteException {
        broadcast(cb -> cb.loadFullMessageStatus(messageId, statusCode, progress));
    }

    public void syncMailboxStatus(final long mailboxId, final int statusCode,
            final String message, final boolean background) throws RemoteException {
        broadcast(cb -> cb.syncMailboxStatus(mailboxId, statusCode, message, background));
    }

    /** A folder command (create, delete, rename) of the older Exchange engine: its status and progress. */
    public void operateFolderStatus(final long accountId, final long mailboxId, final String folderName,
            final int statusCode, final int progress) throws RemoteException {
        broadcast(cb -> cb.operateFolderStatus(accountId, mailboxId, folderName, statusCode, progress));
    }

    public void syncMailboxListStatus(final long accountId, final int statusCode,
            final int progress) throws RemoteException {
        broadcast(cb -> cb.syncMailboxListStatus(accountId, statusCode, progress));
    }
}
