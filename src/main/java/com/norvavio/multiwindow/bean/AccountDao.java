/*
 * Declares a query returning the account list as LiveData tied to a ViewModel.
 */
package com.norvavio.multiwindow.bean;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

public interface AccountDao {

    public MutableLiveData<List<TransAccount>> getAccount(ViewModel viewModel);
}
