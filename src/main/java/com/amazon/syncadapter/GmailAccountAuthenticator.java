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

    /**
     * Exchanges the authorization code that Google's consent page gave for the account's tokens. That exchange is
     * Google's sign-in service, which is not part of this program: it answers as a service that is not there, with
     * no tokens and result 1 (the sign-in screen's "nothing came of it").
     */
    public static int getInitialTokens(android.app.Activity activity, String username, String authCode,
            android.os.Bundle result) {
        return 1;
    }

    @Override
    protected boolean loginDavAccount(final Account newAccount, final String password) {
        return new GoogleWebDavAccount(mContext, newAccount).obtainValidAuthData();
    }
}
