/*
 * Keeps a per-account cache of recent-folder entries and empties it when a different account
 * arrives through changeAccount, which the account observer calls. Entries sort by descending
 * rank, and StoreRecent writes a folder's URI to the account's recent-folder URI off the main
 * thread.
 */
package com.android.email.ui;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.collection.LruCache;

import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.utils.LogUtils;
import com.android.email.utils.Utils;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

final public class RecentFolderList {

    private final static Comparator<Folder> folderComparator = new Comparator<Folder>() {
        @Override
        public int compare(Folder first, Folder second) {
            return first.name.compareToIgnoreCase(second.name);
        }
    };

    private Account mAccount;
    private Context context;

    private LruCache<String, RecentFolderListEntry> entryCache;

    public RecentFolderList() {

    }

    /**
     * Lets the account observer hand over a new account.
     */
    static void changeAccount(RecentFolderList list, Account account) {
        list.setAccount(account);
    }

    private void setAccount(Account account) {
        // A first account, or one that does not match the current one, counts as a change; a
        // matching account only replaces the reference and keeps the cached entries.
        final boolean changed = mAccount == null || !mAccount.matches(account);
        mAccount = account;
        if (changed && entryCache != null) {
            entryCache.evictAll();
        }
    }


    private static class RecentFolderListEntry implements Comparable<RecentFolderListEntry> {

        private final static AtomicInteger idGenerator = new AtomicInteger();

        private int rank;

        /**
         * Comparator to sort by descending rank.
         */
        @Override
        public int compareTo(RecentFolderListEntry other) {
            // Ranks 5 and 3 give 3 - 5 = -2, so the higher rank sorts first.
            return other.rank - rank;
        }
    }

    /**
     * Async task to store reordered recent folder list.
     */
    private class StoreRecent extends AsyncTask<Void, Void, Void> {

        RecentFolderList folderList;

        private Folder folder;

        private Account account;

        @Override
        protected Void doInBackground(Void... params) {
            final Uri accountUri = account.recentFolderListUri;
            // Accounts without a recent-folder URI are skipped, so nothing is written or logged.
            if (!Utils.isEmpty(accountUri)) {
                final ContentValues values = new ContentValues();
                // The folder URI string is the key with value 0, sent as the only pair of the
                // update.
                values.put(folder.folderUri.uri.toString(), 0);
                LogUtils.info("RecentFolderList", "Save: %s", folder.name);
                folderList.context.getContentResolver().update(accountUri, values, null, null);
            }
            return null;
        }
    }
}
