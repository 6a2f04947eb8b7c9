/*
 * Holds the account, mailbox and mailbox list chosen for filter editing as public fields that
 * screens read and write directly.
 */
package com.velberia.email.mail.filter.viewmodel;

import androidx.lifecycle.ViewModel;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.norvavio.multiwindow.bean.UiMailbox;

import java.util.List;

public class EmaiLFilterViewModel extends ViewModel {
    public List<UiMailbox> mMailBoxes;
    public Account mAccount;
    public Mailbox mMailBox;

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    /**
     * Drops all three references while the ViewModel itself stays alive, so the next screen starts
     * with no selection.
     */
    public void clear()
    {
        mAccount = null;
        mMailBox = null;
        mMailBoxes = null;
    }
}
