package com.android.email.ui;

import com.android.email.providers.Account;
import com.android.email.providers.AccountObserver;

/**
 * Account observer to replace the recent folder entry cache contents
 * when the current account changes.
 */
class RecentFolderListAccountObserver extends AccountObserver {

    RecentFolderList list;

    @Override
    public void onChanged(Account account) {
        // Forwards every account change. The list clears its cache only when the account differs.
        RecentFolderList.changeAccount(list, account);
    }
}
