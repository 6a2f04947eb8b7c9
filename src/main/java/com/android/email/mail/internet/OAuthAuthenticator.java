package com.android.email.mail.internet;

import android.content.Context;

import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;

/**
 * Stand-in for the OAuth sign-in of the mail providers (their token and profile servers can't be
 * had here): every sign-in is refused, and no profile is found, so the login pages fall back to
 * the address and password the user types.
 */
public class OAuthAuthenticator {

    /** The tokens and the user that a sign-in gives. */
    public static class AuthenticationResult {
        public String accessToken;
        public String refreshToken;
        public int expiresIn;
        public long expiresInSeconds;
        public String email;
        public String emailAddress;
        public String displayName;
        /** The name of the account of this address that exists already (the WPS sign-in pages), or null. */
        public String mAccountDuplicateName;
        /** A sign-in that failed: its exception type, message and stack, as the WPS sign-in pages report them. */
        public int mErrorType;
        public String mErrorMessage;
        public String mErroStack;

        public boolean isError() {
            return mErroStack != null;
        }
    }

    /** Refuses: the provider's token server is not reachable from this program. */
    public AuthenticationResult authenticate(Context context, String providerId, String code)
            throws MessagingException {
        throw new AuthenticationFailedException("OAuth sign-in of " + providerId
                + " is not available");
    }

    /** The provider's account profile (JSON) of the token, or null: none can be fetched here. */
    public static String fetchAccountResponse(String accessToken) {
        return null;
    }

    /** The provider's user info (JSON) of the token, or null: none can be fetched here. */
    public static String getUserInfo(String accessToken) {
        return null;
    }
}
