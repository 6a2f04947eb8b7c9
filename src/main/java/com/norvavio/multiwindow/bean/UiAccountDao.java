/*
 * Declares loading one providers Account by account id as MutableLiveData tied to a ViewModel.
 */
package com.norvavio.multiwindow.bean;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.email.providers.Account;

public interface UiAccountDao {
    MutableLiveData<Account> getUiAccount(final long accountId, final ViewModel viewModel);
}
