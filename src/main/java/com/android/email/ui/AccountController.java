/*
 * Contract for reading and changing the current account and its folders. Callers get or set the
 * account and can attach a folder watcher. Observers register and unregister separately for
 * account, folder and list changes.
 */
package com.android.email.ui;

import android.database.DataSetObserver;

import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.providers.FolderWatcher;
import com.android.email.utils.VeiledAddressMatcher;

/**
 * An AccountController retrieves and manipulates the contents of an account. This manages the
 * cursor, queries, and updates related to accounts and folders
 */
public interface AccountController {
    /**
     * Implementations that do not report sync state inherit false.
     */
    default boolean isSyncing() {
        return false;
    }

    /**
     * Observers added here are removed through the matching unregister method rather than a shared
     * one.
     */
    void registerAccountObserver(DataSetObserver observer);

    Account[] getAccounts();

    void unregisterAccountObserver(DataSetObserver observer);

    void setAccount(Account acct);

    VeiledAddressMatcher getVeiledAddressMatcher();

    void registerFolderObserver(final DataSetObserver observer);

    Account getAccount();

    String getProtocol();

    void unregisterFolderObserver(final DataSetObserver observer);

    void setFolderWatcher(FolderWatcher folderWatcher);

    void registerListObserver(DataSetObserver observer);

    void unregisterListObserver(DataSetObserver observer);

    void notifyFolderChanged(final boolean checkForChanges, final Account account, final Folder folder);
}
