/*
 * Loads the UI account for an id from the email content provider as live data. getUiAccount gives
 * WpsQueryLiveData the account URI, the caller's ViewModel and a Callable that queries that URI
 * and turns the first row into an Account.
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

import java.util.concurrent.Callable;

public final class Generated_UiAccountDao_Impl implements UiAccountDao {
    private final ContentResolver mContentResolver;

    public Generated_UiAccountDao_Impl() {
        mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
    }

    public Generated_UiAccountDao_Impl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // The resolver is taken from the application context rather than from an Activity.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        mContentResolver = context.getContentResolver();
    }

    @Override
    public final MutableLiveData<Account> getUiAccount(final long accountId,
            final ViewModel viewModel) {
        final Uri _generatedRawUri = Uri.parse(String.format("content://com.android.email.provider/uiaccount/%1$s",accountId));
        return new WpsQueryLiveData<Account>(mContentResolver, _generatedRawUri, viewModel, true, new Callable<Pair<Cursor, Account>>() {
            @Override
            public Pair<Cursor, Account> call() throws Exception {
                // The null projection asks the provider for all of its columns, unlike the other
                // DAOs here, which name their columns.
                final Cursor _cursor = mContentResolver.query(_generatedRawUri, null, null, null, null);
                if (_cursor == null) return null;
                try {
                    final Account _result;
                    // An empty cursor yields a pair with a null Account, and a null cursor makes
                    // call return null.
                    if (_cursor.moveToFirst()) {
                        _result = new Account(_cursor);
                    } else {
                        _result = null;
                    }
                    return new Pair<>(_cursor, _result);
                } finally {
                    // The cursor is closed before call returns, so the pair's cursor can no longer
                    // be read.
                    _cursor.close();
                }
            }
        });
    }
}
