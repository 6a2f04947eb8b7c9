/*
 * Reads the account table through a ContentResolver and exposes the rows as TransAccount objects
 * inside WpsQueryLiveData. The LiveData receives the resolver, the Uri, the caller's ViewModel,
 * the flag true and a Callable; the Callable runs the query, turns each cursor row into one item
 * and returns the cursor paired with the list.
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

import com.velberia.mail.querylib.WpsQueryLiveData;
import com.velberia.mail.querylib.WpsQueryQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class Generated_AccountDao_Impl implements AccountDao {
    private final ContentResolver mContentResolver;

    /**
     * Relies on the static context in WpsQueryQueryProvider being set before construction; if it
     * is null the call throws NullPointerException.
     */
    public Generated_AccountDao_Impl() {
        mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
    }

    public Generated_AccountDao_Impl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // An Activity is swapped for its application context, so the resolver does not come from
        // an object tied to one screen.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        mContentResolver = context.getContentResolver();
    }

    @Override
    public final MutableLiveData<List<TransAccount>> getAccount(final ViewModel viewModel) {
        // Formatting with %1$s leaves the string unchanged, so the Uri is the constant account
        // path.
        final Uri _generatedUri = Uri.parse(String.format("%1$s", "content://com.android.email.provider/account/"));
        return new WpsQueryLiveData<>(mContentResolver, _generatedUri, viewModel, true, new Callable<Pair<Cursor, List<TransAccount>>>() {
            @Override
            public Pair<Cursor, List<TransAccount>> call() throws Exception {
                final Cursor _generatedCursor = mContentResolver.query(_generatedUri, new String[] {"_id", "displayName", "emailAddress", "syncKey", "syncLookback", "syncInterval", "hostAuthKeyRecv", "hostAuthKeySend", "flags", "compatibilityUuid", "senderName", "protocolVersion", "newMessageCount", "securitySyncKey", "signature", "policyKey", "pingDuration", "type", "MASL_ID", "GRAPH_USER_ID"}, null, null, null);
                // A null cursor from the provider makes the Callable return null instead of a
                // pair.
                if(_generatedCursor == null) {
                  return null;
                }
                try {
                    final List<TransAccount> _resultList = new ArrayList<TransAccount>();
                    while(_generatedCursor.moveToNext()) {
                        final TransAccount _item = new TransAccount(_generatedCursor);
                        _resultList.add(_item);
                    }
                    return new Pair<Cursor, List<TransAccount>>(_generatedCursor, _resultList);
                } finally {
                    _generatedCursor.close();
                }
            }
        });
    }
}
