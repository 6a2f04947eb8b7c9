/*
 * Loads the full folder list of an account from the email content provider as WpsQueryLiveData.
 * getFolder gives WpsQueryLiveData the URI, the caller's ViewModel and a Callable. That Callable
 * queries the URI with the same 29-column projection used in Generated_MuFolderDao_Impl and builds
 * one Folder per row.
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

public final class Generated_UiFolderDao_Impl implements UiFolderDao {
    private final ContentResolver mContentResolver;

    public Generated_UiFolderDao_Impl() {
        // WpsQueryQueryProvider.context must be set before this constructor runs.
        mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
    }

    public Generated_UiFolderDao_Impl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        mContentResolver = context.getContentResolver();
    }

    @Override
    public final MutableLiveData<List<Folder>> getFolder(final long accountId,
            final ViewModel viewModel) {
        // This differs from getFolders in Generated_MuFolderDao_Impl only in the uifullfolders
        // path and the long id; accountId 9 gives .../uifullfolders/9.
        final Uri _generatedRawUri = Uri.parse(String.format("content://com.android.email.provider/uifullfolders/%1$s",accountId));
        return new WpsQueryLiveData<List<Folder>>(mContentResolver, _generatedRawUri, viewModel, true, new Callable<Pair<Cursor, List<Folder>>>() {
            @Override
            public Pair<Cursor, List<Folder>> call() throws Exception {
                final Cursor _cursor = mContentResolver.query(_generatedRawUri, new String[] {"_id","persistentId","folderUri","name","hasChildren","capabilities","syncWindow","conversationListUri","childFoldersListUri","unseenCount","unreadCount","totalCount","refreshUri","syncStatus","lastSyncResult","type","iconResId","notificationIconResId","bgColor","fgColor","loadMoreUri","hierarchicalDesc","lastMessageTimestamp","parentUri","flags","lastSyncTime","accountKey","syncInterval","graphLoadMoreToken"}, null, null, null);
                // With no cursor, call returns null rather than a pair with an empty list.
                if (_cursor == null) return null;
                try {
                    final ArrayList<Folder> _items = new ArrayList<Folder>();
                    // All rows are read in order, and zero rows give an empty list.
                    while (_cursor.moveToNext()) {
                        final Folder _item = new Folder(_cursor);
                        _items.add(_item);
                    }
                    return new Pair<>(_cursor, _items);
                } finally {
                    // The pair's cursor is already closed when call returns, so the list holds the
                    // data.
                    _cursor.close();
                }
            }
        });
    }
}
