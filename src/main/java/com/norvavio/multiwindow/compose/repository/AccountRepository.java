/*
 * Holds the selected account and the account list as observable values; chooseAccount publishes
 * one entry of that list as the current account.
 */
package com.norvavio.multiwindow.compose.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.email.providers.Account;

import java.util.List;

public class AccountRepository {

    private final MutableLiveData<Account> currentAccount =
            new MutableLiveData<Account>();
    private final MutableLiveData<List<Account>> accountList =
            new MutableLiveData<List<Account>>();

    public LiveData<Account> getAccount() {
        return currentAccount;
    }

    public LiveData<List<Account>> getAccounts() {
        return accountList;
    }

    /**
     * The account list must already hold a value. The first entry whose address matches, ignoring
     * case, is published. If nothing matches, the current account is left unchanged.
     */
    public void chooseAccount(String address) {
        for (Account account : accountList.getValue()) {
            if (account.getEmailAddress().equalsIgnoreCase(address)) {
                currentAccount.setValue(account);
                break;
            }
        }
    }
}
