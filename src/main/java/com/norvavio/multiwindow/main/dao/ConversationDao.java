/*
 * Contract for loading conversation lists. One method returns MutableLiveData tied to a ViewModel
 * owner for a uri. The other returns a list from a single query with a selection.
 */
package com.norvavio.multiwindow.main.dao;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.email.providers.Conversation;

import java.util.List;

public interface ConversationDao {

    /**
     * live as a observer
     */
    MutableLiveData<List<Conversation>> list(ViewModel owner, Uri uri);

    /**
     * only once data-loading
     */
    List<Conversation> list(Uri uri, String selection);

}
