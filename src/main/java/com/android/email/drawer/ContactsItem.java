/*
 * Footer row that opens the contact list. Its click builds an Intent for MainContactListActivity
 * carrying the account and a false "isSelect" extra, then starts it from the activity. It returns
 * type 10 and never matches a folder.
 */
package com.android.email.drawer;

import android.content.Context;
import android.content.Intent;

import com.android.email.R;
import com.android.email.contact.MainContactListActivity;
import com.android.email.providers.Account;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.FolderListFragment;
import com.android.email.utils.FolderUri;

public class ContactsItem extends FooterItem {

    private Account contactsAccount;

    ContactsItem(ControllableActivity activity, Account account,
            FolderListFragment.DrawerStateListener listener) {
        super(activity, account, listener, R.drawable.ic_folder_list_drawer_icon_contacts,
                R.string.contact_list);
        // Keeps its own reference to the account it was given; that reference is the one sent in
        // the intent.
        this.contactsAccount = account;
    }

    @Override
    public int getItemType() {
        return 10;
    }

    @Override
    public boolean matchesFolder(FolderUri folderUri, int itemCategory) {
        return false;
    }

    @Override
    public void onItemClick() {
        // The cast requires the ControllableActivity to also be a Context; otherwise it throws
        // ClassCastException.
        Intent intent = new Intent((Context) activity, MainContactListActivity.class);
        intent.putExtra("isSelect", false);
        intent.putExtra("account", contactsAccount);
        activity.startActivity(intent);
    }

    @Override
    public String toString() {
        return "[FooterItem VIEW_CONTACTS_ITEM]";
    }
}
