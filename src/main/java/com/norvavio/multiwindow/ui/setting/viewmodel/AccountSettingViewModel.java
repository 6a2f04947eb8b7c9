/*
 * Handles an account's display name and its removal. A display-name edit goes through
 * Account2.update only when the stored name is non-empty and different. deleteAccount removes the
 * matching platform account through AccountManager when it is still registered, otherwise
 * reconciles on a pool thread, and then clears the account's preferences.
 */
package com.norvavio.multiwindow.ui.setting.viewmodel;

import android.accounts.AccountManager;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.email.sdk.customUtil.sdk.ContentValues2;
import com.email.sdk.provider.Account2;
import com.android.email.provider.AccountReconciler;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.PerformanceLogUtils;
import com.velberia.mail.utils.ThreadPoolUtil;

public class AccountSettingViewModel extends BaseViewModel {

    public AccountSettingViewModel(@NonNull Application application) {
        super(application);
    }

    public void updateDisplayName(Account2 account, String displayName){
        // An account whose current display name is empty never gets a new one here, and a null
        // account is skipped.
        if(account != null && !TextUtils.isEmpty(account.getDisplayName()) && !account.getDisplayName().equals(displayName)) {
            final ContentValues2 cv = new ContentValues2();
            cv.put("displayName", displayName);
            account.update(cv);
        }
    }

    /**
     * True when either account is missing, the current display name is empty, or the names differ.
     * For example, "Work" and "Work" give false, while "Work" and "Home" give true.
     */
    public boolean needUpdate(Account2 curAccount, Account2 accountToUpdate) {
        return curAccount == null || accountToUpdate == null || TextUtils.isEmpty(curAccount.getDisplayName()) ||
                !curAccount.getDisplayName().equals(accountToUpdate.getDisplayName());
    }

    public void deleteAccount(Account2 account,android.accounts.Account oldAccount) {
        PerformanceLogUtils.pStart("delete_ui_account","delete_ui_account");
        AccountManager accountManager = AccountManager.get(context);
        // Both accounts must be non-null for anything to happen. Preferences stored under
        // oldAccount.name are then cleared in either branch, even when AccountManager is null.
        if (account != null && oldAccount != null) {
            if (accountManager != null) {
                boolean accountStillExists = false;
                // Searches the accounts of the same type to learn whether AccountManager still
                // holds this one. Account equality compares name and type.
                android.accounts.Account[] accountsByType = accountManager.getAccountsByType(oldAccount.type);
                for (android.accounts.Account accountInList : accountsByType) {
                    if (accountInList.equals(oldAccount)) {
                        accountStillExists = true;
                        break;
                    }
                }
                if (accountStillExists) {
                    // No callback or handler is passed, so the removal completes asynchronously
                    // and its result is not observed here.
                    accountManager.removeAccount(oldAccount, null, null);
                } else {
                    // When the platform account is already gone, reconciliation with the old
                    // account runs off the calling thread.
                    ThreadPoolUtil.getCommonThreadPool().execute(() -> {
                        AccountReconciler.reconcileAccounts(context, oldAccount);
                    });
                }
            }
            // Remove prefs
            AccountPreferences.get(context, oldAccount.name).clearAllPreferences();
        }
    }
}
