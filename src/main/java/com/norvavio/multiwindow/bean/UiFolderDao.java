/*
 * Declares loading an account's folders as a list in MutableLiveData tied to a ViewModel.
 */
package com.norvavio.multiwindow.bean;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.email.providers.Folder;

import java.util.List;

public interface UiFolderDao {
    MutableLiveData<List<Folder>> getFolder(long accountId, ViewModel viewModel);
}
