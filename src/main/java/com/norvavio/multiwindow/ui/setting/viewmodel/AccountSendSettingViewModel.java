/*
 * Saves the sender name and signature for an account's send settings, each through
 * Utilities.saveOrUpdateWithValues. needUpdate tells whether a second Account differs from the
 * current one in either field, comparing signatures with the default text passed in.
 */
package com.norvavio.multiwindow.ui.setting.viewmodel;

import android.app.Application;
import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.email.provider.Utilities;
import com.android.emailcommon.provider.Account;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.norvavio.multiwindow.compose.utils.SignatureUtils;

public class AccountSendSettingViewModel extends BaseViewModel {

    public AccountSendSettingViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * True when there is no current account, or when accountToUpdate exists and differs in sender
     * name or signature. A null accountToUpdate with a non-null current account gives false.
     */
    public boolean needUpdate(Account curAccount, Account accountToUpdate) {
        return curAccount == null ||
                accountToUpdate != null && !TextUtils.equals(curAccount.getSenderName(), accountToUpdate.getSenderName()) ||
                accountToUpdate != null && !TextUtils.equals(curAccount.getSignature(getSignature(curAccount)), accountToUpdate.getSignature(getSignature(accountToUpdate)));
    }

    public String getSignature(Account account) {
        return account.getSignature(SignatureUtils.getDefaultSignature(context));
    }

    /**
     * Stores what getSignature returns for the account itself, default passed in, rather than a
     * string supplied by the caller.
     */
    public void updateSignature(Account account){
        ContentValues cv = new ContentValues();
        cv.put("signature", getSignature(account));
        Utilities.saveOrUpdateWithValues(account, cv, context);
    }

    public void updateSenderName(Account account,String senderName){
        ContentValues cv = new ContentValues();
        cv.put("senderName", senderName);
        Utilities.saveOrUpdateWithValues(account, cv, context);
    }
}
