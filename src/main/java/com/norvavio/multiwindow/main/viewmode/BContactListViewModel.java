/*
 * Serves contact lists from the Room database. getBContacts returns the DAO's LiveData for an
 * account. loadBContacts runs a filtered query on the thread pool and posts into one shared
 * LiveData, so each load replaces the previous result for every observer.
 */
package com.norvavio.multiwindow.main.viewmode;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.mail.rom.db.contact.BContact;

import java.util.List;

public class BContactListViewModel extends BaseViewModel {

    private final MutableLiveData<List<BContact>> mContacts = new MutableLiveData<>();
    private final MutableLiveData<String> mSearchKeyLiveData = new MutableLiveData<>();

    private final RoomDatabase mDatabase;

    public BContactListViewModel(@NonNull Application application) {
        super(application);
        mDatabase = RoomDatabase.getInstance(application);
    }

    public LiveData<List<BContact>> getBContacts(String accountKey) {
        return mDatabase.bContact().loadAllByEmail(accountKey);
    }

    public LiveData<List<BContact>> loadBContacts(String accountKey, String filterString) {
        ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            // The account key is wrapped in % characters, so the query receives a pattern such as
            // %key% rather than the bare value.
            List<BContact> bContacts = mDatabase.bContact().loadContacts("%" + accountKey + "%", filterString);
            mContacts.postValue(bContacts);
        });
        return mContacts;
    }

    public void updateSearchKey(String newKey) {
        // postValue applies the value later on the main thread, so getSearchKey called right after
        // may still return the previous key.
        mSearchKeyLiveData.postValue(newKey);
    }

    public String getSearchKey() {
        return mSearchKeyLiveData.getValue();
    }
}
