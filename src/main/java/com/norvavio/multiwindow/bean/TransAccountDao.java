/*
 * Declares loading one TransAccount by id as MutableLiveData tied to a ViewModel.
 */
package com.norvavio.multiwindow.bean;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public interface TransAccountDao {
    MutableLiveData<TransAccount> getAccount(final long id, final ViewModel accountViewModel);
}
