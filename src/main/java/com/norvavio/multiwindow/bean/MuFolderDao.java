/*
 * Declares folder lookups: an account's folder list as MutableLiveData tied to a ViewModel, and a
 * single Folder found by mailbox id and returned directly.
 */
package com.norvavio.multiwindow.bean;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.email.providers.Folder;

import java.util.List;

public interface MuFolderDao {
    MutableLiveData<List<Folder>> getFolders(int account_id, ViewModel folderViewModel);

    Folder getFolderForMailboxId(long mailboxid);
}
