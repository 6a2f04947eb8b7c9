package com.android.mail.ui;

import android.view.View;

import com.android.email.content.ObjectCursor;
import com.android.email.drawer.DrawerItem;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;

/**
 * The Huawei folder lists' adapter (FolderListCursorAdapter and the lists built on it): it takes the folders' cursor,
 * tells a row's type, answers an account's default inbox and hears a tap on a folder's expander.
 */
public interface FolderListFragmentCursorAdapter {
    void setCursor(ObjectCursor<Folder> cursor);

    void destroy();

    void notifyAllAccountsChanged();

    Folder getDefaultInbox(Account account);

    int getItemType(DrawerItem item);

    boolean isCursorInvalid();

    void onExpanderClick(View view, Folder folder);
}
