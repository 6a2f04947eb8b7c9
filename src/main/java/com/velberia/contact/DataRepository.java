/*
 * Keeps one process-wide repository over a RoomDatabase and hands out BContact rows as LiveData.
 * The constructor feeds the DAO's getAll() stream into a MediatorLiveData, so anyone observing
 * getBContacts() gets each list it emits. The other methods call the DAO directly on each request.
 */
package com.velberia.contact;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.mail.rom.db.contact.BContact;

import java.util.List;

public class DataRepository {

    /**
     * Created by the first getInstance call. Later calls return this same instance and ignore the
     * database they pass.
     */
    private static DataRepository sInstance;

    private final RoomDatabase mDatabase;
    private MediatorLiveData<List<BContact>> mObservableProducts;

    private DataRepository(final RoomDatabase database) {
        mDatabase = database;
        mObservableProducts = new MediatorLiveData<>();

        // postValue lets the source deliver from any thread. If several lists are posted quickly,
        // observers may see only the latest one.
        mObservableProducts.addSource(mDatabase.bContact().getAll(),
                productEntities -> mObservableProducts.postValue(productEntities));
    }

    public static DataRepository getInstance(final RoomDatabase database) {
        if (sInstance == null) {
            synchronized (DataRepository.class) {
                if (sInstance == null) {
                    sInstance = new DataRepository(database);
                }
            }
        }
        return sInstance;
    }

    public LiveData<List<BContact>> getBContacts() {
        return mObservableProducts;
    }

    public LiveData<List<BContact>> getBContacts(String accountName) {
        return mDatabase.bContact().loadAllByEmail(accountName);
    }

    public RoomDatabase getDatabase() {
        return mDatabase;
    }

    public List<BContact> loadBContacts(String str, String email) {
        // Wraps str in percent signs before the query, so "ann" is passed as "%ann%".
        return mDatabase.bContact().loadContacts("%" + str + "%", email);
    }
}
