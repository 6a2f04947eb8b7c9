package com.android.email;

import android.content.Context;

import com.android.email.service.ServiceController;
import com.android.email.utils.ResourcesUtils;
import com.android.emailcommon.service.SearchParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The refreshes of the mailbox and message lists that the other builds' screens start; one for
 * the application, made when com.android.email.Email starts in its main process.
 */
public class RefreshManager {

    private static RefreshManager sInstance;

    private final Context mContext;

    private RefreshManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized RefreshManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RefreshManager(context);
        }
        return sInstance;
    }

    /** Told when a refresh of a mailbox starts and when it has finished. */
    public interface Listener {
        void onRefreshStarted(long mailboxId, long refreshId, String msg);

        void onRefreshFinished(long mailboxId, long refreshId);
    }

    private final List<Listener> mListeners = new ArrayList<>();
    private final Set<Long> mRefreshing = new HashSet<>();
    private long mNextRefreshId = 1;

    /** The instance on the program's application. */
    public static RefreshManager getInstance() {
        return getInstance(ResourcesUtils.getApplicationContext());
    }

    public void registerListener(Listener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(Listener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public boolean isRefreshing(long mailboxId) {
        synchronized (mRefreshing) {
            return mRefreshing.contains(mailboxId);
        }
    }

    /**
     * A refresh of the mailbox: a manual sync of it is asked for (the program's sync; the lists follow the
     * provider's changes as its mail comes in), and the refresh is over once the request is handed on.
     */
    public void refreshMessageList(long accountId, long mailboxId, boolean userRequest) {
        long refreshId;
        synchronized (mRefreshing) {
            if (!mRefreshing.add(mailboxId)) {
                return;
            }
            refreshId = mNextRefreshId++;
        }
        for (Listener listener : listeners()) {
            listener.onRefreshStarted(mailboxId, refreshId, null);
        }
        try {
            ServiceController.startSync(mContext, mailboxId, 0);
        } finally {
            synchronized (mRefreshing) {
                mRefreshing.remove(mailboxId);
            }
            for (Listener listener : listeners()) {
                listener.onRefreshFinished(mailboxId, refreshId);
            }
        }
    }

    /** More of the mailbox's older mail: the program's sync of the mailbox fetches as far as its window goes. */
    public void loadMore(long accountId, long mailboxId) {
        refreshMessageList(accountId, mailboxId, true);
    }

    /** A search of the account's mailbox on its server, in the background; the results land in the search mailbox. */
    public void loadSearch(final long accountId, final long mailboxId, final SearchParams params) {
        new Thread(() -> {
            try {
                ServiceController.searchMessages(mContext, accountId, params);
            } catch (Exception e) {
                // the search failed: the list keeps what it has
            }
        }, "RefreshManager.loadSearch").start();
    }

    private List<Listener> listeners() {
        synchronized (mListeners) {
            return new ArrayList<>(mListeners);
        }
    }

    /** The message loads the screens were told of (MessageCardView's load callbacks), with their progress. */
    private final java.util.Map<Long, Integer> mMessageLoads = new java.util.HashMap<>();

    public synchronized boolean isMessageLoading(long messageId) {
        return mMessageLoads.containsKey(messageId);
    }

    public synchronized int getMessageLoadProgress(long messageId) {
        Integer progress = mMessageLoads.get(messageId);
        return progress == null ? 0 : progress;
    }

    /** A load's progress (0-100); at 100, or below 0 (failed), the load is over. */
    public synchronized void setMessageLoadProgress(long messageId, int progress) {
        if (progress < 0 || progress >= 100) {
            mMessageLoads.remove(messageId);
        } else {
            mMessageLoads.put(messageId, progress);
        }
    }

    /** When the mailbox's mail was last synced (its row's sync time), 0 when never or when there is no such mailbox. */
    public long getLastMessageListRefreshTime(long mailboxId) {
        com.android.emailcommon.provider.Mailbox mailbox =
                com.android.emailcommon.provider.Mailbox.restoreMailboxWithId(mContext, mailboxId);
        return mailbox == null ? 0 : mailbox.mSyncTime;
    }
    /** Accounts whose sign-in failed (the reading screen asks for the password again); cleared when it starts anew. */
    private final Set<Long> mLoginFailed = new HashSet<>();

    public void setLoginFailed(long accountId, boolean failed) {
        synchronized (mLoginFailed) {
            if (failed) {
                mLoginFailed.add(accountId);
            } else {
                mLoginFailed.remove(accountId);
            }
        }
    }

    public void resetLoginStatus() {
        synchronized (mLoginFailed) {
            mLoginFailed.clear();
        }
    }

    /** Forgets the refreshes in flight (the screen that waited on them is going). */
    public void cancelRefreshTask() {
        synchronized (mRefreshing) {
            mRefreshing.clear();
        }
    }

    /** Whether the account's outbox is being synced, which sends its mail. */
    public boolean isSending(long accountId) {
        return isRefreshing(com.android.emailcommon.provider.Mailbox.findMailboxOfType(mContext, accountId,
                com.android.emailcommon.provider.Mailbox.TYPE_OUTBOX));
    }

    /** Whether any outbox is being synced. */
    public boolean isSendingAny() {
        Long[] refreshing;
        synchronized (mRefreshing) {
            refreshing = mRefreshing.toArray(new Long[0]);
        }
        for (Long mailboxId : refreshing) {
            if (com.android.emailcommon.provider.Mailbox.getMailboxType(mContext, mailboxId)
                    == com.android.emailcommon.provider.Mailbox.TYPE_OUTBOX) {
                return true;
            }
        }
        return false;
    }
}
