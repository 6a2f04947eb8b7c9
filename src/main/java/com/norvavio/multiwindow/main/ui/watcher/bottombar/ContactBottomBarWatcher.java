/*
 * Works like the standard bottom bar, except the folder handed to the bar controller is not the
 * view model's. It is the folder the DAO returns for the mailbox id encoded from the current
 * account's key and 0.
 */
package com.norvavio.multiwindow.main.ui.watcher.bottombar;

import com.email.sdk.provider.EmailProvider;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.norvavio.multiwindow.bean.MuFolderDao;
import com.norvavio.multiwindow.dao.DaoManager;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;

public class ContactBottomBarWatcher extends BottomBarWatcher {

    public ContactBottomBarWatcher(LifecycleStoreOwner owner) {
        super(owner);
    }

    @Override
    public Folder getFolder() {
        Account account = getAccount();
        // With no account the folder is null, and that null goes to the bar controller unchanged.
        if (account == null) return null;
        return DaoManager.getInstance().getDao(MuFolderDao.class).getFolderForMailboxId(
                EmailProvider.Companion.encodeId(account.accountKey(), 0));
    }
}
