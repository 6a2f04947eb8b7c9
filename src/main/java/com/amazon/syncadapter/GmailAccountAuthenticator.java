package com.amazon.syncadapter;

import android.accounts.Account;
import android.content.Context;

/**
 * The authenticator of the Gmail accounts that the CalDAV and CardDAV sync adapters use: it adds
 * an account as the other WebDAV accounts are added, and the account signs in when its Google
 * authorization (an OAuth token, else its password) can be built.
 */
public class GmailAccountAuthenticator extends PimAccountAuthenticator {

    public GmailAccountAuthenticator(final Context context) {
        super(context);
    }

    @Override
    protected boolean loginDavAccount(final Account newAccount, final String password) {
        return new GoogleWebDavAccount(mContext, newAccount).obtainValidAuthData();
    }
}
