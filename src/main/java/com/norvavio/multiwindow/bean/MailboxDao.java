/*
 * Declares two mailbox lookups: a list of UiMailbox filtered by account key, type and a refers
 * string, and a single UiMailbox by id tied to a ViewModel.
 */
package com.norvavio.multiwindow.bean;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

public interface MailboxDao {
    LiveData<List<UiMailbox>> getMailboxesByType(String accountKey, int type, String refers);

    MutableLiveData<UiMailbox> getMailbox(long id, ViewModel viewModel);
}
