/*
 * Declares two queries, list and remoteSearch, each taking a content Uri and ViewModel and
 * returning search models as LiveData.
 */
package com.norvavio.multiwindow.bean;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

public interface ConversationSearchDao {

    public MutableLiveData<List<SearchBaseModel>> list(Uri uri, ViewModel viewModel);

    public MutableLiveData<List<SearchBaseModel>> remoteSearch(Uri uri, ViewModel viewModel);
}
