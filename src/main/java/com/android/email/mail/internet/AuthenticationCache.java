package com.android.email.mail.internet;

import android.content.Context;

import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Credential;
import com.android.emailcommon.provider.HostAuth;

/**
 * The OAuth access tokens of the accounts, as their receiving server's Credential row keeps them.
 * A token is not refreshed: the providers' token servers are out of reach (see
 * OAuthAuthenticator), so an expired one is refused.
 */
public class AuthenticationCache {

    private static final AuthenticationCache INSTANCE = new AuthenticationCache();

    public static AuthenticationCache getInstance() {
        return INSTANCE;
    }

    /** The account's access token; throws when it has none, or only an expired one. */
    public String retrieveAccessToken(Context context, Account account) throws MessagingException {
        HostAuth hostAuth = account.getOrCreateHostAuthRecv(context);
        Credential credential = hostAuth.getCredential(context);
        if (credential == null || credential.mAccessToken == null) {
            throw new AuthenticationFailedException("No access token for the account");
        }
        if (credential.mExpiration > 0 && credential.mExpiration < System.currentTimeMillis()) {
            throw new AuthenticationFailedException("The access token has expired");
        }
        return credential.mAccessToken;
    }
}
