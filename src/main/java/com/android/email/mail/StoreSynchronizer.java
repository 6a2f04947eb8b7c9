package com.android.email.mail;

import android.content.Context;

import com.android.email.GroupMessagingListener;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;

/**
 * A store's own way of bringing a mailbox in step with its server, which the messaging
 * controller uses in place of its generic sync when the store has one.
 */
public interface StoreSynchronizer {

    /** What a sync of a mailbox did. */
    class SyncResults {
        /** Messages on the server (in the synced window). */
        public int mTotalMessages;
        /** Messages new to this device. */
        public int mNewMessages;
        /** Messages fetched so far (the window the mailbox shows). */
        public int mMessageFetched;
        /** Whether the mailbox must be synced in full again (its sync state was no longer valid). */
        public final boolean mReSync;
        /** Whether the sync changed the account's list of mailboxes. */
        public final boolean mUpdateAccountList;
        /** How long the sync took, in ms. */
        public final long mSyncTime;

        public SyncResults(int totalMessages, int newMessages) {
            this(totalMessages, newMessages, 0, 0);
        }

        public SyncResults(int totalMessages, int newMessages, int messageFetched) {
            this(totalMessages, newMessages, messageFetched, 0);
        }

        public SyncResults(int totalMessages, int newMessages, int messageFetched, long syncTime) {
            mTotalMessages = totalMessages;
            mNewMessages = newMessages;
            mMessageFetched = messageFetched;
            mReSync = false;
            mUpdateAccountList = false;
            mSyncTime = syncTime;
        }

        public SyncResults(int totalMessages, int newMessages, boolean reSync,
                boolean updateAccountList, long syncTime) {
            mTotalMessages = totalMessages;
            mNewMessages = newMessages;
            mMessageFetched = 0;
            mReSync = reSync;
            mUpdateAccountList = updateAccountList;
            mSyncTime = syncTime;
        }

        @Override
        public String toString() {
            return "total=" + mTotalMessages + " new=" + mNewMessages + " fetched=" + mMessageFetched
                    + " resync=" + mReSync + " listChanged=" + mUpdateAccountList + " time=" + mSyncTime;
        }
    }

    /** Syncs the mailbox's messages; with {@code remoteSync} local changes go to the server first. */
    SyncResults SynchronizeMailBox(Account account, Mailbox folder, boolean remoteSync)
            throws MessagingException;

    /** Syncs the mailbox at once, reporting to the listeners. */
    SyncResults SynchronizeMessagesSynchronous(Account account, Mailbox folder,
            GroupMessagingListener listeners, Context context) throws MessagingException;

    /** A quick resync (QRESYNC/CONDSTORE) of the mailbox. */
    SyncResults qresyncMailBox(Account account, Mailbox folder, boolean remoteSync)
            throws MessagingException;
}
