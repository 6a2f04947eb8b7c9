package com.android.email;

import android.os.Handler;

import com.android.emailcommon.mail.MessagingException;

import java.util.ArrayList;

/**
 * A {@link Controller.Result} that hands each callback on to the listener it wraps on the handler's thread (the
 * screens make it on their UI thread): the callbacks that the Meizu screens' listeners take.
 */
public class ControllerResultUiThreadWrapper<T extends Controller.Result> extends Controller.Result {

    private final Handler mHandler;
    private final T mWrappee;

    public ControllerResultUiThreadWrapper(Handler handler, T wrappee) {
        mHandler = handler;
        mWrappee = wrappee;
    }

    public T getWrappee() {
        return mWrappee;
    }

    private void run(Runnable runnable) {
        if (mHandler.getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    @Override
    public void onProgress(final long accountId) {
        run(() -> mWrappee.onProgress(accountId));
    }

    @Override
    public void loadAttachmentCallback(final MessagingException result, final long accountId, final long messageId,
            final long attachmentId, final int progress, final int status) {
        run(() -> mWrappee.loadAttachmentCallback(result, accountId, messageId, attachmentId, progress, status));
    }

    @Override
    public void loadMessageForViewCallback(final MessagingException result, final long accountId,
            final long messageId, final int progress, final int status) {
        run(() -> mWrappee.loadMessageForViewCallback(result, accountId, messageId, progress, status));
    }

    @Override
    public void onSyncResult(final MessagingException result, final long accountId, final long messageId,
            final int progress, final int status, final ArrayList<Long> futureIds) {
        run(() -> mWrappee.onSyncResult(result, accountId, messageId, progress, status, futureIds));
    }

    @Override
    public void onSyncFinished(final MessagingException result, final long accountId, final long mailboxId,
            final String progressText, final boolean loadingMore, final int progress) {
        run(() -> mWrappee.onSyncFinished(result, accountId, mailboxId, progressText, loadingMore, progress));
    }

    @Override
    public void onMailboxResult(final MessagingException result, final long accountId, final long mailboxId,
            final String folderServerId, final int progress) {
        run(() -> mWrappee.onMailboxResult(result, accountId, mailboxId, folderServerId, progress));
    }

    @Override
    public void onAttachmentProgress(final MessagingException result, final long accountId, final long messageId,
            final long attachmentId, final int progress, final int progressMax) {
        run(() -> mWrappee.onAttachmentProgress(result, accountId, messageId, attachmentId, progress, progressMax));
    }
}
