/*
 * Queries the mailbox table through a ContentResolver and exposes results as WpsQueryLiveData,
 * either all mailboxes matching a selection or one mailbox by id. getMailboxesByType forwards its
 * parameters into the query and passes null where the other method passes a ViewModel; getMailbox
 * builds the id into the Uri and keeps only the first row. Both request the same mailbox columns
 * and return the cursor paired with the result from a Callable.
 */
package com.norvavio.multiwindow.bean;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.velberia.mail.querylib.WpsQueryLiveData;
import com.velberia.mail.querylib.WpsQueryQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class Generated_MailboxDao_Impl implements MailboxDao {
    private final ContentResolver mContentResolver;

    /**
     * Depends on WpsQueryQueryProvider.context being set first, else NullPointerException.
     */
    public Generated_MailboxDao_Impl() {
        mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
    }

    public Generated_MailboxDao_Impl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // An Activity is replaced by its application context before the resolver is taken.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        mContentResolver = context.getContentResolver();
    }

    @Override
    public final LiveData<List<UiMailbox>> getMailboxesByType(final String accountId, final int type,
            final String sort) {
        final Uri _generatedUri = Uri.parse(String.format("%1$s", "content://com.android.email.provider/mailbox/"));
        return new WpsQueryLiveData<>(mContentResolver, _generatedUri, null, true, new Callable<Pair<Cursor, List<UiMailbox>>>() {
            @Override
            public Pair<Cursor, List<UiMailbox>> call() throws Exception {
                // accountId is passed as the selection text, type as the only selection argument
                // and sort as the sort order; type 3 becomes the argument "3", and a null
                // selection or sort leaves that part out of the query.
                final Cursor _generatedCursor = mContentResolver.query(_generatedUri, new String[] {"_id", "displayName", "serverId", "parentServerId", "accountKey", "type", "delimiter", "syncKey", "syncLookback", "syncInterval", "syncTime", "flagVisible", "flags", "syncStatus", "parentKey", "lastTouchedTime", "uiSyncStatus", "uiLastSyncResult", "totalCount", "hierarchicalName", "lastFullSyncTime", "graphLoadMoreToken"}, accountId, new String[] {String.valueOf(type)}, sort);
                if(_generatedCursor == null) {
                  return null;
                }
                try {
                    final List<UiMailbox> _resultList = new ArrayList<UiMailbox>();
                    // Each row becomes one UiMailbox, in the order the provider returns them.
                    while(_generatedCursor.moveToNext()) {
                        final UiMailbox _item = new UiMailbox(_generatedCursor);
                        _resultList.add(_item);
                    }
                    return new Pair<Cursor, List<UiMailbox>>(_generatedCursor, _resultList);
                } finally {
                    _generatedCursor.close();
                }
            }
        });
    }

    @Override
    public final MutableLiveData<UiMailbox> getMailbox(final long mailBoxId, final ViewModel viewModel) {
        final Uri _generatedUri = Uri.parse(String.format("content://com.android.email.provider/mailbox/%1$s", mailBoxId));
        return new WpsQueryLiveData<>(mContentResolver, _generatedUri, viewModel, true, new Callable<Pair<Cursor, UiMailbox>>() {
            @Override
            public Pair<Cursor, UiMailbox> call() throws Exception {
                final Cursor _generatedCursor = mContentResolver.query(_generatedUri, new String[] {"_id", "displayName", "serverId", "parentServerId", "accountKey", "type", "delimiter", "syncKey", "syncLookback", "syncInterval", "syncTime", "flagVisible", "flags", "syncStatus", "parentKey", "lastTouchedTime", "uiSyncStatus", "uiLastSyncResult", "totalCount", "hierarchicalName", "lastFullSyncTime", "graphLoadMoreToken"}, null, null, null);
                if(_generatedCursor == null) {
                  return null;
                }
                try {
                    final UiMailbox _result;
                    // Only the first row is read; a cursor with no rows still yields a pair whose
                    // mailbox is null.
                    if (_generatedCursor.moveToFirst()) {
                        _result = new UiMailbox(_generatedCursor);
                    } else {
                        _result = null;
                    }
                    return new Pair<Cursor, UiMailbox>(_generatedCursor, _result);
                } finally {
                    // Closing in finally runs whether the row conversion returns or throws.
                    _generatedCursor.close();
                }
            }
        });
    }
}
