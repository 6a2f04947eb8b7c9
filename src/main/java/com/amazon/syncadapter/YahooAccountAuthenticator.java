/*
 * Logs an account in during account setup by calling YahooAuthHelper.login up to three times,
 * pausing between tries. When a try succeeds with session data, that data is stored on the account
 * through AccountManagerUtils, so later syncs can reuse the cookies without the password. Network
 * exceptions, null responses and non-success status codes all count as failed tries and never
 * escape the method.
 */
package com.amazon.syncadapter;

import android.accounts.Account;
import android.content.Context;

import com.amazon.pim.logging.Logging;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class YahooAccountAuthenticator extends PimAccountAuthenticator {

    private static final String LOG_TAG = "WebDavSync";
    /**
     * Total attempts, counting the first one.
     */
    private static final int MAX_LOGIN_RETRIES = 3;
    /**
     * Pause in milliseconds before each further attempt; with three attempts there are at most two
     * pauses, about six seconds of waiting.
     */
    private static final int DELAY_BETWEEN_RETRIES = 3000;

    public YahooAccountAuthenticator(final Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean loginDavAccount(final Account newAccount, final String password) {
        final String username = newAccount.name;
        int loginAttemptNumber = 1;
        boolean authSucceeded = false;
        SessionData session = null;
        // When every try fails: attempt 1 fails, the counter becomes 2 and the thread sleeps;
        // attempt 2 fails, the counter becomes 3 and it sleeps again; attempt 3 fails, the counter
        // becomes 4 with no sleep, the loop ends and false is returned.
        while (!authSucceeded && (loginAttemptNumber <= MAX_LOGIN_RETRIES)) {
            try {
                final YahooAuthResponse response = YahooAuthHelper.login(mContext, username, password);
                // A null response comes from an empty username or password, or from a token
                // response body that could not be read; it is retried like any other failure.
                if (response == null) {
                    Logging.warn(LOG_TAG, new String[]{"authentication failed"});
                } else if (response.getAuthStatusCode() == YahooAuthStatusCodes.SUCCESS) {
                    session = response.getSessionData();
                    authSucceeded = true;
                } else {
                    Logging.warn(LOG_TAG,
                            new String[]{"authentication failed with Yahoo error - " + response.getAuthStatusCode()});
                }
            } catch (final ClientProtocolException e) {
                Logging.exception(LOG_TAG, e, "exception while authenticating");
            } catch (final IOException e) {
                Logging.exception(LOG_TAG, e, "exception while authenticating");
            }

            if (!authSucceeded) {
                loginAttemptNumber++;
                // No sleep after the last attempt, since the loop is about to end.
                if (loginAttemptNumber <= MAX_LOGIN_RETRIES) {
                    try {
                        Thread.sleep(DELAY_BETWEEN_RETRIES);
                    } catch (final InterruptedException e) {
                        Logging.exception(LOG_TAG, e, "exception while authentication");
                        // Restores the interrupt flag that Thread.sleep cleared and stops
                        // retrying, so an interrupted thread gets false with no further network
                        // calls.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                Logging.warn(LOG_TAG, new String[]{"Yahoo account login attempt " + loginAttemptNumber + " failed"});
            } else {
                Logging.warn(LOG_TAG, new String[]{"Yahoo account login attempt " + loginAttemptNumber + " succeeded"});
                // Success is judged by the status code alone, so a success without session data
                // still returns true but stores nothing.
                if (session != null) {
                    AccountManagerUtils.saveSessionData(mContext, newAccount, session);
                } else {
                    Logging.warn(LOG_TAG,
                            new String[]{"No session data on successful Yahoo login, this should never happen"});
                }
            }
        }
        return authSucceeded;
    }

}
