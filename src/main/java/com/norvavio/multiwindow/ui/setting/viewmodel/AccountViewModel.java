/*
 * Exposes one TransAccount by id as LiveData, taken from the TransAccountDao that DaoManager
 * supplies. The view model itself is passed to the query along with the id.
 */
package com.norvavio.multiwindow.ui.setting.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.norvavio.multiwindow.bean.TransAccount;
import com.norvavio.multiwindow.bean.TransAccountDao;
import com.norvavio.multiwindow.dao.DaoManager;

public class AccountViewModel extends BaseViewModel {

    public AccountViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<TransAccount> getTransAccount(long id) {
        TransAccountDao accountDao = DaoManager.getInstance().getDao(TransAccountDao.class);
        return accountDao.getAccount(id,this);
    }
}
