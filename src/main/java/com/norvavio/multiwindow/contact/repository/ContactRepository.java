/*
 * Supplies the contact list as LiveData that re-queries the contact provider whenever either the
 * active account or the search text changes; it also deletes contacts by email. loadContact merges
 * two switchMap chains into one MediatorLiveData. Each chain builds a query URI from the current
 * account and search text and asks the DAO for a fresh LiveData. searchContact feeds the search
 * chain, while the account chain reads the search value at the moment the account changes.
 */
package com.norvavio.multiwindow.contact.repository;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.velberia.email.provider.ContactContent;
import com.velberia.email.provider.ContactProvider;
import com.android.email.providers.Account;
import com.norvavio.multiwindow.dao.ContactDao;
import com.norvavio.multiwindow.dao.DaoManager;

import java.util.List;

public class ContactRepository {
    private final ContactDao mDaoImpl;
    private MutableLiveData<String> searchLiveData;
    private MediatorLiveData<List<ContactContent>> liveData;

    public ContactRepository() {
        mDaoImpl = DaoManager.getInstance().getDao(ContactDao.class);
        searchLiveData = new MutableLiveData<>();
    }

    //description liveData 数据关联
    public LiveData<List<ContactContent>> loadContact(LiveData<Account> accountLiveData) {
        // Built once per repository. Later calls return the same object and ignore their
        // accountLiveData argument, so the first account source stays wired for the repository's
        // life.
        if (liveData == null) {
            liveData = new MediatorLiveData<>();
            liveData.addSource(Transformations.switchMap(accountLiveData, currentAccount -> {
                        // Returning null from a switchMap function drops the previous inner source
                        // and emits nothing. With no account, the mediator keeps its last list.
                        if (currentAccount == null) {
                            return null;
                        }
                        Uri.Builder builder = ContactProvider.COMBINATION_CONTACT_URI.buildUpon();
                        // Virtual accounts get no myemail parameter, so their query carries only
                        // the optional search term.
                        if (!currentAccount.isVirtualAccount()) {
                            builder.appendQueryParameter("myemail", currentAccount.getEmailAddress())
                                    .build();
                        }
                        String query = searchLiveData.getValue();
                        if (!TextUtils.isEmpty(query)) {
                            builder.appendQueryParameter("search_content", query);
                        }
                        return mDaoImpl.loadContact(builder.build());
                    }),
                    data -> liveData.setValue(data));
            liveData.addSource(Transformations.switchMap(searchLiveData, query -> {
                        // A null query means the search has not been set yet. An empty string
                        // still passes and rebuilds the query without search_content, which gives
                        // the unfiltered list.
                        if (query == null) {
                            return null;
                        }
                        Account currentAccount = accountLiveData.getValue();
                        if (currentAccount == null) {
                            return null;
                        }
                        Uri.Builder builder = ContactProvider.COMBINATION_CONTACT_URI.buildUpon();
                        if (!currentAccount.isVirtualAccount()) {
                            builder.appendQueryParameter("myemail", currentAccount.getEmailAddress());
                        }
                        if (!TextUtils.isEmpty(query)) {
                            builder.appendQueryParameter("search_content", query);
                        }

                        return mDaoImpl.loadContact(builder.build());
                    }),
                    data -> liveData.setValue(data));
        }
        return liveData;
    }

    //description 删除联系人
    public void deleteContact(String email,Context context) {
        Uri uri = ContactProvider
                .COMBINATION_CONTACT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        // The selection matches on email only, and the value is passed as a bound argument rather
        // than spliced into the selection text.
        contentResolver.delete(uri,"email = ?",new String[]{email});
    }

    public void searchContact(String query) {
        // setValue must run on the main thread. It re-runs the search chain only after loadContact
        // has created the mediator and the mediator is observed.
        searchLiveData.setValue(query);
    }

    public MutableLiveData<String> getSearchLiveData() {
        return searchLiveData;
    }
}
