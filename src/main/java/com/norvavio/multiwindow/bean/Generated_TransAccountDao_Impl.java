/*
 * Loads one account row from the email content provider as a TransAccount wrapped in
 * WpsQueryLiveData. The resolver comes either from WpsQueryQueryProvider's static context or from
 * the given context. getAccount builds a Callable that WpsQueryLiveData runs to query the account
 * URI with a fixed 20-column projection.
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

import java.util.concurrent.Callable;

public final class Generated_TransAccountDao_Impl implements TransAccountDao {
    private final ContentResolver mContentResolver;

    public Generated_TransAccountDao_Impl() {
        mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
    }

    public Generated_TransAccountDao_Impl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        if (context instanceof Activity) {
            // The application context is used so the resolver does not depend on an Activity that
            // may be destroyed first.
            context = context.getApplicationContext();
        }
        mContentResolver = context.getContentResolver();
    }

    @Override
    public final MutableLiveData<TransAccount> getAccount(final long accountId,
            final ViewModel viewModel) {
        final Uri _generatedRawUri = Uri.parse(String.format("content://com.android.email.provider/account/%1$s",accountId));
        return new WpsQueryLiveData<TransAccount>(mContentResolver, _generatedRawUri, viewModel, true, new Callable<Pair<Cursor, TransAccount>>() {
            @Override
            public Pair<Cursor, TransAccount> call() throws Exception {
                final Cursor _cursor = mContentResolver.query(_generatedRawUri, new String[] {"_id","displayName","emailAddress","syncKey","syncLookback","syncInterval","hostAuthKeyRecv","hostAuthKeySend","flags","compatibilityUuid","senderName","protocolVersion","newMessageCount","securitySyncKey","signature","policyKey","pingDuration","type","MASL_ID","GRAPH_USER_ID"}, null, null, null);
                if (_cursor == null) return null;
                try {
                    final TransAccount _result;
                    // Only the first row becomes a TransAccount. An empty cursor gives a pair
                    // holding null, while a null cursor makes call return null with no pair.
                    if (_cursor.moveToFirst()) {
                        _result = new TransAccount(_cursor);
                    } else {
                        _result = null;
                    }
                    return new Pair<>(_cursor, _result);
                } finally {
                    // This runs before call returns, so the cursor in the returned pair is already
                    // closed.
                    _cursor.close();
                }
            }
        });
    }
}
