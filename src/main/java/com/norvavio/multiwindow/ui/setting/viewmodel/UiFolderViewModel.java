/*
 * Exposes a per-account folder list by delegating to the UiFolderDao obtained from DaoManager; the
 * returned LiveData comes straight from that DAO, which also receives this view model.
 */
package com.norvavio.multiwindow.ui.setting.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.android.email.providers.Folder;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.norvavio.multiwindow.bean.UiFolderDao;
import com.norvavio.multiwindow.dao.DaoManager;

import java.util.List;

public class UiFolderViewModel extends BaseViewModel {
    public UiFolderViewModel(Application application) {
        super(application);
    }

    public LiveData<List<Folder>> getFolder(final long accountId) {
        return DaoManager.getInstance().getDao(UiFolderDao.class).getFolder(accountId, this);
    }
}
