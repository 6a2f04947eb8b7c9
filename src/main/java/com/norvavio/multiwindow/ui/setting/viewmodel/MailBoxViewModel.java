/*
 * Exposes one mailbox by id as LiveData<UiMailbox>, taken from the MailboxDao that DaoManager
 * supplies. The view model is passed to the query along with the id.
 */
package com.norvavio.multiwindow.ui.setting.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.norvavio.multiwindow.bean.MailboxDao;
import com.norvavio.multiwindow.bean.UiMailbox;
import com.norvavio.multiwindow.dao.DaoManager;

public class MailBoxViewModel extends BaseViewModel {

    public MailBoxViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<UiMailbox> getMailbox(long id) {
        MailboxDao accountDao = DaoManager.getInstance().getDao(MailboxDao.class);
        return accountDao.getMailbox(id,this);
    }
}
