/*
 * Loads the account list from the uiaccts content path and publishes it as a list of Account
 * objects inside WpsQueryLiveData tied to the caller's ViewModel. The Callable given to
 * WpsQueryLiveData queries twenty-three columns with no selection or sort, builds one Account per
 * row and returns the cursor paired with the list.
 */
package com.norvavio.multiwindow.bean;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.email.providers.Account;
import com.velberia.mail.querylib.WpsQueryLiveData;
import com.velberia.mail.querylib.WpsQueryQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class Generated_MuAccountDao_Impl implements MuAccountDao {
    private final ContentResolver mContentResolver;

    /**
     * Requires WpsQueryQueryProvider.context to be set beforehand; a null there throws
     * NullPointerException.
     */
    public Generated_MuAccountDao_Impl() {
        mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
    }

    public Generated_MuAccountDao_Impl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // An Activity is exchanged for its application context before the resolver is read.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        mContentResolver = context.getContentResolver();
    }

    @Override
    public final MutableLiveData<List<Account>> getAccounts(final ViewModel viewModel) {
        // The %1$s format returns the constant unchanged.
        final Uri _generatedUri = Uri.parse(String.format("%1$s", "content://com.android.email.provider/uiaccts"));
        return new WpsQueryLiveData<>(mContentResolver, _generatedUri, viewModel, true, new Callable<Pair<Cursor, List<Account>>>() {
            @Override
            public Pair<Cursor, List<Account>> call() throws Exception {
                final Cursor _generatedCursor = mContentResolver.query(_generatedUri, new String[] {"_id", "name", "senderName", "accountManagerName", "type", "accountUri", "folderListUri", "fullFolderListUri", "allFolderListUri", "searchUri", "syncStatus", "mimeType", "color", "manualSyncUri", "viewProxyUri", "signature", "default_inbox", "syncAuthority", "protocol", "flags", "syncLookback", "syncInterval", "capabilities"}, null, null, null);
                // No cursor from the provider means the Callable returns null.
                if(_generatedCursor == null) {
                  return null;
                }
                try {
                    final List<Account> _resultList = new ArrayList<Account>();
                    // A cursor with no rows gives an empty list rather than null.
                    while(_generatedCursor.moveToNext()) {
                        final Account _item = new Account(_generatedCursor);
                        _resultList.add(_item);
                    }
                    return new Pair<Cursor, List<Account>>(_generatedCursor, _resultList);
                } finally {
                    // Runs after the list is built or if an Account constructor throws.
                    _generatedCursor.close();
                }
            }
        });
    }
}
