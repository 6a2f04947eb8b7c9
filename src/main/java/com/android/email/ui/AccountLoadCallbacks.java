/*
 * Loader callbacks that query a fixed URI with the account projection and turn each row into an
 * Account through its factory. The resulting cursor is handed to a listener when loading finishes.
 */
package com.android.email.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.content.ObjectCursor;
import com.android.email.content.ObjectCursorLoader;
import com.android.email.providers.Account;
import com.android.email.providers.UIProvider;

public class AccountLoadCallbacks implements LoaderManager.LoaderCallbacks<ObjectCursor<Account>> {
    private final Context context;
    private final Uri uri;
    private final AccountLoadCallbackListener listener;

    public AccountLoadCallbacks(final Context context, final Uri uri,
                                final AccountLoadCallbackListener listener) {
        this.context = context;
        this.uri = uri;
        this.listener = listener;
    }

    public interface AccountLoadCallbackListener {
        void onAccountsLoaded(ObjectCursor<Account> accounts);
    }

    @Override
    public Loader<ObjectCursor<Account>> onCreateLoader(int id, Bundle args) {
        // The id and args are not consulted, so every loader built by one instance queries the
        // same URI.
        return new ObjectCursorLoader<>(
                context, uri, UIProvider.ACCOUNTS_PROJECTION, Account.FACTORY);
    }

    @Override
    public void onLoadFinished(final Loader<ObjectCursor<Account>> loader,
                               final ObjectCursor<Account> data) {
        listener.onAccountsLoaded(data);
    }

    /**
     * Reset does not notify the listener, so it is never told that the last cursor it received is
     * no longer valid.
     */
    @Override
    public void onLoaderReset(final Loader<ObjectCursor<Account>> loader) {

    }
}
