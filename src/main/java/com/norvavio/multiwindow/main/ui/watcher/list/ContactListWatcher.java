/*
 * Shows the conversations for one contact. The address comes from the owner's
 * "contactEmailAddress" argument, and the folder is the one stored for the mailbox id encoded from
 * the current account's key and 0. The view mode fetches for that pair and the list observes
 * listFromContact. A ContactViewProvider is registered, together with a filter that puts a
 * ContactItem header first. As a ViewProviderHost, this watcher supplies the activity, arguments,
 * account and nav-controller owner to that provider. A folder change triggers a refetch only while
 * the right-hand navigation is on contactEditWrapper.
 */
package com.norvavio.multiwindow.main.ui.watcher.list;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.android.email.R;
import com.email.sdk.provider.EmailProvider;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.velberia.mail.ui.recycler.item.ContactItem;
import com.norvavio.multiwindow.bean.MuFolderDao;
import com.norvavio.multiwindow.contact.details.ContactViewProvider;
import com.norvavio.multiwindow.dao.DaoManager;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.selector.ConversationSelector;
import com.norvavio.multiwindow.main.ui.selector.ItemSelector;
import com.norvavio.multiwindow.main.ui.watcher.ViewProviderHost;
import com.norvavio.multiwindow.navcontroller.INavControllerOwner;

import java.util.List;

public class ContactListWatcher extends ListWatcher implements ViewProviderHost {

    public ContactListWatcher(LifecycleStoreOwner owner) {
        super(owner);
        // The account is copied into the view mode only when one is already present.
        Account account = mAppModel.getAccount().getValue();
        if (account != null) {
            mListViewMode.setAccount(account);
        }
    }

    @Override
    protected LiveData<List<Conversation>> getDataSet() {
        final Bundle args = mOwner.getArguments();
        // With no arguments the address is null, and fetchContacts still runs with it.
        final String emailAddress = args != null ? args.getString("contactEmailAddress") : null;
        mListViewMode.fetchContacts(getListFolder(), emailAddress);
        return mListViewMode.listFromContact();
    }

    @Override
    protected void onCreateProvider() {
        super.onCreateProvider();
        ContactViewProvider contactViewProvider = new ContactViewProvider(this);
        mAdapter.registerProviders(contactViewProvider);
        // the contact header always sits at the top of the list
        mAdapter.registerFilters(input -> {
            // Each pass of the filter inserts the header at index 0 of the given list and returns
            // that same list.
            input.add(0, new ContactItem());
            return input;
        });
    }

    @Override
    protected ItemSelector<Conversation> getItemSelector() {
        // The selector is created lazily with type 3 and reused afterwards.
        if (mItemSelector == null) mItemSelector = new ConversationSelector(mOwner, 3, getMailOperation());
        return mItemSelector;
    }

    @Override
    public Activity getActivity() {
        return mOwner.requireActivity();
    }

    @Override
    public Bundle getArguments() {
        return mOwner.getArguments();
    }

    @Override
    public Account getListAccount() {
        return mAppModel.getAccount().getValue();
    }

    @Override
    public INavControllerOwner getNavControllerOwner() {
        return mOwner;
    }

    @Override
    protected void folderChanged(Folder folder) {
        // If the right nav controller or its destination is missing, or the destination is not
        // contactEditWrapper, nothing is refetched.
        if (mOwner.getRightNavController() == null || mOwner.getRightNavController().getCurrentDestination() == null ||
                mOwner.getRightNavController().getCurrentDestination().getId() != R.id.contactEditWrapper) return;
        final Bundle args = mOwner.getArguments();
        final String emailAddress = args != null ? args.getString("contactEmailAddress") : null;
        // Refetches with the same argument address and the account-derived folder, not the folder
        // passed in.
        mListViewMode.fetchContacts(getListFolder(), emailAddress);
    }

    @Override
    protected Folder getListFolder() {
        Account account = getListAccount();
        // A null account gives a null folder, which getDataSet and folderChanged pass to
        // fetchContacts.
        if (account == null) return null;
        return DaoManager.getInstance().getDao(MuFolderDao.class).getFolderForMailboxId(
                EmailProvider.Companion.encodeId(account.accountKey(), 0));
    }

}
