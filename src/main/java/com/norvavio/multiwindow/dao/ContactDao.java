/*
 * Contract for contact lookups returned as LiveData: every row at a URI, or the first row matching
 * a selection.
 */
package com.norvavio.multiwindow.dao;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.velberia.email.provider.ContactContent;

import java.util.List;

public interface ContactDao {
    LiveData<List<ContactContent>> loadContact(Uri uri);

    LiveData<ContactContent> queryContact(String selection, ViewModel viewModel);
}
