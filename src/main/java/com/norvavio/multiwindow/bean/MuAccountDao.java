/*
 * Declares loading all accounts as a list in MutableLiveData tied to the given ViewModel.
 */
package com.norvavio.multiwindow.bean;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.email.providers.Account;

import java.util.List;

public interface MuAccountDao {
    MutableLiveData<List<Account>> getAccounts(final ViewModel accountViewModel);
}
