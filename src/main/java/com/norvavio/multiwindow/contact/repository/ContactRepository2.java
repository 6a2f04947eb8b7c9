/*
 * Loads contacts for one fixed email address, with phone contacts requested, filtered by a search
 * term that can be changed later. loadContact sets up a single switchMap over the search text and
 * primes it. searchContact then re-runs the DAO query with the new term.
 */
package com.norvavio.multiwindow.contact.repository;

import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.velberia.email.provider.ContactContent;
import com.velberia.email.provider.ContactProvider;
import com.norvavio.multiwindow.dao.ContactDao;
import com.norvavio.multiwindow.dao.DaoManager;

import java.util.List;

public class ContactRepository2 {
    private final ContactDao mDaoImpl;
    private MutableLiveData<String> searchLiveData;
    private LiveData<List<ContactContent>> liveData;

    public ContactRepository2() {
        mDaoImpl = DaoManager.getInstance().getDao(ContactDao.class);
        searchLiveData = new MutableLiveData<>();
    }

    //description 加载联系人查询
    public LiveData<List<ContactContent>> loadContact(String myemail) {
        // myemail is captured on the first call only. Later calls return the same LiveData even if
        // they pass a different address.
        if (liveData == null) {
            liveData = Transformations
                    .switchMap(searchLiveData, query -> {
                        Uri.Builder builder = ContactProvider.COMBINATION_CONTACT_URI.buildUpon()
                                .appendQueryParameter("myemail", myemail)
                                .appendQueryParameter("query_phone_contact", Boolean.TRUE.toString());
                        if (!TextUtils.isEmpty(query)) {
                            builder.appendQueryParameter("search_content", query);
                        }
                        return mDaoImpl.loadContact(builder.build());
                    });
            // Priming with null makes the first observation load the full list: a null query
            // counts as empty, so no search_content is added. Like any setValue, this must run on
            // the main thread.
            searchLiveData.setValue(null);
        }
        return liveData;
    }

    public void searchContact(String query) {
        searchLiveData.setValue(query);
    }
}
