/*
 * Reads email folders from the email content provider through one ContentResolver. getFolders
 * wraps a query of an account's folder list in a WpsQueryLiveData, handing it the URI, the
 * caller's ViewModel and a Callable that runs the query and builds the list. getFolderForMailboxId
 * queries a single folder synchronously on the calling thread. Both use the same 29-column folder
 * projection, and both return null when the provider returns no cursor.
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

import com.android.email.providers.Folder;
import com.velberia.mail.querylib.WpsQueryLiveData;
import com.velberia.mail.querylib.WpsQueryQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class Generated_MuFolderDao_Impl implements MuFolderDao {
    /**
     * Set once at construction and reused by every query, including the Callables that
     * WpsQueryLiveData runs later.
     */
    private final ContentResolver mContentResolver;

    public Generated_MuFolderDao_Impl() {
        // Uses the static context held by WpsQueryQueryProvider, which must already be set when
        // this constructor runs.
        mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
    }

    public Generated_MuFolderDao_Impl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // An Activity is replaced by its application context, so the resolver does not come from a
        // component that can be destroyed while this object lives on.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        mContentResolver = context.getContentResolver();
    }

    @Override
    public final MutableLiveData<List<Folder>> getFolders(final int accountId,
            final ViewModel viewModel) {
        final Uri _generatedRawUri = Uri.parse(String.format("content://com.android.email.provider/uifolders/%1$d",accountId));
        return new WpsQueryLiveData<List<Folder>>(mContentResolver, _generatedRawUri, viewModel, true, new Callable<Pair<Cursor, List<Folder>>>() {
            @Override
            public Pair<Cursor, List<Folder>> call() throws Exception {
                final Cursor _cursor = mContentResolver.query(_generatedRawUri, new String[] {"_id","persistentId","folderUri","name","hasChildren","capabilities","syncWindow","conversationListUri","childFoldersListUri","unseenCount","unreadCount","totalCount","refreshUri","syncStatus","lastSyncResult","type","iconResId","notificationIconResId","bgColor","fgColor","loadMoreUri","hierarchicalDesc","lastMessageTimestamp","parentUri","flags","lastSyncTime","accountKey","syncInterval","graphLoadMoreToken"}, null, null, null);
                // A null cursor makes call return null instead of a pair.
                if (_cursor == null) return null;
                try {
                    final ArrayList<Folder> _items = new ArrayList<Folder>();
                    // Each row becomes one Folder, in cursor order, and an empty cursor yields an
                    // empty list rather than null.
                    while (_cursor.moveToNext()) {
                        final Folder _item = new Folder(_cursor);
                        _items.add(_item);
                    }
                    // The finally block closes the cursor before this pair reaches the caller, so
                    // only the list carries row data.
                    return new Pair<>(_cursor, _items);
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public final Folder getFolderForMailboxId(final long mailboxId) {
        final Uri _generatedRawUri = Uri.parse(String.format("content://com.android.email.provider/uifolder/%1$s",mailboxId));
        final Cursor _cursor = mContentResolver.query(_generatedRawUri, new String[] {"_id","persistentId","folderUri","name","hasChildren","capabilities","syncWindow","conversationListUri","childFoldersListUri","unseenCount","unreadCount","totalCount","refreshUri","syncStatus","lastSyncResult","type","iconResId","notificationIconResId","bgColor","fgColor","loadMoreUri","hierarchicalDesc","lastMessageTimestamp","parentUri","flags","lastSyncTime","accountKey","syncInterval","graphLoadMoreToken"}, null, null, null);
        if (_cursor == null) return null;
        try {
            final Folder _result;
            // Only the first row is read; with no rows the result is null, the same as when the
            // cursor itself is null.
            if (_cursor.moveToFirst()) {
                _result = new Folder(_cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
