/*
 * Holds the latest account cursor in LiveData for observers and closes that cursor when the
 * ViewModel is cleared.
 */
package com.norvavio.multiwindow.appwidget;

import android.app.Application;
import android.database.Cursor;

import androidx.lifecycle.MutableLiveData;

import com.velberia.mail.querylib.viewmodel.BaseViewModel;

public class MailBoxSelectViewModel extends BaseViewModel {

    private MutableLiveData<Cursor> mAccountsLiveData;

    public MailBoxSelectViewModel(Application application) {
        super(application);
        mAccountsLiveData = new MutableLiveData<>();
    }

    /**
     * postValue may be called from any thread; observers receive the cursor on the main thread.
     */
    public void updateAccounts(Cursor cursor) {
        mAccountsLiveData.postValue(cursor);
    }

    public MutableLiveData<Cursor> getAccountsLiveData() {
        return mAccountsLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Closes the last stored cursor, skipping it if there is none or it is already closed.
        Cursor cursor = mAccountsLiveData.getValue();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        mAccountsLiveData = null;
    }
}
