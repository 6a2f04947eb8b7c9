/*
 * Provides the hooks MailAppProvider needs for the Email app's account cache. These are a fixed
 * authority, the intent to open when there are no accounts, and a suggestion authority read from
 * string resources.
 */
package com.velberia.mail.providers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.email.R;
import com.android.email.providers.MailAppProvider;

/**
 * An account cache provider for the Email app.
 */
public class EmailAccountCacheProvider extends MailAppProvider {

    private static final String sAuthority = "com.android.email3.accountcache";

    @Override
    protected String getAuthority() {
        return sAuthority;
    }

    @Override
    protected Intent getNoAccountsIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        // The intent edits the settings content URI, and its extra marks that the edit was
        // requested because no account exists.
        intent.setData(Uri.parse("content://ui.email.android.com/settings"));
        intent.putExtra("AccountSettings.no_account", true);
        return intent;
    }

    @Override
    public String getSuggestionAuthority() {
        return getContext().getString(R.string.suggestions_authority);
    }

}
